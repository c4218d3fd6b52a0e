/*
 * Draws an arc that spins and grows then shrinks, as a view's background, and animates it by
 * redrawing itself. Each draw moves the start angle forward and asks the host view to redraw, so
 * frames keep coming until stop is called. start clears the flag and invalidates to restart that
 * loop, and it does not reset progress.
 */
package ru.belrolia.dynamics.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import ru.belrolia.dynamics.MyApplication;
import ru.belrolia.dynamics.R;
import ru.belrolia.dynamics.util.ScreenUtils;

public class DrawableProgressSplash extends Drawable {

    private final RectF rect;
    private final Paint paint;
    private int progress = 0;
    private final Interpolator interpol;
    private boolean hasStopped;
    private View view;

    public DrawableProgressSplash(View view, int color, float innerRadius, float outerRadius) {
        super();
        this.view = view;
        interpol = new AccelerateDecelerateInterpolator();
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(MyApplication.getInstance(), color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.getRealSize(2.0F));
        paint.setAntiAlias(true);
        final float inner = ScreenUtils.getRealSize(innerRadius);
        final float outer = ScreenUtils.getRealSize(outerRadius);
        // The bounds run from inner to outer minus inner on both axes; with the defaults 10 and
        // 155 the arc box spans 10 to 145 before scaling.
        rect = new RectF(inner, inner, outer - inner, outer - inner);
        // The drawable installs itself as the view's background, so callers only need to construct
        // it.
        view.setBackgroundDrawable(this);
    }

    public DrawableProgressSplash(View view, int color) {
        this(view, color, 10, 155);
    }

    public DrawableProgressSplash(View view) {
        this(view, R.color.white);
    }

    public void start() {
        hasStopped = false;
        view.invalidate();
    }

    public void stop() {
        hasStopped = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // progress logic
        if (!hasStopped)
            progress += 4;
        else
            progress = 180;
        final int half = 180;
        // rel climbs from 0 to 1 as progress goes to 180 and falls after that; at progress 90, rel
        // is 0.5, the interpolator returns 0.5, and the arc sweeps 180 degrees.
        final float rel = (progress <= half ? progress : 360.f - progress) / (float) half;
        float interpolation = interpol.getInterpolation(rel);
        canvas.drawArc(rect, progress , interpolation * 360, false, paint);
        // Once stopped, progress is pinned at 180, which draws a full 360-degree circle, and no
        // further invalidate is asked for, so the animation ends.
        if (hasStopped)
            return;
        view.invalidate();

    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
