package listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.CameraActivity;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.CropActivity;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.R;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.camerapack.CameraView;

import utils.SharedData;

import java.io.File;

/**
 * Capture (the live frame) and save (the picture being edited): both write the effect's result
 * as a JPEG and go on to the crop screen.
 */
public final class CaptureClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final MediaActionSound shutterSound;
    public final View flashView;

    public CaptureClickListener(CameraActivity activity, MediaActionSound shutterSound, View flashView) {
        this.activity = activity;
        this.shutterSound = shutterSound;
        this.flashView = flashView;
    }

    @Override
    public final void onClick(View view) {
        CameraView cameraView = CameraActivity.cameraView;
        // The save button uses the picture being edited; any other view, such as the capture
        // button, uses the live frame.
        Bitmap source = view.getId() == R.id.save ? cameraView.loadedPhoto : cameraView.frame;
        // No frame has come yet, or nothing is being edited: there is nothing to save.
        if (source == null) {
            return;
        }
        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        flashView.setAlpha(1.0f);
        flashView.setVisibility(View.VISIBLE);
        // The flash starts fully opaque and fades out over 300 ms. It is set GONE at the end so it
        // stops covering the preview.
        flashView.animate().alpha(0.0f).setDuration(300L).withEndAction(() -> flashView.setVisibility(View.GONE));

        // The directory may not exist yet. If it already exists, mkdirs returns false, which is
        // ignored.
        activity.saveDirectory.mkdirs();
        // A picked picture's name is kept with a time after it, so the picked file is never
        // written over.
        String stamp = String.valueOf(System.currentTimeMillis());
        String name = CameraActivity.savedFileName != null ? CameraActivity.savedFileName + "_" + stamp : "IMG_" + stamp;
        // The effect is applied to the source. The crop screen opens only if the JPEG was written.
        if (activity.saveBitmap(new File(activity.saveDirectory, name + ".jpg"), cameraView.render(source))) {
            // This tells the crop screen to read the picture from the camera's saved file.
            SharedData.imageSource = "DSLRCamera";
            activity.startActivity(new Intent(activity, CropActivity.class));
        }
    }
}
