/*
 * Shows a grid of call-screen themes in which _mThumbIds holds each theme's id and arr_thum holds
 * its thumbnail source at the same position. Each cell is sized from the display, gets an image
 * from a .jpg path or a drawable named by the entry, and shows its check overlay only when its id
 * equals the id saved under OS10CALLSCREEN_positionid in the "pref" preferences. When nothing is
 * saved, that id defaults to the first one. The constructor also sets up the shared ImageLoader
 * singleton and its display options.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;

public class GridViewAdapter extends BaseAdapter {
	/**
	 * getCount uses this list's size, so arr_thum must have at least as many entries.
	 */
	ArrayList<String> _mThumbIds;
	private LayoutInflater _mInflater = null;
	Activity activity;
	ArrayList<String> arr_thum;
	public ImageLoader _imageLoader;
	DisplayImageOptions _options;

	public GridViewAdapter(Activity act, ArrayList<String> mThumbIds,ArrayList<String> thum) {
		_mThumbIds = mThumbIds;
		arr_thum = thum;
		activity = act;
		_mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 _imageLoader = ImageLoader.getInstance();
	     _imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
			 _options = new DisplayImageOptions.Builder()       		
					.showImageOnLoading(R.drawable.unknown)
					.resetViewBeforeLoading(true)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
	}

	public int getCount() {
		return _mThumbIds.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = _mInflater.inflate(R.layout.gridformat2, null);

		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int hgt=display.getHeight();
		

		ViewHolder _Holder = new ViewHolder();

		// Each cell is half the screen minus margins; for example, a 1080x1920 display gives
		// 520x880.
		convertView.setLayoutParams(new LinearLayout.LayoutParams((width/2)-20,
				(hgt/2)-80));
				 _Holder.img = (ImageView) convertView
				.findViewById(R.id.image);
				 
				 _Holder.lyout_check=(RelativeLayout) convertView
							.findViewById(R.id.lyout_check);
				 

		// Thumbnails are either image files on disk or drawable resource names
		if(arr_thum.get(position).contains(".jpg"))
		 {
			  // The file is decoded at full size on the calling thread; any path containing ".jpg"
			  // takes this branch.
			  _Holder.img.setImageBitmap(BitmapFactory.decodeFile(arr_thum.get(position)));
		 }
		 else
		 {
			 try {
					// The entry is treated as a drawable name in this app's package; getIdentifier
					// returns 0 for an unknown name, and exceptions are ignored.
					_Holder.img.setImageResource(activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + arr_thum.get(position), null, null));
				} catch (Exception e) {
				}
		 }
		
		// Only the cell whose id equals the saved id shows the check, and the first cell is
		// checked when nothing has been saved.
		if(getpreferences(pref_keys.OS10CALLSCREEN_positionid).equalsIgnoreCase(_mThumbIds.get(position)))
		{
			_Holder.lyout_check.setVisibility(View.VISIBLE);
		}
		else
		{
			_Holder.lyout_check.setVisibility(View.GONE);
		}
		

		return convertView;
	}
	/**
	 * Reads the private "pref" file; the default needs _mThumbIds to be non-empty.
	 */
	private String getpreferences(String key) {
		SharedPreferences prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return prefs.getString(key,_mThumbIds.get(0));
	
}
	public class ViewHolder {
		RelativeLayout lyout_check;
		ImageView img;

	}

}
