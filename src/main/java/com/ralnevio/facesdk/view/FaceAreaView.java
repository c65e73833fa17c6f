/*
 * Overlay on the camera preview. It tints everything outside an oval, outlines the oval, draws a
 * progress arc along it, sector arcs on a ring around it, and an animated hint oval. Setters store
 * state and invalidate, and onDraw paints from that state in this order, so later layers cover
 * earlier ones. The oval comes from the first screen region, scaled from frame to view pixels.
 */
package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import core.FaceMessage;
import core.ProcessingStage;
import core.ScreenRegion;
import java.util.List;

/**
 * The face oval over the preview: the overlay, the progress, the sectors and the hints.
 */
public class FaceAreaView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private boolean overlayTransparent;
    private boolean lightOn;
    private boolean holdStill;
    private boolean sectorsVisible;
    private float progress;
    private int numSectors;
    private int currSector;
    private int targetSector;
    private float[] sectorLayout = new float[0];
    private int quarterTurns;
    private ProcessingStage stage;
    private ValueAnimator hintAnimator;
    private RectF hintFrom;

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A region of the frame, scaled onto the view.
    public static RectF computeOvalRect(FaceAreaView view, ScreenRegion region, float scaleH, float scale,
                                        int viewHeight, int viewWidth) {
        // Horizontal values use scale and vertical ones scaleH: center (320,240), half size
        // (100,130), scale 2 and scaleH 2.5 give left 440, top 275, right 840, bottom 925.
        float x = region.center.x * scale;
        float y = region.center.y * scaleH;
        return new RectF(x - region.halfSize.x * scale, y - region.halfSize.y * scaleH,
                x + region.halfSize.x * scale, y + region.halfSize.y * scaleH);
    }

    public void setScreens(List<ScreenRegion> screens, float scaleH, float scale, int viewHeight, int viewWidth) {
        // Only the first region is used; an empty list throws.
        oval = computeOvalRect(this, screens.get(0), scaleH, scale, viewHeight, viewWidth);
        invalidate();
    }

    public RectF getOvalRectF() {
        return oval;
    }

    public void setBackgroundOverlayTransparent(boolean transparent) {
        overlayTransparent = transparent;
        invalidate();
    }

    public void setLightState(boolean on) {
        lightOn = on;
        invalidate();
    }

    public int getOverlayColor() {
        // Transparent takes priority over the light; light on gives white, otherwise the fixed
        // dark tint.
        return overlayTransparent ? Color.TRANSPARENT : lightOn ? Color.WHITE : 0xB0000000;
    }

    public void setFaceHoldStill(boolean holdStill) {
        this.holdStill = holdStill;
        invalidate();
    }

    public void showHoldStill() {
        setFaceHoldStill(true);
    }

    public void hideHoldStill() {
        setFaceHoldStill(false);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStage(ProcessingStage stage) {
        // Does not invalidate, so it shows at the next redraw; sectors are drawn only once a stage
        // is set.
        this.stage = stage;
    }

    public void setupSectors(int numSectors, float[] sectorLayout) {
        // Holds each sector's start angle in degrees; only the first min(numSectors, length) are
        // drawn.
        this.sectorLayout = sectorLayout;
        setNumSectors(numSectors);
    }

    public void setNumSectors(int numSectors) {
        this.numSectors = numSectors;
        invalidate();
    }

    public void setCurrSector(int sector) {
        currSector = sector;
        invalidate();
    }

    public void setTargetSector(int sector) {
        targetSector = sector;
        invalidate();
    }

    public void showSectors() {
        sectorsVisible = true;
        invalidate();
    }

    public void resetSectors() {
        sectorsVisible = false;
        // The target sector is kept.
        currSector = 0;
        invalidate();
    }

    // The camera's orientation in quarter turns, which turns the sectors.
    public void setRotation(int quarterTurns) {
        // Takes an int, so it overloads View.setRotation(float) instead of rotating the view; an
        // int argument picks this method.
        this.quarterTurns = quarterTurns;
        invalidate();
    }

    // An oval going into the face oval from the face, or from a larger (move back) or smaller one.
    public boolean startHintAnimation(RectF faceRect, FaceMessage msg, Animator.AnimatorListener listener) {
        hintFrom = new RectF(oval);
        float scale = msg == FaceMessage.eFL_Message_MoveBack ? 1.3f : 0.7f;
        // Grows or shrinks the oval about its center: a 400-wide oval insets by -60 to 520 wide
        // for MoveBack (1.3), or by 60 to 280 otherwise (0.7).
        hintFrom.inset(oval.width() * (1 - scale) / 2, oval.height() * (1 - scale) / 2);
        if (faceRect != null)
            hintFrom = faceRect;
        hintAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        // Each tick invalidates so onDraw draws the oval at the new step; the listener hears the
        // animator's start and end.
        hintAnimator.addUpdateListener(a -> invalidate());
        hintAnimator.addListener(listener);
        hintAnimator.start();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path overlay = new Path();
        // EVEN_ODD makes the oval a hole in the rectangle, so the tint covers only the area
        // outside it.
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        overlay.addOval(oval, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getOverlayColor());
        canvas.drawPath(overlay, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
        paint.setColor(holdStill ? Color.GREEN : Color.GRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.CYAN);
        // Starts at 12 o'clock and goes clockwise: progress 0.25 draws a quarter, 1 the full oval.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint);

        RectF ring = new RectF(oval);
        // A ring 24 px outside the oval on each side, so the sector arcs sit around the outline.
        ring.inset(-24f, -24f);
        for (int i = 0; sectorsVisible && stage != null && i < Math.min(numSectors, sectorLayout.length); i++) {
            // Indexes below currSector are done (green); targetSector counts from 1, so its index
            // is targetSector - 1.
            paint.setColor(i < currSector ? Color.GREEN : i == targetSector - 1 ? Color.YELLOW : Color.DKGRAY);
            // Each arc is shifted 4 degrees and 8 degrees short, leaving 8-degree gaps: 4 sectors,
            // layout angle 0, one quarter turn gives an arc from 94 to 176 degrees.
            canvas.drawArc(ring, sectorLayout[i] + quarterTurns * 90 + 4f, 360f / numSectors - 8f, false, paint);
        }

        if (hintAnimator != null && hintAnimator.isRunning()) {
            float f = (float) hintAnimator.getAnimatedValue();
            paint.setColor(Color.YELLOW);
            // Each edge moves linearly from hintFrom to the oval as f goes from 0 to 1.
            canvas.drawOval(new RectF(hintFrom.left + (oval.left - hintFrom.left) * f, hintFrom.top + (oval.top - hintFrom.top) * f,
                    hintFrom.right + (oval.right - hintFrom.right) * f, hintFrom.bottom + (oval.bottom - hintFrom.bottom) * f), paint);
        }
    }
}
