/*
 * Helpers for the widget package: a view lookup by id and the layout parameters for small overlay
 * windows that are placed by gravity and sized by the caller.
 */
package com.galrerel.rec.widget;

import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class ViewUtils {

    /**
     * Searches root and all its descendants, and gives null when no view carries the id.
     */
    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * The window of a small overlay that leaves key input with the window behind it.
     */
    static WindowManager.LayoutParams overlayParams(int gravity, int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // An alpha channel lets the translucent parts of the overlay show what lies behind it.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = gravity;
        // Width and height may be exact pixels or LayoutParams constants such as WRAP_CONTENT.
        layoutParams.width = width;
        layoutParams.height = height;
        return layoutParams;
    }
}
