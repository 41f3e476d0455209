/*
 * Runs a phone dial pad: keys build a number in an EditText, and each change filters a
 * sticky-header list of phone contacts through runQuery, which matches digits as keypad letter
 * patterns against names and as substrings against numbers. The filter callback shows the best
 * match's name and number, or an "Add Number" prompt that opens create or add-to-contact choices.
 * Tapping a contact gathers its numbers, merges those that differ only in dashes or spaces, then
 * dials, offers a SIM chooser, or lists the numbers in a dialog. Keys 1 to 9 double as speed-dial
 * slots stored in the tblspeeddial table: a long press adds, changes or removes a slot, and
 * checkSpeedDial redraws the slot icons. The _click flag blocks a second list tap until the
 * current one reaches a dialog or a call.
 */
package universal.technology.tool.xcallerscreen.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;
import universal.technology.tool.xcallerscreen.other.Add_To_SpeedDial;
import universal.technology.tool.xcallerscreen.other.CursorListHelper;
import universal.technology.tool.xcallerscreen.other.TelephonyInfo;
import universal.technology.tool.xcallerscreen.other.ViewFindUtils;

public class Dialer_pad extends Fragment implements OnClickListener,OnLongClickListener,FilterQueryProvider{

    /**
     * Display field for the number; its TextWatcher drives formatting, the contact filter and the
     * header labels.
     */
    EditText _Num;
    /**
     * Typed characters as the keys see them; the key handlers rebuild the field from this, while
     * delete and the header-label tap copy the field's text back into it.
     */
    String _Number = "";
    View rootView;
    RelativeLayout _Rel_num0, _Rel_num1, _Rel_num2, _Rel_num3, _Rel_num4, _Rel_num5, _Rel_num6, _Rel_num7, _Rel_num8, _Rel_num9,
            _Rel_cancel, _Rel_call_accept,_Rel_numphash,_Rel_numstar,_Rel_main;
    ImageView _IMG_more, _IMG_remove, _IMG_call;
    TextView _Text_num0, _Text_new_num1, _Text_num2, _Text_num3, _Text_num4, _Text_num5, _Text_num6, _Text_num7, _Text_num8,
            _Text_num9, _Text_contact_no, _Text_contact_name,_Text_numhash,_Text_nump,_Text1, _Text2, _Text3, _Text4, _Text5, _Text6,
            _Text7, _Text8, _Text9,_Text_numstar, _Text_close,_Text_hd_head;
    RelativeLayout _Rel_root, _Rel_dialer, _Rel_hd, _Rel_list;
    StickyListHeadersListView _Stickylist;
    /**
     * Cursor returned by the latest runQuery. It is still null when it is passed to
     * CursorListHelper, before any query has run.
     */
    private Cursor _Cursor_item;
    CursorListHelper _Cursorhelper;
    /**
     * _Isphno is set to true at the start of every runQuery. _Isfavcontact starts false, which
     * picks the name-only sort in the unfiltered query.
     */
    private boolean _Isphno, _Isarryname, _Isarycontact, _Iscalllog,_Isfavcontact;
    /**
     * Last value read from the "formate" preference; the TextWatcher refreshes it on every edit.
     */
    Boolean _Formate;
    int _CID=0;
    Animation _LeftToRightIn, _RightToLeftIn, _LeftToRightOut, _RightToLeftOut,_Animation;
    ArrayList<HashMap<String, String>> _Contacts = new ArrayList<>();
    /**
     * Column positions in _PROJECTION: 1 is the lookup key, 2 the display name and 3 the number.
     * The TYPE column at position 4 is held in _TYPE.
     */
    int _DISPLAY_NAME = 2,_LOOKUP_KEY=1,_NUMBER=3;
    /**
     * Display names of the current cursor rows, in row order, with null names stored as "".
     * runQuery rebuilds it, and the same list object is handed to CursorListHelper.
     */
    List<String> _Name_list = new ArrayList<>();
    Typeface _IOS, _IOS1;
    View _view_setting;
    private TextDrawable.IBuilder _mDrawableBuilder;
    /**
     * The order of this projection fixes the index constants _LOOKUP_KEY, _DISPLAY_NAME, _NUMBER
     * and _TYPE; reordering it breaks every getString call that uses them.
     */
    String[] _PROJECTION={ContactsContract.CommonDataKinds.Phone._ID,ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.TYPE};
    String[] _PROJECTION1={ContactsContract.CommonDataKinds.Contactables._ID,ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY,ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY,ContactsContract.Contacts.CONTENT_TYPE};
    /**
     * Raw numbers of the most recently tapped contact, as returned by getmultiPhoneNumbers.
     */
    List<String> _Phno=new ArrayList<>();
    /**
     * Two labels for the SIM chooser sheet. They come from the active subscriptions when those can
     * be read, otherwise they are set to "SIM 1" and "SIM 2".
     */
    String[] _SIM_NAME=new String[2];
    CountDownTimer _mTimer;
    /**
     * Detail overlay. The more icon shows it; tapping the overlay itself or its close text hides
     * it.
     */
    public static RelativeLayout _Rel_detail;
    String _phone;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Number kept for speed dial. checkdialer sets it to the stored number of the looked-up slot;
     * callSim1 dials it, and showActionDialog puts it in the dialog text.
     */
    String _Speed_Dial_Number="";
    private RelativeLayout lyout_more;
    /**
     * _TYPE is the column position of Phone.TYPE in _PROJECTION.
     */
    int _TYPE=4,_KeyDel;
    /**
     * Numbers of the tapped contact with dashes and spaces removed and duplicates dropped. Its
     * size picks between a direct call and the number dialog, and the number dialog lists it.
     */
    List<String> _Val=new ArrayList<>();
    /**
     * Set when a list row is tapped and cleared once that tap reaches a call, the number dialog or
     * a dismissed SIM sheet; while it is set, further row taps are ignored.
     */
    boolean _click=false;

    /**
     * Inflates the dial layout, binds every view, installs the listeners, attaches the contact
     * adapter and applies the theme. checkSpeedDial runs once rootView exists, because it looks up
     * the slot icons inside it. The unfiltered filter call starts the first load of the contact
     * list.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialer, container, false);
        _Animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.blink);
        _Isarryname = false;
        _Isarycontact = false;
        _Iscalllog = false;

        _Num = (EditText) rootView.findViewById(R.id.num);
        // ADJUST_NOTHING keeps the layout from resizing if a soft keyboard appears; the field is
        // fed by the dial keys.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        _IOS = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        _IOS1 = Typeface.createFromAsset(getActivity().getAssets(), "helvetica-neue-ultra-light.ttf");
        _Num.setTypeface(_IOS);

        _Rel_num0 = (RelativeLayout) rootView.findViewById(R.id.lout_num0);
        _Rel_num1 = (RelativeLayout) rootView.findViewById(R.id.lout_num1);
        _Rel_num2 = (RelativeLayout) rootView.findViewById(R.id.lout_num2);
        _Rel_num3 = (RelativeLayout) rootView.findViewById(R.id.lout_num3);
        _Rel_num4 = (RelativeLayout) rootView.findViewById(R.id.lout_num4);
        _Rel_num5 = (RelativeLayout) rootView.findViewById(R.id.lout_num5);
        _Rel_num6 = (RelativeLayout) rootView.findViewById(R.id.lout_num6);
        _Rel_num7 = (RelativeLayout) rootView.findViewById(R.id.lout_num7);
        _Rel_num8 = (RelativeLayout) rootView.findViewById(R.id.lout_num8);
        _Rel_num9 = (RelativeLayout) rootView.findViewById(R.id.lout_num9);
        _Rel_root = (RelativeLayout) rootView.findViewById(R.id.lyout_main);
        _Rel_dialer = (RelativeLayout) rootView.findViewById(R.id.lyout_dialer);
        _Rel_detail = (RelativeLayout) rootView.findViewById(R.id.lyout_detail);
        _Rel_hd = (RelativeLayout) rootView.findViewById(R.id.lyout_hd);
        _Rel_list = (RelativeLayout) rootView.findViewById(R.id.lyout_list_back);

        _Rel_call_accept = (RelativeLayout) rootView.findViewById(R.id.lout_call_accept);
        _Rel_cancel = (RelativeLayout) rootView.findViewById(R.id.lout_cancel);
        _Rel_numphash=(RelativeLayout)rootView.findViewById(R.id.lout_numphash);
        _Rel_numstar=(RelativeLayout)rootView.findViewById(R.id.lout_numstar);
        _IMG_call=(ImageView) rootView.findViewById(R.id.img_call);
        _view_setting =rootView.findViewById(R.id.view_setting);
        // Looked up from the activity's decor view rather than rootView; both action sheets take
        // it as a constructor argument.
        _Rel_main = (RelativeLayout) ViewFindUtils.find(getActivity().getWindow().getDecorView(), R.id.lout_main);

        _Text1 = (TextView) rootView.findViewById(R.id.txt1);
        _Text2 = (TextView) rootView.findViewById(R.id.txt2);
        _Text3 = (TextView) rootView.findViewById(R.id.txt3);
        _Text4 = (TextView) rootView.findViewById(R.id.txt4);
        _Text5 = (TextView) rootView.findViewById(R.id.txt5);
        _Text6 = (TextView) rootView.findViewById(R.id.txt6);
        _Text7 = (TextView) rootView.findViewById(R.id.txt7);
        _Text8 = (TextView) rootView.findViewById(R.id.txt8);
        _Text9 = (TextView) rootView.findViewById(R.id.txt9);
        _Text_numstar=(TextView)rootView.findViewById(R.id.txt_numstar);

        _Text_contact_name = (TextView) rootView.findViewById(R.id.txt_contact_name);
        lyout_more = (RelativeLayout) rootView.findViewById(R.id.lyout_more);

        // Full-width, centred parameters kept in a field because they are applied again whenever
        // the header shows "Add Number" or is tapped in that state.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _Text_contact_name.setLayoutParams(layoutParams);
        _Text_contact_no = (TextView) rootView.findViewById(R.id.txt_contact_no);
        _Text_close = (TextView) rootView.findViewById(R.id.txt_close);
        _Text_hd_head = (TextView) rootView.findViewById(R.id.txt_hd_head);
        _IMG_more = (ImageView) rootView.findViewById(R.id.img_more);
        _IMG_remove = (ImageView) rootView.findViewById(R.id.img_delete);

        _Text_num0 = (TextView) rootView.findViewById(R.id.txt_num0);
        _Text_new_num1 = (TextView) rootView.findViewById(R.id.txt_num1);
        _Text_num2 = (TextView) rootView.findViewById(R.id.txt_num2);
        _Text_num3 = (TextView) rootView.findViewById(R.id.txt_num3);
        _Text_num4 = (TextView) rootView.findViewById(R.id.txt_num4);
        _Text_num5 = (TextView) rootView.findViewById(R.id.txt_num5);
        _Text_num6 = (TextView) rootView.findViewById(R.id.txt_num6);
        _Text_num7 = (TextView) rootView.findViewById(R.id.txt_num7);
        _Text_num8 = (TextView) rootView.findViewById(R.id.txt_num8);
        _Text_num9 = (TextView) rootView.findViewById(R.id.txt_num9);
        _Text_num0.setTypeface(_IOS);
        _Text_new_num1.setTypeface(_IOS);
        _Text_num2.setTypeface(_IOS);
        _Text_num3.setTypeface(_IOS);
        _Text_num4.setTypeface(_IOS);
        _Text_num5.setTypeface(_IOS);
        _Text_num6.setTypeface(_IOS);
        _Text_num7.setTypeface(_IOS);
        _Text_num8.setTypeface(_IOS);
        _Text_num9.setTypeface(_IOS);
        checkSpeedDial();

        _Text_numhash=(TextView)rootView.findViewById(R.id.txt_numhash);
        _Text_nump=(TextView)rootView.findViewById(R.id.txt_nump);

        _Text1.setTypeface(_IOS);
        _Text2.setTypeface(_IOS);
        _Text3.setTypeface(_IOS);
        _Text4.setTypeface(_IOS);
        _Text5.setTypeface(_IOS);
        _Text6.setTypeface(_IOS);
        _Text7.setTypeface(_IOS);
        _Text8.setTypeface(_IOS);
        _Text9.setTypeface(_IOS);
        _Text_numstar.setTypeface(_IOS);
        _Text_numhash.setTypeface(_IOS);
        _Text_nump.setTypeface(_IOS);

        _LeftToRightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        _RightToLeftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        _LeftToRightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        _RightToLeftOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);

        _Rel_cancel = (RelativeLayout) rootView.findViewById(R.id.lout_cancel);
        // A long press on delete clears the field, _Number and both header labels at once. A short
        // press removes one character through onClick.
        _IMG_remove.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                _Num.setText("");
                _Number="";
                _Text_contact_name.setText("");
                _Text_contact_no.setText("");
                return true;
            }
        });
        _Rel_num0.setOnClickListener(this);
        // Key 0 has its own long-press listener that appends "+", for international prefixes,
        // instead of the speed-dial handler used by keys 1 to 9.
        _Rel_num0.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                _Number = _Number + "+";
                _Num.setText(_Number);
                _Num.setSelection(_Num.getText().length());
                return true;
            }
        });

        // Sizes the call button once layout has measured it. The listener removes itself first, so
        // the resize runs only on the first layout pass.
        _Rel_call_accept.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    _Rel_call_accept.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = _Rel_call_accept.getMeasuredWidth();
                    int height = _Rel_call_accept.getMeasuredHeight();
                    // Screen-size bits from the configuration. The resize is skipped on small
                    // screens and when the button already measures square.
                    final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL && width != height) {
                        RelativeLayout.LayoutParams params = null;
                        final float scale = getResources().getDisplayMetrics().density;
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        // This is the screen width in dp. For example, 1080 px
                        // at density 3.0 gives 360, which falls in the first band: 180 x 42 dp, or
                        // 540 x 126 px, with 6 px side margins.
                        int widthDp = (int) (metrics.widthPixels / metrics.density);


                        // Bands of screen width in dp pick the button size and side margins. At
                        // 600 dp and density 2.0, the button becomes 560 x 124 px with 16 px
                        // margins.
                        if (widthDp >= 320 && widthDp < 480) {
                            params = new RelativeLayout.LayoutParams((int) (180 * scale), (int) (42 * scale));
                            params.setMargins((int) (2 * scale), 0, (int) (2 * scale), 0);
                            _Rel_call_accept.setLayoutParams(params);
                        } else if (widthDp >= 480 && widthDp < 600) {
                            params = new RelativeLayout.LayoutParams((int) (230 * scale), (int) (52 * scale));
                            params.setMargins((int) (4 * scale), 0, (int) (4 * scale), 0);
                            _Rel_call_accept.setLayoutParams(params);
                        } else if (widthDp >= 600 && widthDp < 720) {
                            params = new RelativeLayout.LayoutParams((int) (280 * scale), (int) (62 * scale));
                            params.setMargins((int) (8 * scale), 0, (int) (8 * scale), 0);
                            _Rel_call_accept.setLayoutParams(params);
                        } else if (widthDp >= 720) {
                            params = new RelativeLayout.LayoutParams((int) (330 * scale), (int) (72 * scale));
                            params.setMargins((int) (16 * scale), 0, (int) (16 * scale), 0);
                            _Rel_call_accept.setLayoutParams(params);
                        }
                        // The pill background and the call icon are applied whenever the size
                        // check passes, including below 320 dp where no band matched and the size
                        // is left unchanged.
                        _Rel_call_accept.setBackgroundResource(R.drawable.dialer_call);
                        _IMG_call.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // getResources throws IllegalStateException when the fragment is not attached,
                    // and any such failure is only logged.
                    Log.i("onGlobalLayout", "" + e);
                }
            }
        });
        _Rel_num1.setOnClickListener(this);

        _Rel_num2.setOnClickListener(this);
        _Rel_num3.setOnClickListener(this);

        _Rel_num4.setOnClickListener(this);
        _Rel_num5.setOnClickListener(this);

        _Rel_num6.setOnClickListener(this);
        _Rel_num7.setOnClickListener(this);

        _Rel_num8.setOnClickListener(this);
        _Rel_num9.setOnClickListener(this);

        // Keys 1 to 9 send long presses to this fragment's onLongClick, which manages the
        // speed-dial slots.
        _Rel_num1.setOnLongClickListener(this);
        _Rel_num2.setOnLongClickListener(this);
        _Rel_num3.setOnLongClickListener(this);
        _Rel_num4.setOnLongClickListener(this);
        _Rel_num5.setOnLongClickListener(this);
        _Rel_num6.setOnLongClickListener(this);
        _Rel_num7.setOnLongClickListener(this);
        _Rel_num8.setOnLongClickListener(this);
        _Rel_num9.setOnLongClickListener(this);

        _Rel_numphash.setOnClickListener(this);
        _Rel_numstar.setOnClickListener(this);

        _Rel_call_accept.setOnClickListener(this);
        // A view keeps one click listener, so the anonymous listener installed on this header
        // further down replaces this one.
        _Text_contact_name.setOnClickListener(this);
        _IMG_remove.setOnClickListener(this);
        _Num.setOnClickListener(this);

        _Stickylist = (StickyListHeadersListView) rootView.findViewById(R.id.dialog_list);
        // The adapter starts without a cursor. With this fragment as FilterQueryProvider, every
        // filter call runs runQuery, and filtering with null loads the full contact list.
        _Cursorhelper = new CursorListHelper(getActivity(),_Cursor_item,_Stickylist,_Name_list);
        _Cursorhelper.setFilterQueryProvider(this);
        _Cursorhelper.getFilter().filter(null);
        _Stickylist.setAdapter(_Cursorhelper);
        // Builder for the square letter tiles shown in the number dialog when a contact has no
        // photo.
        _mDrawableBuilder = TextDrawable.builder().rect();

        _Stickylist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Guards against a second tap while the first one is still choosing a SIM or a
                // number.
                if(!_click) {
                    _click=true;
                    TextView idText = (TextView) view.findViewById(R.id.txt_id);
                    TextView nameText = (TextView) view.findViewById(R.id.tv_contactname);

                    _Phno.clear();
                    _Val.clear();

                    // getItem returns the adapter's cursor at the tapped row, so the lookup key
                    // read next belongs to that contact.
                    Cursor cursor = (Cursor) _Cursorhelper.getItem(_Stickylist.getPositionForView(view));
                    _Phno = getmultiPhoneNumbers(cursor.getString(_LOOKUP_KEY));
                    // String.valueOf turns a null photo URI into the text "null", which
                    // showmultinodialog checks before it falls back to a letter tile.
                    String image = String.valueOf(getPhotoUri(cursor.getString(_LOOKUP_KEY))) == "" ? null : String.valueOf(getPhotoUri(cursor.getString(_LOOKUP_KEY)));
                    for (int k = 0; k < _Phno.size(); k++) {
                        // Removes dashes and spaces before deduplicating, so "555-123 4567" and
                        // "5551234567" become one entry.
                        String phno = _Phno.get(k).replace("-", "").trim().replace(" ", "");
                        if (!_Val.contains(phno)) {
                            _Val.add(phno);
                        }

                    }


                    // With one distinct number the contact is dialled at once, or through the SIM
                    // chooser when a second SIM is ready. With several numbers the number dialog
                    // is shown.
                    if (_Val.size() == 1) {
                        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
                        try {

                            Boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
                            if (telephonyInfo.isDualSIM() && isSIM2Ready) {
                                try {
                                    List<SubscriptionInfo> subscription = null;
                                    // SubscriptionManager exists from API 22, so older devices
                                    // keep a null list and the chooser falls back to its default
                                    // labels.
                                    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                        SubscriptionManager subscriptionManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                                        subscription = subscriptionManager.getActiveSubscriptionInfoList();
                                    }
                                    if (subscription != null && subscription.size() > 0) {
                                        for (int i = 0; i < subscription.size(); i++) {
                                            SubscriptionInfo info = subscription.get(i);
                                            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                                Log.i("carrierName", "" + info.getCarrierName().toString());
                                            }
                                            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                                Log.i("mobileNo", "" + info.getNumber());
                                            }
                                            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                                // Label for slot i, such as "SIM 1 " followed by the
                                                // carrier name.
                                                _SIM_NAME[i] = "SIM " + (i + 1) + " " + info.getCarrierName().toString();
                                            }
                                        }

                                    }
                                    ActionSheetDialog_call(_Val.get(0));
                                } catch (NoSuchMethodError | Exception e1) {
                                    _SIM_NAME[0] = "SIM 1";
                                    _SIM_NAME[1] = "SIM 2";
                                    ActionSheetDialog_call(_Val.get(0));
                                }
                            } else {
                                if (telephonyInfo.isSIM1Ready()) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + Uri.encode(_Val.get(0))));
                                    startActivity(callIntent);

                                } else {
                                    try {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse("tel:" + Uri.encode(_Val.get(0))));
                                        startActivity(callIntent);
                                    } catch (Exception e) {
                                        Toast.makeText(
                                                getActivity(),
                                                "Mobile network not available",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                }
                                // Cleared here only on the direct-call path; when the SIM sheet is
                                // shown, its dismiss listener clears the flag instead.
                                _click = false;
                            }
                        } catch (Exception e1) {
                            Log.e("errrr", "" + e1);
                            if (telephonyInfo.isSIM1Ready()) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + Uri.encode(_Val.get(0))));
                                startActivity(callIntent);

                            } else {
                                try {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + Uri.encode(_Val.get(0))));
                                    startActivity(callIntent);
                                } catch (Exception e) {
                                    Toast.makeText(
                                            getActivity(),
                                            "Mobile network not available",
                                            Toast.LENGTH_SHORT).show();

                                }
                            }
                            _click = false;
                        }

                    } else {
                        // Several distinct numbers open the dialog, which lists _Val and clears
                        // _click.
                        showmultinodialog(nameText.getText().toString(), image);
                    }
                }
            }
        });

        _Text_contact_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "Add Number" label has leading spaces for centring, so it is trimmed before
                // the comparison. That state opens the create or add-to-contact sheet.
                if(_Text_contact_name.getText().toString().trim().equalsIgnoreCase("Add Number")) {
                    ActionSheetDialogNoTitle();
                    _Text_contact_name.setLayoutParams(layoutParams);
                }else if(_Text_contact_no.getText().length()!=0){
                    _Num.setText(_Text_contact_no.getText().toString());
                    _Number = _Num.getText().toString();
                }
            }
        });

        _Text_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _Rel_detail.setVisibility(View.GONE);
            }
        });

        _Num.addTextChangedListener(new TextWatcher() {

            // mFormatting blocks re-entry, because formatNumber edits the same Editable and would
            // fire this watcher again. mAfter is the inserted length from beforeTextChanged.
            private boolean mFormatting;
            private int mAfter;

            @Override
            public void afterTextChanged(Editable s) {
                _Formate = getformate("formate");
                // Formats only when the preference is on and text was inserted; on a deletion
                // mAfter is 0, so a removed dash is not put straight back.
                if (_Formate && !mFormatting) {
                    mFormatting = true;
                    if (mAfter != 0) {
                        // Formats in place with the format type for the US locale, which inserts
                        // dashes, for example "5551234" becomes "555-1234".
                        PhoneNumberUtils.formatNumber(s, PhoneNumberUtils.getFormatTypeForLocale(Locale.US));

                    }
                    mFormatting = false;
                }
                // An empty field hides the delete icon and clears both header labels, resetting
                // the name colour to the theme's text colour.
                if (_Num.getText().toString().length() == 0) {

                    _IMG_remove.setVisibility(View.INVISIBLE);
                    _Text_contact_name.setText("");
                    _Text_contact_name.setTextColor(Color.parseColor(Themehelper.text_color[0]));
                    _Text_contact_no.setText("");
                } else {
                    if (_IMG_remove.getVisibility() == View.INVISIBLE) {
                        _IMG_remove.setVisibility(View.VISIBLE);

                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mAfter = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A change that replaced nothing with nothing reloads the full list.
                if (start == 0 && before == 0 && count == 0) {
                    _Cursorhelper.getFilter().filter(null);

                } else {
                    if (s.length() > 0) {
                        // Dashes are removed because formatting inserts them and stored numbers
                        // are matched with LIKE. The listener runs after runQuery has delivered
                        // the new cursor.
                        _Cursorhelper.getFilter().filter(s.toString().replace("-", "").trim(), new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                Cursor cursor = _Cursorhelper.getCursor();
                                // Row 0 of the filtered results is the match shown in the header.
                                Cursor item = (Cursor) _Cursorhelper.getItem(0);
                                if (item != null) {
                                    int rowCount;
                                    try {
                                        // A null cursor inside the item makes getCount throw, and
                                        // that case is treated as no rows.
                                        rowCount = item.getCount();
                                    } catch (NullPointerException e) {
                                        rowCount = 0;
                                    }
                                    if (rowCount > 0) {
                                        String name = item.getString(_DISPLAY_NAME);
                                        // type stays "0" when the TYPE column cannot be read. "0"
                                        // is Phone.TYPE_CUSTOM, whose generic label is left out of
                                        // the header.
                                        String type = "0";

                                        try {
                                            type = item.getString(_TYPE);
                                        } catch (NullPointerException e) {
                                        }
                                        try {
                                            // Resolves the platform label for the type, so type
                                            // "2" turns the header into the name followed by
                                            // "Mobile". A non-numeric type throws and is logged,
                                            // and the header keeps its previous text.
                                            String typeLabel = getActivity().getResources().getString(Phone.getTypeLabelResource(Integer.parseInt(type)));
                                            if (type.equalsIgnoreCase("0")) {
                                                _Text_contact_name.setText(name.trim());
                                            } else {
                                                _Text_contact_name.setText(name.trim() + " " + typeLabel);
                                            }

                                            // The number comes from the data1 column of the
                                            // adapter's cursor, which is the column that
                                            // Phone.NUMBER names.
                                            _Text_contact_no.setText(cursor.getString(cursor.getColumnIndex("data1")));
                                            _Text_contact_name.setTextColor(Color.parseColor(Themehelper.text_color[0]));
                                        } catch (Exception e) {
                                            Log.i("", "" + e);
                                        }


                                    } else {
                                        // With no match the header becomes a blue "Add Number"
                                        // prompt and the number label is cleared; the leading
                                        // spaces are what the tap handler trims.
                                        _Text_contact_name.setText("     Add Number");
                                        _Text_contact_name.setLayoutParams(layoutParams);
                                        _Text_contact_name.setTextColor(Color.parseColor("#0079FF"));
                                        _Text_contact_no.setText("");
                                    }
                                }
                                // If the field was emptied while the query ran, the more-icon
                                // update is skipped.
                                if (!(_Num.getText().length() > 0) ){
                                    return;
                                }

                                try {
                                    // The more icon appears only when the filtered cursor has
                                    // rows. A null cursor throws, and the icon is hidden in that
                                    // case.
                                    if (cursor.getCount() > 0) {
                                        _IMG_more.setVisibility(View.VISIBLE);
                                        _Text_contact_name.setTextColor(Color.parseColor(Themehelper.text_color[0]));
                                    } else {
                                        _IMG_more.setVisibility(View.INVISIBLE);
                                    }
                                } catch (NullPointerException ne) {
                                    Log.i("", "" + ne);
                                    _IMG_more.setVisibility(View.INVISIBLE);
                                }

                            }
                        });
                    } else {
                        // Text that became empty resets the list to all contacts and hides the
                        // more icon.
                        _Cursorhelper.getFilter().filter(null);
                        _IMG_more.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        _IMG_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            _Rel_detail.setVisibility(View.VISIBLE);
            }
        });

        _Rel_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _Rel_detail.setVisibility(View.GONE);
            }
        });

        // The key and panel layouts handed to setdialertheme; the panels receive the theme's
        // background colour.
        RelativeLayout[] num = new RelativeLayout[]{_Rel_num0, _Rel_num1, _Rel_num2, _Rel_num3, _Rel_num4, _Rel_num5, _Rel_num6, _Rel_num7, _Rel_num8, _Rel_num9, _Rel_numphash, _Rel_numstar};
        RelativeLayout[] layout = new RelativeLayout[]{_Rel_root, _Rel_list, _Rel_hd};

        setdialertheme(num, layout);

        _mBasIn = new BounceTopEnter();
        _mBasOut = new SlideBottomExit();

        return rootView;
    }

    /**
     * Builds a transparent, title-less dialog listing the numbers in _Val under the contact's
     * photo or a letter tile. Picking a number dismisses the dialog and dials, or opens the SIM
     * chooser when a second SIM is ready. _click is cleared first, so the list accepts taps again
     * while the dialog is open.
     */
    private void showmultinodialog(String name, String image) {
        _click=false;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.actioncall_dialog);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        ListView list = (ListView) dialog.findViewById(R.id.list_phno);
        ImageView img = (ImageView) dialog.findViewById(R.id.img);
        TextView nam = (TextView) dialog.findViewById(R.id.name);
        nam.setText(name);
        Integer.parseInt(getpreferences(pref_keys.dialer_theme));
        String index_color = Themehelper.textdrawable_color[0];
        // "null" here is the text from String.valueOf. The tile shows the first character of the
        // name, so "Alex" gets an "A" tile in the theme colour.
        if (image.equalsIgnoreCase("null")) {
            TextDrawable drawable = _mDrawableBuilder.build(String.valueOf(name.charAt(0)), Color.parseColor(index_color));
            img.setImageDrawable(drawable);
        } else {
            try {
                // Loads the full-size photo through MediaStore and crops it to a circle with
                // roundbmp. A missing file or read error is only printed, and the image view stays
                // empty.
                img.setImageBitmap(roundbmp(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(image))));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Action 0 makes each row show its message icon.
        Adapter_phno adapter_phno = new Adapter_phno(getActivity(), _Val, 0,index_color);
        list.setAdapter(adapter_phno);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long l) {
                // Adapter_phno returns null items, so the picked number is read from the row's
                // text view.
                TextView phno = (TextView) view.findViewById(R.id.txt_ph);
                dialog.dismiss();


                try {
                    TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
                    Boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
                    // The same SIM logic as a single-number tap: a second ready SIM opens the
                    // chooser with carrier labels or plain ones, otherwise the number is dialled.
                    // Any failure also ends in a direct call.
                    if (telephonyInfo.isDualSIM() && isSIM2Ready) {
                        try {
                            List<SubscriptionInfo> subscription = null;
                            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                SubscriptionManager subscriptionManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                                subscription = subscriptionManager.getActiveSubscriptionInfoList();
                            }
                            if (subscription != null && subscription.size() > 0) {
                                for (int i = 0; i < subscription.size(); i++) {
                                    SubscriptionInfo info = subscription.get(i);
                                    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                        Log.i("carrierName", "" + info.getCarrierName().toString());
                                    }
                                    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                        Log.i("mobileNo", "" + info.getNumber());
                                    }
                                    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                                        _SIM_NAME[i] = "SIM " + (i + 1) + " " + info.getCarrierName().toString();
                                    }
                                }

                            }
                            ActionSheetDialog_call(phno.getText().toString());
                        } catch (Exception e1) {
                            _SIM_NAME[0] = "SIM 1";
                            _SIM_NAME[1] = "SIM 2";
                            ActionSheetDialog_call(phno.getText().toString());
                        }
                    } else {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + Uri.encode(phno.getText().toString())));
                        startActivity(callIntent);
                    }
                } catch (Exception e1) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + Uri.encode(phno.getText().toString())));
                    startActivity(callIntent);
                }
            }
        });

        // Blurs the activity's root view behind the dialog; the dismiss listener removes the blur,
        // whether the dialog closed by a pick, back or an outside tap.
        Blurry.with(getActivity()).radius(25).sampling(2).onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
            }
        });

    }

    /**
     * Backs the number dialog's list. Each row inflates a fresh view with the number and, when
     * action is 0, a message icon that opens an SMS compose screen for that number. getItem and
     * getItemId return placeholders, so callers read the number from the row view.
     */
    public class Adapter_phno extends BaseAdapter {
        private Context context;
        private List<String> phno = new ArrayList<>();
        int action;
        String color;

        public Adapter_phno(Context context, List<String> phno, int action,String color) {
            this.context = context;
            this.phno = phno;
            this.action = action;
            this.color=color;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return this.phno != null ? this.phno.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call, and the recycled view argument is ignored.
            View v = inflater.inflate(R.layout.phnolist_item, null);
            final ViewHolderItem viewHolder = new ViewHolderItem(this);
            viewHolder.messageIcon = (ImageView) v.findViewById(R.id.img_msg);
            viewHolder.callIcon = (ImageView) v.findViewById(R.id.img_call);
            viewHolder.phoneText = (TextView) v.findViewById(R.id.txt_ph);
            v.setTag(viewHolder);

            viewHolder.phoneText.setText(phno.get(i));

            if (action == 0) {
                viewHolder.messageIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.messageIcon.setVisibility(View.INVISIBLE);
            }
            viewHolder.messageIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An "sms" URI with the number as its scheme-specific part, opened with
                    // ACTION_VIEW.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", viewHolder.phoneText.getText().toString(), null));
                    startActivity(sendIntent);
                }
            });
            return v;
        }

        /**
         * Holds a row's views and is stored as the row's tag.
         */
        class ViewHolderItem {
            final Adapter_phno adapter;
            TextView phoneText;
            ImageView callIcon, messageIcon;

            ViewHolderItem(Adapter_phno adapter) {
                this.adapter = adapter;
            }
        }
    }
    /**
     * Crops a bitmap to a circle. A filled circle is drawn first, and with SRC_IN the bitmap then
     * keeps pixels only where the circle is opaque. Both are offset by 4 px, and the output is 14
     * px wider and 13 px taller than the input. A 100 x 80 input gives radius 40, centre (54, 44)
     * and a 114 x 93 output.
     */
    private Bitmap roundbmp(Bitmap bm)
    {
        int sqWidth = bm.getWidth();
        int sqHeight = bm.getHeight();
        int new_radious = Math.min(sqHeight/2, sqWidth/2);
        Bitmap outImg = Bitmap.createBitmap(sqWidth + 14, sqHeight + 13, Bitmap.Config.ARGB_8888);

        Paint pnt = new Paint();
        pnt.setAntiAlias(true);

        Canvas c = new Canvas(outImg);
        // Clears the new bitmap to full transparency, so everything outside the circle stays
        // see-through.
        c.drawARGB(0,0,0,0);
        pnt.setStyle(Paint.Style.FILL);
        c.drawCircle(sqWidth/2 + 4,sqHeight/2 + 4,new_radious,pnt);
        pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bm, 4,4,pnt);
        pnt.setXfermode(null);
        pnt.setStyle(Paint.Style.STROKE);
        pnt.setColor(Color.TRANSPARENT);
        pnt.setStrokeWidth(1);
        c.drawCircle(sqWidth/2 + 4,sqHeight/2 + 4,new_radious,pnt);
        return outImg;
    }


    /**
     * Returns the thumbnail URI when the contact has one, otherwise the full photo URI, otherwise
     * null. With several rows, the last row wins. A null key returns null without querying.
     */
    public String getPhotoUri(String lookupKey) {
        String photo = null;
        String photo_thumb=null;
        if (lookupKey != null) {
            Cursor cursor = getActivity().getContentResolver().query(
                    Contacts.CONTENT_URI,
                    new String[]{Contacts.PHOTO_URI,Contacts.PHOTO_THUMBNAIL_URI},
                    Contacts.LOOKUP_KEY + " = ?",
                    new String[]{lookupKey}, null
            );
            // Reads every matching row, and each row overwrites the previous values.
            while (cursor.moveToNext()) {
                photo =
                        cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
                photo_thumb =
                        cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
            }
            if(photo_thumb!=null){
                photo=photo_thumb;
            }
            cursor.close();
        }

        return photo;
    }

    /**
     * Only exact duplicates are dropped here; numbers that differ only by formatting are merged by
     * the caller.
     */
    private ArrayList<String> getmultiPhoneNumbers(String lookupKey) {
        ArrayList<String> numbers = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();
        // Queries all columns of the phone rows that share the lookup key, sorted by display name;
        // only the NUMBER column is read.
        Cursor phones = cr.query(Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " =? ", new String[]{lookupKey}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        while (phones.moveToNext()) {
            if(!(numbers.contains(phones.getString(phones.getColumnIndex(Phone.NUMBER))))){
                numbers.add(phones.getString(phones.getColumnIndex(Phone.NUMBER)));
            }
        }
        phones.close();
        return numbers;
    }
    /**
     * Input filter that drops every '-' from inserted text, so typing or pasting "555-12" inserts
     * "55512". Because the returned value is rebuilt from source characters, any spans on the
     * insertion are lost.
     */
    public class InputFilterReservedCharacters implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence ret = "";
            // A deletion has an empty source range and gets "" back, which lets it through
            // unchanged.
            if(end > start) {
                try {
                    for (int cnt=start; cnt < end; ++ cnt)
                    {
                        if (source.charAt(cnt) != '-')
                        {
                            ret = "" + ret + source.charAt(cnt);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
            return ret;
        }
    }
    /**
     * Walks the view tree depth first, from the last child back, and colours every TextView
     * descendant, including subclasses such as EditText and Button. Plain ViewGroups are entered
     * but not coloured. The colour string must parse with Color.parseColor, otherwise it throws.
     */
    public void recursiveLoopChildren(ViewGroup parent, String color) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {

                recursiveLoopChildren((ViewGroup) child, color);

            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(Color.parseColor(color));
            }
        }
    }

    /**
     * Hides all nine slot icons, so a slot removed from the table disappears on the next refresh.
     */
    private void hideAllImage() {
        ((ImageView) rootView.findViewById(R.id.img_speed1)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed2)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed3)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed4)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed5)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed6)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed7)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed8)).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.img_speed9)).setVisibility(View.GONE);
    }
    /**
     * Refreshes the slot icons: it hides them all, then shows one for each tblspeeddial row whose
     * dial_no is "1" to "9", using the contact photo for its stored number. Other dial_no values
     * are skipped. The database is closed on both branches.
     */
    private void checkSpeedDial() {
        hideAllImage();
        DataBase db = new DataBase(getActivity());
        db.open();
        Cursor allRecord = db.fetchAll("tblspeeddial");
        Log.i("cursor.getCount()",""+allRecord.getCount());
        if (allRecord != null && allRecord.getCount() > 0) {
            while (allRecord.moveToNext()) {
                // The slot digit picks the CircleImageView for key 1 to 9.
                switch (allRecord.getString(allRecord.getColumnIndex("dial_no"))) {
                    case "1":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed1)));
                        break;
                    case "2":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed2)));
                        break;
                    case "3":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed3)));
                        break;
                    case "4":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed4)));
                        break;
                    case "5":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed5)));
                        break;
                    case "6":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed6)));
                        break;
                    case "7":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed7)));
                        break;
                    case "8":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed8)));
                        break;
                    case "9":
                        retrieveContactPhoto(allRecord.getString(allRecord.getColumnIndex("number")),((CircleImageView) rootView.findViewById(R.id.img_speed9)));
                        break;
                }
            }

            db.close();
        } else {
            db.close();
        }
    }

    /**
     * Finds the contact for the number through PhoneLookup, then loads its photo stream. If the
     * contact has no photo, the default contact icon is used. The icon is made visible only when a
     * contact matched, so a slot with an unknown number stays hidden. Read errors are printed.
     */
    private void retrieveContactPhoto(String number, ImageView img) {
        Bitmap photo = null;
        try {
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor contact = getActivity().getContentResolver().query(phoneUri, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID}, null, null, null);
            String id = "";
            if (contact.moveToFirst())

            {
                contact.moveToFirst();
                id = contact.getString(contact.getColumnIndex(ContactsContract.Data._ID));
            }
            // id keeps its initial "" when the lookup returned no row, and then nothing is shown.
            if (id != "") {
                // The lookup row's _ID is used as the contact id for the photo stream.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));
                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(photo);
                } else {
                    photo = BitmapFactory.decodeResource(getResources(), R.drawable.contacticon_dialer);
                    img.setImageBitmap(photo);
                }
                img.setVisibility(View.VISIBLE);
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Reads a string from the "pref" shared preferences and falls back to "0", so the theme parse
     * below gets theme 0 when nothing is stored.
     */
    private String getpreferences(String key) {
        return getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, "0");
    }
    /**
     * Formatting is off unless the "formate" preference was saved as true.
     */
    private Boolean getformate(String key) {
        return getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * _Number holds the raw typed characters, or the number filled into the field. Each key
     * appends to it, rewrites the field, and moves the cursor to the end so the next character
     * goes last.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.lout_num0) {
            _Number = _Number + "0";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());

        } else if (v.getId() == R.id.lout_num1) {

            _Number = _Number + "1";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());

        }
        else if(v.getId()==R.id.lout_num2){

            _Number = _Number + "2";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());
        }

        else if(v.getId()==R.id.lout_num3){

            _Number = _Number + "3";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());
        }
        else if(v.getId()==R.id.lout_num4){

            _Number = _Number + "4";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());
        }

        else if(v.getId()==R.id.lout_num5) {

            _Number = _Number+"5";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());

        }
        else if(v.getId() ==R.id.lout_num6) {

            _Number =  _Number+ "6";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());
        }
        else if(v.getId()==R.id.lout_num7){

            _Number =  _Number + "7";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());
        }
        else if(v.getId()==R.id.lout_num8) {

            _Number = _Number+"8";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());

        }
        else if(v.getId()==R.id.lout_num9) {

            _Number = _Number+"9" ;
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());

        }
        else if(v.getId()==R.id.lout_numphash){
            // Unlike the other keys, # is appended to the field's current text, which can include
            // formatting dashes, rather than rebuilding the field from _Number.
            _Number=_Number+"#";
            _Num.setText(_Num.getText().append("#"));
            _Num.setSelection(_Num.getText().length());


        } else if(v.getId()==R.id.lout_numstar){
            _Number=_Number+"*";
            _Num.setText(_Number);
            _Num.setSelection(_Num.getText().length());
            } else if (v.getId() == R.id.num) {

                // Tapping the field keeps the soft keyboard hidden and closes it if it was open,
                // so the pad stays the only input.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_Num.getWindowToken(), 0);
            }
        else if(v.getId()==R.id.img_delete) {
            // Deletion works on the displayed text, so with formatting on the removed character
            // can be a dash: "555-1" becomes "555-". _Number is then set to the shortened display
            // text.
            String text = _Num.getText().toString();
            if(text.length()>0){
                _Number = text.substring(0, text.length() - 1);
                _Num.setText(text.substring(0, text.length() - 1));
                _Num.setSelection(_Num.getText().length());
            }else{
                _Text_contact_name.setText("");
                _Text_contact_no.setText("");

            }
        }
            else if (v.getId() == R.id.lout_call_accept) {

                // The call button on an empty field fills in the last outgoing number for redial.
                // Without READ_CALL_LOG it requests the permission with code 1 and fills nothing
                // on this press.
                if (_Num.getText().toString().equalsIgnoreCase("")) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALL_LOG}, 1);
                    } else {
                        _Num.setText(CallLog.Calls.getLastOutgoingCall(getActivity().getApplicationContext()));
                        _Number = _Num.getText().toString();
                    }
                } else {

                    // Input of any length other than 1 is dialled as typed. A single character is
                    // treated as a speed-dial slot: checkdialer loads the slot's stored number
                    // into _Speed_Dial_Number, and callSim1 dials it, so "3" dials the number
                    // saved for key 3.
                    if (_Num.getText().toString().length() != 1) {
                        _Speed_Dial_Number=_Num.getText().toString();
                        sendCAll();
                    } else {
                        if (checkdialer(_Num.getText().toString())) {
                            callSim1();
                        } else {
                            Toast.makeText(getActivity(), "Unable to call enter valid number", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        }


    /**
     * Dials _Speed_Dial_Number only when TelephonyInfo reports SIM 1 ready; otherwise, or on any
     * exception, it shows a toast and places no call.
     */
    private void callSim1() {

        try {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
            if (telephonyInfo.isSIM1Ready()) {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + Uri.encode(_Speed_Dial_Number)));
                startActivity(callIntent);
            } else {
                Toast.makeText(
                        getActivity(),
                        "Mobile network not available", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to call right now try again", Toast.LENGTH_SHORT).show();

        }

    }

    public static void onBackPressed()
    {
    }


    /**
     * Uri.encode turns '#' into %23, so a code such as "*#06#" stays in the tel URI instead of
     * being read as a fragment.
     */
    @SuppressLint("ServiceCast")
    private void sendCAll() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+Uri.encode(_Num.getText().toString())));
        startActivity(callIntent);
    }

    /**
     * Builds the cursor for each filter pass. An empty filter returns every phone row whose
     * contact has a number, sorted by name. A non-empty filter returns rows whose name matches the
     * keypad pattern or whose number contains the typed text. Every result also rebuilds
     * _Name_list in row order.
     */
    @Override
    public Cursor runQuery(CharSequence filter) {
        String selection = "";
        String[] selectionArgs = null;
        // Set on every call, so the has_phone_number condition is always part of the query.
        _Isphno = true;
        if (filter == null || filter.length() == 0) {
            if (_Isphno) {
                if(_Isfavcontact) {
                    _Cursor_item = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _PROJECTION, "has_phone_number = 1", null, "starred DESC, " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                }else{
                    _Cursor_item = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _PROJECTION, "has_phone_number = 1", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                }
            } else {
                if(_Isfavcontact) {
                    _Cursor_item = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _PROJECTION, "", null, "starred DESC, " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                }else{
                    _Cursor_item = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _PROJECTION, "", null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                }
            }

            _Name_list.clear();
            // Reads the name of every row to fill _Name_list; the loop leaves the cursor past its
            // last row.
            while (_Cursor_item.moveToNext()) {

                // Column 2 of _PROJECTION is DISPLAY_NAME.
                String nam = _Cursor_item.getString(2);
                if (nam == null) {
                    nam = "";
                }

                _Name_list.add(nam);
            }
            return _Cursor_item;

        }

        String escapedString = null;


        String[] chararray = getResources().getStringArray(R.array.textformat);
        StringBuilder escapeStringBuffer = new StringBuilder();


        // Keypad digits become their letter patterns so names can be matched with GLOB
        String filterString = filter.toString();
        int filterStringLength = filterString.length();
        for (int i = 0; i < filterStringLength; i++) {
            final char currentChar = filterString.charAt(i);
            // A digit d appends entry d of R.array.textformat. '+' is kept as it is, and any other
            // character becomes a two-case class such as "[aA]", because GLOB compares
            // case-sensitively. The brackets also make GLOB wildcards such as '*' match only
            // themselves.
            if (currentChar >= '0' && currentChar <= '9') {
                escapeStringBuffer.append(chararray[currentChar - '0']);
            } else if (currentChar == '+') {
                escapeStringBuffer.append(currentChar);
            } else {
                escapeStringBuffer.append("[" + Character.toLowerCase(currentChar) + Character.toUpperCase(currentChar) + "]");
            }

        }

        escapedString = escapeStringBuffer.toString();

        if (_Isphno) {
            // AND binds tighter than OR, so this reads as (has a number AND name matches) OR
            // number contains the text. For "55", the second argument is "%55%", which matches any
            // number containing 55.
            selection = "(has_phone_number = 1) AND (display_name GLOB ?) OR (data1 LIKE ?)";
        } else {
            selection = "(display_name GLOB ?) OR (data1 LIKE ?)";
        }

        if (_Isphno) {
            selectionArgs = new String[]{"*" + escapedString + "*", "%" + filterString + "%"};
        } else {
            selectionArgs = new String[]{"*" + escapedString + "*", "%" + filterString + "%"};
        }
        StringBuilder sortBuilder = new StringBuilder();
        sortBuilder.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // Filtered results are sorted by name only, without the starred-first option used for the
        // empty filter.
        _Cursor_item = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, _PROJECTION, selection, selectionArgs, sortBuilder.toString());
        _Name_list.clear();
        while (_Cursor_item.moveToNext()) {

            String nam = _Cursor_item.getString(2);
            if (nam == null) {
                nam = "";
            }

            _Name_list.add(nam);
        }
        return _Cursor_item;
    }


    /**
     * slot is the speed-dial digit. Remove deletes its tblspeeddial row and refreshes the icons. Change
     * opens Add_To_SpeedDial in change mode with request code 100. The blur is removed on dismiss.
     */
    public void showActionDialog(String slot) {
        Blurry.with(getActivity()).radius(25).sampling(2).onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
        new MaterialDialog.Builder(getActivity())
                .title("Speed Dial")
                .content("Select an option to change or remove " + _Speed_Dial_Number+" speed dial contact.")
                .positiveText("Remove")
                .positiveColor(Color.parseColor("#FD6651"))
                .negativeText("Change")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DataBase db = new DataBase(getActivity());
                    db.open();
                    // Deletes the row whose dial_no equals the slot digit. The result picks the
                    // toast, and checkSpeedDial then redraws the icons.
                    Boolean deleteSpeed = db.delete_block("tblspeeddial", "dial_no" + " = '" + slot + "'", null);
                    db.close();
                    if (deleteSpeed) {
                        Toast.makeText(getActivity(), "Removed from speed dial", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Remove failed!", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    checkSpeedDial();
                }
            }

                )
            .onNegative(new MaterialDialog.SingleButtonCallback()
    {
        @Override
        public void onClick (MaterialDialog dialog, DialogAction which){
        Intent intent = new Intent(getActivity(), Add_To_SpeedDial.class);
        intent.putExtra("type", "change");
        intent.putExtra("num", slot);
        // Request code 100 makes onActivityResult refresh the icons when the editor returns.
        startActivityForResult(intent, 100);
        dialog.dismiss();
    }
}

    )
            .dismissListener(new DialogInterface.OnDismissListener()

    {
        @Override
        public void onDismiss (DialogInterface dialogInterface){
        Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
    }
    }

            ).

    show();
}

    /**
     * Refreshes the slot icons after the speed-dial editor returns, whatever its result code, so
     * cancelled edits also redraw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            checkSpeedDial();
        }
    }

    /**
     * For keys 1 to 9, a slot that is already stored opens the change or remove dialog, and an
     * empty slot opens Add_To_SpeedDial in add mode with request code 100. Other views fall
     * through and do nothing.
     */
    @Override
    public boolean onLongClick(View view) {
        Intent intent = new Intent(getActivity(), Add_To_SpeedDial.class);
        if (view.getId() == R.id.lout_num1) {
            if (checkdialer("1")) {
                showActionDialog("1");
            } else {
                intent.putExtra("num", "1");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }

        } else if (view.getId() == R.id.lout_num2) {
            if (checkdialer("2")) {
                showActionDialog("2");
            } else {
                intent.putExtra("num", "2");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.lout_num3) {
            if (checkdialer("3")) {
                showActionDialog("3");
            } else {
                intent.putExtra("num", "3");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.lout_num4) {
            if (checkdialer("4")) {
                showActionDialog("4");
            } else {
                intent.putExtra("num", "4");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.lout_num5) {
            if (checkdialer("5")) {
                showActionDialog("5");
            } else {
                intent.putExtra("num", "5");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.lout_num6) {
            if (checkdialer("6")) {
                showActionDialog("6");
            } else {
                intent.putExtra("num", "6");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.lout_num7) {
            if (checkdialer("7")) {
                showActionDialog("7");
            } else {
                intent.putExtra("num", "7");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.lout_num8) {
            if (checkdialer("8")) {
                showActionDialog("8");
            } else {
                intent.putExtra("num", "8");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        } else if (view.getId() == R.id.lout_num9) {
            if (checkdialer("9")) {
                showActionDialog("9");
            } else {
                intent.putExtra("num", "9");
                intent.putExtra("type", "add");
                startActivityForResult(intent, 100);
            }
        }
        // Returning true consumes the long press, so no digit is typed on release.
        return true;
    }


    /**
     * Returns true when tblspeeddial has a row for the slot digit, and as a side effect stores
     * that row's number in _Speed_Dial_Number. The database is closed on every return path.
     */
    private boolean checkdialer(String num) {
        DataBase db = new DataBase(getActivity());
        db.open();
        Cursor check = db.fetch("tblspeeddial", "dial_no='" + num + "'");
        if (check != null && check.getCount() > 0) {
            if (check.moveToFirst()) {
                _Speed_Dial_Number = check.getString(check.getColumnIndex("number"));
                db.close();
                return true;
            } else {
                db.close();
                return false;
            }
        } else {
            db.close();
            return false;
        }
    }

    /**
     * colorIndex indexes Themehelper.info_icon_color. MULTIPLY tints the drawable's own pixels with
     * that colour.
     */
    private Drawable getdrawable(int colorIndex, int id) {
        Drawable mDrawable = getResources().getDrawable(id);
        getpreferences(pref_keys.infotext_color);
        mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(Themehelper.info_icon_color[colorIndex]), PorterDuff.Mode.MULTIPLY));
        return mDrawable;
    }


    /**
     * Reads the dialer theme preference, and theme 0 sets the panel backgrounds, overlay,
     * separator and text colours. Any other value leaves the layout's own colours. After the
     * switch, the more icon is always replaced by the white icon tinted with info_icon_color[0],
     * overriding the black icon set in case 0.
     */
    private void setdialertheme(RelativeLayout[] num, RelativeLayout[] layout) {
        int theme = Integer.parseInt(getpreferences(pref_keys.dialer_theme));
        switch (theme) {
            case 0:
                for (RelativeLayout rel : layout) {
                    rel.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
                }
                _Text_close.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
                // A translucent black ARGB colour: alpha 0x50 is about 31 percent opacity, which
                // dims the content behind the overlay.
                _Rel_detail.setBackgroundColor(Color.parseColor("#50000000"));
                _view_setting.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
                _IMG_more.setImageResource(R.drawable.ic_more_horiz_black_48dp);
                _Rel_dialer.setBackgroundColor(Color.TRANSPARENT);
                _Num.setTextColor(Color.parseColor(Themehelper.text_color[0]));
                _Text_contact_name.setTextColor(Color.parseColor(Themehelper.text_color[0]));
                break;

        }
        _IMG_more.setImageDrawable(getdrawable(0,R.drawable.ic_more_horiz_white_48dp));


    }


    /**
     * Offers two choices for the typed number, with dashes stripped. "Create New Contact" sends
     * ACTION_INSERT on the contacts URI with the number as the phone extra. "Add To Existing
     * Contact" sends ACTION_INSERT_OR_EDIT with the person item type, which lets the user pick a
     * contact to add the number to.
     */
    private void ActionSheetDialogNoTitle() {
        final String[] stringItems = {"Create New Contact", "Add To Existing Contact"};
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), stringItems, _Rel_main);
        dialog.isTitleShow(false).show();
        dialog.cancelText("Cancel");

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                String names = stringItems[position];
                if (names.equalsIgnoreCase("Create New Contact"))

                {
                    try {
                        Intent intent = new Intent(Intent.ACTION_INSERT,
                                ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, _Num.getText().toString().replace("-", "").trim());
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT,
                                ContactsContract.Contacts.CONTENT_URI);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, _Num.getText().toString().replace("-", "").trim());
                        startActivity(intent);
                    }
                } else if (names.equalsIgnoreCase("Add To Existing Contact")) {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, _Num.getText().toString().replace("-", "").trim());
                    intent.setType("vnd.android.cursor.item/person");

                    startActivity(intent);
                }
                dialog.dismiss();
            }


        });
    }


    /**
     * Shows a sheet with the two SIM labels and dials the number with the chosen position as the
     * slot index, so the first label gives slot 0. If either label is missing, both are reset to
     * the plain pair. Dismissing the sheet clears _click and removes the blur.
     */
    private void ActionSheetDialog_call(String phoneNumber) {
        if(_SIM_NAME[0]==null || _SIM_NAME[1]==null) {
            _SIM_NAME[0] = "SIM 1";
            _SIM_NAME[1] = "SIM 2";
        }
        Blurry.with(getActivity()).radius(25).sampling(2).onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), _SIM_NAME, _Rel_main);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                makecall(position, phoneNumber);
                dialog.dismiss();
            }


        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                _click=false;
                Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());

            }
        });

    }

    /**
     * Puts the SIM slot in the "com.android.phone.extra.slot" extra of an ACTION_CALL intent.
     * Without CALL_PHONE it requests the permission with code 1 and places no call on this
     * attempt.
     */
    private void makecall(int sim, String number) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.putExtra("com.android.phone.extra.slot", sim);
        intent.setData(Uri.parse("tel:" + Uri.encode(number)));
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            startActivity(intent);
        }

    }

    private BounceTopEnter _mBasIn;
    private SlideBottomExit _mBasOut;
}
