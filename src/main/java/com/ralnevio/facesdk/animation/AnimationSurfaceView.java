/*
 * Draws a blue dot on a translucent surface that moves over one second from the center toward a
 * sector, optionally over a gray circle standing for the head. Each animator tick redraws the
 * whole surface at the new progress. stop leaves the last drawing in place, and reset redraws the
 * start position.
 */
package com.ralnevio.facesdk.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A head turning toward a sector, to show the user where to turn.
 */
public class AnimationSurfaceView extends SurfaceView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
    private int numSectors = 1;
    private int sector;
    private boolean sphere;

    public AnimationSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        animator.addUpdateListener(a -> draw((float) a.getAnimatedValue()));
    }

    public void setNumSectors(int numSectors) {
        this.numSectors = numSectors;
    }

    // Toward the sector (from 1): the whole head as a sphere, else the nose alone.
    public void startAnimation(int sector, boolean sphere) {
        // A repeat call for the running sector and mode is ignored so hints don't restart the
        // motion; any change restarts from the center.
        if (animator.isRunning() && sector == this.sector && sphere == this.sphere)
            return;
        this.sector = sector;
        this.sphere = sphere;
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }

    public void reset() {
        animator.cancel();
        draw(0f);
    }

    private void draw(float turn) {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas gives null while the surface does not exist, so such ticks draw nothing.
        if (canvas == null)
            return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        // Sector 1 points straight up; with 4 sectors, sector 2 is at 0 degrees (right) and sector
        // 3 at 90 (down, as screen y grows downward).
        double angle = Math.toRadians(360.0 * (sector - 1) / numSectors - 90);
        paint.setColor(Color.LTGRAY);
        if (sphere)
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.BLUE);
        // The dot, a quarter of the radius in size, travels radius times turn; on a 900x1200 view
        // the radius is 300, so it ends 300 px out with radius 75.
        canvas.drawCircle(getWidth() / 2f + (float) Math.cos(angle) * radius * turn,
                getHeight() / 2f + (float) Math.sin(angle) * radius * turn, radius / 4, paint);
        getHolder().unlockCanvasAndPost(canvas);
    }
}
