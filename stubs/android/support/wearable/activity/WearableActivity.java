// Stand-in for android.support.wearable.activity.WearableActivity of the Wear UI support library
// (not served): a plain Activity, which is all the app's watch screen uses of it.
package android.support.wearable.activity;

import android.app.Activity;

/**
 * No ambient-mode methods, unlike the library class.
 */
public class WearableActivity extends Activity {
}
