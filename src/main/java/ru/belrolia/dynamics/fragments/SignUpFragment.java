/*
 * Collects seven sign-up fields and shows the OK action in the options menu only while all of them
 * are non-empty. Each field is registered with the inherited textWatcher. Pressing OK, or the
 * keyboard action on the email field, calls requestSignUp, which hides the keyboard unless the
 * progress bar is visible. A SIGN_UP_REQUEST_RESULT bus event hides the progress bar.
 * mActionOkMenuItem is null until onCreateOptionsMenu runs, so visibility checks must cope with
 * that.
 */
package ru.belrolia.dynamics.fragments;

import android.os.Bundle;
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
import ru.belrolia.dynamics.util.ScreenUtils;

public class SignUpFragment extends BaseCredentialsFragment {

    private ProgressBar mProgressBar;

    EditText name, last_name, phone, position, company, profession, mail;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the OK item never exists.
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        initViews(view);
        initListeners();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Indeterminate and hidden until a request is in progress.
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);

        name = (EditText) view.findViewById(R.id.name_edit_text);
        last_name = (EditText) view.findViewById(R.id.last_name_edit_text);
        phone = (EditText) view.findViewById(R.id.phone_number_edit_text);
        position = (EditText) view.findViewById(R.id.position_edit_text);
        company = (EditText) view.findViewById(R.id.company_edit_text);
        profession = (EditText) view.findViewById(R.id.profession_edit_text);
        mail = (EditText) view.findViewById(R.id.e_mail_edit_text);

        name.addTextChangedListener(textWatcher);
        last_name.addTextChangedListener(textWatcher);
        phone.addTextChangedListener(textWatcher);
        position.addTextChangedListener(textWatcher);
        company.addTextChangedListener(textWatcher);
        profession.addTextChangedListener(textWatcher);
        mail.addTextChangedListener(textWatcher);
    }

    @Override
    protected void changeOkButtonVisibility() {
        // Uses &= rather than &&, so every field is checked. If only mail is empty, the first six
        // keep the value true and the mail check makes it false.
        boolean okEnabled = true;
        okEnabled &= IsFieldNotEmpty(name);
        okEnabled &= IsFieldNotEmpty(last_name);
        okEnabled &= IsFieldNotEmpty(phone);
        okEnabled &= IsFieldNotEmpty(position);
        okEnabled &= IsFieldNotEmpty(company);
        okEnabled &= IsFieldNotEmpty(profession);
        okEnabled &= IsFieldNotEmpty(mail);

        // Text can change before the menu is created, when the item is still null.
        if (mActionOkMenuItem != null) {
            mActionOkMenuItem.setVisible(okEnabled);
        }
    }

    private void initListeners() {
        mail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // actionId 101 and IME_ACTION_DONE both submit. Every action returns true, so the
                // editor event is consumed either way.
                if (actionId == 101 || actionId == EditorInfo.IME_ACTION_DONE) {
                    requestSignUp();
                    return true;
                }
                return true;
            }
        });
    }

    @ReceiveEvents(name = "SIGN_UP_REQUEST_RESULT")
    private void onMessageEvent(String reason, Boolean successful) {
        mProgressBar.setVisibility(View.GONE);

    }

    private void requestSignUp() {
        // The keyboard is hidden only when no request appears to be running, judged by the
        // progress bar's visibility.
        if (mProgressBar.getVisibility() != View.VISIBLE)
            ScreenUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_sign_up, menu);

        mActionOkMenuItem = menu.findItem(R.id.action_ok);
        // Hidden until changeOkButtonVisibility finds all fields filled.
        mActionOkMenuItem.setVisible(false);
        // The item uses an action view, so clicks are handled on that view rather than through
        // onOptionsItemSelected.
        MenuItemCompat.getActionView(mActionOkMenuItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSignUp();
            }
        });
    }

}
