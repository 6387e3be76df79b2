/*
 * Gives a dialog scroll view a fixed height derived from the screen and keeps its scrollbar from
 * fading.
 */
package com.norlalin.boxwan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;

public class Dialog_ScrollView extends ScrollView {

	private static int maxHeight = -1;

	public Dialog_ScrollView(Context context) {
		super(context);
		initLayout();
	}

	public Dialog_ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public Dialog_ScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private final void initLayout() {
		setScrollbarFadingEnabled(false);
		if (maxHeight < 0) {
			DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
			// Half the screen height minus a twelfth: for 1920 pixels that is 960 - 160 = 800.
			// Being static, the value is computed once and reused by every instance.
			maxHeight = (dm.heightPixels / 2) - (dm.heightPixels / 12);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = View.MeasureSpec.getMode(heightMeasureSpec);
		// Keeps the parent's mode but replaces the offered size with maxHeight.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, mode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
