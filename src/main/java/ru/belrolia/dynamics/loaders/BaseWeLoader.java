/*
 * Background loader that caches its last LoaderResult, redelivers it on each start and frees
 * result objects through the releaseResult hook once nothing shows them. onCanceled frees results
 * of abandoned loads; onReset stops loading, frees the cache and clears it so the next start loads
 * afresh.
 */
package ru.belrolia.dynamics.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public abstract class BaseWeLoader<T> extends AsyncTaskLoader<BaseWeLoader.LoaderResult<T>> {

    private LoaderResult<T> mData;

    public BaseWeLoader(Context context) {
        super(context);
    }

    /**
     * A superseded result is released only when the new one carries a result: on a null result or
     * an exception the callers keep showing the previous one.
     */
    @Override
    public void deliverResult(LoaderResult<T> data) {
        if (isReset()) {
            release(data);
            return;
        }
        LoaderResult<T> old = mData;
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The identity check matters because onStartLoading redelivers the cached object itself;
        // releasing old there would free the result just handed out.
        if (old != null && data != null && data.result != null && old.result != data.result) {
            release(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // Loads when nothing is cached or content changed since the last load; otherwise the
        // redelivered cache suffices.
        if (mData == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(LoaderResult<T> data) {
        release(data);
    }

    @Override
    protected void onReset() {
        onStopLoading();
        release(mData);
        mData = null;
    }

    protected void releaseResult(T result) {
    }

    private void release(LoaderResult<T> data) {
        if (data != null && data.result != null) {
            releaseResult(data.result);
        }
    }

    public static class LoaderResult<T> {
        public T result;
        public Exception exception;
    }
}
