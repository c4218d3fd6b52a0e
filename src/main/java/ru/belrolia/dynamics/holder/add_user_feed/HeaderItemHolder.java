/*
 * Shows a section header title in the add-feed list and collapses it when the header is marked
 * invisible; the row itself is made non-clickable.
 */
package ru.belrolia.dynamics.holder.add_user_feed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.model.add_feed.AddFeedHeader;

public class HeaderItemHolder extends RecyclerView.ViewHolder {

    @NonNull
    private final TextView mTitle;

    @Nullable
    private AddFeedHeader mDataHeader;

    public HeaderItemHolder(@NonNull View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.item_add_user_feed_header_text_view);
        itemView.setClickable(false);
    }

    public void onBind(AddFeedHeader dataHeader, int position) {
        // Skips rebinding when an equal header is already shown, which avoids redundant text and
        // visibility updates on the row.
        if (null != mDataHeader && mDataHeader.equals(dataHeader)) return;

        mDataHeader = dataHeader;
        mTitle.setText(mDataHeader.getTitle());
        mTitle.setVisibility(mDataHeader.IsVisible ? View.VISIBLE : View.GONE);
    }
}
