package repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorTypeDTO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's copy of the distributors, their types and the customers each one serves, as the
 * server last sent them (DistributorSync fills it). Each distributor is kept whole as JSON, with
 * the columns the lists search on beside it. Each read or write closes the database when done.
 */
public class DistributorDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "distributors.db";
    private static final Gson GSON = new Gson();

    public DistributorDbHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE distributor (id INTEGER PRIMARY KEY, name TEXT, active INTEGER, market_id INTEGER, type_id INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE customer_distributor (customer_id INTEGER, distributor_id INTEGER)");
        db.execSQL("CREATE TABLE distributor_type (id INTEGER PRIMARY KEY, name TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the stored distributors (and the customers they serve) with these. */
    public void saveDistributors(List<DistributorDTO> distributors) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("distributor", null, null);
            db.delete("customer_distributor", null, null);
            for (DistributorDTO distributor : distributors) {
                ContentValues values = new ContentValues();
                values.put("id", distributor.getId());
                values.put("name", distributor.getName());
                values.put("active", Boolean.TRUE.equals(distributor.getActive()) ? 1 : 0);
                values.put("market_id", distributor.getMarket() == null ? null : distributor.getMarket().getId());
                values.put("type_id", distributor.getDistributorType() == null ? null : distributor.getDistributorType().getId());
                values.put("json", GSON.toJson(distributor));
                db.insert("distributor", null, values);
                if (distributor.getCustomerIdList() == null) continue;
                for (Long customerId : distributor.getCustomerIdList()) {
                    ContentValues link = new ContentValues();
                    link.put("customer_id", customerId);
                    link.put("distributor_id", distributor.getId());
                    db.insert("customer_distributor", null, link);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /** Replaces the stored distributor types with these. */
    public void saveDistributorTypes(List<DistributorTypeDTO> types) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("distributor_type", null, null);
            for (DistributorTypeDTO type : types) {
                ContentValues values = new ContentValues();
                values.put("id", type.getId());
                values.put("name", type.getName());
                values.put("json", GSON.toJson(type));
                db.insert("distributor_type", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /** The records of a query whose first column is the JSON of a row. */
    <T> List<T> query(String sql, List<String> args, Class<T> type) {
        List<T> found = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) found.add(GSON.fromJson(cursor.getString(0), type));
        } finally {
            close();
        }
        return found;
    }
}
