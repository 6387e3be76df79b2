/*
 * Shows a centered, dimmed, title-less dialog built from the dialog_white layout, with a message
 * and up to two text buttons. Each setter stores its value in a field. Once onCreate has looked up
 * the views, the setter also pushes the value straight to its view, so setters work before or
 * after the dialog is shown. onCreate applies whatever was stored beforehand, and onClick relays
 * button taps to the matching DialogInterface listener.
 */
package com.norlalin.boxwan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlalin.boxwan.R;

/**
 * Acts as its own click listener for both buttons; the view fields stay null until onCreate runs,
 * which is why each setter checks them first.
 */
public class BlueDialog extends Dialog implements View.OnClickListener {

	private CharSequence title;
	private CharSequence message;
	private CharSequence describeText;
	/**
	 * Text size in dip; zero or below keeps the size the layout gives the message.
	 */
	private int messageSize;

	private Drawable icon;
	private View leftWrapper;
	private View rightWrapper;
	private TextView leftButton;
	private TextView rightButton;
	private CharSequence leftText;
	private CharSequence rightText;

	private ImageView iconView;
	private TextView messageView;
	private View describeWrapper;
	private TextView describeView;
	private DialogInterface.OnClickListener leftListener;
	private DialogInterface.OnClickListener rightListener;

	public BlueDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	/**
	 * @param context
	 *            the Context the Dialog is to run In
	 * @param theme
	 *            A style resource describing the theme to use for the window
	 */
	public BlueDialog(Context context, int theme) {
		super(context, theme);
	}

	public BlueDialog setMessage(int resourseId) {
		return setMessage(getContext().getString(resourseId));
	}

	public BlueDialog setLeftButton(int resourseId, OnClickListener listener) {
		setLeftButton(getContext().getString(resourseId), listener);
		return this;
	}

	public BlueDialog setMessage(CharSequence mess) {
		message = mess;
		if (messageView != null) {
			messageView.setText(message);
		}
		return this;
	}

	/**
	 * The wrapper, not the button, is made visible; onCreate assigns leftWrapper and leftButton
	 * together, so a non-null button implies a non-null wrapper. A null listener still shows the
	 * button, but its taps then do nothing.
	 */
	public BlueDialog setLeftButton(CharSequence mess, OnClickListener listener) {
		leftText = mess;

		if (leftButton != null) {
			leftButton.setText(leftText);
			leftWrapper.setVisibility(View.VISIBLE);
		}
		leftListener = listener;
		return this;
	}

	public BlueDialog setRightButton(int resourseId, OnClickListener listener) {
		setRightButton(getContext().getString(resourseId), listener);
		return this;
	}

	public BlueDialog setRightButton(CharSequence mess, OnClickListener listener) {
		rightText = mess;
		if (rightButton != null) {
			rightButton.setText(rightText);
			rightWrapper.setVisibility(View.VISIBLE);
		}
		rightListener = listener;
		return this;
	}

	/**
	 * Passes which as 0 for the left button and 1 for the right; the dialog is not dismissed here,
	 * so a listener must call dismiss itself if it wants the dialog closed.
	 */
	public void onClick(View v) {
		if (v == leftButton) {
			if (leftListener != null) {
				leftListener.onClick(this, 0);
			}
		} else if (v == rightButton) {
			if (rightListener != null) {
				rightListener.onClick(this, 1);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Must come before setContentView, since the window only accepts feature requests before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		window.setWindowAnimations(android.R.style.Animation_Dialog);
		setContentView(R.layout.dialog_white);

		iconView = (ImageView) findViewById(R.id.dialog_blue_image);
		if (icon != null) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(icon);
		} else {
			iconView.setVisibility(View.GONE);
		}

		messageView = (TextView) findViewById(R.id.dialog_blue_message);
		messageView.setText(message);
		if (messageSize > 0) {
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSize);
		}

		describeWrapper = findViewById(R.id.dialog_blue_describe);
		describeView = (TextView) findViewById(R.id.dialog_blue_describe_text);
		if (describeText != null) {
			describeView.setText(describeText);
			describeWrapper.setVisibility(View.VISIBLE);
		} else {
			describeWrapper.setVisibility(View.GONE);
		}

		// Centers the window and dims whatever lies behind it to half strength.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);

		leftWrapper = findViewById(R.id.dialog_blue_btn_left_wrapper);
		leftButton = (TextView) findViewById(R.id.dialog_blue_btn_left);
		leftButton.setOnClickListener(this);
		// Only a non-null text reveals the wrapper; otherwise it keeps whatever visibility the
		// layout gives it.
		if (leftText != null) {
			leftButton.setText(leftText);
			leftWrapper.setVisibility(View.VISIBLE);
		}

		rightWrapper = findViewById(R.id.dialog_blue_btn_right_wrapper);
		rightButton = (TextView) findViewById(R.id.dialog_blue_btn_right);
		rightButton.setOnClickListener(this);
		if (rightText != null) {
			rightButton.setText(rightText);
			rightWrapper.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(int resId) {
		this.title = getContext().getString(resId);
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}
}
