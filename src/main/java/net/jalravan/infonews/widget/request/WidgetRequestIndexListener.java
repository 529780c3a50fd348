package net.jalravan.infonews.widget.request;

import com.android.volley.Response;

import net.jalravan.infonews.model.Index;

/**
 * Quote of the widget's index, or onErrorResponse when it could not be had.
 */
public interface WidgetRequestIndexListener extends Response.ErrorListener {

    void onResponse(Index response);
}
