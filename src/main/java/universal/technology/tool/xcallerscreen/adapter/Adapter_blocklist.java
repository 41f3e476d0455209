/*
 * Fills a list of blocked numbers from blocklisthelper entries, one list_data_format row per
 * entry. For each row, getView fills the shared holder field and shows the id and number. It then
 * looks up a display name in the contacts PhoneLookup table and calls retrieveContactPhoto and
 * setdialertheme. Both helpers write through that same holder, so they must run after it points at
 * the current row. The photo step reads the name back from the row to draw a one-letter tile
 * whenever no contact photo can be loaded.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.helpers.blocklisthelper;

public class Adapter_blocklist extends BaseAdapter {

	private  Activity activity;

	/**
	 * The constructor replaces this empty default with the caller's own list object, so getCount
	 * and getView see later changes the caller makes to that list.
	 */
	ArrayList<blocklisthelper> _Blocklist = new ArrayList<blocklisthelper>();
	private TextDrawable.Builder _mDrawableBuilder;
	private LayoutInflater inflater = null;
	/**
	 * Holds the row currently being bound and is reassigned on every getView call.
	 * retrieveContactPhoto and setdialertheme read it, so they only ever act on the row in
	 * progress.
	 */
	ViewHolder holder;

	public class ViewHolder {
		TextView tvname, mob, type, id;
		ImageView img1, info, img_call, delete;
		RelativeLayout main;
	}

	public Adapter_blocklist(Activity activity, ArrayList<blocklisthelper> blocklist) {

		_Blocklist = blocklist;
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rectangular letter-tile builder, used as the fallback avatar when no photo can be shown.
		_mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
	}

	/**
	 * Returns the display name of the first PhoneLookup match, or null when the query gives no
	 * cursor or no rows.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		// Uri.encode escapes characters such as + and # so the whole number forms one path
		// segment.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME },
				null, null, null);

		if (cursor == null) {
			return null;
		}

		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return contactName;

	}

	private String getpreferences(String key) {

		SharedPreferences settings = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

		return settings.getString(key, "0");

	}

	/**
	 * Resolves the number to a contact lookup key, fetches that contact's photo URIs and puts a
	 * rounded photo into holder.img1. Each path that finds no usable photo draws a tile from the
	 * first character of holder.tvname instead, so getView must set the name before calling this.
	 */
	@SuppressWarnings("deprecation")
	private void retrieveContactPhoto(String phone) {
		try {
			String lookupKey = "";
			String thumbnailUri = null;
			String photo_Uri = "";
			String fullphotouri = null;
			Uri contactUri = Uri.withAppendedPath(
					PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
			Cursor c = activity
					.getContentResolver()
					.query(contactUri, new String[] {
							ContactsContract.PhoneLookup.DISPLAY_NAME,
							ContactsContract.PhoneLookup.LOOKUP_KEY }, null,
							null, null);

			// Only the first matching contact is used; lookupKey stays empty when nothing matches.
			if (c.moveToFirst()) {
				c.moveToFirst();
				lookupKey = c
						.getString(c
								.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
			}
			c.close();

			// An empty lookup key means the number matched no contact, so the else branch draws
			// the letter tile.
			if (!lookupKey.isEmpty()) {
				String where = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
						+ " = ?";
				String[] whereParameters = new String[] { lookupKey };
				Cursor cur = activity
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] {
										ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
										ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI },
								where, whereParameters, null);

				// When the contact has several phone rows, the loop keeps the URIs from the last
				// row.
				while (cur.moveToNext()) {
					fullphotouri = cur
							.getString(cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
					thumbnailUri = cur
							.getString(cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
				}

				// The full-size photo URI wins; the thumbnail URI is used only when the full one
				// is null.
				if (fullphotouri != null) {
					photo_Uri = fullphotouri;
				} else {
					photo_Uri = thumbnailUri;
				}
				cur.close();
				// The literal text null is treated as no photo and leads to the letter tile.
				if (!photo_Uri.equalsIgnoreCase("null")) {

					try {

						// Decodes the image at full size through the content resolver, then clips
						// it with roundbmp.
						holder.img1
								.setImageBitmap(roundbmp(MediaStore.Images.Media
										.getBitmap(
												activity.getContentResolver(),
												Uri.parse(photo_Uri))));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// An unreadable image falls back to the letter tile; for a row named
						// Unknown that is a U tile.
						_mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder()
								.rect();
						holder.img1
								.setImageDrawable(_mDrawableBuilder
										.build(String
												.valueOf(holder.tvname
														.getText()
														.toString()
														.charAt(
																0)),
												Color.parseColor(Themehelper.textdrawable_color[0])));
					} catch (IOException e) {
						e.printStackTrace();
						_mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder()
								.rect();
						holder.img1
								.setImageDrawable(_mDrawableBuilder
										.build(String
												.valueOf(holder.tvname
														.getText()
														.toString()
														.charAt(0)),
												Color.parseColor(Themehelper.textdrawable_color[0])));
					}

				} else {
					_mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder()
							.rect();
					holder.img1
							.setImageDrawable(_mDrawableBuilder
									.build(String
											.valueOf(holder.tvname
													.getText()
													.toString()
													.charAt(
															0)),
											Color.parseColor(Themehelper.textdrawable_color[0])));
				}

			} else {
				holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(holder.tvname.getText().toString().charAt(0)), Color.parseColor(Themehelper.textdrawable_color[0])));
			}

		} catch (Exception e) {
			// Any other failure in the lookup lands here and also falls back to the letter tile,
			// for example a null cursor or a null photo URI.
			_mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
			holder.img1.setImageDrawable(_mDrawableBuilder.build(
					String.valueOf(holder.tvname.getText().toString()
							.charAt(0)), Color.parseColor(Themehelper.textdrawable_color[0])));
			Log.i("", "" + e);
		}

	}

	// Clips the bitmap to a circle drawn with a small offset.
	private Bitmap roundbmp(Bitmap bitmap) {
		Bitmap oldOutput;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The radius is half the shorter side: a 100x80 bitmap gives min(40, 50) = 40.
		int radius = Math.min((height / 2), (width / 2));

		// The output is 14 pixels wider and 13 taller than the source, so 100x80 becomes 114x93.
		// The circle centre (54, 44) matches the bitmap drawn at offset (4, 4).
		oldOutput = Bitmap.createBitmap(width + 14, height + 13,
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(oldOutput);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle((width / 2) + 4, (height / 2) + 4, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the filled circle was painted, so everything
		// outside the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 4, 4, paint);
		paint.setXfermode(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.TRANSPARENT);
		paint.setStrokeWidth(1);
		// A second pass outlines the same circle with a 1 px stroke in a transparent colour.
		canvas.drawCircle((width / 2) + 4, (height / 2) + 4, radius, paint);
		return oldOutput;

	}

	/**
	 * Name and number text take text_color[0], and the call icon is replaced by a copy tinted with
	 * info_icon_color[0].
	 */
	private void setdialertheme() {

		holder.tvname.setTextColor(Color.parseColor(Themehelper.text_color[0]));
		holder.mob.setTextColor(Color.parseColor(Themehelper.text_color[0]));

		Bitmap bmp_info = Util.convertDrawableToBitmap(activity
				.getResources().getDrawable(R.drawable.info));
		Util.changeImageColor(bmp_info, Color.parseColor(Themehelper.info_icon_color[0]));

		Bitmap bmp_img_call = Util
				.convertDrawableToBitmap(activity
						.getResources().getDrawable(R.drawable.callc));

		Bitmap img_call = Util.changeImageColor(bmp_img_call,
				Color.parseColor(Themehelper.info_icon_color[0]));

		holder.img_call.setImageBitmap(img_call);

	}

	public int getCount() {
		return _Blocklist.size();
	}

	/**
	 * Returns the position itself, not the blocklisthelper entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused; a new one is inflated only when convertView is null.
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_data_format, null);
		}

		// A fresh holder is built on each call and the views are found again, so nothing relies on
		// view tags.
		holder = new ViewHolder();
		blocklisthelper BlocklistData = _Blocklist.get(position);

		holder.main = (RelativeLayout) vi.findViewById(R.id.main);
		holder.tvname = (TextView) vi.findViewById(R.id.name);
		holder.id = (TextView) vi.findViewById(R.id.id);
		holder.mob = (TextView) vi.findViewById(R.id.mob);
		holder.type = (TextView) vi.findViewById(R.id.type);
		holder.delete = (ImageView) vi.findViewById(R.id.delete);
		holder.img_call = (ImageView) vi.findViewById(R.id.img_call_fav);
		holder.img1 = (ImageView) vi.findViewById(R.id.img_con1);
		holder.info = (ImageView) vi.findViewById(R.id.info);

		holder.id.setText(BlocklistData.getId());
		
		// Both an unmatched number and a NullPointerException from the lookup show Unknown.
		try {
			String name = getContactName(activity,BlocklistData.getNumber());
			if (name == null) {
				holder.tvname.setText("Unknown");
			} else {
				holder.tvname.setText(name);
			}
		} catch (NullPointerException e) {
			holder.tvname.setText("Unknown");
		}
		
		holder.mob.setText(BlocklistData.getNumber());
		holder.mob.setVisibility(View.VISIBLE);
		// In blocklist rows the number stays visible while the info icon is hidden.
		holder.info.setVisibility(View.GONE);

		retrieveContactPhoto(BlocklistData.getNumber());

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("delete", "clicked");
				Toast.makeText(activity, "remain to delete fragment",
						Toast.LENGTH_SHORT).show();
			}
		});

		// Runs last, after holder holds this row's views, because it reads them.
		setdialertheme();

		return vi;
	}
}
