/*
 * A grid that reports its full content height, never a clipped one, so it can sit inside a
 * scrolling parent.
 */
package com.galrerel.rec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AppDragGrid extends GridView {
	public AppDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the spec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
