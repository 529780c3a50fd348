package net.jalravan.infonews.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import net.jalravan.infonews.volley.util.BitmapLruCache;

public class VolleySingleton {
    // Instance
    private static VolleySingleton instance;

    // Context
    private static Context context;

    // Volley Objects
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    // Constructor
    private VolleySingleton(Context context) {
        // Stored before getRequestQueue is called, because that method reads the static context to
        // build the queue. The application context is kept, so the first activity to ask is not
        // held for the life of the process.
        VolleySingleton.context = context.getApplicationContext();
        this.requestQueue = getRequestQueue();

        // The image loader shares the request queue, so image fetches and other requests go
        // through one queue and one cache.
        this.imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }

    // Get Class Instance
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    // Get Request Queue
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context is used so the queue does not hold on to whichever component
            // first asked for the singleton.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    // Added Request for Queue
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    // Get the Image Loader
    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
