package ru.belrolia.dynamics;

import android.os.Bundle;

/**
 * MainActivity's search screen with its add-a-line item shown.
 */
public class AddNewLineActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(IS_ADD_NEWS_LINE_BTN_HIDDEN, false);
        super.onCreate(savedInstanceState);
    }
}
