/*
 * Persists Promo entities and offers a transactional reset that drops the "promolines" table and
 * recreates it from Promo's column specs. promoSaveOrUpdate uses promoId as the matching key. When
 * a stored row has the same "promoid" value, its id is copied onto the promo so createOrUpdate
 * overwrites that row. Promos without promoId are always inserted as new rows.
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
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;
import org.droidparts.util.L;

import ru.belrolia.dynamics.model.Promo;

public class PromoEntryManager extends EntityManager<Promo> {

    public PromoEntryManager(Context ctx) {
        super(Promo.class, ctx);

    }

    @Override
    public boolean create(Promo entity) {
        return super.create(entity);
    }

    public interface TransactionComplete {
        void onComplete();
    }

    public static void drop(Context context, TransactionComplete transactionComplete){
        final SQLiteDatabase db = DependencyReader.getDB(context);
        // The CREATE statement is appended after the drop statements, so execution order is drop
        // first, then create.
        final ArrayList<String> statements = PersistUtils.getDropTables(db, "promolines");
        statements.add(PersistUtils.getSQLCreate(ClassSpecRegistry.getTableName(Promo.class), ClassSpecRegistry.getTableColumnSpecs(Promo.class)));
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String statement : statements) {
                    L.i(statement);
                    db.execSQL(statement);
                }
                // This callback runs only after every statement succeeded. An exception skips it
                // and is merely printed by the catch below.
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

    public void promoSaveOrUpdate(Promo promo){
        if(promo.promoId != null) {
            try {
                // When more than one row matches, only ids[0] is used. Example: rows 4 and 9 both
                // have the promoid, so promo.id becomes whichever id readIds lists first.
                Select<Promo> foundRecords = select().where("promoid", Is.EQUAL, promo.promoId);
                boolean isInBase = foundRecords.count() > 0;
                if (isInBase) {
                    long[] ids = readIds(foundRecords);
                    promo.id = ids[0];
                }
            } catch (Exception ignored) {}
            createOrUpdate(promo);
        } else{
            // Without promoId there is no key to find an earlier copy, so repeated saves add
            // duplicate rows.
            create(promo);
        }
    }
}
