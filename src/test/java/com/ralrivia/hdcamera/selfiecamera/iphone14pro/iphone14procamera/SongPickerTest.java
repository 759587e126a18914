/*
 * Robolectric tests for the song picker, which lists MP3 rows from the media store, loads one into
 * a player and a waveform with start and end markers, and returns the chosen song. setUp feeds the
 * screen through MediaStoreProvider: cursor holds the song rows and lookup answers the title and
 * artist query for a path. addSong writes a file the shadow player knows, open waits until the
 * first song has fully loaded, and frame draws the waveform because playback position and flings
 * advance only when it draws. Tests cover the list and default markers, playback, marker drags,
 * taps, scrolls and flings, typed seconds, the result, the two load errors and the empty store.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SongPickerTest {
    /**
     * Column order must match the arrays given to addRow: id, title, path, display name, duration.
     */
    private final MatrixCursor songs = new MatrixCursor(new String[]{"_id", "title", "_data", "_display_name", "duration"});

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        MediaStoreProvider.cursor = songs;
        // The metadata lookup by path: "a.mp3" has an artist, other files are unknown to the store.
        MediaStoreProvider.lookup = args -> {
            MatrixCursor row = new MatrixCursor(new String[]{"title", "artist"});
            if (args[0].endsWith("a.mp3")) {
                row.addRow(new Object[]{"Sine", "Tone"});
            }
            return row;
        };
    }

    /** A store row for a copy of the test song, or of other content, that the player can open. */
    private String addSong(String name, byte[] content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A null content copies the bundled song.mp3 test resource; other bytes make a file that
        // is not a real song.
        Files.write(file.toPath(), content != null ? content : Files.readAllBytes(new File(getClass().getResource("/song.mp3").getPath()).toPath()));
        // The shadow player gets the same 8046 ms duration as the store row; on screen the whole
        // song spans 308 pixels and shows as "8.05" seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(8046, 0));
        // The id is the row count before adding, so rows are numbered 0, 1 and so on.
        songs.addRow(new Object[]{songs.getCount(), name, file.getPath(), name, 8046});
        return file.getPath();
    }

    /**
     * Up to 500 rounds of idling the main looper and then sleeping 10 ms, about five seconds,
     * before the final assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<Song_0001_GalleryActivity> controller;

    private Song_0001_GalleryActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(Song_0001_GalleryActivity.class).setup();
        Song_0001_GalleryActivity activity = controller.get();
        // All three must hold: a player exists, the waveform is initialized and the loading panel
        // is GONE; 100 ms of looper time then runs the short delayed UI posts.
        waitFor(() -> activity.mediaPlayer != null && activity.waveformview.initialized && activity.loader_lay.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    // Robolectric draws no frames: a frame of the waveform, as the screen would draw it.
    private static void frame(Song_0001_GalleryActivity activity) {
        // The 320x150 canvas pixels are discarded; only what onDraw updates in the screen's state
        // matters.
        activity.waveformview.draw(new Canvas(Bitmap.createBitmap(320, 150, Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x) {
        // Down time 0, event time now, y fixed at 20 and no meta state; only the action and x
        // vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20, 0));
    }

    @Test
    public void listsTheMp3sAndLoadsTheFirstWholeThenBackReturnsWithout() throws Exception {
        addSong("a.mp3", null);
        // The .wav row is in the cursor but not listed, so the list holds two songs with b.mp3
        // second; the title comes from the lookup answer for a.mp3, the song loaded first.
        songs.addRow(new Object[]{9, "Voice", "/sdcard/voice.wav", "voice.wav", 1000});
        addSong("b.mp3", null);
        Song_0001_GalleryActivity activity = open();
        assertEquals(2, activity.rv_MusicList.getAdapter().getItemCount());
        assertEquals("b.mp3", activity.songListAdapter.songList.get(1).displayName);
        assertEquals("Sine - Tone", activity.getTitle());
        assertEquals(0, activity.startPos);
        assertEquals(308, activity.endPos);
        assertEquals(308, activity.maxPos);
        assertEquals("0.00", activity.startText.getText().toString());
        assertEquals("8.05", activity.endText.getText().toString());

        // The back arrow finishes with RESULT_CANCELED, so nothing is returned.
        activity.findViewById(R.id.backimgMusic).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Leaving lets the player go and ends the polling of the time fields.
        MediaPlayer player = activity.mediaPlayer;
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(activity.uiHandler.hasCallbacks(activity.seekUpdater));
    }

    @Test
    public void playRunsFromTheStartMarkerToTheEndMarkerAndPlayAgainPauses() throws Exception {
        addSong("a.mp3", null);
        Song_0001_GalleryActivity activity = open();
        // At 308 pixels for 8.046 s, 38 pixels is close to one second; play seeks there.
        activity.startPos = 38;
        activity.endPos = activity.waveformview.secondsToPixels(3.0);
        activity.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.waveformview.pixelsToMs(38), activity.mediaPlayer.getCurrentPosition());
        // One second of play from about one second lands within a pixel of the two-second point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        frame(activity);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(activity.waveformview.secondsToPixels(2.0), activity.waveformview.playbackPos, 1);
        // A second click pauses, and playbackPos -1 means no playhead is drawn.
        activity.playButton.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(-1, activity.waveformview.playbackPos);

        // With a marker focused, the space key plays the selection again, and it stops at its end.
        activity.markerEnd.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertTrue(activity.mediaPlayer.isPlaying());
        // Play runs again from about one second toward the three-second end marker; 2500 ms is
        // past it, and the frame lets the screen see the end and stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        frame(activity);
        assertFalse(activity.isPlaying);
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void draggingMarkersMovesThemWithinTheSongAndNotPastEachOther() throws Exception {
        addSong("a.mp3", null);
        Song_0001_GalleryActivity activity = open();
        // The start marker moves by the drag's x change, 30 pixels, and a drag far to the left
        // stops it at 0.
        touch(activity.markerStart, MotionEvent.ACTION_DOWN, 100);
        touch(activity.markerStart, MotionEvent.ACTION_MOVE, 130);
        assertEquals(30, activity.startPos);
        touch(activity.markerStart, MotionEvent.ACTION_MOVE, -500);
        assertEquals(0, activity.startPos);
        touch(activity.markerStart, MotionEvent.ACTION_UP, -500);

        touch(activity.markerEnd, MotionEvent.ACTION_DOWN, 100);
        // The end marker stops at maxPos 308 going right and at startPos going left.
        touch(activity.markerEnd, MotionEvent.ACTION_MOVE, 900);
        assertEquals(308, activity.endPos);
        touch(activity.markerEnd, MotionEvent.ACTION_MOVE, -900);
        assertEquals(activity.startPos, activity.endPos);
        touch(activity.markerEnd, MotionEvent.ACTION_UP, -900);
    }

    @Test
    public void tappingTheWaveformPlaysDraggingScrollsAndAFlingCarriesOn() throws Exception {
        addSong("a.mp3", null);
        Song_0001_GalleryActivity activity = open();
        // One frame is drawn first so the waveform has laid itself out before the taps.
        frame(activity);
        // A tap plays from the tapped point, and another stops; a drag only scrolls.
        touch(activity.waveformview, MotionEvent.ACTION_DOWN, 100);
        touch(activity.waveformview, MotionEvent.ACTION_UP, 100);
        assertTrue(activity.isPlaying);
        // With no scroll yet, playback starts at the tapped pixel's time.
        assertEquals(activity.waveformview.pixelsToMs(100), activity.playStartMsec);
        touch(activity.waveformview, MotionEvent.ACTION_DOWN, 100);
        touch(activity.waveformview, MotionEvent.ACTION_UP, 100);
        assertFalse(activity.isPlaying);
        touch(activity.waveformview, MotionEvent.ACTION_DOWN, 200);
        // Dragging left by 50 pixels scrolls offsetStart by 50, and play stays off.
        touch(activity.waveformview, MotionEvent.ACTION_MOVE, 150);
        assertEquals(50, activity.offsetStart);
        touch(activity.waveformview, MotionEvent.ACTION_UP, 150);
        assertFalse(activity.isPlaying);

        // Each frame moves a thirtieth of the velocity, which slows by 80 a frame: 10, 7, 4, 2.
        activity.waveformFling(-300);
        for (int i = 0; i < 5; i++) {
            frame(activity);
        }
        assertEquals(0, activity.flingVelocity);
        // The 50 from the drag plus 10+7+4+2 gives 73; by the fifth frame the velocity is used up
        // and set to 0.
        assertEquals(73, activity.offsetStart);
    }

    @Test
    public void typingSecondsMovesTheMarker() throws Exception {
        addSong("a.mp3", null);
        Song_0001_GalleryActivity activity = open();
        // Each field is focused before its text is set, as when a user types into it.
        activity.startText.requestFocus();
        activity.startText.setText("1.5");
        assertEquals(activity.waveformview.secondsToPixels(1.5), activity.startPos);
        activity.endText.requestFocus();
        activity.endText.setText("99");
        // 99 seconds is past the song, so the end marker stops at 308; a lone "." does not parse
        // and leaves it there.
        assertEquals(308, activity.endPos);
        activity.endText.setText(".");
        assertEquals(308, activity.endPos);
    }

    @Test
    public void doneReturnsTheSongOnScreen() throws Exception {
        addSong("a.mp3", null);
        String b = addSong("b.mp3", null);
        Song_0001_GalleryActivity activity = open();
        // Measuring and laying out the list gives it a size, so the view holder for position 1
        // exists.
        activity.rv_MusicList.measure(320, 400);
        activity.rv_MusicList.layout(0, 0, 320, 400);
        TextView row = activity.rv_MusicList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.musicName);
        assertEquals("b.mp3", row.getText().toString());
        MediaPlayer first = activity.mediaPlayer;
        // Clicking the row loads b.mp3 into a new player and ends the old one; with no artist
        // known, the title is just the display name.
        row.performClick();
        waitFor(() -> activity.mediaPlayer != null && activity.loader_lay.getVisibility() == View.GONE);
        assertEquals("b.mp3", activity.getTitle());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Done puts the loaded song's path on MyApplication.instance.selectedMusic and finishes
        // with RESULT_OK.
        activity.findViewById(R.id.doneMusic).performClick();
        assertEquals(b, MyApplication.instance.selectedMusic.filePath);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileThatIsNotAnMp3GivesTheExtensionErrorAndOkCloses() throws Exception {
        addSong("a.mp3", null);
        String notes = addSong("notes.mp3", "not a song".getBytes());
        Song_0001_GalleryActivity activity = open();
        // The loading panel is a view: only the UI thread may hide it, as on a device.
        boolean[] offUiThread = {false};
        activity.loader_lay = new LinearLayout(activity) {
            @Override
            public void setVisibility(int visibility) {
                offUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
                super.setVisibility(visibility);
            }
        };
        // loadSong is called directly with a file whose bytes are not a song, after the panel
        // replacement is in place.
        activity.songPath = notes;
        activity.loadSong();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(offUiThread[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the bad-extension text followed by " mp3".
        assertEquals(activity.getString(R.string.bad_extension_error) + " mp3", shadowOf(dialog).getMessage());
        // The dialog's positive button finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSongThePlayerCannotOpenGivesTheReadError() throws Exception {
        // The shadow player throws this IOException when given this song's data source, so the
        // first load shows the read-error dialog; open is not used because loading never
        // completes.
        ShadowMediaPlayer.addException(DataSource.toDataSource(addSong("a.mp3", null)), new IOException("unreadable"));
        Song_0001_GalleryActivity activity = Robolectric.buildActivity(Song_0001_GalleryActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.read_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void anEmptyStoreSaysNoMusicWasFound() throws Exception {
        // With no rows in the store, the screen shows a toast starting "No Music found".
        Robolectric.buildActivity(Song_0001_GalleryActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Music found"));
    }
}
