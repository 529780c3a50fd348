/*
 * Schedules and runs a periodic cleanup that deletes older news, one journal at a time.
 * scheduleJobIfNeeded looks up the job id saved in preferences and schedules a new request only
 * when that id has no pending request, then saves the new id. When the job runs, it loads all
 * journals and all feeds once, then for each journal picks out the feeds that belong to it and
 * hands them to the news adapter for deletion.
 */
package net.jalravan.infonews.job;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.db.adapter.JournalAdapter;
import net.jalravan.infonews.db.adapter.NewsAdapter;
import net.jalravan.infonews.helper.LogHelper;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.Journal;
import net.jalravan.infonews.preference.JobPreference;

public class SlimDatabaseJob extends Job {

    public static final String TAG = "slim_database_job_tag";

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        return runCleanup();
    }

    public static void scheduleJobIfNeeded(Context context) {
        int jobId = JobPreference.getSlimDatabaseJobId(context);

        // A null request means nothing is pending under the saved id, for example on first launch,
        // so a fresh request is built.
        if (JobManager.instance().getJobRequest(jobId) == null) {
            scheduleJob(context);
        }
    }

    private static void scheduleJob(Context context) {
        // Runs every 3 days with a 1 day flex window, only while the device is idle. android-job
        // persists every request across reboots; it replaces any pending request with the same tag.
        int id = new JobRequest.Builder(SlimDatabaseJob.TAG)
                .setPeriodic(TimeUnit.DAYS.toMillis(3), TimeUnit.DAYS.toMillis(1))
                .setRequiresDeviceIdle(true)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();

        // Saving the id lets the next scheduleJobIfNeeded call find this request and skip
        // rescheduling.
        JobPreference.setSlimDatabaseJobId(context, id);
    }

    private Result runCleanup() {
        NewsAdapter newsAdapter = new NewsAdapter(getContext());

        List<Journal> journals = loadJournals();
        List<Feed> feeds = loadFeeds();

        for (Journal journal : journals) {
            LogHelper.debug(TAG, "Journal : " + journal.getName());
            newsAdapter.deleteOlderNewsFromFeeds(feedsForJournal(feeds, journal.getId()));
        }

        // Success is returned unconditionally, since the deletion calls report no outcome here.
        return Result.SUCCESS;
    }

    private List<Journal> loadJournals() {
        JournalAdapter journalAdapter = new JournalAdapter(getContext());

        return journalAdapter.getAllJournals();
    }

    private List<Feed> loadFeeds() {
        FeedAdapter feedAdapter = new FeedAdapter(getContext());

        return feedAdapter.getAllFeeds();
    }

    /**
     * Linear scan of all feeds per journal, so total work is journals times feeds; a journal with
     * no feeds gets an empty list, which is still passed on.
     */
    private List<Feed> feedsForJournal(List<Feed> feeds, int journalId) {
        List<Feed> feedForJournal = new ArrayList<>();
        for (Feed feed : feeds) {
            if (feed.getJournal() == journalId) {
                feedForJournal.add(feed);
            }
        }

        return feedForJournal;
    }
}
