/*
 * Settings screen with three switches for the callback dialog after incoming, outgoing and missed
 * calls, each saved at once as a boolean in the "pref" file under its pref_keys key. Stored values
 * are loaded into the switches before any listener is attached, with defaults of on, on and off.
 * The incoming and missed switches exclude each other: turning one on turns the other off, and the
 * other's listener then stores false.
 */
package universal.technology.tool.xcallerscreen.other;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.kyleduo.switchbutton.SwitchButton;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

public class CBDialog_SettingsActivity extends AppCompatActivity {

    SwitchButton _SwitchIn, _Switchout, _SwitchMissed;

    RelativeLayout _RElRoot;

    private void LoadAdd() {
    }

    /**
     * Writes a boolean into "pref" with a synchronous commit.
     */
    private void SavePreferences(String key, Boolean value) {

        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns the stored boolean for key, or fail if it was never saved.
     */
    private Boolean getpreferences(String key, Boolean fail) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, fail);
    }

    /**
     * Runs before the listeners are set, so loading the stored values writes nothing back.
     */
    private void setswitchvalue(){
        _SwitchIn.setChecked(getpreferences(pref_keys.callback_dialog_in,true));
        _Switchout.setChecked(getpreferences(pref_keys.callback_dialog_out,true));
        _SwitchMissed.setChecked(getpreferences(pref_keys.callback_dialog_missed,false));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        toolbar.setTitle("Callback Settings");
        setSupportActionBar(toolbar);

        _RElRoot= (RelativeLayout)findViewById(R.id.activity_callback_settings);
        _SwitchIn = (SwitchButton) findViewById(R.id.switch_incoming);
        _Switchout = (SwitchButton) findViewById(R.id.switch_outgoing);
        _SwitchMissed = (SwitchButton) findViewById(R.id.switch_missed);

        setswitchvalue();
        // Turning incoming on sets missed off; missed's listener then saves false and, since it
        // received false, leaves incoming alone, which stops the chain.
        _SwitchIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.callback_dialog_in, isChecked);
                if (isChecked)
                    _SwitchMissed.setChecked(false);
            }
        });
        _Switchout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.callback_dialog_out, isChecked);
            }
        });

        // Mirror of the incoming rule: missed on turns incoming off, whose listener saves false
        // and does nothing more.
        _SwitchMissed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.callback_dialog_missed, isChecked);
                if (isChecked)
                    _SwitchIn.setChecked(false);
            }
        });

        // Uses the settings background color of theme entry 0.
        _RElRoot.setBackgroundColor(Color.parseColor(Themehelper.setting_back_color[0]));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button closes the screen the same way as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
