/*
 * Shows one kind of feed list, chosen by the subclass through feedType, and lets the user add a
 * new line or pick an existing one from a floating button. onCreateView builds the views, creates
 * an UpdatedPushFeedsData object as a request token in mEvent and starts PreparePushFeedsDataList
 * with it. The result comes back on the event bus to onEventMainThread(UpdatedPushFeedsData),
 * which ignores events not equal to mEvent and then caches the list in mUserFeeds. setupAdapter
 * rebuilds the adapter from that cache plus the favorite lines from GetFeeds. needReloadOnResume
 * first refreshes GetFeeds and then reruns the preparation with the same token.
 */
package ru.belrolia.dynamics.fragments

import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale

import org.droidparts.annotation.bus.ReceiveEvents

import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.activity.AddUserFeedActivity
import ru.belrolia.dynamics.adapter.UserFeedsAdapter
import ru.belrolia.dynamics.dialog.BottomSheetSelectNewLineType
import ru.belrolia.dynamics.dialog.SelectFeedDialogFragment
import ru.belrolia.dynamics.events.ChangedUserFeedsData
import ru.belrolia.dynamics.events.SendAddUserFeedResult
import ru.belrolia.dynamics.events.ShowHideProgressPushFeedsList
import ru.belrolia.dynamics.events.ShowHideProgressUserFeedsList
import ru.belrolia.dynamics.events.UpdateTitleTabActivity
import ru.belrolia.dynamics.events.UpdatedPushFeedsData
import ru.belrolia.dynamics.holder.push_feed.PushItemHolder
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.model.feed.FeedHeader
import ru.belrolia.dynamics.model.feed.IFeed
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.prefs.isLineFavorite
import ru.belrolia.dynamics.runnable.GetFeeds
import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList
import ru.belrolia.dynamics.runnable.PreparePushFeedsDataList.FeedType
import ru.belrolia.dynamics.util.LocaleHelper
import ru.belrolia.dynamics.views.ProgressView

abstract class UserFeedsListFragment : BaseRiaFragment() {

    private lateinit var mProgress: ProgressView
    private lateinit var mStubImage: ImageView
    private lateinit var mStubText: TextView
    private var mAdapter: UserFeedsAdapter? = null
    private lateinit var mList: RecyclerView
    private lateinit var mFab: FloatingActionButton
    @JvmField
    var mUserFeeds: ArrayList<IFeed>? = null
    /**
     * Request token shared by every PreparePushFeedsDataList run from this fragment. A result is
     * accepted only when its event equals this object.
     */
    private var mEvent: UpdatedPushFeedsData? = null
    abstract val feedType: FeedType?

    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            super.onFragmentStopped(fm, f)
            if (f is SelectFeedDialogFragment) {
                if (mUserFeeds != null) {
                    setupAdapter()
                } else {
                    needReloadOnResume()
                }
            }
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_user_feeds, container, false)
        mList = view.findViewById<View>(R.id.fragment_user_feeds_list) as RecyclerView
        mList.setHasFixedSize(true)
        mList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = UserFeedsAdapter(requireActivity())
        mList.adapter = mAdapter
        mProgress = view.findViewById<View>(R.id.fragment_user_feeds_progress_view) as ProgressView
        mStubImage = view.findViewById(R.id.fragment_user_feeds_stub_image_view)
        mStubText = view.findViewById(R.id.fragment_user_feeds_stub_text_view)
        mFab = view.findViewById(R.id.fragment_user_feeds_create_new_fab)
        // With no token string, the button goes straight to AddUserFeedActivity. With one, a
        // bottom sheet offers a new line or an existing one.
        mFab.setOnClickListener { view ->
            val startAddUserActivity = {
                mUserFeeds = null
                startActivity(Intent(view.context, AddUserFeedActivity::class.java))
            }
            if (UserAppPreference.getInstance()
                    .tokenStringKey.isNullOrEmpty()
            ) {
                startAddUserActivity()
            } else {
                val bottomSheetSelectNewLineType = BottomSheetSelectNewLineType()
                bottomSheetSelectNewLineType.onSelectionSelected = (object :
                    BottomSheetSelectNewLineType.OnSelectionChangeListener {
                    override fun onSelectionChanged(mode: Int) {
                        when (mode) {
                            R.id.bottom_sheet_select_new_line_type_new_line_item -> {
                                startAddUserActivity()
                                bottomSheetSelectNewLineType.dismiss()
                            }

                            R.id.bottom_sheet_select_new_line_type_existed_line_item -> {
                                val selectFeedDialogFragment =
                                    SelectFeedDialogFragment()
                                val bundle = Bundle()
                                // The dialog gets the whole GetFeeds.feedsData list and the Switch
                                // mode as its ordinal.
                                bundle.putSerializable(
                                    "feeds",
                                    GetFeeds.feedsData
                                )
                                bundle.putInt(
                                    "bottom_sheet_mode",
                                    PushItemHolder.Mode.Switch.ordinal
                                )
                                selectFeedDialogFragment.arguments = bundle
                                // The dialog goes into this fragment's own manager, where the
                                // lifecycle callbacks are registered non-recursively, so its stop
                                // reaches onFragmentStopped.
                                selectFeedDialogFragment.show(
                                    fragmentManager!!,
                                    SelectFeedDialogFragment.TAG
                                )
                                bottomSheetSelectNewLineType.dismiss()
                            }
                        }
                    }
                })
                bottomSheetSelectNewLineType.show(
                    requireActivity().supportFragmentManager,
                    bottomSheetSelectNewLineType.tag
                )
            }
        }
        val drawable: Drawable
        val res: Resources = requireActivity().resources
        // Only API 24 and above take the platform loader. API 23 and below build the vector
        // through VectorDrawableCompat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.plus_fab)!!
        } else {
            drawable = VectorDrawableCompat.create(res, R.drawable.plus_fab, requireActivity().theme)!!
        }
        // InsetDrawable takes pixels, so the icon is shrunk by 12 px on every side regardless of
        // screen density.
        val inset = InsetDrawable(drawable, 12, 12, 12, 12)
        // Story lists get no add button, and the tab title is set to match the list type.
        if (feedType === FeedType.EStory) {
            mFab.visibility = View.GONE
            UpdateTitleTabActivity(LocaleHelper.getString(R.string.stories_tab_title)).post()
        } else {
            mFab.visibility = View.VISIBLE
            mFab.setImageDrawable(inset)
            UpdateTitleTabActivity(LocaleHelper.getString(R.string.tapes_tab_title)).post()
        }
        // Each new view gets a fresh token, so results requested for an earlier view no longer
        // match and are dropped.
        mEvent = UpdatedPushFeedsData()
        ShowHideProgressUserFeedsList(true).post()
        PreparePushFeedsDataList(feedType, mEvent).exec()
        // For types other than EUserFeed, the preparation runs twice: once on the current GetFeeds
        // data and again after refreshFeeds completes.
        if (feedType !== FeedType.EUserFeed) {
            needReloadOnResume()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // User feeds reload on resume only when nothing is cached. A non-empty cache is shown as
        // is.
        if (feedType === FeedType.EUserFeed && mUserFeeds.isNullOrEmpty()) {
            needReloadOnResume()
        }
    }

    @ReceiveEvents(name = ["UpdatedPushFeedsData"])
    fun onEventMainThread(event: UpdatedPushFeedsData) {
        if (event != mEvent) {
            // this is not our request
            return
        }
        // Posts a hide for the push feeds list's progress, while this fragment's own view is
        // stopped directly.
        mProgress.stop()
        mProgress.visibility = View.GONE
        ShowHideProgressPushFeedsList(false).post()
        // A null result keeps the previous list. The stub is still updated from the adapter's
        // current count.
        if (event.data != null) {
            mUserFeeds = event.data!!
            setupAdapter()
        }
        updateStubInfo()
    }

    /**
     * Builds the adapter list as the user feeds, then a header and the favorites if any exist. For
     * example, 3 user feeds and 2 favorites among 10 global feeds give 3 + 1 + 2 = 6 rows; with no
     * favorites there is no header.
     */
    private fun setupAdapter() {
        val data = ArrayList<IFeed>()
        data.addAll(mUserFeeds!!)
        val favorites = ArrayList<IFeed>()
        // Favorites come from the global GetFeeds list, not from mUserFeeds. Only Feed entries are
        // checked, so headers or other IFeed types are skipped.
        for (feed in GetFeeds.feedsData) {
            if (feed is Feed) {
                val sid = feed.sid
                if (isLineFavorite(sid)) {
                    favorites.add(feed)
                }
            }
        }
        if (favorites.isNotEmpty()) {
            data.add(FeedHeader(getString(R.string.tapes_favorites_section)))
            data.addAll(favorites)
        }
        mAdapter!!.setData(data)
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * An empty string restores mUserFeeds as is, without the favorites section that setupAdapter
     * adds. Otherwise titles are matched case-insensitively by substring in the default locale, so
     * "new" matches "News Today". Every cached item is cast to Feed.
     */
    fun refreshList(searchStr: String) {
        val newData: ArrayList<IFeed>?
        if (TextUtils.isEmpty(searchStr)) {
            newData = mUserFeeds
        } else {
            newData = ArrayList()
            for (feed in mUserFeeds!!) {
                if (((feed as Feed).title.lowercase(Locale.getDefault()))
                        .contains(searchStr.lowercase(Locale.getDefault()))
                ) {
                    newData.add(feed)
                }
            }
        }
        // The adapter is null until onCreateView has run.
        if (mAdapter != null) {
            mAdapter!!.setData(newData!!)
        }
    }

    @ReceiveEvents(name = ["SendAddUserFeedResult"])
    fun onEventMainThread(event: SendAddUserFeedResult) {
        // Only state 1 starts a reload. Every other state is ignored here.
        if (event.state == 1) {
            needReloadOnResume()
        }
    }

    /**
     * Shows progress and makes sure a token exists. It then refreshes GetFeeds and, once fetched,
     * reruns the preparation with the token, so the outcome arrives through the
     * UpdatedPushFeedsData handler. The listener ignores the fetched list it is given.
     */
    private fun needReloadOnResume() {
        ShowHideProgressUserFeedsList(true).post()
        if (mEvent == null) {
            mEvent = UpdatedPushFeedsData()
        }
        GetFeeds.refreshFeeds(object : GetFeeds.FeedsDataListener {
            override fun onFetched(feeds: ArrayList<IFeed>) {
                PreparePushFeedsDataList(feedType, mEvent).exec()
            }
        })
    }

    @ReceiveEvents(name = ["ChangedUserFeedsData"])
    fun onEventMainThread(event: ChangedUserFeedsData) {
        // Progress is stopped before the state is checked, so it is hidden in every case.
        mProgress.stop()
        mProgress.visibility = View.GONE
        // State 0 does nothing, state 1 reruns the preparation with the current token, and state 2
        // shows the error message as a long toast when one is present.
        when (event.state) {
            0 -> {
                return
            }

            1 -> {
                PreparePushFeedsDataList(feedType, mEvent).exec()
                return
            }

            2 -> if (event.errorMessage != null) {
                Toast.makeText(context, event.errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    @ReceiveEvents(name = ["ShowHideProgressUserFeedsList"])
    fun onEventMainThread(event: ShowHideProgressUserFeedsList) {
        // The progress view can be toggled by events from anywhere, including needReloadOnResume
        // and onCreateView.
        if (event.isShow) {
            mProgress.visibility = View.VISIBLE
            mProgress.start()
        } else {
            mProgress.stop()
            mProgress.visibility = View.GONE
        }
    }

    private fun updateStubInfo() {
        // The stub shows when there is no adapter or it has no items. INVISIBLE rather than GONE
        // keeps the stub's layout space when it is hidden.
        if (mAdapter != null && mAdapter!!.itemCount > 0) {
            mStubImage.visibility = View.INVISIBLE
            mStubText.visibility = View.INVISIBLE
        } else {
            mStubImage.visibility = View.VISIBLE
            mStubText.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (fragmentManager != null) {
            // Registration is non-recursive, so only fragments added directly to this manager
            // reach the callbacks. A recreated view registers it once more, so the earlier one is
            // removed first; the last is removed in onDestroy.
            fragmentManager!!.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
            fragmentManager!!.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (fragmentManager != null) {
            // Removes the one registration left by onViewCreated, so the callbacks stop firing
            // once this fragment is destroyed.
            fragmentManager!!.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
        }
    }

    companion object {
        private val TAG: String = UserFeedsListFragment::class.java.simpleName
    }
}
