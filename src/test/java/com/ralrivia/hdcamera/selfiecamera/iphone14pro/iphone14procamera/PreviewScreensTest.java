/*
 * Robolectric tests for the image and video preview screens, each started with a file path in the
 * "path" extra. writeImage makes one solid 40x30 PNG that both screens are given; the video screen
 * takes it too, because the shadow VideoView only records the URI and the play state. The tests
 * call the screens' public handlers directly with a null View, as their buttons would, and check
 * display, the empty state without a path, the share choosers, the copy into the media store, and
 * the home and close actions.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewScreensTest {

    /**
     * Every call writes over the same "shot.png" in the app's files directory.
     */
    private static File writeImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A null file leaves the "path" extra out, which is how the empty-screen test starts both
     * screens.
     */
    private static <T extends Activity> T start(Class<T> type, File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (file != null) {
            intent.putExtra("path", file.getAbsolutePath());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void imagePreviewShowsTheFile() throws Exception {
        PreviewImageActivity activity = start(PreviewImageActivity.class, writeImage());
        // The drawable's width matches the 40-pixel bitmap that was written.
        assertEquals(40, activity.imageView.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void videoPreviewPlaysTheFileOncePrepared() throws Exception {
        File file = writeImage();
        PreviewVideoActivity activity = start(PreviewVideoActivity.class, file);
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(file.getAbsolutePath(), video.getVideoURIString());
        // The shadow view never prepares by itself, so the test calls the prepared listener; the
        // screen must then hide its progress bar and start the video.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void screensWithoutPathStayEmpty() {
        assertNull(start(PreviewImageActivity.class, null).imageView.getDrawable());
        // Without a path, no image is set and no video URI is given.
        assertNull(shadowOf(start(PreviewVideoActivity.class, null).videoView).getVideoURIString());
    }

    @Test
    public void shareButtonsStartChoosersWithTheContentUri() throws Exception {
        // Only the last share target's package is installed in the shadow package manager before
        // the shares run.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        File file = writeImage();
        // Both screens offer the same four share methods taking a View, so one reflective loop
        // covers both classes.
        for (Class<? extends Activity> type : new Class[]{PreviewImageActivity.class, PreviewVideoActivity.class}) {
            Activity activity = start(type, file);
            String[] methods = {"more", "whatsapp", "facebook", "instagram"};
            // The null for "more" means that share names no target package.
            String[] packages = {null, "com.whatsapp", "com.facebook.katana", "com.instagram.android"};
            for (int i = 0; i < methods.length; i++) {
                type.getMethod(methods[i], View.class).invoke(activity, (View) null);
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The chooser wraps the share intent under EXTRA_INTENT; the stream it carries
                // must be a content URI whose path ends with the file name.
                Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
                assertEquals("content", uri.getScheme());
                assertTrue(uri.getPath().endsWith("shot.png"));
                assertEquals(packages[i], share.getPackage());
            }
        }
    }

    @Test
    public void downloadCopiesTheFileIntoTheMediaStore() throws Exception {
        // register installs the test media-store provider, which records each inserted
        // ContentValues in inserted and each file written in files.
        MediaStoreProvider.register();
        File file = writeImage();
        start(PreviewImageActivity.class, file).download(null);
        start(PreviewVideoActivity.class, file).download(null);
        assertEquals(2, MediaStoreProvider.files.size());
        // Only the first insert, made by the image screen, has its MIME type checked.
        assertEquals("image/jpeg", MediaStoreProvider.inserted.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        for (File stored : MediaStoreProvider.files) {
            // Each stored copy holds exactly the source file's bytes.
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored.toPath()));
        }
    }

    @Test
    public void homeOpensTheHomeScreenAndCloseFinishes() throws Exception {
        PreviewVideoActivity activity = start(PreviewVideoActivity.class, writeImage());
        // Home and close also take a View and are called with null.
        activity.Home(null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.close(null);
        assertTrue(activity.isFinishing());
        // Finishing leaves the videoView field set.
        assertNotNull(activity.videoView);
    }
}
