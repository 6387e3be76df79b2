/*
 * A horizontal pager: children are laid side by side, and page i is shown by scrolling to i times
 * the flipper's width, starting at page 1. onInterceptTouchEvent claims a gesture once it moves
 * horizontally without turning vertical. onTouchEvent drags the content and, on release, snaps or
 * flings to a page through a Scroller that computeScroll advances. Every page change runs
 * updatePages, which calls onShow on KeyHandler children around the destination and onHide just
 * outside that range, and removing a child re-lays out the rest and clamps currentPage.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class GameHall_GamesFlipper extends FrameLayout {
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchState;
	private int lastTouchX;
	private int lastTouchY;
	private int maxFlingVelocity;
	private int touchSlop;

	private int currentPage;
	private int pageCount;

	private int contentLeft;
	private int initialPage = 1;

	private boolean verticalScroll;
	
	public static final String TAG = GameHall_GamesFlipper.class.getSimpleName();

	LayoutInflater inflater = LayoutInflater.from(getContext());

	/**
	 * 重新布局
	 */
	private void relayout() {
		// onLayout reads only its left argument, so the zeros have no effect; the page range is
		// then refreshed as if arriving from the previous page.
		onLayout(true, contentLeft, 0, 0, 0);
		if (currentPage >= getChildCount() - 1) {
			currentPage = getChildCount() - 1;
		}

		updatePages(currentPage - 1, currentPage);
	}

	/**
	 * 滚页动画
	 */
	private void scrollToPage(int p) {
		// The target is clamped to 0..pageCount-1. Duration is 1.3 ms per pixel: at width 480,
		// moving from scrollX 100 to page 1 gives a delta of 380 and 494 ms.
		int c = Math.max(0, Math.min(p, pageCount - 1));
		if (getScrollX() == getWidth() * c) {
			return;
		}

		final int delta = getWidth() * c - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0,
				(int) (Math.abs(delta) * 1.3F));

		updatePages(currentPage, c);

		currentPage = c;

		invalidate();
	}

	/**
	 * 检查本次滚动对应的切菜动画的起始页、终结页
	 */
	private void updatePages(int from, int to) {
		// The range runs from the earlier page to two past the later one, in the scroll direction:
		// from 1 to 2 gives 1..4, with 0 and 5 hidden; from 2 to 1 gives -1..2, with 3 hidden.
		// Out-of-range indexes are ignored, and equal from and to change nothing.
		int first, last;
		if (to < from) {
			first = to - 2;
			last = from;
		} else {
			first = from;
			last = to + 2;
		}

		if (from != to) {
			deactivateChild(first - 1);

			deactivateChild(last + 1);

			// active first .. last
			if (to > from) {
				int i = first;
				while (i <= last) {
					activateChild(i);
					i++;
				}
			} else {
				int i = last;
				while (i >= first) {
					activateChild(i);
					i--;
				}
			}
		}
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		currentPage = initialPage;

		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	private void deactivateChild(int index) {
		// Children that are not a KeyHandler, or whose callback throws, are skipped silently.
		if (index > -1 && index < getChildCount()) {
			try {
				((KeyHandler) getChildAt(index)).onHide();
			} catch (Exception e) {
			}
		}
	}

	private void activateChild(int index) {
		if (index > -1 && index < getChildCount()) {
			try {
				((KeyHandler) getChildAt(index)).onShow();
			} catch (Exception e) {
			}
		}
	}

	public GameHall_GamesFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GameHall_GamesFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GameHall_GamesFlipper(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void addView(View child) {
		// Only this single-argument overload checks for the KeyHandler type.
		if (!(child instanceof KeyHandler)) {
			throw new IllegalArgumentException(
					"GameHall_GamesFlipper.addView() error, child is not a KeyHandler. ");
		}
		super.addView(child);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Once a gesture is being tracked, every later move is claimed unless it has been judged
		// vertical.
		if (action == MotionEvent.ACTION_MOVE && (touchState != 0)) {
			Log.i(TAG, "onInterceptTouchEvent.return = " + !verticalScroll);
			return !verticalScroll;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "onInterceptTouchEvent.ACTION_DOWN");

			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();
			// A touch that lands while a scroll animation is still running is treated as already
			// dragging.
			touchState = scroller.isFinished() ? 0 : 1;
			break;

		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "onInterceptTouchEvent.ACTION_MOVE");
			
			final int x = (int) event.getX();
			final int dx = Math.abs(x - lastTouchX);

			if (dx > 0) {
				touchState = 1;
			}

			final int y = (int) event.getY();
			final int dy = Math.abs(y - lastTouchY);

			// Integer arithmetic: with dx 7 and dy 5, 7*4/7 is 4, so the move counts as vertical
			// and stays so until the gesture ends.
			if (dy > dx * 4 / 7) {
				verticalScroll = true;
			}

			Log.i(TAG, "onInterceptTouchEvent.return = " + !verticalScroll);
			return !verticalScroll;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "onInterceptTouchEvent.ACTION_UP");
			
			touchState = 0;
			verticalScroll = false;
			break;
		}

		Log.i(TAG, "onInterceptTouchEvent.return = false");
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		contentLeft = l;

		final int count = getChildCount();
		int left = l;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}

		if (getWidth() != 0) {
			// Total child width over the flipper's own width: three 480px children in a 480px
			// flipper give 3 pages.
			pageCount = left / getWidth();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Children are measured with the flipper's own specs, then the view scrolls straight
			// to the current page.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		updatePages(currentPage - 1, currentPage);

		scrollTo(currentPage * width, 0);
		setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "onTouchEvent.ACTION_DOWN");
			
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastTouchX = (int) event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "onTouchEvent.ACTION_MOVE");
			
			final int x = (int) event.getX();
			// Dragging is damped to two thirds: a 30px finger move to the left advances the scroll
			// by 20px.
			final int dx = 2 * (lastTouchX - x) / 3;
			lastTouchX = x;
			scrollBy(dx, 0);
			break;

		case MotionEvent.ACTION_UP:
			Log.i(TAG, "onTouchEvent.ACTION_UP");
			
			final VelocityTracker tracker = velocityTracker;
			tracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int initialVelocity = (int) tracker.getXVelocity();

			final int w = getWidth();

			// p is the nearest page by rounding; n is the exact fractional page.
			int p = (getScrollX() + w / 2) / w;
			float n = getScrollX() / (float) w;

			// A rightward fling faster than 200 px/s goes back a page: with width 480, currentPage
			// 2 and scrollX 900, p is 2 and n is 1.875, so the target is 1. A leftward fling
			// mirrors this, and slower releases snap to p.
			if ((initialVelocity > 200) && currentPage > 0) {
				int target;
				if (n < p) {
					target = currentPage - 1;
				} else {
					target = currentPage;
				}
				p = Math.min(p, target);

				scrollToPage(p);
			} else if ((initialVelocity < -200)
					&& currentPage < pageCount - 1) {
				int target;
				if (n > p) {
					target = currentPage + 1;
				} else {
					target = currentPage;
				}
				p = Math.max(p, target);

				scrollToPage(p);
			} else {
				scrollToPage(p);
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			touchState = 0;
			break;

		case MotionEvent.ACTION_CANCEL:
			Log.i(TAG, "onTouchEvent.ACTION_CANCEL");
			
			touchState = 0;
			break;
		}

		return true;
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		relayout();
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		relayout();
	}
}
