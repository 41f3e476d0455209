/*
 * Binds a cursor of contact phone rows into a sticky-header list grouped by the first letter of
 * each display name, and lets the user toggle a contact's numbers in a local table. For each row,
 * bindView asks checkblocklist whether the row's number is already in tblblock or tblcontact,
 * depending on the list type. It then highlights stored rows and refreshes the shared
 * selected-count label. The avatar click handler re-reads the cursor at the clicked position,
 * collects every number under the contact's lookup key, inserts or deletes them, then calls
 * notifyDataSetChanged so bindView redraws. Section lookups come from an AlphabetIndexer that
 * swapCursor keeps pointed at the current cursor.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.other.SelectContactActivity;
import universal.technology.tool.xcallerscreen.other.StickyheaderAdapter;

/**
 * Cursor-backed, letter-grouped contact list for picking numbers. In "block" mode each row is
 * checked against tblblock, otherwise against tblcontact. In either mode, tapping the avatar
 * adds or removes every number of that contact in the table.
 */
public class Adapter_AddtoBlockList extends StickyheaderAdapter implements
        SectionIndexer, StickyListHeadersAdapter {

    /**
     * ARGB color painted behind rows that checkblocklist reports as already stored; bindView
     * resets other rows to transparent, since row views are recycled.
     */
    private final static int _HIGHLIGHT_COLOR = 0x999BE6FF;
    /**
     * Created over a null cursor in the constructor; swapCursor hands it every new cursor, so
     * section lookups have data only after the first swap.
     */
    private AlphabetIndexer _Alphaindexer;
    /**
     * Holder of the row currently being bound; it is a shared field that each bindView call
     * overwrites.
     */
    ViewHolder _Viewholder;
    /**
     * Set by checkblocklist in block mode to the matched number and its row id. The click handler
     * calls checkblocklist just before it uses _Block_id as a fallback delete key, so the id
     * belongs to the clicked row.
     */
    String _Block_no, _Block_id;
    Context _Cntx;
    /**
     * _Type_of_ad picks the mode: "block" in any letter case targets tblblock, and any other value
     * targets tblcontact. _Contact_id holds the tblcontact row id last matched by
     * checkselectedlist.
     */
    String _Type_of_ad, _Contact_id;
    /**
     * Column indexes into the row cursor: 0 id, 1 lookup key, 2 display name, 3 number, 4 type.
     */
    int _CID = 0;
    int _DISPLAY_NAME = 2;
    int _LOOKUP_KEY = 1;
    int _NUMBER = 3;
    /**
     * _Phno receives the raw numbers from getmultiPhoneNumbers, and _Val holds them with dashes
     * and spaces removed and duplicates dropped. Both are rebuilt on each avatar click.
     */
    ArrayList<String> _Phno = new ArrayList<String>();
    /**
     * Cursor last passed to bindView; getPositionForSection(String) scans it, so that method needs
     * at least one row to have been bound.
     */
    Cursor _Cur;
    int _TYPE = 4;
    ArrayList<String> _Val = new ArrayList<String>();
    StickyListHeadersListView _Lst;
    HeaderViewHolder _HeaderViewHolder;
    private LayoutInflater inflater;
    /**
     * Derives each letter tile's color from the display-name string, so a contact's tile color
     * depends only on its name.
     */
    private ColorGenerator _mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.Builder _mDrawableBuilder;
    String _Alphabet;


    /**
     * Passes "lookup" to the parent as its grouping column. The indexer's alphabet comes from the
     * alphabet_section string resource, and it sorts on column 2, the display name.
     */
    public Adapter_AddtoBlockList(Context paramContext, Cursor paramCursor,
                                  StickyListHeadersListView paramListView, String listType) {
        super(paramContext, paramCursor, "lookup");
        this.inflater = LayoutInflater.from(paramContext);
        this._Alphabet = paramContext.getString(R.string.alphabet_section);
        _Lst = paramListView;
        _Type_of_ad = listType;
        _Alphaindexer = new AlphabetIndexer(null, this._DISPLAY_NAME, this._Alphabet);
        _Cntx = paramContext;
        // Rectangular tiles; bindView calls both build and buildRect on this one builder.
        _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
    }

    /**
     * Scans every row of the mode's table and compares numbers with PhoneNumberUtils.compare, so
     * separators such as spaces or dashes don't prevent a match. At the first match it closes the
     * cursor and database and returns true; in block mode it also records the matched number and
     * row id. Each call opens its own DataBase, and bindView makes one call per bound row.
     */
    private Boolean checkblocklist(String number) {
        DataBase localDataBase = new DataBase(this._Cntx);
        localDataBase.open();
        Cursor localCursor;
        if (this._Type_of_ad.equalsIgnoreCase("block")) {
            localCursor = localDataBase.fetchAll("tblblock");
        } else {
            localCursor = localDataBase.fetchAll("tblcontact");
        }
        if ((localCursor != null) && (localCursor.getCount() > 0))
            while (localCursor.moveToNext()) {
                String id = localCursor.getString(localCursor.getColumnIndex("id"));
                if (PhoneNumberUtils.compare(localCursor.getString(localCursor
                        .getColumnIndex("number")), number)) {
                    if (this._Type_of_ad.equalsIgnoreCase("block")) {
                        _Block_no = number.trim();
                        _Block_id = id;
                    }
                    localCursor.close();
                    localDataBase.close();
                    return true;
                }
            }
        if (localCursor != null)
            localCursor.close();
        localDataBase.close();
        return false;
    }

    /**
     * Works like checkblocklist but always reads tblcontact and stores the matched row id in
     * _Contact_id. Any exception is logged and reported as no match, and the cursor is closed
     * before returning false.
     */
    private Boolean checkselectedlist(String number) {
        Cursor localCursor = null;
        try {
            DataBase localDataBase = new DataBase(_Cntx);
            localDataBase.open();
            localCursor = localDataBase.fetchAll("tblcontact");
            if ((localCursor != null) && (localCursor.getCount() > 0)) {
                while (localCursor.moveToNext()) {
                    if (PhoneNumberUtils.compare(
                            localCursor.getString(localCursor.getColumnIndex("number")),
                            number)) {
                        _Contact_id = localCursor.getString(localCursor.getColumnIndex("id"));
                        localCursor.close();
                        localDataBase.close();
                        return true;
                    }
                }
            }
            localDataBase.close();
        } catch (Exception localException) {
            Log.e("eeeeee", "" + localException);
        }
        if (localCursor != null)
            localCursor.close();
        return false;
    }

    /**
     * Queries every Phone data row that shares the contact's lookup key and returns the data1
     * values, the number column, in first-seen order with exact duplicates skipped. Copies of one
     * number in different formats both survive here; the caller merges them after stripping dashes
     * and spaces.
     */
    private ArrayList<String> getmultiPhoneNumbers(String lookupKey) {
        ArrayList<String> localArrayList = new ArrayList<String>();
        Cursor localCursor = _Cntx.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "lookup=?", new String[]{lookupKey},
                "display_name COLLATE LOCALIZED ASC");
        while (localCursor.moveToNext())
            if (!localArrayList.contains(localCursor
                    .getString(localCursor.getColumnIndex("data1"))))
                localArrayList.add(localCursor.getString(localCursor
                        .getColumnIndex("data1")));
        localCursor.close();
        return localArrayList;
    }

    private void retrieveContactPhoto(String number) {
        try {
            Uri localUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor lookupCursor = _Cntx.getContentResolver().query(localUri,
                    new String[]{"display_name", "lookup"}, null, null,
                    null);
            String lookupKey = "";
            if (lookupCursor.moveToFirst()) {
                lookupCursor.moveToFirst();
                lookupKey = lookupCursor
                        .getString(lookupCursor.getColumnIndex("lookup"));
            }
            if (lookupKey != "") {
                Cursor photoCursor = _Cntx.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{"photo_uri", "photo_thumb_uri"},
                        "lookup=?", new String[]{lookupKey}, null);
                String photoUri = null;
                while (photoCursor.moveToNext()) {
                    photoUri = photoCursor.getString(photoCursor
                            .getColumnIndex("photo_uri"));
                    photoCursor.getString(photoCursor
                            .getColumnIndex("photo_thumb_uri"));
                }
                photoCursor.close();
            }
            return;
        } catch (Exception e) {
            Log.i("", "" + e);
        }

    }

    /**
     * Draws the bitmap clipped to a circle of radius half the shorter side, offset 4 px, on a
     * canvas 14 px wider and 13 px taller. SRC_IN keeps bitmap pixels only where the filled circle
     * was drawn. Example: a 100×80 input gives a 114×93 result with a radius-40 circle centered at
     * (54, 44).
     */
    private Bitmap roundbmp(Bitmap paramBitmap) {
        int width = paramBitmap.getWidth();
        int height = paramBitmap.getHeight();
        int radius = Math.min(height / 2, width / 2);
        Bitmap result = Bitmap.createBitmap(14 + width, 13 + height,
                Bitmap.Config.ARGB_8888);
        Paint localPaint = new Paint();
        localPaint.setAntiAlias(true);
        Canvas localCanvas = new Canvas(result);
        localCanvas.drawARGB(0, 0, 0, 0);
        localPaint.setStyle(Paint.Style.FILL);
        localCanvas.drawCircle(4 + width / 2, 4 + height / 2, radius, localPaint);
        localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        localCanvas.drawBitmap(paramBitmap, 4.0F, 4.0F, localPaint);
        localPaint.setXfermode(null);
        localPaint.setStyle(Paint.Style.STROKE);
        localPaint.setColor(Color.TRANSPARENT);
        localPaint.setStrokeWidth(1.0F);
        localCanvas.drawCircle(4 + width / 2, 4 + height / 2, radius, localPaint);
        return result;
    }

    /**
     * Fills one row from the cursor's fixed column indexes, then marks the row stored or unstored
     * according to checkblocklist. Stored rows get a plain grey tile, the highlight and the check
     * icon. Other rows get a tile showing the name's first character, or no character for an empty
     * name. Every bind also recounts the table for SelectContactActivity's static label and
     * attaches a new click listener.
     */
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // The tag is null for the zero-size views that newView creates for grouped rows, so those
        // rows are left unfilled.
        _Viewholder = (ViewHolder) view.getTag();
        _Cur = cursor;
        if (_Viewholder != null) {
            String name = cursor.getString(_DISPLAY_NAME);
            // A null display name becomes empty so that the isEmpty and charAt tile logic below
            // always has a string.
            if (name == null)
                name = "";
            _Viewholder.contactName.setText(name);
            _Viewholder.id.setText(cursor.getString(_CID));
            _Viewholder.txt_num.setText(cursor.getString(_NUMBER));
            // The number is trimmed and every '+' removed before the lookup; for example "
            // +919800000000" is checked as "919800000000". The click handler normalizes the same
            // way.
            if (checkblocklist(cursor.getString(_NUMBER).trim().replace("+", ""))) {
                _Viewholder.avatarView.setImageDrawable(_mDrawableBuilder.build(
                        " ", 0xFF616161));
                _Viewholder.view.setBackgroundColor(_HIGHLIGHT_COLOR);
                _Viewholder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                _Viewholder.avatarView.setImageDrawable(_mDrawableBuilder
                        .buildRect(name.isEmpty() ? "" : String.valueOf(name.charAt(0)),
                                _mColorGenerator.getColor(name)));
                _Viewholder.view.setBackgroundColor(Color.TRANSPARENT);
                _Viewholder.checkIcon.setVisibility(View.GONE);

            }
            // The whole table is counted on every bind, so after a click's notifyDataSetChanged
            // the label shows the new total.
            if (_Type_of_ad.equalsIgnoreCase("block")) {
                DataBase localDataBase = new DataBase(_Cntx);
                localDataBase.open();
                SelectContactActivity._TextCount.setText(""
                        + localDataBase.count_records("tblblock") + " Selected");
                localDataBase.close();
            } else {
                DataBase localDataBase = new DataBase(_Cntx);
                localDataBase.open();
                SelectContactActivity._TextCount.setText(""
                        + localDataBase.count_records("tblcontact")
                        + " Selected");
                localDataBase.close();
            }
            // The listener captures the cursor but not a position. It therefore asks the list
            // which position the clicked view is at and moves the cursor there before reading any
            // column.
            _Viewholder.avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {

                        int position = _Lst.getPositionForView(paramView);
                        cursor.moveToPosition(position);
                        if (_Type_of_ad
                                .equalsIgnoreCase("block")) {
                            // Already blocked: every number of the contact has dashes and spaces
                            // removed, is deduplicated into _Val and is deleted from tblblock by
                            // exact text.
                            if (checkblocklist(cursor.getString(_NUMBER).trim()
                                            .replace("+", ""))) {
                                _Phno.clear();
                                _Val.clear();
                                _Phno = getmultiPhoneNumbers(cursor.getString(_LOOKUP_KEY));
                                Boolean deleted = false;
                                for (int i = 0; i < _Phno.size(); i++) {
                                    String number = _Phno.get(i).replace("-", "")
                                            .trim().replace(" ", "");
                                    if (!_Val.contains(number))
                                        _Val.add(number);
                                }
                                DataBase localDataBase = new DataBase(_Cntx);
                                localDataBase.open();
                                // deleted reflects only the final number's delete. When that is
                                // false, the fallback deletes by the _Block_id that checkblocklist
                                // set just above, and the toast appears only if both fail.
                                for (int j = 0; j < _Val.size(); j++)
                                    deleted = localDataBase.delete_block("tblblock", "number = '" + _Val.get(j) + "'", null);
                                if (!(deleted || localDataBase.delete_block("tblblock", "id = " + _Block_id, null)))
                                    Toast.makeText(_Cntx, "Remove failed!",
                                            Toast.LENGTH_SHORT).show();
                                // notifyDataSetChanged triggers bindView again, which re-checks
                                // the table and redraws the highlight and the count.
                                notifyDataSetChanged();
                                localDataBase.close();
                            } else {
                                // Not yet blocked: each distinct normalized number becomes its own
                                // tblblock row, tagged with the contact's lookup key as
                                // contact_id.
                                _Phno.clear();
                                _Val.clear();
                                _Phno = getmultiPhoneNumbers(cursor.getString(_LOOKUP_KEY));
                                for (int i = 0; i < _Phno.size(); i++) {
                                    String number = _Phno.get(i).replace("-", "")
                                            .trim().replace(" ", "");
                                    if (!_Val.contains(number))
                                        _Val.add(number);
                                }
                                DataBase localDataBase = new DataBase(_Cntx);
                                localDataBase.open();
                                for (int j = 0; j < _Val.size(); j++) {
                                    ContentValues localContentValues = new ContentValues();
                                    localContentValues.put("contact_id",
                                            cursor.getString(_LOOKUP_KEY));
                                    localContentValues.put("number", _Val.get(j));
                                    localDataBase.insert(
                                            "tblblock",
                                            localContentValues);
                                }
                                notifyDataSetChanged();
                                localDataBase.close();
                            }
                        } else {
                            // Contact mode mirrors block mode against tblcontact.
                            // checkselectedlist sets _Contact_id here, and the delete branch uses
                            // it as its fallback key.
                            if (checkselectedlist(cursor.getString(_NUMBER)
                                    .trim().replace("+", ""))) {
                                _Phno.clear();
                                _Val.clear();
                                _Phno = getmultiPhoneNumbers(cursor.getString(_LOOKUP_KEY));
                                Boolean deleted = false;
                                for (int k = 0; k < _Phno.size(); k++) {
                                    String number = _Phno.get(k).replace("-", "")
                                            .trim().replace(" ", "");
                                    if (!_Val.contains(number))
                                        _Val.add(number);
                                }
                                DataBase localDataBase = new DataBase(_Cntx);
                                localDataBase.open();
                                // deleted keeps only the result of the last delete. If that
                                // one removed nothing, the row id found by checkselectedlist is
                                // tried next, and the toast appears only when both fail.
                                for (int m = 0; m < _Val.size(); m++)
                                    deleted = localDataBase.delete_recording("tblcontact", "number = '" + _Val.get(m) + "'", null);
                                if (!(deleted || localDataBase.delete_recording("tblcontact", "id = " + _Contact_id, null)))
                                    Toast.makeText(_Cntx, "Remove failed!", Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                                localDataBase.close();
                            } else {
                                _Phno.clear();
                                _Val.clear();
                                // Before inserting, numbers that strip down to nothing are
                                // skipped; for example " - " becomes "" after the dashes are
                                // removed and the result is trimmed. Rows in tblcontact store only
                                // the number, with no contact_id.
                                _Phno = getmultiPhoneNumbers(cursor.getString(_LOOKUP_KEY));
                                for (int i = 0; i < _Phno.size(); i++) {
                                    String number = _Phno.get(i).replace("-", "")
                                            .trim().replace(" ", "");
                                    if (!number.equals("")
                                            && !_Val.contains(number))
                                        _Val.add(number);
                                }
                                DataBase localDataBase = new DataBase(_Cntx);
                                localDataBase.open();
                                for (int k = 0; k < _Val.size(); k++) {
                                    ContentValues localContentValues = new ContentValues();
                                    localContentValues.put("number", _Val.get(k));
                                    localDataBase.insert("tblcontact", localContentValues);
                                }
                                notifyDataSetChanged();
                                localDataBase.close();
                            }
                        }

                    }
                });
        }
    }

    /**
     * The header id is the character code of the uppercased first letter of the display name, so
     * "anna" and "Alex" share id 65. A null name throws in toUpperCase and an empty name throws in
     * subSequence; both are caught and give 0, so such rows share one header.
     */
    @Override
    public long getHeaderId(int position) {
        long headerId = 0L;
        try {
            getCursor().moveToPosition(position);
            headerId = getCursor().getString(_DISPLAY_NAME).toUpperCase().subSequence(0, 1)
                    .charAt(0);
        } catch (NullPointerException | StringIndexOutOfBoundsException ignored) {
        }
        return headerId;
    }

    /**
     * Reuses the recycled header's holder or builds and tags a new one. The letter is derived as
     * in getHeaderId. For a null or empty name the caught exception skips the update, so a
     * recycled header keeps its previous text.
     */
    @Override
    public View getHeaderView(int position, View paramView,
                              ViewGroup paramViewGroup) {
        getCursor().moveToPosition(position);
        if (paramView == null) {
            HeaderViewHolder holder = new HeaderViewHolder();
            paramView = this.inflater.inflate(R.layout.header, paramViewGroup, false);
            holder.headerText = (TextView) paramView.findViewById(R.id.text1);
            holder.stickyBack = (RelativeLayout) paramView.findViewById(R.id.lyout_sticky_back);
            paramView.setTag(holder);
            this._HeaderViewHolder = holder;
        } else {
            this._HeaderViewHolder = (HeaderViewHolder) paramView.getTag();
        }
        try {
            CharSequence headerLetter = ""
                    + getCursor().getString(_DISPLAY_NAME).toUpperCase().subSequence(0, 1)
                    .charAt(0);
            if (headerLetter != null) {
                this._HeaderViewHolder.stickyBack.setBackgroundColor(Color
                        .parseColor("#f2f2f2"));
                this._HeaderViewHolder.headerText.setText(headerLetter);
                this._HeaderViewHolder.headerText.setTextColor(Color
                        .parseColor("#000000"));
            }

        } catch (NullPointerException | StringIndexOutOfBoundsException ignored) {
        }
        return paramView;

    }

    /**
     * Returns the position boxed as an Integer rather than row data.
     */
    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    /**
     * Delegates to the AlphabetIndexer, which searches the display-name column of its current
     * cursor for the section's letter.
     */
    @Override
    public int getPositionForSection(int section) {
        return this._Alphaindexer.getPositionForSection(section);
    }

    /**
     * Scans _Cur from the top for the first row whose display name starts with the letter,
     * ignoring case. "#" returns 0, and a letter with no match returns -1. Example: for "b" with
     * names Anna then bob it returns 1. _Cur is left at the last position examined.
     */
    public int getPositionForSection(String letter) {
        if (!letter.equals("#")) {
            for (int i = 0; ; i++) {
                if (i >= getCount())
                    return -1;
                this._Cur.moveToPosition(i);
                String name = this._Cur.getString(_DISPLAY_NAME);
                if (name == null)
                    name = "";
                if (name.length() > 0 && ("" + name.toUpperCase().charAt(0)).equalsIgnoreCase(letter))
                    return i;
            }

        }
        return 0;

    }

    /**
     * A missing cursor maps to section 0, and so does any exception thrown by the indexer.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (getCursor() != null) {
            int i = 0;
            try {
                i = this._Alphaindexer.getSectionForPosition(position);
            } catch (Exception localException) {
            }
            return i;
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return this._Alphaindexer.getSections();
    }

    /**
     * For rows where the parent's shouldBeGrouped returns true, this makes an untagged 0×0 view so
     * the row takes no space. Other rows inflate the list item layout and attach the ViewHolder
     * that bindView reads back from the tag.
     */
    @Override
    public View newView(Context paramContext, Cursor paramCursor,
                        ViewGroup paramViewGroup) {
        View view;
        if (shouldBeGrouped(paramCursor)) {
            view = new View(paramContext);
            view.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        } else {
            view = LayoutInflater.from(paramContext).inflate(R.layout.addtoblock_list_item, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * The indexer is given the new cursor before the parent swaps, so section lookups always run
     * against the data being shown.
     */
    @Override
    public Cursor swapCursor(Cursor paramCursor) {
        this._Alphaindexer.setCursor(paramCursor);
        return super.swapCursor(paramCursor);
    }

    /**
     * Caches a header's letter view and background container so a recycled header skips
     * findViewById.
     */
    class HeaderViewHolder {
        TextView headerText;
        RelativeLayout stickyBack;

        HeaderViewHolder() {
        }
    }

    /**
     * Looks up each child view once, when newView inflates the row, so bindView can reach them
     * through the tag.
     */
    class ViewHolder {
        public final TextView contactName;
        public final TextView id;
        public final TextView txt_num;
        CheckBox checkBox;
        ImageView avatarView;
        ImageView checkIcon;
        /**
         * Root of the row; bindView sets its background for the highlight.
         */
        private View view;
        RelativeLayout mainLayout;
        View settingView;

        @SuppressLint("ResourceType")
        public ViewHolder(View paramView) {
            this.view = paramView;
            this.contactName = ((TextView) paramView.findViewById(android.R.id.text1));
            this.id = ((TextView) paramView.findViewById(R.id.txt_id));
            settingView = paramView.findViewById(R.id.view_setting);
            txt_num = (TextView) paramView.findViewById(android.R.id.text2);
            checkBox = (CheckBox) paramView.findViewById(R.id.chk_select);
            mainLayout = (RelativeLayout) paramView.findViewById(R.id.main);
            avatarView = (ImageView) paramView.findViewById(R.id.img_dp);
            checkIcon = (ImageView) paramView.findViewById(R.id.check_icon);
        }

    }

}
