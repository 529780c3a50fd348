package net.jalravan.infonews.widget.request;

import com.android.volley.Response;

import java.util.ArrayList;

import net.jalravan.infonews.model.News;

/**
 * Latest news of the selected categories, or onErrorResponse when none could be had.
 */
public interface WidgetRequestNewsListener extends Response.ErrorListener {

    void onResponse(ArrayList<News> news);
}
