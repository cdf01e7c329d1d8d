/*
 * Turns finger travel into header height or footer bottom margin. On release it may start a
 * refresh or a load, then springs back through one shared Scroller that computeScroll steps each
 * frame. The list is registered as its own scroll listener, so it tracks totalItemCount and
 * forwards both callbacks to the listener given to setOnScrollListener. That listener also gets
 * onScrollView on every height or margin change. State 1 means a release would trigger; state 2
 * means the work is running.
 */
package com.lanvavik.one.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import unnamed.ListViewLayoutListener;
import unnamed.OnScrollViewListener;
import unnamed.XListViewFooter;
import unnamed.XListViewHeader;
import unnamed.XListViewListener;

/**
 * Pull-to-refresh list. Pulling the XListViewHeader down past its full height and releasing asks
 * the listener for a refresh (onRefresh); pulling the XListViewFooter up and releasing asks for
 * more (onLoadMore). stopRefresh() and stopLoadMore() end those two states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// The header and footer move by a third of the finger's travel.
	private static final float RESISTANCE = 3.0F;
	// How far the footer must be pulled up before a release loads more.
	private static final int LOAD_MORE_DELTA = 50;
	/**
	 * Duration in milliseconds of the spring-back animation for both the header and the footer.
	 */
	private static final int SCROLL_DURATION = 400;

	private XListViewHeader header;
	private View headerContent;
	/**
	 * Full header height, stored by ListViewLayoutListener through setHeaderViewHeight after
	 * layout; it stays 0 until then.
	 */
	private int headerViewHeight;
	/**
	 * Current header height in pixels; it is never negative and is kept equal to the header's by
	 * setVisibleHeight.
	 */
	private int visibleHeight = 0;
	private XListViewFooter footer;

	private Scroller scroller;
	/**
	 * Tells computeScroll whether the running animation drives the header height or the footer
	 * margin, since one Scroller serves both.
	 */
	private boolean scrollingHeader;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent seeds it from the first event it sees, so
	 * a move without a preceding down starts from zero delta.
	 */
	private float lastY = -1;
	private int totalItemCount;

	private boolean refreshing = false;
	private boolean loading = false;
	private XListViewListener listener;
	private AbsListView.OnScrollListener scrollListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Goes through super because the override below only stores the outer listener; this keeps
		// totalItemCount updated whatever the caller sets.
		super.setOnScrollListener(this);

		header = new XListViewHeader(context);
		// The header holds one inflated layout; its first child keeps the full height while the
		// header is collapsed.
		headerContent = ((ViewGroup) header.getChildAt(0)).getChildAt(0);
		// Neither row is selectable, so item clicks only come from the adapter's rows.
		addHeaderView(header, null, false);
		footer = new XListViewFooter(context);
		addFooterView(footer, null, false);

		// The full header height is known only after the first layout.
		getViewTreeObserver().addOnGlobalLayoutListener(new ListViewLayoutListener(this));
	}

	public void setListener(XListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends the refreshing state; the header returns to height 0.
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls change nothing.
		if (refreshing) {
			refreshing = false;
			header.setState(0);
			resetHeaderHeight();
		}
	}

	/**
	 * Ends the loading state of the footer.
	 */
	public void stopLoadMore() {
		// No animation is started here, because the footer margin was already sprung back to 0 on
		// release.
		if (loading) {
			loading = false;
			footer.setState(0);
		}
	}

	/**
	 * These static accessors let ListViewLayoutListener store the measured height and reach the
	 * content view without access to the private fields.
	 */
	public static void setHeaderViewHeight(XListView listView, int height) {
		listView.headerViewHeight = height;
	}

	public static View getHeaderViewContent(XListView listView) {
		return listView.headerContent;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top, a downward move, or any move once the header shows, resizes the header;
			// at the footer row, an upward move or an already raised footer changes its margin.
			// For example, a 90 px downward move adds 30 px.
			if (getFirstVisiblePosition() == 0 && (visibleHeight > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / RESISTANCE);
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterMargin(-deltaY / RESISTANCE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && visibleHeight > 0) {
				// With headerViewHeight 100, a release at visibleHeight 120 sets state 2 and calls
				// onRefresh. resetHeaderHeight then springs the header from 120 back to 100.
				if (!refreshing && visibleHeight > headerViewHeight) {
					refreshing = true;
					header.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (footer.getBottomMargin() > 0) {
				// Needs more than 50 px of margin: a release at 60 starts loading, and the margin
				// springs back to 0 either way.
				if (!loading && footer.getBottomMargin() > LOAD_MORE_DELTA) {
					loading = true;
					footer.setState(2);
					if (listener != null) {
						listener.onLoadMore();
					}
				}
				resetFooterMargin();
			}
			break;
		default:
			break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value and posts another invalidate until the
		// animation reports it is done.
		if (scroller.computeScrollOffset()) {
			if (scrollingHeader) {
				setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollView();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Counts the header and footer rows too.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void setVisibleHeight(int height) {
		// Negative heights are clamped to 0, so an upward drag can only collapse the header.
		visibleHeight = Math.max(height, 0);
		header.setVisibleHeight(visibleHeight);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight(visibleHeight + (int) delta);
		if (!refreshing) {
			// During a refresh the state is left alone, so the header keeps showing state 2.
			header.setState(visibleHeight > headerViewHeight ? 1 : 0);
		}
		// Pins the list to the header row while it grows, so the drag resizes the header instead
		// of scrolling the list.
		setSelection(0);
		notifyScrollView();
	}

	private void resetHeaderHeight() {
		if (visibleHeight == 0) {
			return;
		}
		// While refreshing the header stays at its full height, and a shorter one is left as is.
		if (refreshing && visibleHeight <= headerViewHeight) {
			return;
		}
		int finalHeight = refreshing ? headerViewHeight : 0;
		scrollingHeader = true;
		// Animates by the difference to the target: when not refreshing, a header at 120 goes to 0
		// over 400 ms.
		scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterMargin(float delta) {
		int margin = Math.max(footer.getBottomMargin() + (int) delta, 0);
		if (!loading) {
			footer.setState(margin > LOAD_MORE_DELTA ? 1 : 0);
		}
		footer.setBottomMargin(margin);
		notifyScrollView();
	}

	private void resetFooterMargin() {
		int margin = footer.getBottomMargin();
		if (margin > 0) {
			scrollingHeader = false;
			// The footer always animates back to margin 0.
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void notifyScrollView() {
		// Only a scroll listener that also implements OnScrollViewListener hears header and footer
		// size changes.
		if (scrollListener instanceof OnScrollViewListener) {
			((OnScrollViewListener) scrollListener).onScrollView(this);
		}
	}
}
