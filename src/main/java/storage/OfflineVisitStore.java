package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import models.OfflineVisit;
import onReceiveResponse.VisitFor;

/**
 * The visits kept on the device until they are synced, one table per kind of visit (named by
 * VisitFor's name): id, the visit as JSON, and the minutes it has waited.
 */
public class OfflineVisitStore extends SQLiteOpenHelper {

    public static final String DATABASE = "offline_visits.db";

    public OfflineVisitStore(Context context) {
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (VisitFor kind : VisitFor.values()) {
            db.execSQL("CREATE TABLE " + kind.getName()
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, age_before_request INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The table's visits, oldest first; none when the name is no kind of visit. */
    public List<OfflineVisit> getVisits(String table) {
        List<OfflineVisit> visits = new ArrayList<>();
        boolean known = false;
        for (VisitFor kind : VisitFor.values()) known |= kind.getName().equals(table);
        if (!known) return visits;
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"id", "json", "age_before_request"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                visits.add(new OfflineVisit(cursor.getLong(0), cursor.getString(1), cursor.isNull(2) ? null : cursor.getLong(2)));
            }
        } finally {
            close();
        }
        return visits;
    }
}
