/*
 * Lists the user's saved news lines from a cursor loader and lets the user open or remove them. A
 * single loader id feeds NewsListLoader results into the cursor adapter. The loader is restarted
 * in onResume, after a removal and when a PUSH_RECEIVED event arrives, so the list is rebuilt from
 * the database each time. Tapping a row opens MainActivity searching that line's name and clears
 * its new-push flag. A long press shows a removal dialog that deletes the row both locally and on
 * the server, with this fragment acting as the Rx observer of the server call.
 */
package ru.belrolia.dynamics.fragments

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.droidparts.annotation.bus.ReceiveEvents

import ru.belrolia.dynamics.AddNewLineActivity
import ru.belrolia.dynamics.BaseRiaActivity
import ru.belrolia.dynamics.MainActivity
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.adapter.NewsLineListCursorAdapter
import ru.belrolia.dynamics.db.NewsLineEntryManager
import ru.belrolia.dynamics.http.LoadDataManager
import ru.belrolia.dynamics.loaders.BaseWeLoader
import ru.belrolia.dynamics.loaders.NewsListLoader

import rx.Observer

class SubscriptFragment : BaseTabFragment(), LoaderManager.LoaderCallbacks<BaseWeLoader.LoaderResult<Cursor>>, Observer<Any> {
    /**
     * Loader id; onLoadFinished swaps the cursor only for results carrying this id.
     */
    val NEWS_LINES_LOADER = 100

    var recyclerView: RecyclerView? = null
    var buttonFloat: FloatingActionButton? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var newsLineListCursorAdapter: NewsLineListCursorAdapter? = null
    var newsLineEntryManager: NewsLineEntryManager? = null
    /**
     * Returns true in every case, consuming the long press so the row's click listener does not
     * also fire.
     */
    var onLongClickListener = View.OnLongClickListener { view ->
        val position = recyclerView!!.getChildAdapterPosition(view)
        // When no news line is found at the pressed position, no dialog is shown.
        val newsLine = newsLineListCursorAdapter!!.getNewsLineByPos(position)
        if (newsLine != null) {
            val deleteDialogFragment = NewsLineRemoveDialogFragment()
            (activity as BaseRiaActivity).addFragment(deleteDialogFragment, NewsLineRemoveDialogFragment.TAG, R.id.container, true)
            deleteDialogFragment.onRemoveClickListener = View.OnClickListener {
                // The row is deleted locally by id before the loader restarts, so the reloaded
                // cursor no longer holds it; the server delete uses artid, and !! throws if artid
                // is null.
                NewsLineEntryManager(context).delete(newsLine.id)
                LoadDataManager.INSTANCE.deleteUserNewsLine(context, this@SubscriptFragment, newsLine.artid!!)
                deleteDialogFragment.dismiss()
                initOrRestartLoader(NEWS_LINES_LOADER, null, this)
            }
        }
        true
    }
    /**
     * Opens MainActivity in a reduced mode, with the search widget, the filter button and the
     * add-line button all hidden.
     */
    private val onClickListener = View.OnClickListener { v ->
        val position = recyclerView!!.getChildAdapterPosition(v)

        val newsLine = newsLineListCursorAdapter!!.getNewsLineByPos(position)
        if (newsLine != null) {
            val intent = Intent(activity, MainActivity::class.java)
            // The as cast throws if fragmentFeedSelected is null or not Parcelable.
            intent.putExtra("catId", fragmentFeedSelected as Parcelable)
            intent.putExtra("SHOW_TITLE_AND_SEARCH_IT", newsLine.name)
            intent.putExtra("IS_SEARCH_WIDGET_HIDDEN", true)
            intent.putExtra("IS_SEARCH_FILTER_BTN_HIDDEN", true)
            intent.putExtra("IS_ADD_NEWS_LINE_BTN_HIDDEN", true)
            // The cleared flag is saved before the activity starts; the list only shows the change
            // after the loader reloads, which onResume does on return.
            newsLine.hasNewPush = false
            newsLineEntryManager!!.newsLineSaveOrUpdate(newsLine)
            activity!!.startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_subscriptions, container, false)

        recyclerView = view.findViewById(R.id.list_recycler_view)
        buttonFloat = view.findViewById(R.id.buttonFloat)
        newsLineEntryManager = NewsLineEntryManager(context)
        // Created with a null cursor, so the list stays empty until the first onLoadFinished swaps
        // one in.
        newsLineListCursorAdapter = NewsLineListCursorAdapter(activity, null, onClickListener, onLongClickListener)
        linearLayoutManager = LinearLayoutManager(activity)
        val itemAnimator = DefaultItemAnimator()

        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL


        buttonFloat!!.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_add_white))
        buttonFloat!!.setBackgroundColor(resources.getColor(R.color.fab_color))
        // New lines added in AddNewLineActivity appear here because onResume restarts the loader
        // when the user comes back.
        buttonFloat!!.setOnClickListener {
            context?.startActivity(Intent(activity, AddNewLineActivity::class.java))
        }
        recyclerView!!.adapter = newsLineListCursorAdapter
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.itemAnimator = itemAnimator



        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Restarting on every resume reloads the list after returning from MainActivity or
        // AddNewLineActivity, picking up saved flag changes and added lines.
        initOrRestartLoader(NEWS_LINES_LOADER, null, this)
    }

    override fun getFilterBundle(): Bundle? {
        return null
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<BaseWeLoader.LoaderResult<Cursor>> {
        // args is always null here, since every initOrRestartLoader call in this class passes
        // null.
        return NewsListLoader(context, args)
    }


    override fun onLoadFinished(loader: Loader<BaseWeLoader.LoaderResult<Cursor>>, data: BaseWeLoader.LoaderResult<Cursor>) {
        // On a failed load the previous cursor stays in place, and refreshing is switched off in
        // either case.
        if (data.exception == null) {
            when (loader.id) {
                NEWS_LINES_LOADER -> {
                    newsLineListCursorAdapter!!.swapCursor(data.result)
                }
            }
        }
        newsLineListCursorAdapter!!.setRefreshing(false)
    }

    /**
     * With no action here, the adapter keeps its current cursor when the loader is reset.
     */
    override fun onLoaderReset(loader: Loader<BaseWeLoader.LoaderResult<Cursor>>) {}

    /**
     * These Observer callbacks receive the outcome of deleteUserNewsLine and take no action. The
     * list already reflects the local delete made before the call.
     */
    override fun onCompleted() {

    }

    override fun onError(e: Throwable) {

    }

    override fun onNext(o: Any) {

    }

    /**
     * Registered through the DroidParts event bus under PUSH_RECEIVED. Both event and data are
     * ignored, and the list is reloaded from the database.
     */
    @ReceiveEvents(name = ["PUSH_RECEIVED"])
    private fun onMessageEvent(event: String, data: String) {
        initOrRestartLoader(NEWS_LINES_LOADER, null, this)
    }
}
