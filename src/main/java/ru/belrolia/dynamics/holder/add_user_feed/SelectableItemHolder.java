/*
 * Renders a selectable entry in the add-feed list as a title plus a check image that is shown only
 * when the entry is selected. A row click posts a SelectAddUserFeed event carrying the bound
 * entry's id. The check image is set only in onBind, so it changes only when the row is bound
 * again with updated data.
 */
package ru.belrolia.dynamics.holder.add_user_feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.SelectAddUserFeed;
import ru.belrolia.dynamics.model.add_feed.AddFeedSelected;

public class SelectableItemHolder extends RecyclerView.ViewHolder {
    private static final String TAG = SelectableItemHolder.class.getSimpleName();

    @NonNull
    private final TextView mTitle;
    @NonNull
    private final ImageView mImage;

    @Nullable
    private AddFeedSelected mData;

    public SelectableItemHolder(@NonNull View itemView) {
        super(itemView);

        mTitle = itemView.findViewById(R.id.item_add_user_feed_selectable_text_view);
        mImage = itemView.findViewById(R.id.item_add_user_feed_selectable_image);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before the first bind have no entry to report and are
                // ignored.
                if (null == mData) return;
                new SelectAddUserFeed(mData.getId()).post();
            }
        });
    }

    public void onBind(AddFeedSelected data, int position) {
        mData = data;
        if (mData.IsVisible) {
            if (mData.isSelected())
                mImage.setVisibility(View.VISIBLE);
            else
                mImage.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mData.getTitle());
        } else {
            // A hidden entry collapses both views, which leaves the row with no visible content.
            mTitle.setVisibility(View.GONE);
            mImage.setVisibility(View.GONE);
        }
    }
}
