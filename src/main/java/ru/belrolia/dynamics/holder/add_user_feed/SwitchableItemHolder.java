/*
 * Renders a titled toggle in the add-feed list and reports user changes as ChangedFeedAddUserFeed
 * events. onBind detaches the change listener, applies the bound entry's state and then reattaches
 * the listener, so only user input reaches it. A tap anywhere on the row flips the switch, and the
 * resulting change is written into the bound entry before the event is posted.
 */
package ru.belrolia.dynamics.holder.add_user_feed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ChangedFeedAddUserFeed;
import ru.belrolia.dynamics.model.add_feed.AddFeedSwitched;

public class SwitchableItemHolder extends RecyclerView.ViewHolder {
    private static final String TAG = SwitchableItemHolder.class.getSimpleName();

    @NonNull
    private final TextView mTitle;
    @NonNull
    private final SwitchCompat mSwitch;
    @NonNull
    private final CompoundButton.OnCheckedChangeListener mChangeListener;

    @Nullable
    private AddFeedSwitched mData;

    public SwitchableItemHolder(@NonNull View itemView) {
        super(itemView);

        mTitle = itemView.findViewById(R.id.item_add_user_feed_text_view);
        mSwitch = itemView.findViewById(R.id.item_add_user_feed_toggle_button);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitch.setChecked(!mSwitch.isChecked());
            }
        });

        mChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KLog.i(TAG, "onCheckedChanged: " + SwitchableItemHolder.this.toString());

                mData.setSwitchedOn(isChecked);
                // Once detached here, further toggles on this row neither update the entry nor
                // post events until the next onBind reattaches the listener.
                mSwitch.setOnCheckedChangeListener(null);
                new ChangedFeedAddUserFeed(mData.getId(), mData.getAdditionalId(), mData.isSwitchedOn()).post();
            }
        };
    }

    public void onBind(AddFeedSwitched data, int position) {
        // Without detaching first, the setChecked call below could fire the listener and post a
        // change the user never made.
        mSwitch.setOnCheckedChangeListener(null);
        mData = data;
        mSwitch.setChecked(mData.isSwitchedOn());
        mTitle.setText(mData.getTitle());
        mSwitch.setOnCheckedChangeListener(mChangeListener);
        mSwitch.setVisibility(data.IsVisible ? View.VISIBLE : View.GONE);
        mTitle.setVisibility(data.IsVisible ? View.VISIBLE : View.GONE);
    }
}
