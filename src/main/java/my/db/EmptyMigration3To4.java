/*
 * Registers a version 3 to 4 step that changes nothing, so a path through version 4 exists.
 */
package my.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class EmptyMigration3To4 extends Migration {
    public EmptyMigration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
    }
}
