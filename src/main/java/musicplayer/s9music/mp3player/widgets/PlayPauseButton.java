package musicplayer.s9music.mp3player.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a play triangle, or the two bars of pause while "played", in its colour. startAnimation()
 * morphs the shape from the other state into the current one: each bar of pause folds into one
 * half of the triangle.
 */
public class PlayPauseButton extends View {
    private static final long ANIMATION_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    private boolean played;
    /**
     * 0 draws the triangle, 1 the bars.
     */
    private float progress;
    private ValueAnimator animator;

    public PlayPauseButton(Context context) {
        this(context, null);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isPlayed() {
        return played;
    }

    /**
     * Shows the state at once; startAnimation() after it animates the change instead.
     */
    public void setPlayed(boolean played) {
        this.played = played;
        if (animator != null) {
            animator.cancel();
        }
        progress = played ? 1f : 0f;
        invalidate();
    }

    /**
     * Morphs from the other state into the current one.
     */
    public void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        float to = played ? 1f : 0f;
        animator = ValueAnimator.ofFloat(1f - to, to);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height) * 0.5f;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        float right = left + size;
        float bottom = top + size;
        float middleY = top + size / 2f;

        // The triangle points right; its halves meet at middleX.
        float triangleLeft = left + size * 0.1f;
        float triangleRight = right + size * 0.1f;
        float middleX = (triangleLeft + triangleRight) / 2f;
        float quarter = size / 4f;
        // The bars are a third of the size wide each.
        float bar = size / 3f;

        leftPath.reset();
        leftPath.moveTo(lerp(triangleLeft, left), top);
        leftPath.lineTo(lerp(middleX, left + bar), lerp(top + quarter, top));
        leftPath.lineTo(lerp(middleX, left + bar), lerp(bottom - quarter, bottom));
        leftPath.lineTo(lerp(triangleLeft, left), bottom);
        leftPath.close();

        rightPath.reset();
        rightPath.moveTo(lerp(middleX, right - bar), lerp(top + quarter, top));
        rightPath.lineTo(lerp(triangleRight, right), lerp(middleY, top));
        rightPath.lineTo(lerp(triangleRight, right), lerp(middleY, bottom));
        rightPath.lineTo(lerp(middleX, right - bar), lerp(bottom - quarter, bottom));
        rightPath.close();

        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
    }

    /**
     * From the triangle's coordinate to the bars' one as progress goes from 0 to 1.
     */
    private float lerp(float play, float pause) {
        return play + (pause - play) * progress;
    }
}
