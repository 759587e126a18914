/*
 * Screen where the user puts a photo behind a chosen shape and blurs it, then saves the result.
 * onCreate fills static id tables for two shape categories and wires the two horizontal pickers,
 * the blur seek bar and the buttons. Photos from the gallery, from photoUri or from the default
 * drawable go through Glide into a ShapeImageTarget. Releasing the seek bar runs BlurTask, which
 * blurs originalBitmap into blurredBitmap off the UI thread and swaps shaders on the static
 * imageView. Saving renders imageView, crops it to its visible pixels and passes the result to
 * EditActivity through SharedData.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.shapeblur.TouchImageView;

import helper.ItemClickListener;
import helper.ShapeImageTarget;
import utils.SharedData;

import ads.BannerAdLoader;
import ads.ActivityNavigator;

import adapter.CategoryAdapter;
import adapter.ShapesAdapter;

import java.io.File;
import java.util.Objects;

public class ShapeBlurActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * onActivityResult matches this code for a gallery pick; request code 0 instead loads the file
     * at photoUri.
     */
    public int galleryRequestCode = 1;

    public CategoryAdapter categoryAdapter;
    /**
     * These static fields are shared by every instance and are reassigned on each onCreate.
     */
    public static ShapesAdapter shapesAdapter;
    public static LinearLayoutManager shapesLayoutManager, categoryLayoutManager;

    public static TouchImageView imageView;
    public ImageButton newButton;
    public ImageView saveButton;
    public LinearLayout loaderView;
    public LinearLayout blurView;
    public TextView blurTextView;
    public static SeekBar blurSeekBar;

    public static CheckBox borderCheckBox;
    public static Bitmap originalBitmap, blurredBitmap;
    /**
     * One entry per category, normal and selected icon; both pairs are refilled and then swapped
     * in onCreate.
     */
    public static int[] iconIds = new int[2];
    public static int[] selectedIconIds = new int[2];

    /**
     * Row 0 holds 9 shapes and row 1 holds 16. The image, thumbnail and raw tables stay
     * index-aligned because each whole row is reversed, never reordered.
     */
    public static int[][] shapeImageIds = new int[2][];
    public static int[][] shapeThumbIds = new int[2][];
    public static int[][] shapeRawIds = new int[2][];

    /**
     * Built once per instance from the current time, so every request-code-0 result for this
     * instance reads the same file in the public DCIM directory.
     */
    public Uri photoUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), System.currentTimeMillis() + ".jpg"));

    public static int screenWidth, selectedPosition, pictureHeight, pictureWidth;
    public static RecyclerView categoryRecycler, shapesRecycler;

    /**
     * Wraps both bitmaps in RenderScript allocations, runs the intrinsic Gaussian blur from the
     * input allocation into the output allocation, then copies the result back into output. U8_4
     * is four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps. The intrinsic accepts
     * radii from above 0 up to 25, and the seek bar keeps imageView.blurRadius between 1 and 25.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius)
    {
        Bitmap input = Bitmap.createBitmap(bitmap);
        Bitmap output = Bitmap.createBitmap(input);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inAllocation = Allocation.createFromBitmap(renderScript, input);
        Allocation outAllocation = Allocation.createFromBitmap(renderScript, output);
        blurScript.setRadius(radius);
        blurScript.setInput(inAllocation);
        blurScript.forEach(outAllocation);
        outAllocation.copyTo(output);
        // The context, with its script and allocations, is made for each blur, so it goes with it.
        renderScript.destroy();
        return output;
    }

    /**
     * Swaps index i with length-1-i across the first half, in place. With length 9 it swaps (0,8),
     * (1,7), (2,6) and (3,5), and index 4 stays put. Empty and single-element arrays are left
     * unchanged.
     */
    public final void reverseArray(int[] array)
    {
        for (int i = 0; i < array.length / 2; i++)
        {
            int temp = array[i];
            array[i] = array[(array.length - i) - 1];
            array[(array.length - i) - 1] = temp;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == galleryRequestCode)
            {
                // Both branches fall back to the launcher icon if loading fails and deliver the
                // bitmap to a new ShapeImageTarget for this activity.
                Glide.with(this).asBitmap().load(intent.getData()).error(R.mipmap.ic_launcher).into(new ShapeImageTarget(this));
            } else if (requestCode == 0)
            {
                Glide.with(this).asBitmap().load(photoUri).error(R.mipmap.ic_launcher).into(new ShapeImageTarget(this));
            }
        }
    }

    /**
     * super is not called, so this activity is not finished; MainActivity is started on top of it.
     */
    @Override
    public final void onBackPressed()
    {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onClick(View view)
    {
        // The same array feeds the dialog and ItemClickListener, so the listener can map the
        // tapped index back to its label.
        CharSequence[] items = {"Choose from Gallery", "Cancel"};

        if (view.getId() == R.id.newBtn)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Add Photo!");
            builder.setItems(items, new ItemClickListener(this, items));
            builder.create().show();
        } else if (view.getId() == R.id.saveBtn)
        {
            // ARGB_8888 keeps alpha, so the areas that imageView leaves undrawn stay fully
            // transparent and the crop below can find them.
            Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
            imageView.draw(new Canvas(bitmap));
            // Find the bounds of the non-transparent pixels
            int minX = bitmap.getWidth();
            int minY = bitmap.getHeight();
            // minX and minY start one past the largest index, so the first visible pixel always
            // replaces them.
            int maxX = -1;
            int maxY = -1;
            for (int y = 0; y < bitmap.getHeight(); y++)
            {
                for (int x = 0; x < bitmap.getWidth(); x++)
                {
                    // Shifts the alpha byte down from the top of the ARGB int; any alpha above
                    // zero counts as visible.
                    if ((bitmap.getPixel(x, y) >> 24 & 255) > 0)
                    {
                        if (x < minX)
                        {
                            minX = x;
                        }
                        if (x > maxX)
                        {
                            maxX = x;
                        }
                        if (y < minY)
                        {
                            minY = y;
                        }
                        if (y > maxY)
                        {
                            maxY = y;
                        }
                    }
                }
            }
            // If no pixel had alpha above zero, maxX and maxY stay at -1 while minX and minY
            // keep their full-size starting values, so this test catches a fully transparent view
            // and hands on null instead of calling createBitmap with a non-positive size.
            if (maxX < minX || maxY < minY)
            {
                bitmap = null;
            } else
            {
                // Bounds are inclusive, hence the +1. Visible pixels spanning x 10..19 and y 5..7
                // give a 10 by 3 crop starting at (10,5).
                bitmap = Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
            }
            // EditActivity is launched with a bitmap that may be null, passed through the static
            // SharedData field.
            SharedData.croppedBitmap = bitmap;
            new ActivityNavigator(this).launch(new Intent(this, EditActivity.class), false);
        }
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_shape_blur);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The static tables are refilled before they are reversed, so a second onCreate does not
        // undo the earlier reversal.
        iconIds[0] = R.drawable.sam;
        iconIds[1] = R.drawable.but;

        selectedIconIds[0] = R.drawable.sam_sel;
        selectedIconIds[1] = R.drawable.but_sel;

        // Row lengths are fixed here, and each assignment below must stay within 9 or 16 entries.
        shapeImageIds[0] = new int[9];
        shapeThumbIds[0] = new int[9];
        shapeRawIds[0] = new int[9];

        shapeImageIds[1] = new int[16];
        shapeThumbIds[1] = new int[16];
        shapeRawIds[1] = new int[16];

        shapeImageIds[0][0] = R.drawable.simple1;
        shapeImageIds[0][1] = R.drawable.simple2;
        shapeImageIds[0][2] = R.drawable.simple3;
        shapeImageIds[0][3] = R.drawable.simple4;
        shapeImageIds[0][4] = R.drawable.simple5;
        shapeImageIds[0][5] = R.drawable.simple6;
        shapeImageIds[0][6] = R.drawable.simple7;
        shapeImageIds[0][7] = R.drawable.simple8;
        shapeImageIds[0][8] = R.drawable.simple9;

        shapeImageIds[1][0] = R.drawable.complex1;
        shapeImageIds[1][1] = R.drawable.complex2;
        shapeImageIds[1][2] = R.drawable.complex3;
        shapeImageIds[1][3] = R.drawable.complex4;
        shapeImageIds[1][4] = R.drawable.complex5;
        shapeImageIds[1][5] = R.drawable.complex6;
        shapeImageIds[1][6] = R.drawable.complex7;
        shapeImageIds[1][7] = R.drawable.complex8;
        shapeImageIds[1][8] = R.drawable.complex9;
        shapeImageIds[1][9] = R.drawable.complex10;
        shapeImageIds[1][10] = R.drawable.complex11;
        shapeImageIds[1][11] = R.drawable.complex12;
        shapeImageIds[1][12] = R.drawable.complex13;
        shapeImageIds[1][13] = R.drawable.complex14;
        shapeImageIds[1][14] = R.drawable.complex15;
        shapeImageIds[1][15] = R.drawable.complex16;

        // The thumbnail order is not numeric, but it matches the raw table entry for entry (a_N
        // sits at the same index as b_N).
        shapeThumbIds[0][0] = R.drawable.a_1;
        shapeThumbIds[0][1] = R.drawable.a_3;
        shapeThumbIds[0][2] = R.drawable.a_4;
        shapeThumbIds[0][3] = R.drawable.a_2;
        shapeThumbIds[0][4] = R.drawable.a_5;
        shapeThumbIds[0][5] = R.drawable.a_6;
        shapeThumbIds[0][6] = R.drawable.a_7;
        shapeThumbIds[0][7] = R.drawable.a_9;
        shapeThumbIds[0][8] = R.drawable.a_22;

        shapeThumbIds[1][0] = R.drawable.a_11;
        shapeThumbIds[1][1] = R.drawable.a_8;
        shapeThumbIds[1][2] = R.drawable.a_25;
        shapeThumbIds[1][3] = R.drawable.a_10;
        shapeThumbIds[1][4] = R.drawable.a_14;
        shapeThumbIds[1][5] = R.drawable.a_12;
        shapeThumbIds[1][6] = R.drawable.a_13;
        shapeThumbIds[1][7] = R.drawable.a_15;
        shapeThumbIds[1][8] = R.drawable.a_17;
        shapeThumbIds[1][9] = R.drawable.a_24;
        shapeThumbIds[1][10] = R.drawable.a_16;
        shapeThumbIds[1][11] = R.drawable.a_18;
        shapeThumbIds[1][12] = R.drawable.a_19;
        shapeThumbIds[1][13] = R.drawable.a_20;
        shapeThumbIds[1][14] = R.drawable.a_23;
        shapeThumbIds[1][15] = R.drawable.a_21;

        // The same order as the thumbnails, so a shape's thumbnail and raw resource share one
        // index.
        shapeRawIds[0][0] = R.raw.b_1;
        shapeRawIds[0][1] = R.raw.b_3;
        shapeRawIds[0][2] = R.raw.b_4;
        shapeRawIds[0][3] = R.raw.b_2;
        shapeRawIds[0][4] = R.raw.b_5;
        shapeRawIds[0][5] = R.raw.b_6;
        shapeRawIds[0][6] = R.raw.b_7;
        shapeRawIds[0][7] = R.raw.b_9;
        shapeRawIds[0][8] = R.raw.b_22;

        shapeRawIds[1][0] = R.raw.b_11;
        shapeRawIds[1][1] = R.raw.b_8;
        shapeRawIds[1][2] = R.raw.b_25;
        shapeRawIds[1][3] = R.raw.b_10;
        shapeRawIds[1][4] = R.raw.b_14;
        shapeRawIds[1][5] = R.raw.b_12;
        shapeRawIds[1][6] = R.raw.b_13;
        shapeRawIds[1][7] = R.raw.b_15;
        shapeRawIds[1][8] = R.raw.b_17;
        shapeRawIds[1][9] = R.raw.b_24;
        shapeRawIds[1][10] = R.raw.b_16;
        shapeRawIds[1][11] = R.raw.b_18;
        shapeRawIds[1][12] = R.raw.b_19;
        shapeRawIds[1][13] = R.raw.b_20;
        shapeRawIds[1][14] = R.raw.b_23;
        shapeRawIds[1][15] = R.raw.b_21;

        // Each table row is reversed as a whole, which keeps image, thumbnail and raw entries
        // aligned within a category.
        reverseArray(shapeImageIds[0]);
        reverseArray(shapeImageIds[1]);

        reverseArray(shapeThumbIds[0]);
        reverseArray(shapeRawIds[0]);

        reverseArray(shapeThumbIds[1]);
        reverseArray(shapeRawIds[1]);

        // With two entries, this just swaps the two categories' icons.
        reverseArray(iconIds);
        reverseArray(selectedIconIds);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        // Loads a banner ad into the bannerAd view.
        new BannerAdLoader(this).load(findViewById(R.id.bannerAd));

        // Empty VM policy so that file:// URIs can be shared
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        imageView = findViewById(R.id.imageView);
        newButton = findViewById(R.id.newBtn);
        saveButton = findViewById(R.id.saveBtn);

        newButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        loaderView = findViewById(R.id.loader);
        blurView = findViewById(R.id.blur_view);
        blurTextView = findViewById(R.id.blur_text);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        categoryRecycler = findViewById(R.id.shapeCategory);
        shapesRecycler = findViewById(R.id.shapes);

        // Throws right away if the layout lacks either list, before any adapter is attached.
        Objects.requireNonNull(categoryRecycler);
        Objects.requireNonNull(shapesRecycler);

        // Both adapters are created only after the id tables above are filled and reversed.
        categoryAdapter = new CategoryAdapter(this);
        shapesAdapter = new ShapesAdapter(this);

        // Horizontal with reverseLayout true and stackFromEnd true, so items are laid out from the
        // end of the row; the shapes list uses the same setup.
        categoryLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
        categoryLayoutManager.setStackFromEnd(true);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setAdapter(categoryAdapter);

        shapesLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
        shapesLayoutManager.setStackFromEnd(true);
        shapesRecycler.setLayoutManager(shapesLayoutManager);
        shapesRecycler.setAdapter(shapesAdapter);

        borderCheckBox = findViewById(R.id.border);
        // The click changes nothing else; it only forces imageView to redraw.
        borderCheckBox.setOnClickListener(new InvalidateImageClickListener());

        blurSeekBar = findViewById(R.id.blurrinessSeekBar);
        // setProgress runs while the default maximum of 100 still applies, so 24 is accepted and
        // then equals the new maximum. The listener is attached afterwards, so neither call
        // reaches onProgressChanged.
        blurSeekBar.setProgress(0x18);
        blurSeekBar.setMax(0x18);
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(this));

        // Starts the screen with the bundled image until the user picks another.
        Glide.with(this).asBitmap().load(R.drawable.me).error(R.mipmap.ic_launcher).into(new ShapeImageTarget(this));
        findViewById(R.id.Iv_back).setOnClickListener(new OpenStartClickListener());
    }

    /**
     * Makes imageView redraw when the border box is clicked.
     */
    public final class InvalidateImageClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            imageView.invalidate();
        }
    }

    /**
     * Progress changes update the blur radius and its label live. The blur itself runs only once,
     * when the user lets go of the bar.
     */
    public final class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        public final ShapeBlurActivity activity;

        public BlurSeekBarListener(ShapeBlurActivity shapeBlurActivity)
        {
            this.activity = shapeBlurActivity;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Adding 1 maps progress 0..24 to radius 1..25, which keeps a zero radius away from
            // the blur intrinsic.
            imageView.blurRadius = progress + 1;
            // The label shows the raw progress, one less than the radius in use.
            activity.blurTextView.setText("" + progress);
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar)
        {
            activity.blurView.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar)
        {
            activity.blurView.setVisibility(View.INVISIBLE);
            // A new task is created on every release, because an AsyncTask instance can run only
            // once. Plain execute() queues them on AsyncTask's serial executor, so they run one
            // after another.
            new BlurTask().execute();
        }
    }

    /**
     * Opens MainActivity when the back icon is tapped.
     */
    public final class OpenStartClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            startActivity(new Intent(ShapeBlurActivity.this, MainActivity.class));
        }
    }

    /**
     * onPreExecute shows the loader on the UI thread, doInBackground blurs off the UI thread into
     * the static blurredBitmap, and onPostExecute installs the result on imageView and hides the
     * loader.
     */
    public final class BlurTask extends AsyncTask<Object, Integer, Object> {
        public final ShapeBlurActivity activity = ShapeBlurActivity.this;

        @Override
        public final Object doInBackground(Object[] params) {
            // Reads the radius last set by the seek bar; originalBitmap must already be set, since
            // blurBitmap copies it.
            blurredBitmap = blurBitmap(activity.getApplicationContext(), originalBitmap, imageView.blurRadius);
            // onPostExecute passes the result only to super and never inspects it.
            return "this string is passed to onPostExecute";
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // CLAMP repeats edge pixels wherever the shader area is larger than the bitmap.
            imageView.secondaryShader = new BitmapShader(blurredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // One bitmap becomes the view's image and the other is drawn through the paint's
            // shader. When useAltSource is true, the blurred bitmap is the image and primaryShader
            // goes on the paint; otherwise the original is the image and the new blurred shader
            // goes on the paint.
            if (imageView.useAltSource) {
                imageView.paint.setShader(imageView.primaryShader);
                imageView.setImageBitmap(blurredBitmap);
            } else {
                imageView.paint.setShader(imageView.secondaryShader);
                imageView.setImageBitmap(originalBitmap);
            }
            // Redraws after both the image and the shader have changed, so the view never draws a
            // mix of old and new.
            imageView.invalidate();
            activity.loaderView.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            activity.loaderView.setVisibility(View.VISIBLE);
        }
    }
}
