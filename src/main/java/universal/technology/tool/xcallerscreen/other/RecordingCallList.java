package universal.technology.tool.xcallerscreen.other;

import android.os.Bundle;
import android.os.Environment;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.List;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Adapter_recordinglist;
import universal.technology.tool.xcallerscreen.helpers.RecordingListHelper;

/**
 * The call recordings: every file (extra "number" = "all") or those of one number. Loading,
 * play, share, search, delete all and the static daysBetween/getContactName are
 * ImportantRecordingList's; this list reads the recordings folder, and its rows'
 * star copies a recording into the important ones.
 */
public class RecordingCallList extends ImportantRecordingList {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Call Recordings");
    }

    @Override
    File recordingFolder() {
        return new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.app_name));
    }

    @Override
    BaseAdapter recordingAdapter(List<RecordingListHelper> list) {
        return new Adapter_recordinglist(this, list, _SwipeList);
    }
}
