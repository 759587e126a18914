package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.camerapack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * The tilt-shift preview: the live camera frame, or a picture being edited, drawn blurred with a
 * sharp horizontal band. Rendering is done on the CPU with Canvas and Paint.
 */
public class CameraView extends View implements Camera.PreviewCallback {
    // Pictures are rendered at most this large on their long side, so each render stays quick.
    public static final int MAX_PHOTO_SIZE = 1280;

    public static Camera camera;
    // Only grows; the camera opened is this modulo the number of cameras.
    public static int cameraIndex;
    // Display rotation of the live frame; grows by 90 or 180 and is used modulo 360.
    public static int rotationDegrees;

    public boolean overlayActive;
    // The picture being edited as given, and the copy the effect is rendered from.
    public Bitmap photoBitmap;
    public Bitmap loadedPhoto;
    // The latest live frame, turned upright, and the effect's result shown.
    public Bitmap frame;
    public Bitmap rendered;
    // Where the result is drawn in this view.
    public final RectF imageRect = new RectF();

    public float focusPosition;
    public float focusRange;
    public float blurAmount;
    public float saturation = 1.0f;

    public int sensorOrientation;
    public int[] framePixels;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // The camera delivers preview frames only while its preview has a target.
    public SurfaceTexture previewTexture;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a picture to edit, or with null ends the editing and goes back to the live camera. */
    public final void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            photoBitmap = null;
            loadedPhoto = null;
            rendered = null;
            openCamera();
            startPreview();
            invalidate();
            return;
        }
        releaseCamera();
        photoBitmap = bitmap;
        float scale = Math.min(1.0f, (float) MAX_PHOTO_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The project's blur (ShapeBlurActivity.blurBitmap) writes into an immutable input, so
        // the render source is kept a mutable copy.
        loadedPhoto = scaled.copy(Bitmap.Config.ARGB_8888, true);
        requestRender();
    }

    public final void openCamera() {
        releaseCamera();
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return;
        }
        int id = cameraIndex % count;
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        sensorOrientation = info.orientation;
        camera.setPreviewCallback(this);
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public final void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            if (previewTexture == null) {
                previewTexture = new SurfaceTexture(10);
            }
            camera.setPreviewTexture(previewTexture);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /** Re-renders the loaded picture with the current settings. */
    public final void requestRender() {
        if (loadedPhoto != null) {
            rendered = render(loadedPhoto);
        }
        invalidate();
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        Bitmap upright = decodeNv21(data, size.width, size.height);
        int degrees = (sensorOrientation + rotationDegrees) % 360;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            upright = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), matrix, false)
                    .copy(Bitmap.Config.ARGB_8888, true);
        }
        frame = upright;
        if (loadedPhoto == null) {
            rendered = render(frame);
            invalidate();
        }
    }

    /** NV21: a full-size luma plane, then interleaved V and U at half resolution. */
    public final Bitmap decodeNv21(byte[] data, int width, int height) {
        if (framePixels == null || framePixels.length != width * height) {
            framePixels = new int[width * height];
        }
        for (int y = 0; y < height; y++) {
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                float luma = data[y * width + x] & 0xFF;
                int uv = uvRow + (x & ~1);
                float v = (data[uv] & 0xFF) - 128;
                float u = (data[uv + 1] & 0xFF) - 128;
                framePixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(framePixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * The effect: the blurred source, then the sharp source through a vertical alpha mask that is
     * opaque in the band and fades out over one more band half height, both with the saturation.
     */
    public final Bitmap render(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // blurAmount times 100 is the blur radius, which the blur takes in 1..25.
        int radius = Math.max(1, Math.min(25, Math.round(blurAmount * 100)));
        Bitmap blurred = blur(getContext(), source, radius);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        Paint colorPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        colorPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(blurred, 0, 0, colorPaint);

        float centre = (focusPosition + 1.0f) / 2.0f * height;
        float half = Math.max(1.0f, focusRange * height / 2.0f);
        int layer = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawBitmap(source, 0, 0, colorPaint);
        Paint maskPaint = new Paint();
        maskPaint.setShader(new LinearGradient(0, centre - 2 * half, 0, centre + 2 * half,
                new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[]{0.0f, 0.25f, 0.75f, 1.0f}, Shader.TileMode.CLAMP));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, maskPaint);
        canvas.restoreToCount(layer);
        return result;
    }

    // TODO lead: point at ShapeBlurActivity.blurBitmap
    private static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outAllocation = Allocation.createFromBitmap(renderScript, output);
        blurScript.setRadius(radius);
        blurScript.setInput(inAllocation);
        blurScript.forEach(outAllocation);
        outAllocation.copyTo(output);
        return output;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (rendered == null) {
            imageRect.setEmpty();
            return;
        }
        // Fit the result inside the view, centred, keeping its ratio.
        float scale = Math.min((float) getWidth() / rendered.getWidth(), (float) getHeight() / rendered.getHeight());
        float w = rendered.getWidth() * scale;
        float h = rendered.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(rendered, null, imageRect, paint);
    }
}
