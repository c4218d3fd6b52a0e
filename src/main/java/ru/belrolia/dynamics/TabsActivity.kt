/*
 * Hosts the main screen: a toolbar with a navigation drawer over a single container in which
 * content fragments are swapped by tag. Drawer choices arrive as bus events and become
 * hideFragment/showFragment calls, and the options menu is then rebuilt from whichever fragment is
 * found by tag. onCreate turns stored events and a preference flag into DialogType entries in a
 * FIFO queue; one entry is shown on each resume without an open push dialog and on each
 * ShowNextPopUpEvent. While auto update is active, a handler reposts a runnable every 20 seconds
 * to reload the news list from the top; onResume restarts it and onPause cancels it.
 */
package ru.belrolia.dynamics

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.snackbar.Snackbar
import com.socks.library.KLog

import java.util.ArrayDeque
import java.util.Queue

import org.droidparts.annotation.bus.ReceiveEvents
import org.json.JSONObject

import ru.belrolia.dynamics.events.ChangedToken
import ru.belrolia.dynamics.events.CloseDrawer
import ru.belrolia.dynamics.events.DrawerMenuRemoveBubble
import ru.belrolia.dynamics.events.MenuSelected
import ru.belrolia.dynamics.events.ShowNextPopUpEvent
import ru.belrolia.dynamics.events.UpdateTitleTabActivity
import ru.belrolia.dynamics.externalUtils.ParseUtils
import ru.belrolia.dynamics.fragments.AboutFragment
import ru.belrolia.dynamics.fragments.AuthTerminalFragment
import ru.belrolia.dynamics.fragments.BaseTabFragment
import ru.belrolia.dynamics.fragments.EventsListFragment
import ru.belrolia.dynamics.fragments.NewsLinesFragment
import ru.belrolia.dynamics.fragments.NewsListFragment
import ru.belrolia.dynamics.fragments.PushFeedsListFragment
import ru.belrolia.dynamics.fragments.StoriesFragment
import ru.belrolia.dynamics.fragments.dialog.ProfVersionAvailableDialog
import ru.belrolia.dynamics.fragments.dialog.PromoAddedDialog
import ru.belrolia.dynamics.fragments.dialog.PushOpenDialog
import ru.belrolia.dynamics.http.LoadDataManager
import ru.belrolia.dynamics.model.event.Event
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.runnable.DoLogout
import ru.belrolia.dynamics.util.LocaleHelper
import ru.belrolia.dynamics.views.DrawerWrapper

class TabsActivity : TabsRiaBaseActivity() {

    /**
     * Chooses between the enabled and disabled save-button menus when AuthTerminalFragment is
     * present; changed through hideShowLoginButton, which also rebuilds the menu.
     */
    private var isShowLoginButton = false
    /**
     * When true and the news list tag is found, a select-feed button is inflated, with a badge
     * only if getNewFeeds returns a non-empty list.
     */
    private var isShowSelectFeedButton = false
    private var mDrawerWrapper: DrawerWrapper? = null
    private var mToolbar: Toolbar? = null

    /**
     * Delay in milliseconds, so 20000 means 20 s, used both for the first post in startAutoUpdate
     * and for every repost in the runnable.
     */
    val AUTO_UPDATE_TIME_OUT = 20000

    /**
     * Holds the same ids in the same order as fragmentsIds, so getIdByTabIndex returns the same
     * ordinal whether or not getPromoFirst is null.
     */
    var promoFragmentsIds = arrayOf(BaseTabFragment.FragIds.NEWS_FRAGMENT,
            BaseTabFragment.FragIds.SUBSCRIPT_FRAGMENT,
            BaseTabFragment.FragIds.SETTINGS_FRAGMENT)

    var fragmentsIds = arrayOf(BaseTabFragment.FragIds.NEWS_FRAGMENT,
            BaseTabFragment.FragIds.SUBSCRIPT_FRAGMENT,
            BaseTabFragment.FragIds.SETTINGS_FRAGMENT)

    /**
     * Indexed by tab index in getTagByTabIndex; an index outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    var fragmentsTags = arrayOf(BaseTabFragment.NEWS_FRAGMENT_TAG,
            BaseTabFragment.SUBSCRIPT_FRAGMENT_TAG,
            BaseTabFragment.SETTINGS_FRAGMENT_TAG)

    var promofragmentsTags = arrayOf(BaseTabFragment.NEWS_FRAGMENT_TAG,
            BaseTabFragment.SUBSCRIPT_FRAGMENT_TAG,
            BaseTabFragment.SETTINGS_FRAGMENT_TAG)

    /**
     * Starts true, so isAutoUpdateActivated is false and onResume starts nothing until
     * startAutoUpdate has run once.
     */
    var isAutoUpdateStopped = true

    /**
     * Created during activity construction, so it posts to the main thread's looper and the
     * runnable may touch fragments directly.
     */
    private val mAutoUpdateHandler = Handler()
    private val mAutoUpdateRunnable = object : Runnable {
        override fun run() {
            // Cancelling any other pending copy before reposting means duplicates left by repeated
            // startAutoUpdate calls collapse into one scheduled run at each tick.
            mAutoUpdateHandler.removeCallbacks(this)
            mAutoUpdateHandler.postDelayed(this, AUTO_UPDATE_TIME_OUT.toLong())

            // When no news list fragment is attached under its tag, the tick does nothing, but the
            // repost above keeps the loop going.
            if (getNewsListFragment() != null) {
                getNewsListFragment()!!.updateFromTheTop("AUTO_UPDATE_REQUESTED")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tabs)

        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))

        // The title is cleared here because later UpdateTitleTabActivity events set it.
        mToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        mToolbar!!.title = ""
        setSupportActionBar(mToolbar)

        // Event handlers dereference mDrawerWrapper with !!, so they depend on this assignment
        // having run in onCreate.
        mDrawerWrapper = DrawerWrapper(this, mToolbar!!)
        mDrawerWrapper!!.init()

        supportActionBar!!.elevation = 0f
        // After recreation the fragment manager restores the old fragment under the same tag, and
        // showFragment then returns early instead of adding a second copy.
        showFragment(NewsListFragment::class.java)

        /*
      Показываем нотификацию о том что появились новые возможности у аккаунта
     */
        var lastIndex = 0
        var dialogType: DialogType? = null
        // Only events flagged isNew are considered; a null or empty list queues no event
        // notifications.
        val events = UserAppPreference.getInstance().events
        if (events != null && events.size > 0) {
            for (event in events) {
                if (event.isNew) {
                    if (event.type != null) {
                        when (event.type) {
                            Event.Type.FEED_ADDED -> {
                                // Each FEED_ADDED event whose feed is still found in preferences
                                // queues its own centered promo dialog.
                                if (event.type == Event.Type.FEED_ADDED && UserAppPreference.getInstance().getFeedById(event.feedSid) != null) {
                                    dialogsQueue.add(DialogType(DialogType.Position.Center, event))
                                }
                                // Every FEED_ADDED event skips the counting below, whether or not
                                // a dialog was queued for it.
                                continue
                            }
                            else -> {
                            }
                        }
                    }

                    // Each other new event overwrites dialogType, so the last one wins, and
                    // increments the counter.
                    dialogType = DialogType(DialogType.Position.Bottom, event.text)
                    lastIndex++
                }
            }

            // Example: three counted events give lastIndex 3 and queue one summary snackbar;
            // exactly one queues that event's own text; zero queues nothing.
            if (lastIndex > 1) {
                dialogsQueue.add(DialogType(DialogType.Position.Bottom, getString(R.string.notification_title_when_many)))
            } else if (dialogType != null) {
                dialogsQueue.add(dialogType)
            }
        }

        /*
      Показываем модалку для покупки профессиональной версии
     */
        var profDialogToShow = false
        // The pro-version offer is skipped in the build flavor named here and is otherwise queued
        // only while the preference flag is set; because it is added after the event
        // notifications, it is polled after them.
        if (BuildConfig.FLAVOR != "covid") {
            profDialogToShow = UserAppPreference.getInstance().profDialogToShowFlag
            if (profDialogToShow == true) {
                dialogsQueue.add(DialogType(DialogType.Position.ProfVersionPropos, ""))
            }
        }


        // Открытие веб страницы рассылки по нажатию на пуш уведомление
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("article"))) {
            // The "article" extra is parsed, saved through NewsListFragment and then shown in a
            // dialog.
            PushOpenDialog.showPushOpenDialog(this,
                    NewsListFragment.getArticleFromPushStrAndSaveToDb(intent.getStringExtra("article")))
        }

        // Закрытие модального диалога с рассылки
        val pushDialog = supportFragmentManager.findFragmentByTag(PushOpenDialog::class.java.simpleName) as PushOpenDialog?
        pushDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // onPause cancels the callback but leaves isAutoUpdateStopped false, so the loop resumes
        // here.
        if (isAutoUpdateActivated)
            startAutoUpdate()
        // One queued popup is shown per resume, and none while a push dialog is registered, so the
        // two don't overlap.
        val pushDialog = supportFragmentManager.findFragmentByTag(PushOpenDialog::class.java.simpleName) as PushOpenDialog?
        if (pushDialog == null)
            showNextPopUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Fragments are checked in order: news list, then auth, then a visible stories fragment;
        // the first match decides the menu, and otherwise an empty menu is inflated.
        if (supportFragmentManager.findFragmentByTag(MainActivity.NEWS_LIST_FRAGMENT_TAG) != null) {
            if (isShowSelectFeedButton) {
                val newFeeds = UserAppPreference.getInstance().getNewFeeds()
                if (newFeeds != null && newFeeds.size > 0) {
                    menuInflater.inflate(R.menu.menu_item_select_feed_badge_button, menu)
                } else {
                    menuInflater.inflate(R.menu.menu_item_select_feed_non_badge_button, menu)
                }
            }
        } else if (supportFragmentManager.findFragmentByTag(AuthTerminalFragment::class.java.simpleName) != null) {
            if (isShowLoginButton) {
                menuInflater.inflate(R.menu.menu_item_add_user_feeds_save_button, menu)
            } else {
                menuInflater.inflate(R.menu.menu_item_add_user_feeds_disabled_save_button, menu)
            }
        } else {
            val storiesFragmentTemp = supportFragmentManager.findFragmentByTag(StoriesFragment::class.java.simpleName)
            if (storiesFragmentTemp != null && storiesFragmentTemp.isVisible) {
                menuInflater.inflate(R.menu.menu_story_filter, menu)
                val filterItem = menu.findItem(R.id.action_search)
                val searchView = filterItem.actionView as SearchView
                // Every keystroke refilters the stories list; the getter returns null while not
                // resumed, so changes arriving then are dropped.
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        val storiesFragmentTemp = storiesFragment
                        storiesFragmentTemp?.refreshList(newText)
                        return false
                    }
                })
                // Closing the search resets the filter to an empty query; returning false keeps
                // SearchView's default close handling.
                searchView.setOnCloseListener {
                    val storiesFragmentTemp = this@TabsActivity.storiesFragment
                    storiesFragmentTemp?.refreshList("")
                    false
                }
            } else {
                menuInflater.inflate(R.menu.menu_empty, menu)
            }
        }
        return true
    }

    /**
     * FIFO: poll takes the oldest entry and returns null when empty.
     */
    private var dialogsQueue: Queue<DialogType> = ArrayDeque()

    /**
     * Returns the live queue, not a copy, so callers that add to it change what showNextPopUp
     * shows.
     */
    fun getDialogsQueue(): Queue<DialogType> {
        return dialogsQueue
    }

    /**
     * Replaces the queue object; entries left in the previous queue are never shown.
     */
    fun setDialogsQueue(dialogsQueue: Queue<DialogType>) {
        this.dialogsQueue = dialogsQueue
    }

    /**
     * One pending popup. Bottom entries use text for a Snackbar, Center entries use event for a
     * promo dialog, and ProfVersionPropos uses neither (it is built with an empty text).
     */
    class DialogType {

        var position: Position
        var text: String? = null
        var event: Event? = null

        enum class Position {
            Center,
            Bottom,
            ProfVersionPropos
        }

        /**
         * Leaves event null; Bottom and ProfVersionPropos entries come from this constructor.
         */
        constructor(position: Position, text: String?) {
            this.position = position
            this.text = text
        }

        /**
         * Leaves text null, so entries from this constructor must not reach the Bottom branch,
         * which unwraps text with !!.
         */
        constructor(position: Position, event: Event?) {
            this.event = event
            this.position = position
        }
    }

    /**
     * Shows exactly one more queued entry per event, so popups can be chained one after another;
     * when the queue is empty it does nothing.
     */
    @ReceiveEvents(name = arrayOf("ShowNextPopUpEvent"))
    fun onEventMainThread(event: ShowNextPopUpEvent?) {
        showNextPopUp()
    }

    private fun showNextPopUp() {
        // poll removes the oldest entry, so each entry is shown at most once.
        val dt = dialogsQueue.poll()
        if (dt != null) {
            when (dt.position) {
                DialogType.Position.Bottom -> {
                    val v = findViewById<View>(R.id.root_layout)
                    // LENGTH_LONG is overridden by setDuration(8000) for 8 s; the action button
                    // opens the events list.
                    Snackbar.make(v, dt.text!!, Snackbar.LENGTH_LONG)
                            .setAction(R.string.notification_more_button, object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showEventsFragment()
                                }
                            }).setDuration(8000).setActionTextColor(resources.getColor(R.color.action_color)).show()
                }
                DialogType.Position.Center -> {
                    // The event is marked not new before showing, so a later onCreate won't queue
                    // it again.
                    UserAppPreference.getInstance().setEventNew(dt.event, false)
                    PromoAddedDialog.showPromoDialog(this, dt.event)
                }
                DialogType.Position.ProfVersionPropos -> {
                    // The flag is cleared before showing, so the offer is queued again only if
                    // something sets the flag back.
                    UserAppPreference.getInstance().setProfDialogToShowFlag(false)
                    ProfVersionAvailableDialog.showDialog(this)
                }
            }
        }
    }

    @ReceiveEvents(name = arrayOf("DrawerMenuRemoveBubble"))
    fun onEventMainThread(event: DrawerMenuRemoveBubble?) {
        mDrawerWrapper!!.dontShowBubble()
    }

    @ReceiveEvents(name = arrayOf("UpdateTitleTabActivity"))
    fun onEventMainThread(event: UpdateTitleTabActivity) {
        mToolbar!!.title = event.title

        // A title matching the settings events title, ignoring case, also refreshes the drawer.
        if (event.title.equals(getString(R.string.settings_events_title), ignoreCase = true)) {
            mDrawerWrapper!!.update()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the drawer open only closes the drawer and consumes the key; otherwise the
            // default handling runs.
            if (mDrawerWrapper!!.isDrawerOpen()) {
                mDrawerWrapper!!.closeDrawer()
                return true
            }
            return super.onKeyUp(keyCode, event)
        }

        return super.onKeyUp(keyCode, event)
    }

    @ReceiveEvents(name = arrayOf("CloseDrawer"))
    fun onEventMainThread(event: CloseDrawer?) {
        mDrawerWrapper!!.closeDrawer()
    }

    @ReceiveEvents(name = arrayOf("MenuSelected"))
    fun onEventMainThread(event: MenuSelected) {
        // Each content branch removes the other fragments by tag and then shows its own. While not
        // resumed, hideFragment does nothing, but replace in showFragment still clears the
        // container.
        when (event.menuId) {
            100 -> showEventsFragment()
            40 -> {
                hideFragment(AboutFragment::class.java)
                hideFragment(AuthTerminalFragment::class.java)
                hideFragment(StoriesFragment::class.java)
                hideFragment(NewsListFragment::class.java)
                hideFragment(NewsLinesFragment::class.java)
                showFragment(PushFeedsListFragment::class.java)
            }
            20 -> {
                hideFragment(AboutFragment::class.java)
                hideFragment(PushFeedsListFragment::class.java)
                hideFragment(AuthTerminalFragment::class.java)
                hideFragment(NewsListFragment::class.java)
                hideFragment(StoriesFragment::class.java)
                showFragment(NewsLinesFragment::class.java)
            }
            30 -> {
                hideFragment(AboutFragment::class.java)
                hideFragment(NewsLinesFragment::class.java)
                hideFragment(StoriesFragment::class.java)
                hideFragment(PushFeedsListFragment::class.java)
                hideFragment(NewsListFragment::class.java)
                showFragment(AuthTerminalFragment::class.java)
            }
            10, 60 -> {
                hideFragment(AboutFragment::class.java)
                hideFragment(PushFeedsListFragment::class.java)
                hideFragment(AuthTerminalFragment::class.java)
                hideFragment(NewsLinesFragment::class.java)
                hideFragment(StoriesFragment::class.java)
                showFragment(NewsListFragment::class.java)
            }
            80 -> {
                hideFragment(AboutFragment::class.java)
                hideFragment(PushFeedsListFragment::class.java)
                hideFragment(AuthTerminalFragment::class.java)
                hideFragment(NewsListFragment::class.java)
                hideFragment(NewsLinesFragment::class.java)
                showFragment(StoriesFragment::class.java)
            }
            90 -> {
                val intent = Intent(this, LangActivity::class.java)
                intent.putExtra("SHOW_BACK_PARAM", true)
                startActivity(intent)
            }
            70 -> {
                // The token, feeds and new-feeds list are cleared and the drawer is updated before
                // the news list is shown and asked to refresh its feeds.
                DoLogout().exec()
                hideFragment(AboutFragment::class.java)
                hideFragment(AuthTerminalFragment::class.java)
                hideFragment(NewsLinesFragment::class.java)
                hideFragment(StoriesFragment::class.java)
                hideFragment(PushFeedsListFragment::class.java)
                UserAppPreference.getInstance().putNewFeeds(null)

                UserAppPreference.getInstance().clearTokenStringKey()
                UserAppPreference.getInstance().clearFeeds()
                mDrawerWrapper!!.update()
                showFragment(NewsListFragment::class.java)
                refreshFeedsList()
            }
            50 -> {
                hideFragment(NewsLinesFragment::class.java)
                hideFragment(StoriesFragment::class.java)
                hideFragment(PushFeedsListFragment::class.java)
                hideFragment(AuthTerminalFragment::class.java)
                hideFragment(NewsListFragment::class.java)
                showFragment(AboutFragment::class.java)
            }
            else -> KLog.d(TAG, "unknown id of menu")
        }
        // The menu is rebuilt 100 ms later; the fragment commits above are asynchronous, and
        // onCreateOptionsMenu looks fragments up by tag.
        val uiHandler = MyApplication.getInstance().uiHandler
        uiHandler.postDelayed(object : Runnable {
            override fun run() {
                this@TabsActivity.invalidateOptionsMenu()
            }
        }, 100)
    }

    /**
     * Shared by menu id 100 and the Snackbar action; removes every other content fragment before
     * showing the events list.
     */
    private fun showEventsFragment() {
        hideFragment(AboutFragment::class.java)
        hideFragment(PushFeedsListFragment::class.java)
        hideFragment(AuthTerminalFragment::class.java)
        hideFragment(NewsListFragment::class.java)
        hideFragment(StoriesFragment::class.java)
        hideFragment(NewsLinesFragment::class.java)
        showFragment(EventsListFragment::class.java)
    }

    private fun refreshFeedsList() {
        val tempNewsListFragment = getNewsListFragment()
        tempNewsListFragment?.doRefreshFeedsList()
    }

    @ReceiveEvents(name = arrayOf("ChangedToken"))
    fun onEventMainThread(event: ChangedToken) {
        // State 0 is ignored; 1 clears feeds, removes the auth screen and shows the news list; 2
        // only reports the error; any other nonzero state only updates the drawer.
        if (event.state == 0) {
            return
        }

        mDrawerWrapper!!.update()

        if (event.state == 1) {

            UserAppPreference.getInstance().clearFeeds()

            hideFragment(AuthTerminalFragment::class.java)

            // A Toast is shown only when errorMessage is non-empty.
            if (!TextUtils.isEmpty(event.errorMessage)) {
                Toast.makeText(this, event.errorMessage, Toast.LENGTH_LONG).show()
            }
            showFragment(NewsListFragment::class.java)
        } else if (event.state == 2) {
            if (!TextUtils.isEmpty(event.errorMessage)) {
                Toast.makeText(this, event.errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    @ReceiveEvents(name = arrayOf("PUSH_RECEIVED", "PROMO_OPEN"))
    private fun onMessageEvent(eventName: String, eventData: String?) {
        if (eventName != null && eventName == "PUSH_RECEIVED") {
            try {
                val json = JSONObject(eventData!!)
                if (json.has("tapeName")) {
                    json.optString("tapeName")!!
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (eventName != null && eventName == "PROMO_OPEN") {
        }
    }

    override fun onPause() {
        super.onPause()
        // This only cancels the pending callback; isAutoUpdateStopped is unchanged, which is what
        // lets onResume restart the loop.
        stopAutoUpdate()
    }

    fun hideShowLoginButton(isShowButton: Boolean) {
        this.isShowLoginButton = isShowButton
        // Rebuilding the menu makes onCreateOptionsMenu pick the enabled or disabled save-button
        // menu.
        invalidateOptionsMenu()
    }

    fun hideShowSelectFeedButton(isShowButton: Boolean) {
        this.isShowSelectFeedButton = isShowButton
        invalidateOptionsMenu()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
                return true
            }
            R.id.menu_action_toolbar_add_user_feeds_disabled_save -> {
                // The disabled save button hides the keyboard first, so the toast explaining the
                // missing login or password is visible.
                hideAuthFragmentKeyBoard()
                Toast.makeText(this, R.string.auth_terminal_no_filled_login_or_password, Toast.LENGTH_LONG).show()
                return true
            }
            R.id.menu_action_toolbar_add_user_feeds_save -> {
                // The enabled save button hands login to the attached AuthTerminalFragment; the
                // item is consumed even when none is found.
                val fragment = supportFragmentManager.findFragmentByTag(AuthTerminalFragment::class.java.simpleName)
                if (fragment != null && fragment is AuthTerminalFragment) {
                    fragment.doLogin()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun hideAuthFragmentKeyBoard() {
        val fragment = supportFragmentManager.findFragmentByTag(AuthTerminalFragment::class.java.simpleName)
        if (fragment != null && fragment is AuthTerminalFragment) {
            fragment.hideKeyboard()
        }
    }


    private fun getNewsListFragment(): NewsListFragment? {
        // The nullable cast yields null when nothing carries the tag, but throws
        // ClassCastException if a fragment of another type does.
        return supportFragmentManager.findFragmentByTag(BaseTabFragment.NEWS_FRAGMENT_TAG) as NewsListFragment?
    }

    override val filterBundle: Bundle
        get() {
            // Falls back to an empty Bundle when no news list fragment is attached; otherwise
            // returns its filterBundle, and the !! throws if that is null.
            var filterBundle: Bundle? = Bundle()
            if (getNewsListFragment() != null) {
                filterBundle = getNewsListFragment()!!.filterBundle
            }
            return filterBundle!!
        }

    /**
     * Unlike hideFragment, this removes the fragment whatever the resumed state.
     */
    fun removeFragment(tag: String) {
        val ft = supportFragmentManager.beginTransaction()
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            ft.remove(fragment).commit()
        }
    }

    override fun getIdByTabIndex(tabIndex: Int): Int {
        // tabIndex must be 0..2; ordinal converts the FragIds constant to its enum position.
        return if (LoadDataManager.getPromoFirst() == null) fragmentsIds[tabIndex].ordinal else promoFragmentsIds[tabIndex].ordinal
    }

    override fun getTagByTabIndex(tabIndex: Int): String {
        return if (LoadDataManager.getPromoFirst() == null) fragmentsTags[tabIndex] else promofragmentsTags[tabIndex]
    }

    val isAutoUpdateActivated: Boolean
        get() = !isAutoUpdateStopped

    /**
     * The first refresh runs 20 s after this call; the runnable then reschedules itself.
     */
    fun startAutoUpdate() {
        Log.i("MainActivity", "startAutoUpdate")
        isAutoUpdateStopped = false
        mAutoUpdateHandler.postDelayed(mAutoUpdateRunnable, AUTO_UPDATE_TIME_OUT.toLong())
    }

    fun stopAutoUpdate() {
        Log.i("MainActivity", "stopAutoUpdate")
        mAutoUpdateHandler.removeCallbacks(mAutoUpdateRunnable)
    }

    /**
     * The class's simple name serves as the tag, matching the lookups by simpleName elsewhere in
     * this class.
     */
    private fun showFragment(fragmentClass: Class<*>) {
        val className = fragmentClass.simpleName


        // A fragment already registered under this tag, even a restored one, stops the call, so
        // repeated requests don't rebuild the screen.
        if (supportFragmentManager.findFragmentByTag(className) != null) {
            // Fragment are shown
            return
        }

        try {
            // Needs a public no-arg constructor; if instantiation throws, the exception is printed
            // and the container is left unchanged.
            val fragment = fragmentClass.getDeclaredConstructor().newInstance() as Fragment

            val transaction = supportFragmentManager.beginTransaction()
            with(transaction) {
                // replace removes every fragment currently added to container_main, so at most one
                // fragment added this way remains there.
                replace(R.id.container_main, fragment, className)
                setTransition(FragmentTransaction.TRANSIT_NONE)
                commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun hideFragment(fragmentClass: Class<*>) {
        // commit() throws IllegalStateException once the activity state has been saved; when
        // isResumedState is false the fragment is simply left in place.
        if (isResumedState) {
            val className = fragmentClass.simpleName
            val fragmentByTag = supportFragmentManager.findFragmentByTag(className)
            if (fragmentByTag != null) {
                supportFragmentManager.beginTransaction().remove(fragmentByTag).commit()
            }
        }
    }

    private val storiesFragment: StoriesFragment?
        get() {
            // Returns null while not resumed even if the fragment exists, so the search callbacks
            // stop refiltering then.
            return if (isResumedState) supportFragmentManager.findFragmentByTag(StoriesFragment::class.java.simpleName) as StoriesFragment? else null
        }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Subscribes through ParseUtils on every start, passing the application context rather
        // than the activity.
        ParseUtils.subscribe(applicationContext)
    }

    override fun isInsertionEnabled(): Boolean {
        return false
    }

    companion object {

        /**
         * Log tag used by the unknown-menu-id branch.
         */
        private val TAG = TabsActivity::class.java.simpleName
    }


}
