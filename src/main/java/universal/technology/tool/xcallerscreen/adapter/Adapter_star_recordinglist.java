/*
 * Feeds a SwipeMenuListView with starred call recordings. getView inflates recording_list_item
 * once per recycled view and fills it from the RecordingListHelper at that position: path, name, a
 * direction icon, "date time", a letter avatar and a filled star. Each getView call builds a new
 * ViewHolder and keeps it in the shared _Holder field. retrieveContactPhoto writes the rounded
 * contact photo into that field, so it only reaches the row that getView bound most recently. The
 * static inflater is replaced by every constructor call.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.RecordingListHelper;

public class Adapter_star_recordinglist extends BaseAdapter {
	
	/**
	 * The caller's list is kept as given and is not copied, so its size drives getCount and later
	 * changes to it show up on the next redraw.
	 */
	private List<RecordingListHelper> _RecordingList = new ArrayList<RecordingListHelper>();
	private Activity activity;
	SwipeMenuListView _List_recordings;
	/**
	 * Static, so it is shared by all instances; each new adapter overwrites it with an inflater
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ColorGenerator _mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.Builder _mDrawableBuilder;

	public Adapter_star_recordinglist(Activity activity, List<RecordingListHelper> recordings,	SwipeMenuListView list) {
		_RecordingList = recordings;
		this.activity = activity;
		_List_recordings=list;
		
		// rect() makes the letter avatars square tiles instead of rounds.
		_mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder()
        .rect();

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// Looks up the contact for a number and shows its photo, rounded, in the current holder
	private void retrieveContactPhoto(String number) {
		try {
			 // The PhoneLookup filter URI matches the number against contact numbers; Uri.encode
			 // escapes characters such as "+" or "#" so they survive in the path.
			 Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	                 Uri.encode(number));
			// Only the first matching contact's lookup key is used, even when several contacts
			// share the number.
			Cursor c = activity.getContentResolver().query(uri,new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
			String uri_lookupkey="";
			if (c.moveToFirst()) {
				c.moveToFirst();
				uri_lookupkey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			}
			if(uri_lookupkey!="")
			{
				// Reads the photo columns from every phone row of that contact; the loop leaves
				// the values of the last row.
				Cursor contacts = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO_URI,ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI}, 
						ContactsContract.Contacts.LOOKUP_KEY + "=?",new String[] { uri_lookupkey },null);
				String photoUri = null;
				String uri_high = null;
				while (contacts.moveToNext()) {
					uri_high = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
					photoUri = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI));
				}
				// The full-size photo URI wins over the thumbnail when both exist.
				if (uri_high != null) {
					photoUri = uri_high;
				}
				contacts.close();
				// If neither URI was found, photoUri is null, the call here throws, and the outer
				// catch only logs it, so the letter avatar stays.
				if (!photoUri.equalsIgnoreCase("null")) {
					try {
						_Holder.img_dp.setImageBitmap(roundbmp(MediaStore.Images.Media.getBitmap(activity.getContentResolver(),Uri.parse(photoUri))));
						}
					 catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing cursor or a missing contacts permission, is only
			// logged, and the row keeps its letter avatar.
			Log.i("", "" + e);
		}
	}
	
	/**
	 * Clips a bitmap to a circle on a slightly larger transparent canvas. For a 100x80 input:
	 * radius = min(40, 50) = 40, the output is 114x93, and the circle is centred at (54, 44). The
	 * source is drawn at (4, 4), so its own centre (50, 40) lands on the circle's centre.
	 */
	private Bitmap roundbmp(Bitmap bitmap) {
		int origialWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		int radius = Math.min(originalHeight / 2, origialWidth / 2);
		Bitmap output = Bitmap.createBitmap(origialWidth + 14,originalHeight + 13, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(output);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(origialWidth / 2 + 4, originalHeight / 2 + 4, radius, paint);
		// SRC_IN keeps source pixels only where the circle was already painted, and the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 4, 4, paint);
		paint.setXfermode(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.TRANSPARENT);
		paint.setStrokeWidth(1);
		canvas.drawCircle(origialWidth / 2 + 4, originalHeight / 2 + 4, radius,paint);
		return output;
	}

	@Override
	public int getCount() {
		return _RecordingList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the RecordingListHelper, so callers must read
		// _RecordingList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Overwritten on every getView call; after a pass it points at the last row that was bound.
	 */
	ViewHolder _Holder;
    HeaderViewHolder _Hldr;
    String _Type="in";
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused but still re-queried below, because no holder is stored in the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recording_list_item, null);
		}
		final RecordingListHelper _item = _RecordingList.get(position);
		        _Holder = new ViewHolder();
				_Holder.main = (RelativeLayout) convertView.findViewById(R.id.main);
				_Holder.sticky_back = (RelativeLayout) convertView.findViewById(R.id.lyout_sticky_back);
				_Holder.tvname = (TextView) convertView.findViewById(R.id.name);
				_Holder.date = (TextView) convertView.findViewById(R.id.date);
				_Holder.img_dp = (ImageView) convertView.findViewById(R.id.img_dp);
				_Holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
				_Holder.path = (TextView) convertView.findViewById(R.id.path);
				_Holder.txt_header = (TextView) convertView.findViewById(R.id.text1);
				_Holder.img_star = (ImageView) convertView.findViewById(R.id.img_star);
				
				
				_Holder.main.setVisibility(View.VISIBLE);
				// The sticky header layout of the shared item layout is hidden, so every row
				// appears as a plain item.
				_Holder.sticky_back.setVisibility(View.GONE);
				_Holder.path.setText(_item.getPath());
				
				_Holder.tvname.setText(_item.getName());
				
				// Any type other than "in", in any case, gets the outgoing icon.
				if(_item.gettype().equalsIgnoreCase("in"))
				{
					_Holder.img_type.setImageResource(R.drawable.ic_list_incoming);
				}
				else{
					_Holder.img_type.setImageResource(R.drawable.ic_list_outgoing);
				}
				_Holder.date.setText(_item.getDate()+" "+_item.getTime());
				
				// The name must not be empty; a name that starts with "+" must also have a second
				// character.
				String firstChar=_Holder.tvname.getText().toString().charAt(0)+"";
				
				Drawable avatar =null;
				
				// Letter avatar: skip a leading "+" of a phone number
				if(firstChar.equalsIgnoreCase("+"))
				{
					 // The colour comes from the whole name, so equal names always get equal
					 // colours; for example, "+123" shows the letter "1".
					 avatar = _mDrawableBuilder.build(_Holder.tvname.getText().toString().charAt(1)+"", _mColorGenerator.getColor(_Holder.tvname.getText().toString()));
				}
				else
				{
					 avatar = _mDrawableBuilder.build(_Holder.tvname.getText().toString().charAt(0)+"", _mColorGenerator.getColor(_Holder.tvname.getText().toString()));
				}
				
				
				_Holder.img_dp.setImageDrawable(avatar);
				
		        // Every row in this adapter is starred, so the full star is set without checking
		        // any flag.
		        _Holder.img_star.setImageResource(R.drawable.ic_star_full);

		return convertView;
	}

    class HeaderViewHolder 
    {
     
    }
    public class ViewHolder {
		RelativeLayout  main,sticky_back;
		TextView tvname,date,path,txt_header;
		ImageView img_dp,img_type,img_star;
	}
}
