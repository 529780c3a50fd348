// Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves any more.
// It reports nothing; it is only the kit that SplashScreenActivity hands to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
