/*
 * Passes every touch on the preview to three handlers in a fixed order: the activity's overlay
 * handling, the pinch detector, then the drag detector.
 */
package listeners;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.CameraActivity;

/** Touches on the preview: the overlay shows while touching; drag and pinch go to the detectors. */
public final class CameraTouchListener implements View.OnTouchListener {
    public final CameraActivity activity;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public CameraTouchListener(CameraActivity activity, ScaleGestureDetector scaleDetector, GestureDetector gestureDetector) {
        this.activity = activity;
        this.scaleDetector = scaleDetector;
        this.gestureDetector = gestureDetector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The overlay sees each event first, down and up included, whatever the detectors make of
        // it.
        activity.handleOverlayTouch(event);
        // Both detectors get every event and their results are ignored, so one move can change
        // both sliders.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Claiming the down event keeps the rest of the gesture coming here.
        return true;
    }
}
