/*
 * End action of the countdown fade-out; it detaches the overlay through the view's package-private
 * removeFromWindow once alpha reaches 0.
 */
package com.galrerel.rec.widget;

/**
 * Takes the overlay out of the window once it has faded.
 */
class FadeOutEndAction implements Runnable {

    private final CoundownFloatingView view;

    FadeOutEndAction(CoundownFloatingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.removeFromWindow();
    }
}
