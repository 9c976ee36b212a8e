/*
 * Keeps a system clear icon in the right compound-drawable slot whenever the field holds text, and
 * empties the field when a tap ends over that icon.
 */
package yodo.learnball.widght;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText with a clear button at its right end while it holds text. */
public class ClearEditText extends EditText {

	private Drawable mClear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables needs bounds already set, since it does not measure the drawable;
		// sizing by text size keeps the icon in line with the text.
		mClear.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClear();
			}
		});
		showClear();
	}

	private void showClear() {
		Drawable[] d = getCompoundDrawables();
		// The other three slots are passed back unchanged, so only the right one toggles.
		setCompoundDrawables(d[0], d[1], length() > 0 ? mClear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon takes the last icon-width pixels before the right padding: with width 400,
		// padding 10 and icon 40, an up event at x above 350 clears the text and is consumed.
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - mClear.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
