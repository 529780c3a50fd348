/*
 * Reverse-geocodes one Location on a background thread. It hands the listener, on the UI thread,
 * either a "locality, country" string or the NO_ADDRESS_FOUND text.
 */
package net.jalravan.infonews.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.jalravan.infonews.task.listener.AsyncTaskListener;

public class GetAddressTask extends AsyncTask<Location, Void, String> {

    private Context context;
    private AsyncTaskListener<String> listener;

    /**
     * Returned for every failure, so callers compare against this constant instead of checking for
     * null.
     */
    public static final String NO_ADDRESS_FOUND = "No address found.";

    public GetAddressTask(Context context, AsyncTaskListener<String> listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Location... params) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String errorMessage;
        // Only the first Location passed to execute is used.
        Location location = params[0];
        List<Address> addresses = null;

        try {
            // At most one result is requested.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            // A geocoder I/O failure and out-of-range coordinates both print the stack trace and
            // end in the same fallback text.
            errorMessage = NO_ADDRESS_FOUND;
            ioException.printStackTrace();
            return errorMessage;
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = NO_ADDRESS_FOUND;
            illegalArgumentException.printStackTrace();
            return errorMessage;
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            // For example, locality "Lyon" and country "France" give "Lyon, France".
            return String.format("%s, %s", address.getLocality(), address.getCountryName());
        } else {
            return NO_ADDRESS_FOUND;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        listener.onTaskCompleted(address);
    }
}
