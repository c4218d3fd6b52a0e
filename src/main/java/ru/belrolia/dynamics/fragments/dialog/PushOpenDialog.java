/*
 * Shows a single Article opened from a push, with its title, publication date and time, a priority
 * marker and a share button. The article is handed over through setArticle instead of fragment
 * arguments. Every dismissal posts a ShowNextPopUpEvent so the next pop-up can follow.
 */
package ru.belrolia.dynamics.fragments.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.events.ShowNextPopUpEvent;
import ru.belrolia.dynamics.fragments.NewsListFragment;
import ru.belrolia.dynamics.model.Article;

public class PushOpenDialog extends DialogFragment {

    Article article;
    /**
     * SimpleDateFormat is not thread-safe. These instances are only used on the UI thread inside
     * onCreateView. They format in the device's default time zone.
     */
    final DateFormat mDateFormat = new SimpleDateFormat("dd:MM:yy");
    final DateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * setArticle must run before show(), because onCreateView reads the field. The context must be
     * an AppCompatActivity.
     */
    public static DialogFragment showPushOpenDialog(Context context, Article article) {
        PushOpenDialog dialog = new PushOpenDialog();
        dialog.setArticle(article);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), PushOpenDialog.class.getSimpleName());
        return dialog;
    }

    public PushOpenDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_open_dialog, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The article lives only in a field and is not saved with the fragment state, so a
        // recreated dialog has none and closes itself at once. It returns the inflated view
        // because onCreateView must not return early without a view.
        if (article == null) {
            dismiss();
            return view;
        }

        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sharing, and getActivity() is read once the
                // dismissal has been requested.
                PushOpenDialog.this.dismiss();
                NewsListFragment.articleShare(getActivity(), article, null);
            }
        });

        if(article.priority != null) {
            // A lower priority value means more urgent. Values 0 through 2 show the flash icon,
            // while 3 and above hide it but keep its space. A null priority leaves the icon as the
            // layout defines it.
            view.findViewById(R.id.flash_icon).setVisibility(article.priority < 3 ? View.VISIBLE : View.INVISIBLE);
        }
        ((TextView) view.findViewById(R.id.article_title)).setText(article.title);

        // The date and time views are shown or hidden together, and GONE collapses their space
        // when there is no publication date.
        if (article.getPubDate() != null) {
            view.findViewById(R.id.article_pub_date).setVisibility(View.VISIBLE);
            view.findViewById(R.id.article_pub_time).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.article_pub_date)).setText(mDateFormat.format(article.getPubDate()));
            ((TextView) view.findViewById(R.id.article_pub_time)).setText(mTimeFormat.format(article.getPubDate()));
        } else {
            view.findViewById(R.id.article_pub_date).setVisibility(View.GONE);
            view.findViewById(R.id.article_pub_time).setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        new ShowNextPopUpEvent().post();
    }

    public void setArticle(Article article) {
        this.article = article;
    }
}
