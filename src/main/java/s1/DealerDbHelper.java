/*
 * A SQLiteOpenHelper that creates one table on first open. It writes whole lists of dealers into
 * that table in one transaction, keyed by dealer id.
 */
package s1;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerMarketDTO;

import java.util.List;

/** The dealers kept on the device (SQLite table "dealer"), written back after a dealer is saved. */
public class DealerDbHelper extends SQLiteOpenHelper {

    public static final String TABLE = "dealer";

    public DealerDbHelper(Context context) {
        // Schema version 1, and onUpgrade does nothing, so raising the version alone leaves an
        // existing table as it is.
        super(context, "dealers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, code TEXT, owner_name TEXT,"
                + " address TEXT, mobile TEXT, market_id INTEGER, latitude REAL, longitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the dealers, replacing those already stored under the same id. */
    public void saveDealers(List<DealerDTO> dealers) {
        SQLiteDatabase db = getWritableDatabase();
        // All inserts share one transaction. If any step throws, endTransaction runs without
        // setTransactionSuccessful and every row written by this call is rolled back.
        db.beginTransaction();
        try {
            for (DealerDTO dealer : dealers) {
                ContentValues values = new ContentValues();
                values.put("id", dealer.getId());
                values.put("name", dealer.getName());
                values.put("code", dealer.getCode());
                values.put("owner_name", dealer.getOwnerName());
                values.put("address", dealer.getAddress());
                values.put("mobile", dealer.getMobile());
                List<DealerMarketDTO> markets = dealer.getDealerMarketList();
                // Only the first market of the dealer's list is stored. When the list is null or
                // empty, or its first entry has no market, market_id is left out and the row gets
                // NULL.
                if (markets != null && !markets.isEmpty() && markets.get(0).getMarket() != null) {
                    values.put("market_id", markets.get(0).getMarket().getId());
                }
                values.put("latitude", dealer.getLatitude());
                values.put("longitude", dealer.getLongitude());
                // REPLACE deletes any row with the same id and inserts this one, so columns not
                // put here become NULL rather than keeping old values. A null id lets SQLite
                // assign a new rowid.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
