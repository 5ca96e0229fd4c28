/*
 * Opens the app's SQLite file at schema version 1 and creates its one product table.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local SQLite database: the copy of the product catalogue that the product screens read. */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String NAME = "dalveno.db";
    private static final int VERSION = 1;

    static final String TABLE_PRODUCT = "product";

    public AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id, code, name and product line have their own columns, for lookup and ordering;
        // the rest of the product goes in data, which may never be null.
        db.execSQL("CREATE TABLE " + TABLE_PRODUCT + " (id INTEGER PRIMARY KEY, code TEXT, name TEXT, "
                + "product_line_id INTEGER, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and builds it anew, so every stored product is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        onCreate(db);
    }
}
