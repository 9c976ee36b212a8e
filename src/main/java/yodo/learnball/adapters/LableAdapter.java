/*
 * Shows post types as labels, with the label at one selected index highlighted. select stores the
 * index and redraws. showSelected is the hook a subclass overrides to change how the two states
 * look. Index 0 is selected at first.
 */
package yodo.learnball.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import yodo.learnball.R;
import yodo.learnball.model.PostTypeView;

/** The kinds of post as labels; the selected one is marked. */
public class LableAdapter extends BaseAdapter {

	public List<PostTypeView> _listData = new ArrayList<PostTypeView>();
	/**
	 * Position of the highlighted label. A value outside the list, such as -1, highlights none.
	 */
	protected int mSelected = 0;
	private Context mContext;

	public LableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * There is no range check: an index beyond the list leaves every label unselected.
	 */
	public void select(int position) {
		mSelected = position;
		notifyDataSetChanged();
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
		TextView textView = (TextView) (convertView != null ? convertView : LayoutInflater
				.from(mContext).inflate(R.layout.item_lable, parent, false));
		textView.setText(_listData.get(position).getName());
		// Both states are applied every time, because recycled views carry the previous row's
		// look.
		showSelected(textView, position == mSelected);
		return textView;
	}

	protected void showSelected(TextView textView, boolean selected) {
		textView.setBackgroundResource(selected ? R.drawable.circle_publish_bg_blue
				: R.drawable.common_label_nomal);
		textView.setTextColor(selected ? Color.WHITE : Color.BLACK);
	}
}
