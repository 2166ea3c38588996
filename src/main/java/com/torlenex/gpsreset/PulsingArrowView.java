/*
 * Draws an arrow bitmap rotated to a heading, with an expanding, fading ring around it when the
 * hosting MapActivity has animations enabled. onMeasure fixes the size at 124 dp square and
 * derives the ring's largest radius from it. onDraw advances a time-gated phase and ends each pass
 * with invalidate(), so the view keeps redrawing.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

public class PulsingArrowView extends View {

    public float circleRadius;
    private Bitmap arrowBitmap;
    public float heading = 0f;
    private Paint circlePaint;
    private MapActivity mapActivity;
    private double pulsePhase = 0.0;
    private float maxRadius;
    private long lastFrameTime;
    private int strokeWidth;
    private float width;
    private float height;
    private int arrowSize;



    public PulsingArrowView(Context context) {
        super(context);
        // The context must be a MapActivity; its animationsEnabled flag is read on every frame.
        mapActivity = (MapActivity) context;
        arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.green_arrow);
        arrowSize = UnitUtils.dpToPx(40f, getContext());
        // Scaled once to 40 dp square, so onDraw draws it without resizing.
        arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, arrowSize, arrowSize, false);
        circlePaint = new Paint();
        circlePaint.setColor(0xFF00FFFF);
        circlePaint.setAlpha(255);
        strokeWidth = UnitUtils.dpToPx(8f, context);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        lastFrameTime = SystemClock.elapsedRealtime();
    }




    public void setHeading(float heading) {
        this.heading = heading;
    }




    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(heading, width / 2, height / 2);

        if (mapActivity.animationsEnabled) {

            long currentFrameTime = SystemClock.elapsedRealtime();
            // The radius cycles from 0 up to maxRadius. With maxRadius 50 and phase 75, the radius
            // is 25, and the next line gives alpha 255 × (1 − 0.5) = 127, so the ring fades as it
            // grows.
            circleRadius = (float) (pulsePhase % (double) maxRadius);
            double arg = (double) circleRadius / maxRadius;
            circlePaint.setAlpha((int) (255d * (1.0 - arg)));
            canvas.drawCircle(width / 2, height / 2, circleRadius, circlePaint);
            // Both offsets use width, which works because onMeasure makes the view square.
            canvas.drawBitmap(arrowBitmap, (width / 2) - (arrowSize / 2), (width / 2) - (arrowSize / 2), null);

            // The phase grows by 1.5 px each time more than 10 ms have passed since it last grew.
            if (currentFrameTime - lastFrameTime > 10) {
                pulsePhase += 1.5;
                lastFrameTime = currentFrameTime;
            }

            // Resets the phase so it cannot grow without bound; the ring restarts from radius 0.
            if (pulsePhase > 10000000.0) pulsePhase = 0.0;
        }

        else canvas.drawBitmap(arrowBitmap, (width / 2) - (arrowSize / 2), (width / 2) - (arrowSize / 2), null);
        // Queues another draw after every pass, animated or not.
        invalidate();
    }




    protected void onMeasure(int widthM, int heightM) {

        // Ignores the parent's measure specs and always takes 124 dp square.
        width = height = UnitUtils.dpToPx(124f, getContext());
        // Leaves room for the stroke. At a density scale of 2, the width is 248 px, half of it is
        // 124 px, and minus the 16 px stroke that gives 108 px.
        maxRadius = (width / 2f) - strokeWidth;
        setMeasuredDimension(Math.round(width), Math.round(height));
    }




    public void setCirclePaintColor(int accuracyLevel) {
        int rawColor;
        // Level 0 maps to red and any other level to green; either one replaces the cyan set in
        // the constructor.
        rawColor = (accuracyLevel == 0) ? 0xFFFF0000 : 0xFF00FF00;
        circlePaint.setColor(rawColor);
    }
}
