/*
 * Shows the device's phone contacts as a sticky-header list with a search box, a side letter bar
 * and a row for the user's own number, and it places calls from that list. The adapter
 * (CursorListHelper) draws rows from the cursor that runQuery returns whenever its filter runs
 * with the search text. runQuery also refills _Name_list, which is the same list object the
 * adapter was given. Tapping a row opens ContactFullInfo, or, when the directcall preference is
 * on, collects the contact's distinct numbers and either calls at once, offers a SIM picker, or
 * shows a number-picker dialog. The _click flag guards against repeated taps while a call path is
 * running, and settings are kept in the private "pref" SharedPreferences file.
 */
package universal.technology.tool.xcallerscreen.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.Alphabethelper;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;
import universal.technology.tool.xcallerscreen.other.ContactFullInfo;
import universal.technology.tool.xcallerscreen.other.CursorListHelper;
import universal.technology.tool.xcallerscreen.other.DilerHolderMain;
import universal.technology.tool.xcallerscreen.other.TelephonyInfo;

/**
 * Acts as the FilterQueryProvider, so the adapter's filter calls runQuery to build each cursor. As
 * the TextWatcher it turns search-box edits into filter runs, and as the letter listener it jumps
 * the list to a section.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class ContactListFragment extends Fragment implements
		FilterQueryProvider, TextWatcher,
		Alphabethelper.OnTouchingLetterChangedListener {

	/**
	 * Set in onCreateView only after main() has wired every view, so getInstance returns null
	 * until the first view is created and afterwards returns the most recently created fragment.
	 */
	private static ContactListFragment _mInstance;
	public static final int _Call = 1;
	/**
	 * _Isphno is re-read from the onlynumber preference at the start of every runQuery.
	 * _Isarryname decides whether a search pattern must match from the start of the name (true) or
	 * anywhere in it (false).
	 */
	private boolean _Isphno, _Isarryname, _Iscalllog;
	/**
	 * _Isfavcontact puts starred contacts first in both query paths; _Isarycontact adds
	 * times-contacted and last-contacted ordering, but only to filtered queries.
	 */
	private boolean _Isfavcontact, _Isarycontact;
	Alphabethelper _Alphabethelper;
	private Alphabethelper.OnTouchingLetterChangedListener _OnTouchingLetterChangedListener;
	EditText _EDIT_search;
	StickyListHeadersListView _Stickylist;
	/**
	 * Holds the cursor from the latest runQuery; main and refereshAll pass it to a new
	 * CursorListHelper, and it is still null on the first pass through main.
	 */
	private Cursor _Cursor_item;
	private CursorListHelper _Cursorhelper;
	String _Uri;
	View _Inflate, _View_head;
	RelativeLayout _Rel_border, _Rel_root, _Rel_hd, _Rel_myno, _Rel_search,
			_Rel_helper, _Rel_toolbar, lout_search;
	int _CID = 0;
	List _Cursorlist = new ArrayList();
	TextView _Text_clear, _Text_myname, _Text_mynum_title, _Text_mynum,_Text_allcon,_Text_nocontact;
	ImageView _IMG_myname, _IMG_add, _IMG_clear, _IMG_search, _IMG_prog;
	Map<String, Integer> _MapIndex;
	LinearLayout _IndexLayout;
	/**
	 * Column indexes into _PROJECTION (0 _ID, 1 LOOKUP_KEY, 2 DISPLAY_NAME, 3 NUMBER, 4 TYPE);
	 * they must follow the projection's order.
	 */
	int _DISPLAY_NAME = 2;
	int _LOOKUP_KEY = 1;
	int _NUMBER = 3;
	/**
	 * Display names in cursor order, cleared and rebuilt by every runQuery; because
	 * CursorListHelper receives this same list object, its contents change under the adapter with
	 * each query.
	 */
	List<String> _Name_list = new ArrayList<>();
	/**
	 * Queries the phone data table, so a contact with several numbers yields one row per number.
	 */
	String[] _PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE };
	/**
	 * The raw numbers of the tapped contact as returned by getmultiPhoneNumbers.
	 */
	ArrayList<String> _Phno = new ArrayList<>();
	int _TYPE = 4;
	/**
	 * The tapped contact's numbers after dash and space removal and de-duplication; the
	 * number-picker dialog's adapter is built on this same list.
	 */
	ArrayList<String> _Val = new ArrayList<>();
	private TextDrawable.IBuilder _mDrawableBuilder;
	/**
	 * Set on the first accepted tap; the item click handler ignores taps while it is true.
	 */
	Boolean _click = false;
	/**
	 * Labels for the two entries of the SIM picker sheet; slot i is filled from active
	 * subscription i as "SIM <i+1> <carrier>".
	 */
	String[] _SIM_NAME = new String[2];

	public static ContactListFragment getInstance() {
		return _mInstance;
	}

	/**
	 * SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning the window while the
	 * search box has focus.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_Inflate = inflater.inflate(R.layout.contact_list_fragment, container,
				false);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		main();
		_mInstance = this;
		return _Inflate;
	}

	/**
	 * Finds every view, installs the listeners, creates the adapter, starts the first unfiltered
	 * query and applies the theme colors.
	 */
	private void main() {
		_Stickylist = _Inflate.findViewById(R.id.list);
		_EDIT_search = _Inflate.findViewById(R.id.search);
		_IMG_add = _Inflate.findViewById(R.id.add);
		_IMG_clear = _Inflate.findViewById(R.id.img_clear);
		_IMG_search = _Inflate.findViewById(R.id.search_ic);
		_IMG_myname = _Inflate.findViewById(R.id.img_myname);
		_Rel_toolbar = _Inflate.findViewById(R.id.lyout_tool_bar);
		_Rel_border = _Inflate.findViewById(R.id.lout_search_gra);
		_Rel_myno = _Inflate.findViewById(R.id.mynum_main);
		_Rel_root = _Inflate.findViewById(R.id.activityRoot);
		_Rel_hd = _Inflate.findViewById(R.id.lyout_cntct_toolbar);
		_Rel_search = _Inflate.findViewById(R.id.lyout_search_main);
		lout_search = _Inflate.findViewById(R.id.lout_search);
		_Rel_helper = _Inflate.findViewById(R.id.lyout_helper);
		_Text_clear = _Inflate.findViewById(R.id.txt_cancel);
		_Text_mynum_title = _Inflate.findViewById(R.id.mynum_title);
		_Text_allcon = _Inflate.findViewById(R.id.allcon);
		_Text_mynum = _Inflate.findViewById(R.id.mynum);
		_Text_myname = _Inflate.findViewById(R.id.txt_myname);
		_Text_nocontact = _Inflate.findViewById(R.id.nocontacts);
		_View_head = _Inflate.findViewById(R.id.view_setting);
		// The watcher calls _Cursorhelper, which is assigned further down; nothing in between sets
		// the search text, so no edit arrives before the adapter exists.
		_EDIT_search.addTextChangedListener(this);
		_mDrawableBuilder = TextDrawable.builder().rect();

		_Stickylist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressLint("WrongConstant")
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						TextView _txt_id = v.findViewById(R.id.txt_id);
						TextView _text_name = v
								.findViewById(R.id.tv_contactname);
						// Direct calling is off unless the directcall preference is stored as
						// true.
						Boolean _directcall = (getpreferences(
								pref_keys.directcall, false));
						// getPositionForView maps the tapped row back to its adapter position, and
						// the cursor returned is positioned on that row, so the _LOOKUP_KEY read
						// below belongs to this contact.
						Cursor cursor = (Cursor) _Cursorhelper
								.getItem(_Stickylist.getPositionForView(v));

						// A tap that arrives while an earlier one is still being handled falls
						// through and does nothing.
						if (!_click) {
							_click = true;

							if (_directcall) {

								_Phno.clear();
								_Val.clear();
								// Replaces _Phno with a fresh list, so the clear above only
								// empties the previous list.
								_Phno = getmultiPhoneNumbers(cursor
										.getString(_LOOKUP_KEY));

								String lookupKey = cursor.getString(_LOOKUP_KEY);
								String Uri_photo = "";
								if (String.valueOf(Uri_photo = getPhotoUri(lookupKey)) == "") {
									Uri_photo = null;
								} else {
									// Stores the text form of the photo URI; for a contact with no
									// photo, String.valueOf on the null result gives the
									// four-letter string "null", which showmultinodialog checks
									// for.
									Uri_photo = String.valueOf(getPhotoUri(lookupKey));
								}

								// Normalizes each number by removing dashes, trimming and removing
								// spaces, then keeps only distinct results. For example, "555-123
								// 4567" and "5551234567" both become "5551234567", leaving one
								// entry and taking the direct-call path.
								for (int i = 0; i < _Phno.size(); i++) {
									String Ph_no = _Phno.get(i);
									Ph_no = Ph_no.replace("-", "");
									Ph_no = Ph_no.trim();
									try {
										Ph_no = Ph_no.replace(" ", "");
									} catch (NullPointerException e) {
										Log.i("", "" + e);
									}
									if (!(_Val.contains(Ph_no))) {
										_Val.add(Ph_no);

									}
								}
								// Exactly one distinct number is called without asking; several
								// numbers open the picker dialog, and the caller chooses one
								// there.
								if (_Val.size() == 1) {
									TelephonyInfo telephonyInfo = TelephonyInfo
											.getInstance(getActivity());

									try {
										boolean is_sim2 = telephonyInfo.isSIM2Ready();

										// Only when the device reports two SIMs and the second is
										// ready does the user choose a SIM; otherwise the call
										// goes out on the default line.
										if (telephonyInfo.isDualSIM()
												&& is_sim2) {
											try {
												java.util.List<SubscriptionInfo> subscriptions = null;
												// SubscriptionManager needs API 22 or later. On
												// older devices subscriptions stays null and _SIM_NAME
												// keeps whatever labels it held before.
												if (android.os.Build.VERSION.SDK_INT >= 22) {
													// Reads the active subscriptions; the loop below
													// labels each one with its carrier name, writing
													// index i into _SIM_NAME[i].
													subscriptions = ((SubscriptionManager) getActivity()
															.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
															.getActiveSubscriptionInfoList();
												}
												if (subscriptions != null) {
													if (subscriptions.size() > 0) {
														for (int i = 0; i < subscriptions
																.size(); i++) {
															SubscriptionInfo info = subscriptions
																	.get(i);
															if (android.os.Build.VERSION.SDK_INT >= 22) {
																Log.i("carrierName",
																		""
																				+ info.getCarrierName()
																				.toString());
															}
															if (android.os.Build.VERSION.SDK_INT >= 22) {
																Log.i("mobileNo",
																		""
																				+ info.getNumber());

															}
															if (android.os.Build.VERSION.SDK_INT >= 22) {
																_SIM_NAME[i] = "SIM "
																		+ (i + 1)
																		+ " "
																		+ info.getCarrierName()
																				.toString();
															}

														}
													}
												}
												// Opens the SIM picker for the single number; _click
												// is cleared when the sheet is dismissed, not here.
												ActionSheetDialog_call(_Val
														.get(0));

											} catch (NoSuchMethodError e) {

											} catch (Exception ex) {
												// If reading the subscriptions throws, the picker
												// still opens, using plain "SIM 1" and "SIM 2"
												// labels.
												_SIM_NAME[0] = "SIM 1";
												_SIM_NAME[1] = "SIM 2";
												ActionSheetDialog_call(_Val
														.get(0));

											}

										} else {
											// Single-SIM path. ACTION_CALL needs CALL_PHONE; if it
											// is not granted, the permission is requested with
											// request code 1 and this tap places no call, so the
											// user has to tap again.
											if (telephonyInfo.isSIM1Ready()) {
												Intent callIntent = new Intent(
														Intent.ACTION_CALL);
												callIntent.setData(Uri
														.parse("tel:"
																+ Uri.encode(_Val.get(0))));
												if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
													ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CALL_PHONE }, 1);
												} else {
													startActivity(callIntent);
												}
											} else {
												Toast.makeText(
														getActivity(),
														"Mobile network not available",
														Toast.LENGTH_SHORT)
														.show();
											}
											// No dialog is shown on this branch, so the guard is
											// released right away.
											_click = false;
										}

									} catch (Exception e) {
										// When probing the SIMs throws, this fallback dials
										// directly on the default line if SIM 1 is ready, without
										// the permission check the other branches make.
										Log.e("errrr", "" + e);

										if (telephonyInfo.isSIM1Ready()) {
											Intent callIntent = new Intent(
													Intent.ACTION_CALL);
											callIntent.setData(Uri.parse("tel:"
													+ Uri.encode(_Val.get(0))));
											startActivity(callIntent);
										} else {
											Toast.makeText(
													getActivity(),
													"Mobile network not available",
													Toast.LENGTH_SHORT).show();
										}
										_click = false;
									}
								} else {
									// Several numbers: the dialog lists _Val, with the contact's
									// name and the photo string from above.
									showmultinodialog(
											_text_name.getText().toString(),
											Uri_photo);
								}

							} else {
								// Without direct calling, the tap opens the contact's detail
								// screen. It passes the id from the row's txt_id view, the shown
								// name and the lookup key, then plays a right-to-left slide.
								_click = false;
								Intent intent = new Intent(getActivity(), ContactFullInfo.class);
								intent.putExtra("id", _txt_id.getText().toString());
								intent.putExtra("name", _text_name.getText().toString());
								intent.putExtra("lookup", cursor.getString(_LOOKUP_KEY));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
							}
						}
					}
				});

		// Hides the keyboard on any touch of the list; returning false lets the list still scroll
		// and handle clicks.
		_Stickylist.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_EDIT_search.getWindowToken(), 0);
				return false;
			}
		});
		_Isarryname = false;
		_Isarycontact = false;
		// The adapter starts with the current cursor (null on first creation); the filter(null)
		// call below runs runQuery with an empty constraint, which loads every contact row.
		_Cursorhelper = new CursorListHelper(getActivity(), _Cursor_item,
				_Stickylist, _Name_list);
		_Cursorhelper.setFilterQueryProvider(this);
		_Cursorhelper.getFilter().filter(null);
		_Iscalllog = false;
		_Stickylist.setAdapter(_Cursorhelper);
		_EDIT_search.clearFocus();

		// Tapping the search frame focuses the field and forces the keyboard open; taps while it
		// already has focus do nothing.
		_Rel_border.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!_EDIT_search.hasFocus()) {
					_EDIT_search.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(
							_EDIT_search.getApplicationWindowToken(),
							InputMethodManager.SHOW_FORCED, 0);
				}

			}
		});

		// getpreferences_string returns "0" for a missing key, so "0" means the user never saved a
		// number and the phone's own line number is looked up instead.
		if (getpreferences_string(pref_keys.mynum).equalsIgnoreCase("0")) {

			getMyPhoneNumber();
		} else {
			_Text_mynum.setText(getpreferences_string(pref_keys.mynum));
			_Text_myname.setText(getpreferences_string(pref_keys.myfname) + " " + getpreferences_string(pref_keys.mylname));
			// The avatar is a square tile holding the first letter of the saved first name
			// followed by the first letter of the last name, colored with the first theme color.
			_IMG_myname.setImageDrawable(_mDrawableBuilder.build(
					String.valueOf("" + getpreferences_string(pref_keys.myfname).charAt(0) + getpreferences_string(pref_keys.mylname).charAt(0)),
					Color.parseColor(Themehelper.textdrawable_color[0])));
		}
		// Opens the system new-contact screen; if no activity handles ACTION_INSERT, it falls back
		// to an insert-or-edit chooser for contact items.
		_IMG_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));

				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.setType("vnd.android.cursor.item/contact");
					startActivity(intent);
				} catch (Exception e) {
					Log.i("", "" + e);
				}
			}
		});
		_IMG_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which re-runs the filter with an empty
				// constraint and restores the full list.
				_EDIT_search.setText("");
			}
		});

		// Cancel clears the search, hides the keyboard and drops focus, and dropping focus
		// switches the toolbar back through the focus listener below.
		_Text_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_EDIT_search.setText("");
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_EDIT_search.getWindowToken(), 0);
				_EDIT_search.clearFocus();

			}
		});

		// Focus toggles the header between search mode (cancel text, "Search" title, add icon
		// hidden) and normal mode ("Contacts" title, add icon shown).
		_EDIT_search
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							_IMG_clear.setVisibility(View.INVISIBLE);
							_Text_clear.setVisibility(View.VISIBLE);
							_IMG_add.setVisibility(View.GONE);
							_Text_allcon.setText("Search");
						} else {
							_IMG_clear.setVisibility(View.GONE);
							_Text_clear.setVisibility(View.GONE);
							_IMG_add.setVisibility(View.VISIBLE);
							_Text_allcon.setText("Contacts");
						}
					}

				});
		_Rel_myno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The key "mynum" is the same preference key read at startup, so the saved number
				// replaces the phone-line lookup from then on.
				showInputDialog("mynum");
			}
		});

		_Stickylist.setFastScrollEnabled(false);
		if (getpreferences(pref_keys.directcall, false)){
			_Stickylist.setFastScrollEnabled(false);
		}else {
			_Stickylist.setFastScrollEnabled(true);
		}
		_Stickylist.setDrawingListUnderStickyHeader(true);
		_Stickylist.setAreHeadersSticky(true);
		// A negative offset of 20 pixels draws the sticky header slightly above the list's top
		// edge.
		_Stickylist.setStickyHeaderTopOffset(-20);
		// This runs after the directcall branch above, so fast scroll ends up off whatever that
		// preference holds; the side letter bar is the jump index.
		_Stickylist.setFastScrollEnabled(false);
		_Stickylist.setFastScrollAlwaysVisible(false);
		_Alphabethelper = _Inflate.findViewById(R.id.sideBar);
		_Alphabethelper.setOnTouchingLetterChangedListener(this);
		setdialertheme();
	}

	/**
	 * Shows the two-entry SIM picker for one number. Both labels fall back to "SIM 1" and "SIM 2"
	 * if either slot is still empty.
	 */
	private void ActionSheetDialog_call(final String phno) {
		if (_SIM_NAME[0] == null || _SIM_NAME[1] == null) {
			_SIM_NAME[0] = "SIM 1";
			_SIM_NAME[1] = "SIM 2";
		}


		// Blurs the whole window behind the sheet; the dismiss listener below removes the blur
		// again.
		jp.wasabeef.blurry.Blurry.with(getActivity()).radius(25)
				.sampling(2)
				.onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
		final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), _SIM_NAME, _Rel_root);
		dialog.isTitleShow(false).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The tapped entry's index (0 or 1) is passed on as the SIM slot number.
				makecall(i, phno);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the sheet, whether by choosing a SIM or by cancelling, releases the
				// tap guard and clears the blur.
				_click = false;
				jp.wasabeef.blurry.Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
			}
		});

	}

	/**
	 * Builds an ACTION_CALL intent carrying the chosen slot index under that extra key, and starts
	 * it only when CALL_PHONE is already granted; otherwise it requests the permission and this
	 * choice places no call.
	 */
	private void makecall(int slot, String phno) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.putExtra("com.android.phone.extra.slot", slot);
		callIntent.setData(Uri.parse("tel:"+ Uri.encode(phno)));
		final int permissionCheck =  ContextCompat.checkSelfPermission(
				getActivity(), Manifest.permission.CALL_PHONE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(),new String[] { Manifest.permission.CALL_PHONE }, 1);
		} else {
			startActivity(callIntent);
		}
	}

	/**
	 * Every setting is read from the private "pref" file, with the caller's default used for a
	 * missing key.
	 */
	private Boolean getpreferences(String key, boolean defaultValue) {
		// All settings live in the private "pref" file.
		SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	private String getpreferences_string(String key) {
		SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Missing string keys read as "0"; callers use this to detect an unset own number, and
		// showmultinodialog parses it as the theme number.
		return prefs.getString(key, "0");
	}

	/**
	 * Fills the own-number row from the SIM's line number. If that number is null, length() throws
	 * and the catch only logs, so the row keeps its layout text.
	 */
	public void getMyPhoneNumber() {

		ContentResolver cr = getActivity().getContentResolver();
		TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		String phone_no = tMgr.getLine1Number();

		Log.e("number", "" + phone_no);
		try {
			if (phone_no.length() == 0) {
				// An empty line number shows the "Add your number" prompt and an "MN" letter tile.
				_Text_mynum.setText("Add your number");
				_IMG_myname.setImageDrawable(_mDrawableBuilder.build("MN",
						Color.parseColor(Themehelper.textdrawable_color[0])));
			} else {
				_Text_mynum.setText(phone_no);
				String photo_id = null;
				// PhoneLookup matches contacts by phone number regardless of formatting, sorted by
				// display name.
				Cursor cur = cr.query(Uri.withAppendedPath(
						PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phone_no)), new String[] {
						Contacts.DISPLAY_NAME, Contacts._ID, Contacts.PHOTO_URI },
						null, null, Contacts.DISPLAY_NAME);

				// Each matching row overwrites the name and photo, so the last contact in name
				// order is the one shown.
				while (cur.moveToNext()) {
					_Text_myname
							.setText(cur.getString(cur
									.getColumnIndex(Contacts.DISPLAY_NAME)));
					photo_id = cur.getString(cur
							.getColumnIndex(Contacts.PHOTO_URI));

					_Uri = photo_id;
					_IMG_myname.setImageURI(Uri.parse(_Uri));

				}
			}
		} catch (Exception e) {
			Log.e("ex", "" + e);
		}

	}

	/**
	 * Crops a bitmap to a circle on a slightly larger transparent canvas. The circle's radius is
	 * half the shorter side, and its centre is offset by 4 pixels, matching the 4-pixel draw
	 * offset of the bitmap. For example, a 100x80 input gives a 114x93 output with a radius-40
	 * circle centred at (54, 44).
	 */
	private Bitmap roundbmp(Bitmap bitmap) {

		int widthLight = bitmap.getWidth();
		int heightLight = bitmap.getHeight();

		int radius = Math.min(heightLight / 2, widthLight / 2);
		Paint paintLight = new Paint();
		paintLight.setAntiAlias(true);

		Bitmap output = Bitmap.createBitmap(widthLight + 14, heightLight + 13,
				Bitmap.Config.ARGB_8888);

		Canvas canvasLight = new Canvas(output);

		// Starts from fully transparent pixels so that everything outside the circle stays clear.
		canvasLight.drawARGB(0, 0, 0, 0);

		paintLight.setStyle(Paint.Style.FILL);

		canvasLight.drawCircle(widthLight / 2 + 4, heightLight / 2 + 4, radius,
				paintLight);

		// SRC_IN keeps the bitmap's pixels only where the circle was painted, which gives the
		// round crop.
		paintLight.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));

		canvasLight.drawBitmap(bitmap, 4, 4, paintLight);

		paintLight.setXfermode(null);

		paintLight.setStyle(Paint.Style.STROKE);

		paintLight.setColor(Color.TRANSPARENT);
		paintLight.setStrokeWidth(1);

		canvasLight.drawCircle(widthLight / 2 + 4, heightLight / 2 + 4, radius,
				paintLight);

		return output;
	}

	/**
	 * Stores an outside listener; the side bar itself reports to this fragment, registered in
	 * main.
	 */
	public void setOnTouchingLetterChangedListener(
			Alphabethelper.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		_OnTouchingLetterChangedListener = onTouchingLetterChangedListener;

	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Only the first character of the touched letter is used as the section key; -1 means no
		// contact starts with it, and the list is then left where it is.
		int position = _Cursorhelper.getPositionForSection("" + s.charAt(0));
		if (position != -1) {
			_Stickylist.setSelection(position);
		}
	}

	/**
	 * Builds the cursor for the adapter's filter. An empty constraint returns every phone row.
	 * Otherwise the text is turned into a case-insensitive GLOB on the display name, and
	 * _Name_list is rebuilt from whichever cursor is returned.
	 */
	@Override
	public Cursor runQuery(CharSequence constraint) {
		// The onlynumber preference defaults to true, which limits rows to contacts that have a
		// phone number.
		_Isphno = getpreferences(pref_keys.onlynumber, true);

		if (constraint == null || constraint.length() == 0) {
			if (_Isphno) {
				_Cursor_item = getActivity().getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						_PROJECTION,
						"has_phone_number = 1",
						null,
						_Isfavcontact ? ContactsContract.CommonDataKinds.Phone.STARRED
								+ " DESC, "
								+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY
								+ " COLLATE LOCALIZED ASC"
								: ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY
								+ " COLLATE LOCALIZED ASC");
			} else {
				// An empty selection string applies no row filter.
				_Cursor_item = getActivity().getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						_PROJECTION, "", null,
						_Isfavcontact ? ContactsContract.CommonDataKinds.Phone.STARRED
								+ " DESC, "
								+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY
								+ " COLLATE LOCALIZED ASC"
								: ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY
								+ " COLLATE LOCALIZED ASC");
			}
			_Name_list.clear();
			// Copies column 2 (display name) into _Name_list, with nulls stored as "". The loop
			// leaves the cursor after its last row, and the cursor is returned in that state.
			while (_Cursor_item.moveToNext()) {
				String new_name = _Cursor_item.getString(2);
				if (new_name == null) {
					new_name = "";
				}
				_Name_list.add(new_name);
			}

			// The empty-state label is updated only for the unfiltered query. A search with no
			// hits leaves it as it was. The filter runs this on its worker thread, so the label
			// changes on the UI thread.
			final boolean nocontact = _Name_list.size() == 0;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (nocontact) {
						_Text_nocontact.setVisibility(View.VISIBLE);
					} else {
						_Text_nocontact.setVisibility(View.GONE);
					}
				}
			});

			return _Cursor_item;
		} else {
			// The textformat array must hold at least ten entries, since each digit 0-9 indexes it
			// directly.
			String[] arry_format = getResources().getStringArray(
					R.array.textformat);
			StringBuilder buf = new StringBuilder();
			String value = constraint.toString();

			// Build a GLOB pattern: digits use the textformat patterns, letters match either case
			for (int i = 0, n = value.length(); i < n; ++i) {
				final char c = value.charAt(i);
				if (c >= '0' && c <= '9') {
					// A digit is replaced by its textformat pattern; a letter becomes a two-case
					// class, so "Jo" becomes "[jJ][oO]".
					buf.append(arry_format[c - '0']);

				} else if (c == '+') {
					buf.append(c);

				} else {
					String letterClass = "[" + Character.toLowerCase(c)
							+ Character.toUpperCase(c) + "]";
					buf.append(letterClass);
				}
			}

			String start = "";
			// Without a leading "*", the pattern only matches names that start with the typed
			// text; with it, the text may appear anywhere, so "jo" also matches "Major".
			if (_Isarryname) {
				start = "";
			} else {
				start = "*";
			}

			String selection;
			// The pattern is compared only against DISPLAY_NAME, so typed digits match names, not
			// stored numbers.
			if (_Isphno) {
				selection = "(has_phone_number = 1) AND "
						+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " GLOB ?";
			} else {
				selection = "("
						+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " GLOB ?)";
			}
			// Both branches produce the same argument: the optional leading "*", the built pattern
			// and a trailing "*" for any remaining characters.
			String[] selectionArgs;
			if (_Isphno) {
				selectionArgs = new String[] {
						start+ buf.toString() + "*",
						};
			} else {
				selectionArgs = new String[] { start + buf.toString() + "*" };
			}

			// Starred contacts first, then most and most recently contacted, and finally localized
			// name order.
			StringBuilder sb = new StringBuilder();
			if (_Isfavcontact) {
				sb.append(ContactsContract.CommonDataKinds.Phone.STARRED);
				sb.append(" DESC,");
			}
			if (_Isarycontact) {
				sb.append(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED);
				sb.append(" DESC,");
				sb.append(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED);
				sb.append(" DESC, ");
			}
			sb.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY);
			sb.append(" COLLATE LOCALIZED ASC");

			_Cursor_item = getActivity().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					_PROJECTION, selection, selectionArgs, sb.toString());
			// Rebuilds the name list for the filtered rows in the same way as the unfiltered path;
			// the empty-state label is not touched here.
			_Name_list.clear();
			while (_Cursor_item.moveToNext()) {
				String new_name = _Cursor_item.getString(2);
				if (new_name == null) {
					new_name = "";
				}
				_Name_list.add(new_name);
			}

			return _Cursor_item;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-runs the filter for any real edit and scrolls to the top; only a change in which
		// start, before and count are all zero is skipped.
		if ((start != 0) || (before != 0) || (count != 0)) {
			_Cursorhelper.getFilter().filter(s);
			_Stickylist.setSelection(0);
		}

		// The clear icon is shown only while the box holds text.
		if (_EDIT_search.getText().toString().length() > 0) {
			_IMG_clear.setVisibility(View.VISIBLE);
		} else {
			_IMG_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Adapter for the number-picker dialog: one row per number in the given list, with an SMS
	 * button when action is 0.
	 */
	public class Adapter_phno extends BaseAdapter {

		private Context context;
		private List<String> phno = new ArrayList<>();
		int action;
		String color;

		public Adapter_phno(Context c, List<String> phn, int Action,
				String Color) {

			context = c;
			phno = phn;
			action = Action;
			color = Color;

		}

		public int getCount() {
			if (phno != null) {
				return phno.size();
			}
			return 0;
		}

		/**
		 * Returns no item, so click handlers read the number from the row's txt_ph view instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflat = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call; convertView is not reused.
			View Contactitem = mInflat.inflate(R.layout.phnolist_item, null);

			ViewHolderItem viewHolder = new ViewHolderItem();

			viewHolder._imgMessage = (ImageView) Contactitem
					.findViewById(R.id.img_msg);

			viewHolder._ImgCall = (ImageView) Contactitem
					.findViewById(R.id.img_call);
			viewHolder._txtPhone = (TextView) Contactitem
					.findViewById(R.id.txt_ph);

			Contactitem.setTag(viewHolder);

			viewHolder._txtPhone.setText(phno.get(position));

			// Action 0 shows the message icon; any other value hides it but keeps its space.
			if (action == 0) {
				viewHolder._imgMessage.setVisibility(View.VISIBLE);
			
			} else {
				viewHolder._imgMessage.setVisibility(View.INVISIBLE);

			}

			// The listener captures this row's holder, so it sends to the number shown on that
			// same row.
			viewHolder._imgMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Open the SMS app for this number
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.fromParts("sms", viewHolder._txtPhone.getText()
									.toString(), null));
					startActivity(intent);

				}
			});

			return Contactitem;
		}

		class ViewHolderItem {
			ImageView _ImgCall, _imgMessage;
			TextView _txtPhone;
		}

	}

	/**
	 * Returns the thumbnail URI when there is one, otherwise the full photo URI. It returns null
	 * for a null key or a contact without a photo.
	 */
	public String getPhotoUri(String lookupKey) {

		String photoUri = null;
		String thumb = null;
		// A null key skips the query and returns null.
		if (lookupKey != null) {
			ContentResolver cr = getActivity().getContentResolver();

			Uri uriContact = ContactsContract.Contacts.CONTENT_URI;

			String projection[] = { ContactsContract.Contacts.PHOTO_URI,
					ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, };

			String selection = ContactsContract.Contacts.LOOKUP_KEY + " = ?";
			String[] selectionArgs = { lookupKey };

			Cursor cursor = cr.query(uriContact, projection, selection,
					selectionArgs, null);

			// If several rows match the key, the values of the last one are kept.
			while (cursor.moveToNext()) {
				photoUri = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
				thumb = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

			}

			// The thumbnail takes precedence whenever the contact has one.
			if (thumb != null) {
				photoUri = thumb;
			}

			cursor.close();
		}
		return photoUri;
	}

	/**
	 * Asks for the user's number, first name and last name, and saves them under key, myfname and
	 * mylname. While the dialog is open, the window behind it is blurred.
	 */
	public void showInputDialog(final String key) {

		jp.wasabeef.blurry.Blurry.with(getActivity()).radius(25)
				.sampling(2)
				.onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());

		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_addprofile);
		dialog.setTitle("Enter mobile number and name");

		final Button done = (Button) dialog.findViewById(R.id.btn_done);
		final EditText firstname = (EditText) dialog
				.findViewById(R.id.edit_fname);
		final EditText lastname = (EditText) dialog
				.findViewById(R.id.edit_lname);
		final EditText mobileno = (EditText) dialog
				.findViewById(R.id.edit_number);
		// Pre-fills the fields unless the name label still reads "My Name"; an unset preference
		// would appear as "0".
		if (!_Text_myname.getText().toString().equalsIgnoreCase("My Name")){
			mobileno.setText(getpreferences_string(pref_keys.mynum));
			firstname.setText(getpreferences_string(pref_keys.myfname));
			lastname.setText(getpreferences_string(pref_keys.mylname));
		}

		mobileno.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enables Done only when all three fields are filled; since only the number field
				// carries this watcher, editing a name alone does not re-check the button.
				if (firstname.getText().toString().length() > 0
						&& lastname.getText().toString().length() > 0
						&& mobileno.getText().toString().length() > 0) {
					done.setEnabled(true);
				} else {
					done.setEnabled(false);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Fields that were pre-filled enable Done from the start; otherwise it keeps its state
		// from the layout.
		if (firstname.getText().toString().length() > 0
				&& lastname.getText().toString().length() > 0
				&& mobileno.getText().toString().length() > 0) {
			done.setEnabled(true);
		}

		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Fields are checked in the order first name, last name, number; the first empty
				// one takes focus and shows a toast, and the dialog stays open.
				if (firstname.getText().toString().length() == 0) {
					firstname.requestFocus();
					Toast.makeText(getActivity(), "Please enter firstname.",
							Toast.LENGTH_SHORT).show();

				} else if (lastname.getText().toString().length() == 0) {
					lastname.requestFocus();
					Toast.makeText(getActivity(), "Please enter lastname.",
							Toast.LENGTH_SHORT).show();

				} else if (mobileno.getText().toString().length() == 0) {
					mobileno.requestFocus();
					Toast.makeText(getActivity(),
							"Please enter mobile number.", Toast.LENGTH_SHORT)
							.show();
				} else {
					SavePreferences("" + key, mobileno.getText().toString());
					SavePreferences(pref_keys.myfname, firstname.getText().toString());
					SavePreferences(pref_keys.mylname, lastname.getText().toString());
					_Text_mynum.setText(mobileno.getText().toString());
					_Text_myname.setText(firstname.getText().toString() + ""
							+ " " + lastname.getText().toString());
					// Rebuilds the avatar tile from the first letters of the new first and last
					// names, both known to be non-empty by the checks above.
					_IMG_myname.setImageDrawable(_mDrawableBuilder.build(String
							.valueOf("" + firstname.getText().toString().charAt(0) + lastname.getText().toString().charAt(0)),
							Color.parseColor(Themehelper.textdrawable_color[0])));

					dialog.dismiss();
				}

			}

		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				jp.wasabeef.blurry.Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
			}
		});
		dialog.show();

	}

	/**
	 * commit() writes synchronously, so the value is on disk before the dialog closes.
	 */
	private void SavePreferences(String key, String value) {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Shows the contact's name, photo and numbers; tapping a number dials it using the same SIM
	 * logic as the direct tap.
	 */
	private void showmultinodialog(final String _name, final String image) {
		// The tap guard is released as soon as the dialog opens, not when it closes.
		_click = false;
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.actioncall_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final ListView list = (ListView) dialog.findViewById(R.id.list_phno);
		final ImageView img = (ImageView) dialog.findViewById(R.id.img);
		final TextView name = (TextView) dialog.findViewById(R.id.name);
		name.setText(_name);
		// Parses the stored theme number; when the key is missing, getpreferences_string gives
		// "0", which parses to 0.
		int dialer_theme = Integer.parseInt(getpreferences_string(
				pref_keys.dialer_theme));
		String color = Themehelper.textdrawable_color[0];


		// The string "null" marks a contact with no photo (see the item click handler); it gets a
		// tile with the first letter of the name instead.
		if (image.equalsIgnoreCase("null")) {
			img.setImageDrawable(_mDrawableBuilder.build(
					String.valueOf(_name.charAt(0)),
					Color.parseColor(color)));

		} else {
			Bitmap mybitmap = null;
			try {
				mybitmap = MediaStore.Images.Media
						.getBitmap(getActivity().getContentResolver(),
								Uri.parse(image));
				// A loaded photo is cropped to a circle by roundbmp; if loading fails, the stack
				// trace is printed and the image view keeps its layout content.
				img.setImageBitmap(roundbmp(mybitmap));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The adapter shows _Val itself, so its rows are the normalized, de-duplicated numbers.
		final Adapter_phno adapter_phno = new Adapter_phno(getActivity(), _Val, 0,
				color);
		list.setAdapter(adapter_phno);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The number is read from the row's text view, because Adapter_phno.getItem
				// returns null.
				TextView txt = (TextView) view.findViewById(R.id.txt_ph);
				// The picker closes before the call path starts, so its blur is removed before the
				// SIM sheet adds its own.
				dialog.dismiss();
				TelephonyInfo telephonyInfo = TelephonyInfo
						.getInstance(getActivity());
				try {
					boolean is_sim2 = telephonyInfo.isSIM2Ready();

					// Same decision as the direct tap: with two SIMs and the second ready, the
					// user picks the SIM; otherwise the call goes out on the default line.
					if (telephonyInfo.isDualSIM() && is_sim2) {

						try {
							java.util.List<SubscriptionInfo> subscriptions = null;
							if (android.os.Build.VERSION.SDK_INT >= 22) {
								subscriptions = ((SubscriptionManager) getActivity()
										.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
										.getActiveSubscriptionInfoList();
							}
							if (subscriptions != null) {
								if (subscriptions.size() > 0) {
									for (int i = 0; i < subscriptions
											.size(); i++) {
										SubscriptionInfo info = subscriptions
												.get(i);
										if (android.os.Build.VERSION.SDK_INT >= 22) {
											Log.i("carrierName",
													""
															+ info.getCarrierName()
															.toString());
										}
										if (android.os.Build.VERSION.SDK_INT >= 22) {
											Log.i("mobileNo",
													""
															+ info.getNumber());

										}
										if (android.os.Build.VERSION.SDK_INT >= 22) {
											_SIM_NAME[i] = "SIM "
													+ (i + 1)
													+ " "
													+ info.getCarrierName()
													.toString();
										}
									}
								}
							}

							// The SIM picker for the chosen number; its dismiss handler clears
							// _click.
							ActionSheetDialog_call(txt.getText().toString());

						} catch (Exception ex) {
							_SIM_NAME[0] = "SIM 1";
							_SIM_NAME[1] = "SIM 2";
							ActionSheetDialog_call(txt.getText().toString());

						}

					} else {
						// CALL_PHONE is checked first; if it is missing, a permission request
						// replaces the call.
						if (telephonyInfo.isSIM1Ready()) {
							Intent callIntent = new Intent(
									Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:"
									+ Uri.encode(txt.getText().toString())));
							if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CALL_PHONE }, 1);
							} else {
								startActivity(callIntent);
							}
						} else {
							Toast.makeText(
									getActivity(),
									"Mobile network not available",
									Toast.LENGTH_SHORT)
									.show();
						}

					}

				} catch (Exception e) {

					// If reading the SIM state throws, this fallback dials on the default line
					// when SIM 1 is ready.
					if (telephonyInfo.isSIM1Ready()) {
						Intent callIntent = new Intent(
								Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ Uri.encode(txt.getText().toString())));
						startActivity(callIntent);
					} else {
						Toast.makeText(
								getActivity(),
								"Mobile network not available",
								Toast.LENGTH_SHORT).show();
					}

				}

			}

		});

		// The blur is applied before the dialog shows, and the dismiss listener set just after it
		// removes the blur.
		jp.wasabeef.blurry.Blurry.with(getActivity()).radius(25)
				.sampling(2)
				.onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				jp.wasabeef.blurry.Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());

			}
		});

	}

	/**
	 * Returns each distinct raw number stored for the contact with this lookup key. Numbers that
	 * differ only in formatting, such as "555-1234" and "5551234", are both kept here and merged
	 * later by the click handler's normalization.
	 */
	private ArrayList<String> getmultiPhoneNumbers(String lookup_key) {
		ArrayList<String> phno = new ArrayList<>();

		// Filter number query
		String selectionMulti = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?";

		// Query data table
		String[] selectionArgs = new String[] { lookup_key };
		// A null projection returns every column; only NUMBER is read.
		Cursor cursor = getActivity().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, // Return all columns
				selectionMulti,
				selectionArgs,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY
						+ " COLLATE LOCALIZED ASC");
		while (cursor.moveToNext()) {

			if (!(phno.contains(cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))))
				phno.add(cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

		}

		cursor.close();
		return phno;

	}

	/**
	 * Colors the header, own-number row, search bar and icons from the first entry of each
	 * Themehelper array. The static DilerHolderMain._view_setting must already refer to a view
	 * when this runs.
	 */
	private void setdialertheme() {
		_Rel_root.setBackgroundColor(Color
				.parseColor(Themehelper.back_color[0]));
		_Rel_hd.setBackgroundColor(Color
				.parseColor(Themehelper.back_color[0]));
		_Rel_myno.setBackgroundColor(Color
				.parseColor(Themehelper.back_color[0]));
		_Rel_search.setBackgroundColor(Color
				.parseColor(Themehelper.search_back[0]));
		DilerHolderMain._view_setting.setBackgroundColor(Color
				.parseColor(Themehelper.saparator[0]));
		_View_head.setBackgroundColor(Color
				.parseColor(Themehelper.back_color[0]));
		_Rel_helper.setBackgroundColor(Color.TRANSPARENT);
		_Text_allcon.setTextColor(Color
				.parseColor(Themehelper.text_color[0]));
		_Text_mynum_title.setTextColor(Color
				.parseColor(Themehelper.text_color[0]));
		_Text_myname.setTextColor(Color
				.parseColor(Themehelper.text_color[0]));
		_IMG_clear.setImageResource(R.drawable.ic_cancel_black_48dp);
		_IMG_search.setImageResource(R.drawable.ic_search_black_48dp);
		_EDIT_search.setTextColor(Color
				.parseColor(Themehelper.search_text_color[0]));
		_EDIT_search.setHintTextColor(Color
				.parseColor(Themehelper.search_hint_color[0]));
		_Text_mynum.setTextColor(Color
				.parseColor(Themehelper.info_text_color[0]));
		_Text_clear.setTextColor(Color
				.parseColor(Themehelper.info_text_color[0]));
		// Tints the add icon by converting the drawable to a bitmap and recoloring it with the
		// theme's icon color.
		_IMG_add.setImageBitmap(Util
				.changeImageColor(
						Util.convertDrawableToBitmap(getResources()
								.getDrawable(R.drawable.add)),
						Color.parseColor(Themehelper.info_icon_color[0])));
	}

	/**
	 * Replaces the adapter with a fresh one and re-runs the unfiltered query; a
	 * NullPointerException during the rebuild is caught and ignored.
	 */
	public void refereshAll(int pos) {
		try {

			_Cursorhelper = new CursorListHelper(getActivity(), _Cursor_item,
					_Stickylist, _Name_list);
			_Cursorhelper.setFilterQueryProvider(this);
			_Cursorhelper.getFilter().filter(null);
			_Iscalllog = false;
			_Stickylist.setAdapter(_Cursorhelper);
		} catch (NullPointerException e) {
		}
	}
}
