// Stand-in for the phone's own call-log provider (authority call_log), which a device has and Robolectric lacks.
// Register it with Robolectric.setupContentProvider(CallLogProvider.class, "call_log").
// An SQLite table of calls with the columns of CallLog.Calls: query (with selection, sort order and the "limit"
// parameter that CallLog.Calls.getLastOutgoingCall uses), insert, update and delete on calls and calls/#.
package phone.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {

    public static final String AUTHORITY = "call_log";
    private static final int CALLS = 1;
    private static final int CALLS_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calls", CALLS);
        // Only calls and calls/# are matched, so a query, update or delete on
        // CallLog.Calls.CONTENT_FILTER_URI with a number throws here, while a phone's provider
        // answers it.
        MATCHER.addURI(AUTHORITY, "calls/#", CALLS_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin_calllog.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER, type INTEGER,"
                        + " new INTEGER NOT NULL DEFAULT 1, is_read INTEGER NOT NULL DEFAULT 0, name TEXT,"
                        + " numbertype INTEGER, numberlabel TEXT, countryiso TEXT, geocoded_location TEXT,"
                        + " lookup_uri TEXT, matched_number TEXT, normalized_number TEXT, formatted_number TEXT,"
                        + " photo_id INTEGER NOT NULL DEFAULT 0, photo_uri TEXT, voicemail_uri TEXT,"
                        + " subscription_component_name TEXT, subscription_id TEXT, features INTEGER NOT NULL DEFAULT 0,"
                        + " data_usage INTEGER, last_modified INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The condition a URI adds: a row id for calls/#. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return selection;
            case CALLS_ID:
                return selection == null || selection.trim().isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The arguments for where(): the row id of calls/# first. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != CALLS_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("calls");
        String limit = uri.getQueryParameter("limit");
        String offset = uri.getQueryParameter("offset");
        if (limit != null && offset != null) {
            limit = offset + "," + limit;
        }
        Cursor cursor = qb.query(helper.getReadableDatabase(), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder == null ? "date DESC" : sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == CALLS_ID ? "vnd.android.cursor.item/calls" : "vnd.android.cursor.dir/calls";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow("calls", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/calls"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("calls", values, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("calls", where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
