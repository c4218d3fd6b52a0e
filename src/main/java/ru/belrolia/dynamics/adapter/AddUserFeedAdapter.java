/*
 * Backs the feed-building list with one mutable list of IAddFeed rows whose getType value picks
 * the row layout. Type 1 is a header, 2 is selectable, 3 is switchable, and any other value is a
 * plain delimiter view. The activity forwards bus events here: selectItem keeps a single selection
 * among type-2 rows, and changedFeed updates the rows whose id is 310 or 320, then posts
 * ShowHideSendButtonAddUserFeed with whether any of them is on. The activity also reads the list
 * directly for saving.
 */
package ru.belrolia.dynamics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ShowHideSendButtonAddUserFeed;
import ru.belrolia.dynamics.holder.add_user_feed.HeaderItemHolder;
import ru.belrolia.dynamics.holder.add_user_feed.SelectableItemHolder;
import ru.belrolia.dynamics.holder.add_user_feed.SwitchableItemHolder;
import ru.belrolia.dynamics.holder.menu.DelimiterItemHolder;
import ru.belrolia.dynamics.model.add_feed.AddFeedHeader;
import ru.belrolia.dynamics.model.add_feed.AddFeedSelected;
import ru.belrolia.dynamics.model.add_feed.AddFeedSwitched;
import ru.belrolia.dynamics.model.add_feed.IAddFeed;

public class AddUserFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;

    /**
     * Owned by the adapter and only refilled in place by setData, so the reference handed out by
     * getData stays valid after later updates.
     */
    private ArrayList<IAddFeed> mFullData;


    public AddUserFeedAdapter(final Context _context) {
        context = _context;

        mFullData = new ArrayList<>();
    }


    public void setData(final ArrayList<IAddFeed> data) {
        // Copies the items into the existing list instead of keeping the caller's list, so the
        // caller's list and this one can change independently afterwards.
        mFullData.clear();
        mFullData.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    public IAddFeed getItem(int position) {
        return mFullData.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Any type other than 1, 2 or 3 gets an empty View wrapped in a DelimiterItemHolder.
        if (viewType == 2) {
            final View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_user_feed_selectable, parent, false);

            return new SelectableItemHolder(layout);
        } else if (viewType == 3) {
            final View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_user_feed_switchable, parent, false);

            return new SwitchableItemHolder(layout);
        } else if (viewType == 1) {
            final View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_user_feed_header, parent, false);

            return new HeaderItemHolder(layout);
        } else {
            final View view = new View(parent.getContext());
            return new DelimiterItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final IAddFeed item = mFullData.get(position);

        if (item.getType() == 3) {

            // The instanceof guard leaves a holder of the wrong kind unbound instead of failing on
            // the cast.
            if (holder instanceof SwitchableItemHolder) {
                final AddFeedSwitched switchedItem = (AddFeedSwitched) item;
                ((SwitchableItemHolder) holder).onBind(switchedItem, position);
            }
        } else if (item.getType() == 1) {

            if (holder instanceof HeaderItemHolder) {
                final AddFeedHeader headerItem = (AddFeedHeader) item;
                ((HeaderItemHolder) holder).onBind(headerItem, position);
            }
        } else if (item.getType() == 2) {

            if (holder instanceof SelectableItemHolder) {
                final AddFeedSelected selectedItem = (AddFeedSelected) item;
                ((SelectableItemHolder) holder).onBind(selectedItem, position);
            }
        }
    }

    @Override
    public long getItemId(final int position) {
        // The id is the item's hashCode, so two equal items would report the same id.
        return mFullData.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mFullData.size();
    }

    /**
     * Marks only the type-2 row whose id matches and clears every other type-2 row. An id with no
     * match therefore clears all selections.
     */
    public void selectItem(int id) {

        for (final IAddFeed item : mFullData) {
            if (item.getType() == 2) {

                if (item.getId() == id) {
                    ((AddFeedSelected) item).setSelected(true);
                } else {
                    ((AddFeedSelected) item).setSelected(false);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void changedFeed(final int id, final String sid, final boolean isSwitchedOn) {

        boolean hasAtLeastOneEnabledItem = false;
        for (final IAddFeed item : mFullData) {

            // Only rows with id 310 or 320 count as switches here, and they are cast to
            // AddFeedSwitched, so such rows must be of that class.
            if (item.getId() == 310 ||
                    item.getId() == 320) {

                final AddFeedSwitched switchedItem = (AddFeedSwitched) item;

                // Toggling the 310 row applies the new state to every 310 and 320 row. For
                // example, switching 310 on turns on all of them and the posted event says show.
                if (id == 310) {
                    switchedItem.setSwitchedOn(isSwitchedOn);
                }
                // Toggling a 320 row changes only the 320 row whose additional id equals sid.
                // Switching one off also switches the 310 row off, while other 320 rows keep their
                // state.
                if (id == 320) {
                    if (id == item.getId() && sid.equals(switchedItem.getAdditionalId())) { // the same
                        switchedItem.setSwitchedOn(isSwitchedOn);
                    } else {
                        if (!isSwitchedOn && item.getId() == 310) {
                            switchedItem.setSwitchedOn(false);
                        }
                    }
                }
                // Checked after the update, so the flag reflects the new states. For example,
                // turning off one 320 row while another 320 row is on still posts show=true.
                if (switchedItem.isSwitchedOn()) {
                    hasAtLeastOneEnabledItem = true;
                }
            }
        }

        // The activity combines this flag with the query text to decide whether the save button is
        // enabled.
        new ShowHideSendButtonAddUserFeed(hasAtLeastOneEnabledItem).post();
        notifyDataSetChanged();
    }


    /**
     * Uses the same 310/320 scan as changedFeed but stops at the first row that is on, and it
     * changes nothing.
     */
    public boolean hasEnabledFeed() {

        boolean hasAtLeastOneEnabledItem = false;
        for (final IAddFeed item : mFullData) {

            if (item.getId() == 310 ||
                    item.getId() == 320) {

                final AddFeedSwitched switchedItem = (AddFeedSwitched) item;
                if (switchedItem.isSwitchedOn()) {
                    hasAtLeastOneEnabledItem = true;
                    break;
                }

            }
        }

        return hasAtLeastOneEnabledItem;
    }


    /**
     * Returns the live list, so the caller sees, and can change, the rows the adapter displays.
     */
    public ArrayList<IAddFeed> getData() {
        return mFullData;
    }


}
