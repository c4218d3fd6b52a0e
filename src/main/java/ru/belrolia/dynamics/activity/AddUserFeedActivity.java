/*
 * Screen for building a user feed from a typed query, a name and a list of feed toggles. The list
 * arrives through an UpdatedAddUserFeedData event, and the toggles and selections travel through
 * bus events into AddUserFeedAdapter. The toolbar shows one of two save menus, picked by
 * isShowSaveButton. That flag changes only through ShowHideSendButtonAddUserFeed events, and each
 * change re-inflates the menu. Saving runs SendAddUserFeeds with the trimmed texts and the
 * adapter's list. Its SendAddUserFeedResult event either closes the screen or shows an error
 * toast.
 */
package ru.belrolia.dynamics.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;

import org.droidparts.annotation.bus.ReceiveEvents;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.adapter.AddUserFeedAdapter;
import ru.belrolia.dynamics.events.ChangedFeedAddUserFeed;
import ru.belrolia.dynamics.events.CloseAddUserFeedActivity;
import ru.belrolia.dynamics.events.SelectAddUserFeed;
import ru.belrolia.dynamics.events.SendAddUserFeedResult;
import ru.belrolia.dynamics.events.ShowHideSendButtonAddUserFeed;
import ru.belrolia.dynamics.events.UpdatedAddUserFeedData;
import ru.belrolia.dynamics.listener.NavigationOnClickListener;
import ru.belrolia.dynamics.listener.QueryAddUserFeedTextWatcher;
import ru.belrolia.dynamics.runnable.PrepareAddFeedDataList;
import ru.belrolia.dynamics.runnable.SendAddUserFeeds;
import ru.belrolia.dynamics.util.LocaleHelper;

public class AddUserFeedActivity extends BaseActivity {

    private Toolbar mToolbar;
    private static final String TAG = "AddUserFeedActivity";

    private EditText mQueryEditText;
    private RecyclerView mList;
    private AddUserFeedAdapter mAdapter;
    private EditText mNameEditText;

    /**
     * Starts false, so the first onCreateOptionsMenu inflates the disabled save menu until a show
     * event arrives with a non-empty query and an enabled feed.
     */
    private boolean isShowSaveButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_feed);


        // The language code is kept in a local because the gravity choice further down reuses it.
        final String lang = LocaleHelper.getLanguage(this);
        LocaleHelper.setLocale(this, lang);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.create_feed_title);
        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The up arrow's listener is parameterised with CloseAddUserFeedActivity. This class
        // handles that event by finishing, so the arrow and the back key both close the screen
        // without saving.
        mToolbar.setNavigationOnClickListener(new NavigationOnClickListener<>(CloseAddUserFeedActivity.class));

        mToolbar.setTitleTextColor(Color.WHITE);


        mList = (RecyclerView) findViewById(R.id.content_add_user_feed_list);
        // Fixed size lets RecyclerView skip re-measuring the list itself when the adapter's
        // contents change.
        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new AddUserFeedAdapter(this);
        mList.setAdapter(mAdapter);


        mQueryEditText = (EditText) findViewById(R.id.content_add_user_feed_query_edit_text);
        mQueryEditText.addTextChangedListener(new QueryAddUserFeedTextWatcher());

        mNameEditText = (EditText) findViewById(R.id.content_add_user_feed_name_edit_text);

        // A substring match on the lowercased code, so any code containing "ar" right-aligns both
        // text fields and every other code left-aligns them.
        if (lang.toLowerCase().contains("ar")) { //RTL фикс для арабской колонки
            mQueryEditText.setGravity(Gravity.END);
            mNameEditText.setGravity(Gravity.END);
        } else {
            mQueryEditText.setGravity(Gravity.START);
            mNameEditText.setGravity(Gravity.START);
        }


        // The list stays empty until an UpdatedAddUserFeedData event hands data to the adapter
        // through the handler below.
        new PrepareAddFeedDataList().exec();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is taken on key-up and finishes directly, so no save is attempted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        KLog.d(AddUserFeedActivity.this.getClass().getSimpleName(), "onDestroy():" + this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called again after each invalidateOptionsMenu from enableSaveButton or
        // disableSaveButton, so the visible button always follows the current flag.
        if (isShowSaveButton) {
            getMenuInflater().inflate(R.menu.menu_item_add_user_feeds_save_button, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_item_add_user_feeds_disabled_save_button, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // The disabled variant still reacts to taps, only to explain with a toast why saving is
        // not allowed yet.
        if (id == R.id.menu_action_toolbar_add_user_feeds_disabled_save) {
            checkAndShowToast();
            return true;

        } else if (id == R.id.menu_action_toolbar_add_user_feeds_save) {
            startCreateUserFeed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void startCreateUserFeed() {

        // Passes the adapter's own list rather than a copy, so SendAddUserFeeds sees the switch
        // and selection states as they stand at the tap.
        new SendAddUserFeeds(
                mQueryEditText.getText().toString().trim(),
                mNameEditText.getText().toString().trim(),
                mAdapter.getData()
        ).exec();

    }


    /**
     * The query is checked before the feeds, so only one toast shows even when both are missing.
     * When both checks pass, nothing is shown.
     */
    private void checkAndShowToast() {

        if (TextUtils.isEmpty(mQueryEditText.getText().toString().trim())) {
            Toast.makeText(AddUserFeedActivity.this,
                    R.string.content_add_user_feed_disabled_save_button_check_query, Toast.LENGTH_LONG).show();
        } else if (!mAdapter.hasEnabledFeed()) {
            Toast.makeText(AddUserFeedActivity.this,
                    R.string.content_add_user_feed_disabled_save_button_check_feeds, Toast.LENGTH_LONG).show();
        }


    }


    @ReceiveEvents(name = "CloseAddUserFeedActivity")
    public void onEventMainThread(final CloseAddUserFeedActivity event) {
        finish();
    }

    @ReceiveEvents(name = "SendAddUserFeedResult")
    public void onEventMainThread(final SendAddUserFeedResult event) {
        // States 0 and 1 close the screen. Any other state shows the error message as a toast and
        // keeps the screen open, or closes it when the message is empty.
        if (event.getState() == 0 || event.getState() == 1) {
            finish();
        } else {
            if (!TextUtils.isEmpty(event.getErrorMessage())) {
                Toast.makeText(AddUserFeedActivity.this, event.getErrorMessage(), Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        }
    }


    @ReceiveEvents(name = "ShowHideSendButtonAddUserFeed")
    public void onEventMainThread(final ShowHideSendButtonAddUserFeed event) {
        // Enabling needs three things: the event asks to show, the trimmed query is non-empty, and
        // the adapter has a switched-on feed. For example, show=true with a blank query still
        // disables, and show=false always disables.
        if (event.isShow()
                && (TextUtils.isEmpty(mQueryEditText.getText().toString().trim()) || !mAdapter.hasEnabledFeed())) {

            disableSaveButton();

        } else if (!event.isShow()) {
            disableSaveButton();
        } else {
            enableSaveButton();
        }
    }


    private void disableSaveButton() {
        // Returning early when the flag already matches avoids rebuilding the menu on every
        // repeated event. enableSaveButton guards the same way.
        if (!isShowSaveButton) return;

        isShowSaveButton = false;
        invalidateOptionsMenu();
    }

    private void enableSaveButton() {
        if (isShowSaveButton) return;

        isShowSaveButton = true;
        invalidateOptionsMenu();
    }


    @ReceiveEvents(name = "UpdatedAddUserFeedData")
    public void onEventMainThread(final UpdatedAddUserFeedData event) {
        // Replaces the adapter's whole list, which rebinds every row.
        mAdapter.setData(event.getData());
    }

    @ReceiveEvents(name = "SelectAddUserFeed")
    public void onEventMainThread(final SelectAddUserFeed event) {
        mAdapter.selectItem(event.getId());
    }


    @ReceiveEvents(name = "ChangedFeedAddUserFeed")
    public void onEventMainThread(final ChangedFeedAddUserFeed event) {
        // The adapter updates its switches and then posts ShowHideSendButtonAddUserFeed, which the
        // handler above turns into the save button state.
        mAdapter.changedFeed(event.getId(), event.getSid(), event.isSwitchedStateOn());
    }

}
