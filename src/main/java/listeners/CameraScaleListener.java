package listeners;

import android.view.ScaleGestureDetector;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.CameraActivity;

/** Pinching on the preview widens or narrows the sharp band through the range slider. */
public final class CameraScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // The band is range times the view's height high, so the span's change in view heights
        // is the range's change.
        float change = (detector.getCurrentSpan() - detector.getPreviousSpan()) / CameraActivity.cameraView.getHeight();
        CameraActivity.rangeBar.setProgress(CameraActivity.rangeBar.getProgress() + Math.round(change * CameraActivity.rangeBar.getMax()));
        // Returning true makes the next event's previous span this one's, so each call adds only
        // the latest change.
        return true;
    }
}
