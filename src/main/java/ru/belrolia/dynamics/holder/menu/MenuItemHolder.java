/*
 * Binds a drawer menu entry: its localized title, its icon, a text color chosen by entry type and
 * an unread bubble on the events entry. The constructor attaches a MenuHolderOnItemClickListener
 * to the row, and onBind stores the current entry as the row view's tag.
 */
package ru.belrolia.dynamics.holder.menu;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.listener.MenuHolderOnItemClickListener;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.model.menu.MenuItem;
import ru.belrolia.dynamics.prefs.UserAppPreference;

public class MenuItemHolder extends RecyclerView.ViewHolder {

    /**
     * Colors are resolved once, by the first holder built, and cached in static fields shared by
     * every later instance; -1 marks a color as not yet loaded.
     */
    private static int mColorText = -1;
    private static int mColorAdditionalText = -1;

    @NonNull
    private final TextView title;
    @NonNull
    private final ImageView icon;
    @NonNull
    private final ImageView bubble;

    private MenuItem mData;

    public MenuItemHolder(@NonNull View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.item_main_menu_text_view);
        icon = itemView.findViewById(R.id.item_main_menu_image_view);
        bubble = itemView.findViewById(R.id.item_bubble);

        itemView.setOnClickListener(new MenuHolderOnItemClickListener());

        if (-1 == mColorText)
            mColorText = ContextCompat.getColor(title.getContext(), R.color.drawer_item_normal_text_color);
        if (-1 == mColorAdditionalText)
            mColorAdditionalText = ContextCompat.getColor(title.getContext(), R.color.drawer_item_additional_text_color);
    }

    public void onBind(MenuItem item, boolean isNotification) {

        mData = item;

        Resources resources = itemView.getContext().getResources();

        title.setText(resources.getText(mData.getResTitleId()));
        // The bubble is reset first because a recycled row may still show one from the entry it
        // previously held.
        bubble.setVisibility(View.INVISIBLE);
        // Only the events entry outside notification mode scans the stored events; the bubble
        // appears when at least one of them is new, and the loop stops at the first match.
        if(!isNotification && mData.getResTitleId() == R.string.settings_events_title){
            List<Event> events = UserAppPreference.getInstance().getEvents();
            if (events != null && events.size() > 0) {

                for (Event event : events) {
                    if (event.isNew()) {
                        bubble.setVisibility(View.VISIBLE);
                        break;
                    }
                }

            }
        }

        // type 2 items use the additional text color
        if (mData.getType() == 2) {
            title.setTextColor(mColorAdditionalText);
        } else {
            title.setTextColor(mColorText);
        }

        icon.setImageResource(mData.getResIconId());
        // The tag is replaced on every bind, so a recycled row carries the entry it currently
        // shows.
        itemView.setTag(mData);
    }
}
