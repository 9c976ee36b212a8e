/*
 * Feeds a picture grid from a list of local file paths, where a blank entry draws the add icon
 * instead of a picture. Callers edit _listData directly and then need notifyDataSetChanged to
 * redraw.
 */
package yodo.learnball.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import yodo.learnball.R;

/** The pictures chosen for a post, by file path; the item " " is the "add a picture" tile. */
public class ImagesAdapter extends BaseAdapter {

	public List<String> _listData = new ArrayList<String>();
	private Context mContext;

	public ImagesAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return _listData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated layout's root, or the recycled view, is cast to ImageView.
		ImageView imageView = (ImageView) (convertView != null ? convertView : LayoutInflater
				.from(mContext).inflate(R.layout.item_images, parent, false));
		String path = _listData.get(position);
		// Cancels any load still running for a recycled view, so an older picture cannot land in
		// this row later.
		ImageLoader.getInstance().cancelDisplayTask(imageView);
		// Any whitespace-only path, such as " ", counts as the add tile.
		if (path.trim().length() == 0) {
			imageView.setImageResource(android.R.drawable.ic_input_add);
		} else {
			ImageLoader.getInstance().displayImage("file://" + path, imageView);
		}
		return imageView;
	}
}
