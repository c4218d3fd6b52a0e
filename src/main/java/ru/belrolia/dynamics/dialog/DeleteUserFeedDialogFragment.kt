/*
 * Bottom sheet that confirms deleting the feed given in the "feed" argument. A favorite line is
 * removed from local storage and a result event is posted at once. Any other feed gets a progress
 * event and a delete request. The sheet closes in every case, including when no feed was supplied.
 */
package ru.belrolia.dynamics.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.events.SendAddUserFeedResult
import ru.belrolia.dynamics.events.ShowHideProgressUserFeedsList
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.prefs.isLineFavorite
import ru.belrolia.dynamics.prefs.removeLineFavorite
import ru.belrolia.dynamics.runnable.SendDeleteUserFeeds

class DeleteUserFeedDialogFragment : BottomSheetDialogFragment() {
    /**
     * Filled from the arguments in onCreateView. It stays null if the argument is missing, and
     * then the delete option only dismisses.
     */
    private var feed: Feed? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val bundle = arguments
        if (bundle != null) {
            val feedArg = bundle.getSerializable("feed")
            if (feedArg != null) {
                feed = feedArg as Feed
            }
        }

        val contentView = View.inflate(context, R.layout.modal_bottom_sheet_delete_user_feed, null)
        contentView.findViewById<View>(R.id.modal_bottom_sheet_delete_user_feed_delete_group).setOnClickListener {
            if (feed == null) {
                dismiss()
                return@setOnClickListener
            }

            // Favorite lines are removed locally, user feeds are deleted on the server
            if (isLineFavorite(feed!!.sid)) {
                removeLineFavorite(feed!!.sid)
                val result = SendAddUserFeedResult()
                // Posted with state 1 right after the local removal, with no progress event before
                // it.
                result.state = 1
                result.post()
            } else {
                ShowHideProgressUserFeedsList(true).post()
                SendDeleteUserFeeds(feed!!).exec()
            }

            dismiss()
        }

        return contentView
    }

    companion object {

        /**
         * UserFeedsAdapter passes this tag when it shows the sheet.
         */
        val TAG: String = DeleteUserFeedDialogFragment::class.java.simpleName
    }
}
