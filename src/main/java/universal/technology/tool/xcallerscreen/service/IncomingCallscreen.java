/*
 * Runs the incoming-call screen as a started service. onStartCommand inflates a full-screen
 * system-alert overlay that can appear over the lock screen, fills in the caller's number, contact
 * name, photo and background, and wires the accept, decline, silence, quick-SMS, remind-me and
 * in-call control buttons. Call progress reaches it through four broadcast receivers registered in
 * onStartCommand and a PhoneStateListener that handles ringing; offhook() switches the overlay
 * into answered mode, starts the timer and may start recording. The overlay is detached and
 * re-added through WindowManager as the user moves to other screens, with ChatHeadService shown
 * meanwhile. Shared state such as the timer start, the offhook flag and the caller name lives in
 * the "pref" SharedPreferences file, and onDestroy undoes the receivers, timer, watcher and ringer
 * change.
 */
package universal.technology.tool.xcallerscreen.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.fragment.RecentListFragment;
import universal.technology.tool.xcallerscreen.helpers.AcceptCallMediaController;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;
import universal.technology.tool.xcallerscreen.other.ContactList;

/**
 * One instance handles one call. The overlay view, the timer handler, the phone listener and the
 * receivers all belong to it, and onDestroy releases them.
 */
public class IncomingCallscreen extends Service {

    /**
     * Static handle returned by getInstance(). It is assigned at the very end of onStartCommand,
     * after the overlay is added, so it stays null until the first start has completed.
     */
    private static IncomingCallscreen _cntx = null;
    /**
     * Set to true by the decline button after disconnectCall(). Because it is static, the value
     * outlives the instance that set it.
     */
    static boolean _declined = false;
    /**
     * View references are bound from activity_incoming_call_new in onStartCommand. offhook(),
     * disconnectCall() and the receivers touch them, so they depend on onStartCommand having
     * inflated the layout first.
     */
    RelativeLayout _answered_call_btn_decline, _blur_back;
    LinearLayout _incoming_lout_accept, _reminde_me_icon, _incoming_lout_decline, _message_icon, _lout_cancel,
            _lout_msg1, _lout_msg2, _lout_msg3, _lout_msg4, _lout_rm_cancel
            , _lout_rm1, _lout_rm2, _lout_rm3, _lout_rm4, _lout_rm5;
    ImageView _img_btn_speaker, _img_btn_mute, _img_btn_dial, _img_btn_record, _img_btn_addcall,
            _img_btn_contact, _answered_call_btn_image, _img_caller, _lout_lock_bg;
    RelativeLayout _lyout_btn_speaker, _lyout_btn_mute, _lyout_btn_dial, _lyout_btn_record,
            _lyout_btn_addcall, _lyout_btn_contact, _incoming_call_btn_decline
            , _incoming_call_btn_accept, _message_lout, _remind_lout, _silent;
    FrameLayout _lyout_contact, _lout_remindme, _lout_message;
    TextView _txt_msg1, _txt_msg2, _txt_msg3, _txt_msg4
            , _txt_rm1, _txt_rm2, _txt_rm3, _txt_rm4, _incoming_call_txt_caller_name
            , _incoming_call_txt_caller_mob_no, _incoming_call_txt_duration;
    RelativeLayout _incoming_rlout_functions;
    /**
     * _myView is added to _wm with _params and removed again several times per call. Adds and
     * removes have to alternate, because WindowManager throws when removing a view that is not
     * attached or adding one that already is.
     */
    WindowManager _wm;
    WindowManager.LayoutParams _params;
    View _myView;
    Typeface _font;
    PhoneCallListener _phoneListener;
    TelephonyManager _telephonyManager;
    /**
     * Loaded on demand in the panel listeners according to the Animation preference.
     */
    Animation _zoom_in, _zoom_out, _blink, _none, _rotate, _bounce
            , _fade_in, _fade_out, _slide_down, _slide_up;
    /**
     * The start intent is kept so PhoneCallListener can read its "flag" extra later.
     */
    Intent _intent;
    /**
     * The caller number shown on the overlay and used for contact lookups, recording selection,
     * reminders and SMS replies. onStartCommand takes it from the in_number preference, not from
     * the intent.
     */
    String _Outnumber = "";
    /**
     * SystemClock.uptimeMillis() value the call timer counts from. offhook() sets it fresh or
     * restores it from the startTime preference.
     */
    private long _StartTime = 0;
    /**
     * True after the contact button opened the contact list. It makes the next Home press restore
     * the overlay instead of hiding it.
     */
    Boolean _contact = false;
    /**
     * Created on the service's main thread, so updateTimerThread runs there and may update the
     * duration TextView.
     */
    private Handler _customHandler = new Handler();
    /**
     * Becomes "1" once the quick-message panel has been opened.
     */
    String _message = "0";
    /**
     * Ringer mode name captured when the overlay opens: "Silent", "Vibrate" or "Normal". onDestroy
     * uses it to put the ringer back after the silence button changed it; for any other mode it
     * stays empty and nothing is restored.
     */
    String _mode = "";
    /**
     * Becomes "1" once the reminder panel has been opened.
     */
    String _remind = "0";
    /**
     * Timer parts used by updateTimerThread. _timeInMilliseconds is the time since _StartTime, and
     * _updatedTime adds _timeSwapBuff to it before formatting.
     */
    long _timeInMilliseconds = 0L;
    long _timeSwapBuff = 0L;
    /**
     * True while the overlay is detached and the chat head stands in for it. Every path that
     * re-adds the view sets it back to false.
     */
    Boolean _touher = false;
    long _updatedTime = 0L;
    /**
     * Home-key watcher. It is started at the end of onStartCommand and stopped in onDestroy.
     */
    HomeWatcher watch;

    /**
     * Starts the RecordCall service with a "type" extra; this screen always passes "in". It skips
     * the start when RecordCall is already running, so an automatic start from offhook() followed
     * by a record tap does not send the recorder a second start command.
     */
    private void RecordCall(String type) {
        if (!isMyServiceRunning(RecordCall.class)) {
            Intent intent = new Intent(this.getApplicationContext(), RecordCall.class);
            intent.putExtra("type", type);
            this.startService(intent);
        }
    }

    /**
     * Stores a call-back reminder for the current caller in tblmain and then ends the call. The
     * due time is the current hour and minute plus time minutes, written as "H:M" without zero
     * padding. The arithmetic handles at most one hour of carry, which fits the reminder buttons'
     * values of 5, 10, 15, 30 and 60.
     */
    private void Remindme(int time) {
        String name;
        // getContactName returns null only when the provider gives no cursor, so that case is
        // stored as "Unknown".
        if (getContactName(this.getApplicationContext(), this._Outnumber) == null)
            name = "Unknown";
        else
            name = getContactName(this.getApplicationContext(), this._Outnumber);
        String dueTime;
        Integer hour, minute;
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int mins = calendar.get(Calendar.MINUTE);
        // Carries into the next hour. For example, 14:50 plus 15 gives 65 minutes, so hour 15 and
        // minute 5, stored as "15:5". An hour of 24 wraps to 0, so 23:55 plus 10 becomes "0:5".
        if (mins + time >= 60) {
            hour = hours + 1;
            if (hour >= 24) {
                hour = 00;
            }
            calendar.add(Calendar.MINUTE, time);
            minute = mins + time - 60;
        } else {
            hour = hours;
            calendar.add(Calendar.MINUTE, time);
            minute = mins + time;
        }
        dueTime = hour + ":" + minute;

        // The reminder row holds the display name, the raw number and the "H:M" due time.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", this._Outnumber);
        values.put("time", dueTime);
        // The database is opened and closed around this single insert.
        DataBase database = new DataBase(getApplicationContext());
        database.open();
        database.insert("tblmain", values);
        database.close();
        // Picking a reminder also rejects the call. disconnectCall() then removes the overlay and
        // stops the service.
        disconnectCall();

    }

    /**
     * Writes a string into the private "pref" file that the rest of the app also reads. commit()
     * blocks until the write is stored, so a read that follows sees the new value.
     */
    private void SavePreferences(String name, String value) {
        SharedPreferences.Editor editor = this.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Tells whether number matches any "number" in tblcontact, the list of selected contacts
     * offhook() uses when not every call is recorded. PhoneNumberUtils.compare treats differently
     * formatted forms of the same number as equal. An empty table or a null cursor yields false.
     */
    private Boolean checkselectedlist(String number) {
        String listNumber;
        DataBase database = new DataBase(this.getApplicationContext());
        database.open();
        Cursor cursor = database.fetchAll("tblcontact");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                listNumber = cursor.getString(cursor.getColumnIndex("number"));
                if (PhoneNumberUtils.compare(listNumber, number))
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Looks up a display name through the contacts provider's phone filter URI. It returns the
     * first match's name, "Unknown" when nothing matches or the query throws, and null only when
     * the provider returns no cursor. Callers check for null and substitute "Unknown" themselves.
     */
    public static String getContactName(Context context, String number) {
        String name = null;
        try {
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                } else {
                    name = "Unknown";
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            name = "Unknown";
        }
        return name;
    }

    /**
     * Gives other components the running service, or null before the first onStartCommand has
     * finished.
     */
    public static IncomingCallscreen getInstance() {
        return _cntx;
    }

    /**
     * Both getpreferences overloads read the same "pref" file that SavePreferences writes. This
     * one reads boolean entries such as auto_record_in and is_In_call.
     */
    private Boolean getpreferences(String name, Boolean defaultvalue) {
        SharedPreferences pref = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getBoolean(name, defaultvalue);
    }

    private String getpreferences(String name, String defaultvalue) {
        SharedPreferences pref = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(name, defaultvalue);
    }

    /**
     * Checks whether a service is running by comparing serviceClass's name with the class name of
     * each entry ActivityManager reports. It is used before starting RecordCall, BgService and
     * ChatHeadService, and to decide which way the record button toggles.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }

    /**
     * Switches the overlay into answered-call mode; it is called from onStartCommand when the call
     * was already picked up, and from the OFFHOOK receiver. It hides the SMS and reminder
     * shortcuts, may start recording and starts the timer. After 700 ms it swaps the ringing
     * controls for the hang-up button and the in-call function row, and it stores the offhook flag
     * as "true".
     */
    private void offhook() {
        _message_icon.setVisibility(View.GONE);
        _reminde_me_icon.setVisibility(View.GONE);
        // Recording starts automatically only when auto_record_in is on, which defaults to true.
        // With callrecord_all on it records every caller; otherwise it records only numbers in the
        // tblcontact list. The record button is drawn pressed to match.
        if (getpreferences(pref_keys.auto_record_in, true)) {
            if (getpreferences(pref_keys.callrecord_all, true)) {
                _img_btn_record.setImageResource(R.drawable.ic_record_call_press);
                _lyout_btn_record.setBackgroundResource(R.drawable.mute_press);
                RecordCall("in");
            } else if (checkselectedlist(_Outnumber)) {
                _img_btn_record.setImageResource(R.drawable.ic_record_call_press);
                _lyout_btn_record.setBackgroundResource(R.drawable.mute_press);
                RecordCall("in");
            }
        }
        try {
            // A stored startTime of "0" means no timer has run for this call, so a fresh uptime
            // base is saved. Otherwise the saved base is reused, so a redelivered start or a
            // second OFFHOOK continues the same count instead of restarting at zero. The IDEAL
            // receiver puts the value back to "0" when the call ends.
            if (getpreferences(pref_keys.startTime, "0").equalsIgnoreCase("0")) {
                _StartTime = SystemClock.uptimeMillis();
                SavePreferences(pref_keys.startTime, "" + _StartTime);
                _customHandler.postDelayed(updateTimerThread, 0);
            } else {
                _StartTime = Long.parseLong(getpreferences(pref_keys.startTime, "0"));
                _customHandler.postDelayed(updateTimerThread, 0);
            }
        } catch (NullPointerException e) {
            Log.i("", "" + e);
            _StartTime = Long.parseLong(getpreferences(pref_keys.startTime, "0"));
            _customHandler.postDelayed(updateTimerThread, 0);
        }

        // The control swap runs 700 ms after answering, on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                _incoming_lout_accept.setVisibility(_incoming_lout_accept.GONE);
                _incoming_lout_decline.setVisibility(_incoming_lout_decline.GONE);
                _silent.setVisibility(_silent.GONE);
                _answered_call_btn_decline.setVisibility(_answered_call_btn_decline.VISIBLE);
                _incoming_rlout_functions.setVisibility(_incoming_rlout_functions.VISIBLE);
                // The answered-call hang-up button ends the call through disconnectCall(), which
                // closes the overlay.
                _answered_call_btn_decline.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        disconnectCall();
                        finish();
                    }
                });

            }
        }, 700);
        SavePreferences(pref_keys.offhook, "true");

    }

    /**
     * Loads the caller's contact photo into _img_caller in two steps. PhoneLookup first resolves
     * the number to a contact lookup key. That contact's phone rows are then read for their photo
     * URIs, preferring the full photo over the thumbnail and keeping the values from the last row
     * read. A missing contact, a missing photo or any failure to read or decode the image ends
     * with the unknown_user_icon placeholder.
     */
    private void retrieveContactPhoto() {

        String full_uri = null, thumb_uri = null;
        String lookupKey = "";
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(_Outnumber));
            Cursor c = getContentResolver().query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY},
                    null, null, null);
            if (c.moveToFirst()) {
                c.moveToFirst();
                lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            }

            // When no contact matched, lookupKey still holds its initial value and the else branch
            // sets the placeholder.
            if (lookupKey != "") {
                Cursor cursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?",
                        new String[]{lookupKey}, null);

                while (cursor.moveToNext()) {
                    full_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
                    thumb_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI));
                }
                // The full-size photo URI wins whenever it is present; the thumbnail is used only
                // when it is null.
                String finaluri = null;
                if (full_uri != null) {
                    finaluri = full_uri;
                } else {
                    finaluri = thumb_uri;
                }
                cursor.close();

                // If both URIs were null, finaluri is null here. The call then throws and the
                // outer catch sets the placeholder.
                if (finaluri.equalsIgnoreCase("null")) {
                    _img_caller.setImageResource(R.drawable.unknown_user_icon);

                } else {
                    try {
                        _img_caller.setImageBitmap(
                                MediaStore.Images.Media.getBitmap(getContentResolver(),
                                        Uri.parse(finaluri)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        _img_caller.setImageResource(R.drawable.unknown_user_icon);
                    } catch (IOException e) {
                        e.printStackTrace();
                        _img_caller.setImageResource(R.drawable.unknown_user_icon);
                    }
                }
            } else {
                _img_caller.setImageResource(R.drawable.unknown_user_icon);
            }

        } catch (Exception e) {
            _img_caller.setImageResource(R.drawable.unknown_user_icon);
            Log.i("", "" + e);
        }
    }

    /**
     * Copies the first call-log entry into tblreject as contact_id and number. The entry comes
     * from the provider's default sort order, which puts the newest call first. Nothing is written
     * without READ_CALL_LOG permission, when the query returns no cursor, or when the log is
     * empty.
     */
    static void setrejectlist(Context context) {
        int count = 0;

        // read call log
        String[] projection = new String[]{CallLog.Calls._ID,
                CallLog.Calls.NUMBER};
        Uri calls = CallLog.Calls.CONTENT_URI;
        String order = CallLog.Calls.DEFAULT_SORT_ORDER;

        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED) {
            Cursor managedcursor = context.getContentResolver().query(calls, projection,
                    null, null, order);
            if (managedcursor != null) {
                count = managedcursor.getCount();
                Log.i("cursor.getCount()", "" + count);
                if (managedcursor != null && managedcursor.getCount() != 0) {
                    managedcursor.moveToFirst();
                    ContentValues values = new ContentValues();
                    values.put("contact_id", managedcursor.getString(0));
                    values.put("number", managedcursor.getString(1));
                    DataBase database = new DataBase(context.getApplicationContext());
                    database.open();
                    database.insert("tblreject", values);
                    database.close();
                }
            }
        }
    }


    /**
     * Shows the floating chat head while the full overlay is detached. If ChatHeadService is
     * already running, it is told through the "enable_avtar" broadcast. Otherwise it is started
     * with the number, the displayed caller name and the screen "in".
     */
    @SuppressLint("WrongConstant")
	private void showbackscreen() {
        if (isMyServiceRunning(ChatHeadService.class)) {
            sendBroadcast(new Intent("enable_avtar"));
        } else {
            Intent it = new Intent(this.getApplicationContext(), ChatHeadService.class);
            it.putExtra("Outnumber", _Outnumber);
            it.putExtra("name", _incoming_call_txt_caller_name.getText().toString());
            it.putExtra("screen", "in");
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startService(it);
        }
    }

    /**
     * Ends the current call through the hidden telephony interface, reached by reflection. The
     * ServiceManager's "phone" binder is turned into an ITelephony object through its nested
     * stub's asInterface, and endCall() is invoked on it. Before that, the decline buttons are
     * reset to their idle look. Any reflection failure is only printed, and finish() runs either
     * way, so the overlay closes even when the call could not be ended.
     */
    public void disconnectCall() {
        String serviceManagerClassName = "android.os.ServiceManager";
        String serviceMangerNativeClassName = "android.os.ServiceManagerNative";
        String telephonyClassName = "com.android.internal.telephony.ITelephony";

        try {
            _incoming_call_btn_decline.setBackgroundResource(R.drawable.declin_button_idel);
            _answered_call_btn_decline.setBackgroundResource(R.drawable.declin_button_idel);
            Class telephonyClass = Class.forName(telephonyClassName);
            // The first nested class of the telephony interface is taken as its stub, whose static
            // asInterface wraps a binder.
            Class telephonyStubClass = telephonyClass.getClasses()[0];
            Class serviceManagerClass = Class.forName(serviceManagerClassName);
            Class serviceManagerNativeClass = Class.forName(serviceMangerNativeClassName);
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
            Object telephonyObject = serviceMethod.invoke(null, retbinder);
            Method telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Closes the overlay. It sends "stop_avtar" to the chat head, detaches _myView and stops the
     * service, which leads to onDestroy. If a step throws, for example when the view is not
     * attached, the exception is logged and the remaining steps of the try are skipped.
     */
    public void finish() {
        try {
            this.sendBroadcast(new Intent("stop_avtar"));
            _wm.removeView(_myView);
            stopSelf();
        } catch (Exception e) {
            Log.i("err", "" + e);
        }
    }

    /**
     * Started-only service: binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Tears down what onStartCommand set up. unregisterReceiver throws for a receiver that was
     * never registered, so this relies on onStartCommand having run at least once.
     */
    @Override
    public void onDestroy() {
        AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // Puts back the ringer mode captured at start, which undoes the silence button.
        if (_mode.equalsIgnoreCase("Silent")) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (_mode.equalsIgnoreCase("Vibrate")) {
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else if (_mode.equalsIgnoreCase("Normal")) {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        // Stops the repeating duration update so it no longer touches the detached view.
        _customHandler.removeCallbacks(updateTimerThread);
        this.unregisterReceiver(this.close_incoming);
        this.unregisterReceiver(this.show_in_screen);
        this.unregisterReceiver(this.OFFHOOK);
        this.unregisterReceiver(this.IDEAL);
        this.watch.stopWatch();
        super.onDestroy();
    }

    /**
     * Builds and shows the overlay for one call, in this order: it registers the receivers,
     * inflates and binds the view, records the ringer mode, starts call-state listening, fills in
     * caller data, wires the buttons, and finally adds the view and publishes the instance.
     * START_REDELIVER_INTENT makes the system restart a killed service with this same intent.
     * Because of that, the timer start and offhook state are kept in preferences rather than only
     * in fields.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        _intent = intent;
        // These four registrations are matched by the unregisterReceiver calls in onDestroy.
        this.registerReceiver(this.close_incoming, new IntentFilter("close_incoming"));
        this.registerReceiver(this.show_in_screen, new IntentFilter("show_in_screen"));
        this.registerReceiver(this.OFFHOOK, new IntentFilter("OFFHOOK"));
        this.registerReceiver(this.IDEAL, new IntentFilter("IDEAL"));
        // Full-screen translucent system-alert window. FLAG_SHOW_WHEN_LOCKED lets it appear over
        // the keyguard. It is not marked FLAG_NOT_FOCUSABLE, so the view can take key focus, which
        // the Back key listener below relies on.
        _params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        localLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        localLayoutParams.x = 0;
        localLayoutParams.y = 0;
        localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        _params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        _wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view goes straight into WindowManager. It is made
        // focusable so it can receive key events.
        _myView = li.inflate(R.layout.activity_incoming_call_new, null);
        _myView.setFocusable(true);
        _myView.setFocusableInTouchMode(true);
        _incoming_call_txt_caller_mob_no = (TextView) _myView.findViewById(R.id.incoming_call_txt_caller_mob_no);
        _incoming_call_txt_caller_name = (TextView) _myView.findViewById(R.id.incoming_call_txt_caller_name);
        _incoming_call_txt_duration = (TextView) _myView.findViewById(R.id.incoming_call_txt_duration);
        _message_lout = (RelativeLayout) _myView.findViewById(R.id.message_lout);
        _remind_lout = (RelativeLayout) _myView.findViewById(R.id.remind_lout);
        _blur_back = (RelativeLayout) _myView.findViewById(R.id.lyout_blurback);
        _txt_msg1 = (TextView) _myView.findViewById(R.id.txt_msg1);
        _txt_msg2 = (TextView) _myView.findViewById(R.id.txt_msg2);
        _txt_msg3 = (TextView) _myView.findViewById(R.id.txt_msg3);
        _txt_msg4 = (TextView) _myView.findViewById(R.id.txt_msg4);
        _txt_rm1 = (TextView) _myView.findViewById(R.id.txt_rm1);
        _txt_rm2 = (TextView) _myView.findViewById(R.id.txt_rm2);
        _txt_rm3 = (TextView) _myView.findViewById(R.id.txt_rm3);
        _txt_rm4 = (TextView) _myView.findViewById(R.id.txt_rm4);
        _incoming_call_btn_decline = (RelativeLayout) _myView.findViewById(R.id.incoming_call_btn_decline);
        _incoming_call_btn_accept = (RelativeLayout) _myView.findViewById(R.id.incoming_call_btn_accept);
        _answered_call_btn_decline = (RelativeLayout) _myView.findViewById(R.id.answered_call_btn_decline);
        _incoming_rlout_functions = (RelativeLayout) _myView.findViewById(R.id.incoming_rlout_functions);
        _silent = (RelativeLayout) _myView.findViewById(R.id.silent);
        _lyout_btn_speaker = (RelativeLayout) _myView.findViewById(R.id.lyout_btn_speaker);
        _lyout_btn_mute = (RelativeLayout) _myView.findViewById(R.id.layout_btn_mute);
        _lyout_btn_dial = (RelativeLayout) _myView.findViewById(R.id.layout_btn_keypad);
        _lyout_btn_record = (RelativeLayout) _myView.findViewById(R.id.lyout_btn_record);
        _lyout_btn_addcall = (RelativeLayout) _myView.findViewById(R.id.layout_btn_addcall);
        _lyout_btn_contact = (RelativeLayout) _myView.findViewById(R.id.layout_btn_contect);
        _lout_lock_bg = (ImageView) _myView.findViewById(R.id.img_lock_bg);
        _incoming_lout_decline = (LinearLayout) _myView.findViewById(R.id.incoming_lout_decline);
        _incoming_lout_accept = (LinearLayout) _myView.findViewById(R.id.incoming_lout_accept);
        _lout_remindme = (FrameLayout) _myView.findViewById(R.id.lout_remindme);
        _lout_message = (FrameLayout) _myView.findViewById(R.id.lout_message);
        _lout_cancel = (LinearLayout) _myView.findViewById(R.id.lout_cancel);
        _lout_msg1 = (LinearLayout) _myView.findViewById(R.id.lout_msg1);
        _lout_msg2 = (LinearLayout) _myView.findViewById(R.id.lout_msg2);
        _lout_msg3 = (LinearLayout) _myView.findViewById(R.id.lout_msg3);
        _lout_msg4 = (LinearLayout) _myView.findViewById(R.id.lout_msg4);
        _lout_rm_cancel = (LinearLayout) _myView.findViewById(R.id.lout_rm_cancel);
        _lout_rm1 = (LinearLayout) _myView.findViewById(R.id.lout_rm1);
        _lout_rm2 = (LinearLayout) _myView.findViewById(R.id.lout_rm2);
        _lout_rm3 = (LinearLayout) _myView.findViewById(R.id.lout_rm3);
        _lout_rm4 = (LinearLayout) _myView.findViewById(R.id.lout_rm4);
        _lout_rm5 = (LinearLayout) _myView.findViewById(R.id.lout_rm5);
        _img_btn_speaker = (ImageView) _myView.findViewById(R.id.img_btn_speaker);
        _img_btn_mute = (ImageView) _myView.findViewById(R.id.img_btn_mute);
        _img_btn_dial = (ImageView) _myView.findViewById(R.id.img_btn_keypad);
        _img_btn_record = (ImageView) _myView.findViewById(R.id.img_btn_record);
        _img_btn_addcall = (ImageView) _myView.findViewById(R.id.img_btn_addcall);
        _img_btn_contact = (ImageView) _myView.findViewById(R.id.img_btn_contect);
        _answered_call_btn_image = (ImageView) _myView.findViewById(R.id.answered_call_btn_image);
        _reminde_me_icon = (LinearLayout) _myView.findViewById(R.id.reminde_me_icon);
        _message_icon = (LinearLayout) _myView.findViewById(R.id.message_icon);
        _img_caller = (ImageView) _myView.findViewById(R.id.in_img_caller);

        _font = Typeface.createFromAsset(this.getAssets(), "lightfont.otf");
        // Selecting the name view lets a marquee-styled caller name scroll.
        _incoming_call_txt_caller_name.setSelected(true);

        // Remembers the ringer mode so onDestroy can restore it after the silence button.
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                _mode = "Silent";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                _mode = "Vibrate";
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                _mode = "Normal";
                break;
        }

        _phoneListener = new PhoneCallListener();

        // Call-state listening lets PhoneCallListener refresh the number and name, and
        // auto-answer, while the phone is ringing.
        _telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        _telephonyManager.listen(_phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Sets IncommingAdCounter to "1" the first time; any other stored value is left as it is.
        if (getpreferences(pref_keys.IncommingAdCounter, "0").equalsIgnoreCase("0")) {

            SavePreferences(pref_keys.IncommingAdCounter, "1");
        }
        Log.i("in_number_screen", "" + getpreferences(pref_keys.in_number, "1234567890"));
        Log.i("in_number_intent", "" + intent.getStringExtra("number"));
        // The displayed number comes from the in_number preference, defaulting to "1234567890";
        // the intent's "number" extra is only logged.
        _Outnumber = getpreferences(pref_keys.in_number, "1234567890");
        // An "isrcv" extra of true means the call was already answered, so answered mode starts
        // before the caller details are filled in.
        Boolean isRecieved = intent.getBooleanExtra("isrcv", false);
        if (isRecieved) {
            offhook();
        }
        _incoming_call_txt_caller_mob_no.setText(_Outnumber);
        // Falls back to "Unknown" for a null name, then stores whatever is displayed under
        // call_name.
        try {
            String callerName=getContactName(this.getApplicationContext(), _Outnumber);
            if (callerName == null) {
                _incoming_call_txt_caller_name.setText("Unknown");

            } else {
                _incoming_call_txt_caller_name.setText(callerName);

            }
        } catch (NullPointerException e) {
            _incoming_call_txt_caller_name.setText("Unknown");

        }
        SavePreferences(pref_keys.call_name, _incoming_call_txt_caller_name.getText().toString());

        // A CallType extra of any value shows the in-call controls at once without going through
        // offhook(), so this path starts no timer and no recording.
        if (intent.hasExtra("CallType")) {

            _incoming_lout_accept.setVisibility(_incoming_lout_accept.GONE);
            _incoming_lout_decline.setVisibility(_incoming_lout_decline.GONE);
            _answered_call_btn_decline.setVisibility(_answered_call_btn_decline.VISIBLE);
            _incoming_rlout_functions.setVisibility(_incoming_rlout_functions.VISIBLE);
        }

        retrieveContactPhoto();
        // If the user chose a gallery image, it is decoded from a hidden folder named after the
        // app on external storage and shown with the blur layer. Otherwise the background is the
        // drawable named by OS10CALLSCREEN_positionid, defaulting to "background1", resolved
        // through getIdentifier, which returns 0 for an unknown name.
        if (getpreferences(pref_keys.OS10CALLSCREEN_FromGallery, "false").equalsIgnoreCase("True")) {
            String absoluteimagepath = Environment.getExternalStorageDirectory() + "/." +
                    this.getResources().getString(R.string.app_name) + "_background" + "/CALLSCREENBackground.jpg";

            System.out.println("path " + absoluteimagepath);
            Bitmap img = BitmapFactory.decodeFile(absoluteimagepath);
            _blur_back.setVisibility(View.VISIBLE);

            _lout_lock_bg.setImageBitmap(img);
        }
        else {
            int resource =this.getResources().getIdentifier(this.getPackageName() + ":drawable/" +getpreferences(pref_keys.OS10CALLSCREEN_positionid, "background1"), null, null);
            _lout_lock_bg.setImageResource(resource);
        }
        try {
            // Decline ends the call and closes the overlay through disconnectCall(), then records
            // the decision in _declined.
            _incoming_call_btn_decline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    disconnectCall();
                    _declined = true;
                }
            });

            // On API 22 and later, answering dispatches a HEADSETHOOK key-up to the telecom
            // server's active media session. That session is found through the
            // AcceptCallMediaController component, and getActiveSessions throws SecurityException
            // when that component is not an enabled notification listener; the exception is only
            // printed. Older versions run Acceptcall on a new thread. This handler does not change
            // the layout: offhook() does that when the OFFHOOK broadcast arrives.
            _incoming_call_btn_accept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("incoming", "InSecond Method Ans Call");
                    _incoming_call_btn_accept.setBackgroundResource(R.drawable.recieve_button_idel);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        try {
                            MediaSessionManager mediaSessionManager =
                                    (MediaSessionManager) getApplicationContext()
                                            .getSystemService(Context.MEDIA_SESSION_SERVICE);
                            List<MediaController> mediaControllers =
                                    mediaSessionManager.getActiveSessions(
                                            new ComponentName(getApplicationContext(),
                                                    AcceptCallMediaController.class));
                            for (MediaController mediaController : mediaControllers) {
                                if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                                    mediaController.dispatchMediaButtonEvent(
                                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                }
                            }
                        } catch (SecurityException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        new Thread(new Acceptcall(IncomingCallscreen.this)).start();
                    }
                }
            });

        } catch (Exception e) {
            Log.i("incoming", "CALL_STATE_RINGING" + e);
        }
        // This runs after the optional offhook() call earlier in this method, so the stored
        // offhook flag ends this method as "0" in either case.
        SavePreferences(pref_keys.offhook, "0");

        // Silence only changes the ringer mode to silent, and onDestroy later restores _mode. Any
        // failure is ignored.
        _silent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception e) {

                }
            }
        });

        // Opens the reminder panel with an entry animation chosen by the Animation preference:
        // Zoom, Blink, Rotate, Bounce, Fade or Slide. "0", "None" or any other value shows the
        // panel without animation. The panel's button listeners are attached here each time it
        // opens, replacing the previous ones.
        _reminde_me_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _lout_remindme.setVisibility(View.VISIBLE);
                _remind_lout.clearAnimation();
                if (!getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("0")) {
                    if (!getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("None")) {
                        if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Zoom")) {
                            _zoom_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
                            _remind_lout.startAnimation(_zoom_in);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Blink")) {
                            _blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                            _remind_lout.startAnimation(_blink);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Rotate")) {
                            _rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                            _remind_lout.startAnimation(_rotate);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Bounce")) {
                            _bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                            _remind_lout.startAnimation(_bounce);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Fade")) {
                            _fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                            _remind_lout.startAnimation(_fade_in);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Slide")) {
                            _slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                            _remind_lout.startAnimation(_slide_down);
                        }
                    }
                }
                _remind = "1";
                // Cancel plays an exit animation only for Zoom, Fade and Slide; the other choices
                // get none. It then sets the panel to GONE.
                _lout_rm_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        _remind_lout.clearAnimation();
                        if (!getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("0")) {
                            if (!getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("None")) {
                                if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Zoom")) {
                                    _zoom_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                                    _remind_lout.startAnimation(_zoom_out);

                                } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Blink")) {

                                } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Rotate")) {

                                } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Bounce")) {
                                } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Fade")) {
                                    _fade_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                                    _remind_lout.startAnimation(_fade_out);
                                } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Slide")) {
                                    _slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                                    _remind_lout.startAnimation(_slide_up);
                                }
                            }
                        }
                        _lout_remindme.setVisibility(View.GONE);
                    }
                });
                // Each reminder choice first makes sure BgService is running, then calls Remindme.
                // The five buttons map to 5, 10, 15, 30 and 60 minutes, and Remindme ends the call
                // afterwards.
                _lout_rm1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isMyServiceRunning(BgService.class)) {
                            startService(new Intent(getApplicationContext(), BgService.class));
                        }
                        Remindme(5);
                    }
                });
                _lout_rm2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isMyServiceRunning(BgService.class)) {
                            startService(new Intent(getApplicationContext(), BgService.class));
                        }
                        Remindme(10);
                    }
                });
                _lout_rm3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isMyServiceRunning(BgService.class)) {
                            startService(new Intent(getApplicationContext(), BgService.class));
                        }
                        Remindme(15);
                    }
                });
                _lout_rm4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isMyServiceRunning(BgService.class)) {
                            startService(new Intent(getApplicationContext(), BgService.class));
                        }
                        Remindme(30);
                    }
                });
                _lout_rm5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isMyServiceRunning(BgService.class)) {
                            startService(new Intent(getApplicationContext(), BgService.class));
                        }
                        Remindme(60);
                    }
                });

            }
        });

        // Opens the quick-reply panel with the same animation choices as the reminder panel. It
        // loads the four reply texts from the preference keys "1" to "4", which show as "0" when
        // unset, and wires the panel's buttons each time it opens.
        _message_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _lout_message.setVisibility(View.VISIBLE);
                _message_lout.clearAnimation();
                if (!getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("0")) {
                    if (!getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("None")) {
                        if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Zoom")) {
                            _zoom_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
                            _message_lout.startAnimation(_zoom_in);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Blink")) {
                            _blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                            _message_lout.startAnimation(_blink);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Rotate")) {
                            _rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                            _message_lout.startAnimation(_rotate);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Bounce")) {
                            _bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                            _message_lout.startAnimation(_bounce);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Fade")) {
                            _fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                            _message_lout.startAnimation(_fade_in);
                        } else if (getpreferences(pref_keys.Animation, "0").equalsIgnoreCase("Slide")) {
                            _slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                            _message_lout.startAnimation(_slide_down);
                        }
                    }
                }
                _txt_msg1.setText(getpreferences("1", "0"));
                _txt_msg2.setText(getpreferences("2", "0"));
                _txt_msg3.setText(getpreferences("3", "0"));
                _txt_msg4.setText(getpreferences("4", "0"));
                _message = "1";

                // Cancel hides the reply panel without an exit animation.
                _lout_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        _lout_message.setVisibility(View.GONE);
                    }
                });
                // Each reply button sends its displayed text by SMS to _Outnumber and then ends
                // the call. If sending throws, the exception is swallowed and disconnectCall() is
                // skipped, so the call keeps ringing.
                _lout_msg1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            SmsManager smsManager = SmsManager.getDefault();
                            smsManager.sendTextMessage(_Outnumber, null, _txt_msg1.getText().toString(), null, null);
                            disconnectCall();
                        } catch (Exception e) {
                        }
                    }
                });
                _lout_msg2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            SmsManager smsManager = SmsManager.getDefault();
                            smsManager.sendTextMessage(_Outnumber, null, _txt_msg2.getText().toString(), null, null);
                            disconnectCall();
                        } catch (Exception e) {
                        }
                    }
                });
                _lout_msg3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            SmsManager smsManager = SmsManager.getDefault();
                            smsManager.sendTextMessage(_Outnumber, null, _txt_msg3.getText().toString(), null, null);
                            disconnectCall();
                        } catch (Exception e) {
                        }
                    }
                });
                _lout_msg4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            SmsManager smsManager = SmsManager.getDefault();
                            smsManager.sendTextMessage(_Outnumber, null, _txt_msg4.getText().toString(), null, null);
                            disconnectCall();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        // Toggles the microphone after a 500 ms pause on the UI thread. Unmuting also sets the
        // audio mode to normal, while muting switches to MODE_IN_CALL before muting. The new state
        // is stored as mute_state "0" or "true", and the icon and background are swapped to match.
        _img_btn_mute.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (am.isMicrophoneMute() == true) {
                    am.setMicrophoneMute(false);
                    am.setMode(AudioManager.MODE_NORMAL);

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mute);
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

                    SavePreferences(pref_keys.mute_state, "0");
                    _img_btn_mute.setImageBitmap(bm);
                    _lyout_btn_mute.setBackgroundResource(R.drawable.mute_def);

                } else {
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setMicrophoneMute(true);

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_mute_press);
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

                    SavePreferences(pref_keys.mute_state, "true");
                    _img_btn_mute.setImageBitmap(bm);
                    _lyout_btn_mute.setBackgroundResource(R.drawable.mute_press);
                }
            }
        });
        // Keypad and add-call both detach the overlay and show the chat head. An exception, for
        // example when the view is already detached, is printed and _touher stays unchanged.
        _img_btn_dial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    _wm.removeView(_myView);
                    showbackscreen();
                    _touher = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        _img_btn_addcall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    _wm.removeView(_myView);
                    showbackscreen();
                    _touher = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Like keypad, but it also opens ContactList in a new task and sets _contact, so the next
        // Home press brings the overlay back.
        _img_btn_contact.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
			@Override
            public void onClick(View v) {
                _contact = true;
                _wm.removeView(_myView);
                showbackscreen();
                _touher = true;
                Intent i = new Intent(getApplicationContext(), ContactList.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        // Toggles the speakerphone with the same pattern as mute. The state is stored as
        // speaker_state "0" or "true".
        _img_btn_speaker.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (audioManager.isSpeakerphoneOn() == true) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_speaker);
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

                    SavePreferences(pref_keys.speaker_state, "0");
                    _img_btn_speaker.setImageBitmap(bm);
                    _lyout_btn_speaker.setBackgroundResource(R.drawable.mute_def);

                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);

                    Drawable drawable = getResources().getDrawable(R.drawable.ic_speaker_press);
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

                    SavePreferences(pref_keys.speaker_state, "true");
                    _img_btn_speaker.setImageBitmap(bm);
                    _lyout_btn_speaker.setBackgroundResource(R.drawable.mute_press);
                }
            }
        });


        // Toggles recording by whether RecordCall is running: a running recorder is stopped,
        // otherwise one is started with type "in".
        _img_btn_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(RecordCall.class)) {
                    _img_btn_record.setImageResource(R.drawable.ic_record_call);
                    _lyout_btn_record.setBackgroundResource(R.drawable.mute_def);
                    stopService(new Intent(getApplicationContext(), RecordCall.class));
                } else {
                    _img_btn_record.setImageResource(R.drawable.ic_record_call_press);
                    _lyout_btn_record.setBackgroundResource(R.drawable.mute_press);
                    RecordCall("in");
                }

            }
        });
        // Back detaches the overlay and shows the chat head. Back arrives as a down and an up
        // event; the second removeView fails on the already detached view and the exception is
        // ignored. Returning false leaves the event unconsumed.
        _myView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        _wm.removeView(_myView);
                        showbackscreen();
                        _touher = true;
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        });

        // After the contact list was opened, Home broadcasts "close_main", clears _contact and
        // re-adds the overlay. Otherwise Home detaches the overlay and shows the chat head.
        // IllegalArgumentException from WindowManager is ignored in both branches.
        watch = new HomeWatcher(this);
        watch.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (_contact) {
                    IncomingCallscreen.this.sendBroadcast(new Intent("close_main"));
                    _contact = false;
                    try {
                        _wm.addView(_myView, _params);
                        _touher = false;
                    } catch (IllegalArgumentException e) {
                    }
                } else {
                    try {
                        _wm.removeView(_myView);
                        showbackscreen();
                        _touher = true;
                    } catch (IllegalArgumentException e) {
                    }
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });


        // The watcher is started before the overlay is added. The overlay then appears, and only
        // after that does getInstance() return this service.
        watch.startWatch();
        _wm.addView(_myView, _params);
        _cntx = this;
        return START_REDELIVER_INTENT;
    }

    /**
     * Handles the end of the call. It resets the audio mode, re-enables the keyguard through a
     * KeyguardLock and stops the phone listener. It then broadcasts "close_noti" and refreshes the
     * recent list when the dialer's current page is "recent". Finally it resets startTime and
     * offhook to "0", so the next call's offhook() starts a fresh timer. The overlay itself stays
     * until close_incoming or finish() runs.
     */
    private final BroadcastReceiver IDEAL = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);

            Log.e("call", "idle");
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("IN");
            keyguardLock.reenableKeyguard();
            // LISTEN_NONE stops further ringing callbacks for this call.
            _telephonyManager.listen(_phoneListener, PhoneStateListener.LISTEN_NONE);
            try {
                IncomingCallscreen.this.sendBroadcast(new Intent("close_noti"));
            } catch (NullPointerException e) {
            }
            try {
                if (getpreferences(pref_keys.current_dialer_page, "0").equalsIgnoreCase("recent")) {
                    if(RecentListFragment.getInstance()!=null) {
                        RecentListFragment.getInstance().refereshAll(1);
                        Log.i("new", "broadcast");
                    }
                }
            } catch (Exception e) {
                Log.i("", "" + e);
            }
            SavePreferences(pref_keys.startTime, "0");
            SavePreferences(pref_keys.offhook, "0");


        }
    };
    /**
     * Answered-call signal: switches the overlay into in-call mode through offhook().
     */
    private final BroadcastReceiver OFFHOOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            offhook();
        }
    };
    /**
     * Performs the same steps as finish(): it dismisses the chat head, detaches the overlay and
     * stops the service.
     */
    private final BroadcastReceiver close_incoming = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                IncomingCallscreen.this.sendBroadcast(new Intent("stop_avtar"));
                _wm.removeView(_myView);
                stopSelf();
            } catch (Exception e) {
                Log.i("err", "" + e);
            }
        }
    };
    /**
     * Re-attaches the overlay after it was hidden by the keypad, add-call, contact, Back or Home
     * actions. It expects the view to be detached at that point.
     */
    private final BroadcastReceiver show_in_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            _wm.addView(_myView, _params);
            _touher = false;
        }
    };

    /**
     * Handles only CALL_STATE_RINGING. The idle and answered states reach the service through the
     * IDEAL and OFFHOOK broadcasts instead.
     */
    private class PhoneCallListener extends PhoneStateListener {
        public boolean wasRinging;

        /**
         * Listener to detect incoming calls.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i("incoming", "" + state);
            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing updates are skipped entirely while the is_In_call preference is
                    // true.
                    if (!getpreferences(pref_keys.is_In_call, false)) {
                        int flag = _intent.getIntExtra("flag", 0);
                        Log.i("incoming", "CALL_STATE_RINGING");
                        // A start intent with flag 1 auto-answers by clicking the accept button
                        // 300 ms after ringing is reported.
                        if (flag == 1) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    _incoming_call_btn_accept.performClick();

                                }
                            }, 300);
                        }
                        wasRinging = true;

                        // The number and name are refreshed from the number the telephony callback
                        // supplies, and "Unknown" is shown when the name lookup returns null.
                        _incoming_call_txt_caller_mob_no.setText(incomingNumber);
                        if (getContactName(IncomingCallscreen.this.getApplicationContext(), incomingNumber) == null) {
                            _incoming_call_txt_caller_name.setText("Unknown");

                        } else {

                            _incoming_call_txt_caller_name.setText(getContactName(IncomingCallscreen.this.getApplicationContext(), incomingNumber));

                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows the elapsed call time as H:M:SS, with only the seconds zero-padded, and reposts itself
     * until onDestroy removes it.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            _timeInMilliseconds = SystemClock.uptimeMillis() - _StartTime;

            _updatedTime = _timeSwapBuff + _timeInMilliseconds;

            // For example, 3,725,000 ms gives 3725 seconds and 62 minutes. That makes 1 hour, 62 %
            // 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as "1:2:05".
            int secs = (int) (_updatedTime / 1000);
            int mins = secs / 60;
            int hrs = mins / 60;
            mins = mins % 60;
            secs = secs % 60;

            int milliseconds = (int) (_updatedTime % 1000);
            _incoming_call_txt_duration.setText(hrs + ":" + mins + ":"
                    + String.format("%02d", secs));
            // Reposting after 1 ms keeps the display current; removeCallbacks in onDestroy ends
            // the loop.
            _customHandler.postDelayed(this, 1);
        }

    };

    /**
     * Answer path for versions before API 22, run on its own thread. It runs the shell command
     * "input keyevent" with the HEADSETHOOK key code. exec does not wait for the command or check
     * its result. Only if exec itself throws IOException does it send ordered ACTION_MEDIA_BUTTON
     * down and up broadcasts, delivered only to receivers holding CALL_PRIVILEGED.
     */
    class Acceptcall implements Runnable {
        final IncomingCallscreen service;

        Acceptcall(final IncomingCallscreen _service) {
            service = _service;
        }

        @Override
        public void run() {
            try {
                String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                java.lang.Runtime.getRuntime().exec("input keyevent " + keyCode);
            } catch (final IOException e) {
                final String enforcedPerm = "android.permission.CALL_PRIVILEGED";
                final Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                final Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                getApplicationContext().sendOrderedBroadcast(btnDown, enforcedPerm);
                getApplicationContext().sendOrderedBroadcast(btnUp, enforcedPerm);
            }
        }
    }
}
