package com.taldania.finance.activity.adapter;

import android.content.Context;

import com.taldania.finance.R;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel of records, one row per record in item_text_picker; a subclass gives each row's text.
 */
public abstract class RecordWheelAdapter<T> extends AbstractWheelTextAdapter {
    protected List<T> items;

    protected RecordWheelAdapter(Context context, List<T> items, int current, int maxTextSize, int minTextSize) {
        super(context, R.layout.item_text_picker, 0, current, maxTextSize, minTextSize);
        this.items = items;
        setItemTextResource(R.id.tv_picker_val);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
