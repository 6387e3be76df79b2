/*
 * A game-hall page whose only behaviour is opening DownloadManageActivity when the detail view is
 * tapped. The KeyHandler show, hide and key hooks do nothing, and onKey returns false so no key is
 * consumed. The detail view is found and given its click listener in onFinishInflate, so the page
 * must be inflated from a layout containing game_hall_page_my_detail before a click can reach it.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.activity.DownloadManageActivity;

public class GameHall_GamesFlipperPageHotApp extends RelativeLayout implements View.OnClickListener, KeyHandler {

    private View detailView;
    public GameHall_GamesFlipperPageHotApp(Context context) {
        super(context);
        init();
    }

    public GameHall_GamesFlipperPageHotApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameHall_GamesFlipperPageHotApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClick(View v) {
        // Identity comparison: a click from any other view that shares this listener does nothing.
        if (v == detailView){
            Intent intent = new Intent(getContext(),DownloadManageActivity.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        detailView = findViewById(R.id.game_hall_page_my_detail);
        detailView.setOnClickListener(this);

    }
}
