/*
 * Shows a picture in which a movable, sizable and rotatable shape shows one bitmap while
 * everything around it shows another, the two sharing static bitmaps and sizes held by
 * ShapeBlurActivity. initShapes must run before the first draw because onDraw uses the paint,
 * shaders and shape bitmaps it creates. Each touch event updates translation, shapeSize or
 * rotation and then invalidates. onDraw rebuilds the result from a fresh copy of the base bitmap
 * and a freshly drawn mask, using the fit matrix values that onMeasure stores. It can then add an
 * SVG outline.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.shapeblur;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.R;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.ShapeBlurActivity;

import java.io.IOException;
import java.io.InputStream;

import com.caverock.androidsvg.SVG;

import gestures.RotationGestureDetector;

public class TouchImageView extends AppCompatImageView {
    public float contentWidth;
    public float contentHeight;
    public ScaleGestureDetector scaleDetector;
    public RotationGestureDetector rotateDetector;
    /**
     * Fit-and-centre matrix built in onMeasure and used as the image matrix; its entries are
     * copied into matrixValues.
     */
    public Matrix baseMatrix;
    /**
     * The nine entries of baseMatrix, refreshed by onMeasure; onDraw divides by the scale entries
     * to turn view coordinates into drawable coordinates.
     */
    public float[] matrixValues;
    public float density;
    public Context context;
    public Bitmap shapeBitmap;
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Bitmap resultBitmap;
    public Canvas resultCanvas;
    public Paint paint;
    public BitmapShader primaryShader;
    public BitmapShader secondaryShader;
    public Bitmap overlayBitmap;
    public Matrix drawMatrix;
    /**
     * Ratio of picture pixels to on-screen pixels, set in initShapes and used to size the shape
     * inside the full-size mask.
     */
    public float displayScale;
    /**
     * When true the blurred bitmap is the base and the shape shows the original; when false the
     * base is the original.
     */
    public boolean useAltSource = true;
    public boolean touchActive = false;
    /**
     * Holds the last measured height and is compared against both measured sides in onMeasure.
     */
    public int lastSize;
    public PointF lastTouchPoint;
    /**
     * Starts far off screen until onMeasure puts it in the middle of the view, where a chosen
     * shape is placed.
     */
    public PointF center = new PointF(-5000.0f, -5000.0f);
    /**
     * Shape centre in view coordinates; one-finger drags add their movement to it.
     */
    public PointF translation = new PointF(-5000.0f, -5000.0f);
    public int shapeRow = 0;
    public int shapeColumn = 6;
    /**
     * Side of the square shape bitmap in pixels, kept within 100 to 1200 by pinch scaling.
     */
    public int shapeSize;
    public int blurRadius;
    public float rotation = 0.0f;
    public float zoom = 1.0f;
    /**
     * Raw SVG resource drawn as the outline by renderShape.
     */
    public int rawResId = R.raw.b_7;
    public int viewWidth;
    public int viewHeight;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener());
        rotateDetector = new RotationGestureDetector(context, new ImageRotateListener());
        baseMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(baseMatrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new ImageTouchListener());
        setDrawingCacheEnabled(true);
    }

    /**
     * Reads ShapeBlurActivity's original and blurred bitmaps, picture size and screen size, so
     * those must be set before this call.
     */
    public final void initShapes() {
        primaryShader = new BitmapShader(ShapeBlurActivity.originalBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        secondaryShader = new BitmapShader(ShapeBlurActivity.blurredBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(primaryShader);
        // A column of -1 falls back to the first shape of the row.
        if (shapeColumn != -1) {
            shapeBitmap = BitmapFactory.decodeResource(getResources(),
                    ShapeBlurActivity.shapeThumbIds[shapeRow][shapeColumn]).copy(Bitmap.Config.ALPHA_8, true);
            sourceBitmap = BitmapFactory.decodeResource(getResources(),
                    ShapeBlurActivity.shapeThumbIds[shapeRow][shapeColumn]).copy(Bitmap.Config.ALPHA_8, true);
        } else {
            shapeBitmap = BitmapFactory.decodeResource(getResources(),
                    ShapeBlurActivity.shapeThumbIds[shapeRow][0]).copy(Bitmap.Config.ALPHA_8, true);
            sourceBitmap = BitmapFactory.decodeResource(getResources(),
                    ShapeBlurActivity.shapeThumbIds[shapeRow][0]).copy(Bitmap.Config.ALPHA_8, true);
        }
        // The shape is treated as square, so only its width is kept.
        shapeSize = shapeBitmap.getWidth();
        // The mask is made at the picture's size, as onDraw makes it, so that the canvas opens on
        // a bitmap even before the first draw.
        maskBitmap = Bitmap.createBitmap(ShapeBlurActivity.pictureWidth, ShapeBlurActivity.pictureHeight,
                Bitmap.Config.ALPHA_8);
        new Canvas(maskBitmap);
        rotation = 0.0f;
        useAltSource = true;
        resultCanvas = new Canvas();
        maskCanvas = new Canvas();
        drawMatrix = new Matrix();
        // For a landscape 3000x2000 picture on a 1080-pixel-wide screen this gives 3000/1080 ≈
        // 2.78; for a portrait picture the image view's height is the divisor.
        if (ShapeBlurActivity.pictureWidth > ShapeBlurActivity.pictureHeight) {
            displayScale = (float) ShapeBlurActivity.pictureWidth / ShapeBlurActivity.screenWidth;
        } else {
            displayScale = (float) ShapeBlurActivity.pictureHeight / ShapeBlurActivity.imageView.getHeight();
        }
    }

    /**
     * Decodes the SVG, draws it rotated by the current rotation into a square ARGB bitmap of
     * sizeDp times density pixels, and returns null if decoding or allocation fails.
     */
    public final Bitmap renderShape(Resources res, int resId, int sizeDp) {
        float pivot;
        try {
            int sizePx = (int) (sizeDp * density);
            final SVG svg;
            InputStream is = res.openRawResource(resId);
            try {
                svg = SVG.getFromInputStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
            Canvas svgCanvas = new Canvas(bitmap);
            svgCanvas.save();
            // With sizeDp 500 and density 2: sizePx is 1000, the rotation pivot is 250 in both
            // axes, and the scale is 1000/740 ≈ 1.35.
            pivot = (float) sizePx / 2.0f / density;
            svgCanvas.rotate(rotation, pivot, pivot);
            float scale = sizePx / (370.0f * density);
            svgCanvas.scale(scale, scale);
            svg.renderToCanvas(svgCanvas);
            svgCanvas.restore();
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds the composited picture on every draw and installs it as the shown bitmap, then adds
     * the outline when the border checkbox is ticked.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ShapeBlurActivity.originalBitmap != null) {
            try {
                // Copies are mutable, so the base can be drawn on without changing the shared
                // static bitmaps.
                if (useAltSource) {
                    resultBitmap = ShapeBlurActivity.blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    resultBitmap = ShapeBlurActivity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                resultCanvas.setBitmap(resultBitmap);
                // A new blank mask each draw means only the shape's current position is cut out,
                // not earlier ones.
                maskBitmap = Bitmap.createBitmap(ShapeBlurActivity.pictureWidth, ShapeBlurActivity.pictureHeight,
                        Bitmap.Config.ALPHA_8);
                maskCanvas.setBitmap(maskBitmap);
            } catch (Exception e) {
            }
            drawMatrix = new Matrix();
            drawMatrix.setScale(displayScale, displayScale);
            // The scale is applied first with the origin fixed, so the centre of the scaled shape
            // is at displayScale*shapeSize/2, and the shape turns about that point.
            drawMatrix.postRotate(rotation, (displayScale * shapeSize) / 2.0f, (displayScale * shapeSize) / 2.0f);
            // Maps the view-space centre into drawable space: with translation (540, 750), matrix
            // translation (0, 390) and scale 0.36, offset is (1500, 1000), the middle of a
            // 3000x2000 picture.
            float offsetX = (translation.x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
            float offsetY = (translation.y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];
            // Subtracting half the scaled size centres the shape on the offset instead of placing
            // its corner there.
            drawMatrix.postTranslate(offsetX - (shapeSize * displayScale) / 2.0f,
                    offsetY - (displayScale * shapeSize) / 2.0f);
            maskCanvas.drawBitmap(shapeBitmap, drawMatrix, null);
            // Drawing an alpha-only bitmap with a shader paint fills the mask's opaque pixels with
            // the shader's picture, the original, over the base copy.
            resultCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
            if (resultBitmap != null) {
                setImageBitmap(resultBitmap);
            }
        }
        // The outline goes on the result just built, the bitmap now shown, so it shows with the
        // shape.
        if (ShapeBlurActivity.borderCheckBox.isChecked()) {
            try {
                // The outline is sized to the shape as scaled into picture pixels, and renderShape
                // already applies the rotation.
                overlayBitmap = renderShape(context.getResources(), rawResId, (int) (displayScale * shapeSize));
                if (overlayBitmap == null) {
                    return;
                }
                // Only a translation is needed here because the overlay bitmap is already at
                // picture scale, and it uses the same centring offset as the mask.
                drawMatrix = new Matrix();
                float offsetX = (translation.x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
                float offsetY = (translation.y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];
                drawMatrix.postTranslate(offsetX - (shapeSize * displayScale) / 2.0f,
                        offsetY - (displayScale * shapeSize) / 2.0f);
                resultCanvas.drawBitmap(overlayBitmap, drawMatrix, null);
            } catch (OutOfMemoryError e) {
                return;
            }
        }
    }

    /**
     * Measures the view, fits the drawable inside it, centres it, and then pulls the translation
     * back so the content stays within range.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The work is skipped only when both width and height equal lastSize, and a zero-sized
        // measure returns before lastSize is updated.
        if (lastSize != viewWidth || lastSize != viewHeight) {
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }
            lastSize = viewHeight;
            if (zoom == 1.0f) {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    return;
                }
                int bitmapWidth = drawable.getIntrinsicWidth();
                int bitmapHeight = drawable.getIntrinsicHeight();
                // Uses the smaller ratio so the whole drawable fits: a 3000x2000 image in a
                // 1080x1500 view gives min(0.36, 0.75) = 0.36, a 1080x720 image, x offset 0 and y
                // offset (1500-720)/2 = 390.
                float scale = viewWidth / (float) bitmapWidth < viewHeight / (float) bitmapHeight ?
                        viewWidth / (float) bitmapWidth : viewHeight / (float) bitmapHeight;
                baseMatrix.setScale(scale, scale);
                float yTrans = (viewHeight - bitmapHeight * scale) / 2.0f;
                float xTrans = (viewWidth - bitmapWidth * scale) / 2.0f;
                baseMatrix.postTranslate(xTrans, yTrans);
                contentWidth = viewWidth - 2.0f * xTrans;
                contentHeight = viewHeight - 2.0f * yTrans;
                center = new PointF(viewWidth / 2, viewHeight / 2);
                new Rect((int) xTrans, (int) yTrans, (int) contentWidth + (int) xTrans,
                        (int) contentHeight + (int) yTrans);
                setImageMatrix(baseMatrix);
            }
            baseMatrix.getValues(matrixValues);
            float currentTransX = matrixValues[Matrix.MTRANS_X];
            float currentTransY = matrixValues[Matrix.MTRANS_Y];
            // Content size times zoom is checked against the view on each axis, and any correction
            // is post-translated onto the matrix before matrixValues is refreshed.
            float correctedTransX = clampOffset(currentTransX, viewWidth, contentWidth * zoom);
            float correctedTransY = clampOffset(currentTransY, viewHeight, contentHeight * zoom);
            if (correctedTransX != 0.0f || correctedTransY != 0.0f) {
                baseMatrix.postTranslate(correctedTransX, correctedTransY);
            }
            baseMatrix.getValues(matrixValues);
        }
    }

    // Returns the translation needed to bring the offset back into the allowed range.
    public final float clampOffset(float currentOffset, float viewBound, float contentBound) {
        float minBound;
        float maxBound;
        // Content no larger than the view may sit anywhere from 0 to the spare space, and larger
        // content may sit anywhere from its overhang to 0. For example, with view 1500, content
        // 720 and offset 900, the range is [0, 780], so it returns -120.
        if (contentBound <= viewBound) {
            minBound = 0;
            maxBound = viewBound - contentBound;
        } else {
            minBound = viewBound - contentBound;
            maxBound = 0;
        }
        if (currentOffset < minBound) {
            return -currentOffset + minBound;
        } else if (currentOffset > maxBound) {
            return -currentOffset + maxBound;
        } else {
            return 0;
        }
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    /**
     * Pinch gestures resize the shape rather than zooming the picture.
     */
    public final class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public final TouchImageView owner = TouchImageView.this;

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // A shapeSize of 300 with factor 1.2 becomes 360, and the result is then clamped to
            // 100 to 1200.
            owner.shapeSize = (int) (owner.shapeSize * scaleFactor);
            if (owner.shapeSize < 100) {
                owner.shapeSize = 100;
            } else if (owner.shapeSize > 1200) {
                owner.shapeSize = 1200;
            }
            // Rescales from the untouched sourceBitmap, so each size is made from the original
            // decode rather than a previous resample.
            owner.shapeBitmap = Bitmap.createScaledBitmap(owner.sourceBitmap, owner.shapeSize, owner.shapeSize, true);
            return true;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on delivering onScale for this gesture.
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Carries only the owner reference; the rotation math is done directly in
     * ImageTouchListener.onTouch.
     */
    public final class ImageRotateListener extends RotationGestureDetector.SimpleOnRotationGestureListener {
        public final TouchImageView owner = TouchImageView.this;
    }

    public final class ImageTouchListener implements View.OnTouchListener {
        public final TouchImageView owner = TouchImageView.this;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            int fingerCount = event.getPointerCount();
            // The scale detector sees every event, so pinch resizing, rotation and dragging can
            // all act on the same event.
            owner.scaleDetector.onTouchEvent(event);
            // Two-finger rotation: apply the angle change between the previous and current finger positions
            RotationGestureDetector detector = owner.rotateDetector;
            // Masking drops the pointer index bits so that secondary-finger down and up events
            // match the constants.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (detector.gestureInProgress) {
                if (action == MotionEvent.ACTION_MOVE) {
                    detector.updateState(event);
                    // A positive current-to-previous pressure ratio is needed. The angle change is
                    // then converted from radians to degrees: moving the finger vector from (100,
                    // 0) to (100, 100) adds 45.
                    if (detector.currentPressure / detector.previousPressure > 0.0f) {
                        owner.rotation += (float) ((Math.atan2(
                                detector.currentFingerDiffY, detector.currentFingerDiffX)
                                - Math.atan2(detector.previousFingerDiffY, detector.previousFingerDiffX))
                                * 180.0 / Math.PI);
                        // The old stored event is recycled before it is replaced, so the next move
                        // is measured from this event.
                        detector.previousEvent.recycle();
                        detector.previousEvent = MotionEvent.obtain(event);
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    detector.resetState();
                } else if (action == MotionEvent.ACTION_POINTER_UP) {
                    detector.updateState(event);
                    detector.resetState();
                }
            } else if (action != MotionEvent.ACTION_MOVE) {
                // A second finger starts tracking, and the gesture only becomes active if the
                // detector does not judge the touch sloppy.
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    detector.resetState();
                    detector.previousEvent = MotionEvent.obtain(event);
                    detector.updateState(event);
                    detector.sloppyGesture = detector.isSloppyGesture(event);
                    if (!detector.sloppyGesture) {
                        detector.gestureInProgress = true;
                    }
                }
            } else if (detector.sloppyGesture) {
                // A sloppy start is checked again on each move and becomes active once it no
                // longer counts as sloppy.
                detector.sloppyGesture = detector.isSloppyGesture(event);
                if (!detector.sloppyGesture) {
                    detector.gestureInProgress = true;
                }
            }
            PointF touchPoint = new PointF(event.getX(), event.getY());
            // A single finger moves the shape by the change since the last event; the first event
            // after a reset only records the point, so the shape does not jump.
            if (fingerCount == 1) {
                if (owner.lastTouchPoint != null) {
                    owner.translation.x += (touchPoint.x - owner.lastTouchPoint.x);
                    owner.translation.y += (touchPoint.y - owner.lastTouchPoint.y);
                }
                owner.lastTouchPoint = new PointF(touchPoint.x, touchPoint.y);
            } else {
                // Clearing the point during multi-finger touches stops a jump when one finger
                // lifts and dragging resumes.
                owner.lastTouchPoint = null;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                owner.lastTouchPoint = null;
            }
            // Every event triggers a redraw and is consumed.
            owner.invalidate();
            return true;
        }
    }
}
