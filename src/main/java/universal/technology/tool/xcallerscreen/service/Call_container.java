/*
 * Runs a full-screen overlay over other apps that shows a phone number, the caller's contact name
 * and photo, and the newest call-log entry, with buttons to call back, text, open a chat, save the
 * contact, view recordings or star a recording. onStartCommand builds the window, fills it through
 * checkstate, getContactName, getWhatsAppNumbers and retrieveContactPhoto, then wires each button.
 * Nearly every button sends the "close_callbackcontainer" broadcast and stops the service; the
 * receiver removes the view and onDestroy ends the whole process. Two more broadcasts hide and
 * re-show the same view. The views, window parameters and call-log fields are fields shared by
 * these methods and listeners.
 */
package universal.technology.tool.xcallerscreen.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;
import universal.technology.tool.xcallerscreen.other.Callfullinfo;
import universal.technology.tool.xcallerscreen.other.RecordingCallList;
import universal.technology.tool.xcallerscreen.other.TelephonyInfo;

/**
 * A started, unbound service; onStartCommand must run before any receiver or listener, because it
 * creates _wm, _params and _myView, which they all use.
 */
public class Call_container extends Service {
    /**
     * Window parameters built once in onStartCommand and reused when show_callbackcontainer
     * re-adds the view.
     */
    WindowManager.LayoutParams _params;
    WindowManager _wm;
    /**
     * The inflated overlay; each view lookup in this class goes through it.
     */
    View _myView;
    ImageView _img_recordings,_img_cb, _img_close, _img_dp,_img_star,_img_wapp,_img_msg;
    TextView _Text_recordings, _Text_name, _Text_no, _Text_wapp,_Text_msg, _Text_cb;
    RelativeLayout _Rel_main,_Rel_sim1, _Rel_sim2;
    Button _btn_cancel;
    /**
     * Numbers read from the com.whatsapp raw contacts for the shown name; getWhatsAppNumbers
     * clears and refills it, and an empty list greys out the chat button.
     */
    List<String> _Wapp_number = new ArrayList<>();

    /**
     * _Outnumber is the number from the start intent; _type, _id, _num, _name and _tp hold the
     * newest call-log row read by checkstate and passed on by its view button. _type starts as
     * "none" so it matches no call type when the log gives no row.
     */
    String _Outnumber, _tp, _type="none",_id,_name,_num,_selected_id;

    private TextDrawable.IBuilder _mDrawableBuilder;
    Intent intent;
    CardView _card_simoption;
    /**
     * Reports Home key presses; onDestroy stops it.
     */
    HomeWatcher _watch;

    /**
     * Closes the overlay for good: resets the stored caller values, detaches the view and stops
     * the service.
     */
    private final BroadcastReceiver close_callbackcontainer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three preference writes come before the try, so they still happen when
            // removeView throws because the view is already detached after a hide.
            SavePreferences(pref_keys.in_number, "1234567890");
            SavePreferences(pref_keys.call_name, "Unknown");
            SavePreferences(pref_keys.out_number, "1234567890");
            // If removeView throws, stopSelf is skipped as well; the callers that send this
            // broadcast also call stopService, so the service still stops.
            try {
                _wm.removeView(_myView);
                Call_container.this.stopSelf();
            }
            catch (Exception e) {
                Log.i("err",""+e);
            }
        }
    };
    /**
     * Detaches the overlay but keeps the service, the view and its listeners, so
     * show_callbackcontainer can attach the same view again.
     */
    private final BroadcastReceiver hide_callbackcontainer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A view that is not attached makes removeView throw; the exception is only logged.
            try{
                _wm.removeView(_myView);
            }
            catch (Exception e) {
                Log.i("err",""+e);
            }
        }
    };

    /**
     * Re-attaches the kept view with the original parameters; it expects the view to be detached,
     * which holds after a hide.
     */
    private final BroadcastReceiver show_callbackcontainer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            _wm.addView(_myView, _params);
        }
    };
    /**
     * Writes one string into the private "pref" file that getpreferences reads.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is stored before the call returns, which
        // matters because onDestroy ends the process soon after a close.
        editor.commit();
    }

    /**
     * Closes the overlay and dials _Outnumber with the default calling path, with no SIM choice;
     * makecall_dual falls back to it when anything throws.
     */
    private void callSIM1() {
        try {
            // The close broadcast detaches the overlay through close_callbackcontainer, and
            // stopService leads to onDestroy.
            sendBroadcast(new Intent("close_callbackcontainer"));
            stopService(new Intent(getApplicationContext(), Call_container.class));
            // Uri.encode escapes characters such as '#' or '+' so they stay part of the tel:
            // number.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + Uri.encode(_Outnumber)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (Exception ex)
        {
            // Any failure to start the call, such as a denied CALL_PHONE permission, ends in this
            // toast instead of a crash.
            Toast.makeText(Call_container.this, "Unable to call try again later", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns true when num matches any "number" in the local tblcontact table, and false when the
     * table has no rows or the cursor is null.
     */
    private Boolean checkselectedlist(String num) {
        DataBase sql = new DataBase(getApplicationContext());
        sql.open();
        Boolean status=false;
        // Reads every row and compares them one by one, so the cost grows with the table size.
        Cursor Cs = sql.fetchAll("tblcontact");
        if (Cs != null && Cs.getCount() > 0) {
            while (Cs.moveToNext()) {
                String number = Cs.getString(Cs.getColumnIndex("number"));
                // PhoneNumberUtils.compare matches numbers that differ only in formatting, for
                // example "555-0100" and "5550100", which a plain string comparison would miss.
                if (PhoneNumberUtils.compare(number, num)) {
                   status=true;
                   break;
                }
            }
        }
        // Stays false unless a row matched; the loop stops at the first match.
        return status;
    }

    /**
     * Reads the newest call-log row, stores its id, number, name and number-type label, picks the
     * call-type icon and number color, and wires the view button that opens the full entry. It
     * reads the newest row, not a row for num. Without READ_CALL_LOG none of this runs and the
     * icon and view button keep their layout state.
     */
    private void checkstate(String num) {
        Uri logUri = CallLog.Calls.CONTENT_URI; // Uri of call log
        String[] projection = {
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NUMBER_TYPE
        };
        if (ContextCompat.checkSelfPermission(
                Call_container.this, Manifest.permission.READ_CALL_LOG) ==
                PackageManager.PERMISSION_GRANTED) {
            // The selection "0=0" is always true, so every row is returned; sorting by DATE
            // descending puts the newest call first.
            Cursor cursor = this.getContentResolver().query(logUri, projection, "0=0", null, CallLog.Calls.DATE + " DESC");
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // Columns are read by their place in the projection: 0 is _ID, 1 is NUMBER, 3
                    // is TYPE and 4 is CACHED_NUMBER_TYPE.
                    _type = cursor.getString(3);
                    _id =cursor.getString(0);
                    _num=cursor.getString(1);
                    try
                    {
                        // A failed lookup falls back to showing the raw number as the name.
                        _name=getContactName(getApplicationContext(),_num);
                    } catch (NullPointerException e) { _name =_num;}
                try
                {
                    // CACHED_NUMBER_TYPE is an int such as Phone.TYPE_MOBILE; getTypeLabelResource
                    // maps it to a string resource like "Mobile". A missing or non-numeric value
                    // fails the parse and gives "Unknown".
                    _tp=getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(cursor.getString(4))));
                } catch(Exception e) {_tp="Unknown";}
                try
                {
                    // Both a null name (no contact or no READ_CONTACTS) and an empty name fall
                    // back to the number, with an "Unknown" type label.
                    if(_name==null)
                    {
                        _name=_num;
                        _tp="Unknown";
                    }
                    else if(_name.equalsIgnoreCase(""))
                    {
                        _name=_num;
                        _tp="Unknown";
                    }
                } catch(Exception ex){}
                    // A name equal to "-1", ignoring case, is shown as "Unknown" with "-" as the
                    // number.
                    if (_name.equalsIgnoreCase("-1")) {
                        _name = "Unknown";
                        _num = "-";
                        _tp = "Unknown";
                    }
                }
                Calendar calendar = Calendar.getInstance();
            }
            Log.i("type",""+_type);
         // TYPE values follow CallLog.Calls: "1" is incoming, "2" outgoing and "3" missed. Any
         // other value, including the initial "none", leaves the icon and color as they were.
         if(_type.equalsIgnoreCase("1")){
            // Incoming and outgoing calls show the number in white; only missed calls switch it to
            // the reddish color below.
            _Text_no.setTextColor(Color.parseColor("#ffffff"));
            ImageView imageView = _myView.findViewById(R.id.imageView2);
            imageView.setImageResource(R.drawable.ic_list_incoming);
        }
        else if(_type.equalsIgnoreCase("2")){
            _Text_no.setTextColor(Color.parseColor("#ffffff"));
            ImageView imageView = _myView.findViewById(R.id.imageView2);
            imageView.setImageResource(R.drawable.ic_list_outgoing);
        }
        else if(_type.equalsIgnoreCase("3")){
            ImageView imageView = _myView.findViewById(R.id.imageView2);
            imageView.setImageResource(R.drawable.ic_missedcall);
            _Text_no.setTextColor(Color.parseColor("#FD6651"));
        }
            (_myView.findViewById(R.id.imageView2)).setVisibility(View.VISIBLE);
            (_myView.findViewById(R.id.btn_view)).setVisibility(View.VISIBLE);

            (_myView.findViewById(R.id.btn_view)).setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // Closes the overlay before opening the details screen, passing the four
                    // values that checkstate read from the call-log row.
                    sendBroadcast(new Intent("close_callbackcontainer"));
                    stopService(new Intent(getApplicationContext(), Call_container.class));
                    Intent myIntent = new Intent(getApplicationContext(), Callfullinfo.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("id", _id);
                    myIntent.putExtra("name", _name);
                    myIntent.putExtra("num", _num);
                    myIntent.putExtra("contact_type", _tp);
                    startActivity(myIntent);
                }
            });
        }
    }

    /**
     * Returns the display name of the first contact that matches phoneNumber, or null when
     * READ_CONTACTS is not granted, the query gives no cursor or nothing matches.
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = context.getContentResolver();
            // PhoneLookup's filter URI matches stored numbers in any format, so the caller can
            // pass the number as dialed.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // A null cursor returns straight away; the later null checks on the same cursor are
            // always true.
            if (cursor == null) {
                return null;
            }

            if (cursor != null) {
                // Only the first matching contact is used when several share the number.
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return contactName;
    }

    /**
     * Builds a radius-by-radius circular crop of bmp; the parameter is used as the side length of
     * the output square, not as a circle radius.
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
        Bitmap sbmp;
        // Scales so the shorter side equals radius and the aspect ratio is kept: for a 200x100
        // bitmap and radius 50, smallest is 100, factor is 2 and the scaled bitmap is 100x50.
        if (bmp.getWidth() != radius || bmp.getHeight() != radius) {
            float smallest = Math.min(bmp.getWidth(), bmp.getHeight());
            float factor = smallest / radius;
            sbmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / factor), (int) (bmp.getHeight() / factor), false);
        } else
            sbmp = bmp;

        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, radius, radius);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        // The circle acts only as a mask; its color is never visible, because the SRC_IN step
        // replaces it with bitmap pixels.
        canvas.drawCircle(radius / 2 + 0.7f, radius / 2 + 0.7f, radius / 2 + 0.1f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn and leaves every other
        // pixel transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination are both the top-left radius square, so a wider or taller scaled
        // bitmap is cropped from its left or top edge: the 100x50 example keeps its left 50x50
        // block.
        canvas.drawBitmap(sbmp, rect, rect, paint);

        return output;
    }
    /**
     * Looks up the contact _ID for num through PhoneLookup and returns "0" when no contact
     * matches.
     */
    private String getcontactID(String num) {
        String contactId = null;

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
        Cursor contactLookup = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null, null, null);

        if (contactLookup != null) {
            // Each row overwrites contactId, so the last row wins.
            while (contactLookup.moveToNext()) {
                contactId = contactLookup.getString(contactLookup.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            contactLookup.close();
        }
        // "0" replaces null, so callers always get a non-null string.
        if(contactId==null)
        {
            contactId="0";
        }
        return contactId;
    }

    /**
     * Loads a drawable resource, turns it into a bitmap and hands it to Util.changeImageColor with
     * a fixed light gray; the type argument is not read.
     */
    private Bitmap getdrawables(int type, int resources) {
        Drawable drawable = getResources().getDrawable(resources);
        // The stored info-text color is read but not used; the tint below comes from the
        // hard-coded value.
        getpreferences(pref_keys.infotext_color);
        int color = Color.parseColor("#f1f1f1");
        Bitmap backGround = Util.convertDrawableToBitmap(drawable);
        return Util.changeImageColor(backGround, color);
    }
    /**
     * Reads a boolean from the shared "pref" file, returning fault when the key is missing.
     */
    private Boolean getpreferences(String key, Boolean fault) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        return settings.getBoolean(key, fault);
    }
    /**
     * Dials _Outnumber and asks for a SIM slot (0 for the first, 1 for the second) through an
     * extra that only some dialers read. Without CALL_PHONE nothing happens and no message is
     * shown.
     */
    @SuppressLint("WrongConstant")
    private void makecall(int slot) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The slot goes in as an intent extra, so a dialer that does not read it places the call
        // on its default SIM.
        intent.putExtra("com.android.phone.extra.slot", slot);
        intent.setData(Uri.parse("tel:" + Uri.encode(_Outnumber)));
        if (ContextCompat.checkSelfPermission(
                Call_container.this, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    /**
     * Shows the SIM chooser when the device has two SIMs and the second is ready, otherwise closes
     * the overlay and dials directly. Any exception on the way falls back to callSIM1.
     */
    @SuppressLint("WrongConstant")
    private void makecall_dual() {
        _card_simoption=_myView.findViewById(R.id.card_simoption);
        try {
            // TelephonyInfo reports the device's SIM state; the chooser is shown only when both
            // checks pass.
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
            // The chooser card replaces the main layout inside the same overlay; no new window is
            // opened.
            if (telephonyInfo.isDualSIM() && isSIM2Ready) {
                _card_simoption.setVisibility(View.VISIBLE);
                _Rel_main.setVisibility(View.GONE);
                _btn_cancel = _myView.findViewById(R.id.btn_cancel);
                _Rel_sim1 = _myView.findViewById(R.id.lyout_sim1);
                _Rel_sim2 = _myView.findViewById(R.id.lyout_sim2);
                ((ImageView) _myView.findViewById(R.id.img_sim1)).setImageBitmap(getdrawables(0, R.drawable.ic_call_sim1));
                ((ImageView) _myView.findViewById(R.id.img_sim2)).setImageBitmap(getdrawables(0, R.drawable.ic_call_sim2));
                try {
                    // SubscriptionManager exists only from API 22 (LOLLIPOP_MR1), so older devices
                    // skip it and keep the layout's default labels.
                    SubscriptionManager manager = null;
                    List<SubscriptionInfo> subscriptionInfoList = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        manager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        subscriptionInfoList = manager.getActiveSubscriptionInfoList();
                    }
                    // Carrier names come from the first two active subscriptions. A list with one
                    // entry throws on get(1) and falls into the catch, which sets both labels to
                    // "SIM 1" and "SIM 2".
                    if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                            ((TextView) _myView.findViewById(R.id.txt_sim1)).setText(subscriptionInfoList.get(0).getCarrierName().toString());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                            ((TextView) _myView.findViewById(R.id.txt_sim2)).setText(subscriptionInfoList.get(1).getCarrierName().toString());
                    }
                } catch (NoSuchMethodError | Exception | NoClassDefFoundError e) {
                    ((TextView) _myView.findViewById(R.id.txt_sim1)).setText("SIM 1");
                    ((TextView) _myView.findViewById(R.id.txt_sim2)).setText("SIM 2");
                }
                // Each SIM row closes the overlay and then dials on its own slot index.
                _Rel_sim1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendBroadcast(new Intent("close_callbackcontainer"));
                        stopService(new Intent(getApplicationContext(), Call_container.class));
                        makecall(0);
                    }
                });
                _Rel_sim2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendBroadcast(new Intent("close_callbackcontainer"));
                        stopService(new Intent(getApplicationContext(), Call_container.class));
                        makecall(1);
                    }
                });
                // Cancel closes without calling and stores showcontainer as the string "false".
                _btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendBroadcast(new Intent("close_callbackcontainer"));
                        stopService(new Intent(getApplicationContext(), Call_container.class));
                        SavePreferences(pref_keys.showcontainer,"false");
                    }
                });
            } else {
                // On a single-SIM device the overlay closes and the call goes out directly, but
                // only when CALL_PHONE is granted.
                sendBroadcast(new Intent("close_callbackcontainer"));
                stopService(new Intent(getApplicationContext(), Call_container.class));
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + Uri.encode(_Outnumber)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ContextCompat.checkSelfPermission(
                        Call_container.this, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        }catch (Exception ex)
        {
            // Any failure in the SIM check or the chooser setup dials through callSIM1.
            callSIM1();
        }
    }

    /**
     * Shows the contact photo for _Outnumber in _img_dp, or a gray square with the first letter of
     * the shown name when there is no contact, no photo or any error.
     */
    private void retrieveContactPhoto() {
        try {
            // First finds the contact's LOOKUP_KEY by number, then reads the photo URIs of the
            // phone rows with that key.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(_Outnumber));

            Cursor cursor=getContentResolver().query(contactUri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup.LOOKUP_KEY},
                    null,
                    null,
                    null);
            String lookKey="";
            // Only the first matching contact's lookup key is used.
            if (cursor.moveToFirst()) { // true if the cursor is not empty
                cursor.moveToFirst();

                int lookuoKeyColumn=cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY);

                lookKey=cursor.getString(lookuoKeyColumn);
            }

            if(lookKey!="")
            {
                // When several phone rows share the key, the last row's values are kept; the
                // full-size PHOTO_URI wins over the thumbnail whenever it is set.
                String photo_uri=null,full_uri=null;
                Cursor mContractIdCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] {ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                        ContactsContract.Data.LOOKUP_KEY + "=?",
                        new String[] {lookKey},
                        null);
                // Each row overwrites both URIs, so the values left are those of the last row.
                while(mContractIdCursor.moveToNext()){
                    full_uri = mContractIdCursor.getString(mContractIdCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    photo_uri = mContractIdCursor.getString(mContractIdCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                }
                if(full_uri!=null)
                {
                    photo_uri=full_uri;
                }
                mContractIdCursor.close();
                mContractIdCursor = null;
                // The string "null", ignoring case, counts as no photo and shows the letter tile.
                if(photo_uri.equalsIgnoreCase("null"))
                {
                    _mDrawableBuilder = TextDrawable.builder().rect();
                    String firstLetter = String.valueOf(_Text_name.getText().toString().charAt(0));
                    int color = Color.parseColor("#8c909b");
                    TextDrawable textDrawable = _mDrawableBuilder.build(firstLetter, color);
                    _img_dp.setImageDrawable(textDrawable);
                }
                else
                {
                    // getBitmap reads the image through the content resolver; a missing file or a
                    // read error falls back to the letter tile.
                    try {
                        _img_dp.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(photo_uri)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        _mDrawableBuilder = TextDrawable.builder().rect();
                        String firstLetter = String.valueOf(_Text_name.getText().toString().charAt(0));
                        int color = Color.parseColor("#8c909b");
                        TextDrawable textDrawable = _mDrawableBuilder.build(firstLetter, color);
                        _img_dp.setImageDrawable(textDrawable);

                    } catch (IOException e) {
                        e.printStackTrace();
                        _mDrawableBuilder = TextDrawable.builder().rect();
                        String firstLetter = String.valueOf(_Text_name.getText().toString().charAt(0));
                        int color = Color.parseColor("#8c909b");
                        TextDrawable textDrawable = _mDrawableBuilder.build(firstLetter, color);
                        _img_dp.setImageDrawable(textDrawable);
                    }
                }
            }
            else
            {
                _mDrawableBuilder = TextDrawable.builder().rect();
                String firstLetter = String.valueOf(_Text_name.getText().toString().charAt(0));
                int color = Color.parseColor("#8c909b");
                TextDrawable textDrawable = _mDrawableBuilder.build(firstLetter, color);
                _img_dp.setImageDrawable(textDrawable);
            }

        } catch (Exception e) {
            // Every exception in the lookup, such as a null cursor or a null photo_uri, ends here
            // and shows the letter tile, so the overlay never stays without an image.
            _mDrawableBuilder = TextDrawable.builder().rect();
            String firstLetter = String.valueOf(_Text_name.getText().toString().charAt(0));
            int color = Color.parseColor("#8c909b");
            TextDrawable textDrawable = _mDrawableBuilder.build(firstLetter, color);
            _img_dp.setImageDrawable(textDrawable);
            Log.i("",""+e);
        }
    }
    /**
     * Copies bmp into a slightly larger transparent bitmap masked to a circle that is offset by 4
     * pixels from the top-left corner.
     */
    private Bitmap roundbmp(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // The circle's radius is half the shorter side: for a 100x80 bitmap it is 40.
        int radius = Math.min(height / 2, width / 2);
        // Output size is (width+14) by (height+13): 114x93 for the 100x80 example, with the circle
        // centered at (54, 44).
        int diameter = width + 14;
        Bitmap output = Bitmap.createBitmap(diameter,
                height + 13, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas c = new Canvas(output);

        c.drawARGB(0, 0, 0, 0);
        p.setStyle(Paint.Style.FILL);
        // The circle center is shifted by the same 4 pixels as the bitmap drawn below, so the mask
        // lines up with the image.
        c.drawCircle((width / 2) + 4,
                (height / 2) + 4, radius, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bmp, 4, 4, p);
        p.setXfermode(null);

        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.TRANSPARENT);
        p.setStrokeWidth(1);
        c.drawCircle((width / 2) + 4,
                (height / 2) + 4, radius, p);
        return output;
    }
    /**
     * Applies the first entry of Themehelper's text and background color arrays to the labels and
     * the top layout.
     */
    private void setdialertheme() {
        //setting text color
        _Text_name.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_no.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_msg.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_cb.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_recordings.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_wapp.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        //changing top layout color
        _Rel_main.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
    }
    /**
     * Returns true when a package with the given name is installed; PackageManager throws
     * NameNotFoundException for a missing package.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // GET_ACTIVITIES only adds activity info to the result; any non-throwing call counts
            // as installed.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Fills _Wapp_number with the numbers of com.whatsapp raw contacts whose display name equals
     * name exactly, and greys out the chat button when none are found.
     */
    public void getWhatsAppNumbers(String name) {
        // Clearing first keeps numbers from an earlier call out of the result.
        _Wapp_number.clear();

        // Get the WhatsApp RawContacts that carry this display name.
        Cursor rawContacts = getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[] { "_id" },
                "account_type= ? AND display_name = ?",
                new String[] { "com.whatsapp", name  },
                null
        );

        // Get RawContacts one by one, then make another query to
        // retrieve neccessary data that we need
        while (rawContacts.moveToNext()) {
            // Each matching raw contact needs a second query against Data to read its profile
            // rows.
            String rawId = rawContacts.getString(rawContacts.getColumnIndex("_id"));
            /* We use `Data.RAW_CONTACT_ID` because it matches the raw contact's "_id". */

            Cursor data = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[] { "data3" },
                    "mimetype = ? AND " +
                            ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
                    new String[] {
                            "vnd.android.cursor.item/vnd.com.whatsapp.profile",
                            rawId
                    },
                    null
            );

            // Retrieve the necessary information from a cursor populated above.
            while (data.moveToNext()) {
                // Column 0 is data3, the only column in the projection.
                String number = data.getString(0);
                if (!TextUtils.isEmpty(number)) {
                    // Only values starting with "Message " are kept; for "Message +15550100",
                    // "+15550100" is added to the list. Values without the prefix are logged but
                    // not added.
                    if (number.startsWith("Message ")) {
                        // remove the `Message ` prefix to get actual phone number:
                        String phoneNumber = number.replace("Message ", "");
                            _Wapp_number.add(phoneNumber);
                        }
                    Log.e("whatsapp", String.format("%s - %s", name, number));
                }
            }
            data.close();
        }
        rawContacts.close();
        // An empty list disables the chat button and swaps in its grayed icon and light text
        // color.
        if(_Wapp_number.size()==0)
        {
            _img_wapp.setEnabled(false);
            _img_wapp.setImageResource(R.drawable.ic_des_wapp);
            _Text_wapp.setTextColor(Color.parseColor("#e9e8ec"));
        }
    }
    /**
     * Reads a string from the shared "pref" file; a missing key gives "0".
     */
    public String getpreferences(String key) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
        return settings.getString(key, "0");
    }
    /**
     * Returning null means the service cannot be bound; it runs only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Unregisters the close receiver, stops the Home watcher, then ends the app's own process.
     */
    @Override
    public void onDestroy() {
        // Only close_callbackcontainer is unregistered here; the hide and show receivers
        // registered in onStartCommand are not.
        unregisterReceiver(close_callbackcontainer);
        _watch.stopWatch();
        // killProcess ends every component of the app in this process, not only the service.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();

    }

    /**
     * Sets up and shows the overlay for the number in the "number" extra, then wires every button;
     * each start call registers the receivers and builds a new view again.
     */
    @SuppressLint({"WrongConstant", "InflateParams"})
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Receivers are registered before the window exists, so an early hide or show broadcast
        // sees null _wm and _myView.
        this.intent = intent;
        // Each receiver listens for a plain action string with no permission attached.
        registerReceiver(close_callbackcontainer, new IntentFilter("close_callbackcontainer"));
        registerReceiver(hide_callbackcontainer, new IntentFilter("hide_callbackcontainer"));
        registerReceiver(show_callbackcontainer, new IntentFilter("show_callbackcontainer"));

        // TYPE_SYSTEM_ALERT puts the view over other apps; FLAG_NOT_TOUCH_MODAL with
        // FLAG_WATCH_OUTSIDE_TOUCH passes touches outside the view to the windows behind it, and
        // FLAG_KEEP_SCREEN_ON keeps the display on while it is shown.
        this._params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // The overlay stays in portrait whatever the device's rotation.
        this._params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this._wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._myView = li.inflate(R.layout.call_container, null);
        // The view must be focusable to receive key events; the BACK listener below depends on it.
        this._myView.setFocusable(true);
        this._myView.setFocusableInTouchMode(true);
        _img_recordings = _myView.findViewById(R.id.img_recording);
        _img_cb = _myView.findViewById(R.id.img_call);
        _img_close = _myView.findViewById(R.id.img_close);
        _img_msg = _myView.findViewById(R.id.img_msg);
        _img_dp=_myView.findViewById(R.id.img_dp);
        _img_wapp=_myView.findViewById(R.id.img_wapp);
        _img_star=_myView.findViewById(R.id.img_star);

        _Text_recordings = _myView.findViewById(R.id.txt_recordings);
        _Text_name = _myView.findViewById(R.id.txt_name);
        _Text_no = _myView.findViewById(R.id.txt_no);
        _Text_wapp = _myView.findViewById(R.id.txt_wapp);
        _Text_msg = _myView.findViewById(R.id.txt_msg);
        _Text_cb = _myView.findViewById(R.id.txt_cb);

        _Rel_main = _myView.findViewById(R.id.lyout_main);

        // A null start intent makes getStringExtra throw, and the number becomes "Unknown"; a
        // missing extra instead gives null.
        try {
            _Outnumber = intent.getStringExtra("number");
        } catch (Exception ex) {
            _Outnumber = "Unknown";
        }
        _Text_no.setText(_Outnumber);
        // The call-log row is read before the name below, so the number field's color and icon are
        // set first.
        checkstate(_Outnumber);
        try
        {
            // The displayed name comes from a fresh contact lookup for _Outnumber, separate from
            // the name checkstate stored for its view button.
            String contactName=getContactName(getApplicationContext(),_Outnumber);
            if(contactName==null)
                _Text_name.setText("Unknown");
            else
                _Text_name.setText(contactName);
        }
        catch (NullPointerException e)
        {
            _Text_name.setText("Unknown");
        }
        // An unknown caller turns the chat button into a save-contact button; its "Save" label is
        // later read back by the click handler to pick the action.
        if (_Text_name.getText().toString().equalsIgnoreCase("Unknown")) {
            _img_wapp.setImageResource(R.drawable.ic_addcontact);
            _Text_wapp.setText("Save");
        }
        else
        {
            // The WhatsApp lookup matches by the shown display name, not by number.
            getWhatsAppNumbers(_Text_name.getText().toString());
        }
        // Runs after the name is set, because the letter-tile fallback reads its first character
        // from _Text_name.
        retrieveContactPhoto();
        Log.i("callrecord_all",""+getpreferences(pref_keys.callrecord_all, true));
        // The star shows when recording of all calls is on, which is the default when the key was
        // never stored, or when the number is in the local list checked by checkselectedlist.
        if(getpreferences(pref_keys.callrecord_all, true))
        {
            Log.i("callrecord_all","all");
            _img_star.setVisibility(View.VISIBLE);
        }
        else if(checkselectedlist(_Outnumber))
        {
            // Reached only when record-all is off and the number matched a row of tblcontact.
            Log.i("callrecord_all","selected");
            _img_star.setVisibility(View.VISIBLE);
        }
        else {
            Log.i("callrecord_all","else");
            _img_star.setVisibility(View.GONE);
        }
        // The outline icon marks a recording that has not been starred yet; a successful click
        // swaps it for the full star.
        _img_star.setImageResource(R.drawable.ic_star_outline_alert);
        // Copies the newest file from the hidden recordings folder into a sibling "_star" folder;
        // it takes the newest file, with no check that it belongs to this number.
        _img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recordings folder is a dot-prefixed folder named after the app at the root
                // of external storage.
                File directory = new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.app_name));
                if (directory.exists()) {
                    File[] mFileList = directory.listFiles();
                    if (mFileList != null && mFileList.length > 0) {
                        // newest recording first
                        Arrays.sort(mFileList, new Comparator<File>() {
                            @Override
                            public int compare(File arg0, File arg1) {
                                return Long.compare(arg1.lastModified(), arg0.lastModified());
                            }
                        });
                        // After the descending sort, index 0 is the most recently modified file.
                        File source = new File(mFileList[0].getAbsolutePath());
                        // The "_star" folder is created on first use; mkdirs also builds any
                        // missing parent folders.
                        File destDir = new File(Environment.getExternalStorageDirectory(), "." + getApplicationContext().getString(R.string.app_name) + "_star");
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        try {
                            // copyFileToDirectory keeps the file name, so starring the same
                            // recording again replaces the earlier copy.
                            FileUtils.copyFileToDirectory(source, destDir);
                            _img_star.setImageResource(R.drawable.ic_star_full);
                            _img_star.setClickable(false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Fail To Add!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "File Not Found!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "File Not Found!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens the recordings list filtered by this number; the empty-string concatenation turns
        // a null number into the text "null".
        _img_recordings.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("close_callbackcontainer"));
                stopService(new Intent(getApplicationContext(), Call_container.class));
                Intent myIntent = new Intent(getApplicationContext(), RecordingCallList.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The number is passed as a string extra under the key "number".
                myIntent.putExtra("number", ""+_Outnumber);
                startActivity(myIntent);
            }
        });
        // Opens the default messaging app with the number already filled in.
        _img_msg.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("close_callbackcontainer"));
                stopService(new Intent(getApplicationContext(), Call_container.class));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.fromParts encodes the number itself, so characters such as '+' need no extra
                // escaping.
                intent.setData(Uri.fromParts("sms", _Outnumber, null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // The label text chooses the action: "Save" opens the add-or-edit contact screen, anything
        // else opens a chat for the number.
        _img_wapp.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("close_callbackcontainer"));
                stopService(new Intent(getApplicationContext(), Call_container.class));
                // The label is compared ignoring case, matching the "Save" set for unknown
                // callers.
                if (_Text_wapp.getText().toString().equalsIgnoreCase("Save")) {
                    // Dashes and surrounding spaces are removed from the shown number before it is
                    // handed to the contacts app.
                    String savePhoneNumber = _Text_no.getText().toString().replace("-", "").trim();
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, savePhoneNumber);
                    intent.setType("vnd.android.cursor.item/person");
                    startActivity(intent);
                } else {

                    // When the com.whatsapp package is missing, the store page for it opens
                    // instead after a short toast.
                    if (whatsappInstalledOrNot("com.whatsapp")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + _Outnumber));
                        intent.setPackage("com.whatsapp");
                        intent.putExtra("sms_body","The text goes here");
                        intent.putExtra("chat",true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // The market: scheme opens the installed app store at the package's page.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(Uri.parse("market://details?id=com.whatsapp"));
                        Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToMarket);
                    }
                }
            }
        });
        // The close icon only closes the overlay; it dials nothing and saves nothing.
        _img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("close_callbackcontainer"));
                stopService(new Intent(getApplicationContext(), Call_container.class));
            }
        });
        // Without CALL_PHONE the call button shows a message and closes; with it, makecall_dual
        // decides between the SIM chooser and a direct call.
        _img_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked before calling, so makecall_dual and makecall only run
                // with CALL_PHONE granted at this point.
                if (ContextCompat.checkSelfPermission(
                        getApplicationContext(), Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Call Permission Denied", Toast.LENGTH_SHORT).show();
                    sendBroadcast(new Intent("close_callbackcontainer"));
                    stopService(new Intent(getApplicationContext(), Call_container.class));
                } else
                    makecall_dual();
            }
        });
        // BACK closes the overlay; the listener works only while the focusable view holds key
        // focus.
        _myView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Any exception from closing is swallowed so the key event keeps going.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        sendBroadcast(new Intent("close_callbackcontainer"));
                        stopService(new Intent(getApplicationContext(), Call_container.class));
                    }
                    catch (Exception ex)
                    {

                    }
                }
                // Returning false leaves the event unconsumed, so other handlers still see the
                // BACK key.
                return false;
            }
        });
        // Pressing Home closes the overlay the same way the close icon does; a long press does
        // nothing.
        _watch = new HomeWatcher(this);
        _watch.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                sendBroadcast(new Intent("close_callbackcontainer"));
                stopService(new Intent(getApplicationContext(), Call_container.class));
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        // Watching starts before the view is shown and stops in onDestroy.
        _watch.startWatch();
        // Any exception from addView is swallowed, so the service keeps running without a visible
        // overlay until a close broadcast or stopService ends it.
        try
        {
            _wm.addView(_myView, _params);
        }
        catch (Exception ex)
        {

        }
    // START_NOT_STICKY keeps the system from recreating the service after its process is killed,
    // as onDestroy does on purpose.
    return START_NOT_STICKY;
    }
}
