/*
 * Settings are read and written straight to the "pref" store through four small helpers, and each
 * write commits at once. onCreate asks for the overlay permission first and seeds the default
 * quick replies once. It then shows the stored values through setvalues and attaches the listeners
 * only after that, so every later change by the user is written as it happens. The two switches,
 * the background grid and the animation group each own one key, while the four message fields are
 * written together by the save button. The three rows open other activities with a slide
 * animation.
 */
package universal.technology.tool.xcallerscreen.other;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.GridViewAdapter;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

/**
 * Home screen: the call-screen settings the services read from "pref" (incoming_call, outgoing_call,
 * OS10CALLSCREEN_positionid, Animation and the quick replies "1".."4"), and the rows that open the dialer,
 * the recording settings and the block list.
 */
public class CallScreenSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Number of background drawables offered; ids run from background1 up to background +
     * BACKGROUNDS.
     */
    static final int BACKGROUNDS = 6;

    SwitchButton _SwitchIn, _Switchout;
    GridView _GridBackground;
    GridViewAdapter _GridAdapter;
    RadioGroup _RGAnimation;
    EditText[] _EdtMsg;
    Button _BtnSaveMsg;
    RelativeLayout _REl_dialer, _REl_recording, _REl_blocklist;

    /**
     * commit writes synchronously, so a service that reads the key right after the toggle sees the
     * new value.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void SavePreferences_String(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The boxed Boolean is unboxed by getBoolean, so def must not be null.
     */
    private Boolean getpreferences(String key, Boolean def) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, def);
    }

    private String getpreferences_String(String key, String def) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getString(key, def);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen_settings);

        // The call screens are overlay windows, so drawing over other apps comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkDrawOverlayPermission();
        }

        _SwitchIn = (SwitchButton) findViewById(R.id.switch_incoming);
        _Switchout = (SwitchButton) findViewById(R.id.switch_outgoing);
        _GridBackground = (GridView) findViewById(R.id.grid_background);
        _RGAnimation = (RadioGroup) findViewById(R.id.rg_animation);
        // Field order maps to the preference keys: index i is stored under key i + 1, so edt_msg1
        // is "1" and edt_msg4 is "4".
        _EdtMsg = new EditText[]{(EditText) findViewById(R.id.edt_msg1), (EditText) findViewById(R.id.edt_msg2),
                (EditText) findViewById(R.id.edt_msg3), (EditText) findViewById(R.id.edt_msg4)};
        _BtnSaveMsg = (Button) findViewById(R.id.btn_savemsg);
        _REl_dialer = (RelativeLayout) findViewById(R.id.lyout_dialer);
        _REl_recording = (RelativeLayout) findViewById(R.id.lyout_recording);
        _REl_blocklist = (RelativeLayout) findViewById(R.id.lyout_blocklist);

        // The incoming screen shows "0" for a quick reply that was never stored, so the defaults are
        // stored once, marked by setmsg.
        if (!getpreferences(pref_keys.setmsg, false)) {
            // One key is written for each array item. A four-item array fills "1" to "4", and a
            // longer array writes extra keys that no field shows.
            String[] defaults = getResources().getStringArray(R.array.quick_reply_defaults);
            for (int i = 0; i < defaults.length; i++) {
                SavePreferences_String("" + (i + 1), defaults[i]);
            }
            // The flag is set only after the defaults are written, so later launches never
            // overwrite replies the user has edited or cleared.
            SavePreferences(pref_keys.setmsg, true);
        }

        // Stored values are shown before the listeners are attached, so showing them writes nothing.
        setvalues();

        _SwitchIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored immediately; there is no separate save step for the
                // switches.
                SavePreferences(pref_keys.incoming_call, isChecked);
            }
        });
        _Switchout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.outgoing_call, isChecked);
            }
        });

        // Ids and thumbnails are the drawable names background1..background6. The call screens fall
        // back to "background1", and the adapter counts the first id as selected while nothing is stored.
        final ArrayList<String> ids = new ArrayList<>();
        for (int i = 1; i <= BACKGROUNDS; i++) {
            ids.add("background" + i);
        }
        // The same list serves as ids and as thumbnail names, so a cell's stored id and its
        // picture always match.
        _GridAdapter = new GridViewAdapter(this, ids, ids);
        _GridBackground.setAdapter(_GridAdapter);
        _GridBackground.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the id list, so tapping the third cell stores
                // "background3".
                SavePreferences_String(pref_keys.OS10CALLSCREEN_positionid, ids.get(position));
                // Redraws the grid so the adapter can mark the newly stored cell as selected.
                _GridAdapter.notifyDataSetChanged();
            }
        });

        // The button texts are the values the incoming screen tests: None, Zoom, Blink, Rotate, Bounce,
        // Fade and Slide.
        _RGAnimation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                // The visible button text is the stored value, so renaming a button in the layout
                // changes what the call screens receive.
                SavePreferences_String(pref_keys.Animation, radioButton.getText().toString());
            }
        });

        _BtnSaveMsg.setOnClickListener(this);
        _REl_dialer.setOnClickListener(this);
        _REl_recording.setOnClickListener(this);
        _REl_blocklist.setOnClickListener(this);
    }

    /**
     * Both switches default to on, as Callreceiver_os10callscreen reads them. An unset Animation shows
     * as None.
     */
    private void setvalues() {
        // Running before the listeners exist means setChecked here causes no write.
        _SwitchIn.setChecked(getpreferences(pref_keys.incoming_call, true));
        _Switchout.setChecked(getpreferences(pref_keys.outgoing_call, true));

        String animation = getpreferences_String(pref_keys.Animation, "None");
        for (int i = 0; i < _RGAnimation.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) _RGAnimation.getChildAt(i);
            // The case-insensitive match lets a stored "zoom" still check the "Zoom" button. If no
            // button matches, the group keeps its layout default.
            if (radioButton.getText().toString().equalsIgnoreCase(animation)) {
                _RGAnimation.check(radioButton.getId());
            }
        }

        for (int i = 0; i < _EdtMsg.length; i++) {
            // A key that was never stored shows as an empty field.
            _EdtMsg[i].setText(getpreferences_String("" + (i + 1), ""));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkDrawOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // Opens the system overlay screen for this package. The activity carries on without
            // waiting for the user's choice.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_savemsg:
                // All four fields are written, including unchanged ones, so an emptied field
                // stores an empty reply.
                for (int i = 0; i < _EdtMsg.length; i++) {
                    SavePreferences_String("" + (i + 1), _EdtMsg[i].getText().toString());
                }
                Toast.makeText(this, R.string.home_messages_saved, Toast.LENGTH_SHORT).show();
                break;
            case R.id.lyout_dialer:
                // The dialer opens the home screen again on Back, so this one makes way for it.
                startActivity(new Intent(this, DilerHolderMain.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                break;
            case R.id.lyout_recording:
                // Unlike the dialer row, this activity stays in the back stack, so Back from the
                // recording settings returns here.
                startActivity(new Intent(this, RecordingCallSettings.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.lyout_blocklist:
                startActivity(new Intent(this, BlockListCallScreenSettings.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}
