/*
 * Draws a progress ring and turns touches on it into a progress value. onDraw reads max and
 * progress to paint a track oval, an arc from the top and a thumb at the arc's end. onTouchEvent
 * starts a drag only on a press near the ring and maps each finger position to progress through
 * moveTo. It reports the final value to the listener on release. While dragging is set,
 * setProgress is ignored, so the finger owns the value until release or cancel.
 */
package musicplayer.s9music.mp3player.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring whose arc, clockwise from the top, shows progress out of max. Dragging on the ring moves a
 * thumb; when the finger lifts, the listener hears the progress picked.
 */
public class CircularSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Ring thickness in pixels, 4dp scaled by density; it also sets the inset, the thumb radius
     * and the ring radius used by onRing.
     */
    private final float strokeWidth;
    private int max = 100;
    private int progress;
    private boolean dragging;
    private OnSeekListener listener;

    public interface OnSeekListener {
        void onSeek(CircularSeekBar seekBar, int progress);
    }

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.WHITE);
    }

    /**
     * A max below 1 is taken as 1; the progress is kept within the new max.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        progress = Math.min(progress, this.max);
        invalidate();
    }

    /**
     * Ignored while the user drags, so playback does not pull the thumb from under the finger.
     */
    public void setProgress(int progress) {
        if (!dragging) {
            // Clamped to 0..max, so 150 with a max of 100 draws a full ring.
            this.progress = Math.max(0, Math.min(progress, max));
            invalidate();
        }
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An inset of two strokes keeps the stroke and the thumb, whose radius is 1.5 strokes,
        // inside the view.
        float inset = strokeWidth * 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcBounds, trackPaint);
        // Progress 25 of 100 gives a 90 degree sweep; the arc starts at -90, the top, and runs
        // clockwise.
        float sweep = 360f * progress / max;
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);
        // The thumb sits at the arc's end: a sweep of 90 gives angle 0, which puts the thumb at
        // the right of the oval.
        double angle = Math.toRadians(sweep - 90);
        float cx = arcBounds.centerX() + (float) (arcBounds.width() / 2 * Math.cos(angle));
        float cy = arcBounds.centerY() + (float) (arcBounds.height() / 2 * Math.sin(angle));
        canvas.drawCircle(cx, cy, strokeWidth * 1.5f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onRing(event.getX(), event.getY())) {
                    return false;
                }
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture while the finger drags
                // round the ring.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(event.getX(), event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveTo(event.getX(), event.getY());
                    dragging = false;
                    if (listener != null) {
                        // The listener hears only the final value, once per drag, after the last
                        // move is applied.
                        listener.onSeek(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag reports nothing and keeps the progress the last move set.
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }

    /**
     * True within a finger's width of the ring, so taps on what the ring surrounds go through.
     */
    private boolean onRing(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth * 2;
        double distance = Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f);
        // The allowed distance is 24dp either side of the ring: at density 2, a touch counts if
        // its distance from the centre is within 48 pixels of the radius.
        return Math.abs(distance - radius) <= 24 * getResources().getDisplayMetrics().density;
    }

    private void moveTo(float x, float y) {
        // atan2 measures from three o'clock and turns clockwise in screen coordinates; adding 90
        // puts zero at the top. A touch straight left of the centre gives 180 + 90 = 270 degrees.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90;
        if (degrees < 0) {
            degrees += 360;
        }
        // With a max of 100, 270 degrees becomes 75; a touch just left of the top rounds up to max
        // itself.
        progress = (int) Math.round(degrees / 360 * max);
        invalidate();
    }
}
