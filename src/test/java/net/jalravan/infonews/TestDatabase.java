package net.jalravan.infonews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.handler.OuterHandler;
import net.jalravan.infonews.handler.listener.HandlerListener;

/**
 * Test helper: DBOpenHelper is a process-wide singleton, so each test starts it anew and creates
 * the database from the assets the way the app does, waiting for the import thread to end.
 */
public class TestDatabase {

    public static void reset() throws Exception {
        for (String name : new String[]{"instance", "database"}) {
            Field field = DBOpenHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Creates infonews.db from the assets; returns the messages its handler got, in order. */
    public static List<Integer> create(Context context) throws Exception {
        reset();
        final List<Integer> messages = new ArrayList<>();
        DBOpenHelper.getDatabase(context, new OuterHandler(new HandlerListener() {
            @Override
            public void onHandleMessage(Message msg) {
                messages.add(msg.what);
            }
        }));
        waitFor(new Condition() {
            public boolean met() {
                return messages.contains(1);
            }
        }, 20000);
        return messages;
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (other threads post to it meanwhile). */
    public static void waitFor(Condition condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
