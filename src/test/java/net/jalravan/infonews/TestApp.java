package net.jalravan.infonews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.activity.SplashScreenActivity;
import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.handler.OuterHandler;
import net.jalravan.infonews.handler.listener.HandlerListener;
import net.jalravan.infonews.standin.StandInServer;
import net.jalravan.infonews.volley.VolleySingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: DBOpenHelper is a process-wide singleton, so each test starts it anew and creates
 * the database from the assets the way the app does, waiting for the import thread to end; the
 * stand-in server as the app's network; a later launch, whose drawer does not open by itself.
 */
public class TestApp {

    /**
     * Clears both static fields so the next getDatabase opens and imports anew; a renamed field
     * makes this throw NoSuchFieldException.
     */
    public static void reset() throws Exception {
        for (String name : new String[]{"instance", "database"}) {
            Field field = DBOpenHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Creates infonews.db from the assets; returns the messages its handler got, in order. */
    public static List<Integer> create(Context context) throws Exception {
        // Reset first, or getDatabase would hand back the previous test's database and send no
        // messages.
        reset();
        final List<Integer> messages = new ArrayList<>();
        DBOpenHelper.getDatabase(context, new OuterHandler(new HandlerListener() {
            @Override
            public void onHandleMessage(Message msg) {
                // Only msg.what is kept; DBOpenHelperTest expects exactly [0, 1].
                messages.add(msg.what);
            }
        }));
        waitFor(new Condition() {
            public boolean met() {
                // Message 1 comes last; if it does not arrive within 20 s this throws an
                // AssertionError.
                return messages.contains(1);
            }
        }, 20000);
        return messages;
    }

    /** Starts the stand-in server as every http request's proxy, with a new request queue. */
    public static StandInServer startStandIn() throws IOException {
        StandInServer server = StandInServer.start(0);
        server.useAsProxy();
        // Cleared after the proxy is set, so the queue built next is the first to exist under it.
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        return server;
    }

    /** Starts the launcher as a user does; returns the intent it opens the main screen with. */
    public static Intent launchFromSplash() throws InterruptedException {
        // The splash may start the main screen later, from another thread, so it is polled rather
        // than read once.
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A one-slot array, because the anonymous Condition can only capture effectively final
        // locals.
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            public boolean met() {
                started[0] = shadowOf(splash).getNextStartedActivity();
                return started[0] != null;
            }
        }, 30000);
        return started[0];
    }

    /**
     * Marks the drawer as learned so it does not open by itself; commit() writes before any
     * activity is built.
     */
    public static void laterLaunch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (other threads post to it meanwhile). */
    public static void waitFor(Condition condition, long timeoutMillis) throws InterruptedException {
        // The condition is checked after each idle and before the deadline, so a condition already
        // true returns without sleeping, and one last check runs after the time is up.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The 20 ms pause lets other threads post to the main looper.
            Thread.sleep(20);
        }
    }
}
