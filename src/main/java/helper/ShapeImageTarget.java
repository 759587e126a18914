package helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.ShapeBlurActivity;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.shapeblur.TouchImageView;

/**
 * Receives the picture the shape blur screen works on (the default one, a gallery pick or a
 * camera photo): keeps it and its blurred copy, shows the blurred copy and sets the shape up on it.
 */
public final class ShapeImageTarget extends CustomTarget<Bitmap> {
    public final ShapeBlurActivity activity;

    public ShapeImageTarget(ShapeBlurActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        // Kept in static fields that the rest of the shape blur screen reads.
        ShapeBlurActivity.originalBitmap = bitmap;
        TouchImageView imageView = ShapeBlurActivity.imageView;
        // The slider's value plus one is the blur radius, as BlurSeekBarListener maps it; BlurTask
        // reads it from here, so a slider let go without a move blurs at this radius too.
        imageView.blurRadius = ShapeBlurActivity.blurSeekBar.getProgress() + 1;
        ShapeBlurActivity.blurredBitmap = ShapeBlurActivity.blurBitmap(activity, bitmap, imageView.blurRadius);
        ShapeBlurActivity.pictureWidth = bitmap.getWidth();
        ShapeBlurActivity.pictureHeight = bitmap.getHeight();
        imageView.setImageBitmap(ShapeBlurActivity.blurredBitmap);
        // Runs last, after the image and the picture's size are all set.
        imageView.initShapes();
    }

    @Override
    public final void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
