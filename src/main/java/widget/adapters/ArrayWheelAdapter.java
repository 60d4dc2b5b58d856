/*
 * Serves the given array's entries as wheel texts through toString, counts its length, and does
 * not keep the context argument.
 */
package widget.adapters;

import android.content.Context;

/** Wheel items from an array; a null entry shows as "". */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
