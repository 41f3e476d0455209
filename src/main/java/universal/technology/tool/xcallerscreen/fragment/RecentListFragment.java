/*
 * Shows the device call log as a swipeable list with All and Missed tabs. From it the user can
 * place a call, delete one entry or clear the whole log, and the screen takes its colors from
 * Themehelper. Every reload takes the same path: the shared _Allrecentlist is cleared, a
 * RecentArraylist adapter is rebuilt with a 1 or 0 mode flag, and the list is hidden. RecentLoad
 * then fills the list, and its onPostExecute rebuilds the adapter, updates the empty text and
 * toolbar, and shows the list again. The text of the Edit/Done label doubles as the mode state:
 * listeners pass 0 while it reads Done and 1 otherwise. Tapping a row calls the number directly
 * or, on a ready dual-SIM device, first shows a SIM picker.
 */
package universal.technology.tool.xcallerscreen.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.MaterialDialog;
import com.wang.avi.AVLoadingIndicatorView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.RecentArraylist;
import universal.technology.tool.xcallerscreen.helpers.CallLogEntry;
import universal.technology.tool.xcallerscreen.helpers.GetAllrecentitems;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.other.DilerHolderMain;
import universal.technology.tool.xcallerscreen.other.TelephonyInfo;

/**
 * The fragment registers itself as the SegmentedGroup's checked-change listener. Its own
 * onItemClick is empty because rows get a separate anonymous listener in onCreateView.
 */
public class RecentListFragment extends Fragment implements AdapterView.OnItemClickListener ,RadioGroup.OnCheckedChangeListener {
    private SwipeMenuListView _SwipeLIstview;
    SwipeMenuCreator _Swipecreator;
    SegmentedGroup _Segmented;
    RadioButton _RadioAll, _RadioMissed;
    TextView _Text_nomissed, _Edit, _Allclear;
    ArrayList<CallLogEntry> _Allrecentlist;
    private RecentArraylist _recentlistHelper;
    RelativeLayout _Rel_root, _Rel_recent_toolbar, _Rel_helper;
    Typeface _ios;
    private BounceTopEnter _mBasIn;
    private SlideBottomExit _mBasOut;
    View _view_setting;
    ImageView _IMG_refresh;
    /**
     * Holds the two labels shown in the SIM picker. It has exactly two slots, one per sheet row,
     * and the sheet index later becomes the call's slot extra.
     */
    String[] _SIM_NAME = new String[2];
    /**
     * _click blocks a second tap from starting another call while one is being set up. _isrefresh
     * is set by the refresh icon and is consumed once by RecentLoad.onPostExecute to show the
     * refreshed toast.
     */
    Boolean _click = false, _isrefresh = false;
    /**
     * Set each time onCreateView runs, so getInstance returns the most recently created fragment.
     * It returns null before the first view is built.
     */
    static RecentListFragment _mInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_recent, container, false);
        // The font is loaded from the app assets and applied only to the empty-state text.
        _ios = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueLTStd-Lt-large-less-greater.otf");
        // Publishes this fragment through getInstance so other classes can reach it, for example
        // to call refereshAll.
        _mInstance = this;
        _Segmented = (SegmentedGroup) v.findViewById(R.id.segmented);
        _RadioAll = (RadioButton) v.findViewById(R.id.all);
        _RadioMissed = (RadioButton) v.findViewById(R.id.missed);
        _Text_nomissed = ((TextView) v.findViewById(R.id.nomissed));
        _Edit = ((TextView) v.findViewById(R.id.Edit));
        _Allclear = (TextView) v.findViewById(R.id.txt_allclear);
        _Text_nomissed.setTypeface(_ios);
        _Rel_root = (RelativeLayout) v.findViewById(R.id.lyout_root);
        _Rel_recent_toolbar = (RelativeLayout) v.findViewById(R.id.lyout_recent_toolbar);
        _Rel_helper = (RelativeLayout) v.findViewById(R.id.lyout_helper);
        _view_setting = v.findViewById(R.id.view_setting);
        _Segmented.setOnCheckedChangeListener(this);
        _mBasIn = new BounceTopEnter();
        _mBasOut = new SlideBottomExit();
        _SwipeLIstview = (SwipeMenuListView) v.findViewById(R.id.listView);
        _IMG_refresh = (ImageView) v.findViewById(R.id.img_refresh);
        _SwipeLIstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The flag is cleared again on every path that finishes a call attempt. For the
                // SIM picker that happens only when the sheet is dismissed, so taps are ignored
                // while it is open.
                if (!_click) {
                    _click = true;
                    try {
                        // The number is read from the row's displayed text in the mob view, not
                        // from the adapter's CallLogEntry.
                        String number = ((TextView) view.findViewById(R.id.mob)).getText().toString();
                        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());

                        try {
                            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
                            boolean isdual = telephonyInfo.isDualSIM();
                            // The picker appears only when both checks pass. A single-SIM device,
                            // or one whose second SIM is not ready, calls straight through
                            // callSIM1.
                            if (isdual && isSIM2Ready) {
                                try {
                                    List<SubscriptionInfo> infoList = null;
                                    // getActiveSubscriptionInfoList needs API 22. Below that,
                                    // infoList stays null, the names are left as they are, and
                                    // ActionSheetDialog_call falls back to the defaults if either
                                    // name is still null.
                                    if (Build.VERSION.SDK_INT >= 22) {
                                        SubscriptionManager mSubscriptionManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                                        infoList = mSubscriptionManager.getActiveSubscriptionInfoList();
                                    }
                                    if (infoList != null && infoList.size() > 0) {
                                        for (int k = 0; k < infoList.size(); ++k) {
                                            SubscriptionInfo subInfo = infoList.get(k);
                                            if (Build.VERSION.SDK_INT >= 22) {
                                                Log.i("carrierName", subInfo.getCarrierName().toString() + "");
                                            }
                                            if (Build.VERSION.SDK_INT >= 22) {
                                                Log.i("mobileNo", subInfo.getNumber() + "");
                                            }
                                            if (Build.VERSION.SDK_INT >= 22) {
                                                // Labels look like "SIM 1 <carrier>". If more than
                                                // two subscriptions are listed, the write at index 2
                                                // throws, and the catch below replaces both names
                                                // with plain "SIM 1" and "SIM 2".
                                                _SIM_NAME[k] = "SIM " + (k + 1) + " " + subInfo.getCarrierName().toString();
                                            }

                                        }
                                    }
                                    ActionSheetDialog_call(number);
                                } catch (NoSuchMethodError | Exception e) {
                                    _SIM_NAME[0] = "SIM 1";
                                    _SIM_NAME[1] = "SIM 2";
                                    ActionSheetDialog_call(number);
                                }
                            } else {
                            callSIM1(number);
                            _click = false;
                            }
                        } catch (Exception e1) {
                            callSIM1(number);
                            _click = false;
                        }
                    } catch (Exception e) {
                        Log.i("", "" + e);
                        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
                        _click = false;
                    }
                }
            }
        });
        // The list starts empty and the adapter is set at once, so the view is attached before the
        // first background load fills it.
        _Allrecentlist = new ArrayList<>();
        _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
        _SwipeLIstview.setAdapter(_recentlistHelper);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) v.findViewById(R.id.prog_loading);
        avi.show();
        // The first load always shows All in mode 1, which matches the Edit label's initial text
        // as read by the other listeners.
        getHistory(1);
        _Swipecreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // The swipe action color comes from the first theme entry. Each row gets one 90 dp
                // Delete action, so its menu index is always 0.
                deleteItem.setBackground(new ColorDrawable(Color.parseColor(Themehelper.delete_text_color[0])));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        _SwipeLIstview.setMenuCreator(_Swipecreator);

        _SwipeLIstview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0 exists, since the creator adds a single Delete item.
                switch (index) {
                    case 0:
                        CallLogEntry logEntry = (CallLogEntry) _recentlistHelper.getItem(position);
                        String Calllogid = logEntry.get_ID();
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG)
                                == PackageManager.PERMISSION_GRANTED) {
                            // The entry is deleted by its call-log _ID, placed inside an IN
                            // clause. If WRITE_CALL_LOG is missing, only a toast is shown, but the
                            // list below is still reloaded.
                            getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " in(" + Calllogid + ")", null);
                        } else {

                            Toast.makeText(getActivity(), "WRITE CALL LOG permission not granted", Toast.LENGTH_SHORT).show();
                        }
                        _Allrecentlist.clear();
                        // The reload keeps the current Edit/Done mode and tab, so the remaining
                        // entries reappear in the same state.
                        if (_Edit.getText().toString().equalsIgnoreCase("Edit")) {
                            _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
                            _SwipeLIstview.setAdapter(_recentlistHelper);
                            if (_RadioAll.isChecked()) {
                                getHistory(1);
                            } else {
                                getmissedlog(1);
                            }
                        } else {
                            _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 0, _SwipeLIstview);
                            _SwipeLIstview.setAdapter(_recentlistHelper);
                            if (_RadioAll.isChecked()) {
                                getHistory(0);
                            } else {
                                getmissedlog(0);
                            }
                        }
                        break;

                }
                return false;
            }
        });
        _Segmented.setOnCheckedChangeListener(this);
        _Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit to Done: the list reloads in mode 0, the Clear button is shown and the
                // refresh icon hidden. Done to Edit reverses all three and reloads in mode 1.
                if (_Edit.getText().toString().equalsIgnoreCase("Edit")) {
                    _Allrecentlist.clear();
                    _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 0, _SwipeLIstview);
                    _SwipeLIstview.setAdapter(_recentlistHelper);
                    if (_RadioAll.isChecked()) {
                        getHistory(0);
                    } else {
                        getmissedlog(0);
                    }
                    _Allclear.setVisibility(View.VISIBLE);
                    _IMG_refresh.setVisibility(View.GONE);
                    _Edit.setText("Done");
                } else {
                    _Allclear.setVisibility(View.GONE);
                    _IMG_refresh.setVisibility(View.VISIBLE);
                    _Edit.setText("Edit");
                    _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
                    _SwipeLIstview.setAdapter(_recentlistHelper);
                    if (_RadioAll.isChecked()) {
                        getHistory(1);
                    } else {
                        getmissedlog(1);
                    }

                }
            }
        });
        _Allclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionDialog();
            }
        });
        _IMG_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag makes the next onPostExecute show a refreshed toast. The tab and mode
                // stay as they are.
                _isrefresh = true;
                if (_Edit.getText().toString().equalsIgnoreCase("Edit")) {
                    try {
                        _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
                        _SwipeLIstview.setAdapter(_recentlistHelper);
                        if (_RadioAll.isChecked()) {
                            getHistory(1);
                            // Setting the already checked button again leaves its state unchanged,
                            // so no second checked-change load is expected. The
                            // NullPointerException catch covers the fields not yet being bound.
                            _RadioAll.setChecked(true);
                        } else {
                            getmissedlog(1);
                            _RadioMissed.setChecked(true);
                        }
                    } catch (NullPointerException e) {
                    }
                } else {
                    try {
                        _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 0, _SwipeLIstview);
                        _SwipeLIstview.setAdapter(_recentlistHelper);
                        if (_RadioAll.isChecked()) {
                            getHistory(0);
                            _RadioAll.setChecked(true);
                        } else {
                            getmissedlog(0);
                            _RadioMissed.setChecked(true);
                        }
                    } catch (NullPointerException e) {
                    }
                }
            }
        });

        setdialertheme();
        return v;
    }

    /**
     * The window is blurred while the confirmation is open, and the dismiss listener removes the
     * blur whichever button closed it.
     */
    public void showActionDialog() {
        Blurry.with(getActivity()).radius(25).sampling(2).onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());

        final MaterialDialog materialDialog = new MaterialDialog(getActivity());
        materialDialog.title("Clear call log").content("Are you sure want to clear call log?").btnText("Yes", "No").showAnim(_mBasIn).dismissAnim(_mBasOut).show();
        materialDialog.setOnBtnClickL(new OnBtnClickL() {
                                          @Override
                                          public void onBtnClick() {
                                              // Without WRITE_CALL_LOG, Yes only asks for the
                                              // permission and closes the dialog. The user must
                                              // confirm again after granting it.
                                              if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG)
                                                      != PackageManager.PERMISSION_GRANTED) {
                                                  ActivityCompat.requestPermissions(
                                                          getActivity(),
                                                          new String[]{Manifest.permission.WRITE_CALL_LOG},
                                                          1);
                                                  materialDialog.dismiss();
                                              } else {
                                                  // A null selection deletes every row in the call
                                                  // log. The list then reloads in mode 1 on the
                                                  // current tab.
                                                  getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
                                                  Toast.makeText(getActivity(), "Call log cleared", Toast.LENGTH_SHORT).show();
                                                  _Allrecentlist.clear();
                                                  _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
                                                  _SwipeLIstview.setAdapter(_recentlistHelper);
                                                  if (_RadioAll.isChecked()) {
                                                      getHistory(1);
                                                  } else {
                                                      getmissedlog(1);
                                                  }

                                                  materialDialog.dismiss();
                                              }
                                          }
                                      }
                , new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        materialDialog.dismiss();
                    }
                });
        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the blur here covers Yes, No and outside dismissal alike.
                Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
            }
        });
    }

    /**
     * Returns whichever fragment last ran onCreateView, or null if none has.
     */
    public static RecentListFragment getInstance() {
        return _mInstance;
    }

    /**
     * Every color is parsed from index 0 of a Themehelper array. DilerHolderMain._view_setting
     * must already be bound when this runs, because it is written here too.
     */
    private void setdialertheme() {
        _Rel_root.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Rel_recent_toolbar.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        DilerHolderMain._view_setting.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
        _view_setting.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
        _Rel_helper.setBackgroundColor(Color.TRANSPARENT);
        _Edit.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
        _Allclear.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
        _Segmented.setTintColor(Color.parseColor(Themehelper.info_text_color[0]));
        // The white refresh icon is converted to a bitmap and recolored to the theme's info text
        // color, so it matches the Edit and Clear text.
        Bitmap whiteIcon = Util.convertDrawableToBitmap(getResources().getDrawable(R.drawable.ic_refresh_white_48dp));
        Bitmap refreshIcon = Util.changeImageColor(whiteIcon, Color.parseColor(Themehelper.info_text_color[0]));
        _IMG_refresh.setImageBitmap(refreshIcon);
    }


    /**
     * Both branches start the same tel: ACTION_CALL intent; the SIM 1 ready check only decides
     * which failure toast is shown. Request code 1 is passed, but no result handling appears here.
     */
    private void callSIM1(String number) {
        try {
            TelephonyInfo info = TelephonyInfo.getInstance(getActivity());
            if (info.isSIM1Ready()) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                // Encoding the number keeps characters such as # intact inside the tel: URI.
                phoneIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
                startActivityForResult(phoneIntent, 1);
            } else {
                try {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
                    startActivityForResult(phoneIntent, 1);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Mobile network not available", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to call try again later", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The dp value is converted with the screen density. For example, 90 dp at a density of 2.0
     * gives 180 px, truncated to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    /**
     * Clears the list and hides it behind an empty adapter. The list becomes visible again only in
     * RecentLoad.onPostExecute. The 0 argument asks for all recents.
     */
    private void getHistory(int editdone) {
        // Clearing the list and hiding the view before the load starts means a stale list is never
        // shown while RecentLoad runs.
        _Allrecentlist.clear();
        _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, editdone, _SwipeLIstview);
        _SwipeLIstview.setAdapter(_recentlistHelper);
        _SwipeLIstview.setVisibility(View.GONE);
        new RecentLoad(0, editdone).execute();

    }

    /**
     * Mirrors getHistory with type 1 for missed calls. Setup failures are caught here and reported
     * with a toast instead of propagating to the caller.
     */
    private void getmissedlog(int editdone) {
        try {
            _Allrecentlist.clear();
            _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, editdone, _SwipeLIstview);
            _SwipeLIstview.setAdapter(_recentlistHelper);
            _SwipeLIstview.setVisibility(View.GONE);
            new RecentLoad(1, editdone).execute();
        } catch (Exception e) {
            Log.i("err", "" + e);
            Toast.makeText(getActivity(), "Something went wrong try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching tabs always leaves Done mode: the label, Clear button and refresh icon are
        // reset before the new tab loads in mode 1.
        if (_Edit.getText().toString().equalsIgnoreCase("Done")) {
            _Edit.setText("Edit");
            _Allclear.setVisibility(View.GONE);
            _IMG_refresh.setVisibility(View.VISIBLE);
        }
        if (checkedId == R.id.all) {
            _Allrecentlist.clear();
            // The adapter is rebuilt here and again inside getHistory or getmissedlog. Only the
            // final load's adapter remains once onPostExecute runs.
            _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
            _SwipeLIstview.setAdapter(_recentlistHelper);
            getHistory(1);
        } else {
            _Allrecentlist.clear();
            _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
            _SwipeLIstview.setAdapter(_recentlistHelper);
            getmissedlog(1);
        }
    }

    private void ActionSheetDialog_call(final String number) {
        // If either name is missing, both are reset. For example, with one subscription slot 1
        // stays null, so the carrier label in slot 0 is replaced by "SIM 1" as well.
        if (_SIM_NAME[0] == null || _SIM_NAME[1] == null) {
            _SIM_NAME[0] = "SIM 1";
            _SIM_NAME[1] = "SIM 2";
        }
        Blurry.with(getActivity()).radius(25).sampling(2).onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
        // The sheet is anchored to the root layout and shows the two SIM labels. The tapped index,
        // 0 or 1, is passed on to makecall.
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity(), _SIM_NAME, _Rel_root);
        actionSheetDialog.isTitleShow(false).show();
        actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                makecall(i, number);
                actionSheetDialog.dismiss();
            }
        });
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
                } catch (Exception e) {
                    Log.i("eee", "" + e);
                }
                // Releasing the tap guard in the dismiss listener covers both choosing a SIM and
                // cancelling the sheet.
                _click = false;
            }
        });
    }

    /**
     * slot is the tapped sheet index, 0 or 1, and is passed as the slot extra. Without
     * CALL_PHONE, this only requests the permission and places no call.
     */
    private void makecall(int slot, String _phone) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.putExtra("com.android.phone.extra.slot", slot);
        intent.setData(Uri.parse("tel:" + Uri.encode(_phone)));
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);

        } else {
            startActivity(intent);
        }

    }

    /**
     * Reads from the private "pref" file and returns "0" when the key is absent.
     */
    private String getpreferences(String key) {
        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(key, "0");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * recentormissed picks the log type passed to GetAllrecentitems.getAll: 0 for all, 1 for
     * missed. editordone is only forwarded to the rebuilt adapter. The work runs on the shared
     * fragment fields, not on a copy.
     */
    public class RecentLoad extends AsyncTask<Void, Integer, Void> {

        /**
         * Declared but not assigned or read by the task.
         */
        MatrixCursor cursor;
        int recentormissed, editordone;

        public RecentLoad(int recentmissed, int editdone) {
            recentormissed = recentmissed;
            editordone = editdone;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (getActivity() != null) {
                // The call log is read inside a runnable on the UI thread rather than on the
                // worker thread. Because it is queued before doInBackground returns, it is ahead
                // of onPostExecute on the main queue, so the list is filled before the adapter is
                // rebuilt. It replaces what the list holds, so a load started right after another
                // leaves one copy of the entries.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            _Allrecentlist.clear();
                            _Allrecentlist.addAll(new GetAllrecentitems(getActivity()).getAll(recentormissed));
                        } catch (NullPointerException e) {
                            Log.i("", "" + e);
                        }
                    }
                });
            } else {
                try {
                    _Allrecentlist.addAll(new GetAllrecentitems(getActivity()).getAll(recentormissed));
                } catch (NullPointerException e) {
                    Log.i("", "" + e);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is rebuilt over the now-filled list with the mode chosen when the load
            // started, not the label's current text.
            _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, editordone, _SwipeLIstview);
            _SwipeLIstview.setAdapter(_recentlistHelper);
            if (recentormissed == 0) {
                // With an empty log, Edit, Clear and refresh are all hidden. Only the "No Recents"
                // text remains until a later load finds entries.
                if (_Allrecentlist.size() == 0) {
                    _Text_nomissed.setText("No Recents");
                    _Text_nomissed.setVisibility(View.VISIBLE);
                    _Allclear.setVisibility(View.GONE);
                    _IMG_refresh.setVisibility(View.GONE);
                    _Edit.setVisibility(View.GONE);
                } else {
                    _Text_nomissed.setVisibility(View.GONE);
                    _Edit.setVisibility(View.VISIBLE);
                    // The refresh icon returns only while the label reads Edit. In Done mode the
                    // Clear button takes its place.
                    if (_Edit.getText().toString().equalsIgnoreCase("Edit")) {
                        _IMG_refresh.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Same empty-state handling as the All tab, with "No Missed" as the text.
                if (_Allrecentlist.size() == 0) {
                    _Text_nomissed.setText("No Missed");
                    _Text_nomissed.setVisibility(View.VISIBLE);
                    _Allclear.setVisibility(View.GONE);
                    _Edit.setVisibility(View.GONE);
                    _IMG_refresh.setVisibility(View.GONE);
                } else {
                    _Text_nomissed.setVisibility(View.GONE);
                    _Edit.setVisibility(View.VISIBLE);
                    if (_Edit.getText().toString().equalsIgnoreCase("Edit")) {
                        _IMG_refresh.setVisibility(View.VISIBLE);
                    }

                }

            }
            if (_isrefresh) {
                try {
                    Toast.makeText(getActivity(), "Recent refreshed", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.i("", "" + e);
                }
                // The toast is shown once per refresh tap. Resetting the flag keeps later tab or
                // edit reloads silent.
                _isrefresh = false;
            }
            // This undoes the hide done in getHistory or getmissedlog. Until this point the list
            // stays invisible.
            _SwipeLIstview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always shows All in mode 1, whatever mode is passed in. If Missed was selected, checking All
     * also fires onCheckedChanged, which resets the Edit label and starts another load. A
     * NullPointerException, for example before the view exists, is swallowed.
     */
    public void refereshAll(int editordone) {
        try {
            _Allrecentlist.clear();
            _recentlistHelper = new RecentArraylist(getActivity(), _Allrecentlist, 1, _SwipeLIstview);
            _SwipeLIstview.setAdapter(_recentlistHelper);
            getHistory(1);
            _RadioAll.setChecked(true);
        } catch (NullPointerException e) {
        }
    }

}
