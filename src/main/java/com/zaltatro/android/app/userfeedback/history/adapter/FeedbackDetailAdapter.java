/*
 * Adapts a list of FeedbackDetail messages to ListView rows, inflating kg_fb_detail_item only when
 * no recycled row is offered and filling each row from the message at that position. The list is
 * kept as given, not copied, so changes to it show after notifyDataSetChanged.
 */
package com.zaltatro.android.app.userfeedback.history.adapter;

import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.userfeedback.history.model.FeedbackDetail;
import com.zaltatro.shiqu.R;

import java.util.List;

/**
 * The conversation of one feedback: the service's messages on the left, the user's on the right,
 * each with its time.
 */
public class FeedbackDetailAdapter extends BaseAdapter {
    private final List<FeedbackDetail> messages;

    public FeedbackDetailAdapter(List<FeedbackDetail> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when messages are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gravity, text, background and time are all set on every call, because a recycled row
        // still carries the values of the message it showed before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.kg_fb_detail_item, parent, false);
        FeedbackDetail message = messages.get(position);
        ((LinearLayout) row).setGravity(message.isCustom() ? Gravity.LEFT : Gravity.RIGHT);
        TextView content = (TextView) row.findViewById(R.id.kg_fb_item_content);
        content.setText(message.getContent());
        content.setBackgroundColor(message.isCustom() ? 0xFFFFFFFF : 0xFFC8E6C9);
        ((TextView) row.findViewById(R.id.kg_fb_item_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getTime()));
        return row;
    }
}
