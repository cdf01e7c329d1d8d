/*
 * Runs once after the list's first layout pass. It copies the measured height of the header's
 * content view into the list, then unregisters itself.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.lanvavik.one.view.XListView;

/**
 * 布局完成后设置顶部刷新控件的高度
 */
public class ListViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final XListView listView;

	public ListViewLayoutListener(XListView listView) {
		this.listView = listView;
	}

	@Override
	public void onGlobalLayout() {
		// 获取顶部刷新控件的高度
		XListView.setHeaderViewHeight(listView, XListView.getHeaderViewContent(listView).getHeight());
		// Global layout fires on every layout pass; removing the listener means the height is
		// stored only once.
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
