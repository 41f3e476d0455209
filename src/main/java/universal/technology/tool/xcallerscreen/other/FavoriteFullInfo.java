/*
 * Shows one favourite contact whose details arrive as Intent extras ("name", "num", "type", "img",
 * "id") and offers actions on it: calling, SMS, WhatsApp chat, email, sharing, copying, editing
 * and removing the star. onCreate binds the views, fills them from the extras and tints them with
 * Themehelper colours. It then queries the contacts provider for an email and for WhatsApp raw
 * contacts, and each result enables or greys out its row. Next it asks TelephonyInfo about SIM
 * state: with two SIMs and the second one ready, a second call icon appears and carrier names are
 * gathered into _SIM_NAME for the SIM chooser. onClick dispatches every tap by view id, and each
 * call goes through makecall, which checks the CALL_PHONE permission first.
 */
package universal.technology.tool.xcallerscreen.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;

public class FavoriteFullInfo extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept so that onClick can read the "name", "num" and "id" extras again later, for sharing,
     * copying and removing the star.
     */
    Intent launchIntent;
    ImageView _IMG_back,_IMG,_IMG_callc,_IMG_msgc;
    RelativeLayout _Rel_helper,_Rel_main,_Rel_main1,_Rel_wapp,_Rel_mail,_Rel_direct_call,_Rel_direct_msg,_Rel_direct_mail,_Rel_fav_back,_Rel_root;
    private TextDrawable.IBuilder _mDrawableBuilder;
    TextView _Text_name,_Text_num,_Text_type,_Text_sndmsg,_Text_allcon,_Text_sharecon,_Text_notes,_Text_copy,_Text_remove_fav,_Text_direct_call,_Text_direct_msg,_Text_direct_mail,_Text_mail,_Text_wapp,_Text_email_type,_Text_edit;
    View _view_setting,_view_setting1,_view_setting2,_view_setting3,_view_setting4,_view_setting5,_view_setting6;
    ImageView _IMG_call_sim1;
    /**
     * Index i is the SIM slot, because the chooser position goes straight to makecall. Filled in
     * onCreate from the active subscriptions, or set to "SIM 1"/"SIM 2" when a lookup fails or a
     * slot is still null.
     */
    String[] _SIM_NAME = new String[2];
    /**
     * Numbers found by getWhatsAppNumbers. In this class only whether the list is empty matters:
     * that decides if the WhatsApp row is disabled.
     */
    List<String> _Wapp_number = new ArrayList<>();
    @SuppressLint("ServiceCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_full_info);
        // rect() gives square letter tiles, used when the contact has no photo.
        _mDrawableBuilder = TextDrawable.builder().rect();
        _Text_name = (TextView) findViewById(R.id.name);
        _Text_num = (TextView) findViewById(R.id.num);
        _Text_type = (TextView) findViewById(R.id.type);
        _IMG = (ImageView) findViewById(R.id.img);
        _Text_sndmsg = (TextView) findViewById(R.id.sndmsg);
        _Text_sharecon = (TextView) findViewById(R.id.sharecon);
        _Text_notes = (TextView) findViewById(R.id.notes);
        _Text_copy = (TextView) findViewById(R.id.copy);
        _Text_allcon = (TextView) findViewById(R.id.allcon);
        _Text_direct_call = (TextView) findViewById(R.id.txt_call);
        _Text_direct_msg = (TextView) findViewById(R.id.txt_msgc);
        _Text_mail = (TextView) findViewById(R.id.txt_mail);
        _Text_direct_mail = (TextView) findViewById(R.id.txt_email);
        _Text_wapp = (TextView) findViewById(R.id.txt_wapp);
        _Text_email_type = (TextView) findViewById(R.id.email_type);
        _Text_edit = (TextView) findViewById(R.id.edit);
        _Text_remove_fav = (TextView) findViewById(R.id.block);
        _Rel_main = (RelativeLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.lout_main);
        _Rel_main = (RelativeLayout) findViewById(R.id.main);
        _Rel_root = (RelativeLayout) findViewById(R.id.activity_favorite_full_info);
        _Rel_helper = (RelativeLayout) findViewById(R.id.lyout_helper);
        _Rel_direct_call = (RelativeLayout) findViewById(R.id.lyout_callc);
        _Rel_direct_msg = (RelativeLayout) findViewById(R.id.lyout_msg);
        _Rel_wapp = (RelativeLayout) findViewById(R.id.lyout_wapp);
        _Rel_mail = (RelativeLayout) findViewById(R.id.lyout_mail);
        _Rel_direct_mail = (RelativeLayout) findViewById(R.id.lyout_email);
        _Rel_fav_back = (RelativeLayout) findViewById(R.id.lyout_fav_back);
        _view_setting = findViewById(R.id.view_setting);
        _view_setting1 = findViewById(R.id.view_setting7);
        _view_setting2 = findViewById(R.id.view_setting2);_view_setting3 = findViewById(R.id.view_setting8);
        _view_setting4 = findViewById(R.id.view_setting4);_view_setting5 = findViewById(R.id.view_setting5);_view_setting6 = findViewById(R.id.view_setting6);
        _IMG_callc = (ImageView) findViewById(R.id.callc);
        _IMG_msgc = (ImageView) findViewById(R.id.msgc);
        _IMG_back = (ImageView) findViewById(R.id.back);
        _IMG_call_sim1=(ImageView) findViewById(R.id.img_call_sim1);
        launchIntent =getIntent();

        _Text_name.setText(launchIntent.getStringExtra("name"));
        // The "img" extra is a URI string. The full bitmap is loaded through MediaStore and
        // cropped to a circle by roundbmp. If loading throws, the exception is only printed and
        // the image view keeps its layout default.
        if(launchIntent.getStringExtra("img")!=null)
        {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(launchIntent.getStringExtra("img")));
                _IMG.setImageBitmap(roundbmp(bitmap));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else
        {
            // This branch takes charAt(0) of the "name" extra, so it needs that extra present and
            // non-empty. For example, "Alice" gives an "A" tile in
            // Themehelper.textdrawable_color[0].
            _IMG.setImageDrawable(_mDrawableBuilder.build(String.valueOf(launchIntent.getStringExtra("name").charAt(0)),Color.parseColor(Themehelper.textdrawable_color[0])));
        }
        if(launchIntent.getStringExtra("num")!=null)
        {
            // Spaces and dashes are removed, so "+1 555-0100" is shown as "+15550100". Calling,
            // SMS, WhatsApp and the edit lookup all read this text view, so they get the stripped
            // form.
            _Text_num.setText(launchIntent.getStringExtra("num").replace(" ","").replace("-",""));
        }
        else
        {
            _Text_num.setText("No number");
            // The copy row is hidden because its handler reads the "num" extra again and needs it
            // to be non-null.
            _Text_copy.setVisibility(View.GONE);
        }
        if(launchIntent.getStringExtra("type")!=null)
        {
            _Text_type.setText(launchIntent.getStringExtra("type"));
        }
        else
        {
            // Used when no "type" extra is given.
            _Text_type.setText("mobile");
        }
        // Every clickable view sends its taps to this activity's onClick, which tells them apart
        // by view id.
        _IMG_callc.setOnClickListener(this);_IMG_msgc.setOnClickListener(this);_Text_sndmsg.setOnClickListener(this);_Text_sharecon.setOnClickListener(this);_Rel_main.setOnClickListener(this);
        _Text_edit.setOnClickListener(this);_Text_copy.setOnClickListener(this);_Rel_mail.setOnClickListener(this);_Rel_wapp.setOnClickListener(this);
        _Rel_direct_msg.setOnClickListener(this);_Rel_direct_call.setOnClickListener(this);_Rel_direct_mail.setOnClickListener(this);_Rel_fav_back.setOnClickListener(this);
        _IMG_call_sim1.setOnClickListener(this);_Text_remove_fav.setOnClickListener(this);
        // setdialertheme also replaces the back, call and message icons with tinted bitmaps. That
        // is why the SIM block below sets _IMG_callc after it: reversing the order would let
        // theming overwrite the SIM-specific call icon.
        setdialertheme(new View[]{_view_setting,_view_setting1,_view_setting2,_view_setting3,_view_setting4,_view_setting5,_view_setting6},new TextView[]{_Text_allcon,_Text_num,_Text_sndmsg,_Text_sharecon,_Text_copy,_Text_remove_fav,_Text_wapp,_Text_mail,_Text_direct_msg,_Text_direct_call,_Text_direct_mail,_Text_edit});
        // The email is found by the contact id extra, not by name or number.
        getEMAIL(launchIntent.getStringExtra("id"));
        // The WhatsApp lookup matches the display name exactly as shown.
        getWhatsAppNumbers(_Text_name.getText().toString());
        //SIM CHECK CODE
        try
        {
            // Any exception in this block falls through to the outer catch, which shows the
            // single-SIM layout.
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

            String imsiSIM1 = telephonyInfo.getImsiSIM1();
            String imsiSIM2 = telephonyInfo.getImsiSIM2();

            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

            boolean isDualSIM = telephonyInfo.isDualSIM();



            Log.i("isDualSIM", " IME1 : " + imsiSIM1 + "\n" +
                    " IME2 : " + imsiSIM2 + "\n" +
                    " IS DUAL SIM : " + isDualSIM + "\n" +
                    " IS SIM1 READY : " + isSIM1Ready + "\n" +
                    " IS SIM2 READY : " + isSIM2Ready + "\n");

            // The dual layout is used only when the device is dual-SIM and SIM 2 is ready.
            // _IMG_call_sim1 then dials slot 0 and _IMG_callc dials slot 1, matching the icons set
            // here.
            if(isDualSIM && isSIM2Ready){
                _IMG_call_sim1.setVisibility(View.VISIBLE);
                _IMG_call_sim1.setImageBitmap(getdrawables(0,R.drawable.ic_call_sim1));
                _IMG_callc.setImageBitmap(getdrawables(0,R.drawable.ic_call_sim2));
                try
                {
                    SubscriptionManager subscriptionManager;
                    List<SubscriptionInfo> subscriptionInfoList = null;
                    // SubscriptionManager needs API 22. On older versions the list stays null and
                    // the SIM names are not filled in here; the chooser then uses plain labels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    }
                    // The loop index is used directly as the _SIM_NAME index. Two subscriptions
                    // give "SIM 1 " and "SIM 2 " followed by their carrier names. With one
                    // subscription, slot 1 stays null and ActionSheetDialog_call later resets both
                    // names. A third entry would throw ArrayIndexOutOfBoundsException, which the
                    // catch below turns into the default names.
                    if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                        for (int i = 0; i < subscriptionInfoList.size(); i++) {
                            SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(i);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Log.i("carrierName", "" + subscriptionInfo.getCarrierName().toString());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Log.i("mobileNo", "" + subscriptionInfo.getNumber());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                _SIM_NAME[i] = "SIM " + (i + 1) + " " + subscriptionInfo.getCarrierName().toString();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while reading subscriptions leaves plain labels for both slots.
                    _SIM_NAME[0] = "SIM 1";_SIM_NAME[1] = "SIM 2";
                }

            }
            else {
                // Single layout: the second call icon is hidden and the main icon gets the plain
                // call drawable, tinted.
                _IMG_call_sim1.setVisibility(View.GONE);
                _IMG_callc.setImageBitmap(getdrawables(0,R.drawable.callc));
            }
        }
        catch (Exception e){
            _IMG_call_sim1.setVisibility(View.GONE);
            _IMG_callc.setImageBitmap(getdrawables(0,R.drawable.callc));
        }
    }
    /**
     * displayName is matched against display_name, and onCreate passes the name shown on screen.
     * Only raw contacts under the WhatsApp account type are searched.
     */
    public void getWhatsAppNumbers(String displayName) {
        // Cleared first so that a repeated call does not add numbers twice.
        _Wapp_number.clear();

        ContentResolver cr = getContentResolver();
        // First step: find the ids of raw contacts whose account type is "com.whatsapp" and whose
        // display_name equals the given name.
        Cursor rawContactsCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts._ID},
                "account_type= ? AND display_name = ?",
                new String[]{"com.whatsapp", displayName}, null );

        // Second step: for each raw contact id, read DATA3 of its WhatsApp profile data rows.
        while (rawContactsCursor.moveToNext()) {
            String rawContactId = rawContactsCursor.getString(rawContactsCursor.getColumnIndex(ContactsContract.RawContacts._ID));
            Cursor dataCursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.DATA3 },
                    "mimetype = ? AND raw_contact_id = ? ",
                    new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.profile", rawContactId}, null );

            while(dataCursor.moveToNext()) {
                String data = dataCursor.getString(0);
                if (!TextUtils.isEmpty(data)) {
                    // Only values starting with "Message " count, and that prefix is removed. For
                    // example, "Message +15550100" adds "+15550100".
                    if(data.startsWith("Message ")){
                        _Wapp_number.add(data.replace("Message ",""));
                    }
                    Log.e("whatsapp",String.format("%s - %s",displayName, data));
                }
            }
            // Each inner cursor is closed inside the loop, so one is open at a time.
            dataCursor.close();
        }
        rawContactsCursor.close();

        // With no numbers the row is disabled, its icon is swapped and the label is greyed with
        // setting_back_color[0]. Nothing in this method enables it again.
        if(_Wapp_number.size()==0){
            _Rel_wapp.setEnabled(false);
            ((ImageView)findViewById(R.id.img_wapp)).setImageResource(R.drawable.ic_des_wapp);
            _Text_wapp.setTextColor(Color.parseColor(Themehelper.setting_back_color[0]));
        }
    }

    /**
     * Looks up email rows for the contact id. A found address is shown in _Text_direct_mail, which
     * both mail handlers in onClick read when composing.
     */
    private void getEMAIL(String Id) {
        Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{Id},
                null);
        Log.e("EMAIL...",""+emailCursor.getCount());
        // Only the first row is used, even when the contact has several addresses.
        if (emailCursor.getCount() > 0) {
            emailCursor.moveToFirst();
            Log.e("emailIdOfContact...",emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
            Log.e("emailType...",""+emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
            _Text_direct_mail.setText(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
            _Rel_direct_mail.setVisibility(View.VISIBLE);_Rel_mail.setEnabled(true);
        } else {
            // With no email the direct-mail row is hidden, the mail action is disabled and its
            // icon and label show the disabled look.
            _Rel_direct_mail.setVisibility(View.GONE);_Rel_mail.setEnabled(false);
            ((ImageView)findViewById(R.id.img_mail)).setImageResource(R.drawable.ic_desable_mail);
            _Text_mail.setTextColor(Color.parseColor(Themehelper.setting_back_color[0]));
        }
        emailCursor.close();
    }
    /**
     * Resolves a phone number to a contact id through PhoneLookup. If several contacts match, the
     * loop keeps the last id. It returns "0" when nothing matches, so Long.parseLong in the edit
     * handler always gets a number.
     */
    private String getcontactID(String number) {
        String id = null;

        Cursor cursor = getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }
        return (id == null) ? "0" : id;
    }
    /**
     * colorid indexes Themehelper.info_icon_color. Every call here passes 0. The drawable is
     * recoloured to that theme colour before it is returned.
     */
    private Bitmap getdrawables(int colorid,int img) {
        Resources res = getResources();
        Drawable drawable = res.getDrawable(img);
        getpreferences("infotext_color");
        // The drawable is turned into a bitmap and then recoloured through the Util helpers.
        return Util.changeImageColor(Util.convertDrawableToBitmap(drawable),Color.parseColor(Themehelper.info_icon_color[colorid]));
    }
    /**
     * Reads a string from the private "pref" preferences file, returning "0" when the key is
     * absent.
     */
    private String getpreferences(String key) {
        SharedPreferences p= getSharedPreferences("pref", Context.MODE_PRIVATE);
        return p.getString(key,"0");
    }
    /**
     * Every action reads the number from _Text_num, which is the stripped form set in onCreate.
     * Copy and share read the raw "num" extra instead.
     */
    @Override
    public void onClick(View view) {
        // When the SIM 1 icon is visible (dual layout), this icon dials slot 1; otherwise it dials
        // slot 0. The ready and not-ready branches place the same call. Only the not-ready path
        // catches an exception and shows a toast.
        if(view.getId()==R.id.callc){
            if(_IMG_call_sim1.getVisibility()==View.VISIBLE)
            {
                if(TelephonyInfo.getInstance(getApplicationContext()).isSIM2Ready())
                {
                    makecall(1,_Text_num.getText().toString());
                }
                else
                {
                    try {
                        makecall(1,_Text_num.getText().toString());
                    }
                    catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Mobile network not available",Toast.LENGTH_SHORT).show();
                    }

                }
            }
            else {
                if(TelephonyInfo.getInstance(getApplicationContext()).isSIM1Ready())
                {
                    makecall(0,_Text_num.getText().toString());
                }
                else
                {
                    try {
                        makecall(0,_Text_num.getText().toString());
                    }
                    catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Mobile network not available",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
        else if(view.getId()==R.id.img_call_sim1){
            // Asks for CALL_PHONE with request code 1 when it is missing. Only when it is granted
            // does the call to slot 0 follow.
            if (ContextCompat.checkSelfPermission(FavoriteFullInfo.this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FavoriteFullInfo.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        1);
            } else {
                if(TelephonyInfo.getInstance(getApplicationContext()).isSIM1Ready())
                {
                    makecall(0,_Text_num.getText().toString());
                }
                else
                {
                    try {
                        makecall(0,_Text_num.getText().toString());
                    }
                    catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Mobile network not available",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
        else if(view.getId()==R.id.edit){
            try {
                Intent editintent = new Intent(Intent.ACTION_EDIT);
                // The contact to edit is found again from the displayed number, not from the "id"
                // extra. Any failure, such as no app handling ACTION_EDIT, ends in the toast.
                editintent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(getcontactID(_Text_num.getText().toString()))));
                startActivity(editintent);
            }
            catch (Exception e){
                Toast.makeText(getApplicationContext(),"Contact cant edit",Toast.LENGTH_SHORT).show();
            }

        }
        else if(view.getId()==R.id.sndmsg){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", _Text_num.getText().toString(), null)));
        }
        else if(view.getId()==R.id.sharecon){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Subject Here");
            // The shared text is the name, a line break, then the raw "num" extra.
            sendIntent.putExtra(Intent.EXTRA_TEXT, launchIntent.getStringExtra("name")+"\n"+launchIntent.getStringExtra("num"));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "iCallScreen pro"));
        }
        else if(view.getId()==R.id.lyout_fav_back){
            onBackPressed();
        }
        else if(view.getId()==R.id.msgc){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", _Text_num.getText().toString(), null)));
        }
        else if(view.getId()==R.id.copy){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses the raw extra with only spaces removed, so dashes stay: "555-0100 12" is copied
            // as "555-010012". The row is hidden in onCreate when the extra is null, so it is
            // non-null here.
            ClipData clip = ClipData.newPlainText("copy",launchIntent.getStringExtra("num").replace(" ",""));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(),"Number copied",Toast.LENGTH_SHORT).show();
        }
        else if(view.getId()==R.id.block){
            // The remove-from-favourites row: this sets STARRED to 0 on the contact with the "id"
            // extra, removing it from favourites, and then leaves the screen.
            ContentValues cv = new ContentValues();
            String id = launchIntent.getStringExtra("id");
            // ContentResolver.update runs synchronously, so the star is cleared before
            // onBackPressed finishes the activity.
            String selection = BaseColumns._ID + "= ?";
            String[] selectionArgs = {id};
            cv.put(ContactsContract.Contacts.STARRED, 0);
            getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, cv, selection, selectionArgs);
            onBackPressed();
        }
        else if(view.getId()==R.id.lyout_callc){
            // In the dual layout this row opens the SIM chooser; otherwise it dials slot 0
            // directly.
            if(_IMG_call_sim1.getVisibility()==View.VISIBLE)
            {
                ActionSheetDialog_call(_Text_num.getText().toString());
            }
            else {
                if(TelephonyInfo.getInstance(getApplicationContext()).isSIM1Ready())
                {
                    makecall(0,_Text_num.getText().toString());
                }
                else
                {
                    try {
                        makecall(0,_Text_num.getText().toString());
                    }
                    catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Mobile network not available",Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }
        else if(view.getId()==R.id.lyout_msg){
            try {
                // The catch covers the case where no app can handle the sms: URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", _Text_num.getText().toString(), null)));
            }catch (Exception e){
                Toast.makeText(this,"Unable to send sms try again later!",Toast.LENGTH_SHORT).show();
            }

        }
        else if(view.getId()==R.id.lyout_wapp){
            // Passes the displayed number, not an entry of _Wapp_number.
            callwapp(_Text_num.getText().toString());
        }
        else if(view.getId()==R.id.lyout_mail){
            // The "mailto:" data limits the chooser to email apps, and the address found by
            // getEMAIL goes in EXTRA_EMAIL. The lyout_email branch below builds the same intent.
            Intent gmailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { _Text_direct_mail.getText().toString() });
            gmailIntent.setData(Uri.parse("mailto:"));
            startActivity(Intent.createChooser(gmailIntent, "Select Your Email App:"));
        }
        else if(view.getId()==R.id.lyout_email){
            Intent gmailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { _Text_direct_mail.getText().toString() });
            gmailIntent.setData(Uri.parse("mailto:"));
            startActivity(Intent.createChooser(gmailIntent, "Select Your Email App:"));
        }
    }
    /**
     * If WhatsApp is installed, an smsto: intent bound to its package opens a chat with num.
     * Otherwise a toast is shown and the store listing is opened through a market: URI.
     */
    private void callwapp(String num) {
        if(whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra("sms_body", "The text goes here");
            sendIntent.putExtra("chat", true);
            startActivity(sendIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(FavoriteFullInfo.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }
    private boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. That
            // exception is the only "not installed" signal.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    // Lets the user pick the SIM to call from
    private void ActionSheetDialog_call(String _num) {
        // If either slot is still null, both get plain labels, so the sheet always shows two
        // entries.
        if(_SIM_NAME[0]==null || _SIM_NAME[1]==null){
            _SIM_NAME[0] = "SIM 1";
            _SIM_NAME[1] = "SIM 2";
        }

        final  String number = _num;
        // A sheet row's position equals its index in _SIM_NAME and goes straight to makecall as
        // the slot: the first row means 0.
        final ActionSheetDialog dialog = new ActionSheetDialog(this,_SIM_NAME, _Rel_main);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                makecall(position,number);
                dialog.dismiss(); }
        });
    }
    /**
     * The slot travels in the "com.android.phone.extra.slot" extra. The number is URI-encoded, so
     * "+15550100" becomes "tel:%2B15550100". Without CALL_PHONE, the permission is requested and
     * no call is started.
     */
    private void makecall(int simslot,String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.putExtra("com.android.phone.extra.slot", simslot);
        callIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},1);
        } else {
            startActivity(callIntent);
        } }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button finishes without the slide transition that onBackPressed
            // adds.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Crops to a circle with a 4-pixel offset inside a slightly larger transparent canvas. A
     * 100x100 input gives a 114x113 output, radius 50, centre (54,54), and the bitmap drawn at
     * (4,4). The image therefore spans 4 to 104, exactly the circle's extent.
     */
    private Bitmap roundbmp(Bitmap inputbmp) {
        int width = inputbmp.getWidth();
        int heightet = inputbmp.getHeight();
        int radius = Math.min(heightet / 2, width / 2);
        Bitmap output = Bitmap.createBitmap(width + 14, heightet + 13, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2 + 4, heightet / 2 + 4, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the filled circle was already drawn, and
        // everything outside stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputbmp, 4, 4, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(1);
        canvas.drawCircle(width / 2 + 4, heightet / 2 + 4, radius, paint);
        return output;
    }
    /**
     * Every colour comes from index 0 of the matching Themehelper array. The separators get the
     * separator colour and all given texts get info_text_color.
     */
    private void setdialertheme(View[] separators,TextView[] texts) {
        //manipulate layout color
        _Text_name.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_type.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_email_type.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Rel_main.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Rel_root.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Rel_helper.setBackgroundColor(Color.TRANSPARENT);
        for(View view:separators){
            view.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
        }

        // These are parallel arrays: entry i of array_img is tinted and placed in entry i of
        // array_img_id, so both must keep the same length and order.
        int[] array_img={R.drawable.backfinish,R.drawable.callc,R.drawable.msgc};
        ImageView[] array_img_id={_IMG_back,_IMG_callc,_IMG_msgc};
        for(int i=0;i<array_img.length;i++){
            array_img_id[i].setImageBitmap(getdrawables(0,array_img[i]));
        }
        for (TextView view : texts) {
            view.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
        }
    }
    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so that this exit uses the slide
        // animation.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private void LoadAdd() {
    }
}
