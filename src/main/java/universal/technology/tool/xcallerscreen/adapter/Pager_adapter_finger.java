/*
 * Feeds a ViewPager one image page per drawable resource id in the array. instantiateItem inflates
 * pager_item, sets the image, adds the view to the container and returns that view as the page
 * key. isViewFromObject compares that key by identity, and destroyItem removes it.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import universal.technology.tool.xcallerscreen.R;

public class Pager_adapter_finger extends PagerAdapter {

	private Activity _context;
	int[] _imgs;
	int flag;

	public Pager_adapter_finger(Activity context, int[] imgs) {
		_context = context;
		_imgs = imgs;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null array gives zero pages, so instantiateItem is not asked for any position.
		if (_imgs != null) {
			return _imgs.length;
		}

		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolderItem {
		ImageView banner;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewItem = inflater.inflate(R.layout.pager_item, null);
		ViewHolderItem viewHolder = new ViewHolderItem();
		viewHolder.banner = (ImageView) viewItem.findViewById(R.id.img_baner);

		viewItem.setTag(viewHolder);

		viewHolder.banner.setImageResource(_imgs[position]);
		container.addView(viewItem);

		return viewItem;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
