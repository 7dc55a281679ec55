/*
 * The wheel is a vertical LinearLayout that rebuilds all its child rows whenever the adapter, row
 * count, cyclic flag or current item changes. Rows are requested from the adapter with no cached
 * view, so a new view is made for each row every time. A touch drag is turned into a row offset
 * from the item current at ACTION_DOWN and goes through setCurrentItem, which clamps or wraps the
 * index and notifies listeners only when the item actually changes.
 */
package bingo.touch.core.plugin.wheel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel: shows visibleItems rows with the current item in the middle row (blank rows past the
 * ends, or the items from the other end when cyclic). Dragging up by a row's height moves the
 * current item to the next one, dragging down to the previous one; each change is told to the
 * changing listeners.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    /**
     * An odd count keeps the current item exactly in the middle. With an even count, currentItem -
     * count/2 puts one more row above it than below.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    // the drag: where it started and the current item then
    private float dragStartY;
    /**
     * Holding the start item and start Y lets each move event compute an absolute offset, so small
     * moves never add up rounding errors.
     */
    private int dragStartItem;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Rebuilds the rows right away; setting null leaves the wheel empty.
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        showItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice per change.
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item: wrapped into the items when cyclic, else kept within them.
     * The wheel turns at once, animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        // With no adapter or no items, the call does nothing, and currentItem keeps its old value.
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Example with 12 items: index -1 wraps to ((-1 % 12) + 12) % 12 = 11 when cyclic, and is
        // clamped to 0 otherwise. Index 14 becomes 2 when cyclic and 11 otherwise.
        index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // The rows are rebuilt before listeners run, so a listener already sees the new item
            // in the middle.
            showItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Example: 5 rows with current item 0 gives first = -2, so rows i = -2..2. When not
        // cyclic, -2 and -1 are empty rows. When cyclic with 12 items, they show items 10 and 11.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            // The count > 0 check prevents a modulo by zero when a cyclic wheel has no items.
            int index = isCyclic && count > 0 ? ((i % count) + count) % count : i;
            View view = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
                    : viewAdapter.getEmptyItem(null, this);
            if (i == currentItem) {
                // Marks the middle row, the current item, with a translucent tint.
                view.setBackgroundColor(0x22000000);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragStartY = event.getY();
                dragStartItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each row's height is estimated as the view height divided by the number of rows,
                // and is at least 1 so the division below never divides by zero. Example: height
                // 250 with 5 rows gives a row height of 50.
                int rowHeight = Math.max(1, getHeight() / Math.max(1, getChildCount()));
                // Dragging up is positive. Example with a row height of 50: moving up 120 px gives
                // (int) 2.4 = 2, so start + 2. Moving down 30 px gives (int) -0.6 = 0, so no
                // change, because the cast truncates toward zero.
                setCurrentItem(dragStartItem + (int) ((dragStartY - event.getY()) / rowHeight));
                return true;
            // All other actions, such as ACTION_UP, are consumed and change nothing.
            default:
                return true;
        }
    }
}
