/*
 * Shows a user feed's big title in a list row; onBind stores the feed in a field that the row's
 * click handler checks before acting.
 */
package ru.belrolia.dynamics.holder.user_feed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.model.feed.Feed;

public class UserFeedItemHolder extends RecyclerView.ViewHolder {
    private static final String TAG = UserFeedItemHolder.class.getSimpleName();

    @NonNull
    private final TextView title;

    private Feed mData;

    public UserFeedItemHolder(@NonNull View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.item_user_feeds_text_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mData) return;
            }
        });
    }

    /**
     * Each bind replaces both the stored feed and the text, so a recycled row reflects the feed at
     * its current position.
     */
    public void onBind(Feed data, int position) {
        mData = data;
        title.setText(mData.getTitleBig());
    }
}
