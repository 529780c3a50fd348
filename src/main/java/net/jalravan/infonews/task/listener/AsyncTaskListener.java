package net.jalravan.infonews.task.listener;

/**
 * Callbacks of the app's AsyncTasks, called on the UI thread.
 */
public interface AsyncTaskListener<T> {

    /** Called before the background work starts. */
    void onTaskNotStarted();

    /** Called with the result once the background work is done. */
    void onTaskCompleted(T result);
}
