/*
 * Shows articles read from a database cursor in a RecyclerView, with a single full-size
 * placeholder row when there are no rows. getItemCount sets mListIsEmpty, and getItemViewType then
 * reads that flag to choose between news rows and the placeholder. Each news row is built from
 * ArticleEntryManager.readRow and gets an optional story line, a title and a time. It also gets a
 * day header when its date falls on a different day than the previous row. The placeholder holder
 * is remembered so that setRefreshing and toStopRefreshing can switch it between a progress
 * spinner and an empty message.
 */
package ru.belrolia.dynamics.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.belrolia.dynamics.BaseFilterRiaActivity;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.db.ArticleEntryManager;
import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.util.RiaDateUtils;
import ru.belrolia.dynamics.util.SpanUtils;

public class ArticlesListCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder>{

    final char NON_BREAKING_CHAR = 0x00A0;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    final long MILLI_SEC_IN_DAY = 86400000L; //24 hours
    /**
     * Set whenever a placeholder holder is created or bound, so setRefreshing can reach the
     * placeholder currently on screen.
     */
    EmptyViewHolder mEmptyViewHolder;
    private static final int LIST_EMPTY_ITEMS_COUNT = 1;
    final int NEWS_ITEM_TYPE = 1;
    final int EMPTY_VIEW_ITEM_TYPE = 2;
    private boolean mListIsEmpty = false;
    /**
     * Starts at -1 so that position 0 already counts as not yet shown in setAnimation.
     */
    private int lastPosition = -1;

    private View.OnClickListener mOnClickListener;
    Context mContext;
    View.OnLongClickListener onLongClickListener;
    ArticleEntryManager mArticleEntryManager;
    /**
     * Set by toStopRefreshing and read in the EmptyViewHolder constructor. This lets a stop
     * request made before the placeholder exists still take effect once it is created.
     */
    boolean toStopRefreshing = false;


    public ArticlesListCursorAdapter(Context context, Cursor c, View.OnClickListener listener, View.OnLongClickListener
            onlongClickListener) {
        super(context, c);
        mContext = context;
        mOnClickListener = listener;
        onLongClickListener = onlongClickListener;
        mArticleEntryManager = new ArticleEntryManager(mContext);
    }

    public boolean isEmpty(){
        return mListIsEmpty;
    }

    /**
     * Returns null when there is no cursor, the cursor is closed, or the position is outside its
     * rows.
     */
    public Article getArticleByPos(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) return null;
        if (cursor.moveToPosition(position)) {
            return mArticleEntryManager.readRow(cursor);
        }
        return null;
    }

    public void setRefreshing(boolean isRefreshing) {
        // Does nothing until a placeholder holder exists. The empty message and the spinner are
        // shown alternately.
        if(mEmptyViewHolder == null || mEmptyViewHolder.mRiaProgress == null) return;
        mEmptyViewHolder.mEmptyTextView.setVisibility(isRefreshing? View.INVISIBLE : View.VISIBLE);
        mEmptyViewHolder.mRiaProgress.setVisibility(isRefreshing ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on the flag last set in getItemCount, so while the list is empty the single row
        // is always the placeholder.
        return mListIsEmpty? EMPTY_VIEW_ITEM_TYPE : NEWS_ITEM_TYPE;
    }



    /**
     * Any exception, for example from a null cursor, is swallowed and null is returned.
     * getLastItem behaves the same way at the other end.
     */
    public Article getFirstItem() {
        Article article = null;
        try {
            Cursor c = getCursor();
            if (!c.isClosed()) {
                c.moveToFirst();
                article = mArticleEntryManager.readRow(c);
            }

        }catch (Exception e){

        }
        return article;
    }
    public Article getLastItem() {
        Article article = null;
        try {
            Cursor c = getCursor();
            if (!c.isClosed()) {
                c.moveToLast();
                article = mArticleEntryManager.readRow(c);
            }
        }catch (Exception e){

        }
        return article;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        Cursor c = getCursor();
        if(c != null && !c.isClosed()){
            count = c.getCount();
        }
        // A null, closed or zero-row cursor reports 1 instead of 0, so the placeholder row is laid
        // out. For example, 0 rows gives a count of 1 with mListIsEmpty true, and 5 rows gives 5
        // with it false.
        if (count == 0){
            mListIsEmpty = true;
            count = LIST_EMPTY_ITEMS_COUNT;
        }else{
            mListIsEmpty = false;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case NEWS_ITEM_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article, parent, false);
                view.setOnClickListener(mOnClickListener);
                view.setOnLongClickListener(onLongClickListener);
                holder = new NewsViewHolder(view);
                break;
            case EMPTY_VIEW_ITEM_TYPE:
                View viewEmpty = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_article_empty, parent, false);
                // The placeholder takes the parent's current width and height so it fills the
                // whole list area.
                viewEmpty.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth(), parent.getHeight()));
                holder = new EmptyViewHolder(viewEmpty);
                mEmptyViewHolder = ((EmptyViewHolder) holder);

                break;

            // An unknown view type leaves the holder null.
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        switch (viewHolder.getItemViewType()) {
            case NEWS_ITEM_TYPE:
                bindNewsViewHolder(((NewsViewHolder) viewHolder), cursor);

                break;
            case EMPTY_VIEW_ITEM_TYPE:
                mEmptyViewHolder = ((EmptyViewHolder) (viewHolder));

                break;
        }
    }

    /**
     * Reads the row the cursor is on. The cursor is moved back one row and forward again further
     * down, so it ends on the same row.
     */
    private void bindNewsViewHolder(NewsViewHolder holder, Cursor cursor) {

        Article article = mArticleEntryManager.readRow(cursor);

        String title = article.title;

        // The story row is shown only when the story field parses as JSON; otherwise it is hidden.
        if (!TextUtils.isEmpty(article.story)) {
            holder.storyContainer.setVisibility(View.VISIBLE);

            // All three keys title, sid and type must be present; if any is missing, getString
            // throws and the story row is hidden.
            try {
                JSONObject storyJsonObject = new JSONObject(article.story);
                String storyTitle = storyJsonObject.getString("title");
                storyJsonObject.getString("sid");
                storyJsonObject.getString("type");
                holder.storyTitle.setText(storyTitle);

            } catch (JSONException e) {
                e.printStackTrace();
                holder.storyContainer.setVisibility(View.GONE);
            }

        } else {
            //for reusable holder
            holder.storyTitle.setText("");
            holder.storyContainer.setVisibility(View.GONE);
        }

        // The cast requires the adapter's context to be a BaseFilterRiaActivity. The keyword span
        // is used only when insertion is enabled and the title contains a non-breaking space;
        // otherwise the plain trimmed title is shown.
        if (((BaseFilterRiaActivity) mContext).isInsertionEnabled() && !TextUtils.isEmpty(title) && title.contains(String.valueOf(NON_BREAKING_CHAR))) {
            SpanUtils.insertTitleKeyword(mContext, title, holder.mArticleTitleTextView);
        } else {
            holder.mArticleTitleTextView.setText(title.trim());
        }

        if (article.getPubDate() != null) {
            holder.mArticlePubDateTextView.setVisibility(View.VISIBLE);
            holder.mArticlePubDateTextView.setText(RiaDateUtils.formatTime(article.getPubDate()));
        } else {
            holder.mArticlePubDateTextView.setVisibility(View.INVISIBLE);
        }

        boolean isNeedPubdate;
        // The first row always gets a day header. For any other row, the previous row is read and
        // compared, and the header is shown only when the two dates are not on the same day.
        if (cursor.isFirst()) {
            isNeedPubdate = true;
        } else {
            isNeedPubdate = false;
            cursor.moveToPrevious();

            // If reading the previous row or comparing the dates throws, for example on a null
            // date, isNeedPubdate stays false and no header is shown.
            try {
                Article oldArticle = mArticleEntryManager.readRow(cursor);
                isNeedPubdate = !areTheDatesAtTheSameDay(oldArticle.getPubDate(), article.getPubDate());
            } catch (Exception e) {

            }


            // Moves the cursor back to the current row, because the cursor is shared and later
            // binds depend on its position.
            cursor.moveToNext();
        }
        if(isNeedPubdate){
            try {
                String header = RiaDateUtils.FormatHeaderTimeForScheduleOrCompetition(article.getPubDate());
                holder.mArticleHeaderPubDateTextView.setText(header);
                holder.mArticleHeaderPubDateTextView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                holder.mArticleHeaderPubDateTextView.setVisibility(View.INVISIBLE);
            }
            holder.mDayHeaderPubdateBottomImg.setVisibility(View.VISIBLE);
        }else{
            holder.mArticleHeaderPubDateTextView.setVisibility(View.GONE);
            holder.mDayHeaderPubdateBottomImg.setVisibility(View.GONE);

        }

        // A body equal to one of the fixed signature strings counts as empty, so the description
        // icon is hidden for it.
        if (isBodyEmpty(article.body)) {
            article.body = "";
        }
        holder.mDescrImg.setVisibility(!TextUtils.isEmpty(article.body) ? View.VISIBLE : View.GONE);
        // The flash icon shows only for a non-null priority below 3. For example, 2 shows it,
        // while 3 or null hides it.
        holder.mFlashImg.setVisibility(article.priority != null && article.priority < 3 ? View.VISIBLE : View.GONE);
    }

    public static boolean isBodyEmpty(String body) {
        // Both signature strings are compared ignoring case, and an empty or null body also counts
        // as empty.
        return TextUtils.isEmpty(body) || "РИА Новости".equalsIgnoreCase(body) || "РИА Новости / Динамика дня".equalsIgnoreCase(body);
    }

    /**
     * True only when the two dates are less than 24 hours apart and fall on the same weekday. For
     * example, Monday 10:00 and Monday 20:00 match, while Monday 23:00 and Tuesday 01:00 do not. A
     * null date throws because Calendar.setTime reads it.
     */
    boolean areTheDatesAtTheSameDay(final Date d1, final Date d2) {
        boolean atTheSameDay = false;
        final Calendar c = Calendar.getInstance();
        c.setTime(d1);
        final int firstDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        c.setTime(d2);
        final int secondDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        final long diff = Math.abs(d2.getTime() - d1.getTime());
        if (diff < MILLI_SEC_IN_DAY && secondDayOfWeek == firstDayOfWeek) {
            atTheSameDay = true;
        }

        return atTheSameDay;
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Only positions beyond the highest one animated so far are animated, so scrolling
            // back up does not replay the fade.
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets text and
     * visibility.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        public View storyContainer;
        public AppCompatTextView storyTitle;
        public RelativeLayout itemViewContainer;
        public AppCompatTextView mArticleHeaderPubDateTextView;
        public AppCompatTextView mArticleTitleTextView;
        public AppCompatTextView mArticlePubDateTextView;
        public ImageView mDayHeaderPubdateBottomImg;
        public ImageView mFlashImg;
        public ImageView mDescrImg;

        public NewsViewHolder(View itemView) {
            super(itemView);
            storyContainer = itemView.findViewById(R.id.story_container);
            storyTitle = (AppCompatTextView) itemView.findViewById(R.id.story_title);

            itemViewContainer = (RelativeLayout) itemView.findViewById(R.id.item_view_container);

            mArticleHeaderPubDateTextView = (AppCompatTextView) itemView.findViewById(R.id.day_header_pub_date);
            mArticleTitleTextView = (AppCompatTextView) itemView.findViewById(R.id.article_title);
            mArticlePubDateTextView = (AppCompatTextView) itemView.findViewById(R.id.article_pub_date);
            mDayHeaderPubdateBottomImg = (ImageView) itemView.findViewById(R.id.day_header_pub_date_bottom_img);
            mFlashImg = (ImageView) itemView.findViewById(R.id.flash_icon);
            mDescrImg = (ImageView) itemView.findViewById(R.id.descr_icon);
        }
    }

    /**
     * Declared non-static so its constructor can read and reset the adapter's toStopRefreshing
     * flag.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mEmptyTextView;
        public ProgressBar mRiaProgress;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            mEmptyTextView = (LinearLayout) itemView.findViewById(R.id.empty_item);
            mRiaProgress = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            mRiaProgress.setIndeterminate(true);
            // A pending stop request shows the empty message instead of the spinner and is then
            // cleared, so it applies to only one newly created placeholder.
            if(toStopRefreshing){
                mRiaProgress.setVisibility(View.GONE);
                mEmptyTextView.setVisibility(View.VISIBLE);
                toStopRefreshing = false;
            }
        }
    }

    public void toStopRefreshing(){
        toStopRefreshing = true;
    }



}
