/*
 * Base for credential forms: one shared TextWatcher calls the subclass's changeOkButtonVisibility
 * on every text change. Subclasses attach it to their fields and assign mActionOkMenuItem once
 * their menu exists.
 */
package ru.belrolia.dynamics.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

public abstract class BaseCredentialsFragment extends BaseRiaFragment {

    protected MenuItem mActionOkMenuItem;

    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeOkButtonVisibility();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns true for any non-empty text, including text that is only whitespace.
     */
    protected boolean IsFieldNotEmpty(EditText editText) {
        return !editText.getText().toString().isEmpty();
    }

    protected abstract void changeOkButtonVisibility();
}
