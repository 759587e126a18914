/*
 * Drives the camera screen under Robolectric with native graphics. It checks that a fed preview
 * frame renders its band where the sliders put it, and that capture and save write JPEGs and open
 * the crop screen. It checks that a picked picture replaces the live camera until it is closed,
 * and that drags, pinches, double taps and label clicks move the sliders. Frames are pushed by
 * hand through the shadow camera's preview callback, so there is rendered output only after
 * feedFrame. The activity and the assertions share state through static fields of CameraActivity
 * and CameraView, which setUp resets before each test.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.camerapack.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import utils.SharedData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * The pixel a frame of luma 200 and neutral chroma 128 is expected to render as: 0xC8 is 200
     * in each colour channel, at full alpha.
     */
    private static final int GREY = 0xFFC8C8C8;
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Camera state is static and outlives an activity, so each test starts with exactly one
        // fake camera at id 0 and with CameraView's index and rotation back at zero.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraView.cameraIndex = 0;
        CameraView.rotationDegrees = 0;
        // Picking a picture sets this static name, and capture then names files after it; clearing
        // it makes a capture fall back to the IMG_ prefix.
        CameraActivity.savedFileName = null;
        // setup() runs create, start and resume, and the helpers read CameraView.camera straight
        // after, so the camera must be open by the time it returns.
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /** Feeds a grey NV21 frame and returns the rendered picture. */
    private static Bitmap feedFrame() {
        // The frame is sized to the preview size the camera reports, so the byte count matches
        // what the callback expects.
        Camera.Size size = CameraView.camera.getParameters().getPreviewSize();
        int luma = size.width * size.height;
        // NV21 holds a full luma plane of width times height bytes, then interleaved chroma of two
        // bytes per 2x2 block, so the total is luma times 3/2; 640x480 gives 307200 plus 153600,
        // 460800 bytes.
        byte[] data = new byte[luma * 3 / 2];
        Arrays.fill(data, 0, luma, (byte) 200);
        // A chroma value of 128 is neutral, so together with luma 200 the whole frame is a flat
        // grey.
        Arrays.fill(data, luma, data.length, (byte) 128);
        // The bytes go to the preview callback the view registered; rendered is read on the next
        // line, so the test relies on that callback having already run.
        shadowOf(CameraView.camera).invokePreviewCallback(data);
        return CameraActivity.cameraView.rendered;
    }

    /**
     * Samples the centre column at fraction y of the height; y 0.45 on an 800-high bitmap reads
     * row 360.
     */
    private static int at(Bitmap bitmap, float y) {
        return bitmap.getPixel(bitmap.getWidth() / 2, Math.round(y * bitmap.getHeight()));
    }

    /** Draws the band overlay, shown as while touching, and returns it. */
    private Bitmap overlay() {
        // Set by hand as a touch would set it, since the overlay shades only while it is active.
        CameraActivity.cameraView.overlayActive = true;
        View view = activity.overlayView;
        // Pixels the overlay does not paint stay 0, fully transparent, so a 0 read means the spot
        // lies inside the band.
        Bitmap shade = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shade));
        return shade;
    }

    @Test
    public void frameRendersWithTheBandWhereThePositionSliderPutsIt() {
        // The band keeps the frame's pixels; under Robolectric the blur leaves them too, so where
        // the band lies is read from the overlay, which shades what lies outside it.
        assertEquals(GREY, at(feedFrame(), 0.45f));
        // With the starting position (450, as the double-tap check shows), the band covers 45% of
        // the height and the spot at 90% is shaded.
        assertEquals(0, at(overlay(), 0.45f));
        assertNotEquals(0, at(overlay(), 0.9f));
        // Moving the slider to 900 puts the band at 90%, and the overlay now shades the spot at
        // 45% instead.
        CameraActivity.positionBar.setProgress(900);
        assertEquals(GREY, at(feedFrame(), 0.9f));
        assertEquals(0, at(overlay(), 0.9f));
        assertNotEquals(0, at(overlay(), 0.45f));
    }

    @Test
    public void captureWritesAJpegAndOpensTheCrop() {
        // A frame must come first, as the capture listener returns without saving while there is
        // no frame.
        Bitmap rendered = feedFrame();
        // The photo button captures the live frame; only R.id.save takes the loaded picture.
        activity.findViewById(R.id.photo).performClick();
        File saved = CameraActivity.savedFile;
        assertEquals(activity.saveDirectory, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        // The JPEG's width matches the rendered frame, so the effect's output is what gets
        // written.
        assertEquals(rendered.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals("DSLRCamera", SharedData.imageSource);
        assertEquals(CropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks a 60x40 picture served by the media store; the provider's one row names its file. */
    private File pick() throws Exception {
        // Written under the app's files folder so that the saved copy's folder can be compared
        // with it.
        File file = new File(activity.getFilesDir(), "Pictures/pick.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // register() clears any earlier rows and files; the picture then becomes file 1, which the
        // provider opens for media id 1.
        MediaStoreProvider.register();
        MediaStoreProvider.files.add(file);
        // The query's single _data column gives the picture's path, and the activity takes its
        // folder and name from it.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        cursor.addRow(new Object[]{file.getPath()});
        MediaStoreProvider.cursor = cursor;
        activity.findViewById(R.id.open).performClick();
        // The open button starts a picker; replaying it with RESULT_OK and media id 1 delivers the
        // picture as a real pick would.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        return file;
    }

    @Test
    public void pickedPictureLoadsRotatesAndSavesUnderItsOwnName() throws Exception {
        File picked = pick();
        assertEquals(60, CameraActivity.cameraView.loadedPhoto.getWidth());
        // Loading a picture releases the camera and hides the capture button, so only save can
        // write a file.
        assertNull(CameraView.camera);
        assertEquals(View.GONE, activity.findViewById(R.id.photo).getVisibility());
        activity.findViewById(R.id.rotate).performClick();
        // Rotating turns the 60x40 picture a quarter turn, to 40 wide.
        assertEquals(40, CameraActivity.cameraView.loadedPhoto.getWidth());
        activity.findViewById(R.id.save).performClick();
        File saved = CameraActivity.savedFile;
        assertEquals(picked.getParentFile(), saved.getParentFile());
        // The save listener names the copy after the picked file, followed by an underscore and a
        // time, in the picked file's folder; the decoded width of 40 shows the rotation was kept.
        assertTrue(saved.getName().startsWith("pick_"));
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals(CropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeReturnsToTheLiveCamera() throws Exception {
        pick();
        // Close undoes every part of a pick: the picture, the camera, both buttons, the save
        // folder and the saved name.
        activity.findViewById(R.id.close).performClick();
        assertNull(CameraActivity.cameraView.loadedPhoto);
        assertNotNull(CameraView.camera);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.close).getVisibility());
        assertEquals(activity.dcimDirectory, activity.saveDirectory);
        assertNull(CameraActivity.savedFileName);
    }

    private static void touch(View view, int action, float y, long time) {
        // A one-pointer event at x 50; only y and the event time vary, and all events share down
        // time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 50, y, 0));
    }

    @Test
    public void dragMovesTheBandAndTheOverlayShowsOnlyWhileTouching() {
        View preview = CameraActivity.cameraView;
        // The down alone turns the overlay on; moving up by 100 pixels lowers the position below
        // its start of 450.
        touch(preview, MotionEvent.ACTION_DOWN, 300, 0);
        assertTrue(CameraActivity.cameraView.overlayActive);
        touch(preview, MotionEvent.ACTION_MOVE, 200, 50);
        touch(preview, MotionEvent.ACTION_UP, 200, 60);
        assertTrue(CameraActivity.positionBar.getProgress() < 450);
        // The overlay goes away within a second of lifting the finger, so idling the main looper
        // for one second runs its hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(CameraActivity.cameraView.overlayActive);
        // A double tap on a slider puts it back to the value it was given.
        View bar = CameraActivity.positionBar;
        // Two taps 100 ms apart, each lasting 20 ms, fall within the detector's double-tap window;
        // starting at 2000 keeps them apart from the drag.
        for (long time : new long[]{2000, 2100}) {
            touch(bar, MotionEvent.ACTION_DOWN, 10, time);
            touch(bar, MotionEvent.ACTION_UP, 10, time + 20);
        }
        // The second tap's events are taken by the detector, so the slider does not seek to where
        // the tap lands and keeps the reset value of 450.
        assertEquals(450, CameraActivity.positionBar.getProgress());
    }

    /** Two fingers on the preview, span pixels apart vertically. */
    private static void pinch(View view, int action, float span, long time) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need distinct ids, 0 and 1, for the scale detector to follow them.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both fingers sit symmetrically around y 300, so only their spacing changes between
        // events.
        coords[0].y = 300 - span / 2;
        coords[1].y = 300 + span / 2;
        // Arguments after the coordinates: meta state 0, button state 0, precision 1 on each axis,
        // then device, edge flags, source and flags at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchWidensTheBand() {
        View preview = CameraActivity.cameraView;
        // The range before the pinch, compared against afterwards.
        int range = CameraActivity.rangeBar.getProgress();
        touch(preview, MotionEvent.ACTION_DOWN, 200, 0);
        // The detector starts only past its minimum span, some 27 mm.
        pinch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 10);
        for (int step = 1; step <= 4; step++) {
            // The span grows from 200 to 360 pixels in steps of 40, one every 20 ms.
            pinch(preview, MotionEvent.ACTION_MOVE, 200 + 40 * step, 10 + 20 * step);
        }
        assertTrue(CameraActivity.rangeBar.getProgress() > range);
    }

    @Test
    public void labelsSwitchAndRotate() {
        // Tapping a label shows its slider and hides the others.
        activity.findViewById(R.id.tv_Blur).performClick();
        assertEquals(View.VISIBLE, CameraActivity.blurBar.getVisibility());
        assertEquals(View.GONE, CameraActivity.positionBar.getVisibility());
        // Rotating turns the frame; switching opens the next camera, and wraps.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        activity.findViewById(R.id.camera_Switch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.camera_Switch).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Bitmap upright = feedFrame();
        activity.findViewById(R.id.camera_Rotate).performClick();
        // A quarter turn swaps the frame's sides, so the old width becomes the new height.
        assertEquals(upright.getWidth(), feedFrame().getHeight());
    }
}
