/*
 * After every edit posts ShowHideSendButtonAddUserFeed, showing the button only when the text
 * holds a non-whitespace character: "  " gives false, " a " gives true.
 */
package ru.belrolia.dynamics.listener;

import android.text.Editable;
import android.text.TextWatcher;

import ru.belrolia.dynamics.events.ShowHideSendButtonAddUserFeed;

public class QueryAddUserFeedTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        new ShowHideSendButtonAddUserFeed(s.toString().trim().length() > 0).post();
    }
}
