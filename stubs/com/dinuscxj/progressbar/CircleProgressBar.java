// Working replacement of the circular progress bar library: a ring that fills with the progress.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the progress, 0 to 100, as a gray ring with a colored arc sweeping clockwise from the top,
 * and the percentage in the middle. setProgress may be called from any thread.
 */
public class CircleProgressBar extends View {

    private static final int MAX_PROGRESS = 100;
    private static final int TRACK_COLOR = Color.LTGRAY;
    private static final int PROGRESS_COLOR = Color.rgb(0x3F, 0x9C, 0xE8);
    private static final int TEXT_COLOR = Color.DKGRAY;
    private static final float STROKE_WIDTH_DP = 6f;
    private static final float TEXT_SIZE_SP = 16f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    private volatile int progress;

    public CircleProgressBar(Context context) {
        super(context);
        setUpPaints();
    }

    /**
     * The attributes in attrs are not read, so colors and sizes stay fixed, while the library's
     * view takes them from its own XML attributes.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpPaints();
    }

    private void setUpPaints() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP, metrics);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metrics);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(TRACK_COLOR);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(TEXT_COLOR);
    }

    /** Sets the progress, clamped to 0..100, and asks for a redraw; safe from any thread. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int shown = progress;

        float inset = trackPaint.getStrokeWidth() / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - inset;
        if (radius <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawOval(ringBounds, trackPaint);
        canvas.drawArc(ringBounds, -90f, shown * 360f / MAX_PROGRESS, false, progressPaint);

        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(shown + "%", centerX, textY, textPaint);
    }
}
