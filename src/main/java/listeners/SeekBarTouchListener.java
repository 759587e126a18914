package listeners;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.CameraActivity;

/** Touches on a slider: the overlay shows while touching and the detector sees double taps. */
public final class SeekBarTouchListener implements View.OnTouchListener {
    public final CameraActivity activity;
    /**
     * This is the same array the gesture listener reads; it is written here on every event.
     */
    public final boolean[] touching;
    public final GestureDetector gestureDetector;

    public SeekBarTouchListener(CameraActivity activity, boolean[] touching, GestureDetector gestureDetector) {
        this.activity = activity;
        this.touching = touching;
        this.gestureDetector = gestureDetector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The overlay sees every event first, including up and cancel, so it can hide after
        // release.
        activity.handleOverlayTouch(event);
        int action = event.getActionMasked();
        // Down, move and pointer events all count as touching; only up and cancel end it.
        touching[0] = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // The slider handles its own drag; only a double tap's events are kept from it, as it
        // would seek to where the second tap lands.
        return gestureDetector.onTouchEvent(event);
    }
}
