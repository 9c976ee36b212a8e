/*
 * Shows the app's label and installed version name under a title bar whose back button closes the
 * screen.
 */
package yodo.learnball.activities.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import yodo.learnball.R;
import yodo.learnball.activities.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.tv_app_name)
	private TextView mTvAppName;

	@ViewInject(R.id.tv_version)
	private TextView mTvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		getTitleActionBar().setTitle("关于");
		getTitleActionBar().setLeftImages(R.drawable.common_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The label comes from the application info, so it follows the label given in the
		// manifest.
		mTvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
		// A failed lookup leaves the version text as the layout defines it.
		try {
			// Flag 0 asks for the basic package info only, which includes versionName.
			mTvVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
