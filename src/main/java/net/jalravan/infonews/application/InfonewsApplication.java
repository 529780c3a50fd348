/*
 * On startup, registers a job creator with JobManager and schedules SlimDatabaseJob when needed.
 * It also lazily builds Analytics trackers and caches one per TrackerName, so later calls get the
 * same instance.
 */
package net.jalravan.infonews.application;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.jalravan.infonews.R;
import net.jalravan.infonews.job.BaseJobCreator;
import net.jalravan.infonews.job.SlimDatabaseJob;

public class InfonewsApplication extends Application {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }


    /**
     * Read and filled only inside the synchronized getTracker, so two threads cannot build two
     * trackers for one name.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<>();


    @Override
    public void onCreate() {
        super.onCreate();

        initJobs();
    }


    private void initJobs() {
        // JobManager is created and given its creator before scheduling, so it exists and can
        // build jobs when scheduleJobIfNeeded runs.
        JobManager.create(this).addJobCreator(new BaseJobCreator());
        SlimDatabaseJob.scheduleJobIfNeeded(this);
    }


    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Only APP_TRACKER uses the app config. GLOBAL_TRACKER and ECOMMERCE_TRACKER both use
            // the global config but get separate cached instances.
            Tracker tracker = trackerName == TrackerName.APP_TRACKER ? analytics.newTracker(R.xml.app_tracker) : analytics.newTracker(R.xml.global_tracker);

            trackers.put(trackerName, tracker);
        }

        return trackers.get(trackerName);
    }
}
