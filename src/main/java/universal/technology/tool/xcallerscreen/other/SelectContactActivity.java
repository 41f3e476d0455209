/*
 * Shows the device's phone-number contacts in a sticky-header list that the user narrows by typing
 * and jumps through with an alphabet side bar. main() wires the views and builds the cursor
 * adapter, whose filter calls back into runQuery here to fetch each new cursor. onTextChanged
 * pushes every edit of the search box into that filter, and onTouchingLetterChanged asks the
 * adapter for a section position to scroll to. Selection state lives in the public static
 * _mSelectedItemsIds and _TextCount, which main() resets on each creation. The "type" intent extra
 * must be read before main() because main() passes it to the adapter.
 */
package universal.technology.tool.xcallerscreen.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Adapter_AddtoBlockList;
import universal.technology.tool.xcallerscreen.helpers.Alphabethelper;

/**
 * Acting as its own TextWatcher, FilterQueryProvider and side-bar listener lets these callbacks
 * share the fields below directly; runQuery is called by the adapter's filter on a worker thread,
 * while the text callbacks arrive on the main thread.
 */
public class SelectContactActivity extends AppCompatActivity implements TextWatcher, FilterQueryProvider,Alphabethelper.OnTouchingLetterChangedListener {


    EditText _editsearch;
    ImageView _ImageClear;
    ImageView _ImageSearch;
    RelativeLayout _Rel_border;
    RelativeLayout _Rel_main;
    RelativeLayout _Rel_list;
    RelativeLayout _Rel_search;
    RelativeLayout _Rel_search_MAin;
    RelativeLayout _Rel_helper;
    RelativeLayout _Rel_root;
    TextView _TextClear;


    /**
     * Latest cursor built by runQuery and returned to the adapter; it is still null when main()
     * builds the adapter, so rows only appear once the first filter pass finishes.
     */
    private Cursor _CursorItem;
    private Adapter_AddtoBlockList _CursorHelper;
    private Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /**
     * Static, so other classes can update the counter and selection without a reference to this
     * activity; main() replaces the selection array on each creation, so earlier selections are
     * discarded.
     */
    public static TextView _TextCount;
    /**
     * When true, _Isarycontact puts the most contacted numbers first in runQuery's sort, and
     * _Isarrayname drops the leading "*" so a search matches only at the start of the name.
     */
    private boolean _Isarycontact;
    private boolean _Isarrayname;


    Alphabethelper _AlphabetHelper;
    View _ViewSetting;
    StickyListHeadersListView _StickyContactList;

    private ImageView ic_done;

    List<String> _Block_number = new ArrayList<>();
    String _Blockno;



    /**
     * Column indexes into _PROJECTION: 0 is _ID, 1 LOOKUP_KEY, 2 DISPLAY_NAME, 3 NUMBER and 4
     * TYPE, so reordering the array means updating these numbers too.
     */
    int _Cid = 0;
    int _DISPLAY_NAME = 2;
    int _LOOKUP_KEY = 1;
    int _NUMBER = 3;
    String _Blickid;

    List<String> _NameList = new ArrayList<>();
    String _Type;
    /**
     * Queried against Phone.CONTENT_URI, which returns one row per phone number, so a contact with
     * two numbers shows up as two rows.
     */
    String[] _PROJECTION = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
    int _TYPE = 4;
    private boolean _Iscalllog;
    public static SparseBooleanArray _mSelectedItemsIds;
    String _Type_of_data;

    private void main(){
        // Keeps the layout from resizing or panning when the keyboard opens, so the list and side
        // bar stay where they are.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        _mSelectedItemsIds = new SparseBooleanArray();
        _StickyContactList = findViewById(R.id.list);
        _editsearch = findViewById(R.id.search);
        _ImageClear = findViewById(R.id.img_clear);
        _ImageSearch = findViewById(R.id.search_ic);
        _Rel_border = findViewById(R.id.lout_search_gra);
        _Rel_main = findViewById(R.id.lout_main);
        _Rel_list = findViewById(R.id.lyout_list);
        _Rel_search = findViewById(R.id.lout_search);

        _Rel_search = findViewById(R.id.lout_search_main);
        _Rel_root = findViewById(R.id.activity_addto_block_list);
        _Rel_helper = findViewById(R.id.lyout_helper);
        _TextClear = findViewById(R.id.txt_cancel);
        _TextCount = findViewById(R.id.txt_counter);
        ic_done = findViewById(R.id.ic_done);
        _ViewSetting = findViewById(R.id.view_setting1);

        // Moving focus to a separate view keeps the search box from taking focus and raising the
        // keyboard when the screen opens.
        _ViewSetting.requestFocus();
        _editsearch.clearFocus();
        _editsearch.addTextChangedListener(this);
        _Isarrayname = false;
        _Isarycontact = false;

        // The adapter starts with a null cursor; filter(null) then runs runQuery with an empty
        // constraint, which loads the full list.
        _CursorHelper = new Adapter_AddtoBlockList(this,_CursorItem,_StickyContactList, _Type_of_data);
        _CursorHelper.setFilterQueryProvider(this);
        _CursorHelper.getFilter().filter(null);
        _Iscalllog = false;
        _StickyContactList.setAdapter(_CursorHelper);

        _editsearch.clearFocus();

        // Tapping anywhere on the search border focuses the box and forces the keyboard open, but
        // only when the box does not already have focus.
        _Rel_border.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!_editsearch.hasFocus()){
                    _editsearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(_editsearch.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                }

            }
        });

        _ImageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editsearch.setText("");
            }
        });

        // Cancel clears the text, hides the keyboard and drops focus; losing focus makes the focus
        // listener below hide both clear controls.
        _TextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _editsearch.setText("");

                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(_editsearch.getWindowToken(), 0);
                _editsearch.clearFocus();

            }
        });

        // While focused, the X icon goes INVISIBLE (keeping its space) and the Cancel text shows;
        // onTextChanged brings the X back once there is text. Losing focus hides both with GONE.
        _editsearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){

                    _ImageClear.setVisibility(View.INVISIBLE);
                    _TextClear.setVisibility(View.VISIBLE);

                }else
                {
                    _ImageClear.setVisibility(View.GONE);
                    _TextClear.setVisibility(View.GONE);
                }

            }
        });



        _StickyContactList.setDrawingListUnderStickyHeader(true);
        _StickyContactList.setAreHeadersSticky(true);
        _StickyContactList.setStickyHeaderTopOffset(-20);
        _StickyContactList.setFastScrollEnabled(false);
        _StickyContactList.setFastScrollAlwaysVisible(false);
        _AlphabetHelper = findViewById(R.id.sideBar);
        _AlphabetHelper.setOnTouchingLetterChangedListener(this);

        // Returning false leaves the touch unconsumed, so the list still scrolls and takes clicks
        // after the keyboard is hidden.
        _StickyContactList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_editsearch.getWindowToken(), 0);
                return false;
            }
        });

        // Done is the only path here that sets RESULT_OK; back finishes with the default cancelled
        // result.
        ic_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_editsearch.getWindowToken(), 0);
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

    }

    private Boolean checkblocklist(List<String> _NumberList){

        return null;
    }



    /**
     * Collects the distinct numbers of the contact whose LOOKUP_KEY equals id, in cursor order.
     * Only identical strings are merged, so the same number written in two formats is kept twice.
     * The list is empty when no rows match.
     */
    private ArrayList<String> getmultiPhoneNumbers(String id){

        ArrayList<String> _PhoneNumbers = new ArrayList<>();
        Cursor phoneCursor = this.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?",
                new String[]{id}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        while (phoneCursor.moveToNext()) {
            if(!_PhoneNumbers.contains(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))){
                _PhoneNumbers.add(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
        }

        phoneCursor.close();

        return _PhoneNumbers;
    }



    @Override
    public void onBackPressed(){
        // A first back press only hides the tutorial overlay; a second one hides the keyboard and
        // closes the screen with the reverse slide.
        if ( ((RelativeLayout) findViewById(R.id.lyout_tut_select)).getVisibility() == View.VISIBLE  ){
            ((RelativeLayout) findViewById(R.id.lyout_tut_select)).setVisibility(View.GONE);
        }else {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_editsearch.getWindowToken(), 0);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addto_block_list);
        // Read before main() so the adapter gets the type when it is built.
        _Type_of_data = getIntent().getStringExtra("type");
        main();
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
     * Writes to the "pref" file with commit(), which saves synchronously; its boolean result is
     * not checked.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns the stored flag, or value when the key is missing; value is unboxed, so it must not
     * be null.
     */
    private Boolean getpreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, value);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // All three zero means nothing changed, for example when setText("") is called on an
        // empty box, so no re-query runs.
        if(start != 0 || before != 0 || count != 0){
            // Re-runs runQuery with the new text and jumps back to the first row, so each new
            // search starts at the top.
            _CursorHelper.getFilter().filter(charSequence);
            _StickyContactList.setSelection(0);
        }
        // Tracks the current text rather than the change, so clearing the box hides the X however
        // the text was removed.
        if(_editsearch.getText().toString().length() > 0){

            _ImageClear.setVisibility(View.VISIBLE);

        }else {
            _ImageClear.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public Cursor runQuery(CharSequence constraint) {

        String selection;
        String[] selectionArgs;
        Boolean includeNumbers = true;
        StringBuilder res;

        // The search text is turned into a SQLite GLOB pattern, which is case-sensitive. For
        // example "ab" becomes "*[aA][bB]*", matching names that contain "ab" in any case
        // anywhere. A digit d appends entry d of the textformat array, and "+" is kept as is.
        if(constraint != null && constraint.length() != 0){
            String[] alphabet = getResources().getStringArray(R.array.textformat);
            res = new StringBuilder();
            String term = constraint.toString();
            int len = term.length();
            // Digits map to keypad letter groups, other characters match either case
            for(int i=0;i < len;i++){
                char c = term.charAt(i);
                if(c >= '0' && c <= '9')
                    res.append(alphabet[c - '0']);
                else
                if(c == '+')
                    res.append(c);
                else
                    res.append("[" + Character.toLowerCase(c) + Character.toUpperCase(c) + "]");
            }
            String first_condition = (_Isarrayname) ? "" : "*";

            // Only non-starred contacts that have a phone number are searched, the same rule as
            // the empty-search branch.
            if (includeNumbers) selection = ("(" + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1) AND " + ContactsContract.Data.DISPLAY_NAME + " GLOB ? AND (" + "starred=0)");
            else selection = ("(" + ContactsContract.Data.DISPLAY_NAME + " GLOB ?) AND (" + "starred=0)");

            if (includeNumbers)selectionArgs = new String[] { (first_condition + res.toString() + "*") };
            else selectionArgs = new String[] { (first_condition + res.toString() + "*") };
            // The builder is reused to hold the ORDER BY clause.
            res = new StringBuilder();
            // With _Isarycontact set, rows sort by most contacted, then most recently contacted,
            // then name; otherwise by plain DISPLAY_NAME, without the COLLATE LOCALIZED used for
            // the full list.
            if (_Isarycontact) res.append(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED).append(" DESC,").append(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED).append(" DESC, ");
            res.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            _CursorItem = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _PROJECTION, selection, selectionArgs, res.toString());
            while (_CursorItem.moveToNext()) {
                String name = _CursorItem.getString(_DISPLAY_NAME);
                if(name == null ) {
                }
            }

        }else{

            // Empty or null search returns every non-starred number in localized name order. Only
            // this branch changes the list's visibility, so a search with no matches leaves an
            // empty but visible list.
            _CursorItem = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _PROJECTION, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1 AND (starred=0) ", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            // runQuery runs on the filter's worker thread, so the view is changed on the main thread.
            final boolean found = _CursorItem.getCount() != 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(found){
                        _StickyContactList.setVisibility(View.VISIBLE);
                    }else {
                        _StickyContactList.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The filter hands this cursor to the adapter, which shows it in place of the previous
        // one.
        return _CursorItem;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used; a position of -1 means the
        // adapter has no such section, and the list does not move.
        if(s.length() != 0) {
            int position = _CursorHelper.getPositionForSection(""+s.charAt(0));

            if(position != -1){
                _StickyContactList.setSelection(position);

            }
        }
    }

    /**
     * Only stores the listener; the side bar set up in main() reports to this activity itself, not
     * to this field.
     */
    public void setOnTouchingLetterChangedListener(Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }



}
