/*
 * Lets the user pick a search-matching mode from a radio group. The group starts on the mode
 * stored in UserAppPreference, and the caller's listener receives the user's changes. The dialog
 * does not save the choice itself, so the listener is responsible for storing it.
 */
package ru.belrolia.dynamics.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.prefs.UserAppPreference;

public class SearchFilterDialog extends DialogFragment {

    RadioGroup.OnCheckedChangeListener radioGroupOnCheckedChangeListener;

    /**
     * The listener is kept in a field and not in arguments, so it is only present in an instance
     * created by this method. The context must be an AppCompatActivity.
     */
    public static DialogFragment showSearchFilterDialog(Context context, final RadioGroup.OnCheckedChangeListener radioGroupOnCheckedChangeListener) {
        SearchFilterDialog dialog = new SearchFilterDialog();
        dialog.setRadioGroupOnCheckedChangeListener(radioGroupOnCheckedChangeListener);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), SearchFilterDialog.class.getSimpleName());
        return dialog;
    }

    public SearchFilterDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_filter_dialog, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        RadioGroup radioGroup = ((RadioGroup) v.findViewById(R.id.search_filter_radio_group));
        // Maps stored keys to buttons: "all" selects phrase_coincidence, "and" selects all_words,
        // and "or" selects the_only_word. Any other key leaves no button checked. The preference
        // getter must not return null, because equals is called on its result.
        if (UserAppPreference.getInstance().getSearchTypeStringKey().equals("all")) {
            radioGroup.check(R.id.phrase_coincidence);
        } else if (UserAppPreference.getInstance().getSearchTypeStringKey().equals("and")) {
            radioGroup.check(R.id.all_words);
        } else if (UserAppPreference.getInstance().getSearchTypeStringKey().equals("or")) {
            radioGroup.check(R.id.the_only_word);
        }
        // The listener is attached after the initial check, so restoring the stored mode does not
        // trigger it. Only the user's taps do.
        radioGroup.setOnCheckedChangeListener(radioGroupOnCheckedChangeListener);

        return v;
    }

    public void setRadioGroupOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener radioGroupOnCheckedChangeListener) {
        this.radioGroupOnCheckedChangeListener = radioGroupOnCheckedChangeListener;
    }
}
