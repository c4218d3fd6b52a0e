/*
 * Lists user feeds and headers. Each feed row opens MainActivity for that feed on a tap, and
 * deletable rows open a delete sheet on a long press. The holder is chosen by listType (1 means
 * header, anything else a feed row), while binding checks the item's class, so the two must agree.
 * setData replaces the list and rebinds everything.
 */
package ru.belrolia.dynamics.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import ru.belrolia.dynamics.MainActivity
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.dialog.DeleteUserFeedDialogFragment
import ru.belrolia.dynamics.holder.push_feed.PushHeaderItemHolder
import ru.belrolia.dynamics.holder.user_feed.UserFeedItemHolder
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.model.feed.FeedHeader
import ru.belrolia.dynamics.model.feed.IFeed
import ru.belrolia.dynamics.prefs.isLineFavorite

/**
 * The context parameter is not kept; the listeners take their context from the clicked view.
 */
class UserFeedsAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mFullData = ArrayList<IFeed>()

    fun setData(pDataList: ArrayList<IFeed>) {
        mFullData.clear()
        mFullData.addAll(pDataList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 1 = header, anything else = user feed item
        if (viewType == 1) {
            return PushHeaderItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_push_feeds_header, parent, false))
        } else {
            return UserFeedItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_feeds, parent, false))
        }
    }

    override fun onBindViewHolder(pHolder: RecyclerView.ViewHolder, position: Int) {
        val item = mFullData[position]
        // The casts assume that a FeedHeader always reports listType 1 and a Feed any other value,
        // which matches the holder built in onCreateViewHolder.
        if (item is FeedHeader) {
            (pHolder as PushHeaderItemHolder).onBind(item, position)
        }
        if (item is Feed) {
            val userFeedItemHolder = pHolder as UserFeedItemHolder
            userFeedItemHolder.onBind(item, position)
            // A new listener is set on every bind, so a recycled row never keeps the previous
            // item's tap target.
            userFeedItemHolder.itemView.setOnClickListener(View.OnClickListener { view ->
                val intent = Intent(view.context, MainActivity::class.java)
                // The same Feed is passed as Parcelable here and as Serializable to the delete
                // sheet, so Feed must implement both or the cast throws.
                intent.putExtra("catId", item as Parcelable)
                intent.putExtra("SHOW_TITLE_AND_SEARCH_IT", item.title)
                intent.putExtra("IS_SEARCH_WIDGET_HIDDEN", true)
                intent.putExtra("IS_SEARCH_FILTER_BTN_HIDDEN", true)
                intent.putExtra("IS_ADD_NEWS_LINE_BTN_HIDDEN", true)
                view.context.startActivity(intent)
            })

            // Only user feeds and favorite lines can be deleted
            if (!"user-feed".equals(item.type, ignoreCase = true) && !isLineFavorite(item.sid)) {
                // Holders are recycled, so a row that was deletable before would keep its old
                // long-press handler without this reset. The return ends binding for this row.
                userFeedItemHolder.itemView.setOnLongClickListener(null)
                return
            }

            userFeedItemHolder.itemView.setOnLongClickListener {
                val bottomSheetDialog = DeleteUserFeedDialogFragment()

                val bundle = Bundle()
                // The delete sheet reads this back with getSerializable under the same "feed" key.
                bundle.putSerializable("feed", item as Serializable)
                bottomSheetDialog.setArguments(bundle)

                bottomSheetDialog.show((userFeedItemHolder.itemView.context as AppCompatActivity).supportFragmentManager, DeleteUserFeedDialogFragment.TAG)
                // Returning true consumes the long press, so the tap listener does not also fire.
                true
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return mFullData[position].hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return mFullData[position].listType
    }

    override fun getItemCount(): Int {
        return mFullData.size
    }
}
