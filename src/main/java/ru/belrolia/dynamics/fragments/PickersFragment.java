/*
 * Main screen with day, archive and new-articles buttons and the main menu. It sets up the action
 * bar with the logo, restores the day button text from the saved state, and totals the new-article
 * counts that arrive on the bus. The new-articles button changes only when the filter date is
 * today and neither picker fragment is showing. The filter bundle it saves is empty.
 */
package ru.belrolia.dynamics.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Date;

import org.droidparts.annotation.bus.ReceiveEvents;

import ru.belrolia.dynamics.R;

public class PickersFragment extends BaseFilterFragment {

    Fragment mDatePickerFragment;
    Fragment mTimePickerFragment;

    AppCompatButton mArchiveButton;
    AppCompatButton m24HoursButton;
    AppCompatButton mShowArticlesButton;

    /**
     * Set to the current time when the fragment is constructed; setShowButtonVisibility checks
     * with DateUtils.isToday whether this still falls on today.
     */
    Date mFilterArchiveDate = new Date();

    /**
     * Running total of counts received from SHOW_NEW_ARTICLES_BUTTON events; it is never reset
     * here.
     */
    int mNewArticlesCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_pickers, container, false);

        m24HoursButton = (AppCompatButton) view.findViewById(R.id.day_btn);
        mArchiveButton = (AppCompatButton) view.findViewById(R.id.archive_btn);
        mShowArticlesButton = (AppCompatButton) view.findViewById(R.id.show_new_articles);
        initListeners();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        // Makes the activity rebuild its options menu, so this fragment's menu_main items are
        // added.
        getActivity().supportInvalidateOptionsMenu();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.logo));
        // This overrides the false set a few lines above, so the home area with the logo icon is
        // shown.
        actionBar.setDisplayShowHomeEnabled(true);

        // Restores the day button text stored under "24_HOURS"; a missing or empty value leaves
        // the text from the layout.
        if (savedInstanceState != null) {
            String dayButtonText = savedInstanceState.getString("24_HOURS");

            if (!TextUtils.isEmpty(dayButtonText)) {
                m24HoursButton.setText(dayButtonText);
            }
        }
        actionBar.setLogo(R.drawable.logo);
    }

    @Override
    public Bundle getFilterBundle() {
        // Always empty, so BaseFilterFragment's onSaveInstanceState adds no extra keys.
        return new Bundle();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void resetPickersToInitialState() {
        mArchiveButton.setTextColor(getResources().getColor(R.color.button_text_color_normal));
        m24HoursButton.setTextColor(getResources().getColor(R.color.button_text_color_normal));
    }

    @ReceiveEvents(name = "SHOW_NEW_ARTICLES_BUTTON")
    private void onMessageEvent(String event, int newArticlesCount) {
        // The total grows, but visibility follows only this event's count. Example: counts 3 and
        // then 0 leave a total of 3, yet the second event hides the button when the date is today.
        mNewArticlesCount += newArticlesCount;
        setShowButtonVisibility(newArticlesCount != 0);
    }

    public void setShowButtonVisibility(boolean isVisible) {
        // Returns early, leaving the button as it was, when either picker is visible or the filter
        // date is not today.
        boolean isToday = DateUtils.isToday(mFilterArchiveDate.getTime());

        if ((mTimePickerFragment != null && mTimePickerFragment.isVisible())
                || (mDatePickerFragment != null && mDatePickerFragment.isVisible())
                || !isToday) {
            return;
        }

        mShowArticlesButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void initListeners() {
    }
}
