/*
 * A scrollable grid of games built from rows of four. loadGames slices a list into
 * GameHall_Games_OneLine rows stacked in a vertical LinearLayout inside a ScrollView. It spaces
 * them using a height taken either from the caller or from the last measure pass. An edit-mode
 * flag is kept here and pushed down to every row, and a ProgressListener is told the row count
 * after each load so an owning page can react to an empty grid. The back key leaves edit mode when
 * it is on.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

public class GameHall_GamesPage_GameContainer extends FrameLayout implements KeyHandler {
    private final static String TAG = GameHall_GamesPage_GameContainer.class.getSimpleName();
    private boolean editMode;
    /**
     * Height from the most recent onMeasure, used by loadGames when the caller passes a height of
     * zero or less.
     */
    private int lastHeight;
    private ProgressListener listener;

    public GameHall_GamesPage_GameContainer(Context context) {
        super(context);
        init();
    }

    public GameHall_GamesPage_GameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameHall_GamesPage_GameContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private LinearLayout lineContainer;

    @Override
    public void onShow() {
    }

    private void init() {
        lineContainer = new LinearLayout(getContext());
        lineContainer.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ScrollView scrollContainer = new ScrollView(getContext());
        scrollContainer.setVerticalScrollBarEnabled(false);
        // Rows go into a LinearLayout wrapped in a ScrollView without a scroll bar, and the
        // ScrollView fills this frame.
        scrollContainer.addView(lineContainer,params);

        addView(scrollContainer,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(ProgressListener gListener) {
        listener = gListener;
    }

    public void loadGames(List gameList, int h, OnLongClickListener longClickListener) {
        lineContainer.removeAllViews();
        // Null or empty input clears the grid, forces edit mode off and reports zero rows.
        if (gameList == null || gameList.size() < 1) {
            editMode = false;
            if (listener != null){
                listener.onProgress(0);
            }
            return ;
        }

        if (h <= 0) h = lastHeight;
        // Each pass takes games i to i+3. For 10 games the rows start at 0, 4 and 8, and the last
        // row shows two games beside two hidden placeholders.
        for (int i = 0; i < gameList.size(); i += 4) {
            GameHall_Games_OneLine line = new GameHall_Games_OneLine(getContext());

            line.populate(gameList, i, i + 4, longClickListener);
            // spread the height left by three lines over four gaps
            int margin = (h - GameHall_Games_OneLine.lineItemWidth * 3)
                    / 4;
            // Worked example: h = 1000 and lineItemWidth = 300 give a top margin of (1000 - 900) /
            // 4 = 25. Only top margins are set because lastLine is false. Every row gets the same
            // margin, and it goes negative when three rows do not fit in h.
            lineContainer.addView(line, GameHall_Games_OneLine.createLineParams(margin, false));

            // Rows created while editing start in edit mode too, so a reload keeps the edit state.
            if (editMode) {
                line.setEditMode(true);
            }

        }

        if (listener != null){
            // Reports rows, not games: 9 games give 3.
            listener.onProgress(lineContainer.getChildCount());
        }

    }

    public void setEditMode(boolean edit) {
        // A call with the current value does nothing, so rows are not animated again.
        if (editMode != edit) {
            editMode = edit;
            int count = lineContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                GameHall_Games_OneLine line = (GameHall_Games_OneLine) lineContainer
                        .getChildAt(i);
                line.setEditMode(edit);
            }
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean used = false;
        // Back is consumed only while editing; otherwise false is returned and the key is left to
        // the caller.
        if (editMode && keyCode == KeyEvent.KEYCODE_BACK) {
            setEditMode(false);
            editMode = false;
            used = true;
        }
        return used;
    }

    @Override
    public void onHide() {
    }

    public boolean isEditMode() {
        return editMode;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the size of the height spec whatever its mode.
        lastHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }
}
