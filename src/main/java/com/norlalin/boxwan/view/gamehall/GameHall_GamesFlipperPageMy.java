/*
 * A "my games" page that pairs a game container with two controls: a detail view that opens
 * DownloadManageActivity and a delete view that toggles the container's edit mode. The container
 * reports its row count back through onProgress. That callback shows the delete control only while
 * at least one row exists, and clears the page's edit flag when the grid empties. All three views
 * are wired in onFinishInflate, which must run before any click or progress callback, since both
 * dereference them.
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

public class GameHall_GamesFlipperPageMy extends RelativeLayout implements View.OnClickListener, KeyHandler, ProgressListener {

    private GameHall_GamesPage_GameContainer container;
    private boolean editMode;

    private View detailView;
    private View deleteView;

    public GameHall_GamesFlipperPageMy(Context context) {
        super(context);
        init();
    }

    public GameHall_GamesFlipperPageMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameHall_GamesFlipperPageMy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onProgress(int childCount) {
        // A count of zero means the container holds no rows, so there is nothing to delete;
        // editing is switched off and the toggle hidden.
        if (childCount == 0){
            editMode = false;
            deleteView.setVisibility(GONE);
        } else {
            deleteView.setVisibility(VISIBLE);
        }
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
        if (v == detailView){
            Intent intent = new Intent(getContext(), DownloadManageActivity.class);
            getContext().startActivity(intent);
            // Leaving for the download manager also ends edit mode, so the tiles are not still
            // animating when the page is seen again.
            container.setEditMode(false);
        } else if (v == deleteView){
            // The new state is read from the container rather than the local flag, because the
            // container can leave edit mode on its own through the back key without telling this
            // page.
            editMode = !container.isEditMode();
            container.setEditMode(editMode);
        }
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (GameHall_GamesPage_GameContainer)findViewById(R.id.game_hall_page_my_container);
        // Registering before any load lets loadGames report its row counts to this page.
        container.setListener(this);

        detailView = findViewById(R.id.game_hall_page_my_detail);
        detailView.setOnClickListener(this);

        deleteView = findViewById(R.id.game_hall_page_my_delete);
        deleteView.setOnClickListener(this);
    }
}
