/*
 * Glide bitmap transformation that repaints the whole source, unscaled, through a shader into a
 * rounded rectangle of the same size. The corner radius is converted from dp to pixels once, when
 * the instance is built.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the image's corners with a 4dp radius.
 */
public class GlideRoundCornerTransform extends BitmapTransformation {
    private final float radius;

    public GlideRoundCornerTransform(Context context) {
        super(context);
        // The radius is 4 dp rounded to pixels, e.g. 12 at density 3.0.
        radius = DensityUtil.dip2px(context, 4);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Output size equals the input size; when the pool has no free bitmap of that size, a new
        // one is created.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle spans the full bitmap, so only the corner arcs are cut away.
        canvas.drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Putting the radius in the id keeps Glide's cached results apart across densities: at
        // density 3.0 the id is the class name followed by 12.0.
        return getClass().getName() + radius;
    }
}
