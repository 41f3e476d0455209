/*
 * Lists phone rows of contacts that are not yet starred, lets the user search them by name, and
 * stars the contact picked from a tapped row. runQuery is the adapter's filter provider. Empty
 * text loads every unstarred row, or only rows with a phone number when the onlynumber preference
 * is set; other text runs a GLOB match on the display name. Each query refills name_list, which
 * the CursorListHelper adapter was given at construction. Tapping a row collects the contact's
 * numbers and shows an action sheet over a blurred window; choosing its item sets STARRED for the
 * lookup key and closes the screen. onCreate must build the adapter before text changes or
 * side-bar letters arrive, because both go through cursorhelper.
 */
package universal.technology.tool.xcallerscreen.other;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import universal.technology.tool.xcallerscreen.helpers.Alphabethelper;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

public class AddToFavourite extends AppCompatActivity implements TextWatcher,
        FilterQueryProvider,
        Alphabethelper.OnTouchingLetterChangedListener {

    public static final int call = 1;
    Alphabethelper alphabethelper;
    ImageView back;
    EditText edit_search;
    ImageView img_clear;
    ImageView img_search;
    LinearLayout indexLayout;
    View inflate;
    Map<String, Integer> mapIndex;
    TextView mynum;
    TextView mynum_title;
    StickyListHeadersListView stickylist;
    /**
     * Column positions into PROJECTION. With LOOKUP_KEY, DISPLAY_NAME, NUMBER and TYPE they must
     * follow its order: C_ID 0, LOOKUP_KEY 1, DISPLAY_NAME 2, NUMBER 3, TYPE 4.
     */
    int C_ID = 0;
    List cursorlist = new ArrayList();
    int DISPLAY_NAME = 2;
    int LOOKUP_KEY = 1;
    int NUMBER = 3;
    RelativeLayout lout_search, lyout_back, lyout_list, lyout_myno, lyout_search, lyout_toolbar;
    RelativeLayout lyout_border, lyout_root;
    RelativeLayout lyout_helper, lyout_main, lyout_head_main;
    private Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private Cursor cursor_item;
    private CursorListHelper cursorhelper;
    private boolean isarryname, isarycontact, iscalllog, isphno;
    /**
     * Every query in runQuery uses this projection, so the row cursor handed to the list-click
     * listener can read TYPE and LOOKUP_KEY by index.
     */
    String[] PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE
    };
    int TYPE = 4;
    private boolean isfavcontact = true;
    String type;
    /**
     * Refilled by runQuery with one display name per cursor row, using an empty string for a null
     * name. The same list object goes to CursorListHelper, so the adapter sees each refill without
     * being handed the list again.
     */
    List<String> name_list = new ArrayList<>();
    /**
     * Replaced on every row tap by a fresh list from getmultiPhoneNumbers; val then holds the same
     * numbers with dashes and spaces removed, without duplicates.
     */
    ArrayList<String> phno = new ArrayList<>();
    ArrayList<String> val = new ArrayList<>();
    View view_setting, view_setting1;
    TextView txt_clear, txt_allcon;


    /**
     * Shows a one-item action sheet labelled with the phone type and number. Picking the item
     * stars the contact found by the lookup key and leaves the screen; dismissing the sheet
     * removes the blur.
     */
    private void ActionSheetDialogNoTitle(final String number, final String loolkup) {
        if (phno != null) {
            final String[] stringItems = {type + "   " + number};
            final ActionSheetDialog dialog;

            // Blurs the whole decor view behind the sheet. The dismiss listener further down
            // deletes the blur from the same root view, so both calls must target the same view.
            Blurry.with(this).radius(25).sampling(2).onto((ViewGroup) getWindow().getDecorView().getRootView());
            dialog = new ActionSheetDialog(this, stringItems, lyout_list);

            dialog.title("Add to Favourites");
            dialog.cancelText("cancel");

            dialog.isTitleShow(true).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The only item reads "<type>   <number>", so it never equals the title text
                    // and a tap on it always stars the contact.
                    if (!stringItems[position].equalsIgnoreCase("Add to Favourites")) {
                        ContentValues values = new ContentValues();
                        // Updates the aggregate contact whose lookup column matches. This stars
                        // every phone row of that contact, so all of them drop out of the
                        // STARRED=0 queries in runQuery.
                        String lookup = "lookup= ?";
                        String[] KEY_LOOK = {loolkup};
                        values.put(ContactsContract.Contacts.STARRED, 1);
                        AddToFavourite.this.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, lookup, KEY_LOOK);
                        dialog.dismiss();

                        onBackPressed();
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Blurry.delete((ViewGroup) AddToFavourite.this.getWindow().getDecorView().getRootView());
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
        }
    }

    private void LoadAdd() {
    }

    /**
     * Queries every phone data row that shares the lookup key and collects the data1 column, which
     * holds the number for phone rows. Exact duplicates are skipped, but the comparison runs
     * before any formatting is stripped, so "555-1234" and "5551234" are both kept.
     */
    private ArrayList<String> getmultiPhoneNumbers(String lookupKey) {
        ArrayList<String> phoneNumbers = new ArrayList<>();
        String[] KEY_LOOK = {lookupKey};
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "lookup=?", KEY_LOOK, "display_name COLLATE LOCALIZED ASC");

        while (phones.moveToNext()) {
            if (!phoneNumbers.contains(phones.getString(phones.getColumnIndex("data1")))) {
                phoneNumbers.add(phones.getString(phones.getColumnIndex("data1")));
            }
        }
        phones.close();

        return phoneNumbers;
    }

    /**
     * Reads from the private "pref" file and returns false when the key is absent.
     */
    private Boolean getpreferences(String key) {
        return getSharedPreferences("pref", MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Reads from the same "pref" file and returns "0" when the key is absent.
     */
    private String getpreferences_string(String key) {
        return getSharedPreferences("pref", MODE_PRIVATE).getString(key, "0");
    }

    /**
     * Applies entry 0 of each Themehelper colour and drawable array to the views looked up in
     * onCreate. It must run after those findViewById calls, or the fields are still null.
     */
    private void setdialertheme() {
        lyout_root.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        lyout_head_main.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        lyout_search.setBackgroundColor(Color.parseColor(Themehelper.search_back[0]));
        view_setting.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
        view_setting1.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));

        lout_search.setBackgroundResource(Themehelper.search_box[0]);
        edit_search.setTextColor(Color.parseColor(Themehelper.search_text_color[0]));
        edit_search.setHintTextColor(Color.parseColor(Themehelper.search_hint_color[0]));
        edit_search.setBackgroundResource(Themehelper.search_box[0]);

        img_clear.setImageResource(R.drawable.ic_cancel_black_48dp);
        lyout_helper.setBackgroundColor(Color.TRANSPARENT);

        img_search.setImageResource(R.drawable.ic_search_black_48dp);

        Bitmap bitmap1 = Util.convertDrawableToBitmap(getResources().getDrawable(R.drawable.backfinish));
        // The back drawable is turned into a bitmap so that Util.changeImageColor can tint it with
        // the theme's icon colour.
        back.setImageBitmap(Util.changeImageColor(bitmap1, Color.parseColor(Themehelper.info_icon_color[0])));
        txt_allcon.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
        txt_clear.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
    }

    /**
     * Left empty; TextWatcher requires it, and all filtering happens in onTextChanged.
     */
    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after finish(), so the slide animation replaces the
        // default exit animation.
        AddToFavourite.this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Closes the last contacts cursor the adapter holds.
        cursorhelper.changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_to_favourite);
        LoadAdd();
        // The keyboard overlays the list instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        stickylist = (StickyListHeadersListView) findViewById(R.id.list);
        edit_search = (EditText) findViewById(R.id.search);
        img_clear = (ImageView) findViewById(R.id.img_clear);
        img_search = (ImageView) findViewById(R.id.search_ic);
        back = (ImageView) findViewById(R.id.back);

        lyout_toolbar = (RelativeLayout) findViewById(R.id.lyout_tool_bar);
        lyout_border = (RelativeLayout) findViewById(R.id.lout_search_gra);
        lyout_myno = (RelativeLayout) findViewById(R.id.mynum_main);
        lyout_main = (RelativeLayout) findViewById(R.id.lout_main);
        lyout_back = (RelativeLayout) findViewById(R.id.lyout_back);
        lyout_list = (RelativeLayout) findViewById(R.id.lyout_list);
        lout_search = (RelativeLayout) findViewById(R.id.lout_search);
        lyout_head_main = (RelativeLayout) findViewById(R.id.main);
        lyout_search = (RelativeLayout) findViewById(R.id.lout_search_main);
        lyout_root = (RelativeLayout) findViewById(R.id.activity_add_to_favourite);

        lyout_helper = (RelativeLayout) findViewById(R.id.lyout_helper);

        txt_clear = (TextView) findViewById(R.id.txt_cancel);
        mynum_title = (TextView) findViewById(R.id.mynum_title);
        txt_allcon = (TextView) findViewById(R.id.allcon);
        mynum = (TextView) findViewById(R.id.mynum);

        view_setting = findViewById(R.id.view_setting);
        view_setting1 = findViewById(R.id.view_setting1);

        // Moving focus to the separator view leaves the search field unfocused at start, so its
        // focus listener keeps both clear controls hidden.
        view_setting.requestFocus();
        edit_search.clearFocus();

        edit_search.addTextChangedListener(this);
        stickylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {

                // Takes the adapter item at the tapped view's position, which is expected to be a
                // cursor already moved to that row.
                Cursor cursor = (Cursor) cursorhelper.getItem(stickylist.getPositionForView(view));
                type = cursor.getString(TYPE);
                // TYPE is stored as an integer code, and Android maps it to a label resource; for
                // example Phone.TYPE_MOBILE (2) gives the localized "Mobile" label.
                // Integer.parseInt throws if the column is null.
                type = getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(type)));

                if (type == null) {
                    type = "mobile";
                }
                phno.clear();

                val.clear();
                phno = getmultiPhoneNumbers(cursor.getString(LOOKUP_KEY));

                String number = null;

                // number ends as the stripped form of the last entry. For example, phno
                // ["555-1234", "+1 555 9999"] gives val ["5551234", "+15559999"] and number
                // "+15559999", and only that number appears in the sheet. If the list is empty,
                // number stays null.
                for (int i = 0; i < phno.size(); i++) {
                    number = phno.get(i).replace("-", "").trim().replace(" ", "");

                    if (!val.contains(number)) {
                        val.add(number);
                    }
                }
                ActionSheetDialogNoTitle(number, cursor.getString(LOOKUP_KEY));

            }
        });
        // Any touch on the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        stickylist.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                ((InputMethodManager) AddToFavourite.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                return false;
            }
        });
        // isarryname false makes runQuery prefix its pattern with "*", so a search matches
        // anywhere in a name. isarycontact false leaves out the contact-frequency ordering.
        isarryname = false;
        isarycontact = false;
        // cursor_item is still null here; filter(null) makes the adapter call runQuery with a null
        // constraint, which loads the full unstarred list.
        cursorhelper = new CursorListHelper(AddToFavourite.this,
                cursor_item, stickylist, name_list);
        cursorhelper.setFilterQueryProvider(this);
        cursorhelper.getFilter().filter(null);

        iscalllog = false;

        stickylist.setAdapter(cursorhelper);
        edit_search.clearFocus();

        lyout_border.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!edit_search.hasFocus()) {
                    // SHOW_FORCED opens the keyboard even though focus was set
                    // programmatically.
                    edit_search.requestFocus();
                    ((InputMethodManager) AddToFavourite.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(edit_search.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        img_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                edit_search.setText("");
            }
        });

        // The cancel text clears the query, closes the keyboard and drops focus, which also hides
        // both clear controls through the focus listener below.
        txt_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                edit_search.setText("");
                ((InputMethodManager) AddToFavourite.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                edit_search.clearFocus();
            }
        });

        // While the field has focus the cancel text replaces the clear icon; without focus both
        // are gone, and onTextChanged shows or hides the icon again as text changes.
        edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    img_clear.setVisibility(View.INVISIBLE);

                    txt_clear.setVisibility(View.VISIBLE);
                } else {
                    img_clear.setVisibility(View.GONE);
                    txt_clear.setVisibility(View.GONE);
                }

            }
        });

        lyout_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddToFavourite.this.onBackPressed();
            }
        });

        stickylist.setDrawingListUnderStickyHeader(true);
        stickylist.setAreHeadersSticky(true);
        // A negative offset moves each sticky header up by 20 pixels from the list's top edge.
        stickylist.setStickyHeaderTopOffset(-20);

        stickylist.setFastScrollEnabled(false);
        stickylist.setFastScrollAlwaysVisible(false);


        // The side letter bar reports touches to onTouchingLetterChanged on this activity.
        alphabethelper = (Alphabethelper) this.findViewById(R.id.sideBar);
        alphabethelper.setOnTouchingLetterChangedListener(this);
        setdialertheme();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A call with start, before and count all zero, as when setText("") runs on an empty
        // field, changes nothing, so the query is not rerun. Any real edit refilters and scrolls
        // back to the first row.
        if (!(start == 0 && before == 0 && count == 0)) {
            cursorhelper.getFilter().filter(s);
            stickylist.setSelection(0);
        }
        if (edit_search.getText().toString().length() > 0) {
            img_clear.setVisibility(View.VISIBLE);
        } else {
            img_clear.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only the first character of the touched letter is used as the section key. When the adapter
     * returns -1 for a letter with no rows, the list stays where it is.
     */
    public void onTouchingLetterChanged(String letter) {
        if (letter.length() != 0) {
            StringBuilder section = new StringBuilder();
            section.append(letter.charAt(0));
            section.append("");
            int position = cursorhelper.getPositionForSection(section.toString());
            if (position != -1) {
                stickylist.setSelection(position);
            }
        }
    }

    /**
     * Runs each time the adapter filters. It reads the onlynumber preference on every call, so a
     * changed setting takes effect at the next keystroke. Both branches replace cursor_item and
     * rebuild name_list from the new cursor before returning it.
     */
    public Cursor runQuery(CharSequence charSequence) {
        String displayName = null;

        isphno = getpreferences(pref_keys.onlynumber);

        if (charSequence == null || charSequence.length() == 0) {
            if (isphno) {
                cursor_item = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
                                + " = 1 AND " + "(" + ContactsContract.CommonDataKinds.Phone.STARRED
                                + "=0) ",
                        null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
                );
            } else {
                cursor_item = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        PROJECTION, "(" + ContactsContract.CommonDataKinds.Phone.STARRED
                                + "=0)", null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
                );
            }

            // Reading every row to fill name_list leaves the cursor past its last row when it is
            // returned to the adapter.
            name_list.clear();
            while (cursor_item.moveToNext()) {
                displayName = cursor_item.getString(DISPLAY_NAME);
                if (displayName == null) {
                    displayName = "";
                }
                name_list.add(displayName);
            }
            return cursor_item;

        } else {

            String[] textFormat = getResources().getStringArray(R.array.textformat);
            StringBuilder stringBuilder = new StringBuilder();
            String name = charSequence.toString();
            final int len = name.length();

            // Build a case-insensitive GLOB pattern; digits expand to the pattern from R.array.textformat
            for (int i = 0; i < len; i++) {
                char c = name.charAt(i);

                // Each digit is replaced by the entry at its value in R.array.textformat, e.g. '5'
                // uses textFormat[5]; the array must hold at least ten entries.
                if (c >= '0' && c <= '9') {
                    stringBuilder.append(textFormat[c - '0']);

                } else if (c == '+') {
                    stringBuilder.append(c);
                } else {
                    // Each other character becomes a two-case class, so "ab" gives "[aA][bB]". A
                    // character such as '*' becomes "[**]" and matches only itself. '+' is
                    // appended bare, since GLOB treats it as a literal.
                    stringBuilder.append("[" + Character.toLowerCase(c) + Character.toUpperCase(c) + "]");
                }
            }
            // With isarryname false the argument for "ab" becomes "*[aA][bB]*", which matches
            // names such as "Gabby" as well as names that start with "ab".
            final String selectionParam = isarryname ?
                    "" : "*";
            String selectionParamPart = "?";
            String selection;
            String[] selectionArgs;
            // The GLOB pattern is passed as a selection argument rather than spliced into the SQL,
            // so the typed text cannot change the query's structure.
            if (isphno) {
                selection = "(" + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1)"
                        + " AND " + ContactsContract.Contacts.DISPLAY_NAME
                        + " GLOB " + selectionParamPart
                        + " AND (" + ContactsContract.CommonDataKinds.Phone.STARRED + "=0)";
                selectionArgs = new String[]{
                        selectionParam + stringBuilder.toString() + "*"
                };

            } else {
                selection = ("(" + ContactsContract.Contacts.DISPLAY_NAME + " GLOB " + selectionParamPart + ")"
                        + " AND (" + ContactsContract.CommonDataKinds.Phone.STARRED + "=0)");
                selectionArgs = new String[]{
                        selectionParam + stringBuilder.toString() + "*"
                };
            }

            // With isarycontact false the order is just display_name, without the COLLATE
            // LOCALIZED used for the empty query. With it true the order becomes "times_contacted
            // DESC,last_time_contacted DESC, display_name".
            StringBuilder order_by = new StringBuilder();
            if (isarycontact) {
                order_by.append(ContactsContract.Contacts.TIMES_CONTACTED).append(" DESC");
                order_by.append(",");
                order_by.append(ContactsContract.Contacts.LAST_TIME_CONTACTED).append(" DESC");
                order_by.append(", ");
            }

            order_by.append(ContactsContract.Contacts.DISPLAY_NAME);

            cursor_item = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    order_by.toString());

            name_list.clear();
            while (cursor_item.moveToNext()) {

                displayName = cursor_item.getString(DISPLAY_NAME);
                if (displayName == null) {
                    displayName = "";
                }
                name_list.add(displayName);
            }
            return cursor_item;
        }
    }

    /**
     * Stores a listener in a field. The side bar itself is wired in onCreate with this activity as
     * its listener.
     */
    public void setOnTouchingLetterChangedListener(Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }
}
