/*
 * Draws a vertical picker of adapter texts and moves the current item as the user drags. Touch
 * moves add up into a pixel offset. Whenever the offset passes half an item height, the current
 * index steps by one and the offset is pulled back by a full item. onDraw then lays the rows
 * around current, shifted by whatever offset remains. Release resets the offset to zero, which
 * snaps the middle row into place, and notifies the scroll listeners, who were also told at
 * touch-down.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import widget.adapters.WheelViewAdapter;

/**
 * A wheel picker: visibleItems rows of the adapter's texts, the middle one being the current item.
 * Dragging moves the items; on release the nearest item snaps to the middle.
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	private boolean cyclic;
	private int visibleItems = 5;
	private int current;
	/**
	 * Pixel shift of the rows from their resting place. The touch loops keep it within half an
	 * item height, except at either end of a non-cyclic list.
	 */
	private float offset;
	private float lastY;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<OnWheelScrollListener> scrollListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Row height is fixed at construction from display density, e.g. 40 dp becomes 80 px at
		// density 2. Measuring, drawing and dragging all use it.
		itemHeight = (int) (40 * density);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollListeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// A new adapter always restarts at its first item with no drag shift.
		current = 0;
		offset = 0;
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows of height, e.g. 5 rows of 80 px ask for 400 px, within what
		// the parent allows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		float mid = getHeight() / 2f;
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, mid - itemHeight / 2f, getWidth(), mid - itemHeight / 2f, paint);
		canvas.drawLine(0, mid + itemHeight / 2f, getWidth(), mid + itemHeight / 2f, paint);
		// One extra row is drawn above and below so that shifted rows fill the edges; with 5
		// visible rows, i runs from -3 to 3. Nothing is drawn when the adapter is missing or
		// empty.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1 && n > 0; i++) {
			int index = current + i;
			if (cyclic) {
				// Wraps negative indexes as well: with n = 10, index -1 becomes 9 and 11 becomes
				// 1.
				index = ((index % n) + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			// Centres the text on its row. ascent is negative, so with ascent -30 and descent 8
			// the baseline moves 11 px down.
			float y = mid + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = count();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				for (OnWheelScrollListener l : scrollListeners) {
					l.onScrollingStarted(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				// Dragging down shows earlier items; each half item of travel moves the current one.
				while (offset > itemHeight / 2f && (cyclic || current > 0) && n > 0) {
					// Adding n before the modulo keeps the index non-negative, so a cyclic wheel
					// goes from 0 to n - 1. With itemHeight 80, a 50 px drag down steps back once
					// and leaves offset at -30.
					current = (current - 1 + n) % n;
					offset -= itemHeight;
				}
				// On the last item of a non-cyclic wheel this loop does not run, so offset keeps
				// growing and the rows follow the finger past the end.
				while (offset < -itemHeight / 2f && (cyclic || current < n - 1) && n > 0) {
					current = (current + 1) % n;
					offset += itemHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Dropping the leftover offset is the snap, because current already names the row
				// nearest the middle.
				offset = 0;
				invalidate();
				for (OnWheelScrollListener l : scrollListeners) {
					l.onScrollingFinished(this);
				}
				break;
		}
		// Every event is consumed, so the view keeps receiving the moves and the release of the
		// same drag.
		return true;
	}
}
