/*
 * Shows a promo text taken from an Event and offers to open the feed that event points to. The
 * Event travels in the fragment arguments, so it is still there after the fragment is recreated.
 * "Yes" looks up the feed in UserAppPreference and opens MainActivity on it, or shows a
 * connection-error toast if the feed is unknown. Every dismissal posts a ShowNextPopUpEvent to
 * continue the pop-up chain.
 */
package ru.belrolia.dynamics.fragments.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import ru.belrolia.dynamics.MainActivity;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ShowNextPopUpEvent;
import ru.belrolia.dynamics.model.event.Event;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.prefs.UserAppPreference;

import rx.Observer;

public class PromoAddedDialog extends DialogFragment implements Observer {

    AppCompatTextView promoTitle;
    private AppCompatTextView promoQuest;
    private AppCompatButton no;
    private AppCompatButton yes;

    /**
     * Stores the event under the "event" key, which onViewCreated reads back. The context must be
     * an AppCompatActivity. This dialog stays cancelable, so a back press also dismisses it and
     * still fires onDismiss.
     */
    public static DialogFragment showPromoDialog(Context context, final Event event) {
        PromoAddedDialog dialog = new PromoAddedDialog();
        Bundle event_bundle = new Bundle();
        event_bundle.putParcelable("event", event);
        dialog.setArguments(event_bundle);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), PromoAddedDialog.class.getSimpleName());
        return dialog;
    }

    public PromoAddedDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promo_added_dialog, null);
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

        // Assumes the dialog was created through showPromoDialog. Without the "event" argument,
        // getArguments() or the event itself is null and the next line throws.
        final Event event = getArguments().getParcelable("event");
        promoQuest.setText(event.getText());

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), MainActivity.class);
                // The feed is looked up by the event's feed sid in locally stored preferences. A
                // null result means the feed is not known locally, and that case is reported as a
                // connection error.
                Feed feedById = UserAppPreference.getInstance().getFeedById(event.getFeedSid());
                if (feedById != null) {


                    // The Feed is passed as a Parcelable under "catId", together with its title
                    // under SHOW_TITLE_AND_SEARCH_IT. The three boolean flags ask MainActivity to
                    // hide the search widget, the filter button and the add-news-line button.
                    intent.putExtra("catId",
                            (Parcelable) feedById);
                    intent.putExtra("SHOW_TITLE_AND_SEARCH_IT",
                            feedById.getTitle());
                    intent.putExtra("IS_SEARCH_WIDGET_HIDDEN", true);
                    intent.putExtra("IS_SEARCH_FILTER_BTN_HIDDEN", true);
                    intent.putExtra("IS_ADD_NEWS_LINE_BTN_HIDDEN", true);

                    v.getContext().startActivity(intent);


                } else {
                    Toast.makeText(v.getContext(), (v.getContext().getResources().getString(R.string.connection_error_info)),
                            Toast.LENGTH_LONG).show();
                }

                // Dismisses in both branches, so a failed lookup still closes the dialog and moves
                // on to the next pop-up.
                PromoAddedDialog.this.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoAddedDialog.this.dismiss();
            }
        });
    }

    // next step, if needed
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Fires for the yes button, the no button and cancellation alike.
        new ShowNextPopUpEvent().post();
    }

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
