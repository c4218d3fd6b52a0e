/*
 * Login form whose OK action lives in the options menu. The login and password fields are
 * prefilled from preferences, and the shared text watcher shows the OK item only when both are
 * non-empty. Tapping OK or the editor's done action calls requestLogin, which saves the login
 * text, shows the progress bar and hides the keyboard. The bus events USER_AUTHORISED,
 * WRONG_PASSWORD, NO_INTERNET_ACCESS and ACCESS_DENIED hide the progress bar, and only
 * USER_AUTHORISED opens TabsActivity.
 */
package ru.belrolia.dynamics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import org.droidparts.annotation.bus.ReceiveEvents;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.TabsActivity;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.util.ScreenUtils;

public class LoginFragment extends BaseCredentialsFragment {

    private EditText mLoginEditText = null;
    private EditText mPasswordEditText = null;
    private ProgressBar mProgressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, mActionOkMenuItem stays null and
        // the OK item never appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        initViews(view);
        // Listeners are attached after initViews, so the prefilled text does not run the watcher.
        // The OK item therefore starts hidden, even when both fields were prefilled, until the
        // next edit.
        initListeners();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(View view) {
        mLoginEditText = (EditText) view.findViewById(R.id.login_edit_text);
        mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        String login = UserAppPreference.getInstance().getLoginStringKey();
        String pass = UserAppPreference.getInstance().getPassStringKey();
        mLoginEditText.setText(login);
        mPasswordEditText.setText(pass);
        // The editor listener handles this action.
        mPasswordEditText.setImeActionLabel(LocaleHelper.getString(R.string.continue_action), EditorInfo.IME_ACTION_DONE);
    }

    @ReceiveEvents(name = {"USER_AUTHORISED", "WRONG_PASSWORD", "NO_INTERNET_ACCESS", "ACCESS_DENIED"})
    private void onMessageEvent(String event) {

        // The progress bar is hidden for all four events; only a successful authorisation moves on
        // to TabsActivity.
        mProgressBar.setVisibility(View.GONE);

        if (event.equals("USER_AUTHORISED")) {

            startActivity(new Intent(getActivity(), TabsActivity.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        String token = UserAppPreference.getInstance().getTokenStringKey();
        String login = UserAppPreference.getInstance().getLoginStringKey();
        String password = UserAppPreference.getInstance().getPassStringKey();

        // The login field takes focus when any of the token, login or password stored in
        // preferences is empty.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            mLoginEditText.requestFocus();
        }
    }

    private void initListeners() {
        mLoginEditText.addTextChangedListener(textWatcher);
        mPasswordEditText.addTextChangedListener(textWatcher);

        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action ids 101 and IME_ACTION_DONE both start login. Any other id returns false,
                // so default editor handling applies.
                switch (actionId) {
                    case 101:
                    case EditorInfo.IME_ACTION_DONE:
                        requestLogin();
                        return true;
                }
                return false;
            }
        });
    }

    private void requestLogin() {
        // Only the untrimmed login text is stored here; the password is not written.
        UserAppPreference.getInstance().setLoginStringKey(mLoginEditText.getText().toString());
        mProgressBar.setVisibility(View.VISIBLE);
        ScreenUtils.hideKeyboard(getActivity());
    }

    @Override
    protected void changeOkButtonVisibility() {
        // The non-short-circuit & checks both fields, which gives the same result as && here. Both
        // must be non-empty for the item to show.
        boolean isAllFieldsFilled = IsFieldNotEmpty(mLoginEditText) & IsFieldNotEmpty(mPasswordEditText);
        if (mActionOkMenuItem != null) {
            mActionOkMenuItem.setVisible(isAllFieldsFilled);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_login, menu);
        mActionOkMenuItem = menu.findItem(R.id.action_ok);
        // Always starts hidden, whatever the fields contain; the watcher shows it later.
        mActionOkMenuItem.setVisible(false);
        // The item is drawn as an action view, so the click is handled on that view and routed to
        // requestLogin.
        View okMenuButton = MenuItemCompat.getActionView(mActionOkMenuItem);
        okMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });
    }
}
