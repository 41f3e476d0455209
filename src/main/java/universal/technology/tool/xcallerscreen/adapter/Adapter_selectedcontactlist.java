/*
 * Backs a list of selected contacts, where each row shows the stored id, the phone number, a name
 * looked up in the device contacts (or "Unknown"), and a square letter tile coloured from the row
 * position. getContactName is a static PhoneLookup query that needs only a Context.
 * retrieveContactPhoto does the same two-step photo lookup as the recording list, but falls back
 * to a grey letter tile whenever no bitmap results. It draws into _Holder, which getView replaces
 * on each call, so it acts on the row bound last.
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.selectedcontactlisthelper;

public class Adapter_selectedcontactlist extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so it is shared by all instances, and each constructor call overwrites it with the
     * inflater of its own activity.
     */
    private static LayoutInflater inflater = null;
    ViewHolder _Holder;
    private TextDrawable.Builder _mDrawableBuilder;
    /**
     * Replaced by the constructor argument, which is kept by reference.
     */
    ArrayList<selectedcontactlisthelper> _Selectedcontactlisthelpers = new ArrayList<selectedcontactlisthelper>();

    public class ViewHolder {
        ImageView img1;
        TextView tvname, id, mob;
        RelativeLayout main;
    }

    /**
     * Resolves the number to a lookup key, then reads that contact's photo URIs, preferring the
     * full photo over the thumbnail. When no bitmap comes out, it sets a grey (#8c909b) tile with
     * the name's first letter instead. This covers no key, a URI string of "null", an unreadable
     * file, and any other exception, including the one raised when neither URI was found.
     */
    private void retrieveContactPhoto(String number) {
        try {

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projections = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY};
            Cursor contactLookupCursor = activity.getContentResolver().query(uri, projections, null, null, null);


            String lookupKey = "";

            //If the numnber id not found in the contact for one of your contact(that is just a number)
            //Id will be empty
            //Therefore handle it to avoid crash
            if (contactLookupCursor.moveToFirst()) {
                contactLookupCursor.moveToFirst();
                lookupKey = contactLookupCursor.getString(contactLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
            }


            if (lookupKey != "") {

                ContentResolver cr = activity.getContentResolver();

                Cursor cursor2 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_URI, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI}, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[]{lookupKey}, null);

                String fullPhotoUri = null, photoUri = null;
                // Each row overwrites the values, so the last phone row of the contact decides.
                while (cursor2.moveToNext()) {
                    fullPhotoUri = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    photoUri = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                }

                if (fullPhotoUri != null) {
                    photoUri = fullPhotoUri;
                }
                cursor2.close();

                // Compares against the text "null". An actual null makes this call throw, and the
                // outer catch then shows the grey tile.
                if (photoUri.equalsIgnoreCase("null")) {

                    _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
                    _Holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(0)), Color.parseColor("#8c909b")));

                } else {

                    try {


                        Bitmap _Bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(photoUri));
                        Bitmap _Resized_bitmap = roundbmp(_Bitmap);
                        _Holder.img1.setImageBitmap(_Resized_bitmap);


                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
                        _Holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(0)), Color.parseColor("#8c909b")));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
                        _Holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(0)), Color.parseColor("#8c909b")));
                    }
                }
            } else {
                _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
                _Holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(0)), Color.parseColor("#8c909b")));
            }
        } catch (Exception e) {
            _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
            _Holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(0)), Color.parseColor("#8c909b")));
            Log.i("", "" + e);
        }
    }

    /**
     * Same geometry as in the recording list: a 60x60 source gives a 74x73 canvas with radius 30
     * centred at (34,34). The source is drawn at (4,4) and kept only inside the circle by SRC_IN.
     */
    private Bitmap roundbmp(Bitmap bitmapimg) {
        Bitmap output;
        int width, height;
        width = bitmapimg.getWidth();
        height = bitmapimg.getHeight();
        int radius = Math.min(height / 2, width / 2);
        output = Bitmap.createBitmap(width + 14, height + 13, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas c = new Canvas(output);
        c.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        c.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmapimg, 4, 4, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(1);
        c.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);
        return output;
    }

    /**
     * The layout inflater is fetched from the activity and stored in the shared static field.
     */
    public Adapter_selectedcontactlist(Activity activity, ArrayList<selectedcontactlisthelper> selectedContacts) {
        _Selectedcontactlisthelpers = selectedContacts;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
    }

    @Override
    public int getCount() {
        return _Selectedcontactlisthelpers.size();
    }

    /**
     * Returns the boxed position, which getView turns back into a number to derive the tile
     * colour.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.selected_contact_item, null);

        // A fresh holder is made and all row views are found again on every bind, whether the row
        // is new or reused.
        _Holder = new ViewHolder();
        selectedcontactlisthelper _Contact = _Selectedcontactlisthelpers.get(position);

        _Holder.main = (RelativeLayout) vi.findViewById(R.id.main);
        _Holder.tvname = (TextView) vi.findViewById(R.id.name);
        _Holder.id = (TextView) vi.findViewById(R.id.id);
        _Holder.mob = (TextView) vi.findViewById(R.id.mob);
        _Holder.img1 = (ImageView) vi.findViewById(R.id.img_con1);
        _Holder.id.setText(_Contact.getId());
        String _Number = _Contact.getNumber();


        // A null name, or a NullPointerException raised during the lookup, shows "Unknown", so the
        // tile letter below always has text to read.
        try {
            String _Name = getContactName(activity, _Number);
            if (_Name == null) {
                _Holder.tvname.setText("Unknown");
            } else
                _Holder.tvname.setText(_Name);
        } catch (NullPointerException e) {
            _Holder.tvname.setText("Unknown");
        }

        // Rebuilt on every bind as a rectangle builder, replacing whatever retrieveContactPhoto
        // left in the field.
        _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
        _Holder.mob.setText(_Number);
        // The tile colour is getItem(position) parsed back to an int, masked to 24 bits and
        // formatted as six hex digits. Position 5 gives "#000005" and position 255 gives
        // "#0000FF", so early rows come out near black. The letter is the first character of the
        // displayed name, for example "U" for "Unknown".
        _Holder.mob.setVisibility(View.VISIBLE);
        // colour is generated from the position of the item in the list
        _Holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(0)), Color.parseColor(String.format("#%06X", (0xFFFFFF & Integer.valueOf(getItem(position).toString()))))));

        return vi;


    }

    //--- reads a stored value from the "pref" preferences, "0" when missing
    private String getpreferences(String key) {
        //Opening preferences
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Opens the private preferences file named "pref" through the activity and reads the value
        // fresh on every call, with nothing cached.
        return pref.getString(key, "0");
    }

    /**
     * Queries PhoneLookup with the encoded number and only the DISPLAY_NAME column, and returns
     * the first match's name. It returns null when the cursor is null or has no rows, for example
     * for a number that is not in the contacts.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        if (cursor == null) {
            return null;
        }

        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        // The cursor is non-null at this point, and it is closed before returning so each lookup
        // releases its query.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }

}
