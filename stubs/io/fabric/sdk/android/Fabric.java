// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves any more. It only keeps
// the kits it is started with, so that SplashScreenActivity's start-up call runs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /**
     * Starts Fabric once with the given kits; later calls return the same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            Log.i(TAG, "started with kits " + singleton.kits);
        }
        return singleton;
    }
}
