// Stand-in for ZrcListView's SimpleFooter, written for this app's callers: the load-more footer,
// drawn like SimpleHeader, that ZrcListView shows while more pages may come.
package zrc.widget;

import android.content.Context;

public class SimpleFooter extends SimpleHeader {

	public SimpleFooter(Context context) {
		super(context);
	}
}
