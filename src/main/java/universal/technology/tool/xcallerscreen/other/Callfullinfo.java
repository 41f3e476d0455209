/*
 * Shows the details of one call-log entry, picked by the launch intent's "id", "name", "num" and
 * "contact_type" extras, and offers actions on its number: call, SMS, share, copy, create or
 * extend a contact, open recordings and open history. onCreate queries the call log for the given
 * ids, fills the header (number type label, name, photo or letter tile, cleaned number) and
 * registers the activity as click listener on every action view. It then detects SIM state;
 * whether the extra SIM 1 icon is visible is the state onClick later reads to choose between a
 * direct call and a SIM chooser sheet, and SIM_NAME, filled there, labels that sheet. makecall
 * dials whatever txt_number shows, so call actions rely on onCreate having set that text first.
 */
package universal.technology.tool.xcallerscreen.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.CallLogRow;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;

/**
 * One listener serves every action view; onClick tells them apart by view id.
 */
public class Callfullinfo extends AppCompatActivity implements View.OnClickListener {
    View view_saparator1, view_saparator3, view_saparator4, view_saparator5, view_saparator2,
            view_setting, view_setting1, view_setting2, view_setting3
            , view_setting4, view_setting6, view_setting7,view_callhistory;
    TextView txt_number, txt_name, sndmsg, sharecon, copy, create, addto, txt_type
            , txt_call, txt_msg, txt_recording, txt_save, txt_viewrecording,txt_history;
    /**
     * Holds at most one row, because only the first cursor row is added; later code reads index 0
     * and falls back to defaults when the list is empty.
     */
    ArrayList<CallLogRow> Alllist = new ArrayList<CallLogRow>();

    /**
     * The column order matters: onCreate passes columns 0 to 8 by index, in this order, to the
     * CallLogRow constructor.
     */
    String[] CALL_LOG_PROJECTION = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.TYPE,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.CACHED_NUMBER_TYPE,
            CallLog.Calls.CACHED_NUMBER_LABEL,
            CallLog.Calls.CACHED_PHOTO_ID,
    };

    ImageView aler_cover, img_call, img_msg;
    Intent launchIntent;
    RelativeLayout lyout_call, lyout_add, lyout_copy, lyout_create, lyout_addto,
            lyout_sendmsg, lyout_msg, lyout_save, lyout_share, lyout_root, lyout_recording
            , lyout_viewrecording,lyout_history;
    LinearLayout lout_main;
    private TextDrawable.IBuilder mDrawableBuilder;
    ImageView img_call_sim1;
    /**
     * Two labels for the call chooser sheet; a label's index is the position handed to makecall as
     * the slot. Filled from carrier names in onCreate, or reset to "SIM 1"/"SIM 2".
     */
    String[] SIM_NAME = new String[2];
    /**
     * Comma-separated call-log ids from the "id" extra; onCreate splits them into query arguments.
     */
    String callLogId;

    /**
     * The choice is resolved by comparing the picked label text, so the array entries and the two
     * equalsIgnoreCase checks must stay identical. The number comes from txt_number with dashes
     * removed.
     */
    private void ActionSheetDialogNoTitle() {
        final String[] stringItems = {"Create New Contact", "Add To Existing Contact"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, lout_main);
        dialog.isTitleShow(false).show();
        dialog.cancelText("Cancel");
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                String optionname = stringItems[position];
                if (optionname.equalsIgnoreCase("Create New Contact")) {

                    // If starting the plain insert throws, for example because no activity handles
                    // it, the same number is retried with ACTION_INSERT_OR_EDIT.
                    try {
                        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, txt_number.getText().toString().replace("-", "").trim());
                        startActivity(intent);
                    } catch (Exception ee) {
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, txt_number.getText().toString().replace("-", "").trim());
                        startActivity(intent);
                    }

                } else if (optionname.equalsIgnoreCase("Add To Existing Contact")) {


                    // No data URI is set; the person item type alone selects the contacts app's
                    // insert-or-edit flow for an existing contact.
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, txt_number.getText().toString().replace("-", "").trim());
                    intent.setType("vnd.android.cursor.item/person");
                    startActivity(intent);


                }
                // Dismissed after either option so the sheet never stays open over the started
                // activity.
                dialog.dismiss();
            }
        });
    }

    /**
     * If either label is missing, both are reset, so a single reported subscription also drops the
     * carrier name from the first label. The root view is blurred behind the sheet, and the
     * dismiss listener removes the blur on every way the sheet closes, whether by item click or by
     * cancel.
     */
    private void ActionSheetDialog_call() {
        if (SIM_NAME[0] == null || SIM_NAME[1] == null) {
            SIM_NAME[0] = "SIM 1";
            SIM_NAME[1] = "SIM 2";
        }
        // Blurry downsamples the view by the sampling factor before blurring with this radius,
        // which keeps the blur cheap.
        int radius = 25;
        int scale = 2;
        Blurry.with(this).radius(radius).sampling(scale).onto(((ViewGroup) getWindow().getDecorView().getRootView()));
        final ActionSheetDialog dialog = new ActionSheetDialog(this, SIM_NAME, lout_main);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position, 0 or 1, is used directly as the SIM slot.
                makecall(position);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                /***removing blurred view while dismiss the dialog**/
                Blurry.delete(((ViewGroup) getWindow().getDecorView().getRootView()));
            }
        });
    }

    /**
     * Both recording rows open the same list, keyed by the displayed number, which has already had
     * dashes and spaces removed.
     */
    @SuppressLint("WrongConstant")
    private void openRecordings() {
        Intent intent=new Intent(this, RecordingCallList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number",txt_number.getText().toString());
        startActivity(intent);

    }

    private void LoadAdd() {
    }


    @Override
    public void onClick(View v) {

        // When the SIM 1 icon is visible, onCreate has given this main icon the SIM 2 drawable, so
        // it dials slot 1; otherwise it is the only call icon and dials slot 0.
        if (v.getId() == R.id.callc) {
            if (img_call_sim1.getVisibility() == View.VISIBLE) {
                makecall(1);
            } else {
                makecall(0);
            }
        } else if (v.getId() == R.id.lyout_sendmsg) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", txt_number.getText().toString(), null));
            startActivity(smsIntent);
        } else if (v.getId() == R.id.lout_sharecon) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            // Uses the raw "name" and "num" extras rather than the cleaned text, so the shared
            // number keeps any dashes or spaces.
            sendIntent.putExtra(Intent.EXTRA_TEXT, launchIntent.getStringExtra("name") + "\n" + launchIntent.getStringExtra("num"));
            startActivity(Intent.createChooser(sendIntent, "iCallScreen pro"));

        } else if (v.getId() == R.id.lout_addto) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, launchIntent.getStringExtra("num"));
            intent.setType("vnd.android.cursor.item/person");
            startActivity(intent);
        } else if (v.getId() == R.id.lout_create) {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, launchIntent.getStringExtra("num"));
            startActivity(intent);
        } else if (v.getId() == R.id.msgc) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", txt_number.getText().toString(), null));
            startActivity(smsIntent);
        } else if (v.getId() == R.id.lout_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Only spaces are stripped here. The copy row is hidden when the "num" extra is
            // absent, so this branch runs only with a number.
            ClipData clip = ClipData.newPlainText("copy", launchIntent.getStringExtra("num").replace(" ", ""));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Number copied", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.lyout_callc) {


            // On dual-SIM devices the call row lets the user pick the SIM instead of assuming one.
            if (img_call_sim1.getVisibility() == View.VISIBLE) {
                ActionSheetDialog_call();

            } else {
                makecall(0);
            }
        } else if (v.getId() == R.id.lyout_msg) {
            try {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", txt_number.getText().toString(), null));
                startActivity(smsIntent);

            } catch (Exception e) {
                // Catches a failing SMS intent, for example when no app handles the sms scheme.
                Toast.makeText(Callfullinfo.this, "Unable to send sms try again later!", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.lyout_recording) {
            openRecordings();
        } else if (v.getId() == R.id.lyout_viewrecordings) {
            openRecordings();
        } else if (v.getId() == R.id.lyout_save) {
            ActionSheetDialogNoTitle();
        } else if (v.getId() == R.id.img_call_sim1) {
            // The extra icon is SIM 1, hence slot 0.
            makecall(0);
        }else if(v.getId()==R.id.lyout_history){
            Intent intent=new Intent(this, CallHistory.class);
            // The history screen gets the phone number under "id", unlike this activity, whose
            // "id" extra holds call-log ids.
            intent.putExtra("id",txt_number.getText().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callfullinfo);

        LoadAdd();

        // Rectangular letter tiles, used as the header image when no cached photo id exists.
        mDrawableBuilder = TextDrawable.builder().rect();
        // Parent view passed to both action sheets.
        lout_main = ViewFindUtils.find(getWindow().getDecorView(), R.id.linear_gride);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarActivity);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Call Info");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lyout_share = (RelativeLayout) findViewById(R.id.lout_sharecon);
        lyout_root = (RelativeLayout) findViewById(R.id.activity_callfullinfo);
        lyout_call = (RelativeLayout) findViewById(R.id.lyout_callc);
        lyout_msg = (RelativeLayout) findViewById(R.id.lyout_msg);
        lyout_recording = (RelativeLayout) findViewById(R.id.lyout_recording);
        lyout_viewrecording = (RelativeLayout) findViewById(R.id.lyout_viewrecordings);
        lyout_copy = (RelativeLayout) findViewById(R.id.lout_copy);
        lyout_create = (RelativeLayout) findViewById(R.id.lout_create);
        lyout_addto = (RelativeLayout) findViewById(R.id.lout_addto);
        lyout_sendmsg = (RelativeLayout) findViewById(R.id.lyout_sendmsg);
        lyout_save = (RelativeLayout) findViewById(R.id.lyout_save);
        lyout_add = (RelativeLayout) findViewById(R.id.lyout_add);
        lyout_history=(RelativeLayout)findViewById(R.id.lyout_history);
        txt_name = (TextView) findViewById(R.id.name);
        txt_number = (TextView) findViewById(R.id.num);
        txt_type = (TextView) findViewById(R.id.txt_type);
        sndmsg = (TextView) findViewById(R.id.sndmsg);
        sharecon = (TextView) findViewById(R.id.sharecon);
        copy = (TextView) findViewById(R.id.copy);
        create = (TextView) findViewById(R.id.craete);
        addto = (TextView) findViewById(R.id.addto);
        txt_call = (TextView) findViewById(R.id.txt_call);
        txt_msg = (TextView) findViewById(R.id.txt_msgc);
        txt_recording = (TextView) findViewById(R.id.txt_recordings);
        txt_save = (TextView) findViewById(R.id.txt_add);
        txt_viewrecording = (TextView) findViewById(R.id.txt_viewrecordings);
        txt_history=(TextView)findViewById(R.id.txt_history);
        img_call = (ImageView) findViewById(R.id.callc);
        img_msg = (ImageView) findViewById(R.id.msgc);
        aler_cover = (ImageView) findViewById(R.id.Alert_cover);
        img_call_sim1 = (ImageView) findViewById(R.id.img_call_sim1);
        view_setting = findViewById(R.id.view_number);
        view_setting1 = findViewById(R.id.view_sendsms);
        view_setting2 = findViewById(R.id.view_copy);
        view_setting3 = findViewById(R.id.view_share);
        view_setting4 = findViewById(R.id.view_create);
        view_setting6 = findViewById(R.id.view_addto);
        view_setting7 = findViewById(R.id.view_recordings);
        view_saparator1 = findViewById(R.id.view_saparator1);
        view_saparator2 = findViewById(R.id.view_saparator2);
        view_saparator3 = findViewById(R.id.view_saparator3);
        view_saparator4 = findViewById(R.id.view_saparator4);
        view_saparator5 = findViewById(R.id.view_saparator5);
        view_callhistory=findViewById(R.id.view_callhistory);

        launchIntent = getIntent();

        // Without READ_CALL_LOG the permission is requested and this whole block is skipped: no
        // query runs, the header keeps its layout defaults, and no action listeners are
        // registered. The SIM detection below still runs in both cases.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALL_LOG},
                    1);
        } else {
            callLogId = launchIntent.getStringExtra("id");

            // Example: "12, 15" splits to ["12", " 15"], trimmed to ["12", "15"], with
            // placeholders "?,?", so the selection becomes "_id in(?,?)" and the ids are bound as
            // arguments instead of pasted into the SQL.
            String[] callLogIds = callLogId.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < callLogIds.length; i++) {
                callLogIds[i] = callLogIds[i].trim();
                placeholders.append(i == 0 ? "?" : ",?");
            }

            Cursor managedCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION, "_id in(" + placeholders + ")", callLogIds, "date DESC");
            if (managedCursor != null) {
                // Sorted by date descending, so the row kept is the most recent of the given
                // calls.
                if (managedCursor.moveToFirst()) {
                    Alllist.add(new CallLogRow(managedCursor.getString(0), managedCursor.getString(1), managedCursor.getString(2), managedCursor.getString(3), managedCursor.getString(4), managedCursor.getString(5), managedCursor.getString(6), managedCursor.getString(7), managedCursor.getString(8)));
                }
                managedCursor.close();
            }

            // "Mobile" stays when the list is empty or the cached type is not an integer; for
            // example a type of "abc" throws NumberFormatException, which is ignored.
            String cn = "Mobile";
            try {
                cn = getResources().getString(
                        ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(Alllist.get(0).getCACHED_NUMBER_TYPE())));
            } catch (Exception ignored) {

            }
            txt_type.setText(cn);

            txt_name.setText(launchIntent.getStringExtra("name"));
            // For unknown contacts, sharing is hidden and the create and add-to-contact rows are
            // shown.
            if (launchIntent.getStringExtra("contact_type").equalsIgnoreCase("unknown")) {
                /**** make invisible view if its unknown contact*****/
                lyout_share.setVisibility(View.GONE);
                lyout_create.setVisibility(View.VISIBLE);
                lyout_addto.setVisibility(View.VISIBLE);
            }

            /***building the photo uri from the cached photo id**/
            String photoUri = null;
            // A cached photo id of zero, no row or no cached id means no photo, and the letter
            // tile is drawn instead.
            int cachedPhotoId = 0;
            try {
                // An empty list, a null id or a non-numeric id all leave 0 here.
                cachedPhotoId = Integer.parseInt(Alllist.get(0).getCACHED_PHOTO_ID());
            } catch (Exception ignored) {

            }

            if (cachedPhotoId != 0) {
                // Appends the cached photo id to the Data content URI; MediaStore then decodes the
                // bitmap from it. On a decode failure the stack trace is printed and the cover
                // keeps its layout image.
                Uri person_uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, cachedPhotoId);
                photoUri = person_uri.toString();

            } else {
                photoUri = null;
            }
            if (photoUri != null) {
                Bitmap bitmap;
                try {
                    Uri myUri = Uri.parse(photoUri);
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), myUri);
                    // Cropped to a circle by roundbmp before display.
                    aler_cover.setImageBitmap(roundbmp(bitmap));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // Tile shows the first character of the "name" extra on a fixed grey.
                aler_cover.setImageDrawable(mDrawableBuilder.build(String.valueOf(launchIntent.getStringExtra("name").charAt(0)), Color.parseColor("#8c909b")));
            }

            if (launchIntent.getStringExtra("num") != null) {
                // Dashes and spaces are removed so every later action using txt_number gets a
                // compact number, e.g. "555-123 4567" becomes "5551234567".
                txt_number.setText(launchIntent.getStringExtra("num").replace("-", "").replace(" ", ""));

            } else {
                // Without a number, the recording and copy rows are hidden, since both need a real
                // number.
                txt_number.setText("No number");
                /*** hide recording and copy options **/
                lyout_recording.setVisibility(View.GONE);
                lyout_copy.setVisibility(View.GONE);
                lyout_viewrecording.setVisibility(View.GONE);
            }

            // Listeners are registered only in this branch, after the header is filled.
            img_call.setOnClickListener(this);
            img_call_sim1.setOnClickListener(this);
            img_msg.setOnClickListener(this);
            lyout_sendmsg.setOnClickListener(this);
            lyout_share.setOnClickListener(this);
            lyout_copy.setOnClickListener(this);
            lyout_msg.setOnClickListener(this);
            lyout_call.setOnClickListener(this);
            lyout_viewrecording.setOnClickListener(this);
            lyout_save.setOnClickListener(this);
            lyout_history.setOnClickListener(this);
            lyout_recording.setOnClickListener(this);
            lyout_addto.setOnClickListener(this);
            lyout_create.setOnClickListener(this);
        }
        /********* fetching sim details for calling ***********/
        try {
            // Any exception while reading SIM state falls through to the catch below, which shows
            // the single-SIM call icon.
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);
            String imsiSIM1 = telephonyInfo.getImsiSIM1();
            String imsiSIM2 = telephonyInfo.getImsiSIM2();

            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

            boolean isDualSIM = telephonyInfo.isDualSIM();
            Log.i("isDualSIM", " IME1 : " + imsiSIM1 +
                    "\n" +
                    " IME2 : " + imsiSIM2 +
                    "\n" +
                    " IS DUAL SIM : " + isDualSIM +
                    "\n" +
                    " IS SIM1 READY : " + isSIM1Ready +
                    "\n" +
                    " IS SIM2 READY : " + isSIM2Ready
                    + "\n");
            // Only when the device is dual SIM and SIM 2 is ready does the separate SIM 1 icon
            // appear, and the main icon becomes SIM 2. This visibility is what onClick checks.
            if (isDualSIM && isSIM2Ready) {
                img_call_sim1.setVisibility(View.VISIBLE);
                img_call_sim1.setImageBitmap(getdrawables(0, R.drawable.ic_call_sim1));
                img_call.setImageBitmap(getdrawables(0, R.drawable.ic_call_sim2));
                try {
                    SubscriptionManager subscriptionManager = null;
                    List<SubscriptionInfo> subscriptionInfoList = null;
                    // SubscriptionManager needs API 22 (LOLLIPOP_MR1). Below that the list stays
                    // null, SIM_NAME stays null, and ActionSheetDialog_call later fills the
                    // defaults.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    }
                    if (subscriptionInfoList != null) {
                        if (subscriptionInfoList.size() > 0) {
                            for (int i = 0; i < subscriptionInfoList.size(); i++) {
                                SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(i);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    String simCardName = subscriptionInfo.getCarrierName().toString();
                                    Log.i("carrierName", "" + simCardName);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    String mobileNo = subscriptionInfo.getNumber();
                                    Log.i("mobileNo", "" + mobileNo);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    // Example: the first subscription with carrier "Acme" gives
                                    // "SIM 1 Acme".
                                    SIM_NAME[i] = "SIM " + (i + 1) + " " + subscriptionInfo.getCarrierName().toString();
                                }
                            }
                        }
                    }
                } catch (NoSuchMethodError | Exception e) {
                    // NoSuchMethodError is an Error, not an Exception, so it is named explicitly;
                    // either failure resets both labels.
                    SIM_NAME[0] = "SIM 1";
                    SIM_NAME[1] = "SIM 2";
                }
            } else {
                // Single-SIM or SIM 2 not ready: one generic call icon, which onClick maps to slot
                // 0.
                img_call_sim1.setVisibility(View.GONE);
                img_call.setImageBitmap(getdrawables(0, R.drawable.callc));
            }
        } catch (Exception exc) {
            img_call_sim1.setVisibility(View.GONE);
            img_call.setImageBitmap(getdrawables(0, R.drawable.callc));
        }
    }

    /**
     * Looks up the number through PhoneLookup's filter URI. When several contacts match, the loop
     * keeps the last row's _ID; it returns "0" when nothing matches or the cursor is null.
     */
    private String getcontactID(String phoneNumber) {
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null, null, null);
        String contactId = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }
        if (contactId != null) {
            return contactId;
        } else {
            return "0";
        }

    }

    /**
     * Loads the drawable, converts it to a bitmap, and tints it with the theme colour at index
     * pos; the calls shown all pass 0.
     */
    private Bitmap getdrawables(int pos, int draw) {
        Drawable icon = getResources().getDrawable(draw);
        getpreferences("infotext_color");
        return Util.changeImageColor(Util.convertDrawableToBitmap(icon), Color.parseColor(Themehelper.info_icon_color[pos]));
    }

    private String getpreferences(String key) {
        // Reads the app's private "pref" file; a missing key yields "0".
        SharedPreferences prefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getString(key, "0");
    }

    /**
     * The number is URI-encoded so characters such as '#' survive in the tel: URI. The slot extra
     * carries pos. If CALL_PHONE is not granted, only the permission request is made, and the user
     * must tap again once it is granted.
     */
    private void makecall(int pos) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.putExtra("com.android.phone.extra.slot", pos);
        intent.setData(Uri.parse("tel:" + Uri.encode(txt_number.getText().toString())));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);

        } else {
            startActivity(intent);
        }

    }

    /**
     * Crops the bitmap to a circle on a slightly larger transparent canvas. Example for 100x100:
     * the output is 114x113, the circle is centred at (54,54) with radius 50, and the bitmap is
     * drawn at (4,4), so it spans 4 to 104 and fills the circle exactly.
     */
    private Bitmap roundbmp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = Math.min(height / 2, width / 2);
        Bitmap output = Bitmap.createBitmap(width + 14, height + 13, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas c = new Canvas(output);
        c.drawARGB(0, 0, 0, 0);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle((width / 2) + 4, (height / 2) + 4, radius, p);
        // SRC_IN keeps bitmap pixels only where the circle was drawn, so this filled circle must
        // be drawn before the bitmap.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, 4, 4, p);
        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.TRANSPARENT);
        p.setStrokeWidth(1);
        c.drawCircle((width / 2) + 4, (height / 2) + 4, radius, p);
        return output;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow closes the screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
