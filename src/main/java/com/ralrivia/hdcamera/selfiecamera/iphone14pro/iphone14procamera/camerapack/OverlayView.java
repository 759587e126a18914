package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.camerapack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.CameraActivity;

/**
 * Lies over the camera view and, while it is touched, shades what lies outside the sharp band.
 * The activity sets this view's alpha, so the shade itself is opaque.
 */
public class OverlayView extends View {
    public final Paint shadePaint = new Paint();
    public final RectF band = new RectF();

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.BLACK);
    }

    /** The band in this view's coordinates, over the image the camera view draws. */
    public final RectF bandRect(CameraView cameraView) {
        // Before the first render, the whole view stands in for the image.
        RectF image = cameraView.imageRect.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : cameraView.imageRect;
        float centre = image.top + (cameraView.focusPosition + 1.0f) / 2.0f * image.height();
        // Unlike render, there is no one-pixel minimum, so a zero range shades everything.
        float half = cameraView.focusRange * image.height() / 2.0f;
        band.set(image.left, centre - half, image.right, centre + half);
        return band;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Read from the activity's static field, so nothing is drawn until it is set.
        CameraView cameraView = CameraActivity.cameraView;
        if (cameraView == null || !cameraView.overlayActive) {
            return;
        }
        RectF rect = bandRect(cameraView);
        // Shading covers the view's full width, including any bars beside the image.
        canvas.drawRect(0, 0, getWidth(), rect.top, shadePaint);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), shadePaint);
    }
}
