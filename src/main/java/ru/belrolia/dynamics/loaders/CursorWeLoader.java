/*
 * Loads a Cursor off the main thread, turning any exception from loadCursor into the result's
 * exception field instead of letting it escape.
 */
package ru.belrolia.dynamics.loaders;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorWeLoader extends BaseWeLoader<Cursor> {

    public CursorWeLoader(Context context) {
        super(context);
    }

    protected abstract Cursor loadCursor() throws Exception;

    @Override
    public LoaderResult<Cursor> loadInBackground() {
        LoaderResult<Cursor> loaderResult = new LoaderResult<>();
        try {
            loaderResult.result = loadCursor();
        } catch (Exception e) {
            loaderResult.exception = e;
        }
        return loaderResult;
    }

    @Override
    protected void releaseResult(Cursor cursor) {
        // Skips cursors already closed, so a cursor closed elsewhere is not closed twice.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
