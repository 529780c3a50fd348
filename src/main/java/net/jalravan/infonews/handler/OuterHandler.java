package net.jalravan.infonews.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.jalravan.infonews.handler.listener.HandlerListener;

/**
 * A Handler on the main looper that hands each message to its listener, so callers need no
 * inner Handler subclass.
 */
public class OuterHandler extends Handler {

    /**
     * Messages that arrive while listener is null are dropped.
     */
    private HandlerListener listener;

    public OuterHandler(HandlerListener listener) {
        // Because of the main looper, handleMessage runs on the UI thread whatever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) listener.onHandleMessage(msg);
    }
}
