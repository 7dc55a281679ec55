/*
 * Serves the elements of a fixed array as wheel items: the count is the array length, and each
 * row's text is the element's toString.
 */
package bingo.touch.core.plugin.wheel;

import android.content.Context;

/**
 * Wheel adapter for the items of an array, shown by their toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null element would make toString throw a NullPointerException; getItem has already
        // kept index within 0..length-1.
        return items[index].toString();
    }
}
