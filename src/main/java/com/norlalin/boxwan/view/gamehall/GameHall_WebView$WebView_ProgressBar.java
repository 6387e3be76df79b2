package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.DensityUtil;

class GameHall_WebView$WebView_ProgressBar extends FrameLayout {
    private View indicatorView;

    @Override // android.widget.FrameLayout, android.view.ViewGroup
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public GameHall_WebView$WebView_ProgressBar(Context context) {
        super(context);
        init();
    }

    public GameHall_WebView$WebView_ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameHall_WebView$WebView_ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(-12303292);
        setPadding(0, DensityUtil.dpToPx(1.0f), 0, DensityUtil.dpToPx(1.0f));
        this.indicatorView = new View(getContext());
        this.indicatorView.setBackgroundResource(R.drawable.web_progress_bar);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, DensityUtil.dpToPx(4.0f));
        addView(this.indicatorView, params);
    }

    final void updateProgress(WebView view, View overlayView, int progress) {
        if (progress == 100) {
            setVisibility(8);
            if (overlayView != null) {
                overlayView.setVisibility(8);
                return;
            }
            return;
        }
        if (getVisibility() != 0) {
            setVisibility(0);
        }
        if (overlayView != null && overlayView.getVisibility() != 0) {
            overlayView.setVisibility(0);
            overlayView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.web_loading_indicator_move_in));
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.indicatorView.getLayoutParams();
        layoutParams.width = (getWidth() * progress) / 100;
        updateViewLayout(this.indicatorView, layoutParams);
        if (progress > 10 && view.getVisibility() != 0) {
            view.setVisibility(0);
        }
    }
}
