/*
 * Asks whether the user wants promotional push notifications. The title names the first promo
 * returned by LoadDataManager.getPromoFirst(). Both answers follow the same steps with opposite
 * values: store the flag in UserAppPreference, send it to the server as "1" or "0" under the promo
 * settings tag, broadcast "SETTINGS_UPDATE" on the droidparts EventBus, then dismiss. This dialog
 * has no onDismiss override, so it does not post a ShowNextPopUpEvent.
 */
package ru.belrolia.dynamics.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import org.droidparts.bus.EventBus;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.fragments.SettingsFragment;
import ru.belrolia.dynamics.http.LoadDataManager;
import ru.belrolia.dynamics.prefs.UserAppPreference;
import ru.belrolia.dynamics.util.LocaleHelper;

import rx.Observer;

public class PromoPushesDialog extends DialogFragment implements Observer{

    interface AnswerListener {
        void onYes();
        void onNo();
    }

    AppCompatTextView promoTitle;
    private AppCompatTextView articleTitle;
    private AppCompatButton no;
    private AppCompatButton yes;

    /**
     * The context must be an AppCompatActivity. The dialog is cancelable, and cancelling it skips
     * both handlers, so no setting is stored or sent.
     */
    public static DialogFragment showPromoDialog(Context context) {
        PromoPushesDialog dialog = new PromoPushesDialog();
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), PromoPushesDialog.class.getSimpleName());
        return dialog;
    }

    public PromoPushesDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promo_pushes_dialog, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promoTitle = (AppCompatTextView) view.findViewById(R.id.promo_title);
        articleTitle = (AppCompatTextView) view.findViewById(R.id.article_title);
        no = (AppCompatButton) view.findViewById(R.id.no);
        yes = (AppCompatButton) view.findViewById(R.id.yes);

        // The localized title template is filled with the first promo's name through
        // String.format. If getPromoFirst() returns null, this line throws.
        promoTitle.setText(String.format(LocaleHelper.getString(R.string.promo_alert_notification_title), LoadDataManager.getPromoFirst().name));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAppPreference.getInstance().setSettingPromoNews(true);
                // The dialog passes itself as the Observer for the server call. Its Observer
                // methods are empty, so the outcome of the request is not acted on here.
                LoadDataManager.INSTANCE.updateSettings(getContext(),PromoPushesDialog.this, SettingsFragment.getPromoTag(), "1");
                // Lets other screens that listen for "SETTINGS_UPDATE" refresh after the local
                // flag has changed.
                EventBus.postEvent("SETTINGS_UPDATE", null);
                PromoPushesDialog.this.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAppPreference.getInstance().setSettingPromoNews(false);
                LoadDataManager.INSTANCE.updateSettings(getContext(),PromoPushesDialog.this, SettingsFragment.getPromoTag(), "0");
                EventBus.postEvent("SETTINGS_UPDATE", null);
                PromoPushesDialog.this.dismiss();
            }
        });
    }

    /**
     * Does nothing, so any result of updateSettings is ignored.
     */
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Object o) {

    }
}
