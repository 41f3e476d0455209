/*
 * Reads the call log newest first into CallLogEntry objects, taking either all rows or only missed
 * calls. It then folds runs of neighbouring rows with the same number and type into one counted
 * entry, skipping merges for IDs found in the tblreject table. getAll adds to the _Alllist made in
 * the constructor, so each call on one instance appends to earlier results.
 */
package universal.technology.tool.xcallerscreen.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.database.DataBase;

public class GetAllrecentitems {
    ArrayList<CallLogEntry> _Alllist;
    Context _ctx;
    /**
     * The column order is fixed here because getAll reads rows by position, from getString(0) to
     * getString(4).
     */
    String[] _CALL_LOG_PROJECTION = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NUMBER_TYPE};

    public GetAllrecentitems(Context ctx) {
        _Alllist = new ArrayList<CallLogEntry>();
        _ctx = ctx;
    }

    /**
     * Opens the database on every call and walks tblreject row by row, returning true on the first
     * contact_id equal to id ignoring case. An empty table or any exception yields false.
     */
    private Boolean checkreject(String id) {
        try {
            DataBase db = new DataBase(_ctx);
            db.open();
            Cursor mcursor = db.fetchAll("tblreject");
            if (mcursor != null && mcursor.getCount() > 0) {
                while (mcursor.moveToNext()) {
                    String contact_id = mcursor.getString(mcursor.getColumnIndex("contact_id"));
                    if (contact_id.equalsIgnoreCase(id)) {
                        mcursor.close();
                        db.close();
                        return true;
                    }
                }
            }
            if (mcursor != null) mcursor.close();
            db.close();
        } catch (Exception e) {
            Log.i("", "" + e);
        }
        return false;
    }


    public ArrayList<CallLogEntry> getAll(int n) {
        // 0=0 is a selection that matches every row. n == 1 narrows it to type 3, the missed-call
        // type in CallLog.Calls.
        String call_type = "0=0";

        if (n == 1)
            call_type = "type=3";

        try {
            int success = ContextCompat.checkSelfPermission(_ctx, Manifest.permission.READ_CALL_LOG);

            if (success != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(_ctx, "Permission denied", Toast.LENGTH_SHORT).show();
            } else {
                Cursor cursor = _ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, _CALL_LOG_PROJECTION, call_type, null, CallLog.Calls.DATE + " DESC");

                if (cursor != null && cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        _Alllist.add(new CallLogEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), 1));
                    }
                }
                if (cursor != null) cursor.close();
                // Merge consecutive entries with the same number and type into one entry
                for (int i = 0; i < _Alllist.size(); i++) {
                    for (int j = i + 1; j < _Alllist.size(); j++) {
                        // Only adjacent runs merge, because the else break ends the scan at the
                        // first row that differs. For numbers A,A,B,A the result is A with count
                        // 2, then B, then A with count 1. checkreject gets entry i's current _ID,
                        // which after a merge is a joined list such as 12,13.
                        if (PhoneNumberUtils.compare(_Alllist.get(i).getNUMBER(), _Alllist.get(j).getNUMBER()) && checkreject(_Alllist.get(i).get_ID()) == false && _Alllist.get(i).getTYPE().equalsIgnoreCase(_Alllist.get(j).getTYPE())) {
                            _Alllist.get(i).setCOUNT(_Alllist.get(i).getCOUNT() + 1);
                            _Alllist.get(i).set_ID(_Alllist.get(i).get_ID() + "," + _Alllist.get(j).get_ID());
                            _Alllist.remove(j);

                            // remove shifts the next row into index j, so stepping back keeps that
                            // row from being skipped.
                            j--;
                        } else
                            break;
                    }
                }

            }
        } catch (NullPointerException e) {
            Log.i("", "" + e);

        } catch (Exception e) {

        }
        return _Alllist;
    }
}
