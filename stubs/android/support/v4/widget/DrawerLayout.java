// Stand-in for the support library's DrawerLayout, written over the framework: a FrameLayout whose drawer child (the
// child with layout_gravity start/end/left/right) is opened with openDrawer(gravity) and closed by the user dragging
// or flinging it back to its edge. The real drawerlayout 28.0.0 closes a dragged drawer by a settle animation that
// runs only while the view tree is drawn, which the Robolectric host does not do, so a swipe would never close it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;

    private final List<DrawerListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;

    private View drawer;
    /** How far the drawer is open: 0 closed .. 1 open. */
    private float openness;
    private float downX;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        /** 0 idle, 1 dragging. */
        void onDrawerStateChanged(int newState);
    }

    public void openDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        View found = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (edgeOf(getChildAt(i)) == wanted) {
                found = getChildAt(i);
                break;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        drawer = found;
        // Opens at once and calls onDrawerOpened before returning, where the real DrawerLayout
        // animates and reports the drawer opened only when the slide ends.
        settle(true);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for content. */
    private int edgeOf(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
    }

    /** +1 if the drawer closes towards the right edge, -1 towards the left. */
    private int closingSign() {
        return edgeOf(drawer) == Gravity.RIGHT ? 1 : -1;
    }

    private void place() {
        if (drawer != null) {
            drawer.setTranslationX(closingSign() * (1f - openness) * drawer.getWidth());
            drawer.setVisibility(openness > 0f ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (drawer == null) {
            // A drawer starts closed, off its edge.
            for (int i = 0; i < getChildCount(); i++) {
                if (edgeOf(getChildAt(i)) != 0) {
                    drawer = getChildAt(i);
                    break;
                }
            }
        }
        place();
    }

    private void settle(boolean open) {
        openness = open ? 1f : 0f;
        place();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, openness);
            // Only states 0 and 1 are ever sent; the real class also reports a settling state
            // while it animates.
            listener.onDrawerStateChanged(STATE_IDLE);
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private boolean drawerOpen() {
        return drawer != null && openness > 0f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A closed drawer lets every touch through, so no edge swipe opens it and no tap outside
        // closes it, both of which the real class handles.
        if (!drawerOpen()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                track(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                track(ev, false);
                float dx = (ev.getX() - downX) * closingSign();
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop && dx > dy) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!drawerOpen()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                track(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                track(ev, false);
                float dx = (ev.getX() - downX) * closingSign();
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                if (dragging) {
                    int width = Math.max(1, drawer.getWidth());
                    openness = Math.max(0f, Math.min(1f, 1f - Math.max(0f, dx) / width));
                    place();
                    for (DrawerListener listener : new ArrayList<>(listeners)) {
                        listener.onDrawerSlide(drawer, openness);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    track(ev, false);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * closingSign();
                    float dx = (ev.getX() - downX) * closingSign();
                    // Closes when the drawer was dragged past a third of its width or flung
                    // towards its edge faster than the minimum fling velocity; for example, a
                    // 300-pixel drawer dragged 120 pixels closes. The real class goes by the
                    // release velocity's direction and, when there is none, by whether the drawer
                    // is more than half open.
                    boolean close = dx > drawer.getWidth() / 3f || velocity > minFlingVelocity;
                    dragging = false;
                    settle(!close);
                }
                stopTracking();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(true);
                }
                stopTracking();
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerStateChanged(STATE_DRAGGING);
        }
    }

    private void track(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void stopTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
