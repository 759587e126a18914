/*
 * Runs a camera screen that can also edit a picked photo, both shown through one CameraView.
 * onCreate binds the views, sets default slider values and wires listeners. Every slider change
 * goes through updatePreview, which maps the four progress values onto CameraView's focus
 * position, blur, range and saturation fields. It also switches the buttons between live-camera
 * mode and loaded-photo mode. A photo picked through GET_CONTENT is decoded into the CameraView,
 * and its folder and base name are kept for saveBitmap. The camera is released in onPause and
 * reopened in onResume only when no photo is loaded.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.camerapack.CameraView;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.camerapack.OverlayView;

import listeners.CameraGestureListener;
import listeners.CameraScaleListener;
import listeners.CameraTouchListener;
import listeners.CaptureClickListener;
import listeners.SeekBarGestureListener;
import listeners.SeekBarTouchListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate; being static, it holds whichever activity instance was created last,
     * and is null before any onCreate.
     */
    public static CameraView cameraView;
    /**
     * Set by saveBitmap to the target file before the write is attempted, so it names the last
     * file tried even when that write failed.
     */
    public static File savedFile;
    /**
     * Base name, without extension, of the picked image; null when no photo was picked, the picked
     * file's folder was not writable, or the photo was closed.
     */
    public static String savedFileName = null;
    /**
     * Flips on every camera switch; the 180-degree turn in onClick is applied only on the switch
     * that sets it to true, so every second switch.
     */
    public static boolean switched = false;
    /**
     * Computed once when the class loads; both the initial save folder and the fallback after
     * close or a new pick.
     */
    public static File dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /**
     * Replaced with the picked file's parent folder when that folder exists and is writable, and
     * reset to DCIM otherwise.
     */
    public File saveDirectory = dcimDirectory;

    /**
     * Static so they are reachable through the class; updatePreview reads their progress scaled by
     * 0.001.
     */
    public static SeekBar blurBar;
    public static SeekBar positionBar;
    public static SeekBar rangeBar;
    public static SeekBar saturationBar;

    public FrameLayout cameraContainer;
    public ImageView closeButton;
    public ImageView cameraSwitchButton;
    public ImageView cameraRotateButton;
    /**
     * The fade currently running on the overlay, or null when none is running.
     */
    public AlphaAnimation fadeAnimation;
    public LinearLayout seekLayout;
    public LinearLayout titleLayout;
    public LinearLayout panelsLayout;
    public OverlayView overlayView;
    public MediaActionSound shutterSound;
    public ImageView openButton;
    public TextView positionLabel;
    public TextView rangeLabel;
    public TextView saturationLabel;
    public TextView blurLabel;
    public ImageView rotateButton;

    /**
     * Finishes a release fade by marking overlayActive false and restoring visibility and half
     * alpha, so the next press shows the overlay at once. Only the fade started on ACTION_UP
     * carries this listener.
     */
    public final class OverlayFadeListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationEnd(Animation animation) {
            overlayView.setVisibility(View.VISIBLE);
            cameraView.overlayActive = false;
            overlayView.setAlpha(0.5f);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Calls updatePreview on every progress change, whether user-driven or set in code, since
     * fromUser is ignored.
     */
    public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePreview();
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Resets all four bars to hidden and all four labels to white, so each tab case in onClick can
     * then show exactly one bar and highlight its label.
     */
    public final void hideSeekBars() {
        positionBar.setVisibility(View.GONE);
        blurBar.setVisibility(View.GONE);
        rangeBar.setVisibility(View.GONE);
        saturationBar.setVisibility(View.GONE);
        positionLabel.setTextColor(getResources().getColor(R.color.white));
        rangeLabel.setTextColor(getResources().getColor(R.color.white));
        saturationLabel.setTextColor(getResources().getColor(R.color.white));
        blurLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Resolves a picked content Uri to a file path in two queries. The first reads column 0 of the
     * first row and keeps the text after the last colon, e.g. "image:42" gives "42". With no
     * colon, lastIndexOf returns -1 and the whole string is kept. The second looks up that _ID
     * among external images and returns its DATA column. An empty result makes getString throw,
     * which onActivityResult catches.
     */
    public final String getRealPath(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String documentId = cursor.getString(0);
        String id = documentId.substring(documentId.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, android.provider.MediaStore.Images.Media._ID + " = ? ", new String[]{id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Drives the overlay from a touch stream: it is held visible while the finger is down and
     * faded after release. Other actions such as MOVE leave it unchanged.
     */
    public final void handleOverlayTouch(MotionEvent event) {
        // ACTION_DOWN cancels any running fade, detaching the listener first so
        // its onAnimationEnd cannot clear overlayActive, then shows the overlay at half alpha.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (fadeAnimation != null) {
                fadeAnimation.setAnimationListener(null);
                fadeAnimation.cancel();
                fadeAnimation = null;
            }
            overlayView.clearAnimation();
            overlayView.setAlpha(0.5f);
            overlayView.setVisibility(View.VISIBLE);
            cameraView.overlayActive = true;
        }
        // ACTION_UP starts a fresh 500 ms fade from 0.5 to 0 alpha, and
        // OverlayFadeListener resets the state when the fade ends.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (fadeAnimation != null) {
                fadeAnimation.setAnimationListener(null);
                fadeAnimation.cancel();
                fadeAnimation = null;
            }
            overlayView.clearAnimation();
            fadeAnimation = new AlphaAnimation(0.5f, 0.0f);
            fadeAnimation.setDuration(500L);
            fadeAnimation.setStartOffset(0L);
            fadeAnimation.setAnimationListener(new OverlayFadeListener());
            overlayView.startAnimation(fadeAnimation);
        }
    }

    /**
     * Overwrites the file, since append is false, with a quality-100 JPEG. It then broadcasts a
     * media-scanner request so the new image is indexed. Any exception is printed and turned into
     * a false return.
     */
    public final boolean saveBitmap(File file, Bitmap bitmap) {
        logMessage(file.toString());
        Log.i("DSLR", String.valueOf(file));
        savedFile = file;
        try {
            FileOutputStream outputStream = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            Intent mediaScannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScannerIntent.setData(Uri.fromFile(file));
            sendBroadcast(mediaScannerIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With a loaded photo, the bitmap is replaced by a copy turned 90 degrees. In live mode, the
     * static rotationDegrees grows by 90 with no wrap, so four presses leave 360.
     */
    public final void rotatePhoto() {
        if (cameraView.loadedPhoto == null || cameraView.photoBitmap == null) {
            CameraView.rotationDegrees += 90;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            cameraView.setBitmap(Bitmap.createBitmap(cameraView.photoBitmap, 0, 0, cameraView.photoBitmap.getWidth(), cameraView.photoBitmap.getHeight(), matrix, false));
        }
    }

    public final void updatePreview() {
        // Scale seek bar progress into the filter parameters of the camera view.
        cameraView.focusPosition = (positionBar.getProgress() * 0.001f * 2.0f) - 1.0f;
        // The default 500 gives 500*0.001/4 = 0.125.
        cameraView.blurAmount = (blurBar.getProgress() * 0.001f) / 4.0f;
        // The default 100 gives 0.1.
        cameraView.focusRange = rangeBar.getProgress() * 0.001f;
        // The default 500 gives 1.0, so the default slider sits at the neutral-looking middle of a
        // 0..2 scale.
        cameraView.saturation = (saturationBar.getProgress() * 0.001f) * 2.0f;
        overlayView.invalidate();
        // Photo mode shows close, rotate and save, and hides camera rotate, camera switch and
        // capture. Live mode shows the reverse set.
        if (cameraView.loadedPhoto != null) {
            closeButton.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
            cameraRotateButton.setVisibility(View.GONE);
            cameraSwitchButton.setVisibility(View.GONE);
            findViewById(R.id.save).setVisibility(View.VISIBLE);
            findViewById(R.id.photo).setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
            cameraRotateButton.setVisibility(View.VISIBLE);
            cameraSwitchButton.setVisibility(View.VISIBLE);
            findViewById(R.id.photo).setVisibility(View.VISIBLE);
            findViewById(R.id.save).setVisibility(View.GONE);
        }
        // A redraw is requested here only for a loaded photo; in live mode no render is requested
        // from this method.
        if (cameraView.loadedPhoto != null) {
            cameraView.requestRender();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath;
        String fileName;
        Bitmap bitmap;
        InputStream inputStream;
        Log.i("TiltShiftCam", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 finishes this activity with RESULT_OK, whatever the result code.
        if (requestCode == 111) {
            setResult(RESULT_OK);
            finish();
        }
        // Request code 7 matches the GET_CONTENT picker started in onClick.
        // The decoded bitmap becomes the loaded photo. Save location falls back to DCIM before the
        // picked file's folder is tried.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            try {
                Log.i("TiltShiftCam", "onActivityResult: " + data.getDataString());
                // openInputStream throws FileNotFoundException for an unreadable Uri, caught
                // below, and then no bitmap is set.
                inputStream = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // Loading the photo first means a failure in the path lookup below still leaves
                // the photo shown, only without its folder and name.
                cameraView.setBitmap(bitmap);
                saveDirectory = dcimDirectory;
                savedFileName = null;
                // Remember the picked image's folder and base name for later saves.
                try {
                    logMessage(data.toString());
                    Uri contentUri = data.getData();
                    logMessage(contentUri.toString());
                    filePath = getRealPath(contentUri);
                    File file = new File(filePath);
                    logMessage(file.toString());
                    File parentFile = file.getParentFile();
                    logMessage(parentFile.toString());
                    // All three checks must pass; otherwise saves stay in DCIM with no base name.
                    if (file.exists() && parentFile.isDirectory() && parentFile.canWrite()) {
                        saveDirectory = parentFile;
                        fileName = file.getName();
                        // Strips the extension, e.g. "IMG_1.jpg" gives "IMG_1". The i > 0 test
                        // keeps a name such as ".hidden" whole instead of making it empty.
                        int i = fileName.lastIndexOf(".");
                        if (i > 0) {
                            fileName = fileName.substring(0, i);
                        }
                        savedFileName = fileName;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Runs for every result, including a cancelled pick, so the buttons always match whether a
        // photo is loaded.
        updatePreview();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onClick(View view) {
        // One animation object is built per click. It slides a view from 200 pixels below into
        // place, and only the settings and tab cases start it.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
        switch (view.getId()) {
            case R.id.camera_Rotate:
                rotatePhoto();
                return;
            case R.id.camera_Switch:
                // The old camera is released before the next index is opened, so the two are never
                // held together.
                CameraView.cameraIndex++;
                cameraView.releaseCamera();
                cameraView.openCamera();
                // A second switch only clears the flag and skips the 180-degree turn, so two
                // switches leave orientation as it was.
                if (switched) {
                    switched = false;
                    return;
                }
                switched = true;
                // A loaded photo is turned by a rotated bitmap copy, while live mode adds 180 to
                // the static rotationDegrees instead.
                if (cameraView.loadedPhoto != null && cameraView.photoBitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180.0f);
                    cameraView.setBitmap(Bitmap.createBitmap(cameraView.photoBitmap, 0, 0, cameraView.photoBitmap.getWidth(), cameraView.photoBitmap.getHeight(), matrix, false));
                    return;
                } else {
                    CameraView.rotationDegrees += 180;
                    return;
                }
            case R.id.close:
                // Closing ends the editing, back to the live camera, and drops the picked folder
                // and name, so later saves go back to DCIM with no base name.
                cameraView.setBitmap(null);
                saveDirectory = dcimDirectory;
                savedFileName = null;
                updatePreview();
                return;
            case R.id.open:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                startActivityForResult(intent, 7);
                return;
            case R.id.rotate:
                rotatePhoto();
                return;
            // Shows both panel layouts and slides seekLayout up over 500 ms. fillAfter keeps it at
            // its final position after the slide.
            case R.id.setting:
                panelsLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                animation.setDuration(500L);
                animation.setFillAfter(true);
                seekLayout.startAnimation(animation);
                return;
            // Each tab follows the same steps. It hides all bars, shows its own bar, highlights
            // its label, colours the panel and slides the panel up.
            case R.id.tv_Position:
                hideSeekBars();
                positionBar.setVisibility(View.VISIBLE);
                positionLabel.setTextColor(getResources().getColor(R.color.custom_main));
                animation.setDuration(500L);
                animation.setFillAfter(true);
                panelsLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                panelsLayout.startAnimation(animation);
                return;
            case R.id.tv_Blur:
                hideSeekBars();
                blurBar.setVisibility(View.VISIBLE);
                blurLabel.setTextColor(getResources().getColor(R.color.custom_main));
                animation.setDuration(500L);
                animation.setFillAfter(true);
                panelsLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                panelsLayout.startAnimation(animation);
                return;
            case R.id.tv_Range:
                hideSeekBars();
                rangeBar.setVisibility(View.VISIBLE);
                rangeLabel.setTextColor(getResources().getColor(R.color.custom_main));
                animation.setDuration(500L);
                animation.setFillAfter(true);
                panelsLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                panelsLayout.startAnimation(animation);
                return;
            case R.id.tv_Saturation:
                hideSeekBars();
                saturationBar.setVisibility(View.VISIBLE);
                saturationLabel.setTextColor(getResources().getColor(R.color.custom_main));
                animation.setDuration(500L);
                animation.setFillAfter(true);
                panelsLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                panelsLayout.startAnimation(animation);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraView = findViewById(R.id.cameraView);
        cameraContainer = findViewById(R.id.camera_container);
        overlayView = findViewById(R.id.overlayView);
        seekLayout = findViewById(R.id.seek);
        panelsLayout = findViewById(R.id.ll_Seek_Panels);
        titleLayout = findViewById(R.id.ll_Seek_Title);
        positionBar = findViewById(R.id.sb_Position);
        blurBar = findViewById(R.id.sb_Blur);
        rangeBar = findViewById(R.id.sb_Range);
        saturationBar = findViewById(R.id.sb_Saturation);
        // Defaults are set before listeners are attached, so these calls trigger no updatePreview;
        // the explicit call near the end of onCreate applies them.
        positionBar.setProgress(450);
        blurBar.setProgress(500);
        rangeBar.setProgress(100);
        saturationBar.setProgress(500);
        // Each bar gets its own SeekBarListener instance, although all of them just call
        // updatePreview.
        SeekBar[] seekBars = {blurBar, positionBar, rangeBar, saturationBar};
        for (int i = 0; i < 4; i++) {
            seekBars[i].setOnSeekBarChangeListener(new SeekBarListener());
        }
        positionLabel = findViewById(R.id.tv_Position);
        rangeLabel = findViewById(R.id.tv_Range);
        saturationLabel = findViewById(R.id.tv_Saturation);
        blurLabel = findViewById(R.id.tv_Blur);
        positionLabel.setOnClickListener(this);
        rangeLabel.setOnClickListener(this);
        saturationLabel.setOnClickListener(this);
        blurLabel.setOnClickListener(this);
        SeekBar[] seekBarArray = {blurBar, positionBar, rangeBar, saturationBar};
        for (int i = 0; i < 4; i++) {
            SeekBar seekBar = seekBarArray[i];
            // A one-element array gives the touch listener and gesture listener of this bar a
            // shared mutable flag, one per bar.
            boolean[] isTouching = {false};
            // seekBar.getProgress() here reads the default set above, so that value is what the
            // gesture listener is given.
            seekBar.setOnTouchListener(new SeekBarTouchListener(this, isTouching, new GestureDetector(new SeekBarGestureListener(seekBar, seekBar.getProgress(), isTouching))));
        }
        shutterSound = new MediaActionSound();
        // The shutter click is preloaded so capture plays without delay.
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
        // A single capture listener serves both the capture button and the save button.
        CaptureClickListener captureListener = new CaptureClickListener(this, shutterSound, findViewById(R.id.flashView));
        findViewById(R.id.photo).setOnClickListener(captureListener);
        findViewById(R.id.save).setOnClickListener(captureListener);
        openButton = findViewById(R.id.open);
        openButton.setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);
        // Camera touches go through one listener that also holds a pinch detector and a gesture
        // detector.
        cameraView.setOnTouchListener(new CameraTouchListener(this, new ScaleGestureDetector(this, new CameraScaleListener()), new GestureDetector(this, new CameraGestureListener())));
        overlayView.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.gallery1).into(openButton);
        cameraRotateButton = findViewById(R.id.camera_Rotate);
        cameraSwitchButton = findViewById(R.id.camera_Switch);
        cameraRotateButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        // Applies the default slider values and sets the live-mode buttons before any slider is
        // touched.
        updatePreview();
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
    }

    @Override
    public final void onDestroy() {
        // The shutter sound is loaded once in onCreate, so it is released once, with the screen.
        shutterSound.release();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // The camera is released on every pause and the time of the pause is stored under
        // "starttime" in this activity's private preferences.
        Log.i("TiltShiftCam", "onPause");
        cameraView.releaseCamera();
        getPreferences(MODE_PRIVATE).edit().putLong("starttime", System.currentTimeMillis()).apply();
        super.onPause();
    }

    @Override
    public final void onResume() {
        Log.i("TiltShiftCam", "onResume");
        super.onResume();
        // The camera is reopened only in live mode. A loaded photo keeps the camera closed until
        // close is pressed.
        if (cameraView.loadedPhoto == null) {
            cameraView.openCamera();
        }
        // Preview starts only if the static camera field is non-null after the open attempt.
        if (CameraView.camera != null) {
            cameraView.startPreview();
        }
    }

    /**
     * Writes the message at info level under the "DSLR" tag.
     */
    public final void logMessage(String message) {
        Log.i("DSLR", message);
    }
}
