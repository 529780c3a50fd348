/*
 * Main-thread callbacks for a feed request: parsed result, or failing feed's id.
 */
package net.jalravan.infonews.request;

import android.support.annotation.UiThread;

public interface ResponseListener<T> {

    @UiThread
    void onSuccess(T response);

    @UiThread
    void onError(int feedId);
}
