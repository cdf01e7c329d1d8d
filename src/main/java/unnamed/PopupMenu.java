/*
 * Drop-down menu that lists MenuItems in a PopupWindow under an anchor view. The constructor
 * builds the whole window, show places it under the anchor, and a row tap passes that item to the
 * registered listener and closes the window. The item list is shared with PopupMenuAdapter, so a
 * position from the list view is also an index into mItems.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvavik.one.activity.R;

import java.util.ArrayList;

public class PopupMenu implements AdapterView.OnItemClickListener {
	
	private ArrayList mItems = new ArrayList();
	private Context mContext = null;
	private ListView mListView = null;
	private PopupMenuAdapter mAdapter = null;
	private PopupWindow mMenuWindow = null;
	private OnMenuItemClickListener mListener;
	private View anchor = null;

	/**
	 * The window is built here, so show can be called as soon as the constructor returns. context
	 * must be an Activity because of the cast in initView.
	 */
	public PopupMenu(Context context, ArrayList items, View anchor) {
		mContext = context;
		mItems = items;
		this.anchor = anchor;
		initView(mContext);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.menu_layout, null, false);
		mListView = (ListView) popupView.findViewById(R.id.menu_list);
		mAdapter = new PopupMenuAdapter(this, mContext, mItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// Screen width is read from the Activity's default display to size the window.
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;

		// The window takes 45% of the screen width, cut to an int: a 1080-pixel-wide screen gives
		// 486. Height follows the content.
		mMenuWindow = new PopupWindow(popupView, (int)(width*0.45), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background, with focusable and outside-touchable, lets a touch outside the
		// window or the back key close it.
		mMenuWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		mMenuWindow.setFocusable(true);
		mMenuWindow.setOutsideTouchable(true);
	}
	
	public void show() {
		// update applies any changed window settings before it is shown below the anchor.
		mMenuWindow.update();
		mMenuWindow.showAsDropDown(anchor);
	}
	
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// With no listener set, a tap still closes the menu without reporting the item.
		if (mListener != null) {
			MenuItem item = (MenuItem) mItems.get(position);
			mListener.onMenuItemClick(item);
		}
		mMenuWindow.dismiss();
	}
}
