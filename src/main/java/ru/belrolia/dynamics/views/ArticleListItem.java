/*
 * A list row view that inflates the list_item_article layout into itself and keeps handles to its
 * title and publication-date text views; every constructor runs the same init, so the children
 * exist however the view is created.
 */
package ru.belrolia.dynamics.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import ru.belrolia.dynamics.R;

public class ArticleListItem extends RelativeLayout {
    AppCompatTextView mArticleTitleTextView;
    AppCompatTextView mArticlePubDateTextView;

    public ArticleListItem(Context context) {
        super(context);
        init();
    }

    public ArticleListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArticleListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children here, which the
        // findViewById lookups below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_article, this);

        mArticleTitleTextView = findViewById(R.id.article_title);
        mArticlePubDateTextView = findViewById(R.id.article_pub_date);
    }
}
