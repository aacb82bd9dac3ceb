/*
 * Drag target added to the window manager in the constructor and kept hidden until a drag begins.
 * The control's moves and its release are reported here with the control's top-left position, and
 * both are checked by overlap of the control's rectangle with bounds. A move inside snaps the
 * control onto the target. A release inside is passed to the control through notifyOnRelease and
 * then to the listener.
 */
package com.galrerel.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrerel.rec.R;

/**
 * The drop target at the bottom centre of the screen that shows while the control is dragged.
 * Dropping the control on it hides the control and tells the listener.
 */
public class TrashFloatingView extends TextView {

    private final WindowManager windowManager;
    /**
     * Target rectangle in screen pixels; it also gives the window's position.
     */
    private final Rect bounds = new Rect();
    private RecordingControlFloatingView controlView;
    private OnReleaseInRangeListener listener;

    public TrashFloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int size = (int) (72 * metrics.density);
        // A 72 dp square centred horizontally, one size above the bottom edge. E.g. on a 1080 by
        // 1920 screen at density 3.0, size is 216 and bounds run from 432, 1488 to 648, 1704.
        bounds.set((metrics.widthPixels - size) / 2, metrics.heightPixels - 2 * size, (metrics.widthPixels + size) / 2, metrics.heightPixels - size);

        setText(R.string.trash);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xCC424242);
        setVisibility(View.GONE);

        WindowManager.LayoutParams layoutParams = ViewUtils.overlayParams(Gravity.TOP | Gravity.START, size, size);
        // Not touchable, so touches pass through to the dragged control and the windows below.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // TOP|START gravity makes x and y absolute offsets, placing the window exactly on bounds.
        layoutParams.x = bounds.left;
        layoutParams.y = bounds.top;
        windowManager.addView(this, layoutParams);
    }

    public void setControlView(RecordingControlFloatingView controlView) {
        this.controlView = controlView;
    }

    public void setOnReleaseInRangeListener(OnReleaseInRangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the target; a control that overlaps it is drawn centred on it.
     */
    public void onFloatingViewMoved(View view, int x, int y) {
        setVisibility(View.VISIBLE);
        if (isInRange(view, x, y)) {
            // Needs setControlView first, since controlView is used without a null check.
            controlView.setCenteredPosition(bounds.left, bounds.top, bounds.width(), bounds.height());
        }
    }

    public void onFloatingViewReleased(View view, int x, int y) {
        // A release counts only if a move has shown the target first, so a release with no move
        // reported never hits it.
        boolean inRange = getVisibility() == View.VISIBLE && isInRange(view, x, y);
        // The control is told in either case; the listener only when the release is inside.
        controlView.notifyOnRelease(inRange);
        if (inRange && listener != null) {
            listener.onReleaseInRange();
        }
        // Hidden again after every release, whether in range or not.
        setVisibility(View.GONE);
    }

    public void destroy() {
        // The view was added in the constructor, so this is its one matching removal.
        windowManager.removeView(this);
    }

    private boolean isInRange(View view, int x, int y) {
        // Any overlap counts, not only full containment; rectangles that merely share an edge do
        // not intersect.
        return Rect.intersects(bounds, new Rect(x, y, x + view.getWidth(), y + view.getHeight()));
    }

    public interface OnReleaseInRangeListener {
        void onReleaseInRange();
    }
}
