/*
 * A pull-to-refresh header that inflates xlistview_header and shows either a rotating arrow with a
 * hint or a progress bar. Callers set its height with setVisibleHeight and its look with setState.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvavik.one.activity.R;

public class XListViewHeader extends LinearLayout {

	private LinearLayout headerView;
	private ImageView arrowView;
	private TextView hintView;
	private ProgressBar progressBar;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	/**
	 * Length in milliseconds of each arrow flip.
	 */
	private final int animDuration = 180;

	// States: 0 normal, 1 ready to refresh, 2 refreshing
	private int state = 0;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// The width matches the parent. Height 0 keeps the header collapsed until setVisibleHeight
		// is called.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(headerView, params);
		setGravity(Gravity.BOTTOM);
		arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		// Both rotations pivot on the arrow's centre and keep their end angle, so the arrow stays
		// flipped after rotateUp until rotateDown turns it back.
		rotateUpAnimation = new RotateAnimation(0.0F, -180.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateUpAnimation.setDuration(animDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateDownAnimation.setDuration(animDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public int getHeaderHeight() {
		return headerView.getHeight();
	}

	public void setState(int state) {
		// Setting the current state again changes nothing.
		if (state == this.state)
			return;
		if (state == 2) {
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case 0:
			// Returning to 0 from 1 rotates the arrow back down. From 2, the arrow is only reset,
			// with no animation.
			if (this.state == 1) {
				arrowView.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) {
				arrowView.clearAnimation();
			}
			hintView.setText(R.string.scan_refresh_down);
			break;
		case 1:
			// this.state is never 1 here, because equal states returned early, so entering 1
			// always flips the arrow up.
			if (this.state != 1) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUpAnimation);
				hintView.setText(R.string.scan_refresh_up);
			}
			break;
		case 2:
			hintView.setText(R.string.scaning);
			break;
		default:
			break;
		}
		this.state = state;
	}

	public void setVisibleHeight(int height) {
		// Negative heights are clamped, so -12 fully collapses the header.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		params.height = height;
		headerView.setLayoutParams(params);
	}
}
