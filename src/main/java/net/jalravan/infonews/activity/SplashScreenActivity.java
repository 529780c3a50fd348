/*
 * Starts crash reporting and shows the splash layout. On the very first launch it sets categories
 * 3 and 4 to false, then raises the launch count. If the "infonews.db" file exists and no update
 * is due, the main activity opens after a short delay. Otherwise the database is opened through
 * DBOpenHelper with a handler, and the main activity opens only when that handler receives message
 * code 1.
 */
package net.jalravan.infonews.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import net.jalravan.infonews.R;
import net.jalravan.infonews.db.DBOpenHelper;
import net.jalravan.infonews.handler.OuterHandler;
import net.jalravan.infonews.handler.listener.HandlerListener;
import net.jalravan.infonews.manager.CategoryManager;
import net.jalravan.infonews.manager.DatabaseManager;
import net.jalravan.infonews.util.DatabaseUtil;

public class SplashScreenActivity extends Activity {
	
	/**
	 * Delay in milliseconds, the unit that postDelayed takes.
	 */
	private static int SPLASH_DELAY = 250;

	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Fabric.with(this, new Crashlytics());
		
		setContentView(R.layout.activity_splash_screen);

		// The count is read before addLaunch raises it, so 0 here means no earlier launch was
		// counted.
		if(CategoryManager.getLaunch(SplashScreenActivity.this) == 0) {
			CategoryManager.setCategoryPref(SplashScreenActivity.this, 3, false);
			CategoryManager.setCategoryPref(SplashScreenActivity.this, 4, false);
		}
		CategoryManager.addLaunch(SplashScreenActivity.this);

		boolean shouldUpdate = DatabaseManager.shouldUpdate(this);
		// A missing database file or a due update both take the initDatabase path.
		if(DatabaseUtil.doesDatabaseExist(this, "infonews.db") && !shouldUpdate)
			openMainAfterDelay();
		else
			initDatabase();
	}

	private void initDatabase() {
		handler = new OuterHandler(new HandlerListener() {
			@Override
			public void onHandleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// Only message code 1 is handled; any other code is ignored and the splash
						// stays open. The version is stored before the switch to the main
						// activity.
						DatabaseManager.setDbVersion(SplashScreenActivity.this, 11);
						startMainActivity();
						break;
				}
			}
		});

		// open the database; the handler is notified when it is ready
		DBOpenHelper.getDatabase(SplashScreenActivity.this, handler);
	}

	private void openMainAfterDelay() {
		// Post a delay before opening the main activity
		new Handler().postDelayed(new Runnable() {
            @Override 
            public void run() {
            	startMainActivity();
            }
		}, SPLASH_DELAY);
	}

	private void startMainActivity() {
		// Create an intent that will start the main activity
		Intent mainIntent = new Intent(SplashScreenActivity.this, InfonewsActivity.class);
		// finish removes the splash from the back stack, so Back from the main activity does not
		// return here.
		startActivity(mainIntent);
		// Close the activity
		finish();
	}

}
