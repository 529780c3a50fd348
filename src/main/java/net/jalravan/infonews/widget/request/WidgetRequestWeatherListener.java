package net.jalravan.infonews.widget.request;

import com.android.volley.Response;

import java.util.ArrayList;

import net.jalravan.infonews.model.City;

/**
 * Current weather of every city, or onErrorResponse when one of them failed.
 */
public interface WidgetRequestWeatherListener extends Response.ErrorListener {

    void onResponse(ArrayList<City> cities);
}
