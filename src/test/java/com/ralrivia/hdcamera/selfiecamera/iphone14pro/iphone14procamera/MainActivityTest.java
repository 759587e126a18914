/*
 * Checks that each home entry shows its label and that clicking it opens its screen, and that a
 * gallery pick goes on to the crop screen with the picked URI and the gallery source set.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import utils.SharedData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String opened(ShadowActivity shadow) {
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Three parallel arrays, matched by index.
        int[] ids = {R.id.cameraEntry, R.id.shapeBlurEntry, R.id.photoMusicEntry};
        String[] labels = {"Camera", "Shape blur", "Photo with music"};
        Class<?>[] screens = {CameraActivity.class, ShapeBlurActivity.class, PhotoMusicActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], label(activity, ids[i]));
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round reads the screen
            // that the click just opened.
            assertEquals(screens[i].getName(), opened(shadow));
        }
    }

    @Test
    public void galleryPickGoesToTheCrop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.galleryEntry).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Plays back the picker's result as if a picture with media id 7 had been chosen.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.toString(), crop.getStringExtra("image_Uri"));
        // assertSame compares identity; string literals that are compile-time constants are
        // interned, so the same literal in the app's code passes.
        assertSame("DSLRGallery", SharedData.imageSource);
    }
}
