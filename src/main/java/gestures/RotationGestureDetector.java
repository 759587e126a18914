package gestures;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Holds the state of a two-finger twist. The owner's touch listener runs the gesture's states
 * itself (start, move, end) and reads the finger spans and pressures kept here to work out the
 * angle turned between two events.
 */
public class RotationGestureDetector {
    public final SimpleOnRotationGestureListener listener;
    // A finger this near the screen's edge may be a system edge swipe, so it starts no twist.
    public final float edgeSlop;
    /**
     * For example, with a 1080 pixel wide screen and a slop of 24, the right edge lies at 1056.
     */
    public final float rightSlopEdge;
    public final float bottomSlopEdge;
    public boolean gestureInProgress;
    public boolean sloppyGesture;
    /**
     * Recycled by resetState, so it must be a copy owned here, not an event passed in by the
     * system.
     */
    public MotionEvent previousEvent;
    public float currentPressure;
    public float previousPressure;
    public float currentFingerDiffX;
    public float currentFingerDiffY;
    public float previousFingerDiffX;
    public float previousFingerDiffY;

    public RotationGestureDetector(Context context, SimpleOnRotationGestureListener listener) {
        this.listener = listener;
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        rightSlopEdge = metrics.widthPixels - edgeSlop;
        bottomSlopEdge = metrics.heightPixels - edgeSlop;
    }

    /**
     * Takes the span between the first two fingers and their summed pressure from the previous
     * event and from the current one.
     */
    public final void updateState(MotionEvent event) {
        MotionEvent previous = previousEvent;
        // Both events must carry at least two pointers, since index 1 is read from each.
        previousFingerDiffX = previous.getX(1) - previous.getX(0);
        previousFingerDiffY = previous.getY(1) - previous.getY(0);
        previousPressure = previous.getPressure(0) + previous.getPressure(1);
        currentFingerDiffX = event.getX(1) - event.getX(0);
        currentFingerDiffY = event.getY(1) - event.getY(0);
        currentPressure = event.getPressure(0) + event.getPressure(1);
    }

    public final void resetState() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        gestureInProgress = false;
        sloppyGesture = false;
    }

    /**
     * True while either of the first two fingers lies within the edge slop of the screen. The
     * event only gives the first finger's raw (screen) position, so the second finger's is found
     * by the same offset between view and screen. A lone finger cannot twist, so it counts as
     * sloppy too.
     */
    public final boolean isSloppyGesture(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return true;
        }
        // This assumes the view is only shifted, not scaled or rotated, relative to the screen.
        float offsetX = event.getRawX() - event.getX();
        float offsetY = event.getRawY() - event.getY();
        return isNearEdge(event.getRawX(), event.getRawY())
                || isNearEdge(event.getX(1) + offsetX, event.getY(1) + offsetY);
    }

    public final boolean isNearEdge(float x, float y) {
        // Strict comparisons: a point exactly at the slop distance is not near the edge.
        return x < edgeSlop || y < edgeSlop || x > rightSlopEdge || y > bottomSlopEdge;
    }

    /**
     * The listener type the owner extends. The owner turns its shape itself from this detector's
     * fields, so no callbacks are made.
     */
    public static class SimpleOnRotationGestureListener {
    }
}
