/*
 * An ImageView that, while active, draws a small white bar centered horizontally at markerTop over
 * its image, and queues messages to an AnimationHandler keyed by a per-instance id. The requested
 * flag keeps a message from being queued while one is already outstanding. onDraw and setActive
 * each queue a message when the view is active and none is requested.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norlalin.boxwan.view.DensityUtil;

public class DownloadingImageView extends ImageView {
	/**
	 * Static counter that gives each new view a distinct instanceId, which is used as the message
	 * code; the Paint is likewise shared by all instances.
	 */
	private static int instanceCounter;

	private static Paint paint;
	int instanceId;

	private Rect bounds;
	int markerTop;

	boolean requested;
	boolean active;

	static final int markerHalfWidth = DensityUtil.dpToPx(3);
	static final int markerHeight = DensityUtil.dpToPx(1);

	private Handler handler;

	public DownloadingImageView(Context context) {
		super(context);

		init();
	}

	public DownloadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public DownloadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		handler = new AnimationHandler(this);

		bounds = new Rect();

		if (paint == null) {
			paint = new Paint();
			paint.setColor(Color.WHITE);
		}

		instanceCounter++;
		instanceId = instanceCounter;
	}

	final boolean isVisibleInParent() {
		return getVisibility() == View.VISIBLE
				&& ((View) getParent()).getVisibility() == View.VISIBLE;
	}

	public void setActive(boolean active) {
		this.active = active;
		if (this.active && !requested) {
			handler.sendMessage(handler.obtainMessage(instanceId));
			requested = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		bounds.top = markerTop;
		bounds.bottom = markerTop + markerHeight;
		// The bar is 2*markerHalfWidth+1 pixels wide: on a 100px view with a 3px half width it
		// spans 47 to 54.
		bounds.left = getWidth() / 2 - markerHalfWidth;
		bounds.right = getWidth() / 2 + markerHalfWidth + 1;

		if (active) {
			canvas.drawRect(bounds, paint);
		}

		if (active && !requested) {
			handler.sendMessage(handler.obtainMessage(instanceId));
			requested = true;
		}
	}
}
