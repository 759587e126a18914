// Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview), which no registry
// here serves: a small image view of our own with only the members the app calls. The crop frame
// is the largest centred frame of the mode's ratio; it is drawn over the image, not dragged.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps the loaded bitmap and a copy turned by the running rotation, which is kept in 0 to 359 and
 * reset whenever a new bitmap is set. The mode or custom ratio sets ratioX:ratioY, and frameRect
 * takes from it the centred frame that onDraw outlines through the image matrix and
 * getCroppedBitmap cuts out. Only CIRCLE masks the cut to an ellipse, leaving the rest clear;
 * CIRCLE_SQUARE outlines a circle but returns the square.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FIT_IMAGE, RATIO_4_3, RATIO_3_4, SQUARE, RATIO_16_9, RATIO_9_16, FREE, CIRCLE, CIRCLE_SQUARE
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        public final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    public Bitmap source;
    public Bitmap rotated;
    public int rotation;
    public CropMode cropMode = CropMode.SQUARE;
    // The frame's ratio; 0 takes the whole image (free and fit).
    public int ratioX = 1;
    public int ratioY = 1;
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3.0f);
        framePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        rotation = 0;
        rotated = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        int[] ratio;
        switch (mode) {
            case RATIO_4_3: ratio = new int[]{4, 3}; break;
            case RATIO_3_4: ratio = new int[]{3, 4}; break;
            case RATIO_16_9: ratio = new int[]{16, 9}; break;
            case RATIO_9_16: ratio = new int[]{9, 16}; break;
            case SQUARE: case CIRCLE: case CIRCLE_SQUARE: ratio = new int[]{1, 1}; break;
            default: ratio = new int[]{0, 0};
        }
        ratioX = ratio[0];
        ratioY = ratio[1];
        invalidate();
    }

    /** A rectangular frame of ratio x:y. */
    public void setCustomRatio(int x, int y) {
        cropMode = null;
        ratioX = x;
        ratioY = y;
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (source == null) {
            return;
        }
        rotation = ((rotation + degrees.degrees) % 360 + 360) % 360;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        super.setImageBitmap(rotated);
    }

    /** The frame in the rotated image's pixels. */
    public Rect frameRect() {
        int w = rotated.getWidth();
        int h = rotated.getHeight();
        if (ratioX == 0) {
            return new Rect(0, 0, w, h);
        }
        int fw = w;
        int fh = h;
        if ((long) w * ratioY > (long) h * ratioX) {
            fw = Math.max(1, h * ratioX / ratioY);
        } else {
            fh = Math.max(1, w * ratioY / ratioX);
        }
        int left = (w - fw) / 2;
        int top = (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    public Bitmap getCroppedBitmap() {
        if (rotated == null) {
            return null;
        }
        Rect frame = frameRect();
        Bitmap cropped = Bitmap.createBitmap(rotated, frame.left, frame.top, frame.width(), frame.height());
        if (cropMode != CropMode.CIRCLE) {
            return cropped;
        }
        // The circle: what lies outside it is left clear.
        Bitmap circle = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(0, 0, frame.width(), frame.height(), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotated == null) {
            return;
        }
        RectF frame = new RectF(frameRect());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        if (cropMode == CropMode.CIRCLE || cropMode == CropMode.CIRCLE_SQUARE) {
            canvas.drawOval(frame, framePaint);
        } else {
            canvas.drawRect(frame, framePaint);
        }
    }
}
