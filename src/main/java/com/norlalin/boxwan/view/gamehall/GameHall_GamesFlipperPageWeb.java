/*
 * A page that shows a GameHall_WebView with a loading progress bar and an overlaid detail view;
 * tapping that overlay opens DownloadManageActivity. The back key is routed into the web view's
 * history, so it steps back through visited pages before the key is released to the caller. The
 * page registers itself as the web view's GameHallListener, though its title callback does
 * nothing, and refresh tears the web view down. Everything depends on the views bound in
 * onFinishInflate.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.activity.DownloadManageActivity;

public class GameHall_GamesFlipperPageWeb extends RelativeLayout implements View.OnClickListener,
        KeyHandler, GameHallListener {
    public final static String TAG = GameHall_GamesFlipperPageWeb.class.getSimpleName();
    private TextView moreButton;
    private GameHall_WebView webView;
    private View detailView;

    public GameHall_GamesFlipperPageWeb(Context context) {
        super(context);
        init();
    }

    public GameHall_GamesFlipperPageWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameHall_GamesFlipperPageWeb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onTitleReceived(String title) {
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean used = false;
        // Returns true only when a page was popped from history; with no history, or with webView
        // still null before inflation, the key is left for the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView != null &&  webView.canGoBack()){
                webView.goBack();
                used = true;
            }
        }
        return used;
    }

    @Override
    public void onHide() {
    }
    
    public void refresh() {
    	onHide();
    	// Exceptions thrown by destroy are caught and ignored, so refresh never throws from this
    	// step.
    	try {
			webView.destroy();
		} catch (Exception e) {
		}
    }

    @Override
    public void onClick(View v) {
        // There is no source check: detailView is the only view this page registers for clicks, so
        // any click opens the download manager.
        Intent intent = new Intent(getContext(), DownloadManageActivity.class);
        getContext().startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        moreButton = ((TextView) findViewById(R.id.game_hall_page_more_btn_more));

        webView = (GameHall_WebView) findViewById(R.id.game_hall_page_more_web);
        // The progress bar and the overlay are handed to the web view through setProgressBar and
        // setOverlayView; this page keeps the overlay only to receive its clicks.
        webView.setProgressBar((ProgressBar) findViewById(R.id.game_hall_page_more_loading));
        webView.setCallback(this);

        detailView = findViewById(R.id.game_hall_page_more_detail);
        webView.setOverlayView(detailView);

        detailView.setOnClickListener(this);
    }

}
