/*
 * Backs a swipe-menu list of call recordings, binding each row from the RecordingListHelper at
 * that position in the list handed to the constructor. getView fills the name, path, date and
 * time, a direction icon and a square letter tile. It also attaches a star tap handler that slides
 * the row out, copies the recording into a dot-prefixed star folder on external storage, removes
 * the entry from that same list object and refreshes the adapter. _Holder is replaced on every
 * getView call and is also read by retrieveContactPhoto, so that helper always draws into the row
 * bound most recently.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.RecordingListHelper;

public class Adapter_recordinglist extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Reassigned on each getView call and never attached to a row as a tag, so it only refers to
     * the views of the last row bound.
     */
    ViewHolder _Holder;
    // listview reference
    SwipeMenuListView _List_recordings;
    //star image of the clicked row
    ImageView _Img = null;

    /**
     * The MATERIAL palette picks a colour keyed on the name text, so a given name gets the same
     * tile colour on every bind.
     */
    private ColorGenerator _MColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Set to a rectangle builder in the constructor and reused for every tile.
     */
    private TextDrawable.Builder _MDrawableBuilder;
    /**
     * Replaced by the constructor argument, so removals made on a star tap also change the
     * caller's list.
     */
    private List<RecordingListHelper> _RecordingList = new ArrayList<RecordingListHelper>();
    String _Type = "in";

    public class ViewHolder {
        ImageView img_star, img_dp;
        ImageView img_type;
        TextView tvname, date;
        RelativeLayout main;
        RelativeLayout sticky_back;
        TextView path;
        TextView txt_header;

    }

    //Fetch contact photo with phone
    private void retrieveContactPhoto(String number) {
        try{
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
                // Each row overwrites both values, so when the contact has several phone rows, the
                // last row decides.
                while (cursor2.moveToNext()) {
                    fullPhotoUri = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    photoUri = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                }

                // The full-size photo is preferred, and the thumbnail is used only when no full
                // URI was found.
                if (fullPhotoUri != null) {
                    photoUri = fullPhotoUri;
                }
                cursor2.close();


                // When neither URI was found, photoUri is null and this call throws; the outer
                // catch then logs it and the image is left as it was.
                if (!photoUri.equalsIgnoreCase("null")) {

                    try {

                        Bitmap _Bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(photoUri));
                        Bitmap _Resized_bitmap = roundbmp(_Bitmap);
                        _Holder.img_dp.setImageBitmap(_Resized_bitmap);


                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            Log.i("", "" + e);
        }
    }

    //Round Bitmap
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
     * The list is kept by reference rather than copied, and the list view is kept so the star
     * handler can find rows by position.
     */
    public Adapter_recordinglist(Activity activity, List<RecordingListHelper> list_recordings, SwipeMenuListView list) {
        _RecordingList = list_recordings;
        this.activity = activity;
        _List_recordings = list;
        _MDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _RecordingList.size();
    }

    /**
     * Returns the boxed position, not the entry; the row data is read straight from
     * _RecordingList.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when the list supplies one and inflates without a parent otherwise. The
     * view lookups and the visibility reset below run on every bind, so a reused row shows no
     * state left over from the entry it held before.
     */
    @SuppressLint("DefaultLocale")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.recording_list_item, null);
        RecordingListHelper _Recordinghelper = _RecordingList.get(position);
        _Holder = new ViewHolder();


        _Holder.main = (RelativeLayout) vi.findViewById(R.id.main);
        _Holder.sticky_back = (RelativeLayout) vi.findViewById(R.id.lyout_sticky_back);
        _Holder.tvname = (TextView) vi.findViewById(R.id.name);
        _Holder.date = (TextView) vi.findViewById(R.id.date);
        _Holder.img_dp = (ImageView) vi.findViewById(R.id.img_dp);
        _Holder.img_type = (ImageView) vi.findViewById(R.id.img_type);
        _Holder.path = (TextView) vi.findViewById(R.id.path);
        _Holder.txt_header = (TextView) vi.findViewById(R.id.text1);
        _Holder.img_star = (ImageView) vi.findViewById(R.id.img_star);

        _Holder.main.setVisibility(View.VISIBLE);
        _Holder.sticky_back.setVisibility(View.GONE);
        _Holder.path.setText(_Recordinghelper.getPath());
        _Holder.tvname.setText(_Recordinghelper.getName());
        // Case-insensitive: "in" shows the incoming icon, and every other value, including "out"
        // or an empty string, shows the outgoing one.
        if (_Recordinghelper.gettype().equalsIgnoreCase("in")) {
            _Holder.img_type.setImageResource(R.drawable.ic_list_incoming);
        } else {
            _Holder.img_type.setImageResource(R.drawable.ic_list_outgoing);
        }

        _Holder.date.setText(_Recordinghelper.getDate() + " " + _Recordinghelper.getTime());

        // The tile letter skips a leading plus sign: "+15551234" gives "1" and "Alice" gives "A".
        // An empty name makes charAt(0) throw, and a name of just "+" makes charAt(1) throw.
        String _Check = String.valueOf(_Holder.tvname.getText().toString().charAt(0));
        if (_Check.equalsIgnoreCase("+")) {
            _Holder.img_dp.setImageDrawable(_MDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(1)), _MColorGenerator.getColor(_Holder.tvname.getText().toString())));
        } else
            _Holder.img_dp.setImageDrawable(_MDrawableBuilder.build(String.valueOf(_Holder.tvname.getText().toString().charAt(0)), _MColorGenerator.getColor(_Holder.tvname.getText().toString())));

        // A new listener is attached on each bind and reads the row's position back from the
        // clicked view, not from the position captured here.
        _Holder.img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // The row view is looked up through the list position that the clicked star
                // belongs to, less the first visible position (child indexes start there).
                View v = _List_recordings.getChildAt(_List_recordings.getPositionForView(view) - _List_recordings.getFirstVisiblePosition());

                // If the row is off screen, getChildAt returns null and the lookup throws, so the
                // clicked view itself becomes the star image to reset later.
                try {
                    _Img = (ImageView) v.findViewById(R.id.img_star);
                    _Img.setImageResource(R.drawable.ic_star_full);
                } catch (Exception e) {
                    _Img = (ImageView) view;
                }
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

                // Start animation
                try {
                    // When the row cannot be found or animated, the catch below does the same copy
                    // and removal at once, without the slide.
                    View row = _List_recordings.getChildAt(_List_recordings.getPositionForView(view) - _List_recordings.getFirstVisiblePosition());
                    row.startAnimation(anim);


                   // The listener is set after startAnimation, but before the animation can end,
                   // so onAnimationEnd still runs the copy once the slide finishes.
                   anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The position is looked up again from the clicked view at the end of
                            // the animation, so the entry removed is the one shown in that row at
                            // that moment.
                            RecordingListHelper item = _RecordingList.get(_List_recordings.getPositionForView(view));
                            File file = new File(item.getPath());

                            // The folder name is "." plus the app name plus "_star" under the
                            // external storage root. The mkdirs result is not checked: if the
                            // folder cannot be made, the copy throws an IOException and the toast
                            // below reports it.
                            File starDir = new File(Environment.getExternalStorageDirectory(), "." + activity.getString(R.string.app_name) + "_star");
                            if (!starDir.exists()) {
                                starDir.mkdirs();

                            }
                            try {
                                // commons-io copies the file into the star folder. The source
                                // recording is kept.
                                FileUtils.copyFileToDirectory(file, starDir);
                                // The entry is removed only after a successful copy. On failure it
                                // stays in the list and the user sees the toast. The original file
                                // is left in place either way.
                                _RecordingList.remove(item);
                                // Makes the list call getCount and getView again so the removed
                                // row disappears.
                                Adapter_recordinglist.this.notifyDataSetChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Fail To Add!", Toast.LENGTH_SHORT).show();
                            }
                            // The star is reset to the outline in both outcomes, because the row
                            // view will be reused for another entry.
                            _Img.setImageResource(R.drawable.ic_star_outline);
                        }
                    });
                } catch (Exception e) {

                    // Same steps as the animation-end handler, run at once on the click.
                    RecordingListHelper item = _RecordingList.get(_List_recordings.getPositionForView(view));
                    File file = new File(item.getPath());

                    File starDir = new File(Environment.getExternalStorageDirectory(), "." + activity.getString(R.string.app_name) + "_star");
                    if (!starDir.exists()) {
                        starDir.mkdirs();

                    }
                    try {
                        FileUtils.copyFileToDirectory(file, starDir);
                        _RecordingList.remove(item);
                        Adapter_recordinglist.this.notifyDataSetChanged();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Toast.makeText(activity, "Fail To Add!", Toast.LENGTH_SHORT).show();
                    }
                    _Img.setImageResource(R.drawable.ic_star_outline);
                    //If something fails no animation
                    //add to star folder and remove from showing
                }
            }
        });

        return vi;
    }

}
