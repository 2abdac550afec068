package com.zaltatro.android.common.adapter;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * A list adapter that can switch to multi-select edit mode and counts its data rows.
 */
public abstract class EditableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends KGRecyclerView.Adapter<VH> {
    private boolean editMode;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    protected boolean isEditMode() {
        return editMode;
    }

    /**
     * The number of data rows, without headers and footers.
     */
    public abstract int getDataCount();
}
