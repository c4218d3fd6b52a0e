/*
 * Supplies the droidparts database helper, creating one DBOpenHelper lazily and then returning
 * that same instance.
 */
package ru.belrolia.dynamics.db;

import android.content.Context;

import org.droidparts.AbstractDependencyProvider;
import org.droidparts.persist.sql.AbstractDBOpenHelper;

/**
 * Named by the manifest's droidparts_dependency_provider meta-data.
 */
public class DependencyProvider extends AbstractDependencyProvider {

    private DBOpenHelper mDBOpenHelper;

    public DependencyProvider(Context context) {
        super(context);
    }

    /**
     * synchronized so two threads calling at once before the first creation still get a single
     * helper.
     */
    @Override
    public synchronized AbstractDBOpenHelper getDBOpenHelper() {
        if (mDBOpenHelper == null) {
            mDBOpenHelper = new DBOpenHelper(getContext());
        }
        return mDBOpenHelper;
    }
}
