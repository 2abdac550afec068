/*
 * Binds a list of songs to rows that show only each song's display name, reusing inflated rows
 * through a view holder.
 */
package com.zaltatro.android.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;

/**
 * Rows are created with the layout's menu toggle and icon hidden, so only the title is visible.
 */
public class PlaylistAdapter extends AbstractKGAdapter {
    
    private Context context;

    @Override
    public Object[] getDatasOfArray() {
        return getSongs();
    }
    
    public PlaylistAdapter(Context ctx, ArrayList<KGSong> songs) {
        super(songs);
        context = ctx;
    }

    @Override
    public long getItemId(int postion) {
        return 0;
    }

    static class PlaylistViewHolder {
        TextView titleView;
    }

    /**
     * A new row is inflated only when no convertView is given; recycled rows reuse the holder
     * stored in the tag and just get a new title.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated with a null parent, so it is not attached here; the list
            // attaches the returned view.
            convertView = LayoutInflater.from(context).inflate(R.layout.weixin_playlist_item, null);
            holder = new PlaylistViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.pl_title);
            convertView.findViewById(R.id.pl_toggle_menu).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.pl_icon).setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }
        KGSong song = (KGSong) getItem(position);
        holder.titleView.setText(song.getDisplayName());
        return convertView;
    }
    
    public KGSong[] getSongs() {
        return null;
    }
}
