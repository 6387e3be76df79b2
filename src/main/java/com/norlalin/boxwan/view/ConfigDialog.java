/*
 * Shows a centered, dimmed dialog from the dialog_blue layout, with an icon, a message, an
 * optional description and up to two buttons. Setters cache their values and update the views
 * directly once onCreate has found them. Besides relaying button taps, onClick checks taps on the
 * icon and the message against a fixed pattern. A completed pattern, followed by one more tap on
 * either view, opens ShowConfigActivity.
 */
package com.norlalin.boxwan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norlalin.boxwan.activity.ShowConfigActivity;

public class ConfigDialog extends Dialog implements View.OnClickListener {

	private CharSequence title;
	private CharSequence message;
	private CharSequence describeText;
	private int messageSize;

	private Drawable icon;
	private View leftWrapper;
	private View rightWrapper;
	private TextView leftButton;
	private TextView rightButton;

	private TextView messageView;
	private CharSequence leftText;
	private CharSequence rightText;
	private ImageView iconView;
	private View describeWrapper;
	private TextView describeView;
	private DialogInterface.OnClickListener leftListener;
	private DialogInterface.OnClickListener rightListener;

	// Tap sequence on icon (0) and message (1) that opens the config screen
	private final static int[] clickPattern = new int[8];
	/**
	 * Static, so progress through the pattern is shared by every instance and carries over when
	 * one dialog is dismissed and another opened.
	 */
	private static int clickIndex = 0;

	static {
		// Every other slot stays 0, so the pattern is icon, icon, message, then five icon taps.
		clickPattern[2] = 1;

	}

	public ConfigDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public ConfigDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Called from onClick only after clickIndex has been reset to 0, so the next attempt starts
	 * fresh.
	 */
	private void launchConfig() {
		Intent intent = new Intent(getContext(), ShowConfigActivity.class);
		getContext().startActivity(intent);

	}

	public ConfigDialog setMessage(int resourseId) {
		return setMessage(getContext().getString(resourseId));
	}

	public ConfigDialog setLeftButton(int resourseId, OnClickListener listener) {
		setLeftButton(getContext().getString(resourseId), listener);
		return this;
	}

	public ConfigDialog setIcon(Drawable drawable) {
		icon = drawable;
		if (iconView != null) {
			if (icon != null) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageDrawable(icon);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
		return this;
	}

	public ConfigDialog setMessage(CharSequence mess) {
		message = mess;
		if (messageView != null) {
			messageView.setText(message);
		}
		return this;
	}

	public ConfigDialog setLeftButton(CharSequence mess, OnClickListener listener) {
		leftText = mess;

		if (leftButton != null) {
			leftButton.setText(leftText);
			leftWrapper.setVisibility(View.VISIBLE);
		}
		leftListener = listener;
		return this;
	}

	public ConfigDialog setIcon(int resourseId) {
		return setIcon(getContext().getResources().getDrawable(resourseId));
	}

	public ConfigDialog setRightButton(int resourseId, OnClickListener listener) {
		setRightButton(getContext().getString(resourseId), listener);
		return this;
	}

	/**
	 * A null text hides the whole description block rather than showing an empty one.
	 */
	public ConfigDialog setDescribe(CharSequence des) {
		describeText = des;
		if (describeView != null) {
			if (describeText != null) {
				describeView.setText(describeText);
				describeWrapper.setVisibility(View.VISIBLE);
			} else {
				describeWrapper.setVisibility(View.GONE);
			}
		}
		return this;
	}

	public ConfigDialog setRightButton(CharSequence mess, OnClickListener listener) {
		rightText = mess;
		if (rightButton != null) {
			rightButton.setText(rightText);
			rightWrapper.setVisibility(View.VISIBLE);
		}
		rightListener = listener;
		return this;
	}

	/**
	 * Button taps pass which as 0 for left and 1 for right; icon and message taps feed the pattern
	 * check instead.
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
		} else if (v == iconView) {
			// While clickIndex is below 8, a matching tap advances it and a wrong one resets it to
			// 0 without counting as a new start. For example, icon, icon, icon leaves clickIndex
			// at 0, because the third tap hits slot 2, which expects the message.
			if (clickIndex < clickPattern.length) {
				if (clickPattern[clickIndex] == 0) {
					clickIndex++;
				} else {
					clickIndex = 0;
				}
			} else {
				clickIndex = 0;
				launchConfig();
			}
		} else if (v == messageView) {
			if (clickIndex < clickPattern.length) {
				if (clickPattern[clickIndex] == 1) {
					clickIndex++;
				} else {
					clickIndex = 0;
				}
			} else {
				clickIndex = 0;
				launchConfig();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Must precede setContentView for the feature request to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		window.setWindowAnimations(android.R.style.Animation_Dialog);
		setContentView(R.layout.dialog_blue);

		iconView = (ImageView) findViewById(R.id.dialog_blue_image);
		if (icon != null) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(icon);
		} else {
			iconView.setVisibility(View.GONE);
		}
		// Registered even when the icon is GONE, but a GONE view gets no taps, so without an icon
		// the pattern, which begins with icon taps, can't be completed.
		iconView.setOnClickListener(this);

		messageView = (TextView) findViewById(R.id.dialog_blue_message);
		messageView.setText(message);
		if (messageSize > 0) {
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSize);
		}
		messageView.setOnClickListener(this);

		describeWrapper = findViewById(R.id.dialog_blue_describe);
		describeView = (TextView) findViewById(R.id.dialog_blue_describe_text);
		if (describeText != null) {
			describeView.setText(describeText);
			describeWrapper.setVisibility(View.VISIBLE);
		} else {
			describeWrapper.setVisibility(View.GONE);
		}

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);

		leftWrapper = findViewById(R.id.dialog_blue_btn_left_wrapper);
		leftButton = (TextView) findViewById(R.id.dialog_blue_btn_left);
		leftButton.setOnClickListener(this);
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
