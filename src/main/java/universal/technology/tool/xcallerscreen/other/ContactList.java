/*
 * Shows the device's contacts that are not starred in a list with sticky section headers, and
 * narrows that list as the user types in the search box. Each text change runs the adapter's
 * filter, which calls runQuery on a background thread to build a content-provider query from the
 * typed text and the saved "onlynumber" setting. The alphabet sidebar jumps the list to the first
 * row of a touched letter's section. ActionSheetDialogNoTitle stars a chosen contact, which then
 * drops out of these queries, and a "close_main" broadcast finishes the activity from elsewhere.
 */
package universal.technology.tool.xcallerscreen.other;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import universal.technology.tool.xcallerscreen.helpers.Alphabethelper;

public class ContactList extends AppCompatActivity implements TextWatcher, FilterQueryProvider, Alphabethelper.OnTouchingLetterChangedListener
{
    EditText edit_search;
    TextView txt_clear;
    StickyListHeadersListView stickylist;
    ImageView img_clear, img_search;
    RelativeLayout lout_search, lyout_main, lyout_myno, lyout_list, lyout_helper,
            lyout_search, lyout_border;
    LinearLayout indexLayout;
    Map<String, Integer> mapIndex;
    public static final int call = 1;
    View inflate, view_setting, view_setting1;
    String type;
    Alphabethelper alphabethelper;
    /**
     * Holds the cursor from the latest runQuery call; it is null when the adapter is built, so the
     * list starts empty until the first filter pass returns.
     */
    private Cursor cursor_item;
    private Incoming_contact_helper cursorhelper;
    /**
     * These flags shape runQuery: isarryname anchors name matches at the start, isarycontact sorts
     * by contact frequency first. onCreate sets both to false.
     */
    private boolean isarycontact, isarryname, iscalllog;
    private boolean isphno;

    /**
     * Registered in onCreate and unregistered in onDestroy, so any "close_main" broadcast sent
     * while the activity exists closes it.
     */
    private final BroadcastReceiver close_main = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };

    List cursorlist = new ArrayList();
    private Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private boolean isfavcontact = true;
    ArrayList<String> phno = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // ADJUST_NOTHING keeps the layout from resizing or panning when the keyboard opens over
        // the list.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        registerReceiver(close_main, new IntentFilter("close_main"));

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
        txt_clear = (TextView) findViewById(R.id.txt_cancel);
        view_setting = findViewById(R.id.view_setting);
        view_setting1 = findViewById(R.id.view_setting1);

        // Focus goes to view_setting first so the search field does not take focus, and pop up the
        // keyboard, when the screen opens.
        view_setting.requestFocus();
        edit_search.clearFocus();
        edit_search.addTextChangedListener(this);

        stickylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        // Hides the keyboard on any touch of the list and returns false, so scrolling and item
        // clicks still get the event.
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

        cursorhelper = new Incoming_contact_helper(this, cursor_item, stickylist);
        cursorhelper.setFilterQueryProvider(this);
        // Filtering with null makes runQuery take its empty-constraint branch, which loads the
        // full unstarred list for the first display.
        cursorhelper.getFilter().filter(null);
        iscalllog = false;
        stickylist.setAdapter(cursorhelper);

        edit_search.clearFocus();

        // Tapping the search frame focuses the field and forces the keyboard open; it does nothing
        // if the field already has focus.
        lyout_border.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!edit_search.hasFocus())
                {
                    edit_search.requestFocus();
                    ((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInputFromWindow(edit_search.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        img_clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                edit_search.setText("");
            }
        });

        // Clears the text, hides the keyboard and drops focus; losing focus then makes the focus
        // listener hide both clear controls.
        txt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                edit_search.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
                edit_search.clearFocus();
            }
        });

        edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With focus, the cancel text is shown and the clear icon takes space but stays
                // hidden until onTextChanged sees text; without focus both are GONE.
                if (hasFocus)
                {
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
        // A negative offset draws the sticky header 20 pixels above the list's top edge.
        stickylist.setStickyHeaderTopOffset(-20);
        stickylist.setFastScrollEnabled(false);
        stickylist.setFastScrollAlwaysVisible(false);

        alphabethelper = (Alphabethelper) findViewById(R.id.sideBar);
        alphabethelper.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must come right after finish to replace the default exit
        // animation with the slide.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(close_main);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The home arrow finishes the activity, but the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs off the main thread for the adapter's filter and returns the cursor it should show.
     * Every query excludes starred contacts, and when "onlynumber" is true (the default) it also
     * requires a phone number.
     */
    @Override
    public Cursor runQuery(CharSequence constraint)
    {
        isphno = getpreferences("onlynumber");
        Log.i("isphno", "" + isphno);
        StringBuilder sb;
        if (constraint != null && constraint.length() != 0)
        {
            // digits expand to the patterns in R.array.textformat, letters match either case
            String[] data = getResources().getStringArray(R.array.textformat);
            sb = new StringBuilder();
            String s = constraint.toString();
            int n = s.length();
            for (int i = 0; i < n; i++)
            {
                final char c = s.charAt(i);
                if (c >= '0' && c <= '9')
                {
                    sb.append(data[c - '0']);
                } else if (c == '+')
                {
                    sb.append(c);
                } else
                {
                    // Each letter, and any other character that is not a digit or '+', becomes a
                    // two-character GLOB class, so matching ignores case. For example "ab" becomes
                    // "[aA][bB]".
                    sb.append("[" + Character.toLowerCase(c) + Character.toUpperCase(c) + "]");
                }
            }

            final Uri baseUrl;
            if (isphno)
            {
                baseUrl = ContactsContract.Contacts.CONTENT_URI;
            } else
            {
                baseUrl = ContactsContract.Contacts.CONTENT_URI;
            }

            // The "*" prefix lets the pattern match anywhere in the display name. With isarryname
            // false, "ab" gives the argument "*[aA][bB]*", so "Gabe" and "Abby" both match. An
            // empty prefix would match only names that start with the text.
            String prefix;
            if (isarryname)
            {
                prefix = "";
            } else
            {
                prefix = "*";
            }

            String selection;
            if (isphno)
            {
                selection = "(" + "has_phone_number = 1" + ") AND "
                        + "display_name GLOB ?" + " AND (" + "starred" + "=0)";
            } else
            {
                selection = "(" + "display_name GLOB ?" + ") AND ("
                        + "starred" + "=0)";
            }
            Log.i("str2", "" + selection);

            final String[] selectionArgs;
            if (isphno)
            {
                // The GLOB pattern goes in as a selection argument rather than being joined into
                // the SQL text.
                selectionArgs = new String[]{prefix + sb.toString() + "*"};
            } else
            {
                selectionArgs = new String[]{prefix + sb.toString() + "*"};
            }

            StringBuilder sortOrder = new StringBuilder();
            // When set, the most contacted and most recently contacted people come first, with the
            // display name breaking ties.
            if (isarycontact)
            {
                sortOrder.append(ContactsContract.Contacts.TIMES_CONTACTED).append(" DESC,");
                sortOrder.append(ContactsContract.Contacts.LAST_TIME_CONTACTED).append(" DESC, ");
            }

            sortOrder.append(ContactsContract.Contacts.DISPLAY_NAME);
            cursor_item = getContentResolver().query(baseUrl, Incoming_contact_helper._PROJECTION, selection, selectionArgs, sortOrder.toString());
            return cursor_item;
        } else
        {
            // Empty or null text returns every matching contact, sorted by display name with the
            // locale's collation.
            if (isphno)
            {
                cursor_item = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, Incoming_contact_helper._PROJECTION,
                        "has_phone_number = 1" + " AND (" + "starred" + "=0) ", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            } else
            {
                cursor_item = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, Incoming_contact_helper._PROJECTION,
                        "(" + "starred" + "=0)", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            }
            return cursor_item;
        }
    }

    /**
     * Collects the distinct number strings stored for one contact, in the provider's row order.
     * Numbers that differ only in formatting, such as spaces, count as different entries.
     */
    private ArrayList<String> getPhoneNumbers(String contactid)
    {
        ArrayList<String> phno = new ArrayList<>();
        final ContentResolver contentResolver = getContentResolver();
        final Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactid}, null);
        Log.i("count", "" + phones.getCount());
        while (phones.moveToNext())
        {
            // The contains check drops a number string that has already been added for this
            // contact.
            if (!(phno.contains(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))))
            {
                phno.add(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
        }
        phones.close();
        return phno;
    }

    private Boolean getpreferences(String key)
    {
        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        // Reads the "pref" file the dialer settings write, and gives true (their shown default) when the key is absent.
        return preferences.getBoolean(key, true);
    }

    /**
     * Gives "0" when the key has not been saved in the "pref" file.
     */
    private String getpreferences_string(String key)
    {
        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        return preferences.getString(key, "0");
    }

    /**
     * Shows a one-item action sheet labelled with the type field and the given number, with the
     * window blurred behind it. Choosing the item stars the contact and closes the screen.
     */
    private void ActionSheetDialogNoTitle(final String number, final String contactid)
    {
        if (phno != null)
        {
            final String[] stringItems = new String[]{type + "   " + number};
            // The blur is drawn onto the decor view's root, and the dismiss listener below removes
            // it. Every way of closing the sheet has to pass through dismissal, or the screen
            // stays blurred.
            Blurry.with(this).radius(25).sampling(2).onto((ViewGroup) getWindow().getDecorView().getRootView());
            final ActionSheetDialog dialog = new ActionSheetDialog(ContactList.this, stringItems, lyout_list);
            dialog.title("Add to Favourites");
            dialog.cancelText("Cancel");
            dialog.isTitleShow(true).show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    if (stringItems[position].equalsIgnoreCase("Add to Favourites"))
                    {

                    } else
                    {
                        ContentValues values = new ContentValues();
                        String selectionclause = ContactsContract.Contacts._ID + "= ?";
                        // contactid is matched against the contact _ID.
                        String args[] = {contactid};
                        // Setting STARRED to 1 makes the contact a favourite; runQuery filters on
                        // starred=0, so the contact no longer appears in this list.
                        values.put(ContactsContract.Contacts.STARRED, 1);
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, selectionclause, args);
                        dialog.dismiss();
                        // onBackPressed finishes the activity with the slide-out animation once
                        // the contact is starred.
                        onBackPressed();
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Blurry.delete((ViewGroup) getWindow().getDecorView().getRootView());
                }
            });
        } else
        {
            Toast.makeText(getApplicationContext(), "Number not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the display label for the type of the first phone row found for the contact id, such
     * as "Work", using the platform's type label resource. It returns "mobile" when the contact
     * has no phone rows.
     */
    public String getContactPhoneType(String cid)
    {
        Uri uri;
        String[] projection;
        String[] selectionArgs;
        String selection;

        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        projection = null;
        selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String type = "mobile";
        selectionArgs = new String[]{cid};
        String sortOrder = null;

        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);

        if (cur.moveToFirst())
        {
            // For phone rows, DATA2 is the column that holds the numeric phone type.
            int column = cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA2);
            int phoneType = cur.getInt(column);
            Log.i("type", phoneType + "");
            type = getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType));
            Log.i("tp", type);
        }
        cur.close();
        return type;
    }

    /**
     * commit writes the value synchronously before returning, in the same "pref" file the getters
     * read.
     */
    private void SavePreferences(String key, String value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Called by the sidebar with the touched letter. Only the first character is used, and an
     * empty string is ignored.
     */
    @Override
    public void onTouchingLetterChanged(final String s)
    {
        if (s.length() != 0)
        {
            int position = cursorhelper.getPositionForSection("" + s.charAt(0));

            // -1 means the adapter has no section for that letter, so the list stays where it is.
            if (position != -1)
            {
                stickylist.setSelection(position);
            }
        }
    }

    /**
     * Only stores the listener. The sidebar in onCreate is wired to this activity directly, not
     * through this field.
     */
    public void setOnTouchingLetterChangedListener(Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener)
    {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // A change with start, before and count all zero replaces nothing and inserts nothing, so
        // it is skipped. Any other edit filters again and scrolls back to the top, because the old
        // position means nothing in the new cursor.
        if ((start == 0 && before == 0 && count == 0))
        {
        } else
        {
            cursorhelper.getFilter().filter(s);
            stickylist.setSelection(0);
        }
        // The clear icon is shown only while the field holds text. INVISIBLE rather than GONE
        // keeps its space so the layout does not shift as text appears.
        if ((edit_search.getText().toString()).length() > 0)
        {
            img_clear.setVisibility(View.VISIBLE);
        } else
            img_clear.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
