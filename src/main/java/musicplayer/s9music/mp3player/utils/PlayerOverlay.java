package musicplayer.s9music.mp3player.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Watches a view for an upward gesture: a fling up, or a press dragged up by a finger's width or
 * more, calls onOpen() once per gesture. Touches the view's clickable children take are theirs.
 */
public abstract class PlayerOverlay {
    private static final float DRAG_DP = 48f;

    private View view;

    public abstract void onOpen();

    /**
     * Takes over the view's touch listener until release(); a null view is ignored.
     */
    public void attach(View view) {
        release();
        if (view == null) {
            return;
        }
        this.view = view;
        final float minDrag = DRAG_DP * view.getResources().getDisplayMetrics().density;
        final int minFling = ViewConfiguration.get(view.getContext()).getScaledMinimumFlingVelocity();
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            private boolean opened;

            @Override
            public boolean onDown(MotionEvent e) {
                opened = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 != null && isUpward(e2.getX() - e1.getX(), e2.getY() - e1.getY())
                        && e1.getY() - e2.getY() >= minDrag) {
                    open();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (isUpward(velocityX, velocityY) && -velocityY >= minFling) {
                    open();
                }
                return true;
            }

            private void open() {
                if (!opened) {
                    opened = true;
                    onOpen();
                }
            }
        });
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    /**
     * Gives the view its touches back.
     */
    public void release() {
        if (view != null) {
            view.setOnTouchListener(null);
            view = null;
        }
    }

    private static boolean isUpward(float dx, float dy) {
        return dy < 0 && Math.abs(dy) > Math.abs(dx);
    }
}
