/*
 * Runs the app the way a user starts it, against a StandInServer, and leaves a picture and a text
 * dump of the home screen. The splash activity is launched through TestApp.launchFromSplash, and
 * the intent it sends out is used to build InfonewsActivity. The drawer is shut without animation,
 * and the main looper is pumped until the news list has rows and then for about two more seconds.
 * The decor view is then drawn into a bitmap, which NATIVE graphics mode turns into real pixels.
 * The server and the test location are set up before the splash starts, and the server is stopped
 * last.
 */
package net.jalravan.infonews;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.standin.StandInServer;

/**
 * The start command (README): runs the app under Robolectric from its launcher, with the stand-in
 * server as the network, saves the main screen as a PNG and prints what it shows. Not a test, so
 * the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsProxy();
        // Grants both location permissions, enables GPS and sets this as GPS's last known fix,
        // before any activity exists to ask for it.
        TestLocation.set(40.71, -74.01);

        final InfonewsActivity activity = Robolectric.buildActivity(InfonewsActivity.class, TestApp.launchFromSplash()).setup().get();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        TestApp.waitFor(new TestApp.Condition() {
            public boolean met() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview_news);
                // The list must hold more than one child, not just any, before it counts as
                // filled; TestApp.waitFor fails with an AssertionError after 30000 ms.
                return list != null && list.getChildCount() > 1;
            }
        }, 30000);
        // lets the images of the first rows arrive
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 50 ms give background loads about 2 s, and each round runs whatever
            // they posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/infonews-home.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 is ignored; the file path is relative to the
        // working directory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        System.out.println("Screen saved to " + png.getAbsolutePath());
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + ((TextView) tabs.getChildAt(i)).getText());
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview_news);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.lblNewsTitle);
            if (title != null) System.out.println("  " + title.getText());
        }
        server.stop();
    }
}
