/*
 * Animation start action that makes the countdown overlay visible just as its fade-in begins.
 */
package com.galrerel.rec.widget;

import android.view.View;

class FadeInStartAction implements Runnable {

    private final CoundownFloatingView view;

    FadeInStartAction(CoundownFloatingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
