/*
 * Shows one contact's details and turns taps on its rows into calls, messages, shares, clipboard
 * copies, favourite starring, blocking, editing, deletion and location sharing. onCreate reads the
 * contact through the lookup key in the launching intent, normalises its numbers into _Val, fills
 * the views, applies theme colours and picks call icons from the SIM state. onClick dispatches on
 * the tapped view id; when there are several numbers it hands off to
 * ActionSheetDialog_multinumber, whose action code runs the same operation on the picked number.
 * Call paths meet in makecall, checksim and ActionSheetDialog_call, which share the _SIM_NAME
 * labels and the CALL_PHONE permission check. Block state is kept in the local tblblock table and
 * in _block_id, and the block row's label doubles as the toggle state.
 */
package universal.technology.tool.xcallerscreen.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import jp.wasabeef.blurry.Blurry;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

/**
 * Registered in onCreate as the click listener of every tappable view, so all taps on the screen
 * arrive in the single onClick method below.
 */
public class ContactFullInfo extends AppCompatActivity implements View.OnClickListener {
    TextView _Text_name, _Text_num, _Text_email,_Text_wapp_number, _Text_type, _Text_addtofav, _Text_sndmsg, _Text_sharecon
            , _Text_allcon, _Text_notes, _Text_callc, _Text_msgc, _Text_wapp, _Text_delete, _Text_copy, _Text_mail, _Text_edit, _Text_loc, _Text_block;
    /**
     * Labels of the multi-number sheet. ActionSheetDialog_multinumber rebuilds them each time it
     * opens, and its item handler reads them back by tapped position.
     */
    String[] _StringItems;
    ImageView _IMG, _IMG_back, _IMG_callc, _IMG_isfav,_IMG_msgc,_IMG_call_sim1
            , _IMG_callc1, _IMG_msgc1, _IMG_wapp;
    RelativeLayout _Rel_call, _Rel_msg, _Rel_main1, _Rel_back, _Rel_helper, _Rel_rootView, _Rel_email, _Rel_wapp, _Rel_wapp_detail, _Rel_block;
    RelativeLayout _Rel_share_loc, _Rel_direct_call, _Rel_direct_mail, _Rel_fav, _Rel_main;
    Intent intent;
    View _view_setting, _view_setting1, _view_setting2, _view_setting3,
            _view_setting4, _view_setting5, _view_setting6, _view_setting7, _view_setting9;
    /**
     * _con_id holds the contact lookup key from the "lookup" extra and is used for every provider
     * query, the starred update and the block insert. _block_id and _block_no come from tblblock
     * and are read when unblocking.
     */
    String _con_id, _type_phone, _img_string, _block_id, _block_no;
    /**
     * Raw numbers exactly as the provider stores them, with exact duplicates dropped; _Val is
     * derived from this list in onCreate.
     */
    ArrayList<String> _Phno = new ArrayList<>();
    /**
     * Holds the subscription being visited by the SIM-label loops and is only read inside those
     * loops.
     */
    SubscriptionInfo simInfo;
    /**
     * Created the first time a location share succeeds its provider check and reused on later
     * taps; onDestroy unregisters it when it is not null.
     */
    LocationListener mlocListener;
    /**
     * Rectangle-shaped builder for the initials avatar used when the contact has no photo.
     */
    private TextDrawable.Builder _mDrawableBuilder;

    /**
     * Two chooser labels, one per SIM slot; the position of a label is the slot number passed to
     * makecall. They are filled from carrier names, or reset to plain "SIM 1"/"SIM 2" labels.
     */
    String[] _SIM_NAME = new String[2];
    /**
     * Action codes for ActionSheetDialog_multinumber; each one selects one case of its switch, and
     * _ACTION_WAPP also switches the source list from _Val to _Wapp_number.
     */
    final int _ACTION_BLOCK = 6;
    final int _ACTION_CALL = 0;
    final int _ACTION_COPY = 3;
    final int _ACTION_MESSAGE = 1;
    final int _ACTION_SHARE = 2;
    final int _ACTION_SHARE_LOC = 5;
    final int _ACTION_WAPP = 4;
    /**
     * Normalised numbers: dashes and all spaces removed, deduplicated after normalisation. Its
     * size decides whether a tap acts directly (one number) or opens the number chooser (more than
     * one).
     */
    List<String> _Val = new ArrayList<>();
    /**
     * Numbers read from the contact's WhatsApp profile rows by getWhatsAppNumbers; empty when none
     * were found.
     */
    List<String> _Wapp_number = new ArrayList<>();


    /**
     * The id checks are independent ifs, not else-if, and each view id matches at most one branch.
     * With a single number, most branches read _Text_num, which then holds exactly that number
     * because the joined list has no separator.
     */
    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {

        // The callc icon shows the SIM 2 image when the separate SIM 1 icon is visible, as set in
        // onCreate, so this branch dials on slot 1 in that layout and on slot 0 otherwise.
        if (v.getId() == R.id.callc) {
            if (_Val.size() > 1)
                ActionSheetDialog_multinumber("Select number for call", _ACTION_CALL, 0);
            else {
                // Check for Runtime Permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // requestPermissions is asynchronous, so this tap ends without placing a call;
                    // the user has to tap again after granting CALL_PHONE.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                } else {

                    // Once slot 1 is chosen, SIM 2 readiness only decides where the number is read
                    // from: the view text when ready, _Val.get(0) otherwise. With an empty _Val,
                    // get(0) throws and the catch shows the network toast.
                    if (_IMG_call_sim1.getVisibility() == View.VISIBLE) {
                        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this.getApplicationContext());
                        boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
                        if (isSIM2Ready) {
                            makecall(1, _Text_num.getText().toString());
                        } else {
                            try {
                                makecall(1, _Val.get(0));
                            } catch (Exception e) {
                                Toast.makeText(this.getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this.getApplicationContext());
                        boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                        if (isSIM1Ready) {
                            makecall(0, _Text_num.getText().toString());
                        } else {
                            try {
                                makecall(0, _Val.get(0));
                            } catch (Exception e) {
                                Toast.makeText(this.getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            }
        }
        // Unlike callc, this row rejects an empty number list up front and, on a dual-SIM device
        // with SIM 2 ready, asks which SIM to use through ActionSheetDialog_call instead of fixing
        // the slot.
        if (v.getId() == R.id.lyout_call) {
            if (_Val.size() > 1)
                ActionSheetDialog_multinumber("Select number for call", _ACTION_CALL, 1);
            else if (_Val.size() == 0)
                Toast.makeText(this.getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
            else {
                // Check for Runtime Permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                } else {
                    TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this.getApplicationContext());
                    try {
                        Boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

                        if (telephonyInfo.isDualSIM() && isSIM2Ready) {
                            try {
                                // Subscriptions can only be listed from API 22; below that the
                                // list stays null and the chooser opens with whatever labels
                                // _SIM_NAME already holds.
                                List<SubscriptionInfo> subscription = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    SubscriptionManager mSubscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                                    // Loop through the subscription list i.e. SIM list.
                                    subscription = mSubscriptionManager.getActiveSubscriptionInfoList();
                                }
                                if (subscription != null && subscription.size() > 0) {
                                    // Subscription i labels slot i as "SIM i+1" plus its carrier
                                    // name, e.g. the second entry with carrier X becomes "SIM 2
                                    // X". A third subscription would index past the two-entry
                                    // array, and the catch below then resets both labels.
                                    for (int i = 0; i < subscription.size(); i++) {
                                        simInfo = subscription.get(i);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            Log.i("carrierName", "" + simInfo.getCarrierName().toString());
                                        }
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            Log.i("mobileNo", "" + simInfo.getNumber());
                                        }
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            _SIM_NAME[i] = "SIM " + (i + 1) + " " + simInfo.getCarrierName().toString();
                                        }
                                    }
                                }
                                ActionSheetDialog_call(_Val.get(0));
                            } catch (Exception subManagerException) {
                                // Any failure while reading subscriptions still offers the SIM
                                // chooser, just with plain labels.
                                _SIM_NAME[0] = "SIM 1";
                                _SIM_NAME[1] = "SIM 2";
                                ActionSheetDialog_call(_Val.get(0));
                            }


                        } else {


                            // Single SIM, or SIM 2 not ready: the call always goes to slot 0,
                            // whatever SIM 1 readiness reports. The try only turns a failure in
                            // get(0) or makecall into the network toast.
                            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                            if (isSIM1Ready) {
                                makecall(0, _Val.get(0));
                            } else {
                                try {
                                    makecall(0, _Val.get(0));
                                } catch (Exception e) {
                                    Toast.makeText(this.getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions thrown by the dual-SIM query land here. The call then
                        // proceeds on slot 0 only when SIM 1 reports ready; otherwise the network
                        // toast shows.
                        Log.e("errrr", "" + e);

                        boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                        if (isSIM1Ready) {
                            makecall(0, _Val.get(0));
                        } else {
                            Toast.makeText(this.getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }

        }
        // The SIM 1 icon is only visible in the dual-SIM layout and always dials on slot 0,
        // reading the number from the view when SIM 1 is ready.
        if (v.getId() == R.id.img_call_sim1) {
            if (_Val.size() > 1)
                ActionSheetDialog_multinumber("Select number for call", _ACTION_CALL, 1);
            else {
                // Check for Runtime Permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                } else {
                    TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this.getApplicationContext());
                    boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                    if (isSIM1Ready) {
                        makecall(0, _Text_num.getText().toString());
                    } else {
                        try {
                            makecall(0, _Val.get(0));
                        } catch (Exception e) {
                            Toast.makeText(this.getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

        }
        // The first number only labels the sheet; the starred update itself targets the whole
        // contact through its lookup key.
        if (v.getId() == R.id.addtofav) {
            if (_Val.size() == 0)
                Toast.makeText(this.getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
            else
                ActionSheetDialogNoTitle(_Val.get(0));
        }
        // An sms: URI opens the messaging app for the number; a failure to start it, for example
        // when no app handles the intent, becomes a toast.
        if (v.getId() == R.id.sndmsg) {
            if (_Val.size() > 1)
                ActionSheetDialog_multinumber("Select number for message", _ACTION_MESSAGE, 0);
            else {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", _Text_num.getText().toString(), null));
                try {
                    startActivity(smsIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Unable to send sms try again later!", Toast.LENGTH_SHORT).show();

                }
            }
        }


        // Shares the name from the launching intent and the number as plain text through a
        // chooser; with several numbers the chooser lets the user pick one first.
        if (v.getId() == R.id.sharecon) {


            if (_Val.size() > 1)
                ActionSheetDialog_multinumber("Select number for share", _ACTION_SHARE, 0);

            else {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                i.putExtra(android.content.Intent.EXTRA_TEXT, intent.getStringExtra("name") + "\n" + _Text_num.getText().toString());
                startActivity(Intent.createChooser(i, "iCallScreen pro"));
            }
        }
        // Taps on the main layout match none of the ids below, so they do nothing.
        if (v.getId() != R.id.main) {
            if (v.getId() == R.id.delete) {
                ActionSheetDialogNoTitleDelete();
            }
            // The contact id comes from a phone lookup on the first number, not from the lookup
            // key; getcontactID yields "0" when nothing matches. With an empty _Val, get(0) throws
            // and the catch shows the toast.
            if (v.getId() == R.id.edit) {
                try {
                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    Uri userUri = ContentUris.withAppendedId
                            (ContactsContract.Contacts.CONTENT_URI, Long.parseLong(getcontactID(_Val.get(0))));
                    editIntent.setData(userUri);
                    startActivity(editIntent);
                } catch (Exception e) {
                    Toast.makeText(this.getApplicationContext(), "Contact can't edit", Toast.LENGTH_SHORT).show();
                }

            }
            if (v.getId() == R.id.msgc) {
                if (_Val.size() > 1)
                    ActionSheetDialog_multinumber("Select number for message", _ACTION_MESSAGE, 0);
                else {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", _Text_num.getText().toString(), null));
                    try {
                        startActivity(smsIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Unable to send sms try again later!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The copied text has spaces removed. _Val entries already lack spaces, so it equals
            // the stored entry.
            if (v.getId() == R.id.copy) {
                if (_Val.size() > 1)
                    ActionSheetDialog_multinumber("Select number for copy", _ACTION_COPY, 0);
                else {
                    if (_Val.size() == 0 || _Val == null) {
                        Toast.makeText(this.getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("copy", _Val.get(0).replace(" ", "")));
                        Toast.makeText(this.getApplicationContext(), "Number copied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Same decision tree as lyout_call. The single-SIM branches, however, build the
            // ACTION_CALL intent inline, without the slot extra and the Uri.encode that makecall
            // adds.
            if (v.getId() == R.id.lyout_callc) {
                if (_Val.size() > 1)
                    ActionSheetDialog_multinumber("Select number for call", _ACTION_CALL, 1);
                else if (_Val.size() == 0)
                    Toast.makeText(this.getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
                else {
                    // Check for Runtime Permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                1);
                    } else {
                        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this.getApplicationContext());
                        try {
                            Boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

                            if (telephonyInfo.isDualSIM() && isSIM2Ready) {
                                try {
                                    // Below API 22 the list stays null and the chooser opens with
                                    // whatever names _SIM_NAME already holds, or plain labels.
                                    List<SubscriptionInfo> subscription = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        SubscriptionManager mSubscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                                        // Loop through the subscription list i.e. SIM list.
                                        subscription = mSubscriptionManager.getActiveSubscriptionInfoList();
                                    }
                                    if (subscription != null && subscription.size() > 0) {
                                        for (int i = 0; i < subscription.size(); i++) {
                                            simInfo = subscription.get(i);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                Log.i("carrierName", "" + simInfo.getCarrierName().toString());
                                            }
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                Log.i("mobileNo", "" + simInfo.getNumber());
                                            }
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                _SIM_NAME[i] = "SIM " + (i + 1) + " " + simInfo.getCarrierName().toString();
                                            }
                                        }
                                    }
                                    ActionSheetDialog_call(_Val.get(0));
                                } catch (NoSuchMethodError subManagerEx) {
                                    _SIM_NAME[0] = "SIM 1";
                                    _SIM_NAME[1] = "SIM 2";
                                    ActionSheetDialog_call(_Val.get(0));
                                } catch (Exception subManagerException) {
                                    _SIM_NAME[0] = "SIM 1";
                                    _SIM_NAME[1] = "SIM 2";
                                    ActionSheetDialog_call(_Val.get(0));
                                }

                            } else {

                                // The dual-SIM test failed here, so the call is placed directly;
                                // both readiness outcomes send the same intent, and the else
                                // branch only adds the toast on failure.
                                boolean isSIM1Ready = telephonyInfo.isSIM1Ready();

                                if (isSIM1Ready) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + _Val.get(0)));
                                    startActivity(callIntent);

                                } else {
                                    try {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse("tel:" + _Val.get(0)));
                                        startActivity(callIntent);
                                    } catch (Exception e) {
                                        Toast.makeText(this.getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("errrr", "" + e);

                            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                            if (isSIM1Ready) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + _Val.get(0)));
                                startActivity(callIntent);
                            } else {
                                Toast.makeText(this.getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
            }
            // Message row of the action bar; it behaves exactly like the other SMS buttons,
            // including the number chooser for contacts with several numbers.
            if (v.getId() == R.id.lyout_msg) {
                if (_Val.size() > 1)
                    ActionSheetDialog_multinumber("Select number for message", _ACTION_MESSAGE, 0);
                else {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", _Text_num.getText().toString(), null));
                    try {
                        startActivity(smsIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Unable to send sms try again later!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // With one WhatsApp number, the text view holds just that number. When none were
            // found, getWhatsAppNumbers disables this row, and a disabled view does not deliver
            // clicks.
            if (v.getId() == R.id.lyout_wapp) {

                if (_Wapp_number.size() > 1)
                    ActionSheetDialog_multinumber("Select whatsapp number", _ACTION_WAPP, 0);
                else {
                    callwapp(_Text_wapp_number.getText().toString());
                }
            }
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the
            // address travels in EXTRA_EMAIL. getEMAIL disables this button when the contact has
            // no email.
            if (v.getId() == R.id.lyout_mail) {

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{_Text_email.getText().toString()});
                emailIntent.setData(Uri.parse("mailto:"));
                startActivity(Intent.createChooser(emailIntent, "Select Your Email App:"));

            }
            // Same email action from the detail row, which getEMAIL hides when the contact has no
            // address.
            if (v.getId() == R.id.lyout_email) {

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{_Text_email.getText().toString()});
                emailIntent.setData(Uri.parse("mailto:"));
                startActivity(Intent.createChooser(emailIntent, "Select Your Email App:"));

            }

            // Both the GPS and the network provider must be enabled. If either one is off, the
            // settings prompt opens instead of the share.
            if (v.getId() == R.id.lout_share_loc) {
                // Check for Runtime Permission
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                } else {
                    LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Boolean isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    Boolean isNetworkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (isGPSEnabled && isNetworkEnabled) {
                        if (mlocListener == null) mlocListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {

                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {

                            }

                            @Override
                            public void onProviderEnabled(String provider) {

                            }

                            @Override
                            public void onProviderDisabled(String provider) {

                            }
                        };
                        // The listener ignores every callback. The shared link comes from the
                        // passive provider's last known fix, not from this request, which runs
                        // until the screen is destroyed. Without a fix yet, nothing is shared.
                        mlocManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 2000, 10, mlocListener);
                        Location location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location == null) {
                            Toast.makeText(this.getApplicationContext(), "Location not available", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The shared text is a maps query with latitude and longitude joined by a
                        // comma; a fix at 12.5, -3.25 gives q=12.5,-3.25.
                        String address = "http://maps.google.com/?q=" + location.getLatitude() + "," + location.getLongitude();

                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Here is my location");
                        i.putExtra(android.content.Intent.EXTRA_TEXT, address);
                        startActivity(Intent.createChooser(i, "Share via"));
                    } else {
                        // Ask the user to enable GPS
                        showSettingsAlert();
                    }
                }
            }

            if (v.getId() == R.id.lyout_wapp_detail) {

                if (_Wapp_number.size() > 1)
                    ActionSheetDialog_multinumber("Select whatsapp number", _ACTION_WAPP, 0);
                else {
                    callwapp(_Text_wapp_number.getText().toString());
                }
            }

            // The row's label is the block state: any text other than "Block this Caller" means
            // blocked. Unblocking then deletes the tblblock row whose id is _block_id, which
            // checkblocklist or ActionSheetDialog_block set earlier.
            if (v.getId() == R.id.lyout_block) {

                if (!_Text_block.getText().toString().equalsIgnoreCase("Block this Caller")) {
                    DataBase db = new DataBase(getApplicationContext());
                    db.open();
                    Boolean b = db.delete_block("tblblock", "id = " + _block_id, null);
                    db.close();
                    // The label flips back only after a successful delete, so a failed delete
                    // leaves the row in its unblock state.
                    if (b) {
                        Toast.makeText(this.getApplicationContext(), "Removed from blocklist", Toast.LENGTH_SHORT).show();
                        _Text_block.setText("Block this Caller");
                    } else {
                        Toast.makeText(this.getApplicationContext(), "Remove failed!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Several numbers open the chooser with _ACTION_BLOCK, which leads to the same
                    // block sheet for the picked number. With no number, the tap does nothing.
                    if (_Val.size() > 1)
                        ActionSheetDialog_multinumber("Select number for block", _ACTION_BLOCK, 0);
                    else {
                        if (_Val.size() != 0) {
                            ActionSheetDialog_block(_Val.get(0).trim());

                        }
                    }
                }


            }

            // Leaves with the same slide transition as onBackPressed.
            if (v.getId() == R.id.lyout_back) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }


        }

    }

    /**
     * Counts the package as installed when getPackageInfo finds it; NameNotFoundException means
     * absent. GET_ACTIVITIES only widens what is fetched and does not change the test.
     */
    private boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {


            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. Views are bound first, and numbers are loaded before the favourite and
        // block checks. setdialertheme runs before getEMAIL and getWhatsAppNumbers so that their
        // greyed "disabled" colours win. The SIM block runs last so that its call icon replaces
        // the one the theme set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_full_info);
        _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();



        _Text_name = (TextView) findViewById(R.id.name);
        _Text_num = (TextView) findViewById(R.id.num);
        _Text_type = (TextView) findViewById(R.id.type);
        _IMG = (ImageView) findViewById(R.id.img);
        _IMG_back = (ImageView) findViewById(R.id.back);
        _IMG_callc1 = (ImageView) findViewById(R.id.img_callc);
        _IMG_msgc1 = (ImageView) findViewById(R.id.img_msg);
        _IMG_wapp = (ImageView) findViewById(R.id.img_wapp);
        _IMG_call_sim1 =(ImageView) findViewById(R.id.img_call_sim1);
        _Text_addtofav = (TextView) findViewById(R.id.addtofav);
        _Text_sndmsg = (TextView) findViewById(R.id.sndmsg);
        _Text_sharecon = (TextView) findViewById(R.id.sharecon);
        _Text_allcon = (TextView) findViewById(R.id.allcon);
        _Text_notes = (TextView) findViewById(R.id.notes);

        _Text_callc = (TextView) findViewById(R.id.txt_call);
        _Text_msgc = (TextView) findViewById(R.id.txt_msgc);
        _Text_wapp = (TextView) findViewById(R.id.txt_wapp);
        _Text_mail = (TextView) findViewById(R.id.txt_mail);
        _Text_loc = (TextView) findViewById(R.id.shareloc);
        _Text_block = (TextView) findViewById(R.id.block);
        _Text_delete = (TextView) findViewById(R.id.delete);
        _Text_edit = (TextView) findViewById(R.id.edit);

        // lout_main is found through the decor view and is the anchor passed to every action sheet
        // on this screen.
        _Rel_main = ViewFindUtils.find(getWindow().getDecorView(), R.id.lout_main);
        _Rel_main1 = (RelativeLayout) findViewById(R.id.main);
        _Rel_fav = (RelativeLayout) findViewById(R.id.lout_fav);
        _Rel_call = (RelativeLayout) findViewById(R.id.lyout_call);
        _Rel_rootView = (RelativeLayout) findViewById(R.id.activity_contact_full_info);
        _Rel_helper = (RelativeLayout) findViewById(R.id.lyout_helper);
        _Rel_direct_call = (RelativeLayout) findViewById(R.id.lyout_callc);
        _Rel_msg = (RelativeLayout) findViewById(R.id.lyout_msg);
        _Rel_wapp = (RelativeLayout) findViewById(R.id.lyout_wapp);
        _Rel_email = (RelativeLayout) findViewById(R.id.lyout_email);
        _Rel_direct_mail = (RelativeLayout) findViewById(R.id.lyout_mail);
        _Rel_share_loc = (RelativeLayout) findViewById(R.id.lout_share_loc);
        _Rel_wapp_detail = (RelativeLayout) findViewById(R.id.lyout_wapp_detail);
        _Rel_block = (RelativeLayout) findViewById(R.id.lyout_block);
        _Rel_back = (RelativeLayout) findViewById(R.id.lyout_back);
        _IMG_isfav = (ImageView) findViewById(R.id.isfav);
        _Text_copy = (TextView) findViewById(R.id.copy);
        _Text_email = (TextView) findViewById(R.id.txt_email);
        _Text_wapp_number = (TextView) findViewById(R.id.txt_wapp_number);
        _IMG_callc = (ImageView) findViewById(R.id.callc);
        _IMG_msgc = (ImageView) findViewById(R.id.msgc);

        _view_setting = findViewById(R.id.view_setting);
        _view_setting1 = findViewById(R.id.view_setting2);
        _view_setting2 = findViewById(R.id.view_setting8);
        _view_setting3 = findViewById(R.id.view_setting4);
        _view_setting4 = findViewById(R.id.view_setting5);
        _view_setting5 = findViewById(R.id.view_setting10);
        _view_setting6 = findViewById(R.id.view_setting6);
        _view_setting7 = findViewById(R.id.view_setting7);
        _view_setting9 = findViewById(R.id.view_setting9);

        // The launching intent must carry "name" and "lookup" extras; name must be non-empty,
        // because its first character is read for the initials avatar.
        intent = getIntent();

        _Text_name.setText(intent.getStringExtra("name"));
        _con_id = intent.getStringExtra("lookup");
        _Phno = getPhoneNumbers(_con_id);
        _type_phone = getContactPhone(intent.getStringExtra("lookup"));
        // getPhotoUri returns null when there is no photo, and String.valueOf turns that into the
        // text "null", which the avatar check below tests.
        if (String.valueOf(getPhotoUri(_con_id)) == "")
            _img_string = null;
        else
            _img_string = String.valueOf(getPhotoUri(_con_id));
        Boolean _Isfav = false;
        // Only the first raw number is checked for the starred flag.
        if (_Phno != null && _Phno.size() > 0)
            _Isfav = fromFavourites(this.getApplicationContext(), _Phno.get(0));


        // show phone numbers of the contact, one per line, without dashes and spaces
        if (_Phno.size() != 0 && _Phno != null) {
            // Normalisation example: "555-123 4567" loses its dash to give "555123 4567", then its
            // spaces to give "5551234567". Entries that become equal after this are kept once.
            for (int i = 0; i < _Phno.size(); i++) {
                String number = _Phno.get(i).replace("-", "").trim().replace(" ", "");
                if (!_Val.contains(number))
                    _Val.add(number);
            }
            // Html.fromHtml renders each <br> as a line break, so several numbers show one per
            // line, and a single number appears with no separator.
            _Text_num.setText(Html.fromHtml(TextUtils.join("<br>", _Val.toArray())));
        } else {
            _Text_num.setText("No number");
        }


        // A starred contact shows the star icon and hides the add-to-favourites row.
        if (_Isfav) {
            _IMG_isfav.setVisibility(View.VISIBLE);
            _Rel_fav.setVisibility(View.GONE);

        }
        // Besides returning the result, checkblocklist sets _block_id and _block_no, which the
        // unblock branch of onClick needs.
        if (checkblocklist(_Val))
            _Text_block.setText("Unblock this Caller");


        // show initials when the contact has no photo
        if (_img_string.equalsIgnoreCase("null"))
            _IMG.setImageDrawable(_mDrawableBuilder.build(String.valueOf(intent.getStringExtra("name").charAt(0)), Color.parseColor(Themehelper.textdrawable_color[0])));
        else {
            // If the photo fails to load, the error is only printed and the image view keeps its
            // layout default.
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(_img_string));
                _IMG.setImageBitmap(roundbmp(bitmap));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // The type label of the first phone row, lowercased, e.g. "Mobile" becomes "mobile". A
        // null result, when no row matched, falls back to "mobile".
        if (_type_phone != null)
            _Text_type.setText(_type_phone.toLowerCase());
        else
            _Text_type.setText("mobile");

        // Every registered view routes to onClick. A view that is not registered here never
        // reaches its branch there.
        _Rel_call.setOnClickListener(this);
        _IMG_msgc.setOnClickListener(this);
        _Text_addtofav.setOnClickListener(this);
        _Text_sndmsg.setOnClickListener(this);
        _Text_sharecon.setOnClickListener(this);
        _Rel_main1.setOnClickListener(this);
        _Text_delete.setOnClickListener(this);
        _Text_edit.setOnClickListener(this);
        _Text_copy.setOnClickListener(this);
        _Rel_direct_call.setOnClickListener(this);
        _Rel_msg.setOnClickListener(this);
        _Rel_wapp.setOnClickListener(this);
        _Rel_direct_mail.setOnClickListener(this);
        _Rel_share_loc.setOnClickListener(this);
        _Rel_email.setOnClickListener(this);
        _Rel_wapp_detail.setOnClickListener(this);
        _Rel_block.setOnClickListener(this);
        _Rel_back.setOnClickListener(this);
        _IMG_call_sim1.setOnClickListener(this);
        _IMG_callc.setOnClickListener(this);

        // Separators and informational texts handed to setdialertheme to be recoloured together.
        View[] _array_view = new View[]{_view_setting, _view_setting1, _view_setting2,
                _view_setting3, _view_setting4, _view_setting5, _view_setting6, _view_setting7,
                _view_setting9};
        TextView _Array_textview[] = new TextView[]{_Text_allcon, _Text_edit, _Text_num, _Text_sndmsg
                , _Text_sharecon, _Text_copy, _Text_addtofav, _Text_wapp, _Text_msgc, _Text_callc, _Text_mail
                , _Text_loc, _Text_email, _Text_block};


        setdialertheme(_array_view, _Array_textview);
        getEMAIL(_con_id);
        getWhatsAppNumbers(_Text_name.getText().toString());


        // The visibility of the SIM 1 icon set here is the dual-SIM flag that onClick and
        // ActionSheetDialog_multinumber read later.
        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ContactFullInfo.this);

            String imsiSIM1 = telephonyInfo.getImsiSIM1();
            String imsiSIM2 = telephonyInfo.getImsiSIM2();

            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

            boolean isDualSIM = telephonyInfo.isDualSIM();

            Log.i("isDualSIM", " IME1 : " + imsiSIM1 +
                    "\n IME2 : " + imsiSIM2 +
                    "\n IS DUAL SIM : " + isDualSIM +
                    "\n IS SIM1 READY : " + isSIM1Ready +
                    "\n IS SIM2 READY : " + isSIM2Ready + "\n");
            if (isDualSIM && isSIM2Ready) {
               _IMG_call_sim1.setVisibility(View.VISIBLE);
                _IMG_call_sim1.setImageBitmap(getdrawables(0, R.drawable.ic_call_sim1));
                _IMG_callc.setImageBitmap(getdrawables(0, R.drawable.ic_call_sim2));
            }
            else
            {
                _IMG_call_sim1.setVisibility(View.GONE);
                _IMG_callc.setImageBitmap(getdrawables(0, R.drawable.callc));
            }
        }catch (Exception e)
        {
            _IMG_call_sim1.setVisibility(View.GONE);
            _IMG_callc.setImageBitmap(getdrawables(0, R.drawable.callc));
        }


    }

    /**
     * Only delegates to the superclass; this screen adds no menu handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every colour comes from index 0 of its Themehelper array. The dialer_theme preference must
     * parse as an integer ("0" when unset), or parseInt throws.
     */
    private void setdialertheme(View[] view_setting, TextView[] textview) {
        int a = Integer.parseInt(getpreferences(pref_keys.dialer_theme));


        _Text_name.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Text_type.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        TextView _Text_email_type = (TextView) findViewById(R.id.email_type);
        _Text_email_type.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Rel_main1.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Rel_helper.setBackgroundColor(Color.TRANSPARENT);
        _Rel_rootView.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Text_delete.setTextColor(Color.parseColor(Themehelper.delete_text_color[0]));


        for (View s : view_setting) {
            s.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
        }

        // The back and call icons are recoloured pairwise by index, so the id array and the view
        // array must stay the same length.
        int[] _itemIds = {R.drawable.backfinish, R.drawable.callc};
        ImageView[] _IMG_array = new ImageView[]{_IMG_back, _IMG_callc};
        for (int i = 0; i < _itemIds.length; i++) {
            _IMG_array[i].setImageBitmap(getdrawables(0, _itemIds[i]));
        }


        for (TextView s : textview) {
            s.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));

        }


    }

    /**
     * Reads from the private "pref" file that SavePreferences also writes; a missing key reads as
     * "0".
     */
    private String getpreferences(String keys) {
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sp.getString(keys, "0");
    }

    /**
     * Converts the drawable to a bitmap and recolours it with info_icon_color[theme]. theme must
     * be a valid index into that array.
     */
    private Bitmap getdrawables(int theme, int _Drawable_id) {
        Drawable d1 = getResources().getDrawable(_Drawable_id);
        getpreferences(pref_keys.infotext_color);
        Bitmap mutableBitmap = Util.convertDrawableToBitmap(d1);
        return Util.changeImageColor(mutableBitmap, Color.parseColor(Themehelper.info_icon_color[theme]));
    }

    /**
     * Translates the type of the first phone row through the platform label resource, e.g.
     * TYPE_MOBILE becomes "Mobile". Returns null when no row matches the lookup key.
     */
    public String getContactPhone(String lookup) {
        String _return = null;
        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[]{lookup}, null);
        if (cur.moveToFirst()) {
            int phoneType = cur.getInt(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
            _return = getResources().getString(
                    ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType));
            cur.close();
        }
        return _return;
    }

    /**
     * Scans every phone row for the key, so the last row's values win, and its full photo URI
     * replaces the thumbnail when present. Returns null for a null lookup key or when no photo is
     * set.
     */
    public String getPhotoUri(String lookup) {
        String photoThumbUri = null;
        String photoUri = null;
        if (lookup != null) {
            Cursor cur = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO_URI , ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI},
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?",
                    new String[]{lookup},
                    null);
            while (cur.moveToNext()) {
                photoUri = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
                photoThumbUri = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI));
            }
            if (photoUri != null)
                photoThumbUri = photoUri;
            cur.close();
        }
        return photoThumbUri;
    }

    /**
     * Every phone row of the contact, found by lookup key. Rows come back sorted by display name,
     * which is the same for all of them.
     */
    private ArrayList<String> getPhoneNumbers(String lookup) {
        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[]{lookup},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        ArrayList<String> contactList = new ArrayList<String>();
        while (cur.moveToNext()) {
            // Only exact duplicates are dropped here: "555-1234" and "555 1234" both stay, and
            // onCreate merges them into one _Val entry.
            if (!contactList.contains(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))) {
                contactList.add(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
        }
        cur.close();
        return contactList;
    }

    /**
     * Static, so it needs only a context. It queries the phone-lookup filter, keeps rows whose
     * NUMBER equals pfNumber exactly, and returns true as soon as one row has STARRED set to 1.
     * Query failures are logged and yield false.
     */
    public static boolean fromFavourites(Context context, String pfNumber) {
        boolean _Return = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor phoneCursor = contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(pfNumber)), new String[]{PhoneLookup.STARRED}, PhoneLookup.NUMBER + "=?", new String[]{pfNumber}, null);
            if (phoneCursor.moveToFirst()) {
                while (!phoneCursor.isAfterLast()) {
                    if (phoneCursor.getInt(phoneCursor.getColumnIndex(PhoneLookup.STARRED)) == 1) {
                        // Column 0 is STARRED, the only column in the projection.
                        System.out.println("OUTPUT: " + phoneCursor.getInt(0));
                        _Return = true;
                        break;
                    } else {
                        _Return = false;
                    }
                    phoneCursor.moveToNext();

                }
            }

            phoneCursor.close();
        } catch (SQLiteException e) {
            Log.i("", "" + e);
        } catch (Exception e) {
            Log.i("", "" + e);
        }

        return _Return;
    }




    /**
     * Returns the _ID of the last matching lookup row, or "0" when nothing matches or the cursor
     * is null.
     */
    private String getcontactID(String phoneNumber) {
        String contactID = null;
        ContentResolver contentResolver = ContactFullInfo.this.getContentResolver();
        Cursor phoneCursor = contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                int indexId = phoneCursor.getColumnIndexOrThrow(PhoneLookup._ID);

                contactID = phoneCursor.getString(indexId);
            }
            phoneCursor.close();
        }
        if (contactID != null) {
            return contactID;
        } else {
            contactID = "0";
        }
        return contactID;
    }

    /**
     * slot goes into the slot extra on the call intent, so it must be 0 or 1.
     * ActionSheetDialog_call passes the tapped row position straight through. Uri.encode keeps
     * characters such as '#' or '*' from being read as URI syntax.
     */
    private void makecall(int slot, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.putExtra("com.android.phone.extra.slot", slot);
        callIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
        // The permission is checked again here because the SIM chooser reaches makecall later,
        // separately from the original tap's check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else
            startActivity(callIntent);
    }

    /**
     * With WhatsApp installed, an smsto: SENDTO intent restricted to its package opens the chat
     * for the number. Otherwise a toast shows and the store page opens through the market: scheme.
     */
    private void callwapp(String number) {
        // call in whatsapp
        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + number));
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra("sms_body", "The text goes here");
            sendIntent.putExtra("chat", true);
            startActivity(sendIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }

    /**
     * Crops the photo to a circle on a slightly larger transparent canvas. For a 100×80 bitmap:
     * radius = min(80/2, 100/2) = 40, the canvas is 114×93, and the circle centre is (54, 44).
     * Drawing the photo at offset (4, 4) puts its own centre on that point.
     */
    private Bitmap roundbmp(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = Math.min(height / 2, width / 2);
        final Paint paint = new Paint();

        Bitmap output = Bitmap.createBitmap(width + 14,
                height + 13, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);
        // Clearing to transparent keeps everything outside the circle see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);
        // SRC_IN keeps photo pixels only where the circle was just drawn, which crops the photo.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 4, 4, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(1);

        canvas.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);
        return output;
    }

    /**
     * Ends the screen with the same slide transition as the back row.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * mlocListener is null when no location share has run, and then there is nothing to remove.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
    }

    /**
     * Shows only the first email row: the loop reads that row once and breaks. With no rows, the
     * detail row hides and the mail button is disabled and greyed.
     */
    private void getEMAIL(String lookup) {
        ContentResolver cr = getContentResolver();
        Cursor emailCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?",
                new String[]{lookup}, null);

        Log.e("EMAIL...", emailCur.getCount() + "");

        if (emailCur.getCount() > 0) {

            while (emailCur.moveToFirst()) {

                String emailId = emailCur.getString(emailCur
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int emailType = emailCur
                        .getInt(emailCur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                Log.e("emailIdOfContact...", emailId);
                Log.e("emailType...", emailType + "");

                _Text_email.setText(emailId);
                _Rel_email.setVisibility(View.VISIBLE);
                _Rel_direct_mail.setEnabled(true);
                break;

            }
        } else {
            _Rel_email.setVisibility(View.GONE);
            _Rel_direct_mail.setEnabled(false);
            ImageView _IMG_mail = (ImageView) findViewById(R.id.img_mail);
            _IMG_mail.setImageResource(R.drawable.ic_desable_mail);
            _Text_mail.setTextColor(Color.parseColor(Themehelper.setting_back_color[0]));
        }
        emailCur.close();
    }

    /**
     * WhatsApp raw contacts are matched by display name and account type, not by lookup key. Each
     * profile data row whose DATA3 starts with "Message " adds the rest, e.g. "Message 5550100"
     * adds "5550100".
     */
    public void getWhatsAppNumbers(String displayName) {
        // Cleared first so that a repeated call rebuilds the list instead of appending to it.
        _Wapp_number.clear();
        Cursor c = getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
                new String[]{"com.whatsapp", displayName}, null);
        while (c.moveToNext()) {
            String whatsappContactId = c.getString(c.getColumnIndex(ContactsContract.RawContacts._ID));
            Cursor whatsAppDataCursor = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DATA3},
                    ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
                    new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.profile", whatsappContactId},
                    null);
            while (whatsAppDataCursor.moveToNext()) {
                String data = whatsAppDataCursor.getString(0);
                if (!TextUtils.isEmpty(data)) {
                    if (data.startsWith("Message ")) {
                        _Wapp_number.add((data.replace("Message ", "")));

                    }
                    // The detail row becomes visible for any non-empty DATA3, including one
                    // without the prefix, which adds no number.
                    _Text_wapp_number.setText(Html.fromHtml(TextUtils.join("<br>", _Wapp_number.toArray())));
                    _Rel_wapp_detail.setVisibility(View.VISIBLE);
                    Log.e("whatsapp", String.format("%s - %s", displayName, data));
                }
            }
            whatsAppDataCursor.close();
        }
        c.close();
        // No numbers: the action button is disabled and its icon and text are greyed, so the
        // WhatsApp branch in onClick is never reached from it.
        if (_Wapp_number.size() == 0) {
            _Rel_wapp.setEnabled(false);
            ImageView _IMG_wapp = (ImageView) findViewById(R.id.img_wapp);
            _IMG_wapp.setImageResource(R.drawable.ic_des_wapp);
            _Text_wapp.setTextColor(Color.parseColor(Themehelper.setting_back_color[0]));
        }
    }

    /**
     * One-item sheet labelled with the type and the number. The item text never equals "Add to
     * Favourites", so a tap always stars the whole contact by lookup key and then closes the
     * screen through onBackPressed.
     */
    private void ActionSheetDialogNoTitle(final String phoneNumber) {
        if (_Val != null) {

            final String[] items = {_type_phone + "   " + phoneNumber};


            // Every sheet blurs the decor view before it shows and removes the blur in its dismiss
            // listener, so these two calls must stay paired.
            Blurry.with(ContactFullInfo.this)
                    .radius(25)
                    .sampling(2)
                    .onto((ViewGroup) getWindow().getDecorView().getRootView());
            final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, items, _Rel_main);
            actionSheetDialog.title("Add to Favourites");
            actionSheetDialog.cancelText("Cancel");
            actionSheetDialog.isTitleShow(true).show();
            actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!items[position].equalsIgnoreCase("Add to Favourites")) {

                        ContentValues values = new ContentValues();
                        String selection = ContactsContract.Contacts.LOOKUP_KEY + "= ?";
                        String[] selectionArgs = {_con_id};
                        values.put(ContactsContract.Contacts.STARRED, 1);
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, selection, selectionArgs);
                        actionSheetDialog.dismiss();
                        onBackPressed();
                    }

                }
            });

            actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
                }
            });
        } else {
            Toast.makeText(this.getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The only item is "Delete Contact", so any tap on it deletes the contact and finishes the
     * screen; cancelling only dismisses the sheet.
     */
    private void ActionSheetDialogNoTitleDelete() {
        final String[] items = {"Delete Contact"};

        Blurry.with(ContactFullInfo.this)
                .radius(25)
                .sampling(2)
                .onto((ViewGroup) getWindow().getDecorView().getRootView());
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, items, _Rel_main);
        actionSheetDialog.titleTextColor(Color.parseColor("#ff0000"));
        actionSheetDialog.isTitleShow(false).show();
        actionSheetDialog.cancelText("cancel");
        actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (items[position].equalsIgnoreCase("Delete Contact")) {
                    deleteContactByLookupKey(_con_id);

                }
                actionSheetDialog.dismiss();
                finish();

            }
        });
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
            }
        });

    }

    /**
     * Deletes through the lookup URI, which removes the aggregated contact together with its raw
     * contacts. Failures are only printed.
     */
    private void deleteContactByLookupKey(String lookupKey) {
        try {
            Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            getContentResolver().delete(deleteUri, null, null);
        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        }

    }

    /**
     * commit writes synchronously to the same "pref" file that getpreferences reads.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString(key, value);
        Ed.commit();
    }

    /**
     * If either label is missing, for example when only one active subscription filled index 0,
     * both reset to plain labels, so the sheet always lists two rows.
     */
    private void ActionSheetDialog_call(final String phoneNumber) {
        if (_SIM_NAME[0] == null || _SIM_NAME[1] == null) {
            _SIM_NAME[0] = "SIM 1";
            _SIM_NAME[1] = "SIM 2";
        }

        // items refers to the _SIM_NAME array itself rather than a copy, so later label updates
        // change this array too.
        final String[] items = _SIM_NAME;

        Blurry.with(ContactFullInfo.this)
                .radius(25)
                .sampling(2)
                .onto((ViewGroup) getWindow().getDecorView().getRootView());
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, items, _Rel_main);
        actionSheetDialog.isTitleShow(false).show();
        actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                makecall(position, phoneNumber);
                actionSheetDialog.dismiss();
            }
        });

        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
            }
        });


    }

    /**
     * The title text never equals the item, so a tap always blocks. The number goes into tblblock
     * with the lookup key; the id of the first row holding that number becomes _block_id for a
     * later unblock, and the label flips.
     */
    private void ActionSheetDialog_block(final String phno) {
        if (_Val != null) {

            final String[] items = {"Block Contact"};

            Blurry.with(ContactFullInfo.this)
                    .radius(25)
                    .sampling(2)
                    .onto((ViewGroup) getWindow().getDecorView().getRootView());
            final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, items, _Rel_main);
            actionSheetDialog.titleTextColor(Color.parseColor("#ff0000"));
            actionSheetDialog.title("You will not receive phone calls from people on the block list.");
            actionSheetDialog.titleHeight(60);
            actionSheetDialog.cancelText("Cancel");
            actionSheetDialog.isTitleShow(true).show();

            actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!items[position].equalsIgnoreCase("You will not receive phone calls from people on the block list.")) {

                        ContentValues values = new ContentValues();
                        values.put("contact_id", _con_id);
                        values.put("number", phno);

                        DataBase db = new DataBase(getApplicationContext());
                        db.open();
                        db.insert("tblblock", values);
                        _block_no = phno;
                        Cursor c = db.select("tblblock", new String[]{"id"}, "number=?", new String[]{phno});
                        if (c.getCount() != 0 && c != null) {
                            c.moveToFirst();
                            _block_id = c.getString(c.getColumnIndex("id"));
                        }
                        db.close();
                        Toast.makeText(getApplicationContext(), "Number blocked", Toast.LENGTH_SHORT).show();
                        _Text_block.setText("Unblock this Caller");
                        actionSheetDialog.dismiss();
                    }
                }
            });

            actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A stored number matches when it contains a contact number as a substring, so stored
     * "+15550100" matches contact "5550100". The break ends only the scan for the current contact
     * number, and a later match overwrites _block_no and _block_id. An empty table returns false.
     */
    private Boolean checkblocklist(List<String> numbers) {
        Boolean _returnblockcheck = false;
        DataBase db = new DataBase(this.getApplicationContext());
        db.open();
        Cursor c = db.select("tblblock", null, null, null);
        if (c.getCount() != 0 && c != null) {
            for (String number : numbers) {
                // The cursor is rewound for each contact number because the inner loop leaves it
                // on the matched row or past the end.
                c.moveToFirst();
                do {
                    String storedNumber = c.getString(c.getColumnIndex("number"));
                    if (storedNumber.contains(number)) {
                        _block_no = storedNumber;
                        _block_id = c.getString(c.getColumnIndex("id"));
                        _returnblockcheck = true;
                        break;
                    }
                } while (c.moveToNext());
            }
        }

        db.close();
        return _returnblockcheck;
    }

    /**
     * _Title doubles as a guard that item text never matches. simAction 0 comes from buttons that
     * dial slot 0 directly on single SIM; 1 comes from rows that always go through checksim.
     */
    private void ActionSheetDialog_multinumber(final String _Title, final int _Action_id, final int simAction) {
        if (_Val != null) {

            // WhatsApp picks list the profile numbers; every other action lists the normalised
            // contact numbers.
            final List<String> _List = (_Action_id == _ACTION_WAPP) ? _Wapp_number : _Val;
            _StringItems = new String[_List.size()];

            _StringItems = _List.toArray(_StringItems);

            Blurry.with(ContactFullInfo.this)
                    .radius(25)
                    .sampling(2)
                    .onto((ViewGroup) getWindow().getDecorView().getRootView());
            final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, _StringItems, _Rel_main);
            actionSheetDialog.title(_Title);
            actionSheetDialog.cancelText("Cancel");
            actionSheetDialog.isTitleShow(true).show();

            actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
                // The launching intent is captured once and supplies the name for the share
                // action.
                Intent i_intent = getIntent();

                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // _StringItems is built from _List in the same order, so position indexes _List
                    // directly. Item text never equals the title in practice, so every tap acts.
                    if (!_StringItems[position].equalsIgnoreCase(_Title)) {
                        String number = _List.get(position);
                        switch (_Action_id) {
                            case _ACTION_CALL:
                                // Check for Runtime Permission

                                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                                        == PackageManager.PERMISSION_GRANTED) {

                                    // With simAction 0 and no SIM 1 icon, the call goes straight
                                    // to slot 0, or shows a toast when SIM 1 is not ready.
                                    // Otherwise checksim decides, and may ask which SIM to use.
                                    if (simAction == 0) {
                                        if (_IMG_call_sim1.getVisibility() != View.VISIBLE) {
                                            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getApplicationContext());
                                            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                                            if (isSIM1Ready) {
                                                makecall(0, number);
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Mobile network not available", Toast.LENGTH_SHORT).show();

                                            }
                                        } else {
                                            checksim(number);
                                        }
                                    } else {
                                        checksim(number);
                                    }
                                } else {
                                    // Without CALL_PHONE the picked number is not kept; after
                                    // granting, the user repeats the whole selection.
                                    ActivityCompat.requestPermissions(ContactFullInfo.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            1);
                                }

                                break;
                            case _ACTION_MESSAGE:
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
                                try {
                                    startActivity(smsIntent);
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Unable to send sms try again later!", Toast.LENGTH_SHORT).show();

                                }
                                break;
                            case _ACTION_SHARE:
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                                i.putExtra(Intent.EXTRA_TEXT, i_intent.getStringExtra("name") + "\n" + number);
                                startActivity(Intent.createChooser(i, "iCallScreen pro"));
                                break;
                            case _ACTION_COPY:
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(ClipData.newPlainText("copy", number));
                                Toast.makeText(getApplicationContext(), "Number copied", Toast.LENGTH_SHORT).show();
                                break;
                            case _ACTION_WAPP:
                                callwapp(number);

                                break;
                            case _ACTION_BLOCK:

                                ActionSheetDialog_block(number);

                                break;

                        }


                        // The sheet closes after any action. For _ACTION_BLOCK, the block sheet
                        // has already been opened by then.
                        actionSheetDialog.dismiss();
                    }


                }
            });

            actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
        }
    }

    // Android Listview with ImageView and TextView
    public class Adapter_phno extends BaseAdapter {
        /**
         * Adapter over a list of numbers; each row shows one number, and its message icon opens
         * the messaging app for that row's number.
         */
        private Context context;
        private List<String> phno = new ArrayList<String>();
        String color;
        int action;

        // Constructor
        public Adapter_phno(Context context, List<String> _phno, int _action, String _color) {
            this.context = context;
            this.phno = _phno;
            this.action = _action;
            this.color = _color;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return phno != null ? phno.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the number at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row from phnolist_item and attaches a fresh holder, instead
            // of recycling convertView.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.phnolist_item, null);
            final ViewHolderItem viewHolderItem = new ViewHolderItem();
            viewHolderItem.msgIcon = (ImageView) view.findViewById(R.id.img_msg);
            viewHolderItem.callIcon = (ImageView) view.findViewById(R.id.img_call);
            viewHolderItem.phoneText = (TextView) view.findViewById(R.id.txt_ph);
            view.setTag(viewHolderItem);
            viewHolderItem.phoneText.setText(phno.get(position));

            viewHolderItem.msgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read back from the row's text view at tap time.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", viewHolderItem.phoneText.getText().toString(), null));
                    try {
                        startActivity(smsIntent);
                    } catch (Exception e) {
                        Toast.makeText(ContactFullInfo.this.getApplicationContext(), "Unable to send sms try again later!", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            return view;
        }

        // inner class
        class ViewHolderItem {
            TextView phoneText;
            ImageView msgIcon;
            ImageView callIcon;
        }
    }

    /**
     * Dual SIM with SIM 2 ready: refresh the labels and ask which SIM to use. Otherwise dial
     * directly, without a slot extra, and only when CALL_PHONE is granted; without it the tap does
     * nothing.
     */
    private void checksim(String number) {
        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getApplicationContext());

            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
            if (telephonyInfo.isDualSIM() && isSIM2Ready) {
                try {
                    List<SubscriptionInfo> subscription = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        SubscriptionManager mSubscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        subscription = mSubscriptionManager.getActiveSubscriptionInfoList();
                    }
                    if (subscription != null && subscription.size() > 0) {
                        for (int i = 0; i < subscription.size(); i++) {
                            simInfo = subscription.get(i);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Log.i("carrierName", "" + simInfo.getCarrierName().toString());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Log.i("mobileNo", "" + simInfo.getNumber());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                _SIM_NAME[i] = "SIM " + (i + 1) + " " + simInfo.getCarrierName().toString();
                            }
                        }
                    }
                    ActionSheetDialog_call(number);
                } catch (Exception subManagerException) {
                    _SIM_NAME[0] = "SIM 1";
                    _SIM_NAME[1] = "SIM 2";
                    ActionSheetDialog_call(number);

                }

            } else {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }

        } catch (Exception e) {
            // A failure in the SIM query falls back to a direct call under the same permission
            // condition.
            Log.e("errrr", "" + e);
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }

        }
    }

    /**
     * "Yes" opens the system location settings and "No" only closes the dialog. The share is not
     * retried after the user returns; another tap is needed.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactFullInfo.this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS Not Enabled");

        // Setting Dialog Message
        alertDialog.setMessage("Do you wants to turn On GPS");

        // On pressing Settings button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

}
