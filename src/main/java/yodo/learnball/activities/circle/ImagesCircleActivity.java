/*
 * Full-screen pager for viewing a circle post's images. onCreate splits the '#'-separated "images"
 * extra into URLs, initPage wraps each URL in a DynamicImagesFragment page, and the page listener
 * keeps the "n/total" counter in step with the current page.
 */
package yodo.learnball.activities.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import yodo.learnball.R;
import yodo.learnball.adapters.MyFragmentPagerAdapter;
import yodo.learnball.fragments.DynamicImagesFragment;
import yodo.learnball.widght.HackyViewPager;

/**
 * 圈子里图片放大查看
 * 
 */
public class ImagesCircleActivity extends FragmentActivity {

	private ImageButton ibBack;
	private ImageView iv_download;

	private TextView circle_images_count;
	
	private HackyViewPager viewPager;
	private ArrayList<Fragment> listFragment;

	private String images = "";

	// 图片显示位置
	private int selectPosition = 0;

	private List<String> imagesPath = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_circle);
		ibBack = (ImageButton) findViewById(R.id.common_title_bar_btn_left);
		ibBack.setVisibility(View.VISIBLE);

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager = (HackyViewPager) findViewById(R.id.viewPager);

		if (getIntent().hasExtra("images")) {
			images = getIntent().getStringExtra("images");
		}
		if (images.trim().length() > 0) {
			// Splitting on '#' turns "a.jpg#b.jpg" into two entries. If the whole string contains
			// "http" anywhere, no piece gets a prefix; otherwise every piece gets the image host
			// prepended. A blank extra leaves the list empty.
			for (int i = 0; i < images.split("#").length; i++) {
				if (!images.contains("http")) {
					imagesPath.add("http://image-cdn.example" + images.split("#")[i]);
				} else {
					imagesPath.add(images.split("#")[i]);
				}
			}
		}

		circle_images_count = (TextView) findViewById(R.id.circle_images_count);

		initPage();
	}

	private void initPage() {

		listFragment = new ArrayList<Fragment>();
		if (imagesPath.size() > 0) {
			for (int i = 0; i < imagesPath.size(); i++) {
				listFragment.add(DynamicImagesFragment.newInstance(imagesPath.get(i),false));
			}
		}
		// The counter starts at 1 because the pager opens on its first page; onPageSelected turns
		// the 0-based position into the same 1-based form.
		circle_images_count.setText("1/" + imagesPath.size());
		// The offscreen limit equals the page count, so every image fragment stays loaded and
		// swiping back does not reload it.
		viewPager.setOffscreenPageLimit(listFragment.size());
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), listFragment));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			selectPosition = position;
			// 设置图片位置

			circle_images_count.setText((position + 1) + "/" + imagesPath.size());
		}

	}

}
