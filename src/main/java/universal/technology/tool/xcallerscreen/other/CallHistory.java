/*
 * Reads the whole call log newest first and keeps the rows whose number matches the one passed in,
 * then shows them through Customlistadapter. When the list ends up empty, a "no history" text
 * shows instead. If READ_CALL_LOG is missing, loading waits for the permission result. A denial
 * shows only the empty text. Back and the toolbar Up button both finish the screen with a
 * slide-out animation.
 */
package universal.technology.tool.xcallerscreen.other;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Customlistadapter;
import universal.technology.tool.xcallerscreen.helpers.CallLogEntry;

/**
 * Every call-log entry of one number, newest first. Callfullinfo opens it with the extra "id"
 * holding the phone number.
 */
public class CallHistory extends AppCompatActivity {

    ListView _ListHistory;
    TextView _TextNoHistory;
    String _Number;
    ArrayList<CallLogEntry> _Alllist = new ArrayList<CallLogEntry>();
    /**
     * Cursor columns are read by position in loadhistory: 0 _ID, 1 NUMBER, 2 DATE, 3 TYPE, 4
     * CACHED_NUMBER_TYPE. Reordering this array changes what each CallLogEntry field receives.
     */
    String[] _CALL_LOG_PROJECTION = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NUMBER_TYPE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Call History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _ListHistory = (ListView) findViewById(R.id.list_history);
        _TextNoHistory = (TextView) findViewById(R.id.nohistory);
        // When the extra is absent, _Number is null, no row passes the filter and the empty text
        // shows.
        _Number = getIntent().getStringExtra("id");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 1);
        } else {
            loadhistory();
        }
    }

    /**
     * Rows are compared with PhoneNumberUtils.compare, so a stored "+1 555-0100" still belongs to
     * the number "+15550100" shown on the call details screen.
     */
    private void loadhistory() {
        _Alllist.clear();
        // No selection is passed to the query, so every call is fetched. The number match is done
        // row by row in Java because the loose comparison cannot be expressed as an SQL equality.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, _CALL_LOG_PROJECTION, null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (_Number != null && PhoneNumberUtils.compare(_Number, cursor.getString(1))) {
                    // Arguments follow the projection indices listed on the array above.
                    _Alllist.add(new CallLogEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), 1));
                }
            }
            cursor.close();
        }
        // A new adapter is set on every load, so a second load after a permission grant replaces
        // the first list rather than appending to it.
        _ListHistory.setAdapter(new Customlistadapter(this, _Alllist));
        _TextNoHistory.setVisibility(_Alllist.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. The first grant result alone decides whether to load.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadhistory();
        } else {
            // On denial no adapter is set, so the list stays blank under the visible empty text.
            _TextNoHistory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish so the slide-out-right animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so it gets the same animation. super is still called
            // afterwards and its result returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
