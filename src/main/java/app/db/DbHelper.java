/*
 * Creates the SQLite schema for a DbProvider and leaves upgrades to it. onCreate runs once for a
 * new database: unless the provider asks to recreate, it resets every registered table's column
 * map to an autoincrement _id plus title, artist and file_path text columns and executes a CREATE
 * TABLE IF NOT EXISTS built from that map.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.Set;

public class DbHelper extends SQLiteOpenHelper {

    public final DbProvider provider;

    public DbHelper(DbProvider provider, Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);


        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (provider.shouldRecreate()) return;



        for (int i = 0; i < provider.tables.size(); i++) {
            TableInfo table = provider.tables.valueAt(i);
            // Clearing first gives every table the same columns whatever the map held before, and
            // the map's insertion order puts _id first.
            table.columns.clear();
                table.columns.put(TableInfo._ID, " integer primary key autoincrement");
                Map<String,String> mapTable    = table.columns;

                String tableName    = table.getTableName();

                mapTable.put("title", "text");
                mapTable.put("artist", "text");
                mapTable.put("file_path", "text");

                if (table.columns.size() == 0) {
                    throw new IllegalArgumentException("mMapTable size == 0");
                }


                // Build "CREATE TABLE IF NOT EXISTS name(column type,...);" from the column map
                Map<String, String> map = table.columns;
                Set<String>         set = map.keySet();
                StringBuffer createIFNotExists = new StringBuffer();

                int count = 0;
                // For a table named audiocutter this yields "CREATE TABLE IF NOT EXISTS
                // audiocutter(_id  integer primary key autoincrement,title text,artist
                // text,file_path text);".
                for (String key : set) {
                    if (count == 0) {
                        createIFNotExists.append("CREATE TABLE IF NOT EXISTS ");
                        createIFNotExists.append(tableName);
                        createIFNotExists.append("(");
                    }
                    createIFNotExists.append(key);
                    createIFNotExists.append(" ");
                    createIFNotExists.append(map.get(key));
                    if (count == map.size() - 1) {
                        createIFNotExists.append(");");
                    } else {
                        createIFNotExists.append(",");
                    }
                    count++;
                }
                db.execSQL(createIFNotExists.toString());
            }


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called only when the stored version is below the one given to the constructor; onCreate
        // does not run again, so schema changes for existing databases belong in upgradeTables.
        provider.upgradeTables(db, oldVersion, newVersion);
    }

}
