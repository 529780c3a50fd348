/*
 * Saves and reads one job id in the private 'file_job' preferences; the getter returns 0 until an
 * id is saved, and apply writes asynchronously.
 */
package net.jalravan.infonews.preference;

import android.content.Context;

public class JobPreference {

    public static int getSlimDatabaseJobId(Context context)
    {
        return context.getSharedPreferences("file_job", Context.MODE_PRIVATE)
                .getInt("slim_db_job_id", 0);
    }

    public static void setSlimDatabaseJobId(Context context, int jobId)
    {
        context.getSharedPreferences("file_job", Context.MODE_PRIVATE)
                .edit()
                .putInt("slim_db_job_id", jobId)
                .apply();
    }
}
