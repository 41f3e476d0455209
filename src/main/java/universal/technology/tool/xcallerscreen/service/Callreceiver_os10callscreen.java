/*
 * Reacts to phone-state and outgoing-call broadcasts by saving call details in the "pref" shared
 * preferences and starting or stopping the app's call-screen services. An outgoing call, which has
 * no state extra, saves the number and can start OutgoingCallscreen. RINGING saves the incoming
 * number, lifts the keyguard, and then either ends the call through reflection or starts
 * IncomingCallscreen. OFFHOOK marks the call as active. IDLE undoes all of this, closes the
 * screens by broadcast and may start Call_container. The static keyguardLock and ringing fields
 * carry state from one broadcast to the next, and every helper reads ctx, which only onReceive
 * sets.
 */
package universal.technology.tool.xcallerscreen.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.fragment.RecentListFragment;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

public class Callreceiver_os10callscreen extends BroadcastReceiver {
    /**
     * Created on the first RINGING that reaches the keyguard step and reused until IDLE re-enables
     * it and sets it to null. It is static so it outlives the receiver object that handled
     * RINGING.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;
    // a ring under way until idle: the phone may send RINGING again without the number
    private static boolean ringing;
    /**
     * Set at the start of onReceive. All helpers below read it, so none of them may be called
     * before onReceive has run.
     */
    Context ctx;

    /**
     * commit writes synchronously, so a later getpreferences call in the same onReceive pass reads
     * the new value.
     */
    private void SavePreferences(String key, Boolean start) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, start);
        editor.commit();
    }

    private void SavePreferences(String key, String start) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, start);
        editor.commit();
    }

    /**
     * Opens the database and walks every row of tblblock. It returns true at the first row whose
     * number PhoneNumberUtils.compare treats as the same number, which lets formatting differences
     * such as "555-1234" and "5551234" still match. The cursor and database are closed on both the
     * match path and the no-match path.
     */
    private Boolean checkbloacklist(String num) {
        DataBase db = new DataBase(ctx);
        db.open();
        Cursor c = db.fetchAll("tblblock");

        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(c.getString(c.getColumnIndex("number")), num)) {
                    c.close();
                    db.close();
                    return true;
                }
            }
        }
        if (c != null) c.close();
        db.close();
        return false;

    }

    /**
     * Returns true only when all six permissions are granted; a single denial makes it false.
     */
    private Boolean checkpermission() {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? true
                : false;

    }

    /**
     * After a 2000 ms delay on a Handler bound to the calling thread's looper, reads the newest
     * call-log row. If that row has type "3" and an incoming number is saved, starts
     * Call_container. The delay gives the log time to record the call that just ended.
     */
    private void checkstate(final String number, final Intent intent) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            @SuppressLint("WrongConstant")
            public void run() {

                // Stays "nill" when the log has no rows, and "nill" never equals "3". Without
                // READ_CALL_LOG the whole check is skipped.
                String type = "nill";
                String sortOrder = android.provider.CallLog.Calls.DATE + " DESC";
                String[] strFields = {
                        android.provider.CallLog.Calls._ID,
                        android.provider.CallLog.Calls.NUMBER,
                        android.provider.CallLog.Calls.DATE,
                        android.provider.CallLog.Calls.TYPE,
                        android.provider.CallLog.Calls.CACHED_NUMBER_TYPE};

                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

                    // The "0=0" selection matches every row, and sorting by DATE DESC puts the
                    // latest call first. Index 3 in the getString call below is TYPE, by the order
                    // of strFields.
                    Cursor cursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, "0=0", null, sortOrder);


                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            if (cursor.moveToFirst()) {
                                type = cursor.getString(3);
                            }
                        }
                        cursor.close();
                    }
                    Log.i("type", "" + type);
                    // type "3" is a missed call
                    if (type.equalsIgnoreCase("3")) {

                        // "1234567890" is the default returned when no in_number is stored, so an
                        // equal value means there is no number to show.
                        if (!getpreferences(pref_keys.in_number, "1234567890").equalsIgnoreCase("1234567890")) {
                            Intent containerIntent = new Intent(ctx, Call_container.class);
                            containerIntent.putExtras(intent);
                            containerIntent.putExtra("number", getpreferences(pref_keys.in_number, "1234567890"));
                            containerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ctx.startService(containerIntent);
                            // Set to "false" so the container is not started again for the same
                            // call.
                            SavePreferences(pref_keys.showcontainer, "false");

                        }

                    }
                }
            }
        }, 2000);
    }

    private Boolean getpreferences(String key, Boolean defValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                "pref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    private String getpreferences(String key, String defValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Compares the given class name with each entry from getRunningServices and stops at the first
     * match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the current call through reflection. It loads the internal ITelephony interface and
     * takes its first nested class as the stub. It gets a ServiceManager proxy from
     * ServiceManagerNative.asInterface over a local Binder, looks up the "phone" service, wraps
     * that binder with the stub's asInterface, and invokes endCall. Any failure is printed and
     * swallowed, so onReceive carries on.
     */
    public void disconnectCall() {
        try {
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
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
            Method getService =
                    serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod(
                    "asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject,
                    "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface",
                    IBinder.class);
            telephonyObject = serviceMethod.invoke(null, retbinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the EXTRA_STATE extra: null means outgoing, then RINGING, IDLE or OFFHOOK.
     * NEW_OUTGOING_CALL is checked separately at the end. Nothing runs when the intent has no
     * extras.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("onReceive", "onReceive   " + intent.getAction());
        ctx = context;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            Log.i("onReceive", "onReceive state   " + state);

            // A missing state is handled as an outgoing call, with the number read from
            // EXTRA_PHONE_NUMBER.
            if (state == null) {

                // showcontainer copies the callback_dialog_out setting, and the IDLE branch reads
                // it back when the call ends.
                if (getpreferences(pref_keys.callback_dialog_out, true)) {
                    SavePreferences(pref_keys.showcontainer, "true");
                } else {
                    SavePreferences(pref_keys.showcontainer, "false");
                }

                String number = intent
                        .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.i("tag", "Outgoing number : " + number);

                // Concatenating with "" stores the text "null" when the extra is absent.
                SavePreferences(pref_keys.out_number, "" + number);
                // The outgoing screen starts only when all of these hold: it is enabled, the saved
                // number is not the default, the number has no '*', and it is at least 7
                // characters long. For example, "*#06#" is rejected, while "5551234" (7
                // characters) is accepted.
                if (getpreferences(pref_keys.outgoing_call, true)
                        && !getpreferences(pref_keys.out_number, "1234567890").equalsIgnoreCase("1234567890")
                        && !number.contains("*")
                        && number.length() >= 7) {
                    Log.i("tag", "Outgoing number : " + "start");

                    Intent screenIntent = new Intent(context, OutgoingCallscreen.class);
                    screenIntent.putExtras(intent);
                    screenIntent.putExtra("number", "" + number);
                    screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // screen_type "out" later tells the IDLE branch to close the outgoing screen
                    // rather than the incoming one.
                    SavePreferences(pref_keys.screen_type, "out");
                    context.startService(screenIntent);


                }
            }

            if (state != null
                    && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

                // Closes a container left over from the previous call before a new ring is
                // handled.
                if (isMyServiceRunning(Call_container.class)) {
                    context.sendBroadcast(new Intent("close_callbackcontainer"));
                    context.stopService(new Intent(context, Call_container.class));
                }


                Log.i("onReceive", "EXTRA_STATE_RINGING");
                Log.i("onReceive", "is_In_call  " + getpreferences(pref_keys.is_In_call, false));

                // Goes on only when no call is active and either this broadcast carries the number
                // or no ring is under way yet. So once ringing is set, a repeated RINGING without
                // a number is ignored, but a RINGING that brings the number is still handled.
                if (!getpreferences(pref_keys.is_In_call, false) && (bundle.getString("incoming_number") != null || !ringing)) {
                    ringing = true;
                    // state now holds the number. The else-if branches below are not evaluated
                    // again, so this does not change which branch runs.
                    state = bundle.getString("incoming_number");


                    SavePreferences(pref_keys.screen_type, "in");


                    // Same rule as the outgoing path: showcontainer follows callback_dialog_in.
                    if (getpreferences(pref_keys.callback_dialog_in, true)) {
                        SavePreferences(pref_keys.showcontainer, "true");
                    } else {
                        SavePreferences(pref_keys.showcontainer, "false");
                    }

                    SavePreferences(pref_keys.in_number, "" + state);
                    if (getpreferences(pref_keys.incoming_call, true)) {
                        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(context.KEYGUARD_SERVICE);
                        if (keyguardLock == null) {
                            keyguardLock = keyguard.newKeyguardLock("IN");
                        }
                        // The keyguard stays disabled until the IDLE branch re-enables it.
                        keyguardLock.disableKeyguard();


                        String incomingNumber = bundle.getString("incoming_number");

                        Boolean blacklist = false;

                        try {
                            // Strips spaces and '+' before the blacklist compare. A null number
                            // throws here and is treated as not blacklisted.
                            String checkbl = incomingNumber.trim().replace("+", "");
                            blacklist = checkbloacklist(checkbl);
                        } catch (Exception e) {
                            blacklist = false;
                        }
                        Log.i("in_number", "" + getpreferences(pref_keys.in_number, "1234567890"));
                        // Ends the call when the number is blacklisted or the stored number equals
                        // the default. Resetting in_number to the default then stops the IDLE
                        // branch from starting the container for this call.
                        if (blacklist || getpreferences(pref_keys.in_number, "1234567890").equalsIgnoreCase("1234567890")) {
                            disconnectCall();
                            SavePreferences(pref_keys.in_number, "1234567890");

                        } else {
                            // Resets startTime to "0" for the call that is about to be shown.
                            SavePreferences(pref_keys.startTime, "0");

                            Intent screenIntent = new Intent(context, IncomingCallscreen.class);
                            screenIntent.putExtras(intent);
                            screenIntent.putExtra("number", incomingNumber);
                            screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startService(screenIntent);

                        }
                    }
                }
            } else if (state != null
                    && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {

                Log.i("onReceive", "EXTRA_STATE_IDLE  " + getpreferences("start", false));


                // The broadcasts in this branch let the app's other screens and services close
                // themselves.
                context.sendBroadcast(new Intent("IDEAL"));

                // Re-enables the keyguard and drops the lock, so the next ring creates a fresh
                // one.
                if (keyguardLock != null) {
                    keyguardLock.reenableKeyguard();
                    keyguardLock = null;
                }

                // Clearing is_In_call and ringing lets the next RINGING pass the check in the
                // RINGING branch.
                SavePreferences(pref_keys.is_In_call, false);
                ringing = false;


                if (isMyServiceRunning(RecordCall.class)) {
                    ctx.stopService(new Intent(ctx, RecordCall.class));
                }
                context.sendBroadcast(new Intent("stop_avtar"));
                context.sendBroadcast(new Intent("close_main"));
                context.sendBroadcast(new Intent("close_noti"));
                // The recent list is refreshed only when the dialer's current page is "recent".
                // Any exception from the fragment is ignored.
                if (getpreferences(pref_keys.current_dialer_page, "0").equalsIgnoreCase("recent")) {
                    try {
                        if (RecentListFragment.getInstance() != null) {
                            RecentListFragment.getInstance().refereshAll(1);
                        }
                    } catch (Exception e) {
                    }
                }

                if (isMyServiceRunning(Call_container.class)) {
                    context.sendBroadcast(new Intent("close_callbackcontainer"));
                    context.stopService(new Intent(context, Call_container.class));
                }


                // screen_type is "in" when the last screen came from RINGING and "out" when it
                // came from an outgoing call.
                if (getpreferences(pref_keys.screen_type, "0").equalsIgnoreCase("in")) {
                    context.sendBroadcast(new Intent("close_incoming"));
                    context.stopService(new Intent(context, IncomingCallscreen.class));

                    // _declined is cleared before the task is posted, so a later IDLE does not
                    // repeat it.
                    if (IncomingCallscreen._declined) {
                        // the phone logs a declined call after it has ended: its row is read then
                        IncomingCallscreen._declined = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IncomingCallscreen.setrejectlist(ctx);
                            }
                        }, 2000);
                    }

                    // When showcontainer is "true" and an incoming number is saved, the container
                    // starts at once. Otherwise, if the missed-call dialog is on, checkstate
                    // checks after a delay whether the call was missed.
                    if (getpreferences(pref_keys.showcontainer, "false").equalsIgnoreCase("true")) {

                        if (!getpreferences(pref_keys.in_number, "1234567890").equalsIgnoreCase("1234567890")) {
                            Intent containerIntent = new Intent(context, Call_container.class);
                            containerIntent.putExtras(intent);
                            containerIntent.putExtra("number", "" + getpreferences(pref_keys.in_number, "1234567890"));
                            containerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startService(containerIntent);
                            SavePreferences(pref_keys.showcontainer, "false");
                        }
                    } else if (getpreferences(pref_keys.callback_dialog_missed, false)) {
                        checkstate(getpreferences(pref_keys.in_number, "1234567890"), intent);
                    }
                } else {
                    context.sendBroadcast(new Intent("IDLE_OUT"));

                    context.sendBroadcast(new Intent("close_out"));
                    context.stopService(new Intent(context, OutgoingCallscreen.class));
                    // Applies the same number filters as the outgoing start, this time to the
                    // saved out_number.
                    if (getpreferences(pref_keys.showcontainer, "false").equalsIgnoreCase("true") &&
                            !getpreferences(pref_keys.out_number, "1234567890").contains("*")
                            && getpreferences(pref_keys.out_number, "1234567890").length() >= 7 &&
                            !getpreferences(pref_keys.out_number, "1234567890").equalsIgnoreCase("1234567890")) {


                        Intent containerIntent = new Intent(context, Call_container.class);
                        containerIntent.putExtras(intent);
                        containerIntent.putExtra("number", "" + getpreferences(pref_keys.out_number, "1234567890"));
                        containerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startService(containerIntent);

                        Log.i("onReceive", "EXTRA_STATE_IDLE  " + isMyServiceRunning(Call_container.class));
                    }
                }


            } else if (state != null
                    && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // OFFHOOK is broadcast only on the first OFFHOOK of a call. Setting is_In_call to
                // true stops repeats, and IDLE clears it.
                if (!getpreferences(pref_keys.is_In_call, false)) {
                    context.sendBroadcast(new Intent("OFFHOOK"));
                }
                SavePreferences(pref_keys.is_In_call, true);
            }


            // For this action, out_number is saved again from EXTRA_PHONE_NUMBER after the state
            // checks above have run.
            if (intent.getAction().equals(
                    "android.intent.action.NEW_OUTGOING_CALL")) {
                state = intent
                        .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.i("onReceive", "ACTION_NEW_OUTGOING_CALL" + state);
                SavePreferences(pref_keys.out_number, "" + state);

            }
        }
    }

}
