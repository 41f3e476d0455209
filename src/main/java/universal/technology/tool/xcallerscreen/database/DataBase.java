/*
 * Wraps a SQLite database holding six tables for recordings, selected contacts, a main log,
 * blocked and rejected numbers, and speed dial. open() must run before any data method, because it
 * creates the helper and the writable sqLiteDb that they all use. The helper's onCreate builds
 * every table the first time the database file is created. Most data methods are synchronized on
 * the instance and pass their arguments straight to SQLiteDatabase.
 */
package universal.technology.tool.xcallerscreen.database;

import static universal.technology.tool.xcallerscreen.database.DataBaseField.Dial_no;
import static universal.technology.tool.xcallerscreen.database.DataBaseField.co_name;
import static universal.technology.tool.xcallerscreen.database.DataBaseField.co_number;
import static universal.technology.tool.xcallerscreen.database.DataBaseField.contact_id;
import static universal.technology.tool.xcallerscreen.database.DataBaseField.date;
import static universal.technology.tool.xcallerscreen.database.DataBaseField.path;
import static universal.technology.tool.xcallerscreen.database.DataBaseField.time;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public class DataBase {

    public static final String DATABASE_NAME = "os10callscreen";

    public static final String tbl_main = "tblmain";
    public static final String tbl_recording = "tblrecording";
    public static final String tbl_contact = "tblcontact";
    public static final String tbl_block = "tblblock";
    public static final String tbl_rejected = "tblreject";
    public static final String tbl_speeddial = "tblspeeddial";

    private static final int DATABASE_VERSION = 1;
    /**
     * Static, so each new DataBase overwrites it, and open() on any instance uses the most
     * recently given context.
     */
    private static Context HCtx = null;
    /**
     * Set by each DatabaseHelper constructor; onCreate uses it to show its failure toast.
     */
    static Context ct = null;
    public DatabaseHelper dbHelper;
    public SQLiteDatabase sqLiteDb;

    public DataBase(Context context) {
        HCtx = context;
    }

    /**
     * With the DataBaseField names this produces "create table tblmain(id INTEGER PRIMARY KEY
     * AUTOINCREMENT, name TEXT,number TEXT,time TEXT); ".
     */
    private static String buildReminderTableQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tbl_main);
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(co_name + " TEXT," + co_number + " TEXT," + time + " TEXT");
        sb.append("); ");
        return sb.toString();
    }
    /**
     * Blocked entries store a contact_id and a number, both as TEXT.
     */
    private static String buildblockTableQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tbl_block);
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(contact_id + " TEXT," + co_number + " TEXT"
        );
        sb.append("); ");
        return sb.toString();
    }
    /**
     * Uses the same columns as the block table, in tblreject.
     */
    private static String buildrejectTableQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tbl_rejected);
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(contact_id + " TEXT," + co_number + " TEXT"
        );
        sb.append("); ");
        return sb.toString();
    }
    /**
     * Maps a dial_no to a number, both as TEXT.
     */
    private static String buildspeedDialTableQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tbl_speeddial);
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(Dial_no + " TEXT," + co_number + " TEXT"
        );
        sb.append("); ");
        return sb.toString();
    }

    /**
     * tblcontact holds only a number column besides the id.
     */
    private static String buildselectedTableQuery() {

        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tbl_contact);
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(co_number + " TEXT");
        sb.append("); ");

        return sb.toString();

    }


    /**
     * Each recording row stores time, date, file path and number as TEXT.
     */
    private static String buildrecordingTableQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tbl_recording);
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(time + " TEXT,");
        sb.append(date + " TEXT," + path + " TEXT," + co_number + " TEXT");
        sb.append("); ");
        return sb.toString();
    }

    /**
     * Needs open() first, since dbHelper is only assigned there.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Counts the table's rows with a count query.
     */
    public synchronized int count_records(String table_name) {
        return (int) DatabaseUtils.queryNumEntries(sqLiteDb, table_name);
    }

    /**
     * True only when at least one row was removed; a null whereClause removes every row.
     */
    public synchronized boolean delete(String table_name, String whereClause) {
        return sqLiteDb.delete(table_name, whereClause, null) > 0;
    }

    public synchronized boolean delete(String table_name, String whereClause,
                                       String[] whereAgs) {

        return sqLiteDb.delete(table_name, whereClause, whereAgs) > 0;
    }
    public synchronized boolean delete_block(String table_name, String whereClause,
                                       String[] whereAgs) {

        return sqLiteDb.delete(table_name, whereClause, whereAgs) > 0;
    }

    public synchronized boolean delete_recording(String table_name, String whereClause,
                                                 String[] whereAgs) {

        return sqLiteDb.delete(table_name, whereClause, whereAgs) > 0;
    }

    public synchronized boolean deleteall(String table_name) {
        return sqLiteDb.delete(table_name, null, null) > 0;
    }

    /**
     * where is raw SQL with no bound arguments, and the caller owns and must close the returned
     * cursor.
     */
    public synchronized Cursor fetch(String table_name, String where) {
        return sqLiteDb.query(table_name, null, where, null, null, null,
                null);
    }

    /**
     * A query exception is only logged, in which case null is returned.
     */
    public synchronized Cursor fetchAll(String table_name) {
        Cursor cur = null;
        try {
            cur = sqLiteDb.query(table_name, null, null, null, null, null,
                    null);

        } catch (Exception e) {
            Log.i("EXE", "" + e);
        }
        return cur;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public synchronized long insert(String table_name,
                                    ContentValues initialValues) {
        return sqLiteDb.insert(table_name, null, initialValues);
    }

    /**
     * OPen the database
     */
    public DataBase open() {
        // On failure the exception is only logged and sqLiteDb stays null, yet this is still
        // returned, so new DataBase(ctx).open() can be chained.
        try {
            dbHelper = new DatabaseHelper(HCtx);
            sqLiteDb = dbHelper.getWritableDatabase();
        } catch (Exception e) {

            Log.i("open", "" + e);
        }
        return this;
    }

    /**
     * Returns every column of the rows matching where, with each ? bound from where_args in order.
     */
    public synchronized Cursor select(String table_name, String[] select_columns_name,
                                      String where, String[] where_args) {
        return sqLiteDb.query(table_name, null, where, where_args, null, null, null);
    }

    /**
     * Returns how many rows were changed.
     */
    public synchronized long update(String table_name, ContentValues args,
                                    String where) {
        return sqLiteDb.update(table_name, args, where, null);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            ct = context;
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Statements run in this order, and a SQLException stops at the failing one, so the
            // tables after it are not created and a toast is shown.
            try {

                db.execSQL(buildrecordingTableQuery());
                db.execSQL(buildselectedTableQuery());
                db.execSQL(buildReminderTableQuery());
                db.execSQL(buildblockTableQuery());
                db.execSQL(buildrejectTableQuery());
                db.execSQL(buildspeedDialTableQuery());
            } catch (SQLException e) {
                Toast.makeText(ct, "Table not created",
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
