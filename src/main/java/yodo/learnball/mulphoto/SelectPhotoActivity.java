/*
 * Loads every image path from the external media store, newest first, into a grid, and toggles a
 * path in the selection on each tap. The adapter redraws each cell from the two lists, checking
 * its box when the path is selected. The back button finishes without setting a result, while the
 * done text returns the selection.
 */
package yodo.learnball.mulphoto;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;

/**
 * 从相册多选图片，"完成" 时以 resultCode 5 和 "pic"（图片路径列表）返回
 */
public class SelectPhotoActivity extends BaseActivity {

	@ViewInject(R.id.gv_photos)
	private GridView mGvPhotos;

	private List<String> _listData = new ArrayList<String>();

	/**
	 * Selection kept in tap order; it is an ArrayList because putStringArrayListExtra takes one.
	 */
	private ArrayList<String> _selected = new ArrayList<String>();

	private PhotoAdapter adapter = new PhotoAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("选择图片");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setRightTvCkick("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("pic", _selected);
				setResult(5, intent);
				finish();
			}
		});
		// Only the DATA column, the file path, is read, sorted by DATE_ADDED descending; the list
		// is filled once in onCreate, so images added later appear only when the screen is
		// reopened.
		Cursor _cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty instead of failing.
		if (_cursor != null) {
			while (_cursor.moveToNext()) {
				_listData.add(_cursor.getString(0));
			}
			_cursor.close();
		}
		mGvPhotos.setAdapter(adapter);
		mGvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// remove returns false when the path was not selected, so one call both deselects
				// and detects the add case: the first tap selects, a second tap on the same cell
				// deselects.
				if (!_selected.remove(_listData.get(position))) {
					_selected.add(_listData.get(position));
				}
				// Rebinds the visible cells so their checkboxes follow the selection.
				adapter.notifyDataSetChanged();
			}
		});
	}

	class PhotoAdapter extends BaseAdapter {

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
			if (convertView == null) {
				// Inflating against the parent with attachToRoot false gives the cell grid layout
				// params without adding it; recycled cells skip this and are fully rebound below.
				convertView = getLayoutInflater().inflate(R.layout.select_photo_item, parent, false);
			}
			((SimpleDraweeView) convertView.findViewById(R.id.iv_photo)).setImageURI(Uri.fromFile(new File(_listData.get(position))));
			((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(_selected.contains(_listData.get(position)));
			return convertView;
		}
	}
}
