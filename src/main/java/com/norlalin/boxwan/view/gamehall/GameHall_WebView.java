/*
 * Hosts the game hall web page inside a RelativeLayout: a centred failure hint with a reload
 * button sits beneath a full-size WebView, and a thin progress strip is layered on top. The
 * WebView's client, chrome client and download listener are separate classes that receive this
 * view. Downloads they start come back through the DownloadHost callbacks, which queue the task
 * with the shared download manager and tell the user by a dialog or a toast. canGoBack, goBack and
 * destroy pass through to the WebView and do nothing if it is null.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.download.task.DownloadException;
import com.download.task.DownloadHost;
import com.download.task.DownloadManager;
import com.download.task.DownloadTask;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.ConfigDialog;
import com.norlalin.boxwan.view.DensityUtil;
import com.norlalin.boxwan.view.ToastHelper;

public class GameHall_WebView extends RelativeLayout implements DownloadHost {
    public static final String TAG = GameHall_WebView.class.getSimpleName();
    /**
     * Receiver for page titles; null until setCallback is called.
     */
    GameHallListener callback;
    /**
     * Failure hint placed behind the WebView; init wires its reload button to ReloadClickListener.
     */
    View failHintView;
    TextView failHintMessage;
    /**
     * Default start page; init replaces it with the URL from app settings before anything is
     * loaded.
     */
    String homeUrl = "http://box.example";
    DownloadManager downloader = GameClientApplication.downloadManager;
    /**
     * Optional loading overlay set through setOverlayView; it may be null, which updateProgress
     * allows for.
     */
    private View overlayView;
    ProgressBar progressBar;
    WebView_ProgressBar webProgressBar;
    WebView webView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public GameHall_WebView(Context context) {
        super(context);
        init();
    }

    public GameHall_WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameHall_WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Children are added in a fixed order: the hint first, the WebView second so it covers the
     * hint, and the progress strip last so it is drawn on top. The URL is read from settings
     * before loadUrl runs.
     */
    private void init() {
        this.homeUrl = GameClientApplication.appSettings.getWebPageUrl();
        setBackgroundColor(-1997607186);
        this.failHintView = LayoutInflater.from(getContext()).inflate(R.layout.game_hall_page_more_fail_hint, null);
        this.failHintMessage = (TextView) this.failHintView.findViewById(R.id.game_hall_page_more_fail_hint_message);
        this.failHintView.findViewById(R.id.game_hall_page_more_fail_hint_btn).setOnClickListener(new ReloadClickListener(this));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(this.failHintView, params1);
        this.webView = new WebView(getContext());
        this.webView.setBackgroundColor(16777215);
        // setLayerType exists only from API level 11, so software layering is set only above level
        // 10.
        if (Build.VERSION.SDK_INT > 10) {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // Zoom is turned off both as on-screen controls and as gesture support, so the page stays
        // at its laid-out scale.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginsEnabled(true);
        this.webView.setWebViewClient(new GameHallWebViewClient(this));
        this.webView.setWebChromeClient(new GameHallChromeClient(this));
        this.webView.setDownloadListener(new GameHallDownloadListener(this));
        this.webView.loadUrl(this.homeUrl);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(this.webView, params2);
        // The WebView is also stored as this layout's tag, so code holding only the container can
        // reach it.
        setTag(this.webView);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.webProgressBar = new WebView_ProgressBar(getContext());
        addView(this.webProgressBar, params3);
    }

    @Override
    public Context getContext(Object obj) {
        return getContext();
    }

    void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onTaskStart(DownloadTask downloadTask, Object tag) {
        try {
            GameClientApplication.downloadManager.addTask(downloadTask);
            showDownloadDialog();
        } catch (DownloadException e) {
            ((GameHall_Item_Progress) tag).resetState();
            Toast.makeText(GameClientApplication.instance, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When consumeFirstShowWebDownload in app settings returns true, a non-cancelable dialog
     * explains the download and offers to view the download manager or close; otherwise a short
     * toast gives the notice.
     */
    private void showDownloadDialog() {
        if (GameClientApplication.appSettings.consumeFirstShowWebDownload()) {
            ConfigDialog configDialog = new ConfigDialog(getContext());
            configDialog.setCancelable(false);
            configDialog.setMessage(R.string.web_page_added_download_detail).setLeftButton(R.string.web_page_btn_view, new OpenDownloadManagerListener(this)).setRightButton(R.string.web_page_btn_iknow, new WebViewDismissListener(this)).show();
            return;
        }
        ToastHelper.show(getContext().getString(R.string.web_page_added_download), Toast.LENGTH_SHORT, false);
    }

    @Override
    public void onTaskStop(DownloadTask downloadTask, Object tag) {
    }

    @Override
    public void onTaskFinish(DownloadTask downloadTask, Object tag) {
        showDownloadDialog();
    }

    public void setCallback(GameHallListener callback) {
        this.callback = callback;
    }

    public boolean canGoBack() {
        if (this.webView != null) {
            return this.webView.canGoBack();
        }
        return false;
    }

    public void goBack() {
        if (this.webView != null) {
            this.webView.goBack();
        }
    }

    public void destroy() {
        if (this.webView != null) {
            this.webView.destroy();
        }
    }

    /**
     * Thin loading strip: a dark grey frame with 1 dp of vertical padding holding a 4 dp tall
     * indicator whose width follows the load percentage.
     */
    static class WebView_ProgressBar extends FrameLayout {
        private View indicatorView;

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
        }

        public WebView_ProgressBar(Context context) {
            super(context);
            init();
        }

        public WebView_ProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public WebView_ProgressBar(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            setBackgroundColor(Color.DKGRAY);
            setPadding(0, DensityUtil.dpToPx(1.0f), 0, DensityUtil.dpToPx(1.0f));
            this.indicatorView = new View(getContext());
            this.indicatorView.setBackgroundResource(R.drawable.web_progress_bar);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(4.0f));
            addView(this.indicatorView, params);
        }

        /**
         * Expects progress from 0 to 100. At 100 it hides itself and the overlay and returns.
         * Below that it shows both, animating the overlay in only when it was hidden, and sets the
         * indicator width to the same share of its own width: progress 40 on a 720 px strip gives
         * 288 px, and a strip not yet laid out gives 0. The WebView is made visible once progress
         * passes 10.
         */
        final void updateProgress(WebView view, View overlayView, int progress) {
            if (progress == 100) {
                setVisibility(View.GONE);
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            if (overlayView != null && overlayView.getVisibility() != View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
                overlayView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.web_loading_indicator_move_in));
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.indicatorView.getLayoutParams();
            layoutParams.width = (getWidth() * progress) / 100;
            updateViewLayout(this.indicatorView, layoutParams);
            if (progress > 10 && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
