/*
 * Shows a non-cancelable prompt offering a professional version of the app. "Yes" opens an email
 * chooser with a prefilled subject line. "No" stores the current time through UserAppPreference.
 * Either button dismisses the dialog, and every dismissal posts a ShowNextPopUpEvent so the next
 * queued pop-up can appear. The rx Observer callbacks do nothing.
 */
package ru.belrolia.dynamics.fragments.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ShowNextPopUpEvent;
import ru.belrolia.dynamics.prefs.UserAppPreference;

import rx.Observer;

public class ProfVersionAvailableDialog extends DialogFragment implements Observer {

    AppCompatTextView promoTitle;
    private AppCompatTextView promoQuest;
    private AppCompatButton no;
    private AppCompatButton yes;

    /**
     * The context must be an AppCompatActivity, because the cast is needed to reach its support
     * fragment manager. Any other Context throws ClassCastException. With setCancelable(false),
     * back presses and outside touches do not close the dialog, so only the two buttons can
     * dismiss it.
     */
    public static DialogFragment showDialog(Context context) {
        ProfVersionAvailableDialog dialog = new ProfVersionAvailableDialog();
        dialog.setCancelable(false);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), ProfVersionAvailableDialog.class.getSimpleName());
        return dialog;
    }

    public ProfVersionAvailableDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prof_available_dialog, null);
        // The title bar is removed here because requestFeature must run before the dialog's
        // content is set, and DialogFragment sets it only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promoTitle = (AppCompatTextView) view.findViewById(R.id.promo_title);
        promoQuest = (AppCompatTextView) view.findViewById(R.id.promo_quest);
        no = (AppCompatButton) view.findViewById(R.id.no);
        yes = (AppCompatButton) view.findViewById(R.id.yes);


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is started before dismiss() so the fragment is still attached when
                // getString and startActivity run.
                runEmailIntent();
                ProfVersionAvailableDialog.this.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // Saves the moment of refusal as a millisecond timestamp in the user preferences.
                UserAppPreference.getInstance().setProfDialogToShowStartDate(c.getTimeInMillis());
                ProfVersionAvailableDialog.this.dismiss();
            }
        });
    }

    private void runEmailIntent() {
        // An ACTION_SENDTO intent with a mailto URI limits the chooser to apps that handle email.
        // Only the subject is filled in, taken from a string resource.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "sales@company.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_pro_version_subject));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    // next step, if needed
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after either button closes the dialog, so the next pop-up in the chain is triggered
        // no matter which answer was given.
        new ShowNextPopUpEvent().post();
    }

    /**
     * Nothing is done with anything delivered to these Observer callbacks.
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
