// Stand-in for SwipeMenuListView's SwipeMenuItem, written for this app's callers: one button of a
// row's swipe menu, built as a TextView with the background, width, title, size (sp) and colour
// that the creator sets.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuItem {

	final TextView view;

	public SwipeMenuItem(Context context) {
		view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		setWidth(0);
	}

	public void setBackground(Drawable background) {
		view.setBackground(background);
	}

	public void setWidth(int width) {
		view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title) {
		view.setText(title);
	}

	public void setTitleSize(int size) {
		view.setTextSize(size);
	}

	public void setTitleColor(int color) {
		view.setTextColor(color);
	}
}
