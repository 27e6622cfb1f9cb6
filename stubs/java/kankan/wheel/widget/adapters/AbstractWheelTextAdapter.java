package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Replacement for the wheel picker library (kankan.wheel): base of the text adapters of a
 * WheelView. A subclass gives the count and the text of each item; this class inflates the item
 * layout, puts the text in its TextView (itemTextResource, or the root when that is 0), draws the
 * current index at maxTextSize and the others at minTextSize, and keeps every TextView it made so
 * callers can recolour them.
 */
public abstract class AbstractWheelTextAdapter {
    private final Context context;
    private final int itemResource;
    private int itemTextResource;
    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    private final ArrayList<View> textViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        applyTextSizes();
    }

    /** One size for the current item and the others. */
    public void setTextSize(int size) {
        maxTextSize = size;
        minTextSize = size;
        applyTextSizes();
    }

    /** The TextViews of the items made so far. */
    public ArrayList<View> getItemTextViews() {
        return textViews;
    }

    /** The view of item index (blank when index is outside the items), reusing convertView. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        if (convertView == null) {
            textViews.add(textView);
        }
        boolean inRange = index >= 0 && index < getItemsCount();
        textView.setText(inRange ? getItemText(index) : "");
        textView.setTag(index);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == currentIndex ? maxTextSize : minTextSize);
        return view;
    }

    private void applyTextSizes() {
        for (View view : textViews) {
            TextView textView = (TextView) view;
            boolean current = Integer.valueOf(currentIndex).equals(textView.getTag());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? maxTextSize : minTextSize);
        }
    }
}
