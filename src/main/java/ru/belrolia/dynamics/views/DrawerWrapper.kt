/*
 * Connects an activity's DrawerLayout to its toolbar through an ActionBarDrawerToggle and fills
 * the drawer's RecyclerView menu with items chosen by build flavor and login state. init must run
 * first, because it looks up the views and creates the adapter that most other methods dereference
 * with !!. update rebuilds the whole menu and the header login text, so it can be called again
 * when the stored token changes. The remaining methods lock, unlock, query or close the start-side
 * drawer, or pass dontShowBubble on to the adapter.
 */
package ru.belrolia.dynamics.views

import android.graphics.Color
import android.text.TextUtils
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.belrolia.dynamics.BuildConfig
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.adapter.MainMenuAdapter
import ru.belrolia.dynamics.model.menu.IMenuItem
import ru.belrolia.dynamics.model.menu.MenuItem
import ru.belrolia.dynamics.model.menu.MenuItemDelimiter
import ru.belrolia.dynamics.prefs.UserAppPreference

class DrawerWrapper(private val mCtx: AppCompatActivity, private val mToolbar: Toolbar) {
    private var mDrawer: DrawerLayout? = null
    private var mToggle: ActionBarDrawerToggle? = null
    private var mMenuList: RecyclerView? = null
    private var mAdapter: MainMenuAdapter? = null
    private var mLoginTextView: AppCompatTextView? = null

    fun init() {
        mDrawer = mCtx.findViewById(R.id.drawer_layout)
        mToggle = ActionBarDrawerToggle(
            mCtx,
            mDrawer,
            mToolbar,
            R.string.app_name,
            R.string.app_name
        )
        // Tints the toggle icon white to match the white toolbar title set below.
        mToggle!!.drawerArrowDrawable.color = Color.WHITE
        mDrawer!!.addDrawerListener(mToggle!!)
        // Aligns the toggle icon with the drawer's current open or closed state.
        mToggle!!.syncState()

        mToolbar.setTitleTextColor(Color.WHITE)
        mToolbar.setTitle(R.string.app_name)

        mAdapter = MainMenuAdapter(mCtx)
        mMenuList = mCtx.findViewById(R.id.listView_mainmenu)
        mMenuList!!.layoutManager = LinearLayoutManager(mCtx)
        mMenuList!!.adapter = mAdapter
        mMenuList!!.setHasFixedSize(true)

        mLoginTextView = mCtx.findViewById<AppCompatTextView>(R.id.nav_header_login_text_view)

        // Fills the menu straight away so the drawer has items when it is first opened.
        update()
    }

    fun update() {
        val menus = ArrayList<IMenuItem>()
        // In the covid flavor, login state changes only the header text. The menu is always news,
        // feeds, a delimiter, notifications and about.
        if (BuildConfig.FLAVOR == "covid") {
            // The user counts as logged in when the stored token string is not empty.
            val isAuth = !TextUtils.isEmpty(UserAppPreference.getInstance().tokenStringKey)
            if (isAuth) {
                mLoginTextView!!.text = UserAppPreference.getInstance().loginStringKey
            } else {
                mLoginTextView!!.text = ""
            }
            menus.add(MenuItem(10, 0, R.string.news_tab_title, R.drawable.ic_menu_ddn))
            menus.add(MenuItem(20, 0, R.string.tapes_tab_title, R.drawable.ic_menu_my_feeds))
            menus.add(MenuItemDelimiter())
            menus.add(MenuItem(40, 2, R.string.settings_notification_title, R.drawable.ic_menu_notifications))
            menus.add(MenuItem(50, 2, R.string.settings_about_title, R.drawable.ic_menu_about))
        } else {
            val isAuth = !TextUtils.isEmpty(UserAppPreference.getInstance().tokenStringKey)
            if (isAuth) {
                mLoginTextView!!.text = UserAppPreference.getInstance().loginStringKey
            } else {
                mLoginTextView!!.text = ""
            }
            // The terminal item changes place with login state. Logged-in users get it first as
            // MenuItem(60, 0, …) followed by stories. Guests get news first and terminal after the
            // delimiter as MenuItem(30, 2, …). A logged-in build of another flavor yields
            // terminal, stories, feeds, delimiter, notifications, events, about and logout, which
            // is 8 items. A guest in the trending flavor gets news, feeds, delimiter, terminal,
            // notifications, events, about and language, also 8 items.
            menus.add(if (isAuth) MenuItem(60, 0, R.string.terminal_title, R.drawable.ic_menu_terminal)
            else MenuItem(10, 0, R.string.news_tab_title, R.drawable.ic_menu_ddn))
            if (isAuth) menus.add(MenuItem(80, 0, R.string.stories_tab_title, R.drawable.ic_menu_story))
            menus.add(MenuItem(20, 0, R.string.tapes_tab_title, R.drawable.ic_menu_my_feeds))
            menus.add(MenuItemDelimiter())
            if (!isAuth) menus.add(MenuItem(30, 2, R.string.terminal_title, R.drawable.ic_menu_terminal))
            menus.add(MenuItem(40, 2, R.string.settings_notification_title, R.drawable.ic_menu_notifications))
            menus.add(MenuItem(100, 2, R.string.settings_events_title, R.drawable.ic_menu_events))
            menus.add(MenuItem(50, 2, R.string.settings_about_title, R.drawable.ic_menu_about))
            if (BuildConfig.FLAVOR == "trending") menus.add(MenuItem(90, 2, R.string.choose_lang_title, R.drawable.ic_menu_language))
            if (isAuth) menus.add(MenuItem(70, 2, R.string.logout, R.drawable.ic_menu_exit))
        }

        // The list is replaced wholesale and every row is redrawn, with no per-item change
        // tracking.
        mAdapter!!.setData(menus)
        mAdapter!!.notifyDataSetChanged()
    }

    fun lockClosedDrawer() {
        mDrawer!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun lockOpenDrawer() {
        mDrawer!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
    }

    fun unlockDrawer() {
        mDrawer!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    fun isDrawerOpen(): Boolean {
        // Returns false instead of throwing when init has not yet set mDrawer.
        return mDrawer?.isDrawerOpen(GravityCompat.START) ?: false
    }

    fun closeDrawer() {
        mDrawer!!.closeDrawer(GravityCompat.START)
    }

    /**
     * Redraws all rows after telling the adapter, so the change shows at once.
     */
    fun dontShowBubble() {
        mAdapter!!.dontShowBubble()
        mAdapter!!.notifyDataSetChanged()
    }
}
