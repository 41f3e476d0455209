/*
 * Lets the user pick a contact's phone number and store it in the speed-dial table for the slot
 * named by the intent. A sticky-header contact list is backed by a cursor adapter whose filter
 * calls runQuery, so typing in the search box and the initial load both go through that one query
 * method, and the letter sidebar jumps to adapter sections. Tapping a contact fetches all its
 * numbers by lookup key, strips dashes and spaces, and drops duplicates. A single number is saved
 * at once; otherwise an action sheet asks which one. Saving either inserts or updates a row, then
 * finishes the activity, and the click flag blocks further taps until then.
 */
package universal.technology.tool.xcallerscreen.other;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Incoming_contact_helper;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.Alphabethelper;

public class Add_To_SpeedDial extends AppCompatActivity implements TextWatcher, FilterQueryProvider, Alphabethelper.OnTouchingLetterChangedListener {

    //Initialize Variables
    public static final int call = 1;
    EditText edit_search;
    ImageView img_clear, img_search;
    RelativeLayout lout_search;
    RelativeLayout lyout_list;
    RelativeLayout lyout_root;
    RelativeLayout lyout_main;
    RelativeLayout lyout_helper;
    RelativeLayout lyout_myno, lyout_border;
    View inflate;
    Map<String, Integer> mapIndex;
    StickyListHeadersListView stickylist;
    /**
     * Holds the cursor most recently returned by runQuery; the adapter starts with it still null
     * and gets its real data through the filter.
     */
    private Cursor cursor_item;
    RelativeLayout lyout_search;
    private Incoming_contact_helper cursorhelper;
    String[] stringItems;
    /**
     * Guards against handling a second contact tap while one is being processed; it is set on tap
     * and cleared by Addtospeeddial or when the number dialog is dismissed.
     */
    Boolean click = false;
    List cursorlist = new ArrayList();
    private boolean isfavcontact = true;
    /**
     * Starts true and is not reassigned in this class, so runQuery always takes the branch that
     * requires a phone number.
     */
    private boolean isphno = true;
    /**
     * Both are set false in onCreate: isarryname false makes the search glob start with "*" (match
     * anywhere in the name), and isarycontact false leaves the sort by display name only.
     */
    private boolean isarycontact, isarryname;
    String type;
    LinearLayout indexLayout;
    TextView txt_clear;
    View view_setting,view_setting1;
    private boolean iscalllog;
    private Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    Alphabethelper alphabethelper;
    /**
     * Raw numbers for the tapped contact as returned by getmultiPhoneNumbers, before normalizing.
     */
    ArrayList<String> phno = new ArrayList<>();
    /**
     * Normalized, de-duplicated numbers; its index order is the order shown in the selection
     * sheet, so the sheet position indexes straight back into it.
     */
    ArrayList<String> val = new ArrayList<>();
    /**
     * Taken from the "num" and "type" intent extras; Addtospeeddial calls equalsIgnoreCase on
     * Dial_type, so the intent must carry "type".
     */
    String Dial_type, Dial_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__to__speed_dial);
        // Keeps the layout from resizing or panning when the keyboard opens over the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        LoadAdd();

        stickylist = (StickyListHeadersListView) findViewById(R.id.listView1);
        edit_search = (EditText) findViewById(R.id.search);
        img_clear = (ImageView) findViewById(R.id.img_clear);
        img_search = (ImageView) findViewById(R.id.search_ic);
        lyout_border = (RelativeLayout) findViewById(R.id.lout_search_gra);
        lyout_myno = (RelativeLayout) findViewById(R.id.mynum_main);
        lyout_main = (RelativeLayout) findViewById(R.id.lout_main);
        lyout_list = (RelativeLayout) findViewById(R.id.lyout_list);
        lout_search = (RelativeLayout) findViewById(R.id.lout_search);
        lyout_search = (RelativeLayout) findViewById(R.id.lout_search_main);
        lyout_helper = (RelativeLayout) findViewById(R.id.lyout_helper);
        lyout_root = (RelativeLayout) findViewById(R.id.activity_add__to__speed_dial);
        txt_clear = (TextView) findViewById(R.id.txt_cancel);
        view_setting = findViewById(R.id.view_setting);
        view_setting1 = findViewById(R.id.view_setting1);
        // Focus goes to a plain view first so the search box does not grab focus and raise the
        // keyboard when the screen opens.
        view_setting.requestFocus();
        edit_search.clearFocus();
        edit_search.addTextChangedListener(this);

        Dial_number = getIntent().getStringExtra("num");
        Dial_type = getIntent().getStringExtra("type");

        stickylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!click) {
                    click = true;

                    // getPositionForView maps the tapped row view to its adapter position, which
                    // accounts for the list's header rows; the returned item is the adapter's
                    // cursor moved to that row.
                    Cursor sc = (Cursor) cursorhelper.getItem(stickylist.getPositionForView(view));
                    phno.clear();
                    val.clear();

                    // Column 1 of the adapter row is passed as the contact's lookup key to fetch
                    // every phone row for that contact.
                    phno = getmultiPhoneNumbers(sc.getString(1));

                    for (int i = 0; i < phno.size(); i++) {
                        // Normalizes each number, e.g. "555-123 4567" becomes "5551234567", so
                        // formats that differ only in separators collapse into one entry below.
                        String mobile = phno.get(i).replace("-", "").trim();
                        try {
                            mobile = mobile.replace(" ", "");
                        } catch (NullPointerException e) {
                            Log.i("", "" + e);
                        }
                        if (!val.contains(mobile)) {
                            val.add(mobile);
                        }
                    }
                    Log.i("val", "" + val.size());
                    // Exactly one distinct number is saved without asking; zero or several numbers
                    // go to the selection sheet.
                    if (val.size() == 1) {
                        Addtospeeddial(val.get(0));
                    } else {
                        ActionSheetDialog_multinumber();
                    }
                }
            }
        });

        // Hides the keyboard on any touch of the list; returning false lets scrolling and item
        // clicks proceed normally.
        stickylist.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                return false;
            }
        });

        isarryname = false;
        isarycontact = false;
        // The adapter starts with no cursor; filtering with a null constraint hands the empty case
        // to runQuery, which loads the full unfiltered contact list.
        cursorhelper = new Incoming_contact_helper(this, cursor_item, stickylist);
        cursorhelper.setFilterQueryProvider(this);
        cursorhelper.getFilter().filter(null);


        iscalllog = false;

        stickylist.setAdapter(cursorhelper);

        edit_search.clearFocus();
        // Tapping the search border focuses the field and forces the keyboard open, only if it is
        // not already focused.
        lyout_border.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!edit_search.hasFocus()) {
                    edit_search.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(edit_search.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_search.setText("");
            }
        });
        txt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_search.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                edit_search.clearFocus();
            }
        });
        edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused, the clear icon stays hidden until text exists (onTextChanged
                // shows it) and the cancel text is shown; losing focus hides both.
                if (hasFocus) {
                    img_clear.setVisibility(View.INVISIBLE);
                    txt_clear.setVisibility(View.VISIBLE);
                } else {
                    img_clear.setVisibility(View.GONE);
                    txt_clear.setVisibility(View.GONE);
                }
            }
        });
        stickylist.setDrawingListUnderStickyHeader(true);
        stickylist.setAreHeadersSticky(true);
        // A negative offset pulls the pinned header up by 20 pixels.
        stickylist.setStickyHeaderTopOffset(-20);
        stickylist.setFastScrollEnabled(false);
        stickylist.setFastScrollAlwaysVisible(false);

        // The sidebar reports touched letters to onTouchingLetterChanged, which scrolls the list
        // to that section.
        alphabethelper = (Alphabethelper) findViewById(R.id.sideBar);
        alphabethelper.setOnTouchingLetterChangedListener(this);
    }

    /**
     * Shows val as a selectable sheet over a blurred copy of the window; choosing a row saves that
     * number, and dismissal removes the blur and re-enables contact taps.
     */
    private void ActionSheetDialog_multinumber() {
        if (val != null) {
            stringItems = new String[val.size()];
            stringItems = val.toArray(stringItems);
            Log.i("val", "" + stringItems);
            // Blurs the root view behind the sheet with radius 25 at half sampling; the dismiss
            // listener deletes it from the same root view.
            Blurry.with(this)
                    .radius(25)
                    .sampling(2)
                    .onto((ViewGroup) this.getWindow().getDecorView().getRootView());
            final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, stringItems, lyout_root);
            actionSheetDialog.title("Select Number");
            actionSheetDialog.isTitleShow(true).show();
            actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Skips a row whose text equals the sheet title; any other position maps
                    // straight to the same index in val.
                    if (!stringItems[position].equalsIgnoreCase("Select Number")) {
                        String number = val.get(position);
                        actionSheetDialog.dismiss();
                        Addtospeeddial(number);
                    }
                }
            });
            actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // allow picking another contact after the dialog is cancelled
                    click = false;
                    Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
        }
    }

    private void LoadAdd() {
    }

    /**
     * Writes the chosen number for the slot in Dial_number: type "add" inserts a new row with the
     * slot and number, any other type updates the number of the existing row for that slot, then
     * the screen closes.
     */
    private void Addtospeeddial(String number) {

        click = false;
        DataBase dataBase = new DataBase(getApplicationContext());
        dataBase.open();
        if (Dial_type.equalsIgnoreCase("add")) {
            ContentValues cv = new ContentValues();
            cv.put("dial_no", Dial_number);
            cv.put("number", number);
            dataBase.insert("tblspeeddial", cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("number", number);
            // sqlEscapeString quotes the slot value for the where clause, e.g. slot 2 gives
            // "dial_no = '2'".
            dataBase.update("tblspeeddial", cv, "dial_no = " + DatabaseUtils.sqlEscapeString(Dial_number));
        }

        dataBase.close();
        onBackPressed();
    }


    /**
     * Stores a string in the private "pref" file; commit writes synchronously before returning.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /*Get Save Phonenumber Sub List*/
    private ArrayList<String> getmultiPhoneNumbers(String lookupKey) {

        String whereName = Phone.LOOKUP_KEY + "=?";
        String[] whereNameParams = new String[]{lookupKey};
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        Cursor cursor = this.getContentResolver().query(Phone.CONTENT_URI,
                null, whereName, whereNameParams,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        while (cursor.moveToNext()) {
            if (!phoneNumbers
                    .contains(cursor
                            .getString(cursor
                                    .getColumnIndex(Phone.DATA1)))) {
                phoneNumbers.add(cursor.getString(cursor
                        .getColumnIndex(Phone.DATA1)));
            }
        }
        cursor.close();
        return phoneNumbers;
    }


    /**
     * Reads a boolean from the default shared preferences, returning false when the key is absent.
     */
    private Boolean getpreferences(String key) {
        SharedPreferences pref = PreferenceManager.
                getDefaultSharedPreferences(this);
        return pref.getBoolean(key, false);
    }

    /**
     * Reads from the "pref" file written by SavePreferences, returning "0" when the key is absent.
     */
    private String getpreferences_string(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getString(key, "0");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Returns the localized label for the type of the first phone row of the contact id, e.g.
     * TYPE_MOBILE gives the platform's "Mobile" label; with no phone rows it returns "mobile".
     */
    public String getContactPhone(String cid) {
        String type = "mobile";
        String[] valueStringArr = new String[]{cid};
        Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
                null, Phone.CONTACT_ID + " = ?", valueStringArr, null);
        if (phones.moveToFirst()) {
            int phoneType = phones.getInt(phones.getColumnIndexOrThrow(Phone
                    .TYPE));
            Log.i("type", "" + phoneType);
            type = getResources().getString(Phone.getTypeLabelResource(phoneType));
            Log.i("tp", "" + type);
        }
        phones.close();

        return type;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    //For Search
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A change with start, before and count all zero alters nothing, so the filter is skipped;
        // any real edit re-runs runQuery with the new text and scrolls back to the top.
        if (start == 0 && before == 0 && count == 0) {

        } else {
            cursorhelper.getFilter().filter(s);
            stickylist.setSelection(0);
        }
        // The clear icon follows the text length: visible when there is text, invisible when
        // empty.
        if (edit_search.getText().toString().length() > 0)
            img_clear.setVisibility(View.VISIBLE);
        else
            img_clear.setVisibility(View.INVISIBLE);

    }

    //For Phone index Search
    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used; a -1 section position means no
        // contact starts with it, so the list does not move.
        if (s.length() != 0) {
            String str = "" + s.charAt(0);
            int position = cursorhelper.getPositionForSection(str);
            if (position != -1) {
                stickylist.setSelection(position);
            }
        }
    }

    //For Search
    @Override
    public Cursor runQuery(CharSequence constraint) {
        // Builds the contact cursor for the adapter's filter: a non-empty constraint becomes a
        // case-insensitive GLOB on the display name, an empty or null one returns every
        // non-starred contact with a phone number, sorted by localized name.
        Log.i("isphno", "" + isphno);
        if (constraint != null && constraint.length() != 0) {
            // generating a glob pattern for search
            final String[] textFormat = getResources().getStringArray(
                    R.array.textformat);
            final StringBuilder builder = new StringBuilder();
            char c;
            final String text = constraint.toString();
            char[] chars = text.toCharArray();
            int length = text.length();
            for (int i = 0; i < length; i++) {
                c = chars[i];
                // If the character is an integer,
                // we use the pattern of its position
                if (c >= '0' && c <= '9') {
                    // Each digit is replaced by the pattern at that digit's index in the
                    // textformat resource array, so '0' uses entry 0 and '9' entry 9.
                    builder.append(textFormat[c - '0']);
                } else {
                    if (c == '+') {
                        builder.append(c);
                    } else {
                        // If the character is a letter,
                        // we test against its lowercase and
                        // uppercase versions
                        builder.append("[" + Character.toLowerCase(c)
                                + Character.toUpperCase(c) + "]");
                    }
                }
            }
            Uri uri = null;
            if (isphno) {
                uri = Contacts.CONTENT_URI;
            } else {
                uri = Contacts.CONTENT_URI;
            }

            String globPrefix = "";
            if (isarryname) {
                globPrefix = "";
            } else {
                globPrefix = "*";
            }
            String selection = "";

            if (isphno) {
                // Excludes starred contacts and, on the phone-number branch, contacts without a
                // number; the name pattern is passed as a bound argument rather than spliced into
                // the SQL.
                selection = "(" + Contacts.HAS_PHONE_NUMBER
                        + " = 1) AND " + Contacts.DISPLAY_NAME
                        + " GLOB ?" + " AND " + "(" + Contacts.STARRED + "=0" + ")";
            } else {
                selection = "(" + Contacts.DISPLAY_NAME
                        + " GLOB ?)" + " AND " + "(" + Contacts.STARRED + "=0" + ")";

            }

            Log.i("str2", "" + selection);
            String[] selectionArgs = null;

            if (isphno) {
                selectionArgs = new String[]{("" + globPrefix + builder.toString() + "*")};
            } else {
                selectionArgs = new String[]{("" + globPrefix + builder.toString() + "*")};
            }

            StringBuilder sb = new StringBuilder();
            // With isarycontact set, the most and most recently contacted people sort first, with
            // display name as the tiebreaker.
            if (isarycontact) {
                sb.append(Contacts.TIMES_CONTACTED).append(" DESC,")
                        .append(Contacts.LAST_TIME_CONTACTED).append(" DESC, ");
            }
            sb.append(Contacts.DISPLAY_NAME);
            cursor_item = this.getContentResolver().query(uri,
                    Incoming_contact_helper._PROJECTION, selection,
                    selectionArgs, sb.toString());
            return cursor_item;
        } else {
            if (isphno) {
                cursor_item = this.getContentResolver().query(Contacts.CONTENT_URI,
                        Incoming_contact_helper._PROJECTION, "has_phone_number = 1 AND (" + Contacts.STARRED + "=0" + ") ", null,
                        Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            } else {
                cursor_item = this.getContentResolver().query(Contacts.CONTENT_URI,
                        Incoming_contact_helper._PROJECTION, "(" + Contacts.STARRED + "=0" + ")", null,
                        Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            }

            return cursor_item;
        }

    }

    public void setOnTouchingLetterChangedListener(Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Shows a one-item sheet holding the given number; choosing it applies the same
     * insert-or-update rule as Addtospeeddial and closes the screen, while dismissal only removes
     * the blur.
     */
    private void ActionSheetDialogNoTitle(final String number) {
        if (val != null) {
            String[] items = new String[]{number};
            Blurry.with(this)
                    .radius(25)
                    .sampling(2)
                    .onto((ViewGroup) this.getWindow().getDecorView().getRootView());
            final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, items, lyout_list);
            actionSheetDialog.title("Add to Speed Dial");
            actionSheetDialog.cancelText("Cancel");
            actionSheetDialog.isTitleShow(true).show();
            actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores a row whose text equals the sheet title; the single item is the
                    // number itself.
                    if (!items[position].equalsIgnoreCase("Add to Speed Dial")) {
                        DataBase dataBase = new DataBase(getApplicationContext());
                        dataBase.open();
                        if (Dial_type.equalsIgnoreCase("add")) {
                            ContentValues cv = new ContentValues();
                            cv.put("dial_no", Dial_number);
                            cv.put("number", number);
                            dataBase.insert("tblspeeddial", cv);
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("number", number);
                            dataBase.update("tblspeeddial", cv, "dial_no = " + DatabaseUtils.sqlEscapeString(Dial_number));
                        }

                        dataBase.close();
                        actionSheetDialog.dismiss();
                        onBackPressed();
                    }
                }
            });
            actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide animation must be set right after finish so it applies to this activity's exit
        // transition.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Closes the last contacts cursor the adapter holds.
        cursorhelper.changeCursor(null);
        super.onDestroy();
    }
}
