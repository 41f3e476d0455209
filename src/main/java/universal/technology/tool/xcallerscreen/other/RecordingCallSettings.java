/*
 * A settings screen that stores on/off flags for incoming and outgoing calls under auto_record_in
 * and auto_record_out, lets the user choose between all numbers and selected contacts, and opens
 * the recording lists. onCreate binds the views, loads a promotional image, and starts a setup
 * chain. On Android M and later, the draw-over-apps setting comes first and returns through
 * onActivityResult with request code 1. The policy agreement dialog follows, then the tutorial and
 * the runtime permission request. Every choice is saved as a boolean in the private "pref"
 * SharedPreferences file, and setswitchvalue rebuilds the controls from those values, both at
 * startup and when the contact picker returns with SELECTED.
 */
package universal.technology.tool.xcallerscreen.other;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.heliinteradlib.HeliInitAd;
import com.example.heliinteradlib.InterItems;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.utils.SpotlightSequence;

import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;
import universal.technology.tool.xcallerscreen.splash.HPrivacy_Policy_activity;

public class RecordingCallSettings extends AppCompatActivity implements View.OnClickListener {
    /**
     * These layout references are static, so all instances share them and each onCreate overwrites
     * them with the newest screen's views.
     */
    static RelativeLayout _REL_Root;
    static RelativeLayout _Rel_RecordingList;
    static RelativeLayout _REl_toolbar;
    static RelativeLayout _REl_contactlist;
    static RelativeLayout _REl_all;
    static RelativeLayout _REl_selected;
    Intent recordingIntent;
    SwitchButton _SwitchIN;
    SwitchButton _Switch_out;
    RadioButton _RadioAll;
    RadioButton _RadioSelected;
    /**
     * Request code for the contact picker; it differs from the code 1 used for the overlay
     * settings screen, so onActivityResult can tell the two results apart.
     */
    int SELECTED = 100;
    HeliInitAd hAd;
    private ImageView helinative;
    /**
     * Stays false until a non-empty item list arrives, so taps on the image before that do
     * nothing.
     */
    private boolean isAdLoaded;
    /**
     * Package of the first loaded item, passed to AdClickNative when the image is tapped.
     */
    private String native_pkg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call__recording_settings);

        isAdLoaded = false;
        helinative = (ImageView) findViewById(R.id.heli_native);
        hAd = new HeliInitAd(getApplicationContext());
        hAd.setHeliInterAdListener(new HeliInitAd.HeliInterAdListener() {
            @Override
            public void onInterAdReady(String msg) {

            }

            @Override
            public void onInterAdError(String error_msg) {

            }

            @Override
            public void onInterAdLoaded(ArrayList<InterItems> heliInterAdItems) {
                // An empty list leaves isAdLoaded false and the image unchanged; otherwise only
                // the first item is used, for both the image and the package.
                if (!heliInterAdItems.isEmpty()) {
                    isAdLoaded = true;
                    Picasso.with(getApplicationContext()).load(heliInterAdItems.get(0).getApp_img_native()).into(helinative);
                    native_pkg = heliInterAdItems.get(0).getBanner_package();
                }
            }
        });
        hAd.HeliLoadAd(this, "universal.technology.tool.xcallerscreen");
        helinative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdLoaded) {
                    hAd.AdClickNative(native_pkg);
                }
            }
        });


        // The home arrow is handled in onOptionsItemSelected, which routes it through
        // onBackPressed so it gets the same exit animation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Recording Settings");
        _REL_Root = (RelativeLayout) findViewById(R.id.activity_call__recording_settings);
        _Rel_RecordingList = (RelativeLayout) findViewById(R.id.lyout_recordinglist);
        _REl_toolbar = (RelativeLayout) findViewById(R.id.lyout_toolbar);
        _REl_contactlist = (RelativeLayout) findViewById(R.id.lyout_contact);
        _REl_all = (RelativeLayout) findViewById(R.id.lyout_all);
        _REl_selected = (RelativeLayout) findViewById(R.id.lyout_selected);
        _SwitchIN = (SwitchButton) findViewById(R.id.switch_incoming);
        _Switch_out = (SwitchButton) findViewById(R.id.switch_outgoing);
        _RadioAll = (RadioButton) findViewById(R.id.rdrbtn_all);
        _RadioSelected = (RadioButton) findViewById(R.id.rdrbtn_selected);

        // Settings.canDrawOverlays exists only from API 23, so older devices skip the overlay step
        // and go straight to the policy agreement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkDrawOverlayPermission();
        } else {
            AgreePolicy();
        }

        _Rel_RecordingList.setOnClickListener(this);
        _REl_contactlist.setOnClickListener(this);
        _REl_all.setOnClickListener(this);
        _REl_selected.setOnClickListener(this);
        findViewById(R.id.lyout_starlist).setOnClickListener(this);
        // These listeners are attached before setswitchvalue runs, so restoring the saved state
        // may fire them, which only writes back the value just read.
        _SwitchIN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.auto_record_in, isChecked);
            }
        });
        _Switch_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.auto_record_out, isChecked);
            }
        });
        setswitchvalue();
    }

    /**
     * If agree is already stored as true, the dialog is skipped and the chain continues to
     * checkpermission; otherwise a dialog is shown that can only be left through its done button.
     */
    private void AgreePolicy() {

        boolean agree = getpreferences(pref_keys.agree, false);
        if (agree) {
            checkpermission();
        } else {

            final Dialog dialog = new Dialog(RecordingCallSettings.this);
            dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_dialog);
            // Back presses and outside touches cannot close the dialog, so the user can leave it
            // only by pressing done.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txt = (TextView) dialog.findViewById(R.id.textView6);
            // Opens the privacy policy screen on top while the dialog stays open underneath.
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), HPrivacy_Policy_activity.class));
                }
            });
            Button done = (Button) dialog.findViewById(R.id.done_convert);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission request starts and the agreement is saved in the same click,
                    // so later launches go straight to checkpermission.
                    checkpermission();
                    SavePreferences(pref_keys.agree, true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


    }

    /**
     * Shows the spotlight tutorial whenever the stored "tuts" flag is false, then checks the seven
     * runtime permissions.
     */
    private void checkpermission() {
        boolean tuts = getpreferences("tuts", false);
        if (!tuts) {
            starttuts();
        }
        // All seven permissions must be granted to pass; if even one is missing, the else branch
        // requests the whole set again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS)
                        == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED

                ) {
            // Permission has already been granted
            Log.i("tuts", "" + getpreferences("tuts", false));
        } else {
            // Both branches send the same seven-permission request with code 1, so the rationale
            // answer does not change what happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                senddialog(1, new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.PROCESS_OUTGOING_CALLS,Manifest.permission.READ_CALL_LOG});


            } else {

                senddialog(1, new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.PROCESS_OUTGOING_CALLS,Manifest.permission.READ_CALL_LOG});

            }


        }
    }

    private void SavePreferences(String key, Boolean value) {
        // Every reader and writer in this class uses the same "pref" file, so a key written here
        // is read by getpreferences.
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(key, value);
        // commit writes synchronously, so a getpreferences call straight after sees the new value.
        editor.commit();
    }

    private void SavePreferences_String(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Opens the database, fetches every row of "tblcontact", and reports whether at least one row
     * exists. A null cursor counts as empty, and the cursor and database are closed before
     * returning.
     */
    private Boolean checkselectlist() {
        DataBase dataBase = new DataBase(this);
        dataBase.open();
        Cursor cursor = dataBase.fetchAll("tblcontact");
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        dataBase.close();
        return found;
    }

    private String getpreferences_String(String key, String def) {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    /**
     * Returns def when the key has never been written, which is how the first-launch defaults in
     * setswitchvalue take effect.
     */
    private Boolean getpreferences(String key, Boolean def) {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }

    /**
     * Shows no dialog itself; it hands the array to requestPermissions, and the system prompts for
     * each permission not yet granted.
     */
    private void senddialog(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(RecordingCallSettings.this,
                permissions,
                requestCode);


    }

    /**
     * Restores the switches and the record mode from preferences, using true as the default. On a
     * first launch, both switches are on and "all" is chosen.
     */
    private void setswitchvalue() {
        _SwitchIN.setChecked(getpreferences(pref_keys.auto_record_in, true));
        _Switch_out.setChecked(getpreferences(pref_keys.auto_record_out, true));

        // "Selected" mode is kept only if tblcontact has rows. For example, if callrecord_all is
        // false but the picker saved no contact, checkselectlist returns false and the screen
        // falls back to "all", writing that back.
        if (getpreferences(pref_keys.callrecord_all, true)) {
            _RadioAll.setChecked(true);
            _RadioSelected.setChecked(false);
            _REl_contactlist.setVisibility(View.GONE);
            // Both keys are always written as opposites, so exactly one of callrecord_all and
            // callrecord_selected is true after this method.
            SavePreferences(pref_keys.callrecord_all, true);
            SavePreferences(pref_keys.callrecord_selected, false);
        } else {

            if (checkselectlist()) {
                _RadioSelected.setChecked(true);
                _RadioAll.setChecked(false);
                if (_RadioSelected.isChecked()) {
                    // The contact list row is shown only in "selected" mode, because it opens the
                    // saved selection.
                    _REl_contactlist.setVisibility(View.VISIBLE);
                }

                SavePreferences(pref_keys.callrecord_all, false);
                SavePreferences(pref_keys.callrecord_selected, true);

            } else {
                _RadioAll.setChecked(true);
                _RadioSelected.setChecked(false);
                _REl_contactlist.setVisibility(View.GONE);
                SavePreferences(pref_keys.callrecord_all, true);
                SavePreferences(pref_keys.callrecord_selected, false);

            }
        }
    }

    /**
     * Builds the overlay colours, makes a back press dismiss the tour, and then highlights the
     * incoming switch, the outgoing switch, the "all" option and the "selected" option in that
     * order.
     */
    private void starttuts() {
        SpotlightConfig spotlightConfig = new SpotlightConfig();
        spotlightConfig.setMaskColor(Color.parseColor("#dccac9cf"));
        spotlightConfig.setHeadingTvColor(Color.parseColor("#091b22"));
        spotlightConfig.setSubHeadingTvColor(Color.parseColor("#ffffff"));
        spotlightConfig.setLineAndArcColor(Color.parseColor("#ffffff"));
        spotlightConfig.setDismissOnBackpress(true);
        SpotlightSequence.getInstance(RecordingCallSettings.this, spotlightConfig)
                .addSpotlight(_SwitchIN, "Incoming Auto Call Record", "Start/Stop Incoming Auto Call Recordings.", "incoming")
                .addSpotlight(_Switch_out, "Outgoing Auto Call Record", "Start/Stop Outgoing Auto Call Recordings.", "out")

                .addSpotlight(_RadioAll, "Record All Contacts", "For Record All Phone Calls", "all")
                .addSpotlight(_RadioSelected, "Record Selected Contacts", "For Record Selected Contacts Phone Calls", "selected").startSequence();
    }

    /**
     * If overlays are already allowed, it moves on to the policy step. Otherwise it opens the
     * system overlay settings for this package with request code 1, and onActivityResult picks up
     * from there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkDrawOverlayPermission() {
        if (Settings.canDrawOverlays(RecordingCallSettings.this)) {
            AgreePolicy();
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the overlay settings screen, the chain continues only if the permission is now
        // granted. If the user declined, neither the policy dialog nor the permission request
        // appears.
        if (requestCode == 1) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    AgreePolicy();
                }
            }
        } else if (requestCode == SELECTED) {
            // Re-reads the preferences and the contact table after the picker closes, so a picker
            // that saved no contacts returns the screen to "all".
            setswitchvalue();
        }
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes the activity; the explicit transition then replaces the
        // default animation with a slide back to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow reuses the back path, and the event is still passed to the superclass
            // afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        getPackageName();
        switch (v.getId()) {
            case R.id.lyout_recordinglist:
                recordingIntent = new Intent(this, RecordingCallList.class);
                // The "number" extra set to "all" is the value handed to the list screen here and
                // to the starred list below.
                recordingIntent.putExtra("number", "all");
                startActivity(recordingIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.lyout_contact:
                startActivity(new Intent(this, SelectedContactList.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.lyout_all:
                // Acts only when the state actually changes, so tapping the row that is already
                // chosen rewrites nothing.
                if (!_RadioAll.isChecked()) {
                    _RadioAll.setChecked(true);
                    _RadioSelected.setChecked(false);
                    _REl_contactlist.setVisibility(View.GONE);
                    SavePreferences(pref_keys.callrecord_all, true);
                    SavePreferences(pref_keys.callrecord_selected, false);
                }
                break;
            case R.id.lyout_selected:
                // The "selected" flags are saved before the picker opens. When the picker returns
                // with SELECTED, setswitchvalue checks tblcontact and switches back to "all" if it
                // is empty.
                if (!_RadioSelected.isChecked()) {
                    _RadioAll.setChecked(false);
                    _RadioSelected.setChecked(true);
                    _REl_contactlist.setVisibility(View.VISIBLE);
                    SavePreferences(pref_keys.callrecord_all, false);
                    SavePreferences(pref_keys.callrecord_selected, true);
                    Intent intent = new Intent(RecordingCallSettings.this, SelectContactActivity.class);
                    // The "type" extra "record" is handed to the picker along with the SELECTED
                    // request code.
                    intent.putExtra("type", "record");
                    startActivityForResult(intent, SELECTED);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                break;
            case R.id.lyout_starlist:
                // Opens the starred recordings list with the same "number" value of "all" as the
                // main recording list.
                startActivity(new Intent(this, ImportantRecordingList.class).putExtra("number", "all"));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }

    }
}
