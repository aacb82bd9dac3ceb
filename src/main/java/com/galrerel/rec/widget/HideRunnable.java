/*
 * Polling task that reposts itself on the view's main-thread handler until no countdown time is
 * left.
 */
package com.galrerel.rec.widget;

/**
 * Checks the countdown every tenth of a second; once no time is left, it hides the overlay and
 * tells its listener.
 */
class HideRunnable implements Runnable {

    private final CoundownFloatingView view;

    HideRunnable(CoundownFloatingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.getCountDownLeftMillis() > 0) {
            view.handler.postDelayed(this, 100);
            return;
        }
        // cancelAndHide runs before the listener, so the listener sees the timing already reset
        // and the fade already under way.
        view.cancelAndHide();
        if (view.countdownListener != null) {
            view.countdownListener.onCountdownFinished(view);
        }
    }
}
