/*
 * Source of a wheel's item count and the text at each index.
 */
package widget.adapters;

/** The items a WheelView shows. */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
