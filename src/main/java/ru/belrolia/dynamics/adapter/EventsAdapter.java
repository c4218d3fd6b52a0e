/*
 * Lists Event objects in a RecyclerView, inflating each row from list_item_event and handing it to
 * EventItemHolder to fill. setData replaces the adapter's own list and redraws, and binding, item
 * ids and the count all read that same list.
 */
package ru.belrolia.dynamics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.holder.EventItemHolder;
import ru.belrolia.dynamics.model.event.Event;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Event> mFullData;

    public EventsAdapter(Context context) {
        this.mFullData = new ArrayList<>();
    }

    /**
     * Copies the given events into the internal list, so later changes to the caller's list don't
     * appear until setData runs again; null just leaves the list empty.
     */
    public void setData(List<Event> data) {
        mFullData.clear();
        if(data != null)
            mFullData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (new EventItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event, parent, false)));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        final Event item = mFullData.get(position);

        ((EventItemHolder) viewHolder).onBind(item);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from Event.hashCode, widened from int to long, so equal events share an id.
        return mFullData.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mFullData.size();
    }
}
