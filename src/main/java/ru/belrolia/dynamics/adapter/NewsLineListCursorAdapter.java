/*
 * Shows news lines from a database cursor, reading each row into a NewsLine through
 * NewsLineEntryManager. If the cursor is null, closed or has no rows, it reports one placeholder
 * row instead, sized to fill the list and showing either a message or a progress bar. getItemCount
 * sets mListIsEmpty, which getItemViewType and isEmpty then read, so the count has to be computed
 * before view types are asked for. The placeholder's holder is kept so setRefreshing can switch it
 * between its message and its progress bar. The click and long-click listeners passed in are
 * attached to every news row view.
 */
package ru.belrolia.dynamics.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.db.NewsLineEntryManager;
import ru.belrolia.dynamics.model.NewsLine;

public class NewsLineListCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    final int NEWS_ITEM_TYPE = 1;
    final int EMPTY_VIEW_ITEM_TYPE = 2;
    private static final int LIST_EMPTY_ITEMS_COUNT = 1;
    Context mContext;
    NewsLineEntryManager newsLineEntryManager;
    /**
     * Written only by getItemCount, so it reflects the cursor as of the last count.
     */
    private boolean mListIsEmpty;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    /**
     * Holds the most recently created or bound placeholder; nothing clears it once the list fills.
     */
    EmptyViewHolder mEmptyViewHolder;

    public NewsLineListCursorAdapter(Context context, Cursor cursor,
                                     View.OnClickListener onClickListener,
                                     View.OnLongClickListener onLongClickListener) {
        super(context, cursor);
        mListIsEmpty = false;
        mContext = context;
        mOnClickListener = onClickListener;
        mOnLongClickListener = onLongClickListener;

        newsLineEntryManager = new NewsLineEntryManager(mContext);
    }

    public boolean isEmpty() {
        return mListIsEmpty;
    }

    /**
     * Returns null when the cursor is missing or closed, or when moveToPosition fails, e.g.
     * position 7 on a 5-row cursor. A successful call leaves the cursor on that row.
     */
    public NewsLine getNewsLineByPos(int position) {
        Cursor cursor = getCursor();
        if(cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            return newsLineEntryManager.readRow(cursor);
        } else
            return null;
    }

    /**
     * Does nothing until a placeholder exists. When refreshing, the message turns INVISIBLE,
     * keeping its space, and the progress bar appears. The reverse happens when refreshing stops.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (mEmptyViewHolder != null && mEmptyViewHolder.mRiaProgress != null) {
            mEmptyViewHolder.mEmptyTextView.setVisibility(isRefreshing ? View.INVISIBLE : View.VISIBLE);
            mEmptyViewHolder.mRiaProgress.setVisibility(isRefreshing ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: either every row is the placeholder type or every row is the news
        // type.
        return mListIsEmpty ? EMPTY_VIEW_ITEM_TYPE : NEWS_ITEM_TYPE;
    }

    /**
     * Moves the shared cursor to its first row and leaves it there. Any exception, such as
     * NullPointerException from a null cursor, is swallowed and gives null.
     */
    public NewsLine getFirstItem() {
        NewsLine newsLine = null;
        try {
            Cursor cursor = getCursor();
            if(!cursor.isClosed()){
                cursor.moveToFirst();
                newsLine =  newsLineEntryManager.readRow(cursor);
            }
        } catch (Exception e) {}

        return newsLine;
    }

    /**
     * Same as getFirstItem but for the final row; the cursor stays on that row afterward.
     */
    public NewsLine getLastItem() {
        NewsLine newsLine = null;
        try {
            Cursor cursor = getCursor();
            if(!cursor.isClosed()){
                cursor.moveToLast();
                newsLine = newsLineEntryManager.readRow(cursor);
            }
        } catch(Exception e) {}
        return newsLine;

    }

    @Override
    public int getItemCount() {
        // Example: a 5-row cursor returns 5 and clears the flag. A 0-row, null or closed cursor
        // returns 1 and sets it.
        int itemCount = 0;
        Cursor cursor = getCursor();
        if(cursor != null && !cursor.isClosed())
            itemCount = cursor.getCount();
        // an empty list still shows one placeholder item
        if(itemCount == 0) {
            mListIsEmpty = true;
            itemCount = LIST_EMPTY_ITEMS_COUNT;
        } else
            mListIsEmpty = false;

        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two defined here.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case NEWS_ITEM_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_line, parent, false);

                view.setOnClickListener(mOnClickListener);

                view.setOnLongClickListener(mOnLongClickListener);

                viewHolder = new NewsLineViewHolder(view);
                break;
            case EMPTY_VIEW_ITEM_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_line_empty, parent, false);
                // Uses the parent's current size so the placeholder covers the whole list; a
                // parent not yet laid out gives 0 by 0.
                view.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth(), parent.getHeight()));
                viewHolder = new EmptyViewHolder(view);
                // Kept so setRefreshing can reach this holder's views.
                mEmptyViewHolder = (EmptyViewHolder) viewHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {

        switch (viewHolder.getItemViewType()) {
            case EMPTY_VIEW_ITEM_TYPE:
                // Updates the reference when RecyclerView binds a recycled placeholder holder.
                mEmptyViewHolder = (EmptyViewHolder) viewHolder;
                break;
            case NEWS_ITEM_TYPE:
                bindNewsViewHolder((NewsLineViewHolder)viewHolder, cursor);
                break;
        }

    }

    private void bindNewsViewHolder(NewsLineViewHolder newsLineViewHolder, Cursor cursor) {
        // Reads whatever row the cursor passed in is positioned on.
        NewsLine newsLine = newsLineEntryManager.readRow(cursor);

        newsLineViewHolder.newsLineName.setText(newsLine.name);
        // A null hasNewPush counts as no new push; INVISIBLE keeps the badge's space so names line
        // up.
        newsLineViewHolder.imageViewBadge.setVisibility(newsLine.hasNewPush != null && newsLine.hasNewPush ? View.VISIBLE : View.INVISIBLE);
    }

    public static class NewsLineViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView newsLineName;
        public ImageView imageViewBadge;

        public NewsLineViewHolder(View itemView) {
            super(itemView);
            newsLineName = (AppCompatTextView) itemView.findViewById(R.id.news_line_name);
            imageViewBadge = (ImageView) itemView.findViewById(R.id.badge_new_article);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mEmptyTextView;
        public ProgressBar mRiaProgress;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            mEmptyTextView = (LinearLayout) itemView.findViewById(R.id.empty_item);
            mRiaProgress = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
