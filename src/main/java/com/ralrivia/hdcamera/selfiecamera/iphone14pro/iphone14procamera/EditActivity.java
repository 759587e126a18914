package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import utils.SharedData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the cropped picture and saves it; the saved file is then shown in the image preview.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView imageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        imageView = findViewById(R.id.editImage);
        // croppedBitmap may be null here. Save checks it before writing.
        imageView.setImageBitmap(SharedData.croppedBitmap);
        findViewById(R.id.editSave).setOnClickListener(this);
        findViewById(R.id.editBack).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.editBack) {
            onBackPressed();
        } else if (SharedData.croppedBitmap != null) {
            // With no bitmap, Save does nothing.
            saveImage(SharedData.croppedBitmap);
        }
    }

    /**
     * Writes the picture into the app's files, a folder the FileProvider paths cover so that the
     * preview can share it.
     */
    public final void saveImage(Bitmap bitmap) {
        File folder = new File(getFilesDir(), "Edited");
        // mkdirs returns false when the folder already exists. A folder that really is missing
        // shows up as an IOException on the write.
        folder.mkdirs();
        // The time in the name keeps each save from replacing an earlier one.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the least JPEG compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails, the preview does not open.
            return;
        }
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        startActivity(intent);
    }
}
