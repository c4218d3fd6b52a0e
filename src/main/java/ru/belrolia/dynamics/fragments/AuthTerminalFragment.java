/*
 * Runs the terminal login form: the login field is prefilled from UserAppPreference and gets focus
 * and the soft keyboard once attached. Both fields carry an AuthTerminalTextWatcher. The fragment
 * answers ChangedAuthTerminalEditText events by enabling or hiding the activity's login button,
 * and ShowHideProgressAuthTerminal events by starting or stopping the progress view. Both handlers
 * run only between onResume and onPause, when BaseRiaFragment registers them with the event bus.
 * doLogin hides the keyboard and starts DoLogin with the trimmed field values.
 */
package ru.belrolia.dynamics.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.droidparts.annotation.bus.ReceiveEvents;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.TabsActivity;
import ru.belrolia.dynamics.events.ChangedAuthTerminalEditText;
import ru.belrolia.dynamics.events.ShowHideProgressAuthTerminal;
import ru.belrolia.dynamics.events.UpdateTitleTabActivity;
import ru.belrolia.dynamics.listener.AuthTerminalTextWatcher;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.runnable.DoLogin;
import ru.belrolia.dynamics.util.LocaleHelper;
import ru.belrolia.dynamics.views.ProgressView;

public class AuthTerminalFragment extends BaseRiaFragment{

    private static final String TAG = AuthTerminalFragment.class.getSimpleName();
    private EditText mLogin;
    private EditText mPassword;
    private ProgressView mProgress;
    /**
     * Holds the last state passed to hideShowLoginButton, so the activity is called only when the
     * state flips; onDestroyView hides the button and resets this to false so both stay in step.
     */
    private boolean isEnabledSaveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_terminal, container, false);
        mProgress = (ProgressView) view.findViewById(R.id.fragment_auth_terminal_progress_view);
        mLogin = (EditText) view.findViewById(R.id.fragment_auth_terminal_login_edit_text);
        String login = UserAppPreference.getInstance().getLoginStringKey();
        mLogin.setText(login);
        // Posted so that focus and the soft keyboard are requested after the view is attached.
        mLogin.post(new Runnable() {
            @Override
            public void run() {
                mLogin.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        mLogin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mLogin, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        mLogin.addTextChangedListener(new AuthTerminalTextWatcher());
        mPassword = (EditText) view.findViewById(R.id.fragment_auth_terminal_password_edit_text);
        mPassword.addTextChangedListener(new AuthTerminalTextWatcher());
        // A language code containing "ar" or "fa" right-aligns both fields; any other code
        // left-aligns them.
        String lang = LocaleHelper.getLanguage(getContext()).toLowerCase();
        if (lang.contains("ar") || lang.contains("fa")) {
            mPassword.setGravity(Gravity.RIGHT);
            mLogin.setGravity(Gravity.RIGHT);
        } else {
            mPassword.setGravity(Gravity.LEFT);
            mLogin.setGravity(Gravity.LEFT);
        }
        // The button starts hidden here and is shown only once a change event finds both fields
        // filled.
        new UpdateTitleTabActivity(LocaleHelper.getString(R.string.terminal_title)).post();
        ((TabsActivity) getActivity()).hideShowLoginButton(false);
        // The progress view starts stopped and gone until an event with isShow true arrives.
        progressStop();
        return view;
    }

    @Override
    public void onDestroyView() {
        ((TabsActivity) getActivity()).hideShowLoginButton(false);
        isEnabledSaveButton = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the fragment leaves the screen, so it does not stay open
        // over the next screen.
        hideKeyboard();
    }

    @ReceiveEvents(name = "ShowHideProgressAuthTerminal")
    public void onEventMainThread(ShowHideProgressAuthTerminal event) {
        // True starts the progress view and makes it visible; false stops it and sets it GONE
        // through progressStop.
        if (event.isShow()) {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.start();
        } else {
            progressStop();
        }
    }

    private void progressStop() {
        mProgress.stop();
        mProgress.setVisibility(View.GONE);
    }

    @ReceiveEvents(name = "ChangedAuthTerminalEditText")
    public void onEventMainThread(ChangedAuthTerminalEditText event) {
        // Checks raw lengths without trimming, so a field holding only spaces counts as filled.
        // Example: login "a" and password " " enable the button; clearing the login then hides it.
        if (mLogin.getText().length() > 0 && mPassword.getText().length() > 0) {
            if (!isEnabledSaveButton) {
                isEnabledSaveButton = true;
                ((TabsActivity) getActivity()).hideShowLoginButton(isEnabledSaveButton);
            }
        } else {
            if (isEnabledSaveButton) {
                isEnabledSaveButton = false;
                ((TabsActivity) getActivity()).hideShowLoginButton(isEnabledSaveButton);
            }
        }
    }

    public void doLogin() {
        hideKeyboard();
        // Both values are trimmed first, so a login of "  user " reaches DoLogin as "user".
        new DoLogin(mLogin.getText().toString().trim(),
                mPassword.getText().toString().trim()).exec();
    }

    public void hideKeyboard() {
        // Uses the window token of whichever view has focus; with no focused view nothing is
        // hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
