/*
 * Footer view for a pull-to-load list. It inflates its layout, then lets the list move the
 * content's bottom margin and switch between a release hint, a progress indicator and a load-more
 * hint.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.activity.R;

/**
 * 底部刷新控件
 */
public class XListViewFooter extends LinearLayout {

	private Context context;
	
	private View contentView;
	private View progressBar;
	private TextView hintText;

	public XListViewFooter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		
		this.context = context;
		// The inflated layout is added as the only child of this LinearLayout and stretched to
		// full width.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * LayoutParams here is LinearLayout.LayoutParams, so contentView must sit inside a
	 * LinearLayout in xlistview_footer.
	 */
	public int getBottomMargin() {
		LayoutParams params = (LayoutParams) contentView.getLayoutParams();
		return params.bottomMargin;
	}

	public void setState(int state) {
		
		// Both views are hidden first, so each state below shows exactly one of them.
		hintText.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		hintText.setVisibility(INVISIBLE);

		// State 1 shows the release hint and state 2 shows only the progress bar. Any other value,
		// 0 included, shows the load-more hint.
		if (state == 1) {
			hintText.setVisibility(VISIBLE);
			hintText.setText(R.string.release_load_more);
		} else if (state == 2) {
			progressBar.setVisibility(VISIBLE);
		} else {
			hintText.setVisibility(VISIBLE);
			hintText.setText(R.string.load_footer_more);
		}
	}

	public void setBottomMargin(int bottomMargin) {
		LayoutParams params;

		// A negative margin is ignored, so the content's bottom margin never drops below 0.
		if (bottomMargin < 0) {
			return;
		}

		params = (LayoutParams) contentView
				.getLayoutParams();
		params.bottomMargin = bottomMargin;
		// Setting the params again makes the changed margin take effect at the next layout.
		contentView.setLayoutParams(params);
	}
}
