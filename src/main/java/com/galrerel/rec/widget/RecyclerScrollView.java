/*
 * A scroll view that takes a gesture away from its children once the finger has moved vertically
 * by more than the system touch slop, so vertical drags that start on a child scroll the page.
 */
package com.galrerel.rec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerScrollView extends ScrollView {

    /**
     * Scaled touch slop in pixels from ViewConfiguration.
     */
    private int touchSlop;
    private int downRawX;
    private int downRawY;

    public RecyclerScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only vertical distance from the down point counts; horizontal moves stay with
                // the child.
                int dy = (int) ev.getRawY() - downRawY;
                if (Math.abs(dy) > touchSlop) {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
