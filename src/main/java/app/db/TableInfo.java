/*
 * Base for one table's description: a subclass gives the name, columns maps each column name to
 * its SQL type in insertion order, and getUri turns the name into the table's content URI, which
 * DbProvider registers with its matcher.
 */
package app.db;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.LinkedHashMap;

public abstract class TableInfo implements BaseColumns
{

    public LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();

    public Uri uri = null;

    public abstract String getTableName();

    public  Uri getUri()
    {
        // The URI is built once and cached.
        if (uri == null) {
            StringBuilder uribuilder = new StringBuilder();
            uribuilder.append("content://com.ringtone.db.ringtonemark/");
            uribuilder.append( getTableName() );
            uri = Uri.parse(uribuilder.toString());
        }
        return uri;
    }
}
