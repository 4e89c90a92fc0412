package musicplayer.s9music.mp3player.timely;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One digit, 0 to 9, drawn as the lit segments of a seven-segment figure. Moving to another digit
 * fades out the segments only the old digit has and fades in those only the new one has.
 */
public class TimelyView extends View {

    /**
     * Segment ends in a 1 x 2 box: top, top right, bottom right, bottom, bottom left, top left,
     * middle.
     */
    private static final float[][] SEGMENTS = {
            {0, 0, 1, 0}, {1, 0, 1, 1}, {1, 1, 1, 2}, {0, 2, 1, 2}, {0, 1, 0, 2}, {0, 0, 0, 1}, {0, 1, 1, 1}
    };
    /**
     * The lit segments of each digit, one bit per segment in the order above.
     */
    private static final int[] DIGITS = {
            0b0111111, 0b0000110, 0b1011011, 0b1001111, 0b1100110,
            0b1101101, 0b1111101, 0b0000111, 0b1111111, 0b1101111
    };
    private static final long ANIMATION_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int from;
    private int digit;
    private float fraction = 1f;
    private ValueAnimator animator;

    public TimelyView(Context context) {
        this(context, null);
    }

    public TimelyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Morphs from the digit shown now to the given one (taken modulo 10); the view starts at 0.
     */
    public void animateTo(int value) {
        int target = Math.floorMod(value, 10);
        if (target == digit) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        from = digit;
        digit = target;
        fraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, getWidth() / 8f);
        paint.setStrokeWidth(stroke);
        float unit = Math.min(getWidth() - 2 * stroke, (getHeight() - 2 * stroke) / 2f);
        if (unit <= 0) {
            return;
        }
        float left = (getWidth() - unit) / 2f;
        float top = (getHeight() - 2 * unit) / 2f;
        float gap = stroke * 0.9f;
        int alpha = paint.getAlpha();
        for (int i = 0; i < SEGMENTS.length; i++) {
            boolean inOld = (DIGITS[from] & (1 << i)) != 0;
            boolean inNew = (DIGITS[digit] & (1 << i)) != 0;
            float shown = inNew ? (inOld ? 1f : fraction) : (inOld ? 1f - fraction : 0f);
            if (shown <= 0f) {
                continue;
            }
            paint.setAlpha((int) (alpha * shown));
            // Each segment stops short of the corners, so the lit segments read as a digit.
            float[] s = SEGMENTS[i];
            float dx = (s[2] - s[0]) * gap;
            float dy = (s[3] - s[1]) * gap;
            canvas.drawLine(left + s[0] * unit + dx, top + s[1] * unit + dy,
                    left + s[2] * unit - dx, top + s[3] * unit - dy, paint);
        }
        paint.setAlpha(alpha);
    }
}
