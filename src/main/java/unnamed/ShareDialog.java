/*
 * Dialog that shows share targets as a grid of MenuItems. Building the content is put off until
 * onCreate, which Dialog calls before it is first shown. A tap passes the chosen item to the
 * OnShareListener and dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.ArrayList;

public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * Same list object as ShareAdapter's, so a grid position also indexes this list.
	 */
	private ArrayList mItems = new ArrayList();
	private Context mContext = null;
	private TextView mTipTxt = null;
	private GridView mGridView = null;
	private ShareAdapter mAdapter = null;
	private OnShareListener mListener;
	
	public ShareDialog(Context context, ArrayList items) {
		
		// MyDialog is the theme style resource passed to Dialog.
		super(context, R.style.MyDialog);
		
		mContext = context;
		mItems = items;
	}
	
	/**
	 * Inflates share_layout, hooks the adapter and click listener to the grid, and makes it the
	 * dialog's content at full width and content height.
	 */
	private void initView(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.share_layout, null, false);
		mTipTxt = (TextView) popupView.findViewById(R.id.share_to_tip_txt);
		mGridView = (GridView) popupView.findViewById(R.id.share_list);
		mAdapter = new ShareAdapter(this, mContext, mItems);
		mGridView.setAdapter(mAdapter);
		mTipTxt.setTypeface(MyApp.cnTypeface);
		mGridView.setOnItemClickListener(this);
		
		this.setContentView(popupView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Can be set before or after show; it is read only when an item is tapped.
	 */
	public void setOnShareListener(OnShareListener listener) {
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are created here, not in the constructor, so they exist only once the dialog is
		// being shown.
		initView(mContext);
		// A touch outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// With no listener set, a tap just closes the dialog.
		if (mListener != null) {
			MenuItem item = (MenuItem) mItems.get(position);
			mListener.onShareItemClick(item);
		}
		this.dismiss();
	}
}
