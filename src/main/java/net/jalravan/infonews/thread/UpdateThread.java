package net.jalravan.infonews.thread;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends an empty message to its handler once every period (ms) until its run flag is set false.
 */
public class UpdateThread extends Thread {

    public static final int MESSAGE_UPDATE = 1;

    private final Handler handler;
    private final long period;
    private final AtomicBoolean mustRun = new AtomicBoolean(true);

    public UpdateThread(Handler handler, long period) {
        this.handler = handler;
        this.period = period;
        // A sleeping thread must not keep the process alive.
        setDaemon(true);
    }

    public AtomicBoolean getMustRun() {
        return mustRun;
    }

    @Override
    public void run() {
        while (mustRun.get()) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
            // The flag may have been cleared during the sleep.
            if (mustRun.get()) {
                handler.sendEmptyMessage(MESSAGE_UPDATE);
            }
        }
    }
}
