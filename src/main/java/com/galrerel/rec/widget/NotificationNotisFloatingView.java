/*
 * Centred overlay hint sized to its text. It is added to the window manager by show and removed by
 * its own click listener.
 */
package com.galrerel.rec.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrerel.rec.R;

/**
 * The hint that the recording controls are in the notification while the floating button is
 * off. A tap closes it.
 */
public class NotificationNotisFloatingView extends TextView implements View.OnClickListener {

    private final WindowManager windowManager;

    public NotificationNotisFloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 16 dp of padding on each side, e.g. 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText(R.string.notification_hint);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xE6212121);
        setOnClickListener(this);
    }

    public void show() {
        // Each call adds the view again, so show must not run while it is already attached; a tap
        // is the only removal here.
        windowManager.addView(this, ViewUtils.overlayParams(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // Removing itself on click leaves nothing to clean up, and show can be called again
        // afterwards.
        windowManager.removeView(this);
    }
}
