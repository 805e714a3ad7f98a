package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service's layout, which is not rebuilt here. It fetches nothing and shows a
 * plain placeholder: the word "Ad" on a solid colour, no taller than setMaxHeight allows.
 */
public class AdWhirlLayout extends RelativeLayout {
	private int mMaxHeight = Integer.MAX_VALUE;

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		setBackgroundColor(Color.rgb(255, 200, 0));
		setGravity(Gravity.CENTER);
		TextView word = new TextView(activity);
		word.setText("Ad");
		word.setTextColor(Color.BLACK);
		addView(word);
	}

	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mMaxHeight : Math.min(mMaxHeight, MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}
}
