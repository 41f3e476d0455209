/*
 * Shows the blocked numbers stored in the "tblblock" table as a swipe list, lets the user unblock
 * a row by swiping it, and opens a contact picker to add more. Loading runs in the getblocklist
 * task: doInBackground appends rows to _BlockList, and onPostExecute binds a new adapter over that
 * list and toggles the "noblock" empty message. _BlockList is shared by the load task, the adapter
 * and the swipe handler, which indexes it by list position. A result from the picker under
 * ADD_TO_BLOCK empties the list and starts a new load. Colors come from entry 0 of the Themehelper
 * arrays.
 */
package universal.technology.tool.xcallerscreen.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Adapter_blocklist;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.helpers.blocklisthelper;

public class BlockList extends AppCompatActivity {

    SwipeMenuListView _Swipelist;
    Adapter_blocklist _AdpBlock;

    SwipeMenuItem swipeMenuItem;
    SwipeMenuCreator _Swipecreator;
    TextView _TEXT_add;
    /**
     * Request code for the contact picker; onActivityResult matches on it to know when to reload.
     */
    int ADD_TO_BLOCK = 100;

    ImageView _IMG_back;

    View _view_setting;

    /**
     * Rows keep cursor order, and the swipe handler treats the list position as an index here, so
     * this list and the adapter must hold the same rows in the same order.
     */
    ArrayList<blocklisthelper> _BlockList = new ArrayList<>();

    RelativeLayout _Rel_main, _Rel_root;
    TextView        _Text_allcon;

    /**
     * Writes one boolean into the private "pref" file; commit writes it synchronously on the
     * calling thread.
     */
    private void SavePreferences(String key, Boolean value) {

        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Loads the drawable resource, turns it into a bitmap and recolors it with the icon color of
     * the given theme entry; onCreate passes theme 0.
     */
    private Bitmap getdrawables(int theme, int id) {
        return Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(id)), Color.parseColor(Themehelper.info_icon_color[theme]));
    }

    /**
     * Returns the boolean stored under key in "pref", or fail when the key is absent.
     */
    private Boolean getpreferences(String key, Boolean fail) {

        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, fail);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, so backing out of the picker without adding also refreshes the
        // list.
        if (requestCode == ADD_TO_BLOCK) {
            // The load task appends to _BlockList, so it gets a new list first. The shown list
            // stays with the adapter until the load ends.
            _BlockList = new ArrayList<>();
            new getblocklist().execute();
        }
    }

    @Override
    public void onBackPressed() {
        RelativeLayout _tutlay = (RelativeLayout) findViewById(R.id.lyout_tut_block);
        // The first back press only hides the tutorial overlay when it is showing; a later press
        // leaves the screen.
        if (_tutlay.getVisibility() == View.VISIBLE) {
            _tutlay.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            finish();
            // Slides this screen out to the right, the reverse of the slide used when opening the
            // picker.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        _Text_allcon = (TextView) findViewById(R.id.allcon);
        _Rel_main = (RelativeLayout) findViewById(R.id.main);
        _Rel_root = (RelativeLayout) findViewById(R.id.activity_block_list);
        _view_setting = findViewById(R.id.view_setting);
        _Swipelist = (SwipeMenuListView) findViewById(R.id.list_block);
        _IMG_back = (ImageView) findViewById(R.id.back);

        _TEXT_add = (TextView) findViewById(R.id.txt_Add);

        _Rel_main.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Rel_root.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));

        _Text_allcon.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));

        _IMG_back.setImageBitmap(getdrawables(0, R.drawable.backfinish));


        // Tapping the main layout behaves like the back button.
        _Rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The load starts before the swipe menu is wired; the adapter only exists once
        // onPostExecute runs.
        new getblocklist().execute();

        // The library calls this for each row menu; each menu gets a single "Unblock" item, so the
        // item index passed to the click listener is 0.
        _Swipecreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "unblock" item
                swipeMenuItem = new SwipeMenuItem(getApplicationContext());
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
        _Swipelist.setMenuCreator(_Swipecreator);
        _Swipelist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.e("clicked", " " + position);
                // The list position maps straight to _BlockList because the adapter wraps this
                // same list.
                blocklisthelper hblock = _BlockList.get(position);
                DataBase db = new DataBase(getApplicationContext());
                db.open();
                // The row is deleted by the id read from the table when the list was loaded.
                Boolean result = db.delete_block("tblblock", "id = " + hblock.getId(), null);
                db.close();
                if (result) {
                    Toast.makeText(getApplicationContext(), "Removed from blocklist", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Remove failed!", Toast.LENGTH_SHORT).show();
                }

                // The row is dropped from memory and the view refreshed in place, without querying
                // the table again.
                _BlockList.remove(position);
                if (_BlockList.size() > 0) {
                    TextView _text = (TextView) findViewById(R.id.noblock);
                    _text.setVisibility(View.GONE);
                } else {
                    TextView _text = (TextView) findViewById(R.id.noblock);
                    _text.setVisibility(View.VISIBLE);
                }
                _AdpBlock.notifyDataSetChanged();
                // Returning false lets the swipe list close the open menu.
                return false;
            }
        });

        _TEXT_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the picker with "type" set to "block" and waits for its result under
                // ADD_TO_BLOCK.
                Intent i = new Intent(BlockList.this, SelectContactActivity.class);
                i.putExtra("type", "block");
                startActivityForResult(i, ADD_TO_BLOCK);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density; for example 90 dp on a density of 2.0 gives
     * 180 px, truncated toward zero.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads every row of "tblblock" off the main thread and then shows them on the main thread.
     */
    public class getblocklist extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            DataBase db = new DataBase(getApplicationContext());
            db.open();
            Cursor _c = db.fetchAll("tblblock");
            // A null or empty cursor adds nothing, and onPostExecute then shows the "noblock"
            // message.
            if (_c != null && _c.getCount() > 0) {
                while (_c.moveToNext()) {
                    // Each row becomes one entry built from its id, contact_id and number columns
                    // read as strings; entries are appended, so the list has to be emptied before
                    // a reload.
                    _BlockList.add(new blocklisthelper(
                            _c.getString(_c.getColumnIndex("id")),
                            _c.getString(_c.getColumnIndex("contact_id")),
                            _c.getString(_c.getColumnIndex("number"))
                    ));
                }
            }
            // The cursor is closed before the database that produced it.
            if (_c != null) {
                _c.close();
            }
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter is built on each load, so an empty reload shows no old rows.
            _AdpBlock = new Adapter_blocklist(BlockList.this, _BlockList);
            _Swipelist.setAdapter(_AdpBlock);
            // The "noblock" message is visible only when no rows were loaded.
            if (_BlockList.size() > 0) {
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
