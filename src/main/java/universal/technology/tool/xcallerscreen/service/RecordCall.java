package universal.technology.tool.xcallerscreen.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

/**
 * Records the current call while it runs. Started with the extra "type" "in" or "out"; the number
 * is the in_number / out_number preference. The AMR file goes to the hidden "." + app_name folder
 * as "record" + type + number + "_" + start time, the name the recording lists parse. stopService
 * ends it: the file is complete once onDestroy returns.
 */
public class RecordCall extends Service {

    MediaRecorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One recording per service run; a second start while recording is ignored.
        if (recorder == null && intent != null) {
            String type = "out".equals(intent.getStringExtra("type")) ? "out" : "in";
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            String number = pref.getString(type.equals("in") ? pref_keys.in_number : pref_keys.out_number, "1234567890");
            File dir = new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.app_name));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The suffix is digits only, so an outgoing name never holds a lowercase "in".
            File file = new File(dir, "record" + type + number + "_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                Log.e("RecordCall", "" + e);
                recorder.release();
                recorder = null;
                file.delete();
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop right after start, with no audio captured yet, throws
                Log.e("RecordCall", "" + e);
            }
            recorder.release();
        }
        super.onDestroy();
    }
}
