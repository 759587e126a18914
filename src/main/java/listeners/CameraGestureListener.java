package listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.CameraActivity;

/** Dragging up or down on the preview moves the sharp band through the position slider. */
public final class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onDown(MotionEvent event) {
        // Returning true on down keeps the detector reporting the scrolls that follow.
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
        // The slider's whole range spans the view's height; distanceY is positive moving up.
        float change = distanceY / CameraActivity.cameraView.getHeight();
        CameraActivity.positionBar.setProgress(CameraActivity.positionBar.getProgress() - Math.round(change * CameraActivity.positionBar.getMax()));
        return true;
    }
}
