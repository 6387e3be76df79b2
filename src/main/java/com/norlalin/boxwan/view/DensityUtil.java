/*
 * Converts dp to pixels with the system display density, and cuts rounded corners into a bitmap by
 * drawing the corner shape first and then the picture only where that shape is opaque.
 */
package com.norlalin.boxwan.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Screen-density helpers. They read the system display metrics, so they work in static
 * initialisers before any Context exists.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel: 9 dp at density 2.0 gives 18 px.
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds half up for positive results: 3 dp at density 1.5
        // is 4.5 + 0.5, giving 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A copy of the bitmap with its corners cut to a radius of an eighth of its shorter side.
     */
    public static Bitmap roundCorners(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A 160 × 120 bitmap gets a radius of 15.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
        // stay transparent in the ARGB_8888 output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
