/*
 * Runs a Runnable on a Handler's thread after a fixed delay: the thread sleeps, then posts the
 * Runnable to the Handler.
 */
package com.elrezo.check;

import android.os.Handler;

public class SleepingThread extends Thread {
    private long _sleepingTimeInMillis;
    private Handler _handler;
    private Runnable _uiEdit;

    public SleepingThread(int sleepingTimeInMillis, Handler handler,
            Runnable uiEdit) {
        // The int delay is widened to long.
        setSleepingTimeInMillls(sleepingTimeInMillis);
        setHandler(handler);
        setUiEdit(uiEdit);
    }

    public void run() {
        try {
            sleep(getSleepingTimeInMillis());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getHandler().post(getUiEdit());
    }

    private long getSleepingTimeInMillis() {
        return _sleepingTimeInMillis;
    }

    private void setSleepingTimeInMillls(long sleepingTimeInMillis) {
        _sleepingTimeInMillis = sleepingTimeInMillis;
    }

    private Handler getHandler() {
        return _handler;
    }

    private void setHandler(Handler handler) {
        _handler = handler;
    }

    private Runnable getUiEdit() {
        return _uiEdit;
    }

    private void setUiEdit(Runnable uiEdit) {
        _uiEdit = uiEdit;
    }
}
