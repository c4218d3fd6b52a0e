/*
 * Shows the article list for the selected feed through a cursor loader, while LoadDataManager
 * fetches news from the server in the background. Most control runs through string-named EventBus
 * events. Refresh, load-more and auto-update requests are posted as events, and onMessageEvent
 * turns them into server requests. Events such as ARTICLES_FILTER_CHANGED, NO_ARTICLES_RECEIVED
 * and CLEAN_LIST restart ARTICLES_LIST_LOADER, and onLoadFinished then swaps the new cursor into
 * the adapter. In a TabsActivity the user's feeds are fetched through GetFeeds first, one is
 * marked selected and its news is requested, and the floating button shows and edits that feed's
 * push-notification setting.
 */
package ru.belrolia.dynamics.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.socks.library.KLog

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.droidparts.annotation.bus.ReceiveEvents
import org.droidparts.bus.EventBus
import org.json.JSONException
import org.json.JSONObject

import ru.belrolia.dynamics.BaseFilterRiaActivity
import ru.belrolia.dynamics.MainActivity
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.TabsActivity
import ru.belrolia.dynamics.activity.ArticleActivity
import ru.belrolia.dynamics.adapter.ArticlesListCursorAdapter
import ru.belrolia.dynamics.dialog.BottomSheetChangePushFeedsDialogFragment
import ru.belrolia.dynamics.dialog.SelectFeedDialogFragment
import ru.belrolia.dynamics.events.ChangedSubscriptionPushFeedsData
import ru.belrolia.dynamics.events.FeedSelectedDialog
import ru.belrolia.dynamics.events.ShowHideProgressPushFeedsList
import ru.belrolia.dynamics.events.ShowHideProgressUserFeedsList
import ru.belrolia.dynamics.events.UpdateTitleTabActivity
import ru.belrolia.dynamics.events.UpdatedPushFeedsData
import ru.belrolia.dynamics.externalUtils.FLurryUtils
import ru.belrolia.dynamics.http.LoadDataManager
import ru.belrolia.dynamics.loaders.ArticlesLoader
import ru.belrolia.dynamics.loaders.BaseWeLoader
import ru.belrolia.dynamics.model.Article
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.model.feed.IFeed
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.runnable.GetFeeds
import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList
import ru.belrolia.dynamics.util.LocaleHelper
import ru.belrolia.dynamics.util.RiaDateUtils
import ru.belrolia.dynamics.util.ScreenUtils
import ru.belrolia.dynamics.views.ProgressView

/**
 * Fragment for the article list; the loader delivers a LoaderResult that carries either a Cursor
 * or an exception.
 */
class NewsListFragment : BaseTabFragment(), LoaderManager.LoaderCallbacks<BaseWeLoader.LoaderResult<Cursor>> {

    var mRecyclerView: RecyclerView? = null
    var mArticlesListAdapter: ArticlesListCursorAdapter? = null
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Stays true until the first onLoadFinished, which clears it without touching the refresh
     * indicator; every later load turns the indicator off.
     */
    var mToUpdateNews: Boolean = true
    var mLinearLayoutManager: LinearLayoutManager? = null
    var buttonFloat: FloatingActionButton? = null

    var filterPeriod: RelativeLayout? = null
    var mPeriodStartBtn: AppCompatTextView? = null
    var mPeriodEndBtn: AppCompatTextView? = null

    private var mProgress: ProgressView? = null

    /**
     * A long press shares the article at the pressed adapter position with no body text and
     * consumes the event.
     */
    var onLongClickListener: View.OnLongClickListener = View.OnLongClickListener { v ->
        val recyclerView = mRecyclerView
        val itemPosition = recyclerView!!.getChildAdapterPosition(v)
        val article = mArticlesListAdapter!!.getArticleByPos(itemPosition)
        articleShare(v.context, article, null)
        true
    }
    /**
     * Opens ArticleActivity only for an article that has a non-empty body or at least one
     * attachment. The article is put as a Parcelable "article" inside a nested Bundle stored under
     * the extra "bundle", so the receiver must unwrap it twice.
     */
    var mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val recyclerView = mRecyclerView
        val itemPosition = recyclerView!!.getChildAdapterPosition(v)
        val article = mArticlesListAdapter!!.getArticleByPos(itemPosition)
        if (article != null
                && (!ArticlesListCursorAdapter.isBodyEmpty(article.body)
                        || article.attachments != null
                                && article.attachments!!.isNotEmpty())) {
            val context = v.context
            val intent = Intent(context, ArticleActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("article", article)
            intent.putExtra("bundle", bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Checked in onLoadFinished before swipe refresh is re-enabled; makeListrefreshable keeps it
     * in step with the view.
     */
    var mIsRefreshable = true
    /**
     * Adds up the counts from SHOW_NEW_ARTICLES_BUTTON until the user taps the button or pulls to
     * refresh; the total is then posted with SCROLL_AND_RELOAD and reset to zero.
     */
    var mNewArticlesCount = 0
    var mShowArticlesButton: AppCompatButton? = null

    private var mToken: String? = null
    private var feeds: List<Feed?>? = null

    /**
     * Created when the fragment is constructed; used only to schedule the delayed refresh timeout.
     */
    var handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        setHasOptionsMenu(true)

        mProgress = view.findViewById(R.id.fragment_article_list_progress_view)
        mShowArticlesButton = view.findViewById(R.id.show_new_articles)
        // Posts SCROLL_AND_RELOAD with the pending count; this fragment's onAnyEvent(String, Int)
        // receives it, restarts the loader and scrolls to the top.
        mShowArticlesButton!!.setOnClickListener {
            EventBus.postEvent("SCROLL_AND_RELOAD", mNewArticlesCount)
            mNewArticlesCount = 0
            mShowArticlesButton?.visibility = View.GONE
        }
        mRecyclerView = view.findViewById(R.id.list_recycler_view)
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        buttonFloat = view.findViewById(R.id.buttonFloat)

        filterPeriod = view.findViewById(R.id.period_filter)
        mPeriodStartBtn = view.findViewById(R.id.period_start)
        mPeriodEndBtn = view.findViewById(R.id.period_stop)

        mLinearLayoutManager = LinearLayoutManager(activity)
        val itemAnimator: RecyclerView.ItemAnimator = DefaultItemAnimator()
        mLinearLayoutManager!!.orientation = RecyclerView.VERTICAL
        // The adapter starts without a cursor; rows appear only after onLoadFinished swaps one in.
        mArticlesListAdapter = ArticlesListCursorAdapter(activity, null, mOnClickListener, onLongClickListener)

        // Must run after the recycler view, swipe layout, adapter and layout manager are assigned,
        // because the listeners dereference all of them.
        initListeners()

        mRecyclerView!!.adapter = mArticlesListAdapter
        mRecyclerView!!.layoutManager = mLinearLayoutManager
        mRecyclerView!!.itemAnimator = itemAnimator
        filterPeriod!!.visibility = View.GONE

        // The stored user feeds are copied into the feeds field when preferences hold any.
        val userPrefs = UserAppPreference.getInstance()
        val userFeeds = userPrefs.feeds
        if (userFeeds != null) {
            feeds = userFeeds.feeds
        }

        val userPrefInst = UserAppPreference.getInstance()
        mToken = userPrefInst.tokenStringKey
        mProgress!!.visibility = View.GONE

        // In search mode the adapter only stops its progress and no title or request is issued.
        // Otherwise the tab title depends on whether a token is stored.
        if (isSearchActivity) {
            mArticlesListAdapter!!.toStopRefreshing()
        } else {

            if (TextUtils.isEmpty(mToken)) {
                UpdateTitleTabActivity(LocaleHelper.getString(R.string.news_tab_title)).post()
            } else {
                UpdateTitleTabActivity(LocaleHelper.getString(R.string.terminal_title)).post()
            }

            // Outside a TabsActivity the list is cleared and fresh news for the selected feed is
            // requested at once. In a TabsActivity this waits until doRefreshFeedsList finishes
            // and onFeedsRefreshed makes the request. filterBundle here is this class's override,
            // which holds only catId.
            if (!selectFeedButtonCanBeVisible()) {
                val feed = fragmentFeedSelected
                if (feed != null) {
                    EventBus.postEvent("CLEAN_LIST", filterBundle)
                    LoadDataManager.INSTANCE.requestNewsFromServer(
                            activity,
                            filterBundle, "ARTICLES_REFRESH_REQUESTED",
                            feed
                    )
                }
            }
        }


        // The select-feed button stays hidden while feeds load; onFeedsRefreshed shows it only
        // when more than one feed exists.
        if (selectFeedButtonCanBeVisible()) {
            doHideShowSelectFeedButton(false)
            doRefreshFeedsList()
        }

        return view
    }

    /**
     * True only when the host is a MainActivity that reports itself as a search activity.
     */
    private val isSearchActivity: Boolean
        get() {
            return activity is MainActivity && (activity as MainActivity).isSearchActivity
        }

    /**
     * Hides the progress, then copies the notification setting from the entry with the selected
     * feed's sid and redraws the floating button. firstOrNull only stops at the first match and
     * its result is discarded; null and non-Feed entries are skipped.
     */
    @ReceiveEvents(name = ["UpdatedPushFeedsData"])
    fun onEventMainThread(event: UpdatedPushFeedsData) {
        ShowHideProgressPushFeedsList(false).post()
        val feedSelected = fragmentFeedSelected

        event.data?.firstOrNull { feedIn ->
            feedIn?.let { it ->
                if (feedIn is Feed) {
                    if (feedSelected != null && feedIn.sid == feedSelected.sid) {
                        feedSelected.notification = feedIn.notification
                        initFlashFloatButton()
                        return@firstOrNull true
                    }
                } else
                    return@firstOrNull false

            }

            false

        }

    }

    /**
     * Every state hides the progress. State 1 rebuilds the push-feed list for all feed types,
     * state 2 shows the error text if one exists, and 0 or any other value does nothing more.
     */
    @ReceiveEvents(name = ["ChangedSubscriptionPushFeedsData"])
    fun onEventMainThread(event: ChangedSubscriptionPushFeedsData) {
        mProgress!!.stop()
        mProgress!!.visibility = View.GONE
        when (event.state) {
            0 -> {
            }
            1 -> {
                PreparePushFeedsDataList(PreparePushFeedsDataList.FeedType.EAll).exec()
            }
            2 -> {
                if (event.errorMessage != null) {
                    Toast.makeText(context, event.errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Only hide requests are handled; a show request leaves the progress view as it is.
     */
    @ReceiveEvents(name = ["ShowHideProgressPushFeedsList"])
    fun onEventMainThread(event: ShowHideProgressPushFeedsList) {
        if (!event.isShow) {
            mProgress!!.stop()
            mProgress!!.visibility = View.GONE
        }
    }

    /**
     * Returns early when the fragment is detached, because resources and activity would not be
     * usable. With no selected feed only the tint is set, and the icon and click listener stay as
     * they were. The icon comes from the stored preference copy of the feed with the same sid, not
     * from the selected object itself. If no copy matches, the icon stays the "none" one.
     */
    fun initFlashFloatButton() {
        if (!isAdded) {
            return
        }
        val feed = fragmentFeedSelected
        var imageRes = R.drawable.ic_notifications_none

        buttonFloat!!.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.fab_color))
        if (feed == null) {
            return
        }

        val userPrefs = UserAppPreference.getInstance()
        val userFeeds = userPrefs.feeds
        if (userFeeds != null) {
            val feedForRequestType = userFeeds.feeds.firstOrNull { it.sid == feed.sid }
            if (feedForRequestType != null)
            imageRes = getNotificationRes(feedForRequestType)
        }
        buttonFloat!!.setImageDrawable(ContextCompat.getDrawable(activity!!, imageRes))
        // The listener reads fragmentFeedSelected when clicked, so the bottom sheet edits
        // whichever feed is selected at that moment.
        buttonFloat!!.setOnClickListener {
            val bottomSheetDialog: BottomSheetDialogFragment = BottomSheetChangePushFeedsDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("feed", fragmentFeedSelected)
            bottomSheetDialog.arguments = bundle
            val activity = it.context as AppCompatActivity
            bottomSheetDialog.show(activity.supportFragmentManager, bottomSheetDialog.tag)
        }
    }

    /**
     * Starts the list loader with the activity's filter bundle unless in search mode, where
     * results come from elsewhere.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!isSearchActivity) {
            initOrRestartLoader(ARTICLES_LIST_LOADER, (activity as BaseFilterRiaActivity).filterBundle, this)
        }
    }


    /**
     * Every id, known or not, gets an ArticlesLoader built from the supplied args.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<BaseWeLoader.LoaderResult<Cursor>> {
        return when (id) {

            ARTICLES_LIST_LOADER -> {
                ArticlesLoader(activity, args)
            }

            else -> {
                ArticlesLoader(activity, args)
            }
        }
    }

    /**
     * The cursor is swapped in only when there is no exception and the result is non-null. A null
     * result with no exception just stops the adapter's progress, and an exception leaves the
     * adapter untouched. After a successful swap the tab title is set to the selected feed's
     * title.
     */
    override fun onLoadFinished(loader: Loader<BaseWeLoader.LoaderResult<Cursor>>, data: BaseWeLoader.LoaderResult<Cursor>?) {
        if (data?.exception == null) {
            if (ARTICLES_LIST_LOADER == loader.id) {
                if (data?.result == null) {
                    mArticlesListAdapter!!.setRefreshing(false)
                } else {
                    mArticlesListAdapter!!.swapCursor(data.result)
                    if (fragmentFeedSelected != null) {
                        UpdateTitleTabActivity(fragmentFeedSelected!!.title).post()
                    }
                }
            }
        }
        // Swipe refresh is re-enabled only for a non-empty list while the list is marked
        // refreshable; this method never disables it.
        if (!mArticlesListAdapter!!.isEmpty && mIsRefreshable) {
            mSwipeRefreshLayout!!.isEnabled = true
        }


        if (mToUpdateNews) {
            mToUpdateNews = false
            mSwipeRefreshLayout!!.isRefreshing

        } else {
            mSwipeRefreshLayout!!.isRefreshing = false
        }
    }

    /**
     * Nothing is released here; the adapter keeps its current cursor.
     */
    override fun onLoaderReset(loader: Loader<BaseWeLoader.LoaderResult<Cursor>>) {

    }


    /**
     * Pulling to refresh while the new-articles button is showing reloads stored rows through
     * SCROLL_AND_RELOAD. Otherwise it asks the server for articles newer than the first item.
     */
    fun initListeners() {
        mSwipeRefreshLayout!!.setOnRefreshListener {
            if (mShowArticlesButton!!.visibility == View.VISIBLE) {
                EventBus.postEvent("SCROLL_AND_RELOAD", mNewArticlesCount)
                mNewArticlesCount = 0
                mShowArticlesButton!!.visibility = View.GONE
            } else {
                updateFromTheTop("ARTICLES_REFRESH_REQUESTED")
            }
        }

        // Load-more fires only when LoadDataManager reports more items, the list is not empty and
        // the last row is both visible and fully visible. For example, with 20 items it fires when
        // position 19 is fully on screen.
        mRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (LoadDataManager.INSTANCE.hasMoreItems()) {
                    val lastVisibleItemPosition = mLinearLayoutManager!!.findLastVisibleItemPosition()
                    val lastCompletelyVisible = mLinearLayoutManager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = mLinearLayoutManager!!.itemCount
                    if (!mArticlesListAdapter!!.isEmpty
                            && lastVisibleItemPosition >= totalItemCount - 1 && lastCompletelyVisible == lastVisibleItemPosition) {
                        // TILL is the last item's pubdate. The isRefreshing check stops repeat
                        // requests while one is pending, and setting it to true marks the request
                        // as pending. The timeout clears it if no load finishes it first.
                        val extr = (activity as BaseFilterRiaActivity).filterBundle
                        val lastId = mArticlesListAdapter!!.lastItem
                        if (lastId != null && !mSwipeRefreshLayout!!.isRefreshing) {
                            val loadmoreEvent = "ARTICLES_MORE_REQUESTED"
                            extr.putInt("TILL", lastId.pubdate)
                            EventBus.postEvent(loadmoreEvent, extr)
                            mSwipeRefreshLayout!!.isRefreshing = true
                            dirtyRefreshingFix()
                        }
                    }
                }
            }
        })
    }

    // Stops a refresh indicator that is still spinning after 5 seconds
    private fun dirtyRefreshingFix() {
        // The refresh state is read again after the delay because a load may have finished by
        // then. Nothing happens when the fragment is detached or the activity is finishing, and
        // any exception from runOnUiThread is ignored.
        handler.postDelayed({
            if (mSwipeRefreshLayout!!.isRefreshing) {
                if (isAdded) {
                    val activity = context as Activity?
                    if (activity != null && !activity.isFinishing) {
                        try {
                            activity.runOnUiThread { mSwipeRefreshLayout!!.isRefreshing = false }
                        } catch (e: Exception) {

                        }
                    }
                }
            }
        }, 5000)
    }

    /**
     * Puts the pending count into the activity's filter bundle as itemsCountReceivedFromTheTop, so
     * the restarted loader can take the newly fetched rows into account. It scrolls to the top
     * only when the list has rows.
     */
    @ReceiveEvents(name = ["SCROLL_AND_RELOAD"])
    fun onAnyEvent(aEvent: String, aItemsCountReceivedFromTheTop: Int) {
        Log.i(tag, aEvent)
        if ("SCROLL_AND_RELOAD" == aEvent) {
            mSwipeRefreshLayout!!.isRefreshing = false
            val extr = (activity as BaseFilterRiaActivity).filterBundle
            extr.putInt("itemsCountReceivedFromTheTop", aItemsCountReceivedFromTheTop)
            LoaderManager.getInstance(this).restartLoader(ARTICLES_LIST_LOADER, extr, this)
            if (mArticlesListAdapter != null && !mArticlesListAdapter!!.isEmpty) {
                mRecyclerView!!.scrollToPosition(0)
            }
        }
    }

    /**
     * Missing extras are replaced by the activity's filter bundle. Supplied extras get the
     * activity's SEARCH value copied in, so the loader always sees the current search text.
     */
    @ReceiveEvents(name = ["SHOW_POGRESS_BAR", "ARTICLES_FILTER_CHANGED", "NO_ARTICLES_RECEIVED", "CLEAN_LIST"])
    fun onAnyEvent(aEvent: String, aExtr: Bundle?) {
        var extr = aExtr
        Log.i("LoadDataManager", "onAnyEvent $aEvent")
        if (extr == null) {
            extr = (activity as BaseFilterRiaActivity).filterBundle
        } else {
            extr.putString("SEARCH", (activity as BaseFilterRiaActivity).filterBundle.getString("SEARCH"))
        }
        Log.i(tag, aEvent)

        // The event is handled only when its catId equals the selected feed, so filter changes for
        // other feeds are ignored. If the database holds zero articles or initOrRestartLoader
        // returns false, news is requested from the server under the same event name.
        if (aEvent == "ARTICLES_FILTER_CHANGED" && extr?.getParcelable<Parcelable>("catId") == fragmentFeedSelected) {
            mSwipeRefreshLayout!!.isRefreshing = false
            mSwipeRefreshLayout!!.isEnabled = true
            val articleCount = LoadDataManager.INSTANCE.getArticleEntryManager().select().count()
            Log.i("LoadDataManager", "getArticleEntryManager retCode $articleCount")
            if (articleCount == 0 || !initOrRestartLoader(ARTICLES_LIST_LOADER, extr, this)) {
                LoadDataManager.INSTANCE.requestNewsFromServer(activity, (activity as BaseFilterRiaActivity).filterBundle, "ARTICLES_FILTER_CHANGED",
                        fragmentFeedSelected)
            }
        } else if (aEvent == "NO_ARTICLES_RECEIVED") {
            mSwipeRefreshLayout!!.isEnabled = false
            mSwipeRefreshLayout!!.isRefreshing = false
            mArticlesListAdapter!!.setRefreshing(false)
            initOrRestartLoader(ARTICLES_LIST_LOADER, extr, this)
        } else if (aEvent == "CLEAN_LIST") {
            initOrRestartLoader(ARTICLES_LIST_LOADER, extr, this)
        } else if (aEvent == "SHOW_POGRESS_BAR") {
            mArticlesListAdapter!!.setRefreshing(true)
        }
    }

    /**
     * Posts aEvent with SINCE set to the first item's pubdate, asking only for newer articles.
     * With an empty list or no first item nothing is posted, but the timeout is still scheduled,
     * so a spinner started by the swipe gesture stops after five seconds.
     */
    fun updateFromTheTop(aEvent: String) {
        if (mArticlesListAdapter != null && !mArticlesListAdapter!!.isEmpty && activity != null) {
            var filterBundle = (activity as BaseFilterRiaActivity).filterBundle
            if (filterBundle == null) {
                filterBundle = Bundle()
            }
            val firstItem = mArticlesListAdapter!!.firstItem
            if (firstItem != null) {
                filterBundle.putInt("SINCE", firstItem.pubdate)
                EventBus.postEvent(aEvent, filterBundle)
            }
        }
        dirtyRefreshingFix()
    }

    /**
     * TILL and SINCE become Long, and a missing key reads as 0, as it does for null extras. For
     * example, a load-more bundle with TILL 500 gives till 500 and since 0. The event name is
     * passed on so LoadDataManager can tell refresh, load-more and auto-update apart.
     */
    @ReceiveEvents(name = ["ARTICLES_MORE_REQUESTED", "AUTO_UPDATE_REQUESTED", "ARTICLES_REFRESH_REQUESTED"])
    fun onMessageEvent(aEvent: String, aExtr: Bundle?) {
        var till: Long = 0
        var since: Long = 0
        if (aExtr != null) {
            till = aExtr.getInt("TILL").toLong()
            since = aExtr.getInt("SINCE").toLong()
        }
        LoadDataManager.INSTANCE.requestNewsFromServer(activity, aExtr, since, till, aEvent,
                fragmentFeedSelected)
    }

    /**
     * Returns a new bundle on each call that holds only the selected feed under catId; it is used
     * for the initial request, the CLEAN_LIST event and the request after feeds refresh.
     */
    override fun getFilterBundle(): Bundle? {
        val bundle = Bundle()
        bundle.putParcelable("catId", fragmentFeedSelected)
        return bundle
    }

    /**
     * The floating button is hidden when the arguments hide the search button. Otherwise it is
     * redrawn on every resume, so it shows changes made in the bottom sheet.
     */
    override fun onResume() {
        super.onResume()
        val extr = arguments
        if (extr != null) {
            if (extr.getBoolean(IS_SEARCH_BTN_HIDDEN, false)) {
                buttonFloat!!.visibility = View.GONE
            } else {
                initFlashFloatButton()
            }
        } else {
            initFlashFloatButton()
        }
    }

    /**
     * The push payload is a JSON string and is turned into an Article; any parsing error is only
     * printed.
     */
    @ReceiveEvents(name = ["PUSH_RECEIVED"])
    private fun onMessageEvent(aEvent: String, aExtr: String) {
        try {
            val jsonPush = JSONObject(aExtr)
            var tapeName: String? = null
            if (jsonPush.has("tapeName")) {
                tapeName = jsonPush.optString("tapeName")
            }


            getArticleFromPushStrAndSaveToDb(aExtr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        ScreenUtils.hideKeyboard(activity)
    }

    override fun onStart() {
        super.onStart()
    }


    /**
     * Also stores the flag, so onLoadFinished will not turn refresh back on while it is false.
     */
    fun makeListrefreshable(isRefreshable: Boolean) {
        mSwipeRefreshLayout!!.isEnabled = isRefreshable
        mIsRefreshable = isRefreshable
    }

    /**
     * Counts keep adding up, but a zero count hides the button without clearing the total. For
     * example, events of 3 and 2 give 5 and show the button, and a later 0 hides it while the
     * total stays 5.
     */
    @ReceiveEvents(name = ["SHOW_NEW_ARTICLES_BUTTON"])
    private fun onMessageEvent(aEvent: String, aNewArticlesCount: Int) {
        mNewArticlesCount += aNewArticlesCount
        if (aNewArticlesCount == 0) {
            setShowButtonVisibility(false)
        } else {
            setShowButtonVisibility(true)
        }
    }

    fun setShowButtonVisibility(aIsVisible: Boolean) {
        mShowArticlesButton!!.visibility = if (aIsVisible) View.VISIBLE else View.GONE
    }

    /**
     * The token is read again here. No search item is added when the host is a MainActivity with
     * an empty token, or when the arguments set IS_SEARCH_BTN_HIDDEN.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val args = arguments

        val userPrefInst = UserAppPreference.getInstance()
        mToken = userPrefInst.tokenStringKey

        if (!(context is MainActivity && TextUtils.isEmpty(mToken))) {
            if (args == null) {
                inflater.inflate(R.menu.menu_item_search_button, menu)

            } else {
                if (!args.getBoolean(IS_SEARCH_BTN_HIDDEN, false)) {
                    inflater.inflate(R.menu.menu_item_search_button, menu)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_action_toolbar_search -> {
                // Search opens MainActivity with the selected feed as catId and the filter button
                // shown.
                val callSearchActivityIntent = Intent(activity, MainActivity::class.java)
                val feed = fragmentFeedSelected
                callSearchActivityIntent.putExtra("catId", feed as Parcelable?)
                callSearchActivityIntent.putExtra("IS_SEARCH_FILTER_BTN_HIDDEN", false)
                activity!!.startActivity(callSearchActivityIntent)
                return true
            }

            R.id.menu_action_toolbar_select_feed -> {
                openSelectFeedDialog()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * Does nothing unless the host is a TabsActivity.
     */
    private fun doHideShowSelectFeedButton(isNeedShowSelectingFeedIcon: Boolean) {
        if (activity is TabsActivity) {
            (activity as TabsActivity).hideShowSelectFeedButton(isNeedShowSelectingFeedIcon)
        }
    }

    /**
     * As with push feeds, only hide requests are handled here.
     */
    @ReceiveEvents(name = ["ShowHideProgressUserFeedsList"])
    fun onEventMainThread(event: ShowHideProgressUserFeedsList) {
        if (!event.isShow) {
            mProgress!!.stop()
            mProgress!!.visibility = View.GONE
        }
    }

    /**
     * A feed picked in the dialog is marked selected in the shared GetFeeds list, which also posts
     * its title. Then the floating button is redrawn, the loader restarts with that feed as catId,
     * and fresh news is requested. A null sid throws at the non-null assertion.
     */
    @ReceiveEvents(name = ["FeedSelectedDialog"])
    fun onEventMainThread(event: FeedSelectedDialog?) {
        if (event != null && event.feed != null) {

            val feed = event.feed
            KLog.d(TAG, "selected feed:" + feed!!.sid)
            setSelected(feed.sid!!)
            val bundle = Bundle()
            bundle.putParcelable("catId", feed)
            initFlashFloatButton()
            initOrRestartLoader(ARTICLES_LIST_LOADER, bundle, this)
            LoadDataManager.INSTANCE.requestNewsFromServer(
                    activity,
                    "ARTICLES_REFRESH_REQUESTED",
                    fragmentFeedSelected
            )
        }
    }

    /**
     * The sid is compared ignoring case. Each matching Feed is selected and posts its title, and
     * every other Feed is deselected; entries that are not Feed are left as they are.
     */
    private fun setSelected(pFeedId: String) {
        for (iFeed in GetFeeds.feedsData) {
            if (iFeed is Feed) {
                if (iFeed.sid.equals(pFeedId, true)) {
                    iFeed.isSelected = true
                    UpdateTitleTabActivity(iFeed.title).post()
                } else {
                    iFeed.isSelected = false
                }
            }
        }
    }

    /**
     * Hands the shared feeds list to the dialog as a Serializable; the context must be an
     * AppCompatActivity or the cast throws.
     */
    private fun openSelectFeedDialog() {
        val activity = context as AppCompatActivity
        val fm = activity.supportFragmentManager
        val selectFeedDialog = SelectFeedDialogFragment()
        val bundle = Bundle()
        bundle.putSerializable("feeds", GetFeeds.feedsData)
        selectFeedDialog.arguments = bundle
        selectFeedDialog.show(fm, SelectFeedDialogFragment.TAG)
    }

    /**
     * Counts the Feed entries and marks the one whose sid matches the current selection. If there
     * is no selection or no match, the first Feed is selected and saved to preferences. For
     * example, with [A, B, C] and B selected, B is marked and the button is shown because the
     * count is 3. With Z selected, A is marked and saved. Other entries' selected flags are not
     * cleared here.
     */
    fun onFeedsRefreshed(userFeeds: ArrayList<IFeed>) {
        ShowHideProgressUserFeedsList(false).post()
        val feed = fragmentFeedSelected
        var anyFeed: Feed? = null
        var wasFeedFound = false
        var feedsCount = 0
        val feedsIterator = userFeeds.iterator()

        while (feedsIterator.hasNext()) {
            val iFeed = feedsIterator.next()
            if (iFeed is Feed) {
                if (anyFeed == null) {
                    anyFeed = iFeed
                }

                if (feed != null && iFeed.sid == feed.sid) {
                    iFeed.isSelected = true
                    wasFeedFound = true
                }

                ++feedsCount
            }
        }

        if ((feed == null || !wasFeedFound) && anyFeed != null) {
            anyFeed.isSelected = true
            UserAppPreference.getInstance().feedSelected = anyFeed
        }

        doHideShowSelectFeedButton(feedsCount > 1)
        LoadDataManager.INSTANCE.requestNewsFromServer(
                activity,
                filterBundle, "ARTICLES_REFRESH_REQUESTED",
                fragmentFeedSelected
        )
        // The options menu is rebuilt only when preferences hold new feeds and the activity is
        // still alive.
        val userPrefs = UserAppPreference.getInstance()
        val feeds = userPrefs.newFeeds
        if (feeds != null && feeds.size > 0 && activity != null && !activity!!.isFinishing) {
            activity!!.invalidateOptionsMenu()
        }

        initFlashFloatButton()
    }

    /**
     * The select-feed button stays hidden until the fetch returns; the callback runs
     * onFeedsRefreshed first, so the selection and request are already made before the
     * notification setting is copied.
     */
    fun doRefreshFeedsList() {
        this.doHideShowSelectFeedButton(false)
        GetFeeds.refreshFeeds(object : GetFeeds.FeedsDataListener {
            override fun onFetched(feeds: ArrayList<IFeed>) {
                onFeedsRefreshed(feeds)

                // Copy the notification setting of the selected feed from the refreshed list
                val feed = fragmentFeedSelected
                if (!feeds.isEmpty()) {
                    feeds.firstOrNull {
                        it?.let { feedIn ->
                            if (feedIn is Feed) {
                                if (feed != null && feedIn.sid == feed.sid) {
                                    feed.notification = feedIn.notification
                                    initFlashFloatButton()
                                    return@firstOrNull true
                                }
                            } else return@firstOrNull false
                        }
                        false
                    }

                }
            }
        })
    }

    /**
     * Controls both whether the select-feed button shows and whether the first news request waits
     * for the feeds refresh.
     */
    private fun selectFeedButtonCanBeVisible(): Boolean {
        return activity is TabsActivity
    }

    companion object {
        private val TAG = NewsListFragment::class.java.simpleName

        /**
         * The only loader id this fragment starts; onCreateLoader and onLoadFinished check against
         * it.
         */
        const val ARTICLES_LIST_LOADER = 1

        const val IS_SEARCH_BTN_HIDDEN = "IS_SEARCH_BTN_HIDDEN"

        /**
         * The shared text is the sharing postfix, then the formatted publication time on its own
         * line when present, then a newline and the title, plus the body on the next line when
         * given. trimIndent drops the blank first and last lines of the raw string, so date
         * becomes a newline followed by the time. After the chooser opens, an ArticleShare
         * analytics event with the title is sent through FLurryUtils.
         */
        @JvmStatic
        fun articleShare(context: Context, article: Article, body: String?) {
            ScreenUtils.hideKeyboard(context)
            var date = ""
            if (article.pubDate != null) {
                date = """
     
     ${RiaDateUtils.formatTimeShare(article.pubDate)}
     """.trimIndent()
            }
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "${LocaleHelper.getString(R.string.sharing_postfix)}${date}\n" + if (body != null) "${article.title}\n$body" else "${article.title}")
                type = "text/plain"
            }
            context.startActivity(
                    Intent.createChooser(sendIntent, context.resources.getText(R.string.news_sharing_title)))

            val bundle = Bundle()
            bundle.putString("Title", article.title)
            FLurryUtils.sendEvent(bundle, "ArticleShare", 0, 0)
        }

        /**
         * Builds a new Article from the push JSON. The title comes from alert first, or from title
         * if there is no alert, and the id is set only when article_id exists. priority and pub_dt
         * are required: getInt throws JSONException when either is missing, the exception is
         * caught, and the article comes back with only the fields set before the failure.
         */
        fun getArticleFromPushStrAndSaveToDb(aPush: String?): Article {
            val pArticle = Article()
            try {

                val jsonPush = JSONObject(aPush)
                if (jsonPush.has("alert")) {
                    pArticle.title = jsonPush.getString("alert")
                } else if (jsonPush.has("title")) {
                    pArticle.title = jsonPush.getString("title")
                }

                if (jsonPush.has("article_id")) {
                    pArticle.id = jsonPush.getInt("article_id").toLong()
                }
                pArticle.priority = jsonPush.getInt("priority")
                pArticle.pubdate = jsonPush.getInt("pub_dt")


            } catch (e: JSONException) {
                e.printStackTrace()
            }


            return pArticle
        }


        /**
         * "breakingnews" maps to the flash icon and "allnews" to the all icon. A null feed, a null
         * setting or any other value gives the "none" icon.
         */
        fun getNotificationRes(feedForRequest: Feed?): Int {
            if (feedForRequest?.notification != null) {
                if ("breakingnews" == feedForRequest.notification) {
                    return R.drawable.ic_notifications_flash
                } else if ("allnews" == feedForRequest.notification) {
                    return R.drawable.ic_notifications_all
                }
            }
            return R.drawable.ic_notifications_none
        }

    }


}
