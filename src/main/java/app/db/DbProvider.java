/*
 * Serves one SQLite database through the content-provider interface, with tables that subclasses
 * register under integer keys. onCreate has registerTables fill the array, maps each table's URI
 * path and its "/#" row form to that key, and builds the DbHelper. Each call then resolves the URI
 * to a TableInfo with getTableInfo, narrows to one row when the URI ends in an id, and runs on the
 * helper's database; single writes notify observers of the URI, while applyBatch and bulkInsert
 * each run inside one transaction.
 */
package app.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;

public abstract class DbProvider extends ContentProvider
{
    /**
     * Keyed by the code the UriMatcher returns for the table's URIs.
     */
    public     SparseArray<TableInfo> tables         = new SparseArray<TableInfo>();
    public     SQLiteOpenHelper       dbHelper;
    public     Context                context;
    public     UriMatcher             uriMatcher     = new UriMatcher(UriMatcher.NO_MATCH);

    public abstract void registerTables(SparseArray<TableInfo> tables);

    /**
     * uriMatcher returns NO_MATCH for an unknown URI and tables.get then returns null, so an
     * unregistered URI throws IllegalArgumentException here.
     */
    public final TableInfo getTableInfo(Uri uri)
    {

        TableInfo tableInfo = tables.get(uriMatcher.match(uri));
        if (tableInfo == null)
        {
            throw new IllegalArgumentException(" TableInfoArray not find TableInfo !!!");
        }
        return tableInfo;
    }

    public abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract String getDbName();

    public abstract int getDbVersion();

    /**
     * Returning true makes DbHelper.onCreate create no tables.
     */
    public boolean shouldRecreate()
    {
        return false;
    }

    public ContentProviderResult[] applyBatch( ArrayList<ContentProviderOperation> operations ) throws OperationApplicationException
    {
        ContentProviderResult[] res = null;
        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        // The whole batch runs in one transaction. Any exception rolls it all back and is thrown
        // on to the caller.
        sqlitedatabase.beginTransaction();
        try
        {
            // ContentProvider.applyBatch applies each operation through this provider's own
            // insert, update and delete, so they all run inside the transaction opened above.
            res = super.applyBatch(operations);
            sqlitedatabase.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            sqlitedatabase.endTransaction();
        }

        return res;
    }

    public int bulkInsert(Uri uri, ContentValues[] valuesArray)
    {
        int count = 0;

        SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
        sqlitedatabase.beginTransactionNonExclusive();

        try
        {
            TableInfo table = getTableInfo(uri);
            // The returned count is the array length, the number of rows attempted, and unlike
            // insert no change notification is sent.
            count = valuesArray.length;
            for (int ii = 0; ii < count; ii++) {
                sqlitedatabase.insert(table.getTableName(), null, valuesArray[ii]);
            }
            sqlitedatabase.setTransactionSuccessful();
        }
        finally
        {
            sqlitedatabase.endTransaction();
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TableInfo table = getTableInfo(uri);
        // A table URI has one path segment, as in /audiocutter, and the row form has two, as in
        // /audiocutter/5, where 5 is the value bound to the added _id test.
        if (uri.getPathSegments().size() > 1) {
            // A single row's URI, such as insert returns, adds its id to the selection.
            selection = DatabaseUtils.concatenateWhere(selection, TableInfo._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        int result = db.delete(table.getTableName(), selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        context.getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public String getType(Uri uri) {

        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TableInfo table = getTableInfo(uri);
        long rowId = db.insert(table.getTableName(), null, values);
        // SQLiteDatabase.insert returns -1 on failure, and then null comes back with no
        // notification; on success a new row id of 7 gives the URI with /7 appended, while
        // observers of the table URI are notified.
        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            context.getContentResolver().notifyChange(uri, null);
            return insertUri;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        registerTables(tables);

        // Each table answers both its directory URI and single rows by id
        for (int ii = 0; ii < tables.size(); ii++) {
            TableInfo table = tables.valueAt(ii);
            int key = tables.keyAt(ii);
            String URIdir = table.getUri().getPath();
            // getPath gives "/audiocutter"; dropping everything up to the first slash leaves
            // "audiocutter", the path form addURI expects.
            URIdir = URIdir.substring(URIdir.indexOf("/") + 1, URIdir.length());
            uriMatcher.addURI(table.getUri().getAuthority(), URIdir, key);
            // The id form uses the same key; query, update and delete add the id to the selection.
            uriMatcher.addURI(table.getUri().getAuthority(), URIdir + "/#", key);
        }

        // Created last, after the tables are registered; the database itself is opened lazily by
        // the first getReadableDatabase or getWritableDatabase call, which is when
        // DbHelper.onCreate or onUpgrade runs.
        dbHelper = new DbHelper(this, context, getDbName(), null,
                getDbVersion());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        TableInfo table = getTableInfo(uri);
        qBuilder.setTables(table.getTableName());
        if (uri.getPathSegments().size() > 1) {
            // As in delete, a single row's URI adds its id to the selection.
            selection = DatabaseUtils.concatenateWhere(selection, TableInfo._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }


        Cursor cursor = qBuilder.query(dbHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor != null) {
            // The cursor is registered for change notifications on this URI, so notifyChange from
            // the write methods can tell it to reload.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TableInfo table = getTableInfo(uri);
        if (uri.getPathSegments().size() > 1) {
            // As in delete, a single row's URI adds its id to the selection.
            selection = DatabaseUtils.concatenateWhere(selection, TableInfo._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        // Returns the number of rows changed; observers are notified even when it is zero.
        int result = db.update(table.getTableName(), values, selection,
                selectionArgs);
        context.getContentResolver().notifyChange(uri, null);

        return result;
    }
}
