/*
 * Loads every row from NewsLineEntryManager as a cursor sorted by name in ascending order. The
 * Bundle argument is accepted but not read.
 */
package ru.belrolia.dynamics.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import ru.belrolia.dynamics.db.NewsLineEntryManager;

public class NewsListLoader extends CursorWeLoader{
	
	NewsLineEntryManager newsLineEntryManager;
	public NewsListLoader(Context context, Bundle args) {
		super(context);

		newsLineEntryManager = new NewsLineEntryManager(context);

	}

	@Override
	protected Cursor loadCursor() throws Exception {
		Cursor cursor = newsLineEntryManager.select()
										.orderBy("name", true).execute();
		return cursor;
	}


}
