/*
 * Subclasses supply only the count and the text of each item. getItem and getEmptyItem reuse
 * cachedView when one is given, otherwise create a view, then set its text. When itemResourceId is
 * 0, each item is a bare TextView that configureTextView styles every time, so a subclass can
 * override that method to restyle all rows. Data-set observers are only held here in the
 * DataSetObservable.
 */
package bingo.touch.core.plugin.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter showing each item as text: in a plain TextView, or in the TextView itemTextId of
 * the layout itemLayout.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    /**
     * 0 means no layout: each item is a bare TextView built in code.
     */
    protected int itemResourceId;
    /**
     * 0 means the item view itself is the TextView; otherwise this is the id looked up inside the
     * inflated layout.
     */
    protected int itemTextResourceId;
    private final DataSetObservable observers = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /** The text of the item at index. */
    protected abstract CharSequence getItemText(int index);

    /** Styles a plain item TextView; called each time it is given an item. */
    protected void configureTextView(TextView view) {
        // Only bare TextViews get this styling; inflated layouts keep their own.
        view.setTextColor(0xFF585858);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An out-of-range index yields null instead of throwing; WheelView asks for items only
        // within 0..count-1.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView : newView(parent);
        TextView text = textView(view);
        // The text is set on every call, so a reused cachedView never shows the item it held
        // before.
        text.setText(getItemText(index));
        if (itemResourceId == 0) {
            configureTextView(text);
        }
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : newView(parent);
        TextView text = textView(view);
        // The text is cleared so a reused view does not keep an old item's text.
        text.setText("");
        if (itemResourceId == 0) {
            configureTextView(text);
        }
        return view;
    }

    private View newView(ViewGroup parent) {
        if (itemResourceId == 0) {
            return new TextView(context);
        }
        // Inflating against the parent with attachToRoot false gives the view the parent's layout
        // params; the caller adds the view itself.
        return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
    }

    private TextView textView(View view) {
        // With itemTextResourceId 0, the view must be a TextView, otherwise the cast throws
        // ClassCastException.
        return itemTextResourceId == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
