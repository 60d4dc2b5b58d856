/*
 * Measures a grid at its full content height so the grid never scrolls by itself.
 */
package org.selrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that is always as tall as all its rows, so it can sit inside a ScrollView. */
public class ExpandableHeightGridView extends GridView {
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest encodable size lets the grid measure every row, and the result
		// is then fixed as its layout height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
		getLayoutParams().height = getMeasuredHeight();
	}
}
