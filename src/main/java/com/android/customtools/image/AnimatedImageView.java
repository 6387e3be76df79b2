/*
 * An ImageView that shows the image for a URL. It first tries the file cache; otherwise it shows a
 * fallback while ImageLoader fetches the image. When a bitmap arrives it is held in pendingBitmap
 * and a fade-out starts. When the fade-out ends, the bitmap is shown and fades in. Failed loads
 * come back through retry, which reloads after a delay up to 3 times per view.
 */
package com.android.customtools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.customtools.FileCache;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.AssetLoader;

import java.io.File;

public class AnimatedImageView extends ImageView implements Animation.AnimationListener, ImageCallback {
	private static final String TAG = AnimatedImageView.class.getSimpleName();
	/**
	 * Shared by all instances and used only when no asset icon decodes.
	 */
	private static Bitmap defaultBitmap;
	/**
	 * Posted at once by onBitmapLoaded and again by PostTask after 3 s unless that thread is
	 * interrupted first.
	 */
	Runnable fadeOutTask = new FadeOutTask(this);
	String imageUrl;

	Thread fadeThread;
	/**
	 * Held between onBitmapLoaded and the end of the fade-out, then cleared once shown.
	 */
	private Bitmap pendingBitmap;

	private ImageProcessor processor;
	private DrawableListener listener;
	private String iconName;
	private int retryCount;

	public AnimatedImageView(Context pContext, ImageProcessor pProcessor, DrawableListener pListener, String pUrl,
			String pIcon) {
		super(pContext);
		imageUrl = pUrl;
		processor = pProcessor;
		listener = pListener;
		iconName = pIcon;
		// Loading starts in the constructor, so processor, listener and iconName must already be
		// set.
		setup();
		loadImage(pUrl);
	}

	public static void setDefaultImage(Context pContext, int pResId) {
		Bitmap image = BitmapFactory.decodeResource(pContext.getResources(), pResId);
		setDefaultBitmap(image);
	}

	private void loadImage(String pUrl) {
		// Trimmed URLs of 7 characters or fewer, such as "abc.png", skip loading and show the
		// fallback.
		if (pUrl == null || pUrl.trim().length() <= 7) {
			showFallback();
		} else {
			File file = FileCache.getCachedFile(pUrl);
			if (file != null) {
				Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
				// A cached file that fails to decode counts as a miss: the fallback is shown and a
				// network load starts.
				if (image != null) {
					showBitmap(image);
				} else {
					showFallback();
					ImageLoader.load(pUrl, this);
				}
			} else {
				showFallback();
				ImageLoader.load(pUrl, this);
			}
		}
	}

	private void setup() {

	}

	public static void setDefaultBitmap(Bitmap pBitmap) {
		defaultBitmap = pBitmap;
	}

	/**
	 * The asset "icons/<iconName>.png" is tried first, then defaultBitmap; if neither exists the
	 * view is left unchanged.
	 */
	private void showFallback() {
		Bitmap bitmap = null;
		if (iconName != null) {
			bitmap = AssetLoader.getInstance().decodeBitmap("icons/" + iconName + ".png");
			if (bitmap != null) {
				showBitmap(bitmap);
				return;
			}
		}

		if (defaultBitmap != null) {
			bitmap = defaultBitmap;
			showBitmap(bitmap);
		}
	}

	private void showBitmap(Bitmap pInput) {
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), pInput);
		// The listener receives the unprocessed bitmap, while the view shows the processed one
		// when the processor is enabled.
		if (listener != null) {
			listener.onDrawableReady(bitmapDrawable);
		}
		if (processor != null && processor.isEnabled()) {
			setImageBitmap(processor.process(pInput));
		} else {
			setImageBitmap(pInput);
		}
	}

	@Override
	public void retry() {
		// Each accepted retry reloads on its own thread after RetryTask's delay; from the fourth
		// call on, nothing happens.
		if (retryCount < 3) {
			++retryCount;
			RetryTask task = new RetryTask(this);
			Thread thread = new Thread(task);
			thread.start();
		}
	}

	@Override
	public synchronized void onBitmapLoaded(Bitmap pInput) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// nothing
		}
		// fadeOutTask interrupts fadeThread when it runs, which ends PostTask's 3-second wait
		// before it can post the task a second time.
		pendingBitmap = pInput;
		PostTask task = new PostTask(AnimatedImageView.this);
		fadeThread = new Thread(task);
		fadeThread.start();
		post(fadeOutTask);
	}

	@Override
	public void onAnimationEnd(Animation pAnimation) {
		// Runs when the fade-out set up by FadeOutTask ends; the fade-in carries no listener, so
		// it does not come back here.
		showBitmap(pendingBitmap);
		pendingBitmap = null;
		Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.scale_fade_in);
		startAnimation(fade);
	}

	@Override
	public void onAnimationRepeat(Animation pAnimation) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation pAnimation) {
		// nothing
	}
}
