/*
 * Checks that the edit screen shows the bitmap in SharedData.croppedBitmap itself, and that its
 * save button writes that bitmap to a file and hands the path to the image preview. With no
 * bitmap, save starts nothing.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import utils.SharedData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    @Test
    public void saveWritesTheCroppedPictureAndOpensThePreview() {
        SharedData.croppedBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        // assertSame: the view holds the very bitmap object that was handed over.
        assertSame(SharedData.croppedBitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
        activity.findViewById(R.id.editSave).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        // The path extra is decoded back from disk, and the 60x40 size shows the picture was
        // written whole.
        Bitmap saved = BitmapFactory.decodeFile(preview.getStringExtra("path"));
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void nothingToSaveOpensNothing() {
        // The bitmap is static, so it is cleared here to be sure no earlier test's picture is left
        // over.
        SharedData.croppedBitmap = null;
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        activity.findViewById(R.id.editSave).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
