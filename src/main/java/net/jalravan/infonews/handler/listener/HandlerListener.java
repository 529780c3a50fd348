/*
 * Receives each message an OuterHandler gets, on the main thread.
 */
package net.jalravan.infonews.handler.listener;

import android.os.Message;

public interface HandlerListener {

    void onHandleMessage(Message msg);
}
