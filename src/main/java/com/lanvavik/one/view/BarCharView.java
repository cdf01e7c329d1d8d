/*
 * Builds a row of bar columns from a list of BarData, inflating one bar_char_layout per entry and
 * adding each as a child of this LinearLayout. setData rebuilds everything on each call. It
 * removes the old children, finds the largest value, and then sizes each column to a seventh of
 * the given width and to the view's current height. Each bar is split into a top image and a
 * bottom image by the entry's top value. Because sizes come from getHeight(), the heights are only
 * meaningful once the view has been laid out.
 */
package com.lanvavik.one.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.ArrayList;

import unnamed.BarData;

public class BarCharView extends LinearLayout implements View.OnClickListener{

	private ArrayList<BarData> data;
	private ArrayList<View> barViews = new ArrayList<>();
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Largest value in the current data. It is reset to 0 on every setData and serves as the
	 * denominator for bar heights.
	 */
	private float maxValue = 0;
	private int selectedIndex = 0;

	public BarCharView(Context context) {
		super(context);
		init(context);
	}

	public BarCharView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BarCharView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setData(ArrayList<BarData> data, int width, int barImageDrawableTop, int barImageDrawableBottom, ColorStateList textColorId)
	{
		// Clearing the children and barViews first makes repeated calls replace the chart rather
		// than append to it. A null or empty list leaves the chart empty.
		removeAllViews();
		this.barViews.clear();
		this.data = data;
		this.maxValue = 0;

		// Bars scale against the largest value of this call's data.
		if (data != null && data.size() >0 )
		{
			for (BarData barData : data) {
				if (this.maxValue < barData.getValue())
				{
					this.maxValue = barData.getValue();
				}
			}

			for (BarData barData : data)
			{
				// This is 0 before the first layout pass, which makes barAreaHeight -10, so bars
				// for positive values get no usable height.
				float parentHeight =  this.getHeight();

				View view = inflater.inflate(R.layout.bar_char_layout, null);

				LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.value_lnly);

				TextView tipsTxt = (TextView)view.findViewById(R.id.value_tip_txt);

				ImageView barTopImage = (ImageView)view.findViewById(R.id.value_one_image);

				ImageView barBottomImage = (ImageView)view.findViewById(R.id.value_two_image);

				TextView showTxt = (TextView)view.findViewById(R.id.value_show_txt);

				tipsTxt.setTypeface(MyApp.cnTypeface);

				showTxt.setTypeface(MyApp.cnTypeface);


				barTopImage.setImageResource(barImageDrawableTop);
				
				barBottomImage.setImageResource(barImageDrawableBottom);

				LinearLayout.LayoutParams linearLayoutParam = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
				// A width of 700 gives each column 100 px, whatever the number of entries.
				linearLayoutParam.width = (width)/7;
				linearLayoutParam.height = (int)parentHeight;
				linearLayout.setLayoutParams(linearLayoutParam);

				tipsTxt.setText(barData.getTipText());

				float barValue = barData.getValue();
				float barTopValue = barData.getTopValue();
				float barBottomValue = barData.getBottomValue();
				float imageMinHeight = 20;
				float barAreaHeight = 0;
				// Less room is left when both parts are positive: a height of 500 gives 500 - 140
				// - 10 = 350, against 500 - 130 - 10 = 360 otherwise.
				if (barTopValue > 0 && barBottomValue > 0)
				{
					barAreaHeight = parentHeight - (0.28f * parentHeight) - 10;
				}
				else
				{
					barAreaHeight = parentHeight - (0.26f * parentHeight) - 10;
				}

				// maxValue is at least this barValue, so inside this branch it is positive and the
				// division below cannot be by zero.
				if (barValue > 0)
				{
					showTxt.setText(barData.getValueText());
					showTxt.setVisibility(View.VISIBLE);

					// Scaled to maxValue, then split by the top share: barAreaHeight 350, value 30, max
					// 60, top 10 gives 175, then top 58.3 and bottom 116.7.
					float barHeight = barAreaHeight * (barValue / this.maxValue);
					// A top value above barValue makes the top taller than barHeight and the
					// bottom negative. In that case the bottom image is neither resized nor shown
					// here.
					float topImageHeight = (barTopValue / barValue) * barHeight;

					// Bottom height is the remainder; getBottomValue only picks barAreaHeight above.
					float bottomImageHeight = barHeight - topImageHeight;

					if (topImageHeight > 0)
					{
						// Segments under 20 px are raised to 20, so the bar can end up taller than
						// barHeight.
						topImageHeight = topImageHeight < imageMinHeight ? imageMinHeight:topImageHeight;
						LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)barTopImage.getLayoutParams();
						imageParams.height = (int)topImageHeight;
						barTopImage.setLayoutParams(imageParams);
						barTopImage.setVisibility(View.VISIBLE);
					}

					if (bottomImageHeight > 0)
					{
						bottomImageHeight = bottomImageHeight < imageMinHeight ? imageMinHeight:bottomImageHeight;
						LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)barBottomImage.getLayoutParams();
						imageParams.height = (int)bottomImageHeight;
						barBottomImage.setLayoutParams(imageParams);
						barBottomImage.setVisibility(View.VISIBLE);
					}

				}
				else
				{
					// A zero or negative value draws only a 20 px top stub and the label "0", and
					// leaves the bottom image untouched.
					LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)barTopImage.getLayoutParams();
					imageParams.height = (int)imageMinHeight;
					barTopImage.setLayoutParams(imageParams);
					barTopImage.setVisibility(View.VISIBLE);

					showTxt.setText("0");
					showTxt.setVisibility(View.VISIBLE);
				}

				view.setOnClickListener(this);

				this.barViews.add(view);

				this.addView(view);
			}
		}
		this.invalidate();
	}


	@Override
	public void onClick(View view) {
	}
}
