/*
 * Animates a view's margin linearly between minus its height and zero. The direction is fixed at
 * construction from the current visibility, so build the animation just before starting it; the
 * constructor already applies the start margin and makes the view visible.
 */
package org.selrivo.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view in or out through its bottom margin: a GONE view is made visible and its margin
 * goes from minus its height to 0; a visible view goes from 0 to minus its height and is then GONE.
 */
public class ExpandAnimation extends Animation {
	private final View view;
	private final ViewGroup.MarginLayoutParams params;
	private final boolean top;
	private final boolean hide;
	private final int from;
	private final int to;

	public ExpandAnimation(View view, int duration) {
		this(view, duration, false);
	}

	/** top: animate the top margin instead of the bottom one. */
	protected ExpandAnimation(View view, int duration, boolean top) {
		setDuration(duration);
		this.view = view;
		this.top = top;
		// The view's own layout params are edited in place, so the view must have margin-capable
		// params and a View parent.
		params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		hide = view.getVisibility() == View.VISIBLE;
		int height = view.getHeight();
		// A view that was never laid out has height 0, so it is measured against the parent's
		// width.
		if (height == 0) {
			int width = ((View) view.getParent()).getWidth();
			view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
					: View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height = view.getMeasuredHeight();
		}
		from = hide ? 0 : -height;
		to = hide ? -height : 0;
		setMargin(from);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, hiding a view 120 high runs from 0 to -120, and halfway gives -60.
		setMargin(from + (int) ((to - from) * interpolatedTime));
		if (interpolatedTime >= 1f && hide) {
			view.setVisibility(View.GONE);
		}
	}

	private void setMargin(int margin) {
		if (top) {
			params.topMargin = margin;
		} else {
			params.bottomMargin = margin;
		}
		view.requestLayout();
	}
}
