/*
 * Forwards every result this receiver gets to one listener, which can be replaced at any time.
 * Results that arrive while no listener is set are dropped.
 */
package com.galrerel.rec.ui.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class ResultReceiverRecorder extends ResultReceiver {

    private ResultListener listener;

    /**
     * With a non-null handler, ResultReceiver posts each result to that handler's thread.
     */
    public ResultReceiverRecorder(Handler handler) {
        super(handler);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.onReceiveResult(resultCode, resultData);
        }
    }

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
