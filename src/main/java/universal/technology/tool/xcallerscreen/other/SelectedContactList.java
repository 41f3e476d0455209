/*
 * Lists the numbers stored in the "tblcontact" table, removes them by swipe, and adds more through
 * SelectContactActivity. The getblocklist task reads every row into _SelectedContact off the main
 * thread, then builds a fresh adapter over that list on the main thread. The swipe "Remove" action
 * deletes the row by its id and removes the same index from the list, so list positions must match
 * the adapter's rows. Coming back from the picker with request code 100 reloads the whole table.
 * Back first dismisses the tutorial overlay and starts a spotlight hint on the Add button before a
 * later press finishes.
 */
package universal.technology.tool.xcallerscreen.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.wooplr.spotlight.SpotlightView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Adapter_selectedcontactlist;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.selectedcontactlisthelper;

public class SelectedContactList extends AppCompatActivity {
    RelativeLayout _RelMAin;
    SwipeMenuCreator _SwipeCreator;

    /**
     * Request code sent with the picker intent and matched in onActivityResult to trigger a
     * reload.
     */
    int PICK_SELECTED = 100;
    MenuItem _MEnuAdd;
    SwipeMenuListView _Swipelist;
    Adapter_selectedcontactlist _Adp_selected;
    /**
     * Filled by getblocklist and read by the adapter and swipe handler; a reload replaces it with
     * a new list rather than clearing it.
     */
    ArrayList<selectedcontactlisthelper> _SelectedContact = new ArrayList<>();

    View _VIewSettings;
    TextView _TextAdd;

    /**
     * Converts dp to pixels using the screen density, e.g. 90 dp at density 2.0 gives 180 px; the
     * cast truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, including back without a result. The task gets a new list
        // because it only appends; the shown one stays with the adapter until the load ends.
        if(requestCode == PICK_SELECTED){
            _SelectedContact = new ArrayList<>();
            new getblocklist().execute();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_contact_list);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Selected Contact");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        _VIewSettings = findViewById(R.id.view_setting);
        _TextAdd = findViewById(R.id.txt_Add);
        _Swipelist = (SwipeMenuListView)  findViewById(R.id.list_contact);

        // The method is looked up by reflection on API 24 and later; any failure is only printed,
        // so onCreate carries on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // The first load starts before the swipe menu and listeners are set; rows appear only when
        // onPostExecute installs the adapter.
        new getblocklist().execute();

        // Each row gets a single 90 dp "Remove" action, so the menu index passed to the click
        // handler is always 0 and is not checked.
        _SwipeCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("Remove");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };

        _Swipelist.setMenuCreator(_SwipeCreator);
        _Swipelist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.e("clicked", " " + position);
                // position indexes _SelectedContact directly, which holds because the adapter is
                // built on this same list.
                selectedcontactlisthelper sc = _SelectedContact.get(position);
                DataBase mDBHelper = new DataBase(getApplicationContext());
                mDBHelper.open();
                // The WHERE clause is built from the row's own id as read from the table.
                Boolean res = mDBHelper.delete_recording("tblcontact", "id" + " = " + sc.getId(), null);
                mDBHelper.close();
                // The row is removed from the list even when the delete fails, so it disappears
                // until the next reload.
                if (!res) {
                    Toast.makeText(getApplicationContext(), "Remove failed!", Toast.LENGTH_SHORT).show();
                }
                _SelectedContact.remove(position);
                if(_SelectedContact.size() > 0){
                    ((TextView) findViewById(R.id.nocontact)).setVisibility(View.GONE);
                }else {
                    ((TextView) findViewById(R.id.nocontact)).setVisibility(View.VISIBLE);
                }
                _Adp_selected.notifyDataSetChanged();
                return false;
            }
        });

        // Opens the picker with type "record", which SelectContactActivity passes to its adapter,
        // and animates the slide in.
        _TextAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectedContactList.this, SelectContactActivity.class);
                intent.putExtra("type", "record");
                startActivityForResult(intent, PICK_SELECTED);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Same "pref" file and synchronous commit as in SelectContactActivity, so flags written here
     * are visible there.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private Boolean getpreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, value);
    }
    /**
     * Points a spotlight at the Add text; it is started only from onBackPressed, when the tutorial
     * overlay is dismissed.
     */
    private void starttuts() {

        new SpotlightView.Builder(this)
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .performClick(false)
                .fadeinTextDuration(400)
                .headingTvColor(Color.parseColor("#091b22"))
                .headingTvSize(32)
                .headingTvText("Add Contact")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("Select contact for Selected phone call recording")
                .maskColor(Color.parseColor("#dccac9cf"))
                .target(_TextAdd)
                .lineAnimDuration(400)
                .lineAndArcColor(Color.parseColor("#ffffff"))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId("Add") //UNIQUE ID
                .show();
    }

    /**
     * Loads every tblcontact row as an (id, number) pair. It appends to whatever list
     * _SelectedContact holds, which is why callers replace that list before starting a reload.
     */
    public class getblocklist extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            DataBase mDBHelper = new DataBase(getApplicationContext());
            mDBHelper.open();
            Cursor c = mDBHelper.fetchAll("tblcontact");
            // A null or empty cursor leaves the list unchanged, so onPostExecute shows the "no
            // contact" text.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()){
                    _SelectedContact.add(new selectedcontactlisthelper(c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("number"))));
                }
            }
            if (c != null) {
                c.close();
            }
            mDBHelper.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, where views can be changed. A new adapter is built on each
            // load, so an empty reload shows no old rows.
            _Adp_selected = new Adapter_selectedcontactlist(SelectedContactList.this, _SelectedContact);
            _Swipelist.setAdapter(_Adp_selected);
            if(_SelectedContact.size() > 0){
                ((TextView) findViewById(R.id.nocontact)).setVisibility(View.GONE);
            }else {
                ((TextView) findViewById(R.id.nocontact)).setVisibility(View.VISIBLE);
            }
            super.onPostExecute(aVoid);
        }
    }



    @Override
    public void onBackPressed(){
        // The first back press hides the tutorial overlay and starts the spotlight hint instead of
        // leaving; a later press finishes with the reverse slide.
        if ( ((RelativeLayout) findViewById(R.id.lyout_tut_selected)).getVisibility() == View.VISIBLE  ){
            ((RelativeLayout) findViewById(R.id.lyout_tut_selected)).setVisibility(View.GONE);
            starttuts();

        }else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }
}
