/*
 * Scroll listener that adds a callback receiving a View.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;

public interface OnScrollViewListener extends AbsListView.OnScrollListener {

	void onScrollView(View view);
}
