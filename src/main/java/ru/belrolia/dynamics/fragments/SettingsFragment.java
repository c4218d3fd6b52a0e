/*
 * Shows push-notification settings as four switches and an about button, reflecting values from
 * UserAppPreference and sending each change to the server through LoadDataManager.updateSettings,
 * with this fragment as the rx Observer. The all-news switch overrides the other two: when it is
 * on, my-news and flashes are turned off and disabled. When it is off, they are enabled and turned
 * back on. The promo section appears only when LoadDataManager.getPromoFirst() is non-null. Update
 * errors arrive in onError as a toast, and a SETTINGS_UPDATE bus event reloads every switch from
 * preferences.
 */
package ru.belrolia.dynamics.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Switch;

import org.droidparts.annotation.bus.ReceiveEvents;

import ru.belrolia.dynamics.AboutActivity;
import ru.belrolia.dynamics.EnterActivity;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.db.NewsLineEntryManager;
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.prefs.UserAppPreference;

import rx.Observer;

public class SettingsFragment extends BaseTabFragment implements Observer {

    /**
     * View references are null until onCreateView assigns them.
     */
    com.rey.material.widget.Switch myNews;
    com.rey.material.widget.Switch allNews;
    com.rey.material.widget.Switch myFlashes;
    com.rey.material.widget.Switch promoSwitch;
    TextView promoSwitchText;
    View promoLayout;
    TextView selectedLang;

    /**
     * Re-reads all four stored values into the switches. Any exception is swallowed; for example,
     * if it is called before onCreateView, the null switches throw and nothing changes.
     */
    public void updateSettings() {
        try {
            promoSwitch.setChecked(UserAppPreference.getInstance().getSettingPromoNews());
            myNews.setChecked(UserAppPreference.getInstance().getSettingMyNews());
            allNews.setChecked(UserAppPreference.getInstance().getSettingAllNews());
            myFlashes.setChecked(UserAppPreference.getInstance().getSettingMyFlashes());
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_settings, container, false);


        promoLayout = view.findViewById(R.id.promo_settings_container);
        promoSwitch = (Switch) view.findViewById(R.id.promo_switch);
        promoSwitchText = (TextView) view.findViewById(R.id.promo_settings_text);

        // Hides the whole promo block when there is no promo item, so its label is set only when
        // it exists.
        promoLayout.setVisibility(LoadDataManager.getPromoFirst() == null ? View.GONE : View.VISIBLE);

        if (LoadDataManager.getPromoFirst() != null)
            promoSwitchText.setText(LoadDataManager.getPromoFirst().label);

        view.findViewById(R.id.about_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(intent);
            }
        });

        myNews = (com.rey.material.widget.Switch) view.findViewById(R.id.my_news);
        allNews = (com.rey.material.widget.Switch) view.findViewById(R.id.all_news);
        myFlashes = (com.rey.material.widget.Switch) view.findViewById(R.id.my_flashes);

        // Switches start from the stored preferences before any listener is attached.
        promoSwitch.setChecked(UserAppPreference.getInstance().getSettingPromoNews());
        myNews.setChecked(UserAppPreference.getInstance().getSettingMyNews());
        allNews.setChecked(UserAppPreference.getInstance().getSettingAllNews());
        myFlashes.setChecked(UserAppPreference.getInstance().getSettingMyFlashes());

        // The all-news rule is enforced on the initial state. The listeners are not yet set at
        // this point, so these calls neither save preferences nor send updates.
        if (allNews.isChecked()) {
            myNews.setChecked(false);
            myFlashes.setChecked(false);

            myNews.setEnabled(false);
            myFlashes.setEnabled(false);
        } else {
            myNews.setEnabled(true);
            myFlashes.setEnabled(true);
        }


        // Only an enabled switch saves and sends its value as "1" or "0" under "lightningPushes".
        // A disabled switch is forced back to unchecked, so it cannot be turned on while all-news
        // is on.
        myFlashes.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final Switch view, boolean checked) {
                if (view.isEnabled()) {
                    UserAppPreference.getInstance().setSettingMyFlashes(checked);
                    LoadDataManager.INSTANCE.updateSettings(getContext(), SettingsFragment.this,
                            "lightningPushes",
                            checked ? "1" : "0");
                } else {
                    view.setCheckedImmediately(false);
                }
            }
        });

        allNews.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {


                if (checked) {
                    // The switches are unchecked before they are disabled. If the unchecking
                    // reaches their listeners, the switches are still enabled at that moment, so
                    // the off state is saved and sent.
                    myNews.setChecked(false);
                    myFlashes.setChecked(false);

                    myNews.setEnabled(false);
                    myFlashes.setEnabled(false);
                } else {
                    // Enabling comes before checking for the same reason: the listeners of the
                    // other switches only save and send while enabled.
                    myNews.setEnabled(true);
                    myFlashes.setEnabled(true);

                    myNews.setChecked(true);
                    myFlashes.setChecked(true);
                }

                // All-news is saved and sent on every change, whatever the other switches do.
                UserAppPreference.getInstance().setSettingAllNews(checked);

                LoadDataManager.INSTANCE.updateSettings(getContext(), SettingsFragment.this,
                        "allnewsPushes",
                        checked ? "1" : "0");

            }
        });

        myNews.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final Switch view, boolean checked) {

                // Same rule as flashes: save and send under "tapesPushes" only while enabled;
                // otherwise revert to unchecked.
                if (view.isEnabled()) {
                    UserAppPreference.getInstance().setSettingMyNews(checked);
                    LoadDataManager.INSTANCE.updateSettings(getContext(), SettingsFragment.this,
                            "tapesPushes",
                            checked ? "1" : "0");
                } else {
                    view.setCheckedImmediately(false);
                }
            }
        });

        promoSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final Switch view, boolean checked) {

                // Same enabled check as the other switches, using the key returned by getPromoTag.
                if (view.isEnabled()) {
                    UserAppPreference.getInstance().setSettingPromoNews(checked);
                    LoadDataManager.INSTANCE.updateSettings(getContext(), SettingsFragment.this,
                            SettingsFragment.getPromoTag(),
                            checked ? "1" : "0");
                } else {
                    view.setCheckedImmediately(false);
                }
            }
        });
        return view;
    }

    /**
     * Clears the stored token and password to empty strings only when asked. It always deletes the
     * local news line entries, then opens EnterActivity with CLEAR_TOP and NEW_TASK and finishes
     * the host activity.
     */
    private void logout(boolean cleanCredentials) {
        if (cleanCredentials) {
            UserAppPreference.getInstance().setTokenStringKey("");
            UserAppPreference.getInstance().setPassStringKey("");
        }

        NewsLineEntryManager manager = new NewsLineEntryManager(getContext());
        manager.delete();

        Intent intent = new Intent(getContext(), EnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Successful settings updates produce no feedback; only errors are shown.
     */
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Shows the failure of any settings update as a short toast.
        Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNext(Object o) {

    }

    /**
     * The key and value are ignored; every switch is refreshed from preferences.
     */
    @ReceiveEvents(name = "SETTINGS_UPDATE")
    private void onMessageEvent(String key, String val) {
        updateSettings();
    }

    /**
     * Server setting key used for the promo switch.
     */
    public static String getPromoTag() {
        return "spiefPushes";
    }

    /**
     * The settings tab has no selected feed, so callers get null.
     */
    @Override
    public Feed getFragmentFeedSelected() {
        return null;
    }

    /**
     * No filter applies to settings, so callers get null.
     */
    @Override
    public Bundle getFilterBundle() {
        return null;
    }
}
