/*
 * Opens the app's SQLite file and creates the Article and NewsLine tables from their model
 * classes. A higher DB_VER leads Android to call onUpgrade, which discards stored rows rather than
 * migrating them.
 */
package ru.belrolia.dynamics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.droidparts.persist.sql.AbstractDBOpenHelper;

import ru.belrolia.dynamics.model.Article;
import ru.belrolia.dynamics.model.NewsLine;

public class DBOpenHelper extends AbstractDBOpenHelper {
    private static final String DB_FILE = "rian.dynamics2.sqlite";
    private static final int DB_VER = 1841623966;

    public DBOpenHelper(Context context) {
        super(context, DB_FILE, DB_VER);

    }

    @Override
    protected void onCreateTables(SQLiteDatabase database) {
        createTables(database,
                Article.class,
                NewsLine.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate means the new tables follow the current model column specs and
        // start empty.
        dropTables(db);
        onCreate(db);
    }
}
