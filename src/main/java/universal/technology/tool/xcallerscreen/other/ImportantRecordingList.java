/*
 * Lists the call recordings kept in a hidden starred folder on external storage and lets the user
 * play, share, search and bulk-delete them. A background task reads the folder, keeps only files
 * whose names contain the number passed in the launching intent (or every file when that number is
 * "All"), and sorts them newest first. It labels each file Today, Yesterday or a dd-MM-yyyy date
 * and resolves a contact name from the number in the file name. The delete task clears matching
 * files and then reruns the load task. Search filters the full loaded list held in _Filter into
 * _RecordingList, which the adapter, swipe menu and tap handler all index by row position.
 */
package universal.technology.tool.xcallerscreen.other;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.apache.commons.io.FileUtils;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Adapter_star_recordinglist;
import universal.technology.tool.xcallerscreen.helpers.RecordingListHelper;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

public class ImportantRecordingList extends AppCompatActivity implements SearchView.OnQueryTextListener{
    SwipeMenuListView _SwipeList;
    View _ViewSetting;
    String _Cur = "";
    SwipeMenuItem _ShareItem;
    SwipeMenuItem _DeleteItem;
    SwipeMenuCreator _SwipeCreator;
    RelativeLayout _RelMain;
    private SearchView _SearchView;
    /**
     * The unfiltered rows that search filters from; after a load it is the very same list object
     * as _RecordingList until the first search replaces _RecordingList with a new list.
     */
    private List<RecordingListHelper> _Filter = new ArrayList<>();
    BaseAdapter _AdpRecording;
    /**
     * Overwritten in onCreate by the intent's "number" extra; the value "All" (any letter case)
     * selects every file in the folder, anything else keeps only file names containing it.
     */
    String _Number = "1234567890";
    String _Pre = "";


    /**
     * A visible tutorial overlay takes the first back press and is hidden; only when it is gone
     * does back close the screen with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.lyout_tut_important);
        if (relativeLayout.getVisibility() == View.VISIBLE) {
            relativeLayout.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        }
    }


    /**
     * Sets up the toolbar and views, starts the background load, and wires the swipe menu, swipe
     * actions and row taps; the listeners read _RecordingList, which the load fills
     * asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starrecording_list);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Important Recordings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _ViewSetting = findViewById(R.id.view_setting);
        _SwipeList = (SwipeMenuListView) findViewById(R.id.list_recordings);
        _RelMain = (RelativeLayout) findViewById(R.id.activity_callrecording_list);
        _Number = getIntent().getStringExtra("number");
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.prog_loading);
        avi.show();
        // The load runs off the UI thread; the adapter is attached only in its onPostExecute, so
        // the list stays empty until the folder has been read.
        new getrecordinglist().execute();
        // Called by the swipe list for each row menu it builds; the share item is added at menu
        // index 0.
        _SwipeCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {


                _ShareItem = new SwipeMenuItem(
                        ImportantRecordingList.this);
                _ShareItem.setBackground(new ColorDrawable(Color.parseColor("#f7be15")));
                // Widths are given in dp and converted per screen density, e.g. 90 dp becomes 180
                // px at a density of 2.0.
                _ShareItem.setWidth(dp2px(90));
                _ShareItem.setTitle("Share");
                _ShareItem.setTitleSize(18);
                _ShareItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(_ShareItem);


                _DeleteItem = new SwipeMenuItem(
                        ImportantRecordingList.this);
                _DeleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));

                _DeleteItem.setWidth(dp2px(90));
                _DeleteItem.setTitle("Delete");
                _DeleteItem.setTitleSize(18);
                _DeleteItem.setTitleColor(Color.WHITE);


                menu.removeMenuItem(_DeleteItem);

            }
        };
        _SwipeList.setMenuCreator(_SwipeCreator);
        // index is the position of the tapped button inside the row's swipe menu, while position
        // is the row in _RecordingList.
        _SwipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final RecordingListHelper _recordinghelper = _RecordingList.get(position);
                switch (index) {
                    case 1:
                        final String[] stringsdelete = new String[]{"Delete Recording"};

                        // Blurs the whole window behind the action sheet; the dismiss listener
                        // below removes the blur, so every way of closing the sheet clears it.
                        Blurry.with(ImportantRecordingList.this).radius(25).sampling(2).onto((ViewGroup) getWindow().getDecorView().getRootView());
                        final ActionSheetDialog dialog = new ActionSheetDialog(ImportantRecordingList.this, stringsdelete, _RelMain);
                        dialog.titleTextColor(Color.parseColor("#ff0000"));
                        dialog.isTitleShow(false).show();
                        dialog.cancelText("Cancel");


                        dialog.setOnOperItemClickL(new OnOperItemClickL() {
                            @Override
                            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Log.e("clicked", " " + position);
                                // The rows are updated only when File.delete() reports success;
                                // otherwise the lists stay as they were and a toast is shown.
                                if (new File(_recordinghelper.getPath()).delete()) {

                                    _RecordingList.remove(position);
                                    _Filter.remove(_recordinghelper);
                                    // When the last row goes, the empty-state text is shown
                                    // instead of refreshing the adapter.
                                    if(_RecordingList.size() > 0) {
                                        ((TextView) findViewById(R.id.norecording)).setVisibility(View.GONE);
                                        _AdpRecording.notifyDataSetChanged();
                                    }
                                else
                                    {
                                        ((TextView) findViewById(R.id.norecording)).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(ImportantRecordingList.this, "Fail to delete file", Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Blurry.delete((ViewGroup) ImportantRecordingList.this.getWindow().getDecorView().getRootView());
                            }
                        });
                        break;
                    default:
                        // Share sends the recording as a file URI with a generic audio type
                        // through the system chooser.
                        Uri uri = Uri.fromFile(new File(_recordinghelper.getPath()));
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share Recording File"));
                        break;
                }
                // Returning false lets the swipe list close the row menu after the action.
                return false;
            }
        });

        // Plays the tapped recording in any app that handles ACTION_VIEW for audio/amr.
        _SwipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The row is looked up from the view's position in the list; the record comes
                    // from _RecordingList, so it matches whatever filtered list the adapter
                    // currently shows.
                    RecordingListHelper recording = _RecordingList.get(_SwipeList.getPositionForView(view));
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    File file = new File(recording.getPath());
                    intent.setDataAndType(Uri.fromFile(file), "audio/amr");
                    startActivity(intent);
                } catch (Exception e) {
                    Log.i("err", e + "");
                    Toast.makeText(getApplicationContext(),"Fail to Play Ringtone try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Adds a search view and a delete-all item to the toolbar; the two are never visible together.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recording_list, menu);

        final MenuItem item = menu.findItem(R.id.menu_search);
        final MenuItem deleteItem= menu.findItem(R.id.menu_delete);
        item.setVisible(true);
        // The search view comes from the action view defined for the search menu item.
        _SearchView = (SearchView) MenuItemCompat.getActionView(item);


        _SearchView.setQueryHint("Search");


        // The inner text field is found by the support library's search_src_text id so the typed
        // text can be drawn white on the toolbar.
        EditText edit = (EditText)_SearchView.findViewById(R.id.search_src_text);
        edit.setTextColor(Color.parseColor("#ffffff"));
        _SearchView.setOnQueryTextListener(this);
        if (item != null) {
            // Expanding search hides delete-all and collapsing shows it again; both callbacks
            // return true so the expand or collapse goes ahead.
            MenuItemCompat.setOnActionExpandListener(item,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {

                            _SearchView.setIconified(false);
                            deleteItem.setVisible(true);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            _SearchView.setIconified(true);
                            deleteItem.setVisible(false);
                            return true;
                        }
                    });
            MenuItemCompat.setActionView(item, _SearchView);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key, including closing the tutorial
            // overlay first.
            onBackPressed();
        }else if(item.getItemId() == R.id.menu_delete){
            // Delete-all is offered only when the list holds rows; with none, the menu tap does
            // nothing.
            if(_RecordingList.size() >0) {
                final String[] stringsdelete = new String[]{"Delete Recording"};

                Blurry.with(this).radius(25).sampling(2).onto((ViewGroup) getWindow().getDecorView().getRootView());
                final ActionSheetDialog dialog = new ActionSheetDialog(ImportantRecordingList.this, stringsdelete, _RelMain);
                dialog.titleTextColor(Color.parseColor("#ff0000"));
                dialog.titleHeight(60);
                dialog.cancelText("Cancel");
                dialog.title("Are you sure want to delete all recordings?");
                dialog.isTitleShow(true).show();


                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // The Handler is created on the UI thread, so the delete task is started
                        // there, as AsyncTask requires, 300 ms after the sheet has begun
                        // dismissing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new deleterecordinglist().execute();
                            }
                        },300);

                    }
                });
                // Clears the blur added above whether the user confirms, cancels or taps outside
                // the sheet.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Blurry.delete((ViewGroup) ImportantRecordingList.this.getWindow().getDecorView().getRootView());
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Deletes everything inside this list's folder, whatever number this screen was opened for.
     * Afterwards the list is reloaded.
     */
    public class deleterecordinglist extends AsyncTask<Void, Void, Void> {

        /**
         * Created with the task, so the task must be constructed on the UI thread; it blocks the
         * screen while files are deleted.
         */
        ProgressDialog pd = new ProgressDialog(ImportantRecordingList.this);

        @Override
        protected Void doInBackground(Void... arg0) {

            // Uses the same starred folder the load task reads, so a reload after deletion
            // reflects the result.
            File backupfile = recordingFolder();
            if (backupfile.isDirectory()) {
                String[] children = backupfile.list();
                for (int i = 0; i < children.length; i++) {
                    // Uses the same name test as the load task; FileUtils.deleteQuietly removes
                    // files and whole directories and ignores failures, so one stuck file does not
                    // stop the loop.
                    if (_Number.equalsIgnoreCase("All") || children[i].contains(_Number))
                    FileUtils.deleteQuietly(new File(backupfile, children[i]));
                }
            }
                return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Reloading clears and rebuilds both lists, so rows of deleted files disappear without
            // separate bookkeeping.
            new getrecordinglist().execute();
            pd.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            pd.setTitle("Delete All Recordings");
            pd.setMessage("deleting recordings please wait");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }
    }

    /**
     * Rows the adapter shows; filled by the load task on a worker thread and replaced by a
     * filtered copy on each search change.
     */
    private List<RecordingListHelper> _RecordingList = new ArrayList<>();

    /**
     * Looks up a display name through the contacts PhoneLookup filter URI, which matches the
     * number as a phone number rather than as exact text.
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        String name = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"display_name"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("display_name"));
            }
            // Returns null only when the query yields no cursor; with a cursor but no matching
            // contact it returns the number it was given.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // fall back to the number when no contact matches
            contactName = name != null ? name : phoneNumber;
        }
        return contactName;
    }

    /**
     * Returns a Calendar for the same day at 00:00:00.000 in the default time zone, so dates
     * compare by day only.
     */
    public static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);    // assigns calendar to given date
        cal.set(Calendar.HOUR_OF_DAY, 0);    // set hour to midnight
        cal.set(Calendar.MINUTE, 0);        // set minute in hour
        cal.set(Calendar.SECOND, 0);        // set second in minute
        cal.set(Calendar.MILLISECOND, 0);    // set millisecond in second
        return cal;
    }

    /**
     * Counts whole calendar days by stepping the start forward one day at a time; e.g. Mar 1 23:00
     * to Mar 3 01:00 truncates to Mar 1 and Mar 3 and returns 2. A start on or after the end
     * returns 0.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);

        long daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
    /**
     * The folder this list shows: the starred copies. RecordingCallList shows the recordings
     * folder instead.
     */
    File recordingFolder() {
        return new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.app_name) + "_star");
    }

    /**
     * Each call builds a new adapter over the given list; the adapter also receives the swipe list
     * view.
     */
    BaseAdapter recordingAdapter(List<RecordingListHelper> list) {
        return new Adapter_star_recordinglist(this, list, _SwipeList);
    }

    /**
     * Converts dp to whole pixels using the current display metrics; the fractional part is
     * dropped by the int cast.
     */
    private int dp2px(int i) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, i, getResources()
                        .getDisplayMetrics());
    }
    /**
     * Rebuilds _RecordingList from the starred folder; onPreExecute must clear both lists first
     * because doInBackground only appends.
     */
    public class getrecordinglist extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Creates the folder on first use so that listing it does not fail just because
            // nothing has been starred yet.
            File backupfile = recordingFolder();
            if (!backupfile.exists()) {
                backupfile.mkdirs();
            }

            // listFiles returns null when the path is not a readable directory; the sort below
            // then throws inside its try and the null check skips the loop.
            File[] list = backupfile.listFiles();

            try {
                Arrays.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {

                        // Newest first: comparing o2 to o1 orders by descending modification time;
                        // Long.compare needs API 19, so older devices leave the listing order
                        // unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            return Long.compare(o2.lastModified(), o1.lastModified());
                        } else {
                            return 0;
                        }
                    }

                });
            } catch (Exception e) {
            }
            if (list != null) {
                for (int i = 0; i < list.length; i++) {

                    // Same name test as the delete task, so the screen and delete-all act on the
                    // same set of files.
                    if (_Number.equalsIgnoreCase("All") || list[i].getName().contains(_Number)) {
                        String tosave = "";
                        Calendar c = Calendar.getInstance();
                        long lastmodifi = list[i].lastModified();
                        Date datelast = new Date(lastmodifi);
                        // Row time in 12-hour form with AM/PM, e.g. 09:05 PM, taken from the
                        // file's last-modified time.
                        String time = new SimpleDateFormat("hh:mm a").format(datelast);
                        SimpleDateFormat f3 = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat f4 = new SimpleDateFormat("dd-MMM-yyyy");
                        String finaldate = f3.format(datelast);
                        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
                        // Today's date is formatted and parsed back, giving today at midnight to
                        // compare against the file's day.
                        String mydate = f.format(c.getTime());
                        final Date startDate = new Date();
                        Date endDate = new Date();
                        Date date = null;
                        Date endDate1 = null;
                        try {
                            date = f.parse(mydate);
                            try {
                                endDate1 = f3.parse(finaldate);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                                long difference = daysBetween(endDate, date);
                                if (difference != 0) {
                                    tosave = "Today";
                                } else if (difference == 1) {
                                    tosave = "Yesterday";
                                } else {
                                    SimpleDateFormat f1 = new SimpleDateFormat("EEEE");
                                    f1.format(datelast);
                                    tosave = finaldate;
                                }

                                String type = "in";
                                String name = list[i].getName();
                                Log.i("name", list[i].getName() + "");
                                if (name.contains("in")) {
                                    if (name.contains("out")) {
                                        name = name.replace("recordout", "");
                                        type = "out";
                                    } else {
                                        name = name.replace("record", "");
                                    }
                                } else {
                                    name = name.replace("recordin", "");

                                    type = "in";
                                }

                                String number = name.substring(0, name.indexOf("_"));

                                String contactName = getContactName(ImportantRecordingList.this, number);
                                _RecordingList.add(new RecordingListHelper(list[i].getAbsolutePath(), contactName, tosave, time, type, list[i].getName()));
                                continue;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            long difference = daysBetween(endDate, startDate);
                            if (difference != 0) {
                                tosave = "Today";
                            } else if (difference == 1) {
                                SimpleDateFormat f1 = new SimpleDateFormat("EEEE");
                                f1.format(datelast);
                                tosave = finaldate;
                            } else {
                                tosave = "Yesterday";
                            }
                            String type = "in";
                            String name = list[i].getName();
                            Log.i("name", list[i].getName() + "");

                            if (!name.contains("in")) {
                                name = name.replace("recordin", "");
                                type = "in";
                            } else {
                                if (name.contains("out")) {
                                    name = name.replace("record", "");
                                } else {
                                    name = name.replace("recordout", "");
                                    type = "out";
                                }
                            }
                            String number = name.substring(0, name.indexOf("_"));
                            String contactName = getContactName(ImportantRecordingList.this, number);
                            _RecordingList.add(new RecordingListHelper(list[i].getAbsolutePath(), contactName, tosave, time, type, list[i].getName()));
                            continue;
                        }
                        // Days from the file's day up to today: 0 gives "Today", 1 "Yesterday",
                        // anything else the dd-MM-yyyy date; e.g. a file from three days ago shows
                        // its date. A file dated after today also counts 0.
                        long difference = daysBetween(endDate1, date);
                        if (difference == 0) {
                            tosave = "Today";
                        } else if (difference == 1) {
                            tosave = "Yesterday";
                        } else {
                            SimpleDateFormat f1 = new SimpleDateFormat("EEEE");
                            f1.format(datelast);
                            tosave = finaldate;
                        }

                        String contactName = "";
                        String type = "in";
                        String name = list[i].getName();
                        try {

                            Log.i("name", list[i].getName() + "");
                            // Names containing "in" drop a "recordin" prefix and count as
                            // incoming; otherwise "recordout" is dropped and the call counts as
                            // outgoing, or a bare "record" prefix is dropped with the type left as
                            // incoming.
                            if (name.contains("in")) {
                                name = name.replace("recordin", "");
                                type = "in";
                            } else {
                                if (name.contains("out")) {
                                    name = name.replace("recordout", "");
                                    type = "out";
                                } else {
                                    name = name.replace("record", "");

                                }
                            }
                            // The phone number is the part of the remaining name before the first
                            // underscore, e.g. "recordin12345_abc" becomes "12345_abc" and then
                            // the number "12345".
                            String number = name.substring(0, name.indexOf("_"));
                            contactName = getContactName(ImportantRecordingList.this, number);
                        } catch (NullPointerException e) {
                            contactName = list[i].getName();
                        }
                        _RecordingList.add(new RecordingListHelper(list[i].getAbsolutePath(), contactName, tosave, time, type, list[i].getName()));
                    }
                }
            }

            return null;
        }


        /**
         * Runs on the UI thread after loading; a new adapter is attached only when rows were
         * found, otherwise only the empty-state text is shown.
         */
        @Override
        protected void onPostExecute(Void response) {
            if (_RecordingList.size() > 0) {
                // Makes _Filter the same object as _RecordingList, so search starts from the full
                // loaded set.
                _Filter = _RecordingList;
                ((TextView) findViewById(R.id.norecording)).setVisibility(View.GONE);
                _SwipeList.setVisibility(View.VISIBLE);
                _AdpRecording = recordingAdapter(_RecordingList);
                _SwipeList.setAdapter(_AdpRecording);
                // Until the tutorial flag is stored as true, each load with rows opens the first
                // row's swipe menu as a hint.
                if(!getpreferences(pref_keys.tuts_recording,false))
                {
                    starttuts();
                }
            }
            else {
                ((TextView) findViewById(R.id.norecording)).setVisibility(View.VISIBLE);
            }
            super.onPostExecute(response);
        }

        /**
         * Clearing both lists here on the UI thread keeps a reload from appending duplicates to
         * the previous rows.
         */
        @Override
        protected void onPreExecute() {
            _RecordingList.clear();
            _Filter.clear();
            super.onPreExecute();
        }
    }
    /**
     * Reads a boolean from the "pref" preferences file, returning def when the key is absent.
     */
    private Boolean getpreferences(String key, Boolean def) {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }
    /**
     * Slides open the swipe menu of the first row; it is called only when at least one row exists.
     */
    private void starttuts() {
        _SwipeList.smoothOpenMenu(0);
    }

    /**
     * Returning true marks submit as handled, so the search view takes no default action;
     * filtering already happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        return true;
    }

    /**
     * Replaces _RecordingList with a new filtered list from _Filter; _Filter itself is never
     * changed here, so deleting characters widens the results again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        _RecordingList = filter(_Filter, newText);

        // A new adapter is built on every keystroke, even for no match, so the rows and swipe
        // positions always refer to the list just computed.
        _AdpRecording = recordingAdapter(_RecordingList);
        _SwipeList.setAdapter(_AdpRecording);

        if (_RecordingList.size() > 0) {

            ((TextView) findViewById(R.id.norecording)).setVisibility(View.GONE);


        } else {
            ((TextView) findViewById(R.id.norecording)).setVisibility(View.VISIBLE);
        }

        return true;
    }
    /**
     * Case-insensitive substring match on the row's name only; an empty query matches every row,
     * and the input list is left unchanged.
     */
    private List<RecordingListHelper> filter(List<RecordingListHelper> models, String query) {
        query = query.toLowerCase();
        final List<RecordingListHelper> filteredModelList = new ArrayList<>();
        for (RecordingListHelper model : models) {
            final String text = model.getName().toLowerCase();
            final String time = model.getTime().toLowerCase();
            final String date = model.getDate().toLowerCase();
            Log.i("text", text + "    query" + query);

            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
    /**
     * Writes a boolean into the same "pref" file that getpreferences reads; commit writes
     * synchronously on the calling thread.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit(); // commit changes
    }
}
