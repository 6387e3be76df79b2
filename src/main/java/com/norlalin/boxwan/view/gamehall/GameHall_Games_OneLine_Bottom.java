/*
 * A variant row that inflates a different tile layout, whose icon box is a sixth taller than it is
 * wide. It rounds icon corners both for preloaded drawables and for bitmaps processed by the image
 * loader, and it reports itself as enabled. Everything else, including populate and edit mode,
 * comes from GameHall_Games_OneLine.
 */
package com.norlalin.boxwan.view.gamehall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.DensityUtil;

public class GameHall_Games_OneLine_Bottom extends GameHall_Games_OneLine {
    private final static String TAG = GameHall_Games_OneLine_Bottom.class.getSimpleName();

    public GameHall_Games_OneLine_Bottom(Context context) {
        super(context);
        // The base constructor has already called init, so this second call sets the same
        // orientation and weight sum again.
        init();
    }

    public GameHall_Games_OneLine_Bottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public Bitmap process(Bitmap bm) {
        return DensityUtil.roundCorners(bm);
    }

    @Override
    protected View createItemView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.game_hall_item_bottom, this, false);
        LayoutParams params = (LayoutParams)((FrameLayout) view.findViewById(R.id.game_hall_item_icon_top_wrapper)).getLayoutParams();
        params.width = itemSize;
        // With itemSize 60 the box is 60 wide and 70 tall.
        params.height = itemSize + itemSize/6;
        return view;
    }

    @Override
    protected Drawable processDrawable(Drawable drawable){
        // Icons passed here must be BitmapDrawable instances for this cast to succeed.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        bitmap = DensityUtil.roundCorners(bitmap);

        return new BitmapDrawable(getContext().getResources(),bitmap);
    }

    @Override
    public boolean isEnabled(){
        return true;
    }
}
