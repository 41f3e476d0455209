// Stand-in for the phone's own contacts provider (authority com.android.contacts), which a device has and
// Robolectric lacks. Register it with Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
// An SQLite store of contacts, raw contacts and data rows, answering the URIs of ContactsContract that the app
// uses: Contacts (by id, by lookup key, photo and display_photo), RawContacts, Data, Phone and Email rows, the
// Phone filter and PhoneLookup by number (the last 7 digits must match, as on a phone). Inserts go through
// RawContacts and Data as on a phone; a contact's name and photo follow its raw contacts' rows, and a raw contact of
// another account joins the contact with the same name. Updates (e.g. STARRED) and deletes work by URI and selection.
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
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";
    static final String MIME_NAME = "vnd.android.cursor.item/name";
    static final String MIME_PHONE = "vnd.android.cursor.item/phone_v2";
    static final String MIME_EMAIL = "vnd.android.cursor.item/email_v2";
    static final String MIME_PHOTO = "vnd.android.cursor.item/photo";

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_ID_PHOTO = 3;
    private static final int CONTACTS_ID_DISPLAY_PHOTO = 4;
    private static final int CONTACTS_LOOKUP = 5;
    private static final int CONTACTS_LOOKUP_ID = 6;
    private static final int RAW_CONTACTS = 10;
    private static final int RAW_CONTACTS_ID = 11;
    private static final int DATA = 20;
    private static final int DATA_ID = 21;
    private static final int PHONES = 22;
    private static final int PHONES_ID = 23;
    private static final int PHONES_FILTER = 24;
    private static final int EMAILS = 25;
    private static final int EMAILS_ID = 26;
    private static final int PHONE_LOOKUP = 30;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACTS_ID_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/#/display_photo", CONTACTS_ID_DISPLAY_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", CONTACTS_LOOKUP);
        // A lookup URI with an id matches here only a contact that has both that key and that id,
        // so a stale id gives an empty cursor; a phone's provider falls back to the key alone when
        // the id no longer fits.
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
        MATCHER.addURI(AUTHORITY, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/#", EMAILS_ID);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String PHOTO_URI_BASE = "content://" + AUTHORITY + "/contacts/";

    /**
     * In this view display_name_alt and sort_key repeat display_name, and in_visible_group is
     * always 1; a phone's provider puts the family name first in the alternative name and works
     * out visibility from groups and accounts.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
                    + " photo_id INTEGER, starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                    + " last_time_contacted INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
                    + " send_to_voicemail INTEGER NOT NULL DEFAULT 0, pinned INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                    + " account_type TEXT, sourceid TEXT, display_name TEXT, starred INTEGER NOT NULL DEFAULT 0,"
                    + " deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                    + " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
                    + " data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB,"
                    + " min_match TEXT)",
            "CREATE VIEW view_contacts AS SELECT c._id AS _id, c.lookup AS lookup, c.display_name AS display_name,"
                    + " c.display_name AS display_name_alt, c.display_name AS sort_key, c.photo_id AS photo_id,"
                    + " CASE WHEN c.photo_id IS NULL THEN NULL ELSE '" + PHOTO_URI_BASE + "' || c._id || '/display_photo' END AS photo_uri,"
                    + " CASE WHEN c.photo_id IS NULL THEN NULL ELSE '" + PHOTO_URI_BASE + "' || c._id || '/photo' END AS photo_thumb_uri,"
                    + " c.starred AS starred, c.times_contacted AS times_contacted,"
                    + " c.last_time_contacted AS last_time_contacted, c.custom_ringtone AS custom_ringtone,"
                    + " c.send_to_voicemail AS send_to_voicemail, c.pinned AS pinned, 1 AS in_visible_group,"
                    + " EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + " WHERE r.contact_id = c._id AND d.mimetype = '" + MIME_PHONE + "') AS has_phone_number"
                    + " FROM contacts c",
            "CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype,"
                    + " d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, d.data_version AS data_version,"
                    + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5,"
                    + " d.data6 AS data6, d.data7 AS data7, d.data8 AS data8, d.data9 AS data9, d.data10 AS data10,"
                    + " d.data11 AS data11, d.data12 AS data12, d.data13 AS data13, d.data14 AS data14, d.data15 AS data15,"
                    + " d.min_match AS min_match, r.contact_id AS contact_id, r.account_name AS account_name,"
                    + " r.account_type AS account_type, r.sourceid AS sourceid, c.lookup AS lookup,"
                    + " c.display_name AS display_name, c.display_name_alt AS display_name_alt, c.sort_key AS sort_key,"
                    + " c.photo_id AS photo_id, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
                    + " c.starred AS starred, c.times_contacted AS times_contacted,"
                    + " c.last_time_contacted AS last_time_contacted, c.custom_ringtone AS custom_ringtone,"
                    + " c.send_to_voicemail AS send_to_voicemail, c.in_visible_group AS in_visible_group,"
                    + " c.has_phone_number AS has_phone_number"
                    + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + " JOIN view_contacts c ON r.contact_id = c._id WHERE r.deleted = 0",
    };

    /** PhoneLookup rows: one per phone row whose number matches (the ? is the number's last 7 digits). */
    private static final String PHONE_LOOKUP_TABLE = "(SELECT contact_id AS _id, contact_id, _id AS data_id, lookup,"
            + " display_name, starred, photo_id, photo_uri, photo_thumb_uri, has_phone_number, times_contacted,"
            + " last_time_contacted, custom_ringtone, send_to_voicemail, in_visible_group, data1 AS number,"
            + " data2 AS type, data3 AS label, data4 AS normalized_number FROM view_data"
            + " WHERE mimetype = ? AND min_match = ?)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Digits of a number (with a leading + kept). */
    static String normalize(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (Character.isDigit(ch) || (ch == '+' && sb.length() == 0)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** The last 7 digits, by which two numbers are taken as the same; "-" (matching nothing) without digits. */
    static String minMatch(String number) {
        String digits = normalize(number).replace("+", "");
        if (digits.isEmpty()) {
            return "-";
        }
        return digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
    }

    private static String[] concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] part : parts) {
            if (part != null) {
                all.addAll(Arrays.asList(part));
            }
        }
        return all.toArray(new String[0]);
    }

    private static String and(String where, String selection) {
        if (selection == null || selection.trim().isEmpty()) {
            return where;
        }
        return where == null ? selection : "(" + where + ") AND (" + selection + ")";
    }

    /** What a URI addresses: a table or view, a fixed condition and its arguments. */
    private static final class Target {
        String table;
        String where;
        String[] args = new String[0];
        String[] tableArgs = new String[0];

        Target(String table, String where, String... args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }
    }

    private Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return new Target("view_contacts", null);
            case CONTACTS_ID:
                return new Target("view_contacts", "_id = ?", seg.get(1));
            case CONTACTS_LOOKUP:
                return new Target("view_contacts", "lookup = ?", seg.get(2));
            case CONTACTS_LOOKUP_ID:
                return new Target("view_contacts", "lookup = ? AND _id = ?", seg.get(2), seg.get(3));
            case CONTACTS_ID_PHOTO:
                return new Target("view_data", "_id = (SELECT photo_id FROM contacts WHERE _id = ?)", seg.get(1));
            case RAW_CONTACTS:
                return new Target("raw_contacts", null);
            case RAW_CONTACTS_ID:
                return new Target("raw_contacts", "_id = ?", seg.get(1));
            case DATA:
                return new Target("view_data", null);
            case DATA_ID:
                return new Target("view_data", "_id = ?", seg.get(1));
            case PHONES:
                return new Target("view_data", "mimetype = ?", MIME_PHONE);
            case PHONES_ID:
                return new Target("view_data", "mimetype = ? AND _id = ?", MIME_PHONE, seg.get(2));
            case PHONES_FILTER: {
                String query = seg.size() > 3 ? seg.get(3) : "";
                if (query.trim().isEmpty()) {
                    return new Target("view_data", "mimetype = ?", MIME_PHONE);
                }
                String digits = normalize(query).replace("+", "");
                // The filter matches the whole display name only from its start, so "smi" finds
                // "Smith Ann" but not "Ann Smith" here, unlike a phone's provider, which also
                // matches a later word of the name.
                return new Target("view_data", "mimetype = ? AND (min_match = ? OR display_name LIKE ?"
                        + " OR (? <> '' AND replace(data4, '+', '') LIKE ?))",
                        MIME_PHONE, minMatch(query), query + "%", digits, digits + "%");
            }
            case EMAILS:
                return new Target("view_data", "mimetype = ?", MIME_EMAIL);
            case EMAILS_ID:
                return new Target("view_data", "mimetype = ? AND _id = ?", MIME_EMAIL, seg.get(2));
            case PHONE_LOOKUP: {
                Target t = new Target(PHONE_LOOKUP_TABLE, null);
                t.tableArgs = new String[]{MIME_PHONE, minMatch(seg.get(1))};
                return t;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t.table);
        if (t.where != null) {
            qb.appendWhere(t.where);
        }
        Cursor cursor = qb.query(helper.getReadableDatabase(), projection, selection,
                concat(t.tableArgs, t.args, selectionArgs), null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_LOOKUP:
                return "vnd.android.cursor.dir/contact";
            case CONTACTS_ID:
            case CONTACTS_LOOKUP_ID:
                return "vnd.android.cursor.item/contact";
            case CONTACTS_ID_PHOTO:
            case CONTACTS_ID_DISPLAY_PHOTO:
                return "image/jpeg";
            case RAW_CONTACTS:
                return "vnd.android.cursor.dir/raw_contact";
            case RAW_CONTACTS_ID:
                return "vnd.android.cursor.item/raw_contact";
            case PHONES:
            case PHONES_FILTER:
                return "vnd.android.cursor.dir/phone_v2";
            case PHONES_ID:
                return MIME_PHONE;
            case EMAILS:
                return "vnd.android.cursor.dir/email_v2";
            case EMAILS_ID:
                return MIME_EMAIL;
            case DATA:
                return "vnd.android.cursor.dir/data";
            // data/# falls through to null here, where a phone's provider gives that row's own
            // MIME type.
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        Uri result;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                v.remove("contact_id");
                long rawId = db.insertOrThrow("raw_contacts", null, v);
                ContentValues contact = new ContentValues();
                contact.put("lookup", "0r" + rawId);
                contact.put("starred", v.getAsInteger("starred") == null ? 0 : v.getAsInteger("starred"));
                long contactId = db.insertOrThrow("contacts", null, contact);
                ContentValues link = new ContentValues();
                link.put("contact_id", contactId);
                db.update("raw_contacts", link, "_id = ?", new String[]{String.valueOf(rawId)});
                refreshRawContact(db, rawId);
                result = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/raw_contacts"), rawId);
                break;
            }
            case DATA: {
                if (MIME_PHONE.equals(v.getAsString("mimetype"))) {
                    v.put("min_match", minMatch(v.getAsString("data1")));
                    if (v.getAsString("data4") == null) {
                        // data4 gets only the digits of data1 here, while a phone's provider
                        // stores the number in E.164 form for the device's country, so a local
                        // number without a + has no country code in this stub.
                        v.put("data4", normalize(v.getAsString("data1")));
                    }
                }
                long dataId = db.insertOrThrow("data", null, v);
                refreshRawContact(db, v.getAsLong("raw_contact_id"));
                result = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/data"), dataId);
                break;
            }
            default:
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    private List<Long> ids(SQLiteDatabase db, String sql, String[] args) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    ids.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return ids;
    }

    private List<Long> matching(SQLiteDatabase db, Uri uri, String column, String selection, String[] selectionArgs) {
        Target t = target(uri);
        String where = and(t.where, selection);
        return ids(db, "SELECT " + column + " FROM " + t.table + (where == null ? "" : " WHERE " + where),
                concat(t.tableArgs, t.args, selectionArgs));
    }

    private static String[] arg(long id) {
        return new String[]{String.valueOf(id)};
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID: {
                count = 0;
                for (long id : matching(db, uri, "_id", selection, selectionArgs)) {
                    count += db.update("contacts", values, "_id = ?", arg(id));
                    if (values.containsKey("starred")) {
                        ContentValues starred = new ContentValues();
                        starred.put("starred", values.getAsInteger("starred"));
                        db.update("raw_contacts", starred, "contact_id = ?", arg(id));
                    }
                }
                break;
            }
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID: {
                count = 0;
                for (long id : matching(db, uri, "_id", selection, selectionArgs)) {
                    count += db.update("raw_contacts", values, "_id = ?", arg(id));
                    refreshRawContact(db, id);
                }
                break;
            }
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID:
            case EMAILS:
            case EMAILS_ID: {
                count = 0;
                for (long id : matching(db, uri, "_id", selection, selectionArgs)) {
                    count += db.update("data", values, "_id = ?", arg(id));
                    String number = firstString(db, "SELECT data1 FROM data WHERE _id = ? AND mimetype = ?", String.valueOf(id), MIME_PHONE);
                    if (number != null) {
                        ContentValues mm = new ContentValues();
                        mm.put("min_match", minMatch(number));
                        db.update("data", mm, "_id = ?", arg(id));
                    }
                    String rawId = firstString(db, "SELECT raw_contact_id FROM data WHERE _id = ?", String.valueOf(id));
                    refreshRawContact(db, rawId == null ? null : Long.valueOf(rawId));
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID: {
                count = 0;
                for (long id : matching(db, uri, "_id", selection, selectionArgs)) {
                    // Rows are removed outright here; a phone's provider, for a caller that is not
                    // a sync adapter, only marks the raw contacts deleted, so they stay visible
                    // through RawContacts with DELETED set to 1.
                    db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", arg(id));
                    db.delete("raw_contacts", "contact_id = ?", arg(id));
                    count += db.delete("contacts", "_id = ?", arg(id));
                }
                break;
            }
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID: {
                count = 0;
                for (long id : matching(db, uri, "_id", selection, selectionArgs)) {
                    String contactId = firstString(db, "SELECT contact_id FROM raw_contacts WHERE _id = ?", String.valueOf(id));
                    // The raw contact is removed at once here, where a phone's provider only sets
                    // DELETED for a caller that is not a sync adapter.
                    db.delete("data", "raw_contact_id = ?", arg(id));
                    count += db.delete("raw_contacts", "_id = ?", arg(id));
                    if (contactId != null) {
                        refreshContact(db, Long.parseLong(contactId));
                    }
                }
                break;
            }
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID:
            case EMAILS:
            case EMAILS_ID: {
                count = 0;
                for (long id : matching(db, uri, "_id", selection, selectionArgs)) {
                    String rawId = firstString(db, "SELECT raw_contact_id FROM data WHERE _id = ?", String.valueOf(id));
                    count += db.delete("data", "_id = ?", arg(id));
                    refreshRawContact(db, rawId == null ? null : Long.valueOf(rawId));
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private String firstString(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Sets a raw contact's name from its name row (else its first number or email), lets it join a contact of
     * another account with that name, and refreshes its contact.
     */
    private void refreshRawContact(SQLiteDatabase db, Long rawId) {
        if (rawId == null) {
            return;
        }
        String id = String.valueOf(rawId);
        // Only name, phone and email rows give a display name here; a phone's provider also
        // prefers a nickname or organization over a number, and splits a bare name into given and
        // family parts, which this stub never does.
        String name = firstString(db, "SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ? AND data1 IS NOT NULL ORDER BY _id", id, MIME_NAME);
        boolean hasNameRow = name != null;
        if (name == null) {
            name = firstString(db, "SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ? AND data1 IS NOT NULL ORDER BY _id", id, MIME_PHONE);
        }
        if (name == null) {
            name = firstString(db, "SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ? AND data1 IS NOT NULL ORDER BY _id", id, MIME_EMAIL);
        }
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        db.update("raw_contacts", v, "_id = ?", new String[]{id});
        String contactId = firstString(db, "SELECT contact_id FROM raw_contacts WHERE _id = ?", id);
        if (contactId == null) {
            return;
        }
        if (hasNameRow) {
            String alone = firstString(db, "SELECT COUNT(*) FROM raw_contacts WHERE contact_id = ?", contactId);
            // Raw contacts are joined only on an equal display name, and only a lone raw contact
            // with a name row moves; a phone's aggregator also matches contacts on numbers, emails
            // and nicknames.
            String join = firstString(db, "SELECT c._id FROM contacts c WHERE c._id <> ? AND c.display_name = ?"
                    + " AND NOT EXISTS (SELECT 1 FROM raw_contacts r, raw_contacts me WHERE me._id = ? AND r.contact_id = c._id"
                    + " AND IFNULL(r.account_type, '') = IFNULL(me.account_type, '')"
                    + " AND IFNULL(r.account_name, '') = IFNULL(me.account_name, '')) ORDER BY c._id", contactId, name, id);
            if ("1".equals(alone) && join != null) {
                ContentValues link = new ContentValues();
                link.put("contact_id", Long.parseLong(join));
                db.update("raw_contacts", link, "_id = ?", new String[]{id});
                db.delete("contacts", "_id = ?", new String[]{contactId});
                contactId = join;
            }
        }
        refreshContact(db, Long.parseLong(contactId));
    }

    /** Takes a contact's name and photo from its raw contacts; removes it when none is left. */
    private void refreshContact(SQLiteDatabase db, long contactId) {
        String id = String.valueOf(contactId);
        if (firstString(db, "SELECT _id FROM raw_contacts WHERE contact_id = ?", id) == null) {
            db.delete("contacts", "_id = ?", new String[]{id});
            return;
        }
        ContentValues v = new ContentValues();
        v.put("display_name", firstString(db, "SELECT r.display_name FROM raw_contacts r WHERE r.contact_id = ?"
                + " AND r.display_name IS NOT NULL ORDER BY EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id"
                + " AND d.mimetype = ?) DESC, r._id", id, MIME_NAME));
        String photoId = firstString(db, "SELECT d._id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " WHERE r.contact_id = ? AND d.mimetype = ? AND d.data15 IS NOT NULL ORDER BY d._id", id, MIME_PHOTO);
        v.put("photo_id", photoId == null ? null : Long.valueOf(photoId));
        db.update("contacts", v, "_id = ?", new String[]{id});
    }

    /** Contact photos (contacts/#/photo, contacts/#/display_photo, data/# of a photo row) as files. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> seg = uri.getPathSegments();
        String sql;
        String arg;
        String[] args;
        // Both photo URIs return the same data15 blob, and mode is ignored, so the file is always
        // read-only; a phone's provider serves display_photo from its full-size photo store and
        // lets it be written.
        switch (MATCHER.match(uri)) {
            case CONTACTS_ID_PHOTO:
            case CONTACTS_ID_DISPLAY_PHOTO:
                sql = "SELECT d.data15 FROM data d JOIN contacts c ON d._id = c.photo_id WHERE c._id = ?";
                arg = seg.get(1);
                break;
            case DATA_ID:
                sql = "SELECT data15 FROM data WHERE _id = ? AND mimetype = ?";
                arg = seg.get(1);
                break;
            default:
                throw new FileNotFoundException("No file at " + uri);
        }
        args = sql.endsWith("mimetype = ?") ? new String[]{arg, MIME_PHOTO} : new String[]{arg};
        byte[] photo = null;
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            if (c.moveToFirst()) {
                photo = c.getBlob(0);
            }
        } finally {
            c.close();
        }
        if (photo == null) {
            throw new FileNotFoundException("No photo at " + uri);
        }
        try {
            File file = File.createTempFile("photo", ".img", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(photo);
            } finally {
                out.close();
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return pfd;
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }
}
