/*
 * Binds one event record into a list row: its text, its formatted creation time, a marker for
 * unread events and, for feed-added events only, an open button. onBind wires the button's click
 * handler. That handler looks up the event's feed in the user preferences singleton and launches
 * MainActivity on it, or shows a connection error toast when no stored feed matches.
 */
package ru.belrolia.dynamics.holder;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.belrolia.dynamics.MainActivity;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.RiaDateUtils;

public class EventItemHolder extends RecyclerView.ViewHolder {

    private static final String TAG = EventItemHolder.class.getSimpleName();

    private final TextView eventOpenBtn;
    private final TextView title;
    private final TextView eventDate;
    private final ImageView eventBubbleIcon;

    /**
     * Last bound event; the click handler reads the captured bind argument rather than this field.
     */
    private Event mData;

    public EventItemHolder(@NonNull View itemView) {
        super(itemView);

        eventOpenBtn = itemView.findViewById(R.id.event_open_btn);
        title = itemView.findViewById(R.id.event_title);
        eventDate = itemView.findViewById(R.id.event_date);
        eventBubbleIcon = itemView.findViewById(R.id.event_bubble_icon);
    }

    public void onBind(Event data) {

        mData = data;
        title.setText(data.getText());
        eventDate.setText(RiaDateUtils.formatDateTime(data.getCreatedAt()));
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // event is new.
        eventBubbleIcon.setVisibility(data.isNew() ? View.VISIBLE : View.INVISIBLE);

        // GONE collapses the button for every type other than FEED_ADDED.
        eventOpenBtn.setVisibility(data.getType() == Event.Type.FEED_ADDED ? View.VISIBLE : View.GONE);
        // A new listener replaces the old one on each bind, so a recycled row opens the feed of
        // the event it now shows.
        eventOpenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(v.getContext(), MainActivity.class);
                // необходимо открыть фид, добавленный пользователем, найти по сиду?
                String sid = data.getFeedSid();
                // A null result, when no stored feed has this sid, takes the toast branch instead
                // of opening a screen.
                Feed feed = UserAppPreference.getInstance().getFeedById(sid);
                if (feed != null) {
                    // The cast selects the Parcelable overload of putExtra, so the Feed object
                    // itself travels under the catId key.
                    i.putExtra("catId", (Parcelable) feed);
                    i.putExtra("SHOW_TITLE_AND_SEARCH_IT", feed.getTitle());
                    i.putExtra("IS_SEARCH_WIDGET_HIDDEN", true);
                    i.putExtra("IS_SEARCH_FILTER_BTN_HIDDEN", true);
                    i.putExtra("IS_ADD_NEWS_LINE_BTN_HIDDEN", true);
                    v.getContext().startActivity(i);
                } else {
                    Toast.makeText(v.getContext(),
                            v.getContext().getResources().getString(R.string.connection_error_info),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
