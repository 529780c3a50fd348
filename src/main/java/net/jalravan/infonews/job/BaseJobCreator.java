/*
 * Maps a job tag to a new job instance for the job library; only the slim-database tag is
 * recognised, and any other tag gives null.
 */
package net.jalravan.infonews.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class BaseJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case SlimDatabaseJob.TAG:
                return new SlimDatabaseJob();
            default:
                return null;
        }
    }
}
