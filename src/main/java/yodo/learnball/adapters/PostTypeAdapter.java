package yodo.learnball.adapters;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The kinds of post as the rows of a list; the chosen one is shown in blue. */
public class PostTypeAdapter extends LableAdapter {

	public PostTypeAdapter(Context context) {
		super(context);
		// -1 matches no row, so nothing is chosen until select is called.
		mSelected = -1;
	}

	@Override
	protected void showSelected(TextView textView, boolean selected) {
		textView.setTextColor(selected ? Color.rgb(25, 118, 210) : Color.BLACK);
	}
}
