/*
 * Looks up the five title-bar views in the given activity once, then lets screens set the title,
 * the left image button, two right image buttons and a right text action. Each setter assigns the
 * content and the click listener and makes the view visible; no method here hides a view again.
 */
package yodo.learnball.widght;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import yodo.learnball.R;

/** The screens' title bar: the views of common_title_bar; a right-hand view shows once it is set. */
public class TitleActionBar {

	private TextView mTitle;
	private ImageButton mBtnLeft;
	private TextView mTvRight;
	private ImageButton mBtnRight1;
	private ImageButton mBtnRight2;

	/**
	 * The activity must already have set a content view that holds the title bar, or these lookups
	 * return null and later setters throw.
	 */
	public TitleActionBar(Activity activity) {
		mTitle = (TextView) activity.findViewById(R.id.common_title_bar_title);
		mBtnLeft = (ImageButton) activity.findViewById(R.id.common_title_bar_btn_left);
		mTvRight = (TextView) activity.findViewById(R.id.common_title_bar_tv_right);
		mBtnRight1 = (ImageButton) activity.findViewById(R.id.common_title_bar_btn_right1);
		mBtnRight2 = (ImageButton) activity.findViewById(R.id.common_title_bar_btn_right2);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setLeftImages(int resId, View.OnClickListener listener) {
		setImageButton(mBtnLeft, resId, listener);
	}

	/**
	 * Text, listener and visibility are set together, so the right text appears only once a screen
	 * calls this.
	 */
	public void setRightTvCkick(String text, View.OnClickListener listener) {
		mTvRight.setText(text);
		mTvRight.setOnClickListener(listener);
		mTvRight.setVisibility(View.VISIBLE);
	}

	public void setRightImagesbtn1(int resId, View.OnClickListener listener) {
		setImageButton(mBtnRight1, resId, listener);
	}

	public void setRightImagesbtn2(int resId, View.OnClickListener listener) {
		setImageButton(mBtnRight2, resId, listener);
	}

	/**
	 * Raw view accessors let callers change text, state or visibility after setup.
	 */
	public TextView getRightTv() {
		return mTvRight;
	}

	public ImageButton getRightBtn2() {
		return mBtnRight2;
	}

	private void setImageButton(ImageButton button, int resId, View.OnClickListener listener) {
		button.setImageResource(resId);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
