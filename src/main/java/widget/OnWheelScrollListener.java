/*
 * Callbacks a WheelView fires when a touch drag starts and ends.
 */
package widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
