/*
 * Stores one row per started recording in a SQLite table called history, with the start time in
 * epoch milliseconds.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The recordings started: app, orientation (0 portrait, 1 landscape), quality and time.
 */
public class RecordHistory extends SQLiteOpenHelper {

    /**
     * Private, so rows are only written through add.
     */
    private RecordHistory(Context context) {
        super(context, "record_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column numbers rows in the order they were inserted.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, orientation INTEGER, quality INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void add(Context context, String packageName, int orientation, long quality) {
        // Each call opens its own helper and closes it after one insert, so no connection stays
        // open between recordings.
        RecordHistory history = new RecordHistory(context);
        // Values go in as bound arguments, so a package name is never parsed as SQL.
        history.getWritableDatabase().execSQL("INSERT INTO history (package_name, orientation, quality, time) VALUES (?, ?, ?, ?)",
                new Object[]{packageName, orientation, quality, System.currentTimeMillis()});
        history.close();
    }
}
