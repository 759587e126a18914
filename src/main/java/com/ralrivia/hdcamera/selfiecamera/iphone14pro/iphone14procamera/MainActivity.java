package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import utils.SharedData;

/**
 * The home screen: one entry for each of the app's features. Every screen's back and Home lead
 * here.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    // The gallery entry's pick; its picture goes on to the crop screen.
    public static final int GALLERY_REQUEST = 3;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.cameraEntry).setOnClickListener(this);
        findViewById(R.id.galleryEntry).setOnClickListener(this);
        findViewById(R.id.shapeBlurEntry).setOnClickListener(this);
        findViewById(R.id.photoMusicEntry).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Matches the four entries given this listener in onCreate; any other id does nothing.
        switch (view.getId()) {
            case R.id.cameraEntry:
                startActivity(new Intent(this, CameraActivity.class));
                break;
            case R.id.galleryEntry:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // The result comes back through onActivityResult under GALLERY_REQUEST.
                startActivityForResult(pick, GALLERY_REQUEST);
                break;
            case R.id.shapeBlurEntry:
                startActivity(new Intent(this, ShapeBlurActivity.class));
                break;
            case R.id.photoMusicEntry:
                startActivity(new Intent(this, PhotoMusicActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED, and a pick may come back without data. Neither
        // opens the crop screen.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
            // CropActivity tells its sources apart by this literal and reads the uri as a string.
            SharedData.imageSource = "DSLRGallery";
            Intent crop = new Intent(this, CropActivity.class);
            crop.putExtra("image_Uri", data.getData().toString());
            startActivity(crop);
        }
    }
}
