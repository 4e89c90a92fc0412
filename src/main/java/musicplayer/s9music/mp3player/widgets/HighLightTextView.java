/*
 * Animates a light band across a TextView's text by giving its paint a gradient shader that moves
 * sideways. startHighlight stores the direction and listener and runs one ValueAnimator sweep once
 * the view is attached. Each frame stores a fraction that onDraw turns into the shader's offset.
 * When a sweep finishes, the shader is cleared and the listener is called once and then dropped. A
 * cancel or a detach clears the shader without calling the listener.
 */
package musicplayer.s9music.mp3player.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * A TextView that sweeps a bright band across its text, like the "slide to unlock" hint.
 * Each sweep runs once in the given direction and then tells the listener, which may start the next one.
 */
public class HighLightTextView extends TextView {

    private static final long SWEEP_DURATION = 1500;

    public enum Direction {
        RIGHT,
        LEFT
    }

    public interface OnHighlightListener {
        void onHighlightEnd();
    }

    private final Matrix gradientMatrix = new Matrix();
    /**
     * A cached shader, rebuilt only when the text colour or band width changes; gradientTextColor
     * and gradientWidth record what it was built for.
     */
    private LinearGradient gradient;
    private int gradientTextColor;
    private int gradientWidth;

    private ValueAnimator animator;
    private Direction direction;
    private OnHighlightListener listener;
    private float sweepFraction;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * start one sweep; if the view is not on screen yet, it starts once it is attached
     */
    public void startHighlight(Direction direction, OnHighlightListener listener) {
        // Cancelling first means a second call replaces the running sweep instead of running two
        // animators at once.
        cancelSweep();
        this.direction = direction;
        this.listener = listener;
        if (isAttachedToWindow()) {
            startSweep();
        }
    }

    /**
     * stop the sweep at once, without telling the listener
     */
    public void stopHighlight() {
        cancelSweep();
        direction = null;
        listener = null;
    }

    private void startSweep() {
        sweepFraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            sweepFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator, because ValueAnimator still sends onAnimationEnd after
            // onAnimationCancel, and a cancelled sweep's end must do nothing.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check also ignores the end of an animator that is no longer
                // current, because cancelSweep clears the field before cancelling.
                if (cancelled || animator != animation) {
                    return;
                }
                animator = null;
                getPaint().setShader(null);
                invalidate();
                // The listener is copied and the fields are cleared before the call, so the
                // listener can call startHighlight for the next sweep without its new state being
                // wiped.
                OnHighlightListener endListener = listener;
                direction = null;
                listener = null;
                if (endListener != null) {
                    endListener.onHighlightEnd();
                }
            }
        });
        animator.start();
    }

    private void cancelSweep() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animator check keeps a running sweep from being started a second time.
        if (direction != null && animator == null) {
            startSweep();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // keep direction and listener, so the sweep starts again if the view comes back
        cancelSweep();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null && getWidth() > 0) {
            updateGradient();
            // the band travels from just outside one edge to just outside the other
            float travel = getWidth() + gradientWidth;
            // For a 300 pixel wide view the band is 100 wide and travels 400: moving right, the
            // offset goes from -100 to 300; moving left, from 300 to -100.
            float offset = direction == Direction.LEFT
                    ? getWidth() - sweepFraction * travel
                    : sweepFraction * travel - gradientWidth;
            gradientMatrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(gradientMatrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }

    private void updateGradient() {
        int textColor = getCurrentTextColor();
        // The band is a third of the view's width, and at least 1 pixel, so the gradient never has
        // zero width.
        int width = Math.max(1, getWidth() / 3);
        if (gradient == null || textColor != gradientTextColor || width != gradientWidth) {
            gradientTextColor = textColor;
            gradientWidth = width;
            // CLAMP extends the text colour on both sides of the band, so only the band's area
            // lightens.
            gradient = new LinearGradient(0, 0, width, 0,
                    new int[]{textColor, Color.WHITE, textColor},
                    new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP);
        }
    }
}
