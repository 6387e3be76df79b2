/*
 * One horizontal row of up to four game tiles, built by populate from a slice of a game list. Each
 * tile is inflated from a layout, sized from a static icon size derived from screen width, tagged
 * with its GameToShow and given click and optional long-click listeners. Downloading games get a
 * progress view bound to their DownloadTask, and finished ones show a finish marker. Icons come
 * either from an already loaded drawable or from an AnimatedImageView that loads by URL. As
 * DownloadHost the row passes started tasks to the application's download manager, and subclasses
 * change tile layout and icon treatment through createItemView, processDrawable and process.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.customtools.image.AnimatedImageView;
import com.android.customtools.image.ImageProcessor;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.model.game.GameToShow;
import com.norlalin.boxwan.view.DensityUtil;
import com.norlalin.boxwan.view.ToastHelper;
import com.download.task.DownloadException;
import com.download.task.DownloadHost;
import com.download.task.DownloadTask;

import java.util.List;

public class GameHall_Games_OneLine extends LinearLayout implements DownloadHost, ImageProcessor {
    private static final String TAG = GameHall_Games_OneLine.class.getSimpleName();
    /**
     * Icon edge: screen width in pixels divided by density gives the width in dp, and a sixth of
     * that is passed to DensityUtil.dpToPx. With WIDTH_PIX 1080 and DENSITY 3 that is 360 / 6 = 60
     * dp. Both strings must parse as floats, or class initialization fails.
     */
    protected static final int itemSize = DensityUtil.dpToPx((int) (Float.parseFloat(GameClientApplication.deviceInfo.WIDTH_PIX)
            / Float.parseFloat(GameClientApplication.deviceInfo.DENSITY)) / 6);
    /**
     * Per-row size that the container subtracts three times from its available height: the icon,
     * 20 dp and a sixth of the icon. With itemSize 180 that is 180 + dpToPx(20) + 30.
     */
    public static final int lineItemWidth = itemSize + DensityUtil.dpToPx(20.0F) + itemSize/6;
    boolean editMode;

    public GameHall_Games_OneLine(Context context) {
        super(context);
        init();
    }

    public GameHall_Games_OneLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The top margin is always set; the bottom margin only for a last row.
     */
    public final static LinearLayout.LayoutParams createLineParams(int margin, boolean lastLine) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.topMargin = margin;
        if (lastLine) {
            p.bottomMargin = margin;
        }
        return p;
    }

    protected final LinearLayout.LayoutParams createItemParams() {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 against the row's weight sum of 4 gives each of the four tiles a quarter of the
        // width.
        p.weight = 1;
        return p;
    }

    protected void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setWeightSum(4.0F);
    }

    @Override
    public void onTaskFinish(DownloadTask task, Object attachData) {
        
    }

    @Override
    public void onTaskStart(DownloadTask task, Object attachData) {
        try{
            // On a DownloadException the tile's progress state is undone and the exception message
            // shown. attachData must be the tile's GameHall_Item_Progress, since it is cast to
            // that.
            GameClientApplication.downloadManager.addTask(task);
        }
        catch(DownloadException e){
            ((GameHall_Item_Progress)attachData).resetState();
            ToastHelper.showReplacing(e.getMessage());
        }

    }

    /**
     * Stopping hides the progress view passed as attachData.
     */
    @Override
    public void onTaskStop(DownloadTask task, Object attachData) {

        ((GameHall_Item_Progress)attachData).setVisibility(View.GONE);

    }

    /**
     * One listener object, created with this row, is attached to every visible tile.
     */
    final protected OnClickListener itemClickListener = new GameItemClickListener(this);

    /**
     * Hook for icons that are already loaded; the base returns the drawable unchanged.
     */
    protected Drawable processDrawable(Drawable drawable){
        return drawable;
    }

    protected View createItemView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.game_hall_item, this, false);
        LayoutParams params = (LayoutParams)((FrameLayout) view.findViewById(R.id.game_hall_item_icon_top_wrapper)).getLayoutParams();
        // The icon box is itemSize pixels on each side.
        params.width = params.height = itemSize;
        return view;
    }

    public void populate(List games, final int iGameStart, final int iGameEnd,
                         OnLongClickListener longClickListener) {
        // Old tiles are removed first, so populate can be called again on the same row.
        removeAllViews();
        // An empty list or an empty range leaves the row with no tiles at all, unlike a short
        // range, which still adds four.
        if (games == null || games.size() < 1 || iGameStart >= iGameEnd) {
            return;
        }
        // Init default image
        AnimatedImageView.setDefaultImage(getContext(), R.drawable.icon_black);
        // There are always four tiles, so the weights line up across rows. A tile stays INVISIBLE,
        // keeping its space, when its index reaches iGameEnd or the list size; for games 8 to 11
        // of a 10-game list, only tiles 0 and 1 are filled.
        for (int i = 0; i < 4; i++) {
            final View itemView = createItemView();
            itemView.setVisibility(View.INVISIBLE);
            addView(itemView, createItemParams());

            if (iGameStart + i < iGameEnd && iGameStart + i < games.size()) {
                itemView.setVisibility(View.VISIBLE);
                
                GameToShow gToShow = (GameToShow) games.get(iGameStart + i);
                itemView.setTag(gToShow);
                itemView.setOnClickListener(itemClickListener);
                if (longClickListener != null) {
                    itemView.setOnLongClickListener(longClickListener);
                }
                View finishView = itemView.findViewById(R.id.game_hall_item_download_finish);
                gToShow.setView(finishView);
                DownloadTask task = null;

                // 1: downloading, 2: download finished
                if (gToShow.state == 1){
                    GameHall_Item_Progress progress =
                            ((GameHall_Item_Progress)itemView.findViewById(R.id.game_hall_item_progress));
                    progress.setListener(gToShow);
                    // The task is looked up by the game's url. When one is found, the progress
                    // view becomes its status listener, and bindTask at once replays the task's
                    // current status into it.
                    task = GameClientApplication.downloadManager.getTask(gToShow.url);
                    if(task != null){
                        task.setListener(progress);
                        progress.bindTask(task);
                        task.setIcon(gToShow.icon);
                    }

                } else if (gToShow.state == 2){
                    finishView.setVisibility(View.VISIBLE);
                }

                FrameLayout wrapper = (FrameLayout) itemView.findViewById(R.id.game_hall_item_icon_wrapper);
                // Without a loaded icon, an AnimatedImageView loads it from iconUrl, with this row
                // as image processor and a callback given the task (null unless downloading) and
                // the game. Otherwise the icon goes through processDrawable into a plain
                // ImageView.
                if (gToShow.icon == null) {
                    wrapper.addView(new AnimatedImageView(getContext(),this,new DrawableLoadCallback(task,gToShow) ,gToShow.iconUrl,gToShow.packageName));
                } else {
                    ImageView imageView = new ImageView(getContext());
                    wrapper.addView(imageView);
                    imageView.setImageDrawable(processDrawable(gToShow.icon));
                }

                TextView nameView = (TextView) itemView.findViewById(R.id.game_hall_item_name);
                nameView.setText(gToShow.name);
            }
        }

    }
    @Override
    public Bitmap process(Bitmap bm) {
        // The base processor returns null; the bottom-row subclass returns a rounded-corner bitmap
        // instead.
        return null;
    }

    @Override
    public Context getContext(Object s) {
        return getContext();
    }

    @Override
    public boolean isEnabled() {
        // Reports the row itself as disabled; the bottom-row subclass reports enabled.
        return false;
    }

    public void setEditMode(boolean edit) {
        if (editMode != edit) {
            editMode = edit;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                // Entering edit mode animates only visible tiles: shake on API levels above 10,
                // scale otherwise, each started through its own thread running
                // AnimationDelayRunnable. Leaving it clears the animation on every tile and
                // ignores any exception.
                if (edit){
                    if (view.getVisibility() == View.VISIBLE){
                        Animation animation = Build.VERSION.SDK_INT > 10 ?
                                AnimationUtils.loadAnimation(getContext(),R.anim.shake):
                                AnimationUtils.loadAnimation(getContext(),R.anim.scale);
                        new Thread(new AnimationDelayRunnable(this,animation,view)).start();
                    }
                } else {
                    try {
                        view.clearAnimation();
                    } catch (Exception e) {
                    }
                }

            }
        }
    }

}
