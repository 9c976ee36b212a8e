/*
 * Adapts SwipeRefreshLayout's refresh callback onto a two-method listener: a pull calls
 * refreshing, and finishRefreshing hides the spinner and then calls completeRefresh.
 */
package yodo.learnball.widght;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** Pull to refresh around one child view. */
public class CircleRefreshLayout extends SwipeRefreshLayout {

	private OnCircleRefreshListener mListener;

	public CircleRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnCircleRefreshListener listener) {
		mListener = listener;
		// SwipeRefreshLayout calls this only on a user pull, not on setRefreshing(true).
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mListener.refreshing();
			}
		});
	}

	public void finishRefreshing() {
		setRefreshing(false);
		// Guarded because finishRefreshing may run before any listener has been set.
		if (mListener != null) {
			mListener.completeRefresh();
		}
	}

	public interface OnCircleRefreshListener {
		void completeRefresh();

		void refreshing();
	}
}
