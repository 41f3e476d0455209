/*
 * Shows an intro built on MaterialIntroActivity, adding only the slides for setup that is still
 * needed. One slide appears when any of seven runtime permissions is missing, one when drawing
 * over other apps is not allowed, and one when this app is not an enabled notification listener.
 * Whether the intro ends by itself because no slide was added or because the user completes it,
 * onFinish stores firsttime=false in the "pref" preferences, opens CallScreenSettingsActivity and
 * closes this activity.
 */
package universal.technology.tool.xcallerscreen.other;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import java.util.Set;

import universal.technology.tool.xcallerscreen.fragment.Wellcome_slide1;
import universal.technology.tool.xcallerscreen.fragment.Wellcome_slide2;
import universal.technology.tool.xcallerscreen.fragment.Wellcome_slide3;

public class WellcomeActivity extends MaterialIntroActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes true as soon as any slide is added; it decides whether the intro can finish at
        // once.
        boolean slides = false;

        // Runtime permissions exist only from API 23 (M); on older versions they are granted at
        // install, so this slide is never added there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            boolean Permission_call=false,Permission_sms=false,Permission_storage=false,Permission_contact=false,Permission_blue=false,
                    Permission_mic=false,Permission_fine=false;

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED)
                Permission_call=true;
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)!=PackageManager.PERMISSION_GRANTED)
                Permission_sms=true;
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
                Permission_storage=true;
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)!=PackageManager.PERMISSION_GRANTED)
                Permission_contact=true;
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH)!=PackageManager.PERMISSION_GRANTED)
                Permission_blue=true;
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED)
                Permission_mic=true;
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
                Permission_fine=true;
            // A single slide covers all seven permissions and is added if at least one of them is
            // missing.
            if(Permission_call||Permission_sms||Permission_storage||Permission_contact||Permission_blue||Permission_mic||Permission_fine)
            {
                addSlide(new Wellcome_slide1());
                slides = true;
            }
        }

        // canDrawOverlays exists only from API 23; the && short-circuits, so it is never called on
        // older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            addSlide(new Wellcome_slide2());
            slides = true;
        }
        // The notification-listener check runs only from API 22 (LOLLIPOP_MR1).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Set<String> sets = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
            // An empty set always adds the slide; otherwise it matches when the package name
            // appears anywhere in the set's printed form, e.g. "[com.other, my.pkg]" contains
            // "my.pkg".
            if (sets.isEmpty() || !sets.toString().contains(getApplicationContext().getPackageName())){
            addSlide(new Wellcome_slide3());
            slides = true;
            }
        }
        // With everything granted there is nothing to show, so the intro is done at once.
        if (!slides) {
            onFinish();
        }

    }

    @Override
    public void onFinish() {
        // Stored before the next screen opens, so the flag is already false by the time
        // CallScreenSettingsActivity starts.
        SavePreferences("firsttime", false);
        startActivity(new Intent(WellcomeActivity.this, CallScreenSettingsActivity.class));
        // Finishing removes the intro from the back stack, so Back from the settings screen does
        // not return here.
        finish();
    }

    private void SavePreferences(String key, Boolean _val) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, _val);
        // commit writes synchronously; its boolean result is ignored, so a failed write goes
        // unnoticed.
        editor.commit();
    }
}
