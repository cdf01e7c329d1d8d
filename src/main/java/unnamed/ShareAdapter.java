/*
 * Grid adapter for ShareDialog. Each cell shows a MenuItem's icon and text, with the same
 * holder-in-tag reuse as the popup menu adapter but a different row layout.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.ArrayList;

/**
 * 分享列表适配器
 */
class ShareAdapter extends BaseAdapter {

	final ShareDialog owner;

	LayoutInflater mInflater = null;
	Context mContext = null;
	ArrayList mItems = null;

	public ShareAdapter(ShareDialog shareDialog, Context context, ArrayList items) {
		owner = shareDialog;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells.
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the element without a cast; getView casts it to MenuItem, so the list must hold
		// only MenuItem objects.
		return mItems != null ? mItems.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup grp) {
		ShareViewHolder holder;
		// Only new cells are inflated, looked up and given cnTypeface; recycled cells get their
		// holder back from the tag.
		if (view == null) {
			holder = new ShareViewHolder(this);
			view = mInflater.inflate(R.layout.share_info, null);
			holder.icon = (ImageView) view.findViewById(R.id.icon_image);
			holder.text = (TextView) view.findViewById(R.id.context_txt);
			holder.text.setTypeface(MyApp.cnTypeface);
			view.setTag(holder);
		} else {
			holder = (ShareViewHolder) view.getTag();
		}
		// Icon and text are rebound on every call, so recycled cells never keep an older item.
		MenuItem item = (MenuItem) mItems.get(i);
		holder.icon.setImageResource(item.getIconRes());
		holder.text.setText(item.getText());
		return view;
	}
}
