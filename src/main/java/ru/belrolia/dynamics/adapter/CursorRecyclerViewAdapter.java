package ru.belrolia.dynamics.adapter;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclasses count rows themselves. A null, closed or empty cursor is still handed to
 * onBindViewHolder(VH, Cursor) for their placeholder row.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mCursor = cursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Cursor cursor = mCursor;
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0 || cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    /**
     * The old cursor is returned open: the loader that made it closes it.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }
}
