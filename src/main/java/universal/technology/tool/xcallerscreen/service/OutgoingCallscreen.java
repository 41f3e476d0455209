/*
 * Shows a full-screen overlay for an outgoing call, drawn through WindowManager above other apps
 * and over the lock screen, with the caller's name, number and photo, a running duration, and
 * buttons for mute, speaker, recording, keypad, add call, contacts and hang-up. onStartCommand
 * builds everything in order: it registers three broadcast receivers, inflates the layout, reads
 * the dialed number and settings from the "pref" SharedPreferences, starts the timer and optional
 * recording, wires the buttons and the home-key watcher, and then adds the overlay. Leaving the
 * screen removes the overlay and starts or re-enables ChatHeadService. The "show_out_screen"
 * broadcast, or a home press after contacts were opened, adds the overlay back. The "close_out"
 * broadcast or finish() removes it and stops the service, and onDestroy releases the receivers,
 * the timer, the recording service and the watcher.
 */
package universal.technology.tool.xcallerscreen.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.fragment.RecentListFragment;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;
import universal.technology.tool.xcallerscreen.other.ContactList;
import universal.technology.tool.xcallerscreen.service.HomeWatcher.OnHomePressedListener;

/**
 * Started-only service whose fields are filled in onStartCommand, so button handlers and receivers
 * assume that method has already run.
 */
public class OutgoingCallscreen extends Service {
    private static String TAG = "outgoingCall";
    // Button Define
    RelativeLayout lyout_btn_speaker, lyout_btn_mute, lyout_btn_dial, lyout_btn_record,
            lyout_btn_contact, lyout_btn_addcall, answered_call_btn_decline;
    LinearLayout outgoing_lout_decline;
    FrameLayout lyout_contact;
    ImageView img_btn_speaker, img_btn_mute, img_btn_dial, img_btn_record, img_btn_contact, img_btn_addcall, img_caller;

    TextView outgoing_call_txt_caller_name, outgoing_call_txt_caller_mob_no, outgoing_call_txt_duration;
    ImageView lout_lock_bg;
    RelativeLayout blur_back, outgoing_rlout_functions, main;
    String phntype;
    DisplayMetrics metrics;
    Typeface font;
    TelephonyManager telephonyManager;
    LayoutInflater inflater;
    WindowManager wm;
    View myView;
    Intent intent;
    WindowManager.LayoutParams params;
    HomeWatcher watch;
    /**
     * Dialed number, loaded from the out_number preference in onStartCommand and shared by the
     * name lookup, photo lookup, record filter, makecall and ChatHeadService.
     */
    String Outnumber = "";
    final int PICK_CONTACT = 3;
    Button btn_cancel;
    /**
     * Handles "close_out" by telling the avatar to stop, detaching the overlay and stopping the
     * service. Everything sits in one try, so unlike finish(), stopSelf is not reached when
     * removeView throws because the view is not attached.
     */
    private final BroadcastReceiver close_out = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                sendBroadcast(new Intent("stop_avtar"));
                wm.removeView(myView);
                stopSelf();
            } catch (Exception e) {
                Log.i("err", "" + e);
            }
        }
    };
    /**
     * Set when the contacts button opens ContactList; the home-press handler reads it to decide
     * between restoring the overlay and hiding it.
     */
    Boolean contact = false;
    Context context = getBaseContext();
    /**
     * Tracks overlay visibility: set true whenever the overlay is removed for the chat head or
     * contacts, and false whenever it is added back.
     */
    Boolean touher = false;
    /**
     * Re-adds the overlay on "show_out_screen". WindowManager.addView rejects a view that is
     * already attached, so this expects the overlay to have been removed beforehand.
     */
    private final BroadcastReceiver show_out_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            wm.addView(myView, params);
            touher = false;
        }
    };

    /**
     * Handles "IDLE_OUT" by resetting audio (microphone unmuted, speaker off, normal mode) and
     * unregistering the phone-state listener. It also refreshes the recent list and closes the
     * notification, but it neither removes the overlay nor stops the service.
     */
    private final BroadcastReceiver IDLE_OUT = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager aM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            aM.setMicrophoneMute(false);
            aM.setSpeakerphoneOn(false);
            aM.setMode(AudioManager.MODE_NORMAL);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            // The default "0" never equals "recent", so the refresh only runs after a dialer page
            // has saved "recent" under this key.
            if (getpreferences(pref_keys.current_dialer_page, "0").equalsIgnoreCase("recent")) {
                try {
                    if (RecentListFragment.getInstance() != null) {
                        RecentListFragment.getInstance().refereshAll(1);
                        Log.i("new", "broadcast");
                    }
                } catch (Exception e) {
                }
            }
            // A null pointer thrown while sending the broadcast is swallowed so that the remaining
            // cleanup still counts as done.
            try {
                sendBroadcast(new Intent("close_noti"));
            } catch (NullPointerException ignored) {
            }
        }
    };

    /**
     * Created during field initialisation on the service's main thread, so the timer runnable
     * posts to and runs on the UI thread and can update the duration view directly.
     */
    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
    /**
     * Nothing in this class changes timeSwapBuff, so updatedTime equals the time elapsed since
     * startTime.
     */
    long timeSwapBuff = 0L;
    long updatedTime;
    private long startTime = 0L;
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            // startTime is set in onStartCommand just before the first post, so the duration
            // counts from when this screen starts, not from when the call is answered.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;

            // Splits milliseconds into h:m:ss with only seconds zero-padded; e.g. 3,725,400 ms
            // gives secs 3725, mins 62, hrs 1, then mins 2 and secs 5, shown as "1:2:05".
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            int hrs = mins / 60;
            mins = mins % 60;
            secs = secs % 60;
            int milliseconds = (int) (updatedTime % 1000);
            outgoing_call_txt_duration.setText(hrs + ":" + mins + ":"
                    + String.format("%02d", secs));
            // Reposts itself after 1 ms, so the text keeps refreshing until onDestroy removes the
            // callback.
            customHandler.postDelayed(this, 1);
        }

    };

    /**
     * Starts RecordCall with the given "type" extra only when it is not already running, so
     * repeated requests never restart a recording in progress.
     */
    private void RecordCall(String type) {
        if (!isMyServiceRunning(RecordCall.class)) {
            Intent in = new Intent(getApplicationContext(), RecordCall.class);
            in.putExtra("type", type);
            startService(in);
        }
    }

    /**
     * Writes synchronously with commit to the same "pref" file that the getpreferences overloads
     * read, so a value saved here is visible to the next read at once.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Injects the key code through the shell "input keyevent" command on a background thread. Only
     * if exec throws IOException does it fall back to an ordered headset-hook down/up pair of
     * media-button broadcasts, delivered only to receivers holding the privileged call permission.
     */
    private void callnum(final int keyCode) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String keyCommand = "input keyevent "
                            + Integer.toString(keyCode);
                    Runtime.getRuntime().exec(keyCommand);
                } catch (IOException e) {
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                            .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                            .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                    String broatcastPermission = "android.permission.CALL_PRIVILEGED";

                    getApplicationContext().sendOrderedBroadcast(downIntent,
                            broatcastPermission);
                    getApplicationContext().sendOrderedBroadcast(upIntent,
                            broatcastPermission);
                }
            }
        }).start();
    }

    /**
     * Returns true at the first row of table tblcontact whose "number" matches, using
     * PhoneNumberUtils.compare so that differently formatted numbers can still match. A null or
     * empty cursor yields false.
     */
    private Boolean checkselectedlist(String number) {
        DataBase dataBase = new DataBase(getApplicationContext());
        dataBase.open();
        Cursor cursor = dataBase.fetchAll("tblcontact");
        if (cursor != null && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                String num = cursor.getString(cursor.getColumnIndex("number"));
                if (PhoneNumberUtils.compare(num, number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Possible results: "Unknown" without READ_CONTACTS permission, null when the provider returns
     * no cursor, the first match's display name, or "Unknown" when nothing matches or the URI is
     * rejected with IllegalArgumentException. The caller in onStartCommand maps null to "Unknown".
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Denied , return unknown in contact name
            contactName = "Unknown";
        } else {
            //Allowed, return original contact name
            try {
                ContentResolver cr = context.getContentResolver();
                // The number is URL-encoded and appended as a path segment, so characters such as
                // '#' or '/' cannot break the filter URI.
                Uri uri = Uri.withAppendedPath(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber));
                Cursor cursor = cr.query(
                        uri,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                        null, null, null);
                if (cursor == null) {
                    return null;
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        contactName =
                                cursor.getString(cursor
                                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    } else {
                        contactName = "Unknown";
                    }
                    // The cursor is closed once the name has been read, on both the match and the
                    // no-match branches.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                } else {
                    contactName = "Unknown";
                }
            } catch (IllegalArgumentException e) {
                contactName = "Unknown";
            }
        }
        return contactName;
    }

    /**
     * Boolean overload of the "pref" reader, used for the auto-record switches, both of which
     * default to true.
     */
    private Boolean getpreferences(String key, Boolean defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref",
                MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * String overload; several flags are stored as strings, e.g. mute_state is saved as "0" or
     * "true" and the gallery flag is compared case-insensitively to "True".
     */
    private String getpreferences(String key, String defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref",
                MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Matches by fully qualified class name against every entry of getRunningServices;
     * Integer.MAX_VALUE asks for the whole list, so no running service is cut off by a count
     * limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts simno under a slot extra on an ACTION_CALL intent for Outnumber. Without CALL_PHONE
     * permission it returns without doing anything, and nothing is reported.
     */
    private void makecall(int simno) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.putExtra("com.android.phone.extra.slot", simno);
        callIntent.setData(Uri.parse("tel:" + Uri.encode(Outnumber)));
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }

    /**
     * Uses a two-step lookup: PhoneLookup by number gives the contact's LOOKUP_KEY, then the Phone
     * rows with that key give photo URIs, and the full photo is preferred over the thumbnail.
     * Every failure path, including any exception from the queries, ends with the default
     * unknown-user icon.
     */
    private void retrieveContactPhoto() {
        try {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(Outnumber));
            Cursor cur = getContentResolver().query(
                    lookupUri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null,
                    null);
            String lookup = "", fullPhoto = null, thumbPhoto = null;
            if (cur.moveToFirst()) {
                cur.moveToFirst();
                lookup = cur.getString(cur
                        .getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
            }
            // lookup keeps the empty literal when no contact matches, so this test takes the else
            // branch and shows the default icon.
            if (lookup != "") {
                Cursor cursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?",
                                new String[]{lookup}, null);
                // Loops over all Phone rows of the contact; the photo URIs kept are those of the
                // last row.
                while (cursor.moveToNext()) {
                    fullPhoto = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    thumbPhoto = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                }

                // When neither URI is present, photo stays null, and the exception from the next
                // comparison is handled by the outer catch, which shows the default icon.
                String photo = (fullPhoto != null ? fullPhoto : thumbPhoto);
                cursor.close();
                if (photo.equalsIgnoreCase("null")) {
                    img_caller.setImageResource(R.drawable.unknown_user_icon);
                } else {
                    try {
                        // Loads the full bitmap through the content resolver; a missing file or
                        // read error falls back to the default icon without leaving this method.
                        img_caller.setImageBitmap(MediaStore.Images.Media
                                .getBitmap(getContentResolver(),
                                        Uri.parse(photo)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        img_caller.setImageResource(R.drawable.unknown_user_icon);
                    } catch (IOException e) {
                        e.printStackTrace();
                        img_caller.setImageResource(R.drawable.unknown_user_icon);
                    }
                }
            } else {
                img_caller.setImageResource(R.drawable.unknown_user_icon);
            }
        } catch (Exception e) {
            img_caller.setImageResource(R.drawable.unknown_user_icon);
            Log.i("", "" + e);
        }
    }

    /**
     * Binding is not supported; the service is only started and controlled through broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands the caller's number and the displayed name to ChatHeadService with screen "out" when
     * it is not running; otherwise broadcasts "enable_avtar" so the existing chat head shows again
     * instead of a second service start.
     */
    @SuppressLint("WrongConstant")
    private void showbackscreen() {
        if (!isMyServiceRunning(ChatHeadService.class)) {
            Intent serviceIntent = new Intent(getApplicationContext(),
                    ChatHeadService.class);
            serviceIntent.putExtra("Outnumber", Outnumber);
            serviceIntent.putExtra("name", outgoing_call_txt_caller_name
                    .getText().toString());
            serviceIntent.putExtra("screen", "out");
            serviceIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startService(serviceIntent);
        } else {
            sendBroadcast(new Intent("enable_avtar"));
        }

    }

    /**
     * unregisterReceiver throws for a receiver that was never registered, and watch is created in
     * onStartCommand, so this teardown relies on onStartCommand having run first. It also stops
     * the timer and any recording still running.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(close_out);
        unregisterReceiver(show_out_screen);
        unregisterReceiver(IDLE_OUT);
        customHandler.removeCallbacks(updateTimerThread);
        if (isMyServiceRunning(RecordCall.class)) {
            stopService(new Intent(getApplicationContext(),
                    RecordCall.class));
        }
        watch.stopWatch();
        super.onDestroy();
    }

    /**
     * Builds the whole screen on each start command. Returning START_REDELIVER_INTENT makes the
     * system restart the service with the last intent if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        registerReceiver(close_out, new IntentFilter("close_out"));
        registerReceiver(show_out_screen, new IntentFilter("show_out_screen"));
        registerReceiver(IDLE_OUT, new IntentFilter("IDLE_OUT"));
        // Full-screen translucent overlay that shows over the lock screen. Unlike dialParams it
        // omits FLAG_NOT_FOCUSABLE, so the overlay can take key focus, which the back-key listener
        // on myView depends on.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        WindowManager.LayoutParams dialParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        // Places the smaller wrap-content window at the top-right corner with zero offsets and
        // portrait orientation.
        dialParams.gravity = Gravity.TOP | Gravity.RIGHT;
        dialParams.x = 0;
        dialParams.y = 0;
        dialParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The number saved by the dialer under out_number; the fixed fallback is used only when
        // nothing was saved.
        Outnumber = getpreferences(pref_keys.out_number, "1234567890");
        // Inflated with no parent because the view becomes the root of its own window through
        // WindowManager, not part of an activity hierarchy.
        myView = inflater.inflate(R.layout.activity_outgoing_call_new, null);
        metrics = new DisplayMetrics();
        // Focusable in touch mode so the key listener set below receives the back key while the
        // overlay is shown.
        myView.setFocusable(true);
        myView.setFocusableInTouchMode(true);
        outgoing_call_txt_caller_mob_no = (TextView) myView
                .findViewById(R.id.outgoing_call_txt_caller_mob_no);
        outgoing_call_txt_caller_name = (TextView) myView
                .findViewById(R.id.outgoing_call_txt_caller_name);
        outgoing_call_txt_duration = (TextView) myView
                .findViewById(R.id.outgoing_call_txt_duration);
        answered_call_btn_decline = (RelativeLayout) myView
                .findViewById(R.id.answered_call_btn_decline);
        outgoing_rlout_functions = (RelativeLayout) myView
                .findViewById(R.id.outgoing_rlout_functions);
        main = (RelativeLayout) myView.findViewById(R.id.main);

        lyout_btn_speaker = (RelativeLayout) myView
                .findViewById(R.id.layout_out_btn_speaker);
        lyout_btn_mute = (RelativeLayout) myView
                .findViewById(R.id.layout_out_btn_mute);
        lyout_btn_dial = (RelativeLayout) myView
                .findViewById(R.id.layout_out_btn_keypad);
        lyout_btn_record = (RelativeLayout) myView
                .findViewById(R.id.layout_out_btn_recordcall);
        lyout_btn_addcall = (RelativeLayout) myView
                .findViewById(R.id.layout_out_btn_addcall);
        lyout_btn_contact = (RelativeLayout) myView
                .findViewById(R.id.layout_out_btn_contect);
        blur_back = (RelativeLayout) myView.findViewById(R.id.lyout_blurback);
        img_btn_speaker = (ImageView) myView.findViewById(R.id.img_btn_speaker);
        img_btn_mute = (ImageView) myView.findViewById(R.id.img_btn_mute);
        img_btn_dial = (ImageView) myView.findViewById(R.id.img_btn_keypad);
        img_btn_contact = (ImageView) myView.findViewById(R.id.img_btn_contect);

        lout_lock_bg = (ImageView) myView.findViewById(R.id.img_lock_bg);
        img_btn_record = (ImageView) myView.findViewById(R.id.img_btn_record);
        img_btn_addcall = (ImageView) myView.findViewById(R.id.img_btn_addcall);
        img_caller = (ImageView) myView.findViewById(R.id.out_img_caller);
        main.setVisibility(View.VISIBLE);
        font = Typeface.createFromAsset(getAssets(), "lightfont.otf");

        // TextView marquee scrolling runs only while the view is selected, so selecting it lets a
        // long caller name scroll.
        outgoing_call_txt_caller_name.setSelected(true);

        // For outgoing reading state
        phoneListener = new PhoneCallListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Starts call-state callbacks; PhoneCallListener's callback is empty, and IDLE_OUT
        // unregisters it with LISTEN_NONE.
        telephonyManager
                .listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        outgoing_call_txt_caller_mob_no.setText(Outnumber);
        // A null name from the lookup, or a null pointer thrown during it, both end as "Unknown"
        // on screen.
        try {
            String contactname = getContactName(getApplicationContext(), Outnumber);
            if (contactname == null) {
                outgoing_call_txt_caller_name.setText("Unknown");
            } else {
                outgoing_call_txt_caller_name.setText(contactname);
            }
        } catch (NullPointerException ignored) {
            outgoing_call_txt_caller_name.setText("Unknown");
        }
        // Saves the displayed name, so "Unknown" is stored when no contact matched, for other
        // components to read under call_name.
        SavePreferences(pref_keys.call_name, outgoing_call_txt_caller_name
                .getText().toString());
        // Moves the counter from its unset or "0" state to "1" only; any other stored value is
        // left unchanged.
        if (getpreferences(pref_keys.OutgoingAdCounter, "0").equalsIgnoreCase("0")) {
            SavePreferences(pref_keys.OutgoingAdCounter, "1");
        }
        // Must follow the assignments of Outnumber and img_caller above, because the lookup reads
        // the number and writes into that view.
        retrieveContactPhoto();
        // With the gallery flag set, loads a JPEG from a hidden folder named after the app on
        // external storage. decodeFile returns null for a missing file, which leaves the
        // background empty. Otherwise it resolves a drawable by the saved name, defaulting to
        // "background1"; getIdentifier returns 0 for an unknown name.
        if (getpreferences(pref_keys.OS10CALLSCREEN_FromGallery, "false").equalsIgnoreCase("True")) {
            String path = Environment.getExternalStorageDirectory() + "/." + getResources().getString(R.string.app_name) + "_background/CALLSCREENBackground.jpg";
            System.out.println("path " + path);
            Bitmap profilebm = BitmapFactory.decodeFile(path);
            blur_back.setVisibility(View.VISIBLE);
            lout_lock_bg.setImageBitmap(profilebm);
        } else {
            int resource = getResources().getIdentifier
                    (getPackageName() + ":drawable/" + getpreferences(pref_keys.OS10CALLSCREEN_positionid, "background1"), null, null);
            lout_lock_bg.setImageResource(resource);
        }
        //Timer Start
        startTime = SystemClock.uptimeMillis();
        // Posting with zero delay shows 0:0:00 at once; the runnable then keeps itself going.
        customHandler.postDelayed(updateTimerThread, 0);

        // Both switches default to true. With auto_record_out on and callrecord_all on, every
        // outgoing call is recorded; with callrecord_all off, only numbers found by
        // checkselectedlist are recorded. With auto_record_out off, nothing starts here.
        if (getpreferences(pref_keys.auto_record_out, true)) {
            if (getpreferences(pref_keys.callrecord_all, true)) {
                // Record Call
                img_btn_record.setImageResource(
                        R.drawable.ic_record_call_press);
                lyout_btn_record.setBackgroundResource(R.drawable.mute_press);
                RecordCall("out");
            } else {
                if (checkselectedlist(Outnumber)) {
                    // Record Call
                    img_btn_record.setImageResource(
                            R.drawable.ic_record_call_press);
                    lyout_btn_record.setBackgroundResource(R.drawable.mute_press);
                    RecordCall("out");
                }
            }
        }

        // Toggles the microphone based on its current mute state, after a 500 ms sleep on the UI
        // thread. Muting switches to MODE_IN_CALL and saves "true"; unmuting switches back to
        // MODE_NORMAL and saves "0", and the icon and background follow.
        img_btn_mute.setOnClickListener(new OnClickListener() {
            @SuppressLint({"NewApi", "WrongConstant"})
            @Override
            public void onClick(View v) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.isMicrophoneMute()) {
                    audioManager.setMicrophoneMute(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    Bitmap bm = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.ic_mute)).getBitmap();
                    SavePreferences(pref_keys.mute_state, "0");
                    img_btn_mute.setImageBitmap(bm);
                    lyout_btn_mute.setBackgroundResource(R.drawable.mute_def);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setMicrophoneMute(true);
                    Bitmap bm = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.ic_mute_press)).getBitmap();
                    SavePreferences(pref_keys.mute_state, "true");
                    img_btn_mute.setImageBitmap(bm);
                    lyout_btn_mute.setBackgroundResource(R.drawable.mute_press);
                }
            }
        });
        // Hang-up goes entirely through disconnectCall; the overlay stays until a close broadcast
        // or finish removes it.
        answered_call_btn_decline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectCall();
            }
        });

        // Hides the overlay and brings up the chat head; if removeView throws because the view is
        // already detached, showbackscreen is skipped along with it.
        img_btn_dial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    wm.removeView(myView);
                    // Start Service CN Here.
                    showbackscreen();
                    touher = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same hide-and-show-chat-head behaviour as the keypad button.
        img_btn_addcall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    wm.removeView(myView);
                    // Start Service CN Here
                    showbackscreen();
                    touher = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Here removeView is guarded on its own, so the chat head and ContactList still open even
        // when the overlay was already detached. The contact flag lets the next home press restore
        // the overlay.
        img_btn_contact.setOnClickListener(new OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                contact = true;
                try {
                    wm.removeView(myView);
                } catch (Exception ignored) {
                }
                // Start Service CN here
                showbackscreen();
                touher = true;
                Intent intentContactList = new Intent(getApplicationContext(), ContactList.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context,
                // which has no task of its own.
                intentContactList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentContactList);
            }
        });
        // Same structure as the mute toggle, applied to the speakerphone, with speaker_state saved
        // as "0" or "true".
        img_btn_speaker.setOnClickListener(new OnClickListener() {
            @SuppressLint({"NewApi", "WrongConstant"})
            @Override
            public void onClick(View v) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    Bitmap bm = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.ic_speaker)).getBitmap();
                    SavePreferences(pref_keys.speaker_state, "0");
                    img_btn_speaker.setImageBitmap(bm);
                    lyout_btn_speaker.setBackgroundResource(R.drawable.mute_def);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                    Bitmap bm = ((BitmapDrawable) getResources().getDrawable(
                            R.drawable.ic_speaker_press)).getBitmap();
                    SavePreferences(pref_keys.speaker_state, "true");
                    img_btn_speaker.setImageBitmap(bm);
                    lyout_btn_speaker.setBackgroundResource(R.drawable.mute_press);
                }
            }

        });
        // Uses whether RecordCall is running as the toggle state, so manual taps stay consistent
        // with auto-recording started earlier.
        img_btn_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(RecordCall.class)) {
                    img_btn_record.setImageResource(R.drawable.ic_record_call);
                    lyout_btn_record.setBackgroundResource(R.drawable.mute_def);
                    stopService(new Intent(getApplicationContext(),
                            RecordCall.class));
                } else {
                    img_btn_record.setImageResource(R.drawable.ic_record_call_press);
                    lyout_btn_record.setBackgroundResource(R.drawable.mute_press);
                    RecordCall("out");
                }
            }
        });
        // Back hides the overlay and shows the chat head. The handler does not check the action,
        // so both the down and up events run it; the second removeView fails and is only logged.
        // Returning false leaves the event unconsumed.
        myView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        wm.removeView(myView);
                        showbackscreen();
                        touher = true;
                    } catch (IllegalStateException e) {
                        Log.i("err", "" + e);
                    } catch (Exception e) {
                        Log.i("err", "" + e);
                    }
                }
                return false;
            }
        });

        // Home press either restores the overlay after contacts were opened, first broadcasting
        // "close_main" and clearing the flag, or hides the overlay behind the chat head. Long
        // press does nothing.
        watch = new HomeWatcher(OutgoingCallscreen.this);
        watch.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                if (contact) {
                    sendBroadcast(new Intent("close_main"));
                    contact = false;
                    try {
                        wm.addView(myView, params);
                        touher = false;
                    } catch (IllegalArgumentException ignored) {
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        wm.removeView(myView);
                        // Start Service CN here
                        showbackscreen();
                        touher = true;
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        watch.startWatch();

        // Any failure to add the overlay is swallowed, so the service keeps running even when
        // nothing is shown.
        try {
            wm.addView(myView, params);
        } catch (Exception ignored) {
        }
        return START_REDELIVER_INTENT;
    }

    PhoneCallListener phoneListener;

    /**
     * Keeps a reference to the owning service and a public wasRinging flag, but its call-state
     * callback is empty, so state changes take no action here.
     */
    private class PhoneCallListener extends PhoneStateListener {

        final OutgoingCallscreen owner;
        public boolean wasRinging;

        private PhoneCallListener(OutgoingCallscreen owner) {
            this.owner = owner;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }

    /**
     * Ends the call through reflection on non-public platform classes: a temporary Binder given to
     * ServiceManagerNative.asInterface yields a service manager object, whose getService("phone")
     * binder is wrapped by the first nested class of ITelephony and then sent endCall. Any failure
     * is printed and the call is left as it was.
     */
    public void disconnectCall() {
        try {
            // The decline button is reset to its idle background before the attempt, so it changes
            // even when ending the call fails.
            answered_call_btn_decline.setBackgroundResource(R.drawable.declin_button_idel);
            String serviceManagerName = "android.os.ServiceManager";
            String serviceManagerNativeName = "android.os.ServiceManagerNative";
            String telephonyName = "com.android.internal.telephony.ITelephony";
            Class<?> telephonyClass;
            Class<?> telephonyStubClass;
            Class<?> serviceManagerClass;
            Class<?> serviceManagerNativeClass;
            Method telephonyEndCall;
            Object telephonyObject;
            Object serviceManagerObject;
            telephonyClass = Class.forName(telephonyName);
            // getClasses()[0] takes the first public nested class of ITelephony as the stub that
            // provides asInterface.
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class
                    .forName(serviceManagerNativeName);
            Method getService = serviceManagerClass.getMethod("getService",
                    String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod(
                    "asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(
                    serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface",
                    IBinder.class);
            telephonyObject = serviceMethod.invoke(null, retbinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;

    /**
     * Same steps as the close_out receiver, except that stopSelf is also called in the catch, so
     * the service stops even when the overlay was not attached.
     */
    public void finish() {
        try {
            sendBroadcast(new Intent("stop_avtar"));
            wm.removeView(myView);
            stopSelf();
        } catch (Exception e) {
            Log.i("err", "" + e);
            stopSelf();
        }
    }
}
