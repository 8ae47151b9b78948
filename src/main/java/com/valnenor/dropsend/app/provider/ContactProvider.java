/*
 * Exposes the contacts table of the app's SQLite database through a content URI, for either the
 * whole table or a single row addressed by a numeric id. Each operation matches the URI against
 * the two registered patterns and runs SQL through the helper created in onCreate. Writes then
 * notify observers of that URI, so cursors registered by query can refresh.
 */
package com.valnenor.dropsend.app.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class ContactProvider extends ContentProvider {

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/contact";
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/contacts";

    private static final String AUTHORITY = "com.valnenor.dropsend.provider.contacts";
    private static final String BASE_PATH = "contacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    private static final int URI_CONTACTS = 1;
    private static final int URI_CONTACTS_ID = 2;

    /**
     * With NO_MATCH as the default, an unknown URI returns -1, which every switch sends to its
     * default branch and an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private Db.MyDbHelper database;

    static
    {
        URI_MATCHER.addURI(AUTHORITY, BASE_PATH, URI_CONTACTS);
        // The "#" wildcard matches only a numeric segment, so "contacts/12" maps to the single-row
        // case while "contacts/abc" matches nothing.
        URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#", URI_CONTACTS_ID);
    }

    @Override
    public boolean onCreate() {
        // The database itself is opened lazily by the first getWritableDatabase call inside an
        // operation; returning true reports a successful start.
        database = new Db.MyDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Rejects the call before any SQL runs if the projection names a column other than the id
        // or the email. A null projection passes and selects all columns.
        checkColumnsExist(projection);

        queryBuilder.setTables(Database.Contacts.TABLE_NAME);

        int uriType = URI_MATCHER.match(uri);
        switch (uriType)
        {
            case URI_CONTACTS_ID:
                // For "contacts/12" this adds "_id=12", which the builder joins with AND to any
                // selection the caller passes.
                queryBuilder.appendWhere(Database.Contacts.ID + "=" + uri.getLastPathSegment());
                break;
            case URI_CONTACTS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor cursor = queryBuilder.query(database.getWritableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registering the request URI lets this cursor hear the notifyChange calls made after
        // inserts, updates and deletes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        long id = 0;

        switch (uriType)
        {
            // Inserts are accepted only on the table URI; an id URI throws.
            case URI_CONTACTS:
                id = db.insert(Database.Contacts.TABLE_NAME, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Fires even when the insert fails. In that case db.insert returns -1 and the result is
        // CONTENT_URI + "/-1".
        getContext().getContentResolver().notifyChange(uri, null);
        // The row URI is CONTENT_URI plus the returned id, so id 5 gives ".../contacts/5".
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;

        String id;

        switch (uriType)
        {
            case URI_CONTACTS:
                rowsDeleted = sqlDB.delete(Database.Contacts.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case URI_CONTACTS_ID:
                id = uri.getLastPathSegment();
                // Without a caller selection, only the id clause is used and selectionArgs are
                // dropped. Otherwise the caller's clause follows the id clause, e.g. "_id=3 and
                // email=?", with the caller's args binding the placeholders.
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(Database.Contacts.TABLE_NAME, Database.Contacts.ID + "=" + id, null);
                }
                else
                {
                    rowsDeleted = sqlDB.delete(Database.Contacts.TABLE_NAME, Database.Contacts.ID + "=" + id + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        String id;

        switch (uriType)
        {
            case URI_CONTACTS:
                rowsUpdated = sqlDB.update(Database.Contacts.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case URI_CONTACTS_ID:
                id = uri.getLastPathSegment();
                // Follows the same combination rule as delete: the id clause alone, or the id
                // clause joined with AND to the caller's selection.
                if (TextUtils.isEmpty(selection))
                {
                    rowsUpdated = sqlDB.update(Database.Contacts.TABLE_NAME, values, Database.Contacts.ID + "=" + id, null);

                }
                else
                {
                    rowsUpdated = sqlDB.update(Database.Contacts.TABLE_NAME, values, Database.Contacts.ID + "=" + id + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The notification is sent even when rowsUpdated is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Both sides become sets, so a projection that repeats a name passes as long as each distinct
     * name is in the allowed list.
     */
    private void checkColumnsExist(String[] projection)
    {
        String[] available = { Database.Contacts.ID, Database.Contacts.EMAIL };
        if (projection != null)
        {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns))
            {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
