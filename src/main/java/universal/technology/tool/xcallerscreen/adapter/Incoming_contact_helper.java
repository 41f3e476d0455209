/*
 * Adapts a cursor of contact rows (_ID, LOOKUP_KEY, DISPLAY_NAME) for an alphabetical list with
 * sticky letter headers. newView either inflates a contact row tagged with a ViewHolder or makes
 * an empty zero-size view for grouped rows. bindView then fills a tagged row with the name, the
 * _ID, the contact's first phone number (queried per bind) and a letter avatar. Header ids and
 * titles come from the uppercased first letter of the display name. Fast-scroll sections go
 * through an AlphabetIndexer that swapCursor keeps on the current cursor, while the letter search
 * reads _cur, which bindView sets.
 */
package universal.technology.tool.xcallerscreen.adapter;

import static android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
import static android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
import static android.provider.ContactsContract.CommonDataKinds.Phone.DATA1;
import static android.provider.ContactsContract.CommonDataKinds.Phone.DATA2;
import static android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.other.StickyheaderAdapter;

public class Incoming_contact_helper extends StickyheaderAdapter implements
		SectionIndexer, StickyListHeadersAdapter {

	/**
	 * The order of these columns matters: bindView, getHeaderId, getHeaderView and the letter
	 * search read index 0 as _ID and index 2 as the display name.
	 */
	public static final String[] _PROJECTION = new String[] {
			// The contact's row id
			ContactsContract.Contacts._ID,
			// A pointer to the contact that is guaranteed to be more permanent
			// than _ID . Given a contact's current _ID value and LOOKUP_KEY , Android can construct
			// a content URI that points to the contact.
			ContactsContract.Contacts.LOOKUP_KEY,
			// The contact's display name.
			ContactsContract.Contacts.DISPLAY_NAME };

	/**
	 * Overwritten on every bindView with the holder of the row being bound.
	 */
	ViewHolder _viewholder;
	HeaderViewHolder _headerViewHolder;
	/**
	 * Stays null until the first bindView call, so the letter search needs at least one bound row
	 * before it can run.
	 */
	Cursor _cur;
	Context _cntx;
	/**
	 * Section letters from a string resource, used by every AlphabetIndexer this class builds.
	 */
	String _alphabet;
	/**
	 * Built in the constructor with no cursor; swapCursor later points it at real data.
	 */
	private AlphabetIndexer _mIndexer;
	StickyListHeadersListView _lst;
	/**
	 * Replaced on each bindView with the distinct numbers of the contact being bound.
	 */
	List<String> _phno = new ArrayList<String>();
	private LayoutInflater inflater;

	public Incoming_contact_helper(Context context, Cursor c,
			StickyListHeadersListView lst) {
		super(context, c, ContactsContract.Contacts.LOOKUP_KEY);
		this.inflater = LayoutInflater.from(context);
		_alphabet = context.getString(R.string.alphabet_section);
		_lst = lst;
		// column 2 of _PROJECTION holds the display name
		_mIndexer = new AlphabetIndexer(null, 2, _alphabet);
		_cntx = context;
	}

	/**
	 * Looks up a row's child views once in newView so that each bind reuses them; id shows the
	 * contact's _ID.
	 */
	class ViewHolder {
		final Incoming_contact_helper adapter;
		View settingView;
		public final TextView txtName, txtMobileno, id;
		public final ImageView img_dp;

		public ViewHolder(Incoming_contact_helper adapter, View v) {
			this.adapter = adapter;
			txtName = (TextView) v.findViewById(R.id.txtName);
			id = (TextView) v.findViewById(R.id.txt_id);
			img_dp = (ImageView) v.findViewById(R.id.img_contact);
			txtMobileno = (TextView) v.findViewById(R.id.txtPhoneno);
			settingView = v.findViewById(R.id.view_setting);
		}
	}

	/**
	 * Its fields are filled in getHeaderView right after the header layout is inflated, and it is
	 * then stored as the view's tag.
	 */
	class HeaderViewHolder {
		final Incoming_contact_helper adapter;
		TextView titleText;
		RelativeLayout background;

		HeaderViewHolder(Incoming_contact_helper adapter) {
			this.adapter = adapter;
		}
	}

	/**
	 * With a non-null cursor, reuses the existing indexer by pointing it at that cursor, or builds
	 * a new one on the DISPLAY_NAME column; a null cursor does nothing.
	 */
	private void getColumnIndices(Cursor cursor) {
		if (null != cursor) {
			int nameColumnIndex = cursor
					.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);

			if (_mIndexer != null) {
				_mIndexer.setCursor(cursor);
				Log.i("mIndexer", "null");
			} else {
				_mIndexer = new AlphabetIndexer(cursor, nameColumnIndex,
						_alphabet);
				Log.i("mIndexer", "true");
			}
		}
	}

	/**
	 * Queries every Phone row for the contact and keeps each NUMBER string once, in first-seen
	 * order. The match is by exact string, so "555 1234" and "5551234" are both kept. The cursor
	 * is closed before returning.
	 */
	private ArrayList<String> getPhoneNumbers(String c_id) {
		ArrayList<String> list = new ArrayList<String>();

		Cursor pCur;
		pCur = _cntx.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { c_id }, null);
		Log.i("count", "" + pCur.getCount());
		while (pCur.moveToNext()) {

			// access the phone number

			if (!list.contains(pCur.getString(pCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))) {
				list.add(pCur.getString(pCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			}

		}
		pCur.close();
		return list;
	}

	/**
	 * Reads the default shared preferences and gives false when the key is absent.
	 */
	private Boolean getpreferences(String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(_cntx);
		return sp.getBoolean(key, false);
	}

	/**
	 * Reads a separate "pref" file, not the default preferences, and gives "0" when the key is
	 * absent.
	 */
	private String getpreferences_string(String key) {
		SharedPreferences sp = _cntx.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return sp.getString(key, "0");
	}

	/**
	 * Returns DATA1 (the number) of the first Phone row whose DATA2 type is mobile, or null if
	 * there is none. TYPE_MOBILE is put literally into the selection, and the id is bound as an
	 * argument.
	 */
	private String retrieveContactNumber(Context c, String id) {

		String contactNumber = null;

		// getting contacts ID

		Log.d("", "Contact ID: " + id);

		// getting contacts Number

		Cursor cursorPhone = c.getContentResolver().query(CONTENT_URI,
				new String[] { DATA1 }, CONTACT_ID + " = ? AND " + DATA2
						+ " = " + TYPE_MOBILE, new String[] { id }, null);

		if (cursorPhone.moveToFirst()) {
			contactNumber = cursorPhone.getString(cursorPhone
					.getColumnIndex(DATA1));
		}

		cursorPhone.close();

		Log.d("", "Contact Phone Number: " + contactNumber);

		return contactNumber;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		_viewholder = (ViewHolder) view.getTag();
		_cur = cursor;
		// Zero-size grouped views from newView carry no tag, so they are skipped here, as is an
		// empty cursor.
		if (null == _viewholder || cursor.getCount() == 0) {
			return;
		}

		// Column 2 is the display name. A null or empty name becomes "Unknown" so the avatar below
		// still gets a letter.
		String name = cursor.getString(2);
		if (name == null || name.isEmpty()) {
			name = "Unknown";
		}

		_viewholder.txtName.setText(name);
		_viewholder.id.setText(cursor.getString(0));

		// Runs a content-resolver query for every bound row, on whichever thread calls bindView.
		_phno = getPhoneNumbers(cursor.getString(0));

		// A new random colour is picked on each bind, so a contact's avatar colour can change when
		// its row is rebound.
		int color = ColorGenerator.MATERIAL.getRandomColor();

		TextDrawable.IBuilder builder = TextDrawable.builder().rect();
		// Only the first distinct number is shown.
		if (_phno == null || _phno.size() <= 0) {
			_viewholder.txtMobileno.setText("No number");
		} else {
			_viewholder.txtMobileno.setText(_phno.get(0));
		}

		try {
			_viewholder.img_dp.setImageDrawable(builder.build(String
					.valueOf(_viewholder.txtName.getText().toString().charAt(0)), color));
		} catch (Exception e) {
			_viewholder.img_dp.setImageDrawable(builder.build(String
					.valueOf(_viewholder.txtName.getText().toString().charAt(0)), color));
		}

	}

	/**
	 * Turns the DATA2 type code of the contact's first Phone row into its localized label through
	 * Phone.getTypeLabelResource. Returns null when the contact has no phone rows.
	 */
	public String getContactPhone(Context context, String cId) {
		String phoneType = null;
		Cursor cursorPhone = context.getContentResolver().query(CONTENT_URI,
				null, CONTACT_ID + " = ?", new String[] { cId }, null);

		if (cursorPhone.moveToFirst()) {
			phoneType = context
					.getResources()
					.getString(
							Phone.getTypeLabelResource(cursorPhone
									.getInt(cursorPhone
											.getColumnIndexOrThrow(DATA2))));

		}
		cursorPhone.close();
		return phoneType;
	}

	@Override
	public long getHeaderId(int position) {
		// The id is the character code of the uppercased first letter: "alice" gives 'A', which is
		// 65, so every name starting with a or A shares one header. A null or empty name is caught
		// and gives 0.
		long headerId = 0;
		try {
			getCursor().moveToPosition(position);
			String ch = getCursor().getString(2).toUpperCase()
					.subSequence(0, 1).toString();
			headerId = ch.charAt(0);
		} catch (NullPointerException | StringIndexOutOfBoundsException ignored) {
		}
		return headerId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Moves the adapter's cursor to the row whose name supplies the title.
		getCursor().moveToPosition(position);
		// Recycles convertView when one is given and builds and tags a new header only when it is
		// null.
		if (convertView == null) {
			_headerViewHolder = new HeaderViewHolder(this);
			convertView = inflater.inflate(R.layout.header, parent, false);
			_headerViewHolder.titleText = (TextView) convertView
					.findViewById(R.id.text1);
			_headerViewHolder.background = (RelativeLayout) convertView
					.findViewById(R.id.lyout_sticky_back);
			convertView.setTag(_headerViewHolder);
		} else {
			_headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}

		// A null or empty name is caught, which leaves the title text unchanged.
		try {
			String strTitle = "" + getCursor().getString(2)
					.toUpperCase().subSequence(0, 1).charAt(0);

			if (strTitle != null) {
				_headerViewHolder.titleText.setText(strTitle);
			}
		} catch (NullPointerException | StringIndexOutOfBoundsException ignored) {
		}

		_headerViewHolder.titleText.setTextColor(Color.parseColor("#000000"));
		_headerViewHolder.background
				.setBackgroundColor(Color.parseColor("#f2f2f2"));
		return convertView;
	}

	/**
	 * Prefers the thumbnail URI over the full photo URI. If several rows come back, the last one
	 * wins. Gives null for a null id or for a contact without a photo.
	 */
	public String getPhotoUri(Context context, String contactId) {

		String mUri = null;
		if (contactId != null) {

			Cursor cursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.PHOTO_URI,
							ContactsContract.Contacts.PHOTO_THUMBNAIL_URI },
					ContactsContract.Contacts._ID + " = ?",
					new String[] { contactId }, null);

			while (cursor.moveToNext()) {
				mUri = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
				String thumbUri = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

				if (thumbUri != null) {
					mUri = thumbUri;
				}
			}
			cursor.close();
		}
		return mUri;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	/**
	 * Scans _cur, the cursor last passed to bindView, for the first name starting with letter,
	 * ignoring case. "#" jumps to 0 and no match gives -1. A null name is treated as "".
	 */
	public int getPositionForSection(String letter) {
		// Moves _cur as a side effect. The loop is bounded by getCount of the adapter's cursor but
		// reads from _cur. Example: a name of "bob" gives "B", which matches the letter "b".
		int position = 0;
		boolean match = false;

		if (!letter.equals("#")) {
			for (position = 0; position < getCount(); position++) {
				_cur.moveToPosition(position);
				String name = _cur.getString(2);

				if (name == null) {
					name = "";
				}
				String ch = name.isEmpty() ? "" : "" + name.toUpperCase().charAt(0);
				if (ch.equalsIgnoreCase(letter)) {
					match = true;
					break;
				}

			}
		} else {
			return 0;
		}

		if (match) {
			return position;
		} else {
			return -1;
		}

	}

	@Override
	public int getSectionForPosition(int position) {
		// Gives 0 while no cursor is set; otherwise the AlphabetIndexer maps the position to its
		// section.
		if (getCursor() == null) {
			return 0;
		}
		return _mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return _mIndexer.getSections();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View result;
		// A grouped row becomes a 0x0 view with no tag, and bindView then leaves it empty.
		if (shouldBeGrouped(cursor)) {
			result = new View(context);
			result.setLayoutParams(new AbsListView.LayoutParams(0, 0));
		} else {
			result = LayoutInflater.from(context).inflate(
					R.layout.incoming_contact_list, null);
			result.setTag(new ViewHolder(this, result));
		}
		return result;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// The indexer is repointed before the superclass swaps, so section lookups follow the new
		// cursor, including a null one.
		_mIndexer.setCursor(cursor);
		return super.swapCursor(cursor);
	}
}
