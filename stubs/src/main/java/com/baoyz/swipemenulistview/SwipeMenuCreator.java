// Stand-in for SwipeMenuListView's SwipeMenuCreator, written for this app's callers: fills the
// menu of each row of a SwipeMenuListView.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
