/*
 * A clickable LinearLayout that acts as a checkbox: the boolean checked holds the state, and the
 * ImageView child with id download_manager_checkbox shows it. onFinishInflate must run before
 * setChecked, because it finds that child and starts the box unchecked. After that, each click
 * flips the state, swaps the image and notifies the listener.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlalin.boxwan.R;

public class DownloadManager_CheckBox extends LinearLayout implements
		View.OnClickListener {
	private boolean checked;

	public DownloadManager_CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public DownloadManager_CheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public DownloadManager_CheckBox(Context context) {
		super(context);
		setup();
	}

	private void setup() {
		setBackgroundResource(R.drawable.checkbox_background);
		setOnClickListener(this);
	}

	private CheckChangeListener listener;
	private ImageView checkImage;

	public void setListener(CheckChangeListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;

		if (this.checked) {
			checkImage.setImageResource(R.drawable.check_box_selected);
		} else {
			checkImage.setImageResource(R.drawable.check_box_unselected);
		}
	}

	@Override
	public void onClick(View v) {
		// The field is flipped first and then passed back through setChecked, so the image already
		// matches the new value when the listener is told.
		checked = !checked;
		setChecked(checked);
		if (listener != null) {
			listener.onCheckChanged(this, this.checked);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkImage = (ImageView)findViewById(R.id.download_manager_checkbox);
		setChecked(false);
	}
}
