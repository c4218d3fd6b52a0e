/*
 * Shows main-menu rows in a RecyclerView, mixing delimiter rows with menu-entry rows. Each item's
 * own getType picks the view type, which chooses the layout in onCreateViewHolder and decides in
 * onBindViewHolder whether the row gets filled. setData replaces the whole list. dontShowBubble
 * sets a flag that is passed to every menu-entry bind after that point.
 */
package ru.belrolia.dynamics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.holder.menu.DelimiterItemHolder;
import ru.belrolia.dynamics.holder.menu.MenuItemHolder;
import ru.belrolia.dynamics.model.menu.IMenuItem;
import ru.belrolia.dynamics.model.menu.MenuItem;

public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;

    private List<IMenuItem> mFullData;
    /**
     * Starts false; no method here sets it back once dontShowBubble has run.
     */
    boolean dontShowBubble = false;

    public MainMenuAdapter(Context context) {
        this.context = context;
        this.mFullData = new ArrayList<>();
    }


    /**
     * Unlike the events adapter there is no null check, so a null list makes addAll throw
     * NullPointerException after the old items are already cleared.
     */
    public void setData(ArrayList<IMenuItem> data) {
        mFullData.clear();
        mFullData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Row layout follows the item rather than its position, e.g. a delimiter anywhere in the
        // list still reports type 1.
        return getItem(position).getType();
    }

    public IMenuItem getItem(int position) {
        return mFullData.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Types 1 (delimiter) and 0 or 2 (menu entry) must match what IMenuItem.getType returns.
        // Any other type gets a bare View, so creation never fails.
        switch (viewType) {
            // delimiter
            case 1:
                viewHolder = new DelimiterItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu_delimiter, parent, false));
                break;
            // menu entries
            case 2:
            case 0:
                viewHolder = new MenuItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu, parent, false));
                break;
            default:
                viewHolder = new DelimiterItemHolder(new View(parent.getContext()));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IMenuItem item = mFullData.get(position);
        // Delimiter rows have nothing to bind. Items reporting 0 or 2 must be MenuItem instances,
        // or the cast throws ClassCastException. The instanceof check skips holders made by the
        // default branch.
        switch (getItemViewType(position)) {
            case 1:
                break;
            case 2:
            case 0:
                if (viewHolder instanceof MenuItemHolder) {
                    ((MenuItemHolder) viewHolder).onBind((MenuItem) item, dontShowBubble);
                }
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode, so equal items share an id.
        return mFullData.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mFullData.size();
    }

    /**
     * Nothing is redrawn here, so only rows bound after this call hide the bubble.
     */
    public void dontShowBubble() {
        dontShowBubble = true;
    }
}
