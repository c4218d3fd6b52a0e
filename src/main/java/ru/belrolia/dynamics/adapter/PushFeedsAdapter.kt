/*
 * Shows push feed entries in a RecyclerView and picks a holder for each entry from its listType: 0
 * gives a feed row, 1 a header row, and any other value an empty delimiter view. setData replaces
 * the whole list and rebinds everything, and every position lookup reads that same list.
 */
package ru.belrolia.dynamics.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.holder.menu.DelimiterItemHolder
import ru.belrolia.dynamics.holder.push_feed.PushHeaderItemHolder
import ru.belrolia.dynamics.holder.push_feed.PushItemHolder
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.model.feed.FeedHeader
import ru.belrolia.dynamics.model.feed.IFeed

open class PushFeedsAdapter(protected val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setData copies the given list into this one, so later changes to the caller's list are not
     * seen until setData runs again.
     */
    private val mFullData = ArrayList<IFeed>()
    /**
     * Each feed holder gets this value only when it is created, so a change reaches holders
     * inflated afterwards but not ones already on screen.
     */
    var selectedMode: PushItemHolder.Mode = PushItemHolder.Mode.Notification
        set

    fun setData(pDataList: ArrayList<IFeed>) {
        mFullData.clear()
        mFullData.addAll(pDataList)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).listType
    }

    private fun getItem(position: Int): IFeed {
        return mFullData[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0 = feed item, 1 = header
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_push_feeds, parent, false)

            val itemHolder = PushItemHolder(view)
            itemHolder.selectedMode = selectedMode

            return itemHolder
        } else if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_push_feeds_header, parent, false)
            return PushHeaderItemHolder(view)
        } else {
            // Any listType other than 0 or 1 gets a bare View with no layout, and onBindViewHolder
            // binds nothing for it.
            return DelimiterItemHolder(View(parent.context))
        }
    }

    override fun onBindViewHolder(pHolder: RecyclerView.ViewHolder, position: Int) {
        val item = mFullData[position]
        val itemViewType = item.listType
        if (itemViewType == 0) {
            // Both casts rely on the listType that chose the holder: an entry reporting 0 must be
            // a Feed and one reporting 1 a FeedHeader.
            val feedHolder = pHolder as PushItemHolder
            feedHolder.onBind(item as Feed, position)
        } else if (itemViewType == 1) {
            val pushHeaderHolder = pHolder as PushHeaderItemHolder
            pushHeaderHolder.onBind(item as FeedHeader, position)
        }
    }

    override fun getItemId(position: Int): Long {
        // The id is the entry's hashCode widened to Long, so an entry with hashCode -5 gets id
        // -5L.
        return mFullData[position].hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return mFullData.size
    }
}
