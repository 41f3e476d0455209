/*
 * Binds favourite contacts to list_data_format rows, each contact a map keyed by name, img,
 * number, type and id. getView fills the shared _holder, shows the text fields and sets the
 * avatar. The avatar is the img URI's picture as a rounded bitmap or, when there is no URI, a
 * letter tile from the name. setdialertheme then applies theme colours and reads _holder, so it
 * must come after. Tapping the info icon opens FavoriteFullInfo with the row's values as extras.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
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
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.other.FavoriteFullInfo;

public class Adapter_favorite_data extends BaseAdapter{

	private Activity activity;
	/**
	 * Package-visible and 0 by default; only the value 1 makes the delete icon visible in getView.
	 */
	int _flag;
    private ArrayList<HashMap<String, String>> _contacts;
    /**
     * Shallow copy taken at construction. Later adds or removals on _contacts don't change it, but
     * both lists share the same maps.
     */
    private ArrayList<HashMap<String, String>> _mAllData;
    private ColorGenerator _mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.Builder _mDrawableBuilder;
    private LayoutInflater inflater = null;
    public ImageLoader _imageLoader;
    DisplayImageOptions _options;
    /**
     * Holds the row being bound; it is replaced on every getView call and read by setdialertheme.
     */
    ViewHolder _holder;
    
    
    public class ViewHolder {
        TextView tvname, mob, type, id, img_str, letter;
        ImageView img1, info, img_call, delete;
        RelativeLayout main;
    }
    
    public Adapter_favorite_data(ArrayList<HashMap<String, String>> contacts,Activity act){

		  _contacts = contacts;
		  activity = act;
		  // clone returns Object, hence the unchecked cast.
		  _mAllData = (ArrayList<HashMap<String, String>>) contacts.clone();	
		  inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  _mDrawableBuilder = (TextDrawable.Builder) TextDrawable.builder().rect();
		  _imageLoader = ImageLoader.getInstance();
	        _imageLoader.init(ImageLoaderConfiguration.createDefault(act));
	        // Shows the unknown drawable while loading and caches in memory and on disk. It also
	        // clears the view before each load and decodes to RGB_565, which takes 2 bytes per
	        // pixel instead of 4.
	        _options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.unknown)
	                .cacheOnDisk(true)
	                .cacheInMemory(true)
	                .resetViewBeforeLoading(true)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .build();
	  }
    
    private String getpreferences(String key) {
        SharedPreferences settings = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return settings.getString(key, "0");
    }
    
  
  	// Clips the bitmap to a circle drawn with a small offset.
  	private Bitmap roundbmp(Bitmap bitmap) {
        Bitmap oldOutput;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The radius is half the shorter side: a 60x60 bitmap gives 30.
        int radius = Math.min((height / 2), (width / 2));

        // The output grows by 14 and 13 pixels, so 60x60 becomes 74x73. The circle centre (34, 34)
        // lines up with the bitmap drawn at (4, 4).
        oldOutput = Bitmap.createBitmap(width + 14, height + 13, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(oldOutput);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((width / 2) + 4, (height / 2) + 4, radius, paint);
        // SRC_IN keeps bitmap pixels only inside the filled circle; the rest stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 4, 4, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(1);
        canvas.drawCircle((width / 2) + 4, (height / 2) + 4, radius, paint);
        return oldOutput;

    }
  	
  
  	
  	/**
  	 * Name and type text take text_color[0]. The info icon is tinted with info_icon_color[0] and
  	 * the call icon with info_text_color[0].
  	 */
  	private void setdialertheme()
	{
  		
  		_holder.tvname.setTextColor(Color.parseColor(Themehelper.text_color[0]));
  		_holder.type.setTextColor(Color.parseColor(Themehelper.text_color[0]));
  		Bitmap bmp_info = Util.convertDrawableToBitmap(activity.getResources().getDrawable(R.drawable.info));
  		Bitmap info =Util.changeImageColor(bmp_info, Color.parseColor(Themehelper.info_icon_color[0]));
  		_holder.info.setImageBitmap(info);
  		Bitmap bmp_img_call = Util.convertDrawableToBitmap(activity.getResources().getDrawable(R.drawable.callc));
  		Bitmap img_call = Util.changeImageColor(bmp_img_call, Color.parseColor(Themehelper.info_text_color[0]));
  		_holder.img_call.setImageBitmap(img_call);
  		
	}
  	
	public int getCount() {
		return _contacts.size();
	}

	/**
	 * Returns the position itself, not the contact map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
  
  @SuppressLint("DefaultLocale")
public View getView(int position,View convertView, ViewGroup parent){
  View vi = convertView;
  if (convertView == null) {
	  vi = inflater.inflate(R.layout.list_data_format, null);
  }
  _holder = new ViewHolder();
  HashMap<String,String> map = _contacts.get(position);
  
  
  // The values are final so the click listener below can capture them.
  final String name = map.get("name");
  final String img = map.get("img");
  final String number = map.get("number");
  final String type = map.get("type");
  final String id = map.get("id");
 
  _holder.main = (RelativeLayout)vi.findViewById(R.id.main); 
  _holder.tvname = (TextView)vi.findViewById(R.id.name);
  _holder.id = (TextView)vi.findViewById(R.id.id);   
  _holder.mob = (TextView)vi.findViewById(R.id.mob);  
  _holder.type = (TextView)vi.findViewById(R.id.type);
  _holder.info = (ImageView) vi.findViewById(R.id.info);
  _holder.delete = (ImageView)vi.findViewById(R.id.delete);
  _holder.img_call = (ImageView) vi.findViewById(R.id.img_call_fav);
  // Only a _flag of 1 changes visibility here; any other value leaves the icon as the view already
  // had it.
  if(_flag==1){
	  _holder.delete.setVisibility(View.VISIBLE);
  }
  
  _holder.img1 = (ImageView)vi.findViewById(R.id.img_con1);

  _holder.id.setText(id);
  
  _holder.tvname.setText(name);
  _holder.mob.setText(number);
  _holder.type.setText(type);
  
  
  // If decoding fails, img1 shows the unknown picture. With no image, the tile needs a
  // non-empty name or charAt(0) throws.
  if(img != null){
	  
	  Bitmap bitmap;
	  _holder.img1.setImageResource(R.drawable.unknown);
	try {
		// Decodes the image at full size through the content resolver before roundbmp clips it.
		bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), 
				Uri.parse(img));
		_holder.img1.setImageBitmap(roundbmp(bitmap));
	}  catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	  
  }else
  
  {
	  // The tile shows the name's first character on textdrawable_color[0], so the name Anna gives
	  // an A tile.
	  _holder.img1.setImageDrawable(_mDrawableBuilder.build(String.valueOf(name.charAt(0)),
			  Color.parseColor(Themehelper.textdrawable_color[0])));
  }
  
       _holder.info.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
    		// The extras carry this row's values; the number goes under the key num, not number as
    		// in the map.
    		Intent i = new Intent(activity,FavoriteFullInfo.class);
    		i.putExtra("id", id);
			i.putExtra("name", name);
			i.putExtra("img", img);
			i.putExtra("num", number);
			i.putExtra("type", type);
			activity.startActivity(i);
			// The new screen slides in from the right while the current one slides out to the
			// left.
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
    }
});  
  
  _holder.delete.setOnClickListener(new View.OnClickListener() {
  
  @Override
  public void onClick(View v) {
	  Log.e("delete", "clicked");
	  Toast.makeText(activity, "remain to delete fragment", Toast.LENGTH_SHORT).show();
   }
  });   
  // Runs after _holder holds this row's views, since it reads them.
  setdialertheme();
  return vi;
  }
}
