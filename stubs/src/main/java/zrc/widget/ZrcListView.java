// Stand-in for ZrcListView (zrc.widget), written for this app's callers: a ListView with a
// pull-to-refresh header and a load-more footer that asks for the next page when it scrolls
// into view, item animations for rows coming in at the top or bottom, and item clicks counted
// without the header.
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class ZrcListView extends ListView {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private SimpleHeader header;

	private SimpleFooter footer;

	private OnStartListener refreshListener;

	private OnStartListener loadMoreListener;

	private boolean refreshing;

	private boolean loadMoreOn;

	private boolean loadingMore;

	private int topInAnim;

	private int bottomInAnim;

	private int lastFirst = -1;

	private int lastLast = -1;

	private float downY = -1;

	private final Runnable collapse = new Runnable() {
		@Override
		public void run() {
			header.show(0, "", false);
		}
	};

	private final Runnable loadMore = new Runnable() {
		@Override
		public void run() {
			if (loadMoreOn && !loadingMore && !refreshing && loadMoreListener != null) {
				loadingMore = true;
				footer.show(footer.fullHeight, "正在加载...", true);
				loadMoreListener.onStart();
			}
		}
	};

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int total) {
				onRowsShown(first, first + visibleCount - 1, total);
			}
		});
	}

	public void setHeadable(SimpleHeader header) {
		this.header = header;
		addHeaderView(header, null, false);
	}

	public void setFootable(SimpleFooter footer) {
		this.footer = footer;
		addFooterView(footer, null, false);
	}

	public void setItemAnimForTopIn(int animRes) {
		topInAnim = animRes;
	}

	public void setItemAnimForBottomIn(int animRes) {
		bottomInAnim = animRes;
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		loadMoreListener = listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void refresh() {
		post(new Runnable() {
			@Override
			public void run() {
				startRefresh();
			}
		});
	}

	public void setRefreshSuccess() {
		setRefreshSuccess("刷新成功");
	}

	public void setRefreshSuccess(String msg) {
		endRefresh(msg);
	}

	public void startLoadMore() {
		loadMoreOn = true;
		loadingMore = false;
		if (footer != null) {
			footer.show(footer.fullHeight, "加载更多", false);
		}
	}

	public void stopLoadMore() {
		loadMoreOn = false;
		loadingMore = false;
		if (footer != null) {
			footer.show(0, "", false);
		}
	}

	private void startRefresh() {
		if (header != null && refreshListener != null && !refreshing) {
			refreshing = true;
			removeCallbacks(collapse);
			header.show(header.fullHeight, "正在刷新...", true);
			setSelection(0);
			refreshListener.onStart();
		}
	}

	private void endRefresh(String msg) {
		if (header != null && refreshing) {
			header.show(msg.length() == 0 ? 0 : header.fullHeight, msg, false);
			postDelayed(collapse, 600);
		}
		refreshing = false;
	}

	private void onRowsShown(int first, int last, int total) {
		int rowsEnd = total - getFooterViewsCount();
		for (int i = first; i <= last; i++) {
			int anim = i < lastFirst ? topInAnim : i > lastLast ? bottomInAnim : 0;
			if (anim != 0 && i >= getHeaderViewsCount() && i < rowsEnd) {
				getChildAt(i - first).startAnimation(AnimationUtils.loadAnimation(getContext(), anim));
			}
		}
		lastFirst = first;
		lastLast = last;
		if (last >= rowsEnd && loadMoreOn && !loadingMore) {
			post(loadMore);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header == null || refreshListener == null || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = ev.getY();
			}
			int pull = (int) (ev.getY() - downY) / 2;
			boolean atTop = getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
			if (pull > 0 && (atTop || header.getVisibleHeight() > 0)) {
				header.show(pull, pull >= header.fullHeight ? "松开刷新" : "下拉刷新", false);
				return true;
			} else if (header.getVisibleHeight() > 0) {
				header.show(0, "", false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (header.getVisibleHeight() > 0) {
				if (header.getVisibleHeight() >= header.fullHeight) {
					startRefresh();
				} else {
					header.show(0, "", false);
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
