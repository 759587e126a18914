/*
 * Robolectric tests for the shape-blur screen, which shows a blurred copy of a picture and lets a
 * chosen shape reveal the unblurred pixels beneath it. The activity keeps its pictures, chosen
 * category, shapes adapter and image view in static fields, so start resets them, builds the
 * screen and reads the TouchImageView from them. Loading and reblurring end on other threads, so
 * waitFor alternates sleeping with draining the main looper. frame runs one draw to apply the
 * shape, choose clicks a list row, and touch builds multi-finger events; the tests then check
 * blur, shape tables, gestures, the saved crop, the slider, the gallery pick and back.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.shapeblur.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import utils.SharedData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeBlurActivityTest {
    private ShapeBlurActivity activity;
    private TouchImageView view;

    // Starts the screen and waits for Glide to hand over the default picture.
    private void start() {
        // Static fields outlive an activity within the test process; clearing them first makes the
        // wait below see this activity's picture and not one left by an earlier test.
        ShapeBlurActivity.originalBitmap = null;
        ShapeBlurActivity.selectedPosition = 0;
        activity = Robolectric.buildActivity(ShapeBlurActivity.class).setup().get();
        waitFor(() -> ShapeBlurActivity.originalBitmap != null);
        view = ShapeBlurActivity.imageView;
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep followed by a main-looper idle, about ten seconds;
     * sleeping lets worker threads finish and idling delivers what they posted, and the final
     * assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // One frame of the screen: onDraw puts the shape on the picture and shows the result.
    private Bitmap frame() {
        // The canvas matches the view's size and its pixels are discarded; what is read back is
        // the drawable that onDraw set.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private void choose(int recyclerId, int position) {
        // Lets the lists lay out what they were last told to show.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recycler = activity.findViewById(recyclerId);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws if the list has not shown that position; the idle afterwards runs the work the
        // click posted.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * xy holds one x,y pair per finger; pointer ids are 0, 1 and so on in pair order, each with
     * pressure 1, and the event has down and event time 0, no meta or button state, precision 1
     * and no flags or source.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void defaultPictureOpensBlurredAndAChosenShapeShowsItsPixels() {
        start();
        Bitmap original = ShapeBlurActivity.originalBitmap;
        // The default picture is 240 wide; the save test shows it is 320 high.
        assertEquals(240, original.getWidth());
        assertNotSame(original, ShapeBlurActivity.blurredBitmap);
        assertSame(ShapeBlurActivity.blurredBitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // RenderScript leaves the blurred copy as the picture was here, so it is darkened to tell
        // the two layers apart.
        ShapeBlurActivity.blurredBitmap.eraseColor(Color.BLACK);
        choose(R.id.shapes, 8);
        Bitmap shown = frame();
        // Pixel (120,160) is the centre of the 240x320 picture, inside shape 8, so it shows the
        // original; corner pixel (2,2) lies outside and shows the darkened blurred layer.
        assertEquals(original.getPixel(120, 160), shown.getPixel(120, 160));
        assertEquals(Color.BLACK, shown.getPixel(2, 2));
    }

    @Test
    public void categoryAndShapeSetTheRowColumnAndOutline() {
        start();
        // Choosing category 1 sets selectedPosition and fills the shapes list with 16 shapes.
        choose(R.id.shapeCategory, 1);
        assertEquals(1, ShapeBlurActivity.selectedPosition);
        assertEquals(16, ShapeBlurActivity.shapesAdapter.getItemCount());
        // The tables are reversed for the reversed lists: position 8 of 16 is the eighth filled in.
        choose(R.id.shapes, 8);
        // The row follows the chosen category and the column the chosen list position.
        assertEquals(1, view.shapeRow);
        assertEquals(8, view.shapeColumn);
        assertEquals(R.raw.b_15, view.rawResId);
        // A copy keeps this frame's pixels for comparison with the frame drawn after the border
        // click.
        Bitmap plain = frame().copy(Bitmap.Config.ARGB_8888, false);
        activity.findViewById(R.id.border).performClick();
        // The outline shows on the picture.
        assertFalse(plain.sameAs(frame()));
        // Counting non-transparent pixels in overlayBitmap shows the outline was drawn into it.
        Bitmap outline = view.overlayBitmap;
        int[] pixels = new int[outline.getWidth() * outline.getHeight()];
        outline.getPixels(pixels, 0, outline.getWidth(), 0, 0, outline.getWidth(), outline.getHeight());
        int drawn = 0;
        for (int pixel : pixels) {
            drawn += Color.alpha(pixel) > 0 ? 1 : 0;
        }
        assertTrue(drawn > 0);
    }

    @Test
    public void dragMovesTwistTurnsAndPinchResizesTheShape() {
        start();
        choose(R.id.shapes, 8);
        PointF before = new PointF(view.translation.x, view.translation.y);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));
        // A one-finger drag of (30,20) moves the shape's translation by exactly that.
        assertEquals(before.x + 30, view.translation.x, 0.01f);
        assertEquals(before.y + 20, view.translation.y, 0.01f);
        // Pointer index 1 in the action's index bits marks these as the second finger going down
        // and up.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150));
        view.dispatchTouchEvent(touch(pointerDown, 100, 150, 200, 150));
        // The second finger turns down, clockwise on the screen, and so does the shape.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 150, 200, 250));
        view.dispatchTouchEvent(touch(pointerUp, 100, 150, 200, 250));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 150));
        // The line between the fingers turns from (100,0) to (100,100), which is atan2(100,100) =
        // 45 degrees.
        assertEquals(45, view.rotation, 0.01f);
        // A pinch starting 200 apart (60 to 260) then moving to 240 and 280 apart.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 150));
        view.dispatchTouchEvent(touch(pointerDown, 60, 150, 260, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 150, 280, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 150, 300, 150));
        view.dispatchTouchEvent(touch(pointerUp, 20, 150, 300, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 150));
        // The fingers spread from 240 to 280 apart: 200 * 280 / 240.
        assertEquals(233, view.shapeSize);
        // A twist with a finger at the screen's edge may be an edge swipe: it turns nothing.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2, 150));
        view.dispatchTouchEvent(touch(pointerDown, 2, 150, 100, 150));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 150, 100, 250));
        assertEquals(45, view.rotation, 0.01f);
    }

    @Test
    public void saveHandsEditTheVisiblePixelsOrNullWhenNoneShow() throws Exception {
        start();
        // Save crops the view's visible pixels into SharedData.croppedBitmap and starts the edit
        // screen.
        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The fitted picture leaves clear margins at the sides of the view, which the crop drops.
        Bitmap saved = SharedData.croppedBitmap;
        assertEquals(view.getHeight(), saved.getHeight());
        // A 240x320 picture fitted to the view's height h is 240*h/320 wide, within one pixel of
        // rounding.
        assertEquals(Math.round(240f * view.getHeight() / 320), saved.getWidth(), 1);
        // The crop's left edge is the picture's left edge, so its first pixel is the original's
        // first pixel.
        assertEquals(ShapeBlurActivity.originalBitmap.getPixel(0, 0), saved.getPixel(0, 0));
        // A new ARGB_8888 bitmap is fully transparent, so once it is the picture no pixel shows
        // and save sets croppedBitmap to null.
        pick(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.saveBtn).performClick();
        assertNull(SharedData.croppedBitmap);
    }

    @Test
    public void sliderReblursWhenLetGo() throws Exception {
        start();
        Bitmap before = ShapeBlurActivity.blurredBitmap;
        SeekBar bar = activity.findViewById(R.id.blurrinessSeekBar);
        // The listener is taken from the shadow so touch start and stop can be called directly.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Touched and let go without a move: the picture is blurred again at the radius it opened with.
        listener.onStartTrackingTouch(bar);
        listener.onStopTrackingTouch(bar);
        // The loader turns INVISIBLE when the reblur ends, after which blurredBitmap is a new
        // object.
        waitFor(() -> activity.loaderView.getVisibility() == View.INVISIBLE);
        assertNotSame(before, ShapeBlurActivity.blurredBitmap);
        before = ShapeBlurActivity.blurredBitmap;
        // setProgress calls onProgressChanged but not onStopTrackingTouch, so the radius changes
        // to 5 at once and the reblur waits for the explicit stop below.
        bar.setProgress(4);
        assertEquals(5, view.blurRadius);
        listener.onStopTrackingTouch(bar);
        waitFor(() -> activity.loaderView.getVisibility() == View.INVISIBLE);
        assertNotSame(before, ShapeBlurActivity.blurredBitmap);
        assertSame(ShapeBlurActivity.blurredBitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    // Picks the picture from the gallery through the "New" list and waits for it to show.
    private void pick(Bitmap picture) throws Exception {
        activity.findViewById(R.id.newBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the "New" dialog is the gallery pick.
        dialog.getListView().performItemClick(null, 0, 0);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // A nanoTime name gives each picked picture its own cache file.
        File file = new File(activity.getCacheDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits until originalBitmap has the picked picture's width, proving the pick has loaded.
        waitFor(() -> ShapeBlurActivity.originalBitmap.getWidth() == picture.getWidth());
    }

    @Test
    public void galleryPickReplacesTheDefaultPicture() throws Exception {
        start();
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        pick(picture);
        // pictureHeight follows the picked picture: 50.
        assertEquals(50, ShapeBlurActivity.pictureHeight);
        // A uniformly green picture stays green when blurred, so its centre pixel (50,25) is green
        // whichever layer is showing.
        assertEquals(Color.GREEN, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(50, 25));
    }

    @Test
    public void backArrowOpensTheHomeScreen() {
        start();
        // The back arrow starts the home screen.
        activity.findViewById(R.id.Iv_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
