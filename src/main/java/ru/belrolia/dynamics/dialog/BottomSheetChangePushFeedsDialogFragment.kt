/*
 * Bottom sheet where the user picks a push subscription level for one feed. Each of the three
 * options runs the same steps: post an event that shows the list's progress indicator, tell the
 * optional listener the new level so it can update its icon, send the subscription request for the
 * feed, then close the sheet. The feed comes from the "feed" argument, which must be set before
 * the sheet is shown.
 */
package ru.belrolia.dynamics.dialog

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.events.ShowHideProgressPushFeedsList
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.runnable.SendSubscriptionPushFeeds

class BottomSheetChangePushFeedsDialogFragment : BottomSheetDialogFragment() {
    /**
     * This is optional: when it is null, an option still sends the request and dismisses, and only
     * the icon callback is skipped.
     */
    var onChangeIconListener: OnChangeIconListener? = null

    private val feed: Feed
        get() = arguments!!.getParcelable<Parcelable>("feed")!! as Feed

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Subscription types: 0 = none, 1 = all, 2 = breaking
        val contentView = View.inflate(context, R.layout.modal_bottom_sheet_change_push_feeds, null)
        contentView.findViewById<View>(R.id.modal_bottom_sheet_change_push_feeds_change_to_none_group).setOnClickListener {
            ShowHideProgressPushFeedsList(true).post()
            if (onChangeIconListener != null) {
                onChangeIconListener!!.onIconChanged(0)
            }
            SendSubscriptionPushFeeds(feed, 0).exec()
            dismiss()
        }
        contentView.findViewById<View>(R.id.modal_bottom_sheet_change_push_feeds_change_to_all_group).setOnClickListener {
            ShowHideProgressPushFeedsList(true).post()
            if (onChangeIconListener != null) {
                onChangeIconListener!!.onIconChanged(1)
            }
            SendSubscriptionPushFeeds(feed, 1).exec()
            dismiss()
        }
        contentView.findViewById<View>(R.id.modal_bottom_sheet_change_push_feeds_change_to_breaking_group).setOnClickListener {
            ShowHideProgressPushFeedsList(true).post()
            if (onChangeIconListener != null) {
                onChangeIconListener!!.onIconChanged(2)
            }
            SendSubscriptionPushFeeds(feed, 2).exec()
            dismiss()
        }

        return contentView
    }

    interface OnChangeIconListener {
        fun onIconChanged(subscriptionType: Int)
    }
}
