/*
 * Runs the crop screen under Robolectric for both sources SharedData names: "DSLRGallery", which
 * reads an image_Uri extra, and "DSLRCamera", which reads CameraActivity.savedFile. It checks the
 * picture shown, the crop sizes each shape button and rotation give, that Done hands a picture
 * fitted to the display to the edit screen, and how back and a picture that cannot be opened
 * finish the screen.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import utils.SharedData;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * Every call rewrites the same crop.png with a flat colour, so a corner pixel can be told
     * apart from one the circle left clear.
     */
    private static File picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF336699);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the crop on a gallery picture of the given size. */
    private static CropActivity gallery(int width, int height) throws Exception {
        // The source is set before the activity is built, since it is read while the screen is
        // created.
        SharedData.imageSource = "DSLRGallery";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image_Uri", Uri.fromFile(picture(width, height)).toString());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private static void assertCrop(CropActivity activity, int id, int width, int height) {
        activity.findViewById(id).performClick();
        Bitmap cropped = activity.cropImageView.getCroppedBitmap();
        assertEquals(width, cropped.getWidth());
        assertEquals(height, cropped.getHeight());
    }

    @Test
    public void eachSourceShowsItsPicture() throws Exception {
        // A gallery picture is shown at its own size, 200 pixels wide.
        assertEquals(200, gallery(200, 100).cropImageView.getDrawable().getIntrinsicWidth());
        // The camera's picture is fitted to the display's width.
        SharedData.imageSource = "DSLRCamera";
        // The camera's 200x100 picture is scaled to the display's width and keeps its 2:1 shape,
        // so its height is half that width.
        CameraActivity.savedFile = picture(200, 100);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, activity.cropImageView.getDrawable().getIntrinsicWidth());
        assertEquals(metrics.widthPixels / 2, activity.cropImageView.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void modesAndRotationsChangeTheCrop() throws Exception {
        CropActivity activity = gallery(200, 100);
        // The starting crop on the 200x100 picture is 100 wide.
        assertEquals(100, activity.cropImageView.getCroppedBitmap().getWidth());
        // A 16:9 frame is limited by the height of 100, so its width is 100 times 16/9, 177.7,
        // kept as 177.
        assertCrop(activity, R.id.button16_9, 177, 100);
        // After a right turn the picture is 100 wide, so the 16:9 frame is limited by the width:
        // 100 times 9/16, 56.25, kept as 56.
        assertCrop(activity, R.id.buttonRotateRight, 100, 56);
        assertCrop(activity, R.id.buttonCustom, 100, 71);
        // Once the picture is upright again, the custom frame is wider than it is tall, 140 by
        // 100.
        assertCrop(activity, R.id.buttonRotateLeft, 140, 100);
        // A free crop covers the whole picture, 200 by 100.
        assertCrop(activity, R.id.buttonFree, 200, 100);
        assertCrop(activity, R.id.buttonCircle, 100, 100);
        // The circle leaves its corners clear; circle-square crops the whole square.
        assertEquals(0, activity.cropImageView.getCroppedBitmap().getPixel(0, 0));
        assertCrop(activity, R.id.buttonShowCircleButCropAsSquare, 100, 100);
        assertEquals(0xFF336699, activity.cropImageView.getCroppedBitmap().getPixel(0, 0));
    }

    @Test
    public void doneHandsTheEditorAPictureFittedToTheDisplay() throws Exception {
        // A large 2:1 picture with a free crop, so Done must scale it down to fit.
        CropActivity activity = gallery(1600, 800);
        activity.findViewById(R.id.buttonFree).performClick();
        activity.findViewById(R.id.buttonDone).performClick();
        Bitmap handed = SharedData.croppedBitmap;
        assertTrue(handed.getWidth() <= activity.getWindowManager().getDefaultDisplay().getWidth());
        // The handed picture keeps its 2:1 shape and is no wider than the display.
        assertEquals(handed.getWidth(), 2 * handed.getHeight());
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Done also finishes the crop screen, so back from the editor does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeOpenedClosesTheCrop() {
        SharedData.imageSource = "DSLRGallery";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image_Uri", "content://media/external/images/media/404");
        assertTrue(Robolectric.buildActivity(CropActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void toolbarBackOnlyFinishesWhileSystemBackGoesHome() throws Exception {
        CropActivity activity = gallery(20, 10);
        // The toolbar's back button finishes the screen and starts nothing, while the system back
        // starts MainActivity.
        activity.findViewById(R.id.Iv_back_crop).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity = gallery(20, 10);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
