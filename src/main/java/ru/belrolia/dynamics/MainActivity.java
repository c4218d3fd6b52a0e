/*
 * Shows a news list fragment under an action bar that can hold a search field, a search-filter
 * dialog and an add-news-line button. Search submits, filter choices and bus events all become
 * LoadDataManager requests, and each request carries the bundle that getFilterBundle builds from
 * the fragment plus the current search text. Intent extras choose the mode: a title extra switches
 * on "my lines" mode, and other flags hide or show the menu widgets. Authentication failures from
 * the bus lead to a logout. The activity is the rx Observer for news-line creation: completion or
 * error shows a toast and then goes back.
 */
package ru.belrolia.dynamics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.bus.EventBus;

import ru.belrolia.dynamics.db.NewsLineEntryManager;
import ru.belrolia.dynamics.fragments.NewsListFragment;
import ru.belrolia.dynamics.fragments.dialog.RiaDatePickerFragment;
import ru.belrolia.dynamics.fragments.dialog.SearchFilterDialog;
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.model.NewsLine;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.runnable.DoLogout;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.RiaDateUtils;
import ru.belrolia.dynamics.util.ScreenUtils;

import rx.Observer;

public class MainActivity extends BaseFilterRiaActivity implements Observer {

    SearchView searchView;

    /**
     * When this extra is present, even as an empty string, the activity is in "my lines" mode. A
     * non-empty value also becomes the action bar title.
     */
    public static final String SHOW_TITLE_AND_SEARCH_IT = "SHOW_TITLE_AND_SEARCH_IT";
    /**
     * Read with a default of true, so the add-news-line button stays hidden unless a caller passes
     * false.
     */
    public static final String IS_ADD_NEWS_LINE_BTN_HIDDEN = "IS_ADD_NEWS_LINE_BTN_HIDDEN";
    public static final String IS_SEARCH_FILTER_BTN_HIDDEN = "IS_SEARCH_FILTER_BTN_HIDDEN";
    /**
     * Read with a default of false, so the search field is shown unless a caller passes true.
     */
    public static final String IS_SEARCH_WIDGET_HIDDEN = "IS_SEARCH_WIDGET_HIDDEN";

    /**
     * The fragment is added under this tag so getNewsListFragment can find it again later.
     */
    public static final String NEWS_LIST_FRAGMENT_TAG = NewsListFragment.class.getSimpleName();

    public final static String DATE_FRAGMENT_TAG = RiaDatePickerFragment.class.getSimpleName();

    public static int SHARE_ARTICLE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));

        Fragment newsListFragment = new NewsListFragment();
        Bundle bundle = new Bundle();

        // The fragment's search button is shown only in "my lines" mode and hidden in the normal
        // list.
        if (isMyLinesUI()) {
            bundle.putBoolean("IS_SEARCH_BTN_HIDDEN", false);
        } else {
            bundle.putBoolean("IS_SEARCH_BTN_HIDDEN", true);
        }

        // Passes on the Feed from the intent's "catId" extra, which is null if the caller sent
        // none.
        bundle.putParcelable("catId", getCatId());
        newsListFragment.setArguments(bundle);
        addFragment(newsListFragment, NEWS_LIST_FRAGMENT_TAG, R.id.container_center, false);

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(true);
        // Home-as-up is handled in onOptionsItemSelected, where it simply finishes this activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                Intent intentAboutPage = new Intent(this, AboutActivity.class);
                startActivity(intentAboutPage);
                return true;
            case R.id.action_logout:
                logout(true);
                return true;
            // Consumed without any action, because the search field does its work through its own
            // listeners set in onCreateOptionsMenu.
            case R.id.action_search:
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isInsertionEnabled() {
        return !isMyLinesUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a date picker dialog that is still showing when the activity pauses. The
        // transaction is committed only when such a dialog is found.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DATE_FRAGMENT_TAG);
        if (prev != null) {
            ft.remove(prev).commit();
        }
    }

    /**
     * Handles paging and auto-update requests by computing a since/till window. "TILL" comes
     * straight from the event, and getInt gives 0 when the key is missing. A non-zero "SINCE" is
     * used as given. Otherwise the start comes from the filter's "DATE_START" through
     * RiaDateUtils.getTimeStamp. For example, SINCE=0 means the window starts at the filter's
     * start date.
     */
    @ReceiveEvents(name = {"ARTICLES_MORE_REQUESTED",
            "AUTO_UPDATE_REQUESTED"})
    private void onMessageEvent(String action, Bundle actionArgs) {
        Bundle filterBundle = getFilterBundle();
        long limit = filterBundle.getLong("DATE_START");
        long till = actionArgs.getInt("TILL");
        long since;
        int sinceArg = actionArgs.getInt("SINCE");
        if (sinceArg != 0) {
            since = actionArgs.getInt("SINCE");
        } else {
            since = RiaDateUtils.getTimeStamp(limit);
        }

        // Calls getFilterBundle again, so the request carries the current search text.
        LoadDataManager.INSTANCE.requestNewsFromServer(this, getFilterBundle(), since, till, action, getCatId());
    }

    /**
     * Returns the Feed parcelable that the intent carries under "catId", or null if there is none.
     */
    private Feed getCatId() {
        return getIntent().getParcelableExtra("catId");
    }

    /**
     * WRONG_PASSWORD logs out and clears the stored token and password. ACCESS_DENIED logs out but
     * keeps them. A refresh request is sent without a since/till window.
     */
    @ReceiveEvents(name = {"ARTICLES_REFRESH_REQUESTED",
            "WRONG_PASSWORD", "ACCESS_DENIED"})
    private void onMessageEvent(String action) {
        if (action.equals("WRONG_PASSWORD")) {
            logout(true);
        } else if (action.equals("ACCESS_DENIED")) {
            logout(false);
        } else if (action.equals("ARTICLES_REFRESH_REQUESTED")) {
            LoadDataManager.INSTANCE.requestNewsFromServer(this, getFilterBundle(), action, getCatId());
        }
    }

    public boolean isSearchActivity() {
        return !getIntent().getBooleanExtra(IS_SEARCH_WIDGET_HIDDEN, false);
    }

    private NewsListFragment getNewsListFragment() {
        return (NewsListFragment) getSupportFragmentManager().findFragmentByTag(NEWS_LIST_FRAGMENT_TAG);
    }

    @Override
    public Bundle getFilterBundle() {
        Bundle filterBundle = getNewsListFragment().getFilterBundle();
        if(searchView != null) {
            filterBundle.putString("SEARCH", searchView.getQuery().toString());
        }
        return filterBundle;
    }

    boolean isMyLinesUI() {
        return getIntent().getStringExtra(SHOW_TITLE_AND_SEARCH_IT) != null;
    }

    /**
     * These menu fields are null until onCreateOptionsMenu runs.
     */
    MenuItem addNewsLineMenuItem;
    MenuItem filterMenuItem;
    DialogFragment searchFilterDialog;

    private void logout(boolean isPassRequired) {
        // Runs DoLogout first, and clears credentials only when a password must be entered again.
        // It then opens EnterActivity with CLEAR_TOP and NEW_TASK and finishes this activity.
        new DoLogout().exec();

        if (isPassRequired) {
            // Empty strings overwrite the stored token and password.
            UserAppPreference.getInstance().setTokenStringKey("");
            UserAppPreference.getInstance().setPassStringKey("");
        }
        Intent i = new Intent(this, EnterActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);

        addNewsLineMenuItem = menu.findItem(R.id.action_add_news_line);
        filterMenuItem = menu.findItem(R.id.action_search_filter);
        String title = getIntent().getStringExtra(MainActivity.SHOW_TITLE_AND_SEARCH_IT);
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        // The filter item is always hidden at this point.
        filterMenuItem.setVisible(false);
        // When shown, the add button starts out disabled. Its click handler below checks the inner
        // icon view, which onQueryTextChange enables once the query is long enough.
        if (getIntent().getBooleanExtra(IS_ADD_NEWS_LINE_BTN_HIDDEN, true)) {
            addNewsLineMenuItem.setVisible(false);
        } else {
            addNewsLineMenuItem.setVisible(true);
            addNewsLineMenuItem.setEnabled(false);
        }

        View addNewsLinesActionView = MenuItemCompat.getActionView(addNewsLineMenuItem);
        addNewsLinesActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks while the icon view is disabled, that is, while the query is
                // shorter than three characters.
                if (!view.findViewById(R.id.add_news_line_icon_text_view).isEnabled()) {
                    return;
                }
                ScreenUtils.hideKeyboard(MainActivity.this);
                // Creates the line on the server with this activity as the observer, so
                // onCompleted or onError reports the result. It also stores a local NewsLine with
                // the same name through NewsLineEntryManager.
                LoadDataManager.INSTANCE.createUserNewsLine(MainActivity.this, MainActivity.this,
                        searchView.getQuery().toString());
                NewsLine line = new NewsLine();
                line.name = searchView.getQuery().toString();
                NewsLineEntryManager manager = new NewsLineEntryManager(MainActivity.this);
                manager.create(line);
            }
        });

        View searchFilterView = MenuItemCompat.getActionView(filterMenuItem);
        searchFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.hideKeyboard(MainActivity.this);
                // Maps the radio choice to a search type: all_words gives "and",
                // phrase_coincidence gives "all", the_only_word gives "or", and any other id gives
                // null. The type is saved in preferences, then the list is cleared, a refresh is
                // requested, and the dialog is dismissed, in that order.
                searchFilterDialog = SearchFilterDialog.showSearchFilterDialog(MainActivity.this, new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        String searchType = null;
                        switch (checkedId) {
                            case R.id.all_words:
                                searchType = "and";
                                break;
                            case R.id.phrase_coincidence:
                                searchType = "all";
                                break;
                            case R.id.the_only_word:
                                searchType = "or";
                                break;
                            default:
                                break;
                        }
                        UserAppPreference.getInstance().setSearchTypeStringKey(searchType);
                        EventBus.postEvent("CLEAN_LIST", getFilterBundle());
                        LoadDataManager.INSTANCE.requestNewsFromServer(MainActivity.this, getFilterBundle(), "ARTICLES_REFRESH_REQUESTED", getCatId());
                        searchFilterDialog.dismiss();
                    }
                });
            }
        });

        // When the search field is hidden, searchView stays null, so getFilterBundle adds no
        // "SEARCH" entry.
        if (!isSearchActivity()) {
            menu.findItem(R.id.search_news).setVisible(false);
        } else {
            searchView =
                    (SearchView) menu.findItem(R.id.search_news).getActionView();
            // No query listener is attached yet, so clearing the query here sends no request.
            searchView.setQuery("", true);
            searchView.setQueryHint(LocaleHelper.getString(R.string.search_hint));
            // Finds the platform's search plate and text views by resource name. getIdentifier
            // returns 0 when a name is unknown, which is why each lookup is checked for null
            // before styling.
            int searchPlateId = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_plate", null, null);
            View searchPlate = searchView.findViewById(searchPlateId);
            if (searchPlate != null) {
                int searchTextId = searchPlate.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null);
                TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
                if (searchText != null) {
                    searchText.setTextColor(Color.WHITE);
                }
                searchPlate.setBackgroundResource(R.drawable.search_view_bg);
            }
            // Opens the search field expanded instead of as an icon.
            searchView.setIconified(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submit clears the list and then requests a refresh that carries the
                    // submitted text. Returning false leaves the SearchView's default submit
                    // handling in place.
                    EventBus.postEvent("CLEAN_LIST", getFilterBundle());
                    LoadDataManager.INSTANCE.requestNewsFromServer(MainActivity.this, getFilterBundle(),
                            "ARTICLES_REFRESH_REQUESTED", getCatId());
                    ScreenUtils.hideKeyboard(MainActivity.this);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // The add button is toggled only when it is visible.
                    if (addNewsLineMenuItem.isVisible()) {
                        // a news line needs at least 3 characters
                        addNewsLineMenuItem.getActionView().findViewById(R.id.add_news_line_icon_text_view).setEnabled(s.length() >= 3);
                    }
                    return true;
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    ScreenUtils.hideKeyboard(MainActivity.this);
                    // Returning true overrides the SearchView's default close handling, so the
                    // text is not cleared and the field is not collapsed. Only the keyboard is
                    // hidden.
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public void onCompleted() {
        Toast.makeText(this, LocaleHelper.getString(R.string.tapes_created), Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    public void onError(Throwable e) {
        // A failure shows the error's localized message and also goes back.
        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public void onNext(Object o) {

    }
}
