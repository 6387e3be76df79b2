/*
 * Shows a centred row of dots, one per ViewPager page, with the current page's dot drawn wider.
 * setViewPager builds the cells and makes this view the pager's page-change listener. After that,
 * onPageSelected shrinks the old dot and widens the new one, and a click on a cell scrolls the
 * pager to that page. Scroll and selection events are passed on to an optional listener set with
 * setOnPageChangeListener. setViewPager must run before any page event or click, because the cells
 * and the viewPager field only exist after it.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.DensityUtil;

public class ViewPagerIndicator extends FrameLayout
	implements ViewPager.OnPageChangeListener, View.OnClickListener
{

	public ViewPagerIndicator(Context context)
	{
		super(context);
		initView();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * containerWidth doubles as the flag for all four static sizes. It stays -1 until the first
	 * instance converts them, so later instances skip dpToPx.
	 */
	private void initView()
	{
		// sizes are converted once and shared by all indicators
		if (containerWidth < 0)
		{
			containerWidth = DensityUtil.dpToPx(30F);
			dotHeight = DensityUtil.dpToPx(9F);
			dotWidth = DensityUtil.dpToPx(9F);
			selectedDotWidth = DensityUtil.dpToPx(12F);
		}
		// The dot row wraps its width, fills the height and is centred horizontally.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		container = new LinearLayout(getContext());
		addView(container, params);
	}

	/**
	 * Returns the dot in cell page to the normal width with the scale-in animation. page must
	 * index a cell that setViewPager built; otherwise getChildAt returns null and the next call
	 * fails.
	 */
	private void resetItem(int page)
	{
		FrameLayout layout = (FrameLayout)container.getChildAt(page);
		View view = layout.getChildAt(0);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.viewpager_indicator_scale_in);
		view.startAnimation(animation);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
		params.width = dotWidth;
		view.setBackgroundResource(R.drawable.view_page_indicator);
		// Changing params alone does not resize the dot; updateViewLayout applies the new width.
		layout.updateViewLayout(view, params);
	}

	/**
	 * Mirror of resetItem: widens the dot in cell page to selectedDotWidth with the scale-out
	 * animation.
	 */
	private void highlightItem(int page)
	{
		FrameLayout layout = (FrameLayout)container.getChildAt(page);
		View view = layout.getChildAt(0);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.viewpager_indicator_scale_out);
		view.startAnimation(animation);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
		params.width = selectedDotWidth;
		view.setBackgroundResource(R.drawable.view_page_indicator);
		layout.updateViewLayout(view, params);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (onPageChangeListener != null)
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/**
	 * Rebuilds one dot per page of the pager's adapter. Call it again whenever the page count
	 * changes.
	 */
	public void setViewPager(ViewPager viewPager, int page)
	{
		this.viewPager = viewPager;
		// The pager must already have an adapter. The page count is read once here, so later
		// adapter changes need another call.
		pageCount = viewPager.getAdapter().getCount();
		// Clearing first means repeated calls rebuild the row instead of appending to it.
		container.removeAllViews();
		for (int i = 0; i < pageCount; i++)
		{
			FrameLayout layout = new FrameLayout(getContext());
			LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(containerWidth, LayoutParams.MATCH_PARENT);
			FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotWidth, dotHeight);
			dotParams.gravity = Gravity.CENTER;
			View view = new View(getContext());
			// The index stored in the tag is what onClick reads back to learn which page was
			// tapped.
			view.setTag(i);
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.view_page_indicator);
			drawable.setAlpha(140);
			view.setBackgroundDrawable(drawable);
			// Only the starting page's dot gets the wider size. For example, with 4 pages and page
			// 1, cell 1 is selectedDotWidth wide and the other three are dotWidth.
			if (i == page)
			{
				dotParams.width = selectedDotWidth;
				view.setBackgroundResource(R.drawable.view_page_indicator);
			}
			layout.addView(view, dotParams);
			layout.setOnClickListener(this);
			container.addView(layout, cellParams);
		}

		currentPage = page;
		// This replaces any listener already on the pager. Other code should register through
		// setOnPageChangeListener so that it still receives events.
		viewPager.setOnPageChangeListener(this);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener)
	{
		onPageChangeListener = pageChangeListener;
	}

	public void onPageSelected(int position)
	{
		// Repeated selections of the same page are ignored and not forwarded. For example, with
		// currentPage 1 and position 3, cell 1 is reset, cell 3 is highlighted, currentPage
		// becomes 3, and the listener then hears about page 3.
		if (position != currentPage)
		{
			resetItem(currentPage);
			highlightItem(position);
			currentPage = position;
			if (onPageChangeListener != null)
				onPageChangeListener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state)
	{
		if (onPageChangeListener != null)
			onPageChangeListener.onPageScrollStateChanged(state);
	}

	public void onClick(View v)
	{
		// The clicked view is a cell built by setViewPager, whose only child carries the Integer
		// page index.
		int position = (Integer)((FrameLayout)v).getChildAt(0).getTag();
		// With smooth scrolling the dots are not touched here; they update when the pager later
		// calls onPageSelected.
		if (position != currentPage)
			viewPager.setCurrentItem(position, true);
	}

	private LinearLayout container;
	ViewPager viewPager;
	private int currentPage;
	private int pageCount;
	/**
	 * A value of -1 means the dp sizes have not been converted yet.
	 */
	private static int containerWidth = -1;
	private static int dotHeight = -1;
	private static int dotWidth = -1;
	private static int selectedDotWidth = -1;
	private ViewPager.OnPageChangeListener onPageChangeListener;

}
