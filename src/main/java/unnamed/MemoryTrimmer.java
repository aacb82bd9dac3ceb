/*
 * Releases SQLite memory the process no longer needs.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MemoryTrimmer {

    /**
     * Frees the memory that SQLite holds for the record history beyond what it needs. Level 2,
     * the one the service passes, asks for all that can go; SQLite's spare memory is all there is.
     */
    public static void trim(Context context, int level) {
        // The call covers every database in the process, so level does not change what is freed.
        SQLiteDatabase.releaseMemory();
    }
}
