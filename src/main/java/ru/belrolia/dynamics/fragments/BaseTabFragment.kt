/*
 * Base for the tab fragments. It provides a factory that maps a tab index to a fragment subclass.
 * It resolves the feed a tab shows, taking the fragment argument first and the saved preference
 * second. It also starts or restarts a loader with that feed added to the loader bundle, so
 * loaders see the same feed the tab resolved.
 */
package ru.belrolia.dynamics.fragments

import android.database.Cursor
import android.os.Bundle
import android.util.Log
import androidx.loader.app.LoaderManager
import ru.belrolia.dynamics.loaders.BaseWeLoader
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.prefs.UserAppPreference

abstract class BaseTabFragment : BaseFilterFragment() {
  companion object {
    val NEWS_FRAGMENT_TAG = NewsListFragment::class.java.simpleName
    val SUBSCRIPT_FRAGMENT_TAG = SubscriptFragment::class.java.simpleName
    val SETTINGS_FRAGMENT_TAG = SettingsFragment::class.java.simpleName
    const val ARG_TAB_ID = "tabId"
    const val ARG_TITLE_FILTER = "title_filter"
    fun newInstance(tabId:Int): BaseTabFragment {
      // The index is a FragIds ordinal: 0 gives NewsListFragment, 1 SubscriptFragment and 2
      // SettingsFragment.
      val fragment:BaseTabFragment = when(FragIds.values()[tabId]){
        FragIds.NEWS_FRAGMENT -> NewsListFragment()
        FragIds.SUBSCRIPT_FRAGMENT -> SubscriptFragment()
        FragIds.SETTINGS_FRAGMENT -> SettingsFragment()
      }
      // An empty Bundle keeps arguments non-null; the tab index itself is not stored in it.
      fragment.arguments = Bundle()
      return fragment
    }
  }

  enum class FragIds{
    NEWS_FRAGMENT,
    SUBSCRIPT_FRAGMENT,
    SETTINGS_FRAGMENT
  }
  protected var tabId = 0


  /**
   * Returns the "catId" argument if one is set, otherwise the feed saved in preferences; the
   * result can still be null.
   */
  open val fragmentFeedSelected: Feed?
    get() {
      var cat: Feed? = null
      if (arguments != null) {
        cat = arguments!!.getParcelable("catId")
      }
      if (cat == null) {
        cat = UserAppPreference.getInstance().feedSelected
      }
      return cat
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
  }

  protected fun getBundle(): Bundle {
    return Bundle()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onPause() {
    super.onPause()
  }

  /**
   * Synchronized on the fragment instance, so concurrent calls on one fragment cannot interleave
   * the get-then-init-or-restart check.
   */
  @Synchronized
  protected fun initOrRestartLoader(
    loaderId: Int,
    bundle: Bundle?,
    callback:  LoaderManager.LoaderCallbacks<BaseWeLoader.LoaderResult<Cursor>>?
  ): Boolean {
    var initLoader = true
    if (isAdded) {
      // The getter is evaluated twice here, and each call may read preferences again; the feed
      // goes into the bundle under "catId".
      if (fragmentFeedSelected != null && bundle != null) {
        bundle.putParcelable("catId", fragmentFeedSelected)
      }
      // When no loader with this id exists, one is created; otherwise it is restarted so that the
      // new bundle takes effect.
      if (LoaderManager.getInstance(this).getLoader<Any>(loaderId) == null) {
        LoaderManager.getInstance(this).initLoader(loaderId, bundle, callback!!)
      } else {
        LoaderManager.getInstance(this).restartLoader(loaderId, bundle, callback!!)
      }
    } else {
      Log.i("LoadDataManager", "TabFragment isAdded false ")
      // When the fragment is not attached, no loader is touched and the method returns false.
      initLoader = false
    }
    return initLoader
  }
}
