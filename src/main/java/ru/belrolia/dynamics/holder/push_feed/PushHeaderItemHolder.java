/*
 * Displays the title of a feed section header in the push-feed list; it has no click handling and
 * keeps the last bound header in a field.
 */
package ru.belrolia.dynamics.holder.push_feed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.model.feed.FeedHeader;

public class PushHeaderItemHolder extends RecyclerView.ViewHolder {

    @NonNull
    private final TextView title;

    private FeedHeader mData;

    public PushHeaderItemHolder(@NonNull View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.item_push_feeds_header_title_text_view);
    }

    /**
     * The position argument is unused; binding depends only on the header's title.
     */
    public void onBind(FeedHeader data, int position) {
        mData = data;
        title.setText(mData.getTitle());
    }
}
