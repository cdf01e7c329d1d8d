/*
 * One popup or share menu entry with an id, an icon resource and a text resource. The text is
 * looked up from the Context the first time it is needed.
 */
package unnamed;

import android.content.Context;

/**
 * 弹出菜单项
 */
public class MenuItem {
	private Context mContext = null;
	private int mId = 0;
	private int mIconRes = 0;
	private int mTextRes = 0;
	private String mText = "";
	
	public MenuItem(Context context, int id, int icon, int text) {
		mContext = context;
		mId = id;
		mIconRes = icon;
		mTextRes = text;
	}
	
	public int getId() {
		return mId;
	}
	
	public int getIconRes() {
		return mIconRes;
	}
	
	/**
	 * When the cached text is empty and mTextRes is above 0, the string is loaded and cached. A
	 * text id of 0 gives "". A negative id leaves the text as it is. If the resource string itself
	 * is empty, it is loaded again on each call.
	 */
	public String getText() {
		if (mText == null || mText.length() == 0) {
			if (mTextRes > 0) {
				mText = mContext.getString(mTextRes);
			} else if (mTextRes == 0){
				mText = "";
			}
		}
		return mText;
	}
}
