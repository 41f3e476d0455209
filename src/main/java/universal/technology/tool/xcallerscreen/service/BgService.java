/*
 * A started service that, on each start, scans every row of tblmain. For each row whose time
 * column equals the current hour and minute, it posts a notification offering to dial or text that
 * row's number, then deletes the row. onCreate sets a repeating alarm that starts this service
 * again every 50 seconds, so the scan keeps running, and onDestroy starts it again when it is
 * stopped. The fields hold the current row's values while the loop runs.
 */
package universal.technology.tool.xcallerscreen.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;

public class BgService extends Service {

    Context _context;
    String _co_name = "";
    String _co_number = "";
    String _time = "";
    String _cur_time;
    int _id;
    Cursor _cursor;
    private int _mHour;
    private int _mMinute;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();

        // The first alarm fires now, then every 50,000 ms; the PendingIntent targets this service,
        // so each firing delivers another onStart.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                50000, PendingIntent.getService(this, 0, new Intent(this, BgService.class), 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent restartIntent = new Intent(this, BgService.class);
        // Starting itself from onDestroy brings the service back after it is stopped.
        startService(restartIntent);
    }

    /**
     * onStart runs on every start, both from the alarm and from startService.
     */
    @Override
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onStart(Intent intent, int startId) {

        DataBase db = new DataBase(getApplicationContext());

        db.open();

        // Each row is read for its id, name, number and time columns.
        _cursor = db.fetchAll("tblmain");
        if (_cursor != null && _cursor.getCount() > 0) {

            while (_cursor.moveToNext()) {
                _id = _cursor
                        .getInt(_cursor.getColumnIndex("id"));
                _co_name = _cursor
                        .getString(_cursor.getColumnIndex("name"));
                _co_number = _cursor
                        .getString(_cursor.getColumnIndex("number"));
                _time = _cursor
                        .getString(_cursor.getColumnIndex("time"));

                final Calendar now = Calendar.getInstance();
                int mHour = now.get(Calendar.HOUR_OF_DAY);
                int mMinute = now.get(Calendar.MINUTE);
                // Neither part is zero-padded: 9:05 becomes "9:5" and 14:30 stays "14:30", so a
                // row matches only if its time is stored in that same form.
                _cur_time = mHour + ":" + mMinute;

                if (_cur_time.equalsIgnoreCase(_time)) {

                    Intent msgIntent = new Intent(Intent.ACTION_VIEW);
                    msgIntent.setType("vnd.android-dir/mms-sms");
                    msgIntent.putExtra("address", _co_number);
                    // The prefilled text is always the literal "message".
                    msgIntent.putExtra("sms_body", "message");
                    msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Extras do not distinguish PendingIntents, so each row's id is its request code.
                    PendingIntent msgPending = PendingIntent.getActivity(
                            this, _id, msgIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent callIntent = new Intent();
                    callIntent.setAction(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + _co_number));
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 0 is enough here because the tel: data already makes each
                    // number's PendingIntent distinct; rows with the same number share one, which
                    // FLAG_UPDATE_CURRENT updates in place.
                    PendingIntent callPending = PendingIntent
                            .getActivity(this, 0, callIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    @SuppressWarnings("deprecation")
                    Notification notification = new Notification.Builder(this)
                            .setContentTitle("You have to call " + _co_name)
                            .setContentText(_co_number)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(callPending)
                            .addAction(R.drawable.call_small, "Call", callPending)
                            .addAction(R.drawable.msg_small, "Message",
                                    msgPending).setAutoCancel(true).build();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Same effect as setAutoCancel(true) above: tapping the notification dismisses
                    // it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    // One notification per row, so reminders due in the same minute all show.
                    notificationManager.notify(_id, notification);

                    // Deleting the row by id makes each reminder fire only once; the id is joined
                    // straight into the where clause.
                    db.open();
                    db.delete("tblmain", "id="
                            + _id, null);
                    db.close();

                }

            }
        }
        // Cursor and database are released after the scan, whether or not any row matched.
        _cursor.close();
        db.close();
    }
}
