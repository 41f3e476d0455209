/*
 * Lists blocked numbers from the "tblblock" table under a toolbar titled "Call Block List", with a
 * swipe action to unblock a row and a button that opens the contact picker to add one. onCreate
 * sets the toolbar and calls main, which finds the list views, starts the getblocklist load and
 * installs the swipe menu and click listeners. The load task fills _BlockLIst in the background,
 * then builds a new adapter over it and toggles the "noblock" message. The swipe handler deletes
 * the chosen row from the table and from _BlockLIst by position. Returning from the picker under
 * ADD_TO_BLOCK empties the list and loads it again.
 */
package universal.technology.tool.xcallerscreen.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Adapter_blocklist;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.blocklisthelper;

public class BlockListCallScreenSettings extends AppCompatActivity {

    private SwipeMenuListView _SwipeListview;
    SwipeMenuCreator _SwipeCreator;

    ProgressDialog pdialog;

    Adapter_blocklist _AdpBlocklist;
    TextView _TextAdd;
    /**
     * Request code used when starting the picker; onActivityResult reloads only for this code.
     */
    int ADD_TO_BLOCK = 100;

    /**
     * Shared by the load task, the adapter and the swipe handler; list positions index straight
     * into it.
     */
    ArrayList<blocklisthelper> _BlockLIst = new ArrayList<>();

    Cursor _cursor;

    List<String> _ContactNo = new ArrayList<>();
    List<String> _ID = new ArrayList<>();
    List<String> _contactID = new ArrayList<>();

    private void LoadAdd() {
    }

    /**
     * Stores one boolean in the private "pref" file; commit writes synchronously on the calling
     * thread.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reads a boolean from "pref", giving fail when the key has never been written.
     */
    private Boolean getpreferences(String key, Boolean fail) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, fail);
    }

    /**
     * Must run after setContentView because it looks views up by id; it starts the load before the
     * swipe menu and listeners are set.
     */
    private void main() {
        _SwipeListview = (SwipeMenuListView) findViewById(R.id.listView);
        _TextAdd= (TextView) findViewById(R.id.txt_Add);

        new getblocklist().execute();

        // Called by the library for each row menu; each menu carries only the "Unblock" item.
        _SwipeCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "unblock" item
                SwipeMenuItem swipeMenuItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                swipeMenuItem.setBackground(new ColorDrawable(Color.parseColor(Themehelper.delete_text_color[0])));
                // set item width
                swipeMenuItem.setWidth(dp2px(90));
                // set item title
                swipeMenuItem.setTitle("Unblock");
                // set item title fontsize
                swipeMenuItem.setTitleSize(18);
                // set item title font color
                swipeMenuItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(swipeMenuItem);
            }
        };
        _SwipeListview.setMenuCreator(_SwipeCreator);
        _SwipeListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.e("clicked", " " + position);
                // position is the row in the list, which matches the index in _BlockLIst since the
                // adapter wraps this list.
                blocklisthelper hblock = _BlockLIst.get(position);
                DataBase db = new DataBase(getApplicationContext());
                db.open();
                // Deletes the table row whose id was read during the last load.
                Boolean result = db.delete_block("tblblock", "id = " + hblock.getId(), null);
                db.close();
                if (result) {
                    Toast.makeText(getApplicationContext(), "Removed from blocklist", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Remove failed!", Toast.LENGTH_SHORT).show();
                }
                // Removes the entry in memory and redraws without re-reading the table, then shows
                // "noblock" if this was the last row.
                _BlockLIst.remove(position);
                if (_BlockLIst.size() > 0) {
                    TextView _text = (TextView) findViewById(R.id.noblock);
                    _text.setVisibility(View.GONE);
                } else {
                    TextView _text = (TextView) findViewById(R.id.noblock);
                    _text.setVisibility(View.VISIBLE);
                }
                _AdpBlocklist.notifyDataSetChanged();
                // False lets the swipe list close the menu after the click.
                return false;
            }
        });

        _TextAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with "type" set to "block" and waits for a result under
                // ADD_TO_BLOCK.
                Intent i = new Intent(getApplicationContext(), SelectContactActivity.class);
                i.putExtra("type","block");
                startActivityForResult(i, ADD_TO_BLOCK);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
    }

    /**
     * Scales dp by screen density; at a density of 3.0, 90 dp gives 270 px, truncated to an int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled pick also triggers a reload.
        if (requestCode == ADD_TO_BLOCK) {
            // A new list because the task appends; the shown one stays with the adapter until the
            // load ends.
            _BlockLIst = new ArrayList<>();
            new getblocklist().execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_block__list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar is only installed as the action bar when the layout contains it.
        if (toolbar != null) {
            toolbar.setTitle("Call Block List");
            setSupportActionBar(toolbar);
        }

        // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        main();

        LoadAdd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like the back button, which finishes the screen with a slide
        // to the right.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every row of "tblblock" in the background and binds them to the list on the main
     * thread.
     */
    public class getblocklist extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            DataBase db = new DataBase(getApplicationContext());
            db.open();
            Cursor _c = db.fetchAll("tblblock");
            // A null or empty cursor leaves the list empty, so onPostExecute shows "noblock".
            if (_c != null && _c.getCount() > 0) {
                while (_c.moveToNext()) {
                    // Each row is appended as an entry of id, contact_id and number strings, so a
                    // reload needs an emptied list first.
                    _BlockLIst.add(new blocklisthelper(
                            _c.getString(_c.getColumnIndex("id")),
                            _c.getString(_c.getColumnIndex("contact_id")),
                            _c.getString(_c.getColumnIndex("number"))
                    ));
                }
            }
            if (_c != null) {
                _c.close();
            }
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapter is built on each load, so an empty reload shows no old rows.
            _AdpBlocklist = new Adapter_blocklist(BlockListCallScreenSettings.this, _BlockLIst);
            _SwipeListview.setAdapter(_AdpBlocklist);
            // The empty message is hidden whenever at least one row was loaded.
            if (_BlockLIst.size() > 0) {
                TextView _text = (TextView) findViewById(R.id.noblock);
                _text.setVisibility(View.GONE);
            } else {
                TextView _text = (TextView) findViewById(R.id.noblock);
                _text.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(aVoid);
        }
    }
}
