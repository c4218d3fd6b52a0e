/*
 * Persists Article entities through the DroidParts entity manager and provides a static reset that
 * rebuilds their table. drop collects the DROP statements for the "entries" table and appends a
 * CREATE statement built from Article's registered table name and column specs. It runs all of
 * them in one transaction, and the caller's callback fires inside that transaction after the last
 * statement.
 */
package ru.belrolia.dynamics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.droidparts.inner.ClassSpecRegistry;
import org.droidparts.inner.PersistUtils;
import org.droidparts.inner.reader.DependencyReader;
import org.droidparts.persist.sql.EntityManager;
import org.droidparts.util.L;

import ru.belrolia.dynamics.model.Article;

public class ArticleEntryManager extends EntityManager<Article> {

    public ArticleEntryManager(Context ctx) {
        super(Article.class, ctx);

    }

    @Override
    public boolean create(Article entity) {
        return super.create(entity);
    }

    public interface TransactionComplete {
        void onComplete();
    }

    public static void drop(Context context, TransactionComplete transactionComplete){
        final SQLiteDatabase db = DependencyReader.getDB(context);
        // The drop statements fill the list first, so the table is removed before the CREATE
        // appended on the next line runs.
        final ArrayList<String> statements = PersistUtils.getDropTables(db, "entries");
        statements.add(PersistUtils.getSQLCreate(ClassSpecRegistry.getTableName(Article.class), ClassSpecRegistry.getTableColumnSpecs(Article.class)));
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String statement : statements) {
                    L.i(statement);
                    db.execSQL(statement);
                }
                // The callback runs before executeInTransaction returns. If it or any statement
                // throws, the exception is only printed below, so the caller gets no onComplete on
                // failure.
                transactionComplete.onComplete();
                return true;
            }
        };
        try {
            PersistUtils.executeInTransaction(db, callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
