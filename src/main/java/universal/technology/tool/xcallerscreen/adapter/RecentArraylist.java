/*
 * Turns a list of CallLogEntry objects into swipe-list rows. getView looks up the contact name and
 * maps the call type code to a label and icon; a match in the local tblreject table overrides the
 * code. It shows the call time as a clock time, "Yesterday" or a weekday name. Per-row values live
 * in shared instance fields such as _holder, _title and _callType, which getView fills before
 * calling setdialertheme. The info button rebuilds these values for the tapped row and opens
 * Callfullinfo, and the delete button opens that row's swipe menu.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.helpers.CallLogEntry;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.other.Callfullinfo;

/**
 * Adapter for the recent-calls list. Each row binds one CallLogEntry, has an info button that
 * opens Callfullinfo, and has a delete button that opens the swipe menu of its row.
 */
public class RecentArraylist extends BaseAdapter {
	
	/**
	 * Holder for the row being bound right now. getView replaces it on every call and
	 * setdialertheme styles whatever it holds, so it is only meaningful during a single getView.
	 */
	ViewHolder _holder;

	static class ViewHolder {
		TextView nameText;
		TextView numberText;
		TextView typeLabel;
		ImageView callTypeIcon;
		TextView idText;
		ImageView infoButton;
		ImageView deleteButton;
		TextView typeTimeText;
	}
	/**
	 * Static, so every lookup from every instance shares this one cursor. getContactName closes it
	 * after each query.
	 */
	static Cursor _cursor;
	Context _ctx;
	ArrayList<CallLogEntry> _allrecentlist;
	/**
	 * Static, so the flag from the most recently built adapter applies to all instances. A value
	 * of 1 hides the delete button in every row.
	 */
	static int _flag;
	String _title;
	String _phoneNumber;
	String _tp, _time;
	String _image_uri;
	SwipeMenuListView _mListView;
	int _date;
	String _calldate;
	long _seconds;
	long _daycnt;
	String _time1;
	String _calldate1;
	int _type;
	String _cllTp;
	String _callType;
	String _callDayTime;
	String _callDate;

	/**
	 * The list is stored by reference, not copied, so getCount and getView see later changes the
	 * caller makes to it.
	 */
	public RecentArraylist(Context context, ArrayList<CallLogEntry> allrecentlist, int flag, SwipeMenuListView mListView) {
		this._ctx = context;
		_allrecentlist = allrecentlist;
		_mListView = mListView;
		_flag = flag;
	}

	/**
	 * Opens the database, scans every row of tblreject and returns true on the first contact_id
	 * that matches id, ignoring case. Any exception, including a null cursor or column value, is
	 * caught and logged, so the result is then false.
	 */
	private Boolean checkreject(String id) {
		Boolean flag_of_reject = false;
		try {
			DataBase mydb = new DataBase(_ctx);
			mydb.open();

			Cursor cursor = mydb.fetchAll("tblreject");
			Log.i("cursor.getCount()", "" + cursor.getCount());
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						
						String raw_id = cursor.getString(cursor.getColumnIndex("contact_id"));
						if (raw_id.equalsIgnoreCase(id)) {

							flag_of_reject = true;
							break;
						}
					}

				}
				cursor.close();
			}
			mydb.close();

		} catch (NullPointerException e) {
			Log.i("", "" + e);

		} catch (Exception e) {
			Log.i("", "" + e);

		}
		return flag_of_reject;

	}

	@Override
	public int getCount() {
		return _allrecentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return _allrecentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.recent_list_data_format, null);
		// A fresh holder is built and the views are looked up again on every call, even when
		// convertView is recycled, because no holder is stored as the view's tag.
		_holder = new ViewHolder();
		_holder.nameText = (TextView) convertView.findViewById(R.id.name);

		_holder.idText = (TextView) convertView.findViewById(R.id.id);
		_holder.numberText = (TextView) convertView.findViewById(R.id.mob);
		_holder.typeTimeText = (TextView) convertView.findViewById(R.id.type_time);
		_holder.infoButton = (ImageView) convertView.findViewById(R.id.info);
		_holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
		// Hides the delete button when the static flag is 1, and otherwise sets it visible again,
		// since a recycled row may have been hidden before.
		if (_flag == 1)
			_holder.deleteButton.setVisibility(View.GONE);
		else
			_holder.deleteButton.setVisibility(View.VISIBLE);

		_holder.typeLabel = (TextView) convertView.findViewById(R.id.tp);
		_holder.typeLabel.setVisibility(View.VISIBLE);

		_holder.callTypeIcon = (ImageView) convertView.findViewById(R.id.img_con1);

		final Calendar cal = Calendar.getInstance();
		final CallLogEntry entry = _allrecentlist.get(position);
		_phoneNumber = entry.getNUMBER();
		try {
			_title = getContactName(_ctx, _phoneNumber);
		} catch (NullPointerException e) {
			_title = _phoneNumber;
		}

		_cllTp = entry.getTYPE();
		_callType = null;

		// A rejection record takes priority over the call log's own type. This is why
		// setdialertheme can show the reject icon for a call logged as incoming.
		if (checkreject(entry.get_ID())) {
			_cllTp = "4";
		}

		// Codes "1" to "3" come from the entry's type, and "4" is set only by the rejection check
		// above. Any other value, such as "5", is labelled Unknown.
		if (_cllTp.equals("1")) {
			_callType = "Incoming";
		} else if (_cllTp.equals("2")) {
			_callType = "Outgoing";
		} else if (_cllTp.equals("3")) {
			_callType = "Missed";
		} else if (_cllTp.equals("4")) {
			_callType = "Rejected";
		} else {
			_callType = "Unknown";
		}
		Log.i("callType", _cllTp + ":-" + _callType);
		try {
			// Integer.parseInt throws NumberFormatException for a null or non-numeric cached type,
			// so both cases end up with the label "Unknown" instead of a phone-type label.
			_type = Integer.parseInt(entry.getCACHED_NUMBER_TYPE());
			_tp = _ctx.getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(_type));
		}

		catch (NumberFormatException e) {
			_tp = "Unknown";

		}
		try {
			// When no contact name was found, the number stands in as the title and the phone-type
			// label is dropped, since it belongs to a contact.
			if (_title == null) {
				_title = _phoneNumber;
				_tp = "Unknown";
			} else if (_title.equalsIgnoreCase("")) {
				_title = _phoneNumber;
				_tp = "Unknown";
			}
		} catch (Exception e) {
		}

		// A title of "-1" occurs when the number itself is "-1" and no contact matches. The row
		// then reads Unknown, with "-" as the number.
		if (_title.equalsIgnoreCase("-1")) {
			_title = "Unknown";
			_phoneNumber = "-";
			_tp = "Unknown";
		}
		/*************** Time display ******************/
		_callDate = entry.getDATE();

		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		// DATE must be a decimal epoch-millisecond string, because Long.valueOf throws on anything
		// else and nothing here catches it. The 12-hour pattern shows, for example, 14:05 as
		// "02:05 PM".
		_time = timeFormat.format(new Date(Long.valueOf(_callDate)));

		SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");

		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");

		// Formatting to dd-MM-yyyy and parsing it back drops the time of day, so both dates become
		// local midnight before they are compared.
		_calldate = originalFormat.format(new Date(Long.valueOf(_callDate)));

		

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		String todate = formatter.format(cal.getTime());
		Date convertedcurrentDate = new Date();
		Date convertedlogDate = new Date();
		try {
			convertedcurrentDate = formatter.parse(todate);
			try {
				convertedlogDate = formatter.parse(_calldate);

				// A call made earlier today gives 0 and keeps the clock time. One made on the
				// previous day gives 1 and shows "Yesterday". One made three days ago shows the
				// weekday name, for example "Monday".
				_daycnt = daysBetween(convertedlogDate, convertedcurrentDate);

				// daysBetween also returns 0 for a call dated after today, so such a call shows
				// its clock time too.
				if (_daycnt == 0) {

				} else if (_daycnt == 1) {
					_time = "Yesterday";
				} else {

					_time = new SimpleDateFormat("EEEE").format(new Date(Long.parseLong(_callDate)));
				}

				_holder.idText.setText(entry.get_ID());
				// Grouped entries show their count after the name: a COUNT of 3 for a contact
				// named Ann shows "Ann (3)".
				if (_allrecentlist.get(position).getCOUNT() > 1) {
					_holder.nameText.setText(_title + " (" + _allrecentlist.get(position).getCOUNT() + ")");
				} else
					_holder.nameText.setText(_title);
				_holder.numberText.setText(_phoneNumber);

				_holder.typeLabel.setText(_tp.toLowerCase());

				_holder.typeTimeText.setText(_time);

			} catch (ParseException e) {
				e.printStackTrace();

				_daycnt = daysBetween(convertedlogDate, convertedcurrentDate);

				if (_daycnt == 0) {

				} else if (_daycnt == 1) {
					_time = new SimpleDateFormat("EEEE").format(new Date(Long.parseLong(_callDate)));
				} else {
					_time = "Yesterday";
				}

				_holder.idText.setText(entry.get_ID());
				if (_allrecentlist.get(position).getCOUNT() > 1) {
					_holder.nameText.setText(_title);
				} else
					_holder.nameText.setText(_title + " (" + _allrecentlist.get(position).getCOUNT() + ")");
				_holder.numberText.setText(_phoneNumber);

				_holder.typeLabel.setText(_tp.toLowerCase());

				_holder.typeTimeText.setText(_time);

			}

			// The listener reads its row from getPositionForView(v) rather than the captured
			// position, so it acts on whatever entry the view shows when it is tapped. It rewrites
			// the shared fields, and the next getView sets them again.
			_holder.infoButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					_seconds = Long.parseLong(_allrecentlist.get(_mListView.getPositionForView(v)).getDATE());

					SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm a");

					_time1 = timeFormat1.format(new Date(_seconds));

					SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
					SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
					_calldate = originalFormat.format(new Date(_seconds));
					_calldate1 = outputFormat.format(new Date(_seconds));

					_cllTp = _allrecentlist.get(_mListView.getPositionForView(v)).getTYPE();
					_callType = null;

					if (checkreject(_allrecentlist.get(_mListView.getPositionForView(v)).get_ID())) {
						_cllTp = "4";
					}

					if (_cllTp.equals("1")) {
						_callType = "Incoming";
					} else if (_cllTp.equals("2")) {
						_callType = "Outgoing";
					} else if (_cllTp.equals("3")) {
						_callType = "Missed";
					} else if (_cllTp.equals("4")) {
						_callType = "Rejected";
					} else {
						_callType = "Unknown";
					}

					_phoneNumber = _allrecentlist.get(_mListView.getPositionForView(v)).getNUMBER();
					try {
						_title = getContactName(_ctx, _phoneNumber);
					} catch (NullPointerException e) {
						_title = _phoneNumber;
					}

					// Here a null cached type falls back to the Home label. In getView the same
					// case gives "Unknown".
					if ((_allrecentlist.get(_mListView.getPositionForView(v)).getCACHED_NUMBER_TYPE()) != null)

						_type = Integer.parseInt(_allrecentlist.get(_mListView.getPositionForView(v)).getCACHED_NUMBER_TYPE());
					else
						_type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;

					_tp = _ctx.getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(_type));
					try {
						if (_title == null) {
							_title = _phoneNumber;
							_tp = "Unknown";
						} else if (_title.equalsIgnoreCase("")) {
							_title = _phoneNumber;
							_tp = "Unknown";
						}
					} catch (Exception e) {
					}

					if (_title.equalsIgnoreCase("-1")) {
						_title = "Unknown";
						_phoneNumber = "-";
						_tp = "Unknown";
					}
					// "day" carries the date as day, month number and year. "day1" carries the
					// same date with the month as a short name.
					Intent profileScreen = new Intent(_ctx, Callfullinfo.class);
					profileScreen.putExtra("id", _allrecentlist.get(_mListView.getPositionForView(v)).get_ID());
					profileScreen.putExtra("name", _title);
					profileScreen.putExtra("num", _phoneNumber);
					profileScreen.putExtra("day", _calldate);
					profileScreen.putExtra("day1", _calldate1);
					profileScreen.putExtra("contact_type", _tp);
					// The context passed to the constructor must be an Activity for this cast and
					// the slide transition to work.
					Activity activity = (Activity) _ctx;
					activity.startActivity(profileScreen);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				}

			});

			// Opens the swipe menu of the tapped row. Any failure, for example a view no longer in
			// the list, shows a toast instead of throwing.
			_holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {

						_mListView.smoothOpenMenu(_mListView.getPositionForView(v));

					} catch (Exception e) {
						Toast.makeText(_ctx, "Something went wrong", Toast.LENGTH_SHORT).show();
					}

				}

			});

			// Must run after _holder and _callType are set for this row, because setdialertheme
			// reads both fields.
			setdialertheme();
		}

		catch (ParseException e) {
			e.printStackTrace();
			_daycnt = daysBetween(convertedlogDate, convertedcurrentDate);

			if (_daycnt == 0) {

			} else if (_daycnt == 1) {
				_time = "Yesterday";
			} else {
				_time = new SimpleDateFormat("EEEE").format(new Date(Long.parseLong(_callDate)));
			}

			_holder.idText.setText(entry.get_ID());
			if (_allrecentlist.get(position).getCOUNT() > 1) {
				_holder.nameText.setText(_title + " (" + _allrecentlist.get(position).getCOUNT() + ")");
			} else
				_holder.nameText.setText(_title);
			_holder.numberText.setText(_phoneNumber);

			_holder.typeLabel.setText(_tp.toLowerCase());

			_holder.typeTimeText.setText(_time);

			_holder.infoButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					_seconds = Long.parseLong(_allrecentlist.get(_mListView.getPositionForView(v)).getDATE());

					SimpleDateFormat timeFormat1 = new SimpleDateFormat("hh:mm a");

					_time1 = timeFormat1.format(new Date(_seconds));

					SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
					SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
					_calldate = originalFormat.format(new Date(_seconds));
					_calldate1 = outputFormat.format(new Date(_seconds));

					_cllTp = _allrecentlist.get(_mListView.getPositionForView(v)).getTYPE();
					_callType = null;

					if (checkreject(_allrecentlist.get(_mListView.getPositionForView(v)).get_ID())) {
						_cllTp = "4";
					}

					if (_cllTp.equals("1")) {
						_callType = "Incoming";
					} else if (_cllTp.equals("2")) {
						_callType = "Outgoing";
					} else if (_cllTp.equals("3")) {
						_callType = "Missed";
					} else if (_cllTp.equals("4")) {
						_callType = "Rejected";
					} else {
						_callType = "Unknown";
					}

					_phoneNumber = _allrecentlist.get(_mListView.getPositionForView(v)).getNUMBER();
					try {
						_title = getContactName(_ctx, _phoneNumber);
					} catch (NullPointerException e) {
						_title = _phoneNumber;
					}

					if ((_allrecentlist.get(_mListView.getPositionForView(v)).getCACHED_NUMBER_TYPE()) != null)

						_type = Integer.parseInt(_allrecentlist.get(_mListView.getPositionForView(v)).getCACHED_NUMBER_TYPE());
					else
						_type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;

					_tp = _ctx.getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(_type));
					try {
						if (_title == null) {
							_title = _phoneNumber;
							_tp = "Unknown";
						} else if (_title.equalsIgnoreCase("")) {
							_title = _phoneNumber;
							_tp = "Unknown";
						}
					} catch (Exception e) {
					}

					if (_title.equalsIgnoreCase("-1")) {
						_title = "Unknown";
						_phoneNumber = "-";
						_tp = "Unknown";
					}
					Intent profileScreen = new Intent(_ctx, Callfullinfo.class);
					profileScreen.putExtra("id", _allrecentlist.get(_mListView.getPositionForView(v)).get_ID());
					profileScreen.putExtra("name", _title);
					profileScreen.putExtra("num", _phoneNumber);
					profileScreen.putExtra("day", _calldate);
					profileScreen.putExtra("day1", _calldate1);
					profileScreen.putExtra("contact_type", _tp);
					Activity activity = (Activity) _ctx;
					activity.startActivity(profileScreen);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				}

			});

			_holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						_mListView.smoothOpenMenu(_mListView.getPositionForView(v));

					} catch (Exception e) {
						Toast.makeText(_ctx, "Something went wrong", Toast.LENGTH_SHORT).show();
					}

				}

			});
			setdialertheme();
		}

		return convertView;
	}

	/**
	 * Get the name of a person by its phone number.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		// Queries PhoneLookup for the number and returns the display name from the first row. It
		// returns null when the resolver gives no cursor or no contact matches, and returns the
		// name found so far if any exception occurs.
		String contactName = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// The number is URI-encoded so that characters such as "+" or "#" survive as one path
			// segment of the filter URI.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			_cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (_cursor == null) {
				return null;
			}
			if (_cursor.moveToFirst()) {
				contactName = _cursor.getString(_cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}

			if (_cursor != null && !_cursor.isClosed()) {
				_cursor.close();
			}

			return contactName;
		} catch (Exception e) {
			return contactName;
		}

	}

	/**
	 * Cuts both dates to midnight, then steps the first date forward one day at a time until it is
	 * no longer before the second. For example, a date two days before day2 gives 2. If day1 is on
	 * or after day2 the result is 0, and the loop runs once per day apart.
	 */
	public static long daysBetween(Date day1, Date day2) {
		Calendar date1 = getDatePart(day1);
		Calendar date2 = getDatePart(day2);
		long daysBetween = 0;
		while (date1.before(date2)) {
			date1.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;

	}

	/**
	 * Remove the Time from date
	 */
	public static Calendar getDatePart(Date d) {
		// Uses the default time zone, so days are counted from local midnight.
		Calendar cal = Calendar.getInstance(); // get calendar instance
		cal.setTime(d); // set cal to date
		cal.set(Calendar.HOUR_OF_DAY, 0); // clear hour
		cal.set(Calendar.MINUTE, 0); // clear minutes
		cal.set(Calendar.SECOND, 0); // clear seconds
		cal.set(Calendar.MILLISECOND, 0); // clear milliseconds

		return cal;
	}

	/**
	 * Colours the type label and name and sets the call-type icon in the current _holder from
	 * _callType. It then recolours the info icon with the theme colour, converting and tinting the
	 * drawable again on every call.
	 */
	private void setdialertheme() {
		_holder.typeLabel.setTextColor(Color.parseColor(Themehelper.text_color[0]));
		// The icon is visible only for Outgoing and Rejected, and each sets its own image, as the
		// row may be recycled. Missed names use the delete colour.
		if (_callType.equalsIgnoreCase("Outgoing")) {
			_holder.callTypeIcon.setVisibility(View.VISIBLE);
			_holder.callTypeIcon.setImageResource(R.drawable.ic_outgoing);
			_holder.nameText.setTextColor(Color.parseColor(Themehelper.text_color[0]));

		} else if (_callType.equalsIgnoreCase("Missed")) {
			_holder.callTypeIcon.setVisibility(View.INVISIBLE);
			_holder.nameText.setTextColor(Color.parseColor(Themehelper.delete_text_color[0]));

		} else if (_callType.equalsIgnoreCase("Incoming")) {
			_holder.callTypeIcon.setVisibility(View.INVISIBLE);
			_holder.nameText.setTextColor(Color.parseColor(Themehelper.text_color[0]));

		} else if (_callType.equalsIgnoreCase("Rejected")) {
			_holder.callTypeIcon.setVisibility(View.VISIBLE);
			_holder.callTypeIcon.setImageResource(R.drawable.ic_reject);
			_holder.nameText.setTextColor(Color.parseColor(Themehelper.text_color[0]));

		} else {
			_holder.callTypeIcon.setVisibility(View.INVISIBLE);
			_holder.nameText.setTextColor(Color.parseColor(Themehelper.text_color[0]));

		}
		// The drawable is turned into a bitmap so that Util can tint it with the theme's info icon
		// colour.
		Bitmap icon = Util.convertDrawableToBitmap(_ctx.getResources().getDrawable(R.drawable.info));
		Bitmap finalIcon = Util.changeImageColor(icon, Color.parseColor(Themehelper.info_icon_color[0]));
		_holder.infoButton.setImageBitmap(finalIcon);

	}

	/**
	 * Returns the value stored under key in the pref file, or "0" when it is absent.
	 */
	private String getpreferences(String key) {
		SharedPreferences prefs = _ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return prefs.getString(key, "0");
	}

}
