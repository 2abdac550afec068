/*
 * Fills kg_fb_list_item rows from FeedbackItem objects, reusing a recycled row when the list
 * offers one; the item list is kept by reference.
 */
package com.zaltatro.android.app.userfeedback.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.app.userfeedback.history.model.FeedbackItem;
import com.zaltatro.shiqu.R;

import java.util.List;

/**
 * Rows of the feedback history: the feedback text over the time it was sent.
 */
public class FeedbackListAdapter extends BaseAdapter {
    private final List<FeedbackItem> items;

    public FeedbackListAdapter(List<FeedbackItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The feedback id, widened to long, is the row id; two items with the same fid share an
        // id.
        return items.get(position).getFid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_fb_list_item, parent, false);
        // time is shown as the stored string with no formatting, unlike the detail rows, which
        // format milliseconds.
        FeedbackItem item = items.get(position);
        ((TextView) row.findViewById(R.id.kg_fb_item_content)).setText(item.content);
        ((TextView) row.findViewById(R.id.kg_fb_item_time)).setText(item.time);
        return row;
    }
}
