/*
 * Registers one table under the code AUDIO_CUTTER with the DbProvider base and names the database
 * file. On any version upgrade it drops every registered table and calls dbHelper.onCreate, so
 * saved rows are lost.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

/**
 * The app's provider (authority com.ringtone.db.ringtonemark): the tones the editor saved.
 */
public class AudioCutterProvider extends DbProvider {

    public static final int AUDIO_CUTTER = 1;

    @Override
    public void registerTables(SparseArray<TableInfo> tables) {
        tables.put(AUDIO_CUTTER, new AudioCutterTable());
    }

    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = 0; i < tables.size(); i++) {
            db.execSQL("DROP TABLE IF EXISTS " + tables.valueAt(i).getTableName());
        }
        dbHelper.onCreate(db);
    }

    @Override
    public String getDbName() {
        return "ringtone_maker.db";
    }

    @Override
    public int getDbVersion() {
        return 1;
    }
}
