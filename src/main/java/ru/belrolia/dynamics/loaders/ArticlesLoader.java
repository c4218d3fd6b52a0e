/*
 * Loads articles from the local entries table as a cursor, newest pubdate first, optionally
 * narrowed by feed and by search text. The constructor reads the Bundle arguments once. loadCursor
 * builds and runs the query each time it is called.
 */
package ru.belrolia.dynamics.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.droidparts.persist.sql.stmt.Select;

import ru.belrolia.dynamics.db.ArticleEntryManager;
import ru.belrolia.dynamics.model.feed.Feed;
import ru.belrolia.dynamics.util.TimeStampsRange;

public class ArticlesLoader extends CursorWeLoader {

	ArticleEntryManager mArticleEntryManager;
	TimeStampsRange.Range mTimeStampsRange;
	boolean mIsFlash = false;

	String mQuery = null;

	int hoursS = 0;
	int hoursE = 0;

	Feed catId;
	Bundle mArgs;
	/**
	 * Reads the "catId", "FLASH" and "SEARCH" args. With null args, catId stays null (no feed
	 * filter) and the other fields keep their defaults.
	 */
	public ArticlesLoader(Context context, Bundle args) {
		super(context);

		mArgs = args;

		if (args != null) {

			catId = args.getParcelable("catId");
			mIsFlash = args.getBoolean("FLASH");
			mQuery = args.getString("SEARCH");

			mTimeStampsRange = TimeStampsRange.parseTimeStampsRangeFromBundle(context, args);
		}

		mArticleEntryManager = new ArticleEntryManager(context);
	}


	/**
	 * Returns 0 when the loader got no arguments or the key is absent.
	 */
	public int getItemsCountReceivedFromTheTop(){
		return null != mArgs ? mArgs.getInt("itemsCountReceivedFromTheTop", 0) : 0;
	}


	@Override
	protected Cursor loadCursor() throws Exception {

		Log.i("LoadDataManager", "loadCursor mQuery = " + mQuery);

		// A SEARCH argument that is present but empty returns no cursor at all. A null one leaves
		// the query without a text filter.
		if(mQuery != null && mQuery.isEmpty()){
			return null;
		}

		Select queryBuilder =
				mArticleEntryManager.select().orderBy("pubdate", false);
		if (catId != null) {
			// Substring match on the feed column: any article whose feed text contains the sid
			// anywhere passes.
			queryBuilder = queryBuilder.where("feed LIKE ?", "%" + catId.getSid() + "%");
		}

		if (!TextUtils.isEmpty(mQuery)) {
			// the search text is passed as a bound argument of the LIKE pattern
			queryBuilder = queryBuilder.where("keywords LIKE ?", "%" + mQuery + "%");
		}

		Cursor cursor = queryBuilder.execute();

		cursor.getCount();

		Log.i("LoadDataManager", "cursor.getCount = " + cursor.getCount() + " mQuery = "
				+ mQuery );

		return cursor;
	}

}
