/*
 * Binds one Feed into a RecyclerView row. How the row looks and what a click does both depend on
 * selectedMode, which the owner sets before onBind. Notification rows show a subscription icon and
 * open a bottom sheet for the feed. Selection rows show a tick while the feed is selected, and a
 * click makes it the current feed. Switch rows show a toggle that adds or removes the feed's sid
 * among the favourite lines. A click in the first two modes removes the feed from the stored
 * new-feeds list, and each bind shows a bubble while the feed is still in that list.
 */
package ru.belrolia.dynamics.holder.push_feed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.Switch

import org.droidparts.bus.EventBus

import ru.belrolia.dynamics.MyApplication
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.dialog.BottomSheetChangePushFeedsDialogFragment
import ru.belrolia.dynamics.events.FeedSelectedDialog
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.prefs.addLineFavorite
import ru.belrolia.dynamics.prefs.isLineFavorite
import ru.belrolia.dynamics.prefs.removeLineFavorite
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.util.LocaleHelper
import ru.belrolia.dynamics.util.network.NetworkHelper

class PushItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Holds the Feed from the last onBind. The click listener reads it when the click happens
     * rather than capturing pFeed, and it is also stored in itemView.tag.
     */
    private var mData: Feed? = null
    private val itemAddToFavoriteSwitch: Switch = itemView.findViewById(R.id.itemAddToFavoriteSwitch)
    private val title: TextView = itemView.findViewById(R.id.item_push_feeds_text_view)
    private val icon: ImageView = itemView.findViewById(R.id.item_push_feeds_state_image_view)
    private val iconSelected: ImageView = itemView.findViewById(R.id.item_push_feeds_selected_image_view)
    private val iconBubble: ImageView = itemView.findViewById(R.id.item_push_feeds_bubble_image_view)
    /**
     * Read both during onBind and later inside the click listener, so changing it without a rebind
     * changes what an existing click does but not how the row looks.
     */
    var selectedMode: Mode = Mode.Notification
        set(selectedMode) {
            field = selectedMode
        }

    enum class Mode {
        Notification, Selection, Switch
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onBind(pFeed: Feed, position: Int) {
        mData = pFeed

        title.text = pFeed.titleBig

        // Each mode sets visibility only on the views it uses; Switch hides all three icons, and
        // the bubble check at the end may show the bubble again.
        when (selectedMode) {
            Mode.Notification -> {
                iconSelected.visibility = View.INVISIBLE
                icon.visibility = View.VISIBLE
                // getResIconId maps the subscription type to a drawable, e.g. type 1 gives
                // ic_notifications_all_gray.
                icon.setImageResource(getResIconId(mData!!.typePushSubscription))
            }
            Mode.Selection -> {
                icon.visibility = View.GONE
                if (mData!!.isSelected)
                    iconSelected.visibility = View.VISIBLE
                else
                    iconSelected.visibility = View.INVISIBLE
            }
            Mode.Switch -> {
                icon.visibility = View.GONE
                iconBubble.visibility = View.GONE
                iconSelected.visibility = View.GONE
                itemAddToFavoriteSwitch.visibility = View.VISIBLE

                // The starting toggle state comes from the stored favourites for this sid.
                itemAddToFavoriteSwitch.isChecked = isLineFavorite(pFeed.sid)
                itemAddToFavoriteSwitch.setOnCheckedChangeListener { s, isChecked ->
                    if (s.isShown) {
                        if (isChecked) {
                            addLineFavorite(pFeed.sid)
                        } else {
                            removeLineFavorite(pFeed.sid)
                        }
                    }
                }
            }
        }

        // Only Switch mode reaches this branch, which makes the row itself neither focusable nor
        // clickable.
        if (selectedMode != Mode.Selection && selectedMode != Mode.Notification) {
            itemView.isFocusable = false
            itemView.isClickable = false
        } else {
            itemView.setOnClickListener {
                if (mData == null) return@setOnClickListener

                val newFeeds = UserAppPreference.getInstance().newFeeds
                // Opening a feed marks it as seen: the feed is removed from the saved new-feeds
                // list and the options menu is rebuilt. Both steps cast the row's context to
                // AppCompatActivity.
                if (newFeeds != null && newFeeds.contains(mData)) {
                    val context = itemView.context
                    (context as AppCompatActivity).invalidateOptionsMenu() // Force UI refresh
                    newFeeds.remove(mData!!)
                    UserAppPreference.getInstance().putNewFeeds(newFeeds)
                }

                when (selectedMode) {
                    Mode.Notification -> {
                        val changePushDialogFragment = BottomSheetChangePushFeedsDialogFragment()
                        val args = Bundle()
                        // The bottom sheet receives the feed as a Parcelable under the key "feed".
                        args.putParcelable("feed", mData)
                        changePushDialogFragment.arguments = args
                        val context = itemView.context
                        changePushDialogFragment.show(
                            (context as AppCompatActivity).supportFragmentManager,
                            changePushDialogFragment.tag
                        )
                    }
                    Mode.Selection -> {
                        // When offline, nothing is stored: a toast appears and FeedSelectedDialog
                        // is posted with null instead of the feed.
                        if (!NetworkHelper.isInternetAvailable(MyApplication.getInstance())) {
                            Toast.makeText(itemView.context, LocaleHelper.getString(R.string.connection_error_info), Toast.LENGTH_LONG)
                                .show()
                            FeedSelectedDialog(null).post()
                        } else {
                            // When online, the feed is first stored as the selected one, then an
                            // articles refresh is requested and the selected feed is posted.
                            UserAppPreference.getInstance().setFeedSelected(mData!!)
                            EventBus.postEvent("ARTICLES_REFRESH_REQUESTED")
                            FeedSelectedDialog(mData!!).post()
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        itemView.tag = mData

        // Read again at the end of every bind, so the bubble matches the list as it is now,
        // including removals made by earlier clicks.
        val newFeeds = UserAppPreference.getInstance().newFeeds
        if (newFeeds != null && newFeeds.contains(pFeed)) {
            iconBubble.visibility = View.VISIBLE
        } else {
            iconBubble.visibility = View.GONE
        }
    }

    @DrawableRes
    private fun getResIconId(pPushType: Int): Int {
        return when (pPushType) {
            0 -> R.drawable.ic_notifications_none_gray
            1 -> R.drawable.ic_notifications_all_gray
            2 -> R.drawable.ic_notifications_flash_gray
            else -> R.drawable.ic_notifications_none_gray
        }
    }
}
