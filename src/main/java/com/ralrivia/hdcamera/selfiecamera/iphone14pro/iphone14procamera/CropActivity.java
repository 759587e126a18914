/*
 * Shows a picture in a SimpleCropView CropImageView, lets the user pick a crop shape or ratio and
 * rotate it, and hands the cropped result to EditActivity. onCreate takes the picture from one of
 * two sources, chosen by SharedData.imageSource: the photo file CameraActivity saved, which is
 * first scaled to the screen, or a content URI passed in the "image_Uri" extra. Each registered
 * button reports to one shared listener, which switches on the view id. Mode buttons clear every
 * highlight through resetButtonColors, color their own icon and label, then change the crop frame.
 * Done writes the cropped bitmap, shrunk to fit the display, into SharedData.croppedBitmap before
 * starting EditActivity and closing.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.isseiaoki.simplecropview.CropImageView;

import utils.IconColorHelper;
import utils.SharedData;
import utils.TextColorHelper;

import ads.BannerAdLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropActivity extends AppCompatActivity {

    /**
     * Set only in the gallery branch of onCreate, from the "image_Uri" extra.
     */
    public Uri imageUri;
    /**
     * Picture given to cropImageView; in the camera branch it is replaced by a copy scaled to the
     * screen before display.
     */
    public Bitmap bitmap;

    /**
     * A single instance serves every button, so adding a button needs both a registration in
     * onCreate and a matching case in onClick.
     */
    public final ButtonClickListener clickListener = new ButtonClickListener();

    public CropImageView cropImageView;

    /**
     * Each icon pairs with the label of the same name below; both are looked up in onCreate before
     * any click can reach the listener.
     */
    public ImageView freeIcon, oneToOneIcon, fitImageIcon, ratio4x3Icon, ratio3x4Icon, ratio16x9Icon, ratio9x16Icon, circleIcon, customIcon ,circleSquareIcon;

    public TextView freeLabel, oneToOneLabel, fitImageLabel, ratio4x3Label, ratio3x4Label, ratio16x9Label, ratio9x16Label, circleLabel, customLabel , circleSquareLabel;

    /**
     * Paints all ten icons and labels white. Every mode case calls this before coloring its own
     * pair, so after a mode click exactly one pair stands out; rotate, back and Done call it
     * without coloring any.
     */
    public final void resetButtonColors() {
        IconColorHelper.setColor(this, R.color.white, oneToOneIcon);
        IconColorHelper.setColor(this, R.color.white, ratio16x9Icon);
        IconColorHelper.setColor(this, R.color.white, ratio3x4Icon);
        IconColorHelper.setColor(this, R.color.white, ratio4x3Icon);
        IconColorHelper.setColor(this, R.color.white, ratio9x16Icon);
        IconColorHelper.setColor(this, R.color.white, circleIcon);
        IconColorHelper.setColor(this, R.color.white, customIcon);
        IconColorHelper.setColor(this, R.color.white, fitImageIcon);
        IconColorHelper.setColor(this, R.color.white, freeIcon);
        IconColorHelper.setColor(this, R.color.white, circleSquareIcon);

        TextColorHelper.setColor(this, R.color.white, freeLabel);
        TextColorHelper.setColor(this, R.color.white, oneToOneLabel);
        TextColorHelper.setColor(this, R.color.white, fitImageLabel);
        TextColorHelper.setColor(this, R.color.white, ratio4x3Label);
        TextColorHelper.setColor(this, R.color.white, ratio3x4Label);
        TextColorHelper.setColor(this, R.color.white, customLabel);
        TextColorHelper.setColor(this, R.color.white, circleLabel);
        TextColorHelper.setColor(this, R.color.white, circleSquareLabel);
        TextColorHelper.setColor(this, R.color.white, ratio9x16Label);
        TextColorHelper.setColor(this, R.color.white, ratio16x9Label);

    }

    @Override
    public final void onBackPressed() {
        // Default back handling runs first, then MainActivity is started explicitly.
        super.onBackPressed();
        startActivity(new Intent(this,MainActivity.class));
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // Passes the bannerAd view from the layout to BannerAdLoader to fill.
        new BannerAdLoader(this).load(findViewById(R.id.bannerAd));

        Window window = this.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));

        // Must be found before setCropMode and setImageBitmap below use it.
        cropImageView = findViewById(R.id.cropImageView);
        findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        findViewById(R.id.Iv_back_crop).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
        findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        findViewById(R.id.buttonFitImage).setOnClickListener(clickListener);
        findViewById(R.id.button1_1).setOnClickListener(clickListener);
        findViewById(R.id.button3_4).setOnClickListener(clickListener);
        findViewById(R.id.button4_3).setOnClickListener(clickListener);
        findViewById(R.id.button9_16).setOnClickListener(clickListener);
        findViewById(R.id.button16_9).setOnClickListener(clickListener);
        findViewById(R.id.buttonFree).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
        findViewById(R.id.buttonCustom).setOnClickListener(clickListener);
        findViewById(R.id.buttonCircle).setOnClickListener(clickListener);
        findViewById(R.id.buttonShowCircleButCropAsSquare).setOnClickListener(clickListener);

        freeLabel = findViewById(R.id.tv_free);
        freeIcon = findViewById(R.id.iv_free);

        oneToOneLabel = findViewById(R.id.tv_one11);
        oneToOneIcon = findViewById(R.id.iv_one11);

        fitImageLabel = findViewById(R.id.tv_fitImage);
        fitImageIcon = findViewById(R.id.iv_fitImage);

        ratio3x4Label = findViewById(R.id.tv_34);
        ratio3x4Icon = findViewById(R.id.iv_34);

        ratio4x3Label = findViewById(R.id.tv_43);
        ratio4x3Icon = findViewById(R.id.iv_43);

        ratio9x16Label = findViewById(R.id.tv_916);
        ratio9x16Icon = findViewById(R.id.iv_916);

        ratio16x9Label = findViewById(R.id.tv_169);
        ratio16x9Icon = findViewById(R.id.iv_169);

        customLabel = findViewById(R.id.tv_custom);
        customIcon = findViewById(R.id.iv_custom);

        circleLabel = findViewById(R.id.tv_circle);
        circleIcon = findViewById(R.id.iv_circle);

        circleSquareLabel = findViewById(R.id.tv_squrecircle);
        circleSquareIcon = findViewById(R.id.iv_squrecircle);


        // The screen opens in the same square frame that the 1:1 button selects.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);

        if(SharedData.imageSource == "DSLRCamera") {
            // Decodes the file CameraActivity.savedFile points to at full size; the scaling below
            // then resizes it to the screen.
            bitmap = BitmapFactory.decodeFile(CameraActivity.savedFile.toString());
            DisplayMetrics displayMetrics = new DisplayMetrics();

            // Screen size in pixels, used as the box the photo is fitted into.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float screenWidth = displayMetrics.widthPixels;
            float screenHeight = displayMetrics.heightPixels;

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            // Both ratios are kept: widthHeightRatio drives the height-bound case and
            // heightWidthRatio the width-bound case.
            float widthHeightRatio = bitmapWidth / bitmapHeight;
            float heightWidthRatio = bitmapHeight / bitmapWidth;

            // Fit the captured photo to the screen, keeping its aspect ratio
            if (bitmapWidth > screenWidth || (bitmapHeight <= screenHeight && (widthHeightRatio > 0.75F || heightWidthRatio <= 1.5F))) {
                // Width-bound case. On a 1080x2340 screen a 3000x4000 photo is wider than the
                // screen, so height becomes 1080 * 1.333 = 1440 and the photo ends up 1080x1440.
                screenHeight = screenWidth * heightWidthRatio;
            } else {
                // Height-bound case. An 800x2000 photo on a 1080x2340 screen is narrower, not
                // taller, with ratios 0.4 and 2.5, which pass neither ratio test, so width becomes
                // 2340 * 0.4 = 936 and the photo becomes 936x2340, enlarged.
                screenWidth = screenHeight * widthHeightRatio;
            }

            // The casts drop fractions, so a computed 1439.9 becomes 1439 pixels; filtering is
            // off.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) screenWidth, (int) screenHeight, false);
        }
        else if(SharedData.imageSource == "DSLRGallery") {
            // The caller passes the picture as a URI string, which is parsed before opening it
            // through the content resolver.
            imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));

            InputStream inputStream;

            try {
                // A FileNotFoundException is caught and turned into a null stream, so decoding
                // below still runs.
                inputStream = getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                inputStream = null;
            }

            bitmap = BitmapFactory.decodeStream(inputStream);
            // The stream is closed once decoding is over, whether or not a bitmap came out of it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A picture that can't be opened or read leaves nothing to crop, and Done nothing to
            // hand on: the user is told and the screen closes.
            if (bitmap == null) {
                Toast.makeText(this, "Can't open the picture", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
        // Shows the chosen picture in the crop view, after any camera scaling has finished.
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * An inner, non-static class, so it reaches the activity's views, cropImageView and window
     * manager directly.
     */
    public final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {

                // Back arrow clears the highlights and closes this screen without producing a
                // crop.
                case R.id.Iv_back_crop:
                    resetButtonColors();
                    finish();
                    break;
                case R.id.buttonDone:
                    resetButtonColors();
                    // Takes the region inside the current frame, with any rotation applied by the
                    // view, and stores it in the shared slot that the scaling below rewrites in
                    // place.
                    SharedData.croppedBitmap = cropImageView.getCroppedBitmap();

                    // Display size in pixels; the crop is shrunk, never enlarged, to fit within
                    // it.
                    Display myDisplay = getWindowManager().getDefaultDisplay();
                    int displayWidth = myDisplay.getWidth();
                    int displayHeight = myDisplay.getHeight();

                    // Downscale the cropped image so it fits within the display
                    if (SharedData.croppedBitmap.getHeight() > SharedData.croppedBitmap.getWidth()) {
                        // Tall crops fit height first. A 3000x4000 crop on a 1080x2340 display
                        // becomes 2340 * 3000 / 4000 = 1755 wide by 2340 high.
                        if (SharedData.croppedBitmap.getHeight() > displayHeight) {
                            SharedData.croppedBitmap = Bitmap.createScaledBitmap(SharedData.croppedBitmap, displayHeight * SharedData.croppedBitmap.getWidth() / SharedData.croppedBitmap.getHeight(), displayHeight, false);
                        }

                        // Fitting height can still leave the width too large. Continuing the
                        // example, 1755 > 1080, so the crop becomes 1080 wide by 1080 * 2340 /
                        // 1755 = 1440 high, giving 1080x1440.
                        if (SharedData.croppedBitmap.getWidth() > displayWidth) {
                            SharedData.croppedBitmap = Bitmap.createScaledBitmap(SharedData.croppedBitmap, displayWidth, displayWidth * SharedData.croppedBitmap.getHeight() / SharedData.croppedBitmap.getWidth(), false);
                        }
                    } else {
                        // Wide and square crops fit width first, then check height; the integer
                        // division rounds each derived side down.
                        if (SharedData.croppedBitmap.getWidth() > displayWidth) {
                            SharedData.croppedBitmap = Bitmap.createScaledBitmap(SharedData.croppedBitmap, displayWidth, displayWidth * SharedData.croppedBitmap.getHeight() / SharedData.croppedBitmap.getWidth(), false);
                        }

                        if (SharedData.croppedBitmap.getHeight() > displayHeight) {
                            SharedData.croppedBitmap = Bitmap.createScaledBitmap(SharedData.croppedBitmap, displayHeight * SharedData.croppedBitmap.getWidth() / SharedData.croppedBitmap.getHeight(), displayHeight, false);
                        }

                    }
                    // EditActivity is started only after SharedData.croppedBitmap holds the final
                    // scaled crop, and this screen then closes.
                    startActivity(new Intent(CropActivity.this, EditActivity.class));
                    resetButtonColors();
                    finish();

                    break;
                case R.id.buttonRotateLeft:
                    resetButtonColors();
                    // Turns the picture 90 degrees counterclockwise; the crop mode stays, but the
                    // highlight is cleared, so no mode button shows as selected.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    resetButtonColors();
                    // Turns the picture 90 degrees clockwise, with the same effect on the
                    // highlight as rotating left.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.buttonFitImage:
                    resetButtonColors();

                    // Each mode case follows the same order: reset all colors, color its own icon
                    // and label with custom_main, then set the frame.
                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, fitImageIcon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, fitImageLabel);

                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.buttonShowCircleButCropAsSquare:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, circleSquareIcon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, circleSquareLabel);


                    // Chosen by buttonShowCircleButCropAsSquare, whose icon and label are the
                    // circleSquare pair.
                    cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                    break;
                case R.id.button1_1:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, oneToOneIcon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, oneToOneLabel);

                    // The same mode onCreate starts in.
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.button3_4:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio3x4Icon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio3x4Label);

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;
                case R.id.button4_3:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio4x3Icon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio4x3Label);

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
                case R.id.button9_16:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio9x16Icon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio9x16Label);

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;
                case R.id.button16_9:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio16x9Icon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, ratio16x9Label);

                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
                case R.id.buttonFree:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, freeIcon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, freeLabel);

                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    break;
                case R.id.buttonCircle:
                    resetButtonColors();

                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, circleIcon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, circleLabel);


                    cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                    break;
                case R.id.buttonCustom:
                    resetButtonColors();

                    // The custom button gets the same highlight treatment as the fixed modes.
                    IconColorHelper.setColor(CropActivity.this, R.color.custom_main, customIcon);
                    TextColorHelper.setColor(CropActivity.this, R.color.custom_main, customLabel);

                    // This is the only mode button that does not call setCropMode; it sets a
                    // custom 7:5 ratio instead.
                    cropImageView.setCustomRatio(7, 5);
                    break;
                default:
                    // Ids with no case, such as any new button not yet handled, are ignored.
                    break;
            }
        }
    }

}
