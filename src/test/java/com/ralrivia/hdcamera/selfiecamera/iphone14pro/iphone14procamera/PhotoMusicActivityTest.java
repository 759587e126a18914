/*
 * Robolectric tests for the photo-and-music screen, which takes a picture from the camera or the
 * gallery and a song from the song picker, then hands both to the loading screen. The controller
 * field has already run setup, so each test starts with a created, started and resumed activity.
 * The helpers drive the image-source dialog, read the width of the bitmap shown, put a chosen song
 * on the application-wide selectedMusic field, and read the class of the next started screen.
 * Tests share state with the activity through its selectedBitmap, player and binding fields.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import audio.MusicInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMusicActivityTest {
    /**
     * JUnit makes a new test-class instance per test, so this field initializer gives every test
     * its own freshly set-up activity.
     */
    private final ActivityController<PhotoMusicActivity> controller = Robolectric.buildActivity(PhotoMusicActivity.class).setup();
    private final PhotoMusicActivity activity = controller.get();

    /**
     * Clicks the image picker, clicks the given row of the dialog it opened, and returns the next
     * start-for-result request, or null when the row started nothing; row 0 is the camera, row 1
     * the gallery and row 2 starts nothing.
     */
    private IntentForResult pickFromDialog(int item) {
        activity.binding.imgPicker.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The cast assumes the image view holds a BitmapDrawable, which is how the activity shows both
     * camera and gallery pictures.
     */
    private int shownWidth() {
        return ((BitmapDrawable) activity.binding.image.getDrawable()).getBitmap().getWidth();
    }

    /**
     * The activity reads the song from MyApplication.instance rather than from the result intent,
     * which is why the tests deliver an empty Intent as the picker's result.
     */
    private void pickMusic(String path) {
        MusicInfo music = new MusicInfo();
        music.filePath = path;
        MyApplication.instance.selectedMusic = music;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call sees the next screen
     * started, or null once none is left.
     */
    private String startedScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void dialogTakesThePictureFromCameraOrGallery() throws Exception {
        IntentForResult camera = pickFromDialog(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // A camera that answers without a thumbnail changes nothing.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertNull(activity.selectedBitmap);
        // The thumbnail is 16x12, so a shown width of 16 proves the "data" extra itself is
        // displayed.
        Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, thumbnail);
        assertEquals(16, shownWidth());

        IntentForResult gallery = pickFromDialog(1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(2, gallery.requestCode);
        // Robolectric's media store answers getBitmap with a 100x100 picture.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(100, shownWidth());

        // The third row closes the dialog and starts nothing.
        assertNull(pickFromDialog(2));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pickedSongPlaysWhileTheScreenIsVisible() {
        Uri song = Uri.parse("/music/song.mp3");
        // Gives the shadow player a 3000 ms duration for this song's data source, so the activity
        // can set and prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.binding.musicPicker.performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Song_0001_GalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(101, picker.requestCode);
        // The result arrives while the screen is paused, as it would behind the picker; the song
        // must start on the following resume, not at delivery.
        controller.pause();
        pickMusic(song.toString());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        assertTrue(activity.player.isPlaying());
        controller.pause();
        assertFalse(activity.player.isPlaying());
        // A song picked again replaces the player, and the screen's end releases the last one.
        MediaPlayer first = activity.player;
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
    }

    @Test
    public void saveSaysWhatIsMissingAndStartsNothing() {
        // The image is checked before the music, so with neither chosen the toast asks for the
        // image.
        activity.binding.saveBtn.performClick();
        assertEquals("Please select Image", ShadowToast.getTextOfLatestToast());
        activity.selectedBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        activity.binding.saveBtn.performClick();
        assertEquals("Please select Music", ShadowToast.getTextOfLatestToast());
        // Neither refused click started a screen.
        assertNull(startedScreen());
    }

    @Test
    public void saveWithBothOpensTheLoadingScreen() {
        activity.selectedBitmap = Bitmap.createBitmap(24, 18, Bitmap.Config.ARGB_8888);
        pickMusic("/music/song.mp3");
        activity.binding.saveBtn.performClick();
        // The bitmap is written to a file under the cache directory whose path goes in "ImgPath";
        // decoding it back at width 24 shows the chosen bitmap was the one written.
        Intent loading = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("/music/song.mp3", loading.getStringExtra("MusicPath"));
        String image = loading.getStringExtra("ImgPath");
        assertTrue(image.startsWith(activity.getCacheDir().getPath()));
        assertEquals(24, BitmapFactory.decodeFile(image).getWidth());
    }

    @Test
    public void backArrowAndSystemBackOpenTheHomeScreen() {
        // The back arrow and system back each start the home screen; isFinishing stays false, so
        // back does not finish this screen.
        activity.findViewById(R.id.Iv_back).performClick();
        assertEquals(MainActivity.class.getName(), startedScreen());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedScreen());
        assertFalse(activity.isFinishing());
    }
}
