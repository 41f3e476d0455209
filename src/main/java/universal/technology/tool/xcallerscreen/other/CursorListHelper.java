/*
 * Adapts a contact cursor to a sticky-header list. Each row shows a display name and a hidden id,
 * plus an info icon that opens a contact detail screen, and headers group rows by the upper-cased
 * first letter of the name. The header at position 0 also holds a profile strip with the user's
 * own name and number, read from the "pref" preferences or else from the device line number;
 * tapping it opens a dialog that saves first name, last name and number back to those preferences.
 * Fast-scroll sections come from an AlphabetIndexer that swapCursor keeps pointed at the current
 * cursor. bindView, getHeaderView and the click listeners all move the same cursor, so each one
 * reads columns only right after positioning it.
 */
package universal.technology.tool.xcallerscreen.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.fragment.ContactListFragment;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

public class CursorListHelper extends StickyheaderAdapter implements
        SectionIndexer, StickyListHeadersAdapter {
	
	/**
	 * Created with a null cursor in the constructor, so it can only answer section queries after
	 * swapCursor has given it a cursor.
	 */
	private AlphabetIndexer mIndexer;
	
	
	private LayoutInflater inflater;
	Context cntx;
	/**
	 * Set by bindView to the cursor being bound. getPositionForSection(String) scans this
	 * reference, so it stays null until the first row has been bound.
	 */
	Cursor cur;
	String alphabet;
	
	
	/**
	 * Column indexes into the bound cursor. Its projection must keep this order (id, lookup key,
	 * display name, number, type).
	 */
	int C_ID = 0;
	int LOOKUP_KEY = 1;
	int DISPLAY_NAME = 2;
	int NUMBER = 3;
	 int TYPE = 4;
	
	
	
	/**
	 * Both holders are fields that are overwritten on every bind and header build. settheme reads
	 * viewholder, so it must run after bindView assigns it. Listeners made in getHeaderView read
	 * headerViewHolder when clicked, so they act on the holder of the most recently built header.
	 */
	ViewHolder viewholder;
	HeaderViewHolder headerViewHolder;

	private TextDrawable.IBuilder mDrawableBuilder;

	/**
	 * "0" is the marker for an unknown number and matches the default that getpreferences_string
	 * returns for a missing key. fname and lname are set only when a saved profile is loaded.
	 */
	String mobnumber = "0",fname,lname;

	List<String> name_list = new ArrayList<String>();

	StickyListHeadersListView lst;

	 

	@SuppressWarnings("deprecation")
	public CursorListHelper(Context context, Cursor c, StickyListHeadersListView lst,List<String> name_list) {
		super(context, c, "lookup");
		inflater = LayoutInflater.from(context);	
		alphabet = context.getString(R.string.alphabet_section);
		this.lst = lst;
		this.name_list = name_list;
		// The indexer reads column DISPLAY_NAME (index 2) and uses the characters of the
		// alphabet_section string as its sections.
		mIndexer = new AlphabetIndexer(null, DISPLAY_NAME ,
		        alphabet);
		this.cntx = context;
	}

	/**
	 * commit() writes synchronously, so the value is on disk when this returns and later reads in
	 * the same header build see it.
	 */
	private void SavePreferences(String key, String value) {
		// All preference helpers here share the "pref" file.
		SharedPreferences sharedPreferences = cntx
				.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * A missing key yields false. That keeps the info icon hidden until the directcall preference
	 * has been set.
	 */
	private Boolean getpreferences(String key) {
		SharedPreferences sharedPreferences = cntx
				.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * A missing key yields "0". Callers treat "0" as "not set", and the dialer_theme parse in
	 * getHeaderView turns it into case 0.
	 */
	private String getpreferences_string(String key) {
		SharedPreferences sharedPreferences = cntx
				.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "0");
	}

	/**
	 * Returns the first mobile-type number of the contact, or null when it has none. Only the
	 * contact id is a bound selection argument; the mobile type constant is concatenated into the
	 * selection text.
	 */
	private String retrieveContactNumber(Context cntx,String contactID) {

		String contactNumber = null;

		// mobile number of the contact with the given ID
		Cursor cursorPhone = cntx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
		    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,

		new String[]{contactID},
		null);

		if (cursorPhone.moveToFirst()) {
		  int contactNumberColumnIndex = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		  contactNumber = cursorPhone.getString(contactNumberColumnIndex);
		  }

		cursorPhone.close();

		return contactNumber;
	}

	/**
	 * Colours the name, the separator and the info icon from the first entry of each Themehelper
	 * array. The icon bitmap is rebuilt from the drawable on every bind.
	 */
	private void settheme() {
		viewholder.contactName.setTextColor(Color.parseColor(Themehelper.text_color[0]));
		viewholder.separator.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
		viewholder.img_info.setImageBitmap(Util.changeImageColor(Util.convertDrawableToBitmap(cntx.getResources().getDrawable(R.drawable.info)), Color.parseColor(Themehelper.info_icon_color[0])));
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {		
		

		// Zero-size grouped views from newView carry no tag, so viewholder is null for them and
		// the row is left blank.
		viewholder = (ViewHolder) view.getTag();
		this.cur = cursor;
		
		if (viewholder != null) {
			

            // A null display name becomes an empty string so setText never receives null.
            String disname = cursor.getString(DISPLAY_NAME);
            if (disname == null) {
            	 disname = "";
			}
            
			viewholder.contactName.setText("" + disname);
			viewholder.id.setText(cursor.getString(C_ID));

			settheme();


			Boolean shortcut = getpreferences(pref_keys.directcall);
			Log.i("direct",""+shortcut);
			// The info icon is shown only when the directcall preference is true. Otherwise it is
			// GONE and takes no space.
			if(shortcut){
				viewholder.img_info.setVisibility(View.VISIBLE);
			} else {
				viewholder.img_info.setVisibility(View.GONE);
			}

			viewholder.img_info.setOnClickListener(new View.OnClickListener() {

						@SuppressLint("WrongConstant")
						@Override
						public void onClick(View view) {
							// The listener holds the cursor, not the row position. It therefore
							// first moves the cursor to the list position of the clicked view;
							// without that it would read whichever row the cursor was last moved
							// to by other binds.
							cursor.moveToPosition(lst.getPositionForView(view));
							Intent intent = new Intent(context,
									ContactFullInfo.class);
							intent.putExtra("id", cursor.getString(C_ID));
							String strname = cursor.getString(DISPLAY_NAME);
				            if (strname == null) {
				            	strname = "";
							}
							intent.putExtra("name",strname);
                            intent.putExtra("lookup", cursor.getString(LOOKUP_KEY));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The context is cast to Activity for overridePendingTransition, so
							// the adapter has to be built with an Activity context or this click
							// throws ClassCastException.
							Activity activity = (Activity) context;
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						}
					});
		}
	}

	/**
	 * Returns the type label of the contact's first phone row, such as the mobile label. Returns
	 * null if the contact has no phone rows.
	 */
	public String getContactPhoneType(Context _context, String id) {
		String typeLabel = null;
		Cursor cursor = _context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { id }, null);
		if (cursor.moveToFirst()) {
			// The query uses a null projection, so every column is returned. getColumnIndexOrThrow
			// throws IllegalArgumentException if TYPE is absent, and getTypeLabelResource maps the
			// numeric type to a string resource.
			int phoneType = cursor.getInt(cursor
					.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
			typeLabel = _context
					.getResources()
					.getString(
							ContactsContract.CommonDataKinds.Phone
									.getTypeLabelResource(phoneType));
		}
		cursor.close();
		return typeLabel;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the character code of the upper-cased first letter. For example "alice"
		// becomes "ALICE", then 'A', then 65, so names starting with "a" or "A" share one header.
		// A null name throws NullPointerException and an empty one IndexOutOfBoundsException; both
		// are caught, giving id 0.
		long header = 0;
		try {
			getCursor().moveToPosition(position);
			header = getCursor().getString(DISPLAY_NAME).toUpperCase().subSequence(0, 1)
					.charAt(0);
		} catch (NullPointerException | IndexOutOfBoundsException e) {

		}
		return header;
	}

	@Override
	public View getHeaderView(final int position, View convertView,
			final ViewGroup parent) {
		getCursor().moveToPosition(position);
		String header = "";
		// A new header view is inflated only when none is recycled. The holder built for it is
		// stored as the view's tag and reused on later calls.
		if (convertView == null) {
			headerViewHolder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
			headerViewHolder.letter = (TextView) convertView
					.findViewById(R.id.text1);
	
			headerViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.txt_myname);
			headerViewHolder.numberText = (TextView) convertView
					.findViewById(R.id.mynum);
			headerViewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.img_myname);
			headerViewHolder.headerLayout = (RelativeLayout) convertView
					.findViewById(R.id.lyout_sticky_back);
			headerViewHolder.numberLayout = (RelativeLayout) convertView
					.findViewById(R.id.mynum_main);

			convertView.setTag(headerViewHolder);
		}

		else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
            
		}
		try {
			// A null or empty name throws before setText is called, so a recycled header keeps the
			// letter it showed before.
			header = ""
					+ getCursor().getString(DISPLAY_NAME).toUpperCase().subSequence(0, 1)
							.charAt(0);
			
			if (header != null) {
				headerViewHolder.letter.setText(header);
			}
		} catch (NullPointerException | IndexOutOfBoundsException e) {

		}

		
		// Only the first header carries the profile strip, and every other header hides it in the
		// else branch. The strip is filled only while it is not yet visible, so a recycled first
		// header that already shows it is not refilled.
		if (position == 0) {
			mDrawableBuilder = TextDrawable.builder().rect();
			if (headerViewHolder.numberLayout.getVisibility() != View.VISIBLE) {
				headerViewHolder.numberLayout.setVisibility(View.VISIBLE);
				headerViewHolder.numberLayout.setBackgroundColor(Color
						.parseColor(Themehelper.back_color[0]));
				// "0" means no profile has been saved, so the device line number is used instead.
				if (getpreferences_string(pref_keys.mynum).equalsIgnoreCase(
						"0")) {
					headerViewHolder.avatar
							.setImageDrawable(mDrawableBuilder.build("MN",
									Color.parseColor(Themehelper.textdrawable_color[0])));
					ContentResolver cr = cntx.getContentResolver();
					TelephonyManager tMgr = (TelephonyManager) cntx
							.getSystemService(Context.TELEPHONY_SERVICE);
					// getLine1Number can return null. In that case no.length() throws
					// NullPointerException, which the catch below turns into the "MN" avatar.
					String no = tMgr.getLine1Number();
					Log.e("number", "" + no);
					try {
						if (no.length() == 0) {
							headerViewHolder.numberText.setText("Add your number");
							headerViewHolder.avatar
									.setImageDrawable(mDrawableBuilder.build(
											"MN",
											Color.parseColor(Themehelper.textdrawable_color[0])));
						} else {
							headerViewHolder.numberText.setText(no);
							mobnumber = "" + no;
							// Looks up contacts whose number matches the device line. The loop
							// overwrites the name and avatar for each match, so the last matching
							// row wins.
							Cursor c = cr.query(Uri.withAppendedPath(
									ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
									Uri.encode(no)), new String[] {
									ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID,
									ContactsContract.PhoneLookup.PHOTO_URI }, null, null,
									ContactsContract.PhoneLookup.DISPLAY_NAME);

							if (c.getCount() > 0) {
								while (c.moveToNext()) {
									headerViewHolder.nameText.setText(c.getString(c
											.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
									String path = c.getString(c
											.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
									if (path != null) {
										headerViewHolder.avatar.setImageURI(Uri
												.parse(path));
									} else {
										// With no photo, the avatar is the upper-cased first
										// character of the name that was just set. For example
										// "maria" gives "M".
										String strname = ""
												+ headerViewHolder.nameText
														.getText().toString()
														.charAt(0);
										headerViewHolder.avatar
												.setImageDrawable(mDrawableBuilder
														.build(strname
																.toUpperCase(),
																Color.parseColor(Themehelper.textdrawable_color[0])));
									}
								}
							} else {
								headerViewHolder.avatar
										.setImageDrawable(mDrawableBuilder.build(
												"MN",
												Color.parseColor(Themehelper.textdrawable_color[0])));
							}
							c.close();
						}
					} catch (Exception e) {
						Log.e("ex", "" + e);
						headerViewHolder.avatar
								.setImageDrawable(mDrawableBuilder.build("MN",
										Color.parseColor(Themehelper.textdrawable_color[0])));

					}
				} else {
					// This is the saved-profile path. The avatar is the two initials, so first
					// name "jane" and last name "doe" give "JD". An empty saved name would make
					// charAt(0) throw.
					headerViewHolder.numberText.setText(getpreferences_string(pref_keys.mynum));
					mobnumber = getpreferences_string(pref_keys.mynum);
					fname = getpreferences_string(pref_keys.myfname);
					lname = getpreferences_string(pref_keys.mylname);
					headerViewHolder.nameText
							.setText(getpreferences_string(pref_keys.myfname)
									+ " "
                                  + getpreferences_string(pref_keys.mylname));
					headerViewHolder.avatar
							.setImageDrawable(mDrawableBuilder.build(
									(""
											+ getpreferences_string(
                                                      pref_keys.myfname).charAt(0)
											+ getpreferences_string(
                                                      pref_keys.mylname).charAt(0))
											.toUpperCase(),
									Color.parseColor(Themehelper.textdrawable_color[0])));
				}

				headerViewHolder.numberLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
                               // Each tap builds a new dialog on cntx, which must be a context
                               // that can show windows.
                               final Dialog dialog = new Dialog(cntx);
	                             dialog.setContentView(R.layout.dialog_addprofile);
								dialog.setTitle("Personal Details");
								final Button btnok = (Button) dialog.findViewById(R.id.btn_done);
								final EditText edit_fname = (EditText) dialog
										.findViewById(R.id.edit_fname);
								final EditText edit_lname = (EditText) dialog
										.findViewById(R.id.edit_lname);
								final EditText edit_number = (EditText) dialog
										.findViewById(R.id.edit_number);
								Log.i("txt_myname",
										""
                                                      + getpreferences_string(pref_keys.mynum));

								// mobnumber stays "0" until a number is known. Only then are the
								// fields prefilled: from preferences once a profile is saved, else
								// the number field alone from the device line.
								if (!mobnumber.equalsIgnoreCase("0")) {
									boolean saved = !getpreferences_string(pref_keys.mynum).equalsIgnoreCase("0");
									Log.i("edit_number",
											""
                                                            + headerViewHolder.numberText
																	.getText()
																	.toString());
									Log.i("fname", "" + fname);
									Log.i("lname", "" + lname);
									edit_number
											.setText(saved ? getpreferences_string(pref_keys.mynum) : mobnumber);
									edit_fname.setText(saved ? getpreferences_string(pref_keys.myfname) : "");
									edit_lname.setText(saved ? getpreferences_string(pref_keys.mylname) : "");
								}

								// The watcher is attached only to the number field. The button
								// state therefore changes only as the number is edited, not when
								// either name is edited.
								edit_number.addTextChangedListener(new TextWatcher() {
									public void onTextChanged(CharSequence s,
											int start, int before, int count) {
										if(edit_fname.getText().toString().length()>0&&edit_lname.getText().toString().length()>0&&edit_number.getText().toString().length()>0)
										{
											btnok.setEnabled(true);
										}
										else
										{
											btnok.setEnabled(false);
										}
									}

									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {

									}

									public void afterTextChanged(Editable s) {

									}
								});
								
								// Sets the initial button state for prefilled fields. Otherwise
								// the button keeps the enabled state it has in the layout.
								if(edit_fname.getText().toString().length()>0&&edit_lname.getText().toString().length()>0&&edit_number.getText().toString().length()>0)
								{
									btnok.setEnabled(true);
								}
								
								btnok.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Validation runs in the order first name, last name,
										// number. Focus and a toast go to the first empty field,
										// and nothing is saved until all three are filled.
										if (edit_fname.getText().toString()
												.length() == 0) {
											edit_fname.requestFocus();
											Toast.makeText(
													cntx,
													"Please enter firstname.",
													Toast.LENGTH_SHORT).show();
										} else if (edit_lname.getText()
												.toString().length() == 0) {
											edit_lname.requestFocus();
											Toast.makeText(cntx,
													"Please enter lastname.",
													Toast.LENGTH_SHORT).show();
										} else if (edit_number.getText()
												.toString().length() == 0) {
											edit_number.requestFocus();
											Toast.makeText(
													cntx,
													"Please enter mobile number.",
													Toast.LENGTH_SHORT).show();
										} else {
											
											// After this save, mynum is no longer "0" unless the
											// user typed "0". The next header build therefore
											// takes the saved-profile path.
											SavePreferences(pref_keys.mynum, edit_number.getText()
													.toString());
											SavePreferences(pref_keys.myfname,edit_fname.getText()
													.toString());
											SavePreferences(pref_keys.mylname, edit_lname.getText().toString());
											headerViewHolder.numberText
													.setText(edit_number
															.getText()
															.toString());
											headerViewHolder.nameText
													.setText(edit_fname
															.getText()
															.toString()
															+ " "
															+ edit_lname
																	.getText()
																	.toString());
											headerViewHolder.avatar
													.setImageDrawable(mDrawableBuilder
															.build((""
																	+ edit_fname.getText().toString().charAt(0)
																	+ edit_lname.getText().toString().charAt(0))
																			.toUpperCase(),
																	Color.parseColor(Themehelper.textdrawable_color[0])));

											headerViewHolder.numberLayout
													.setVisibility(View.GONE);
                                           headerViewHolder.numberLayout.setVisibility(View.VISIBLE);

										
											// Asks the contact list fragment to refresh, but only
											// when an instance exists.
											if (ContactListFragment.getInstance() != null) {
												ContactListFragment.getInstance()
														.refereshAll(1);
											}

											// Hides the soft keyboard using the window token of
											// the clicked button before the dialog is dismissed.
											if (v != null) {
												InputMethodManager imm = (InputMethodManager) cntx
														.getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(
														v.getWindowToken(), 0);
											}
											dialog.dismiss();
										}

									}
								});
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface arg0) {

									}
								});
								dialog.show();
							}
						});
			}
		} else {
			headerViewHolder.numberLayout.setVisibility(View.GONE);
		}
		
	
        // Integer.parseInt throws NumberFormatException for a non-numeric value. A missing key
        // gives "0", which is case 0 and uses the Themehelper setting colour. Cases 7 to 12 and
        // the default set identical colours.
        int dialer_theme = Integer.parseInt(getpreferences_string((pref_keys.dialer_theme)));
	     
		switch (dialer_theme) {
		case 0:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor(Themehelper.setting_back_color[0]));
			break;
		case 1:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case 2:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#BEA54A"));
			break;
		case 3:
			headerViewHolder.letter.setTextColor(Color.parseColor("#ffffff"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#50B1DD"));
			break;
		case 4:
			headerViewHolder.letter.setTextColor(Color.parseColor("#ffffff"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#B72743"));
			break;
		case 5:
			headerViewHolder.letter.setTextColor(Color.parseColor("#ffffff"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#613D37"));
			break;
		case 6:
			headerViewHolder.letter.setTextColor(Color.parseColor("#ffffff"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#CF5E00"));
			break;
		case 7:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			break;
		case 8:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			break;
		case 9:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			break;
		case 10:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			break;
		case 11:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			break;
		case 12:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			break;

		default:
			headerViewHolder.letter.setTextColor(Color.parseColor("#000000"));
			headerViewHolder.headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			break;
		}
		return convertView;
	}

	/**
	 * Returns the thumbnail URI when present, otherwise the full photo URI. It returns null when
	 * id is null or when the contact has no photo. The query filters on _ID, so the loop reads at
	 * most one row.
	 */
	public String getPhotoUri(Context _context, String id) {

		String photoAdd = null;
		String photouri = null;
		if (id != null) {
			Cursor photo = _context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.PHOTO_URI,
							ContactsContract.Contacts.PHOTO_THUMBNAIL_URI },
					ContactsContract.Contacts._ID + " = ?", new String[] { id }, null);
			while (photo.moveToNext()) {

				photouri = photo.getString(photo.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
				 photoAdd = photo.getString(photo.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
			}

			if (photoAdd != null)
				photouri = photoAdd;
			photo.close();
		}
		return photouri;
	}

	/**
	 * The int variant always answers 0. The lookup by letter happens in the String overload below.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	/**
	 * Scans rows from the top and returns the first whose upper-cased first letter matches
	 * section, compared case-insensitively. For example, with rows "Anna" and "bob", section "B"
	 * returns 1. "#" returns 0 and a letter with no match returns -1. The method needs cur to be
	 * set by an earlier bindView.
	 */
	public int getPositionForSection(String section) {
		
		if(!section.equals("#")){

	    for (int i = 0; i < getCount(); i++) {
	        cur.moveToPosition(i);
	        String disname = cur.getString(DISPLAY_NAME);
            if (disname == null || disname.length() == 0) {
			// A null or empty name has no letter, so the row is skipped.
			continue;
            }
			String alphabet = "" + disname.toUpperCase().charAt(0);
	        if (alphabet.equalsIgnoreCase(section)) {
	            return i;
	        }
	    }
	}else{
		return 0;
	}
	    return -1;
	}
	
	@Override
	public int getSectionForPosition(int position) {

		int section = 0;

		// Any exception from the indexer, such as one raised before it has a cursor, falls back to
		// section 0.
		if (getCursor() != null) {
			try {
				section = mIndexer.getSectionForPosition(position);
			} catch(Exception ex) {

			}

		}

		return section;
	}

	@Override
	public Object[] getSections() {
		// The sections are the characters of alphabet_section, taken from the indexer.
		return mIndexer.getSections();
	}

	 @Override
	 public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // grouped rows collapse to an empty zero-size view
	        boolean shouldBeGrouped = shouldBeGrouped(cursor);
	        View v;
	        if (shouldBeGrouped) {
	            v = new View(context);
	            v.setLayoutParams(new AbsListView.LayoutParams(0, 0));
	        } else {
	            LayoutInflater inflater = LayoutInflater.from(context);
	            // Real rows inflate contact_list_item without a parent and are tagged with a
	            // ViewHolder, which bindView later reads back.
	            v = inflater.inflate(R.layout.contact_list_item, null);
	            v.setTag(new ViewHolder(v));
	        }
	        return v;
	    }

	
	/**
	 * Looks up the row's views once per inflated row, so bindView can avoid repeating
	 * findViewById.
	 */
	class ViewHolder {
		public final TextView contactName;
		public final TextView id;
		View separator;

		public final ImageView img_info;
		
		@SuppressLint("ResourceType")
		public ViewHolder(View view) {
			contactName = (TextView) view.findViewById(R.id.tv_contactname);
			
						id = (TextView) view.findViewById(R.id.txt_id);

			separator = view.findViewById(R.id.view_setting);

			img_info = (ImageView) view.findViewById(R.id.img_info);
		}
		
	}

	/**
	 * Fields are filled once in getHeaderView when a header view is inflated, then read back from
	 * the view's tag.
	 */
	class HeaderViewHolder {

		TextView letter, nameText, numberText;
		ImageView avatar;
		RelativeLayout numberLayout, headerLayout;

	}

	public void showInputDialog(String crd_name)
	{
		
		
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
	    // Points the indexer at the new cursor before the superclass swaps it. That way
	    // getSections and getSectionForPosition follow the same data as the rows, including a null
	    // cursor.
	    mIndexer.setCursor(cursor);
	    return super.swapCursor(cursor);
	}

}
