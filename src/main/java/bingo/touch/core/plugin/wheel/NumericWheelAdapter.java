/*
 * Serves the consecutive integers minValue..maxValue as wheel items, where item index i shows
 * minValue + i. Each value is written with String.format when a format is given, or in plain
 * decimal otherwise.
 */
package bingo.touch.core.plugin.wheel;

import android.content.Context;

/**
 * Wheel adapter for the numbers minValue..maxValue, written with format when one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Example: min 1, max 12 gives 12 items. When min is greater than max, the count is zero
        // or less, so getItem returns null for every index.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // Example: min 1, format "%02d", index 0 gives value 1, shown as "01". Without a format,
        // it is "1".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
