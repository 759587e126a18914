/*
 * Shows an image whose file path arrives in the "path" extra, and offers share, home and save
 * actions through public methods that take a View, the form used for layout onClick handlers. Each
 * share wraps filePath in a FileProvider content URI whose authority is the package name plus
 * ".fileprovider", so the file must lie under a path that provider exposes. download copies the
 * file byte for byte into a new MediaStore image entry under Pictures. filePath is set only from
 * the extra in onCreate and then read by every action.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import ads.BannerAdLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PreviewImageActivity extends AppCompatActivity {
    /**
     * The same string goes to Uri.parse for display and to new File for sharing and saving, so it
     * must work as a plain file path for both.
     */
    public String filePath = "";
    /**
     * Set by instagram() just before it picks its branch.
     */
    public String shareTarget = "more";
    public ImageView imageView;

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        new BannerAdLoader(this).load(findViewById(R.id.bannerAd));

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        imageView = findViewById(R.id.imageView);
        if (getIntent().hasExtra("MyCreation")) {
            getIntent().getBooleanExtra("MyCreation", false);
        }
        if (getIntent().hasExtra("path")) {
            filePath = getIntent().getStringExtra("path");


            // A path that cannot be shown is only logged, and the screen stays open with an empty
            // image view.
            try {
                this.imageView.setImageURI(Uri.parse(this.filePath));
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


    /**
     * Delegates to onBackPressed, so the close button behaves like system back.
     */
    public void close(View view) {
        onBackPressed();
    }

    public void Home(View view) {
        Intent intent1 = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in this task, so home
        // does not stack a new copy on top of the preview.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent1);
    }


    /**
     * Opens a general chooser. The extra text is the share string with the package name appended;
     * a string "Get it: " gives "Get it: " followed directly by the package name.
     */
    @SuppressLint("WrongConstant")
    public void more(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File file = new File(filePath);
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, and nothing here catches it.
        Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share) + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share video using"));

    }

    @SuppressLint("WrongConstant")
    public void whatsapp(View view) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // setPackage narrows the send intent to that single app, but it is still wrapped in a
        // chooser.
        shareIntent.setPackage("com.whatsapp");
        File file = new File(filePath);
        Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share) + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share video using"));
    }

    @SuppressLint("WrongConstant")
    public void facebook(View view) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.setPackage("com.facebook.katana");
        File file = new File(filePath);
        Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        startActivity(Intent.createChooser(shareIntent, "Share video using"));
    }

    /**
     * Sets shareTarget itself, so the branch taken is decided inside this method.
     */
    public void instagram(View view) {


        shareTarget = "instagram";


        if (shareTarget.equalsIgnoreCase("facebook")) {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share) + getPackageName());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                boolean installed;
                PackageManager pm = getPackageManager();

                try {
                    pm.getPackageInfo("com.facebook.katana", 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    installed = false;
                }


                if (installed == false) {
                    Toast.makeText(getApplicationContext(), "getResources().getString(R.string.fb_not_found)", Toast.LENGTH_SHORT).show();
                } else {

                    startActivityForResult(intent, 10001);

                }

            } catch (ActivityNotFoundException e2) {
                Toast.makeText(getApplicationContext(), " getResources().getString(R.string.fb_not_found)", Toast.LENGTH_SHORT).show();
            }
        } else if (shareTarget.equalsIgnoreCase("instagram")) {
            try {
                // The whole branch sits in one try, so a URI or chooser failure is only logged and
                // nothing opens.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));

                // Two intents go to the same package: a plain image send, and a story action built
                // below.
                Intent instagramIntent = new Intent("android.intent.action.SEND");
                instagramIntent.setType("image/*");
                instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
                instagramIntent.setPackage("com.instagram.android");

                // Story target offered next to the regular share in the chooser
                Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
                intent.setDataAndType(uri,"mp4");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage("com.instagram.android");
                // Read access is granted to the target package directly, as well as through the
                // flag on the story intent.
                grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent chooser = Intent.createChooser(instagramIntent, "");
                // EXTRA_INITIAL_INTENTS makes the chooser list the story intent as its own choice
                // beside the normal send targets.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
                boolean installed;
                PackageManager pm = getPackageManager();

                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent. In
                    // that case installed stays false, and the method ends with no message and no
                    // chooser.
                    pm.getPackageInfo("com.instagram.android", 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e3) {
                    installed = false;
                }
                if (installed) {

                    startActivityForResult(chooser, 10001);
                }

            } catch (Exception e4) {
                e4.printStackTrace();

            }
        } else if (!shareTarget.equalsIgnoreCase("moozy")) {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("image/*");
            shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareintent.putExtra(Intent.EXTRA_STREAM, uri);
            shareintent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share) + getPackageName());
            startActivity(Intent.createChooser(shareintent, ""));
        }
    }


    public void download(View view) {

        // Only name, type and folder are set; the media store creates the entry and returns its
        // URI, and the bytes are written afterwards.
        ContentValues values = new ContentValues();
        // The record is inserted into the image collection as a JPEG, the format EditActivity
        // saves, so the picture is stored under Pictures as "My Video".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "My Video");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Copy the contents of the media file to the new URI
        try {
            OutputStream os = getContentResolver().openOutputStream(uri);
            FileInputStream is = new FileInputStream(new File(filePath));
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies 1024 bytes at a time until read returns -1 at end of file; a 2500-byte file
            // takes reads of 1024, 1024 and 452 bytes.
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            // The input is closed before the output, and each is closed only when the copy
            // finishes without an exception.
            is.close();
            os.close();
            // Notify the user that the file has been saved
            Toast.makeText(this, "Video saved to Gallery", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing usable was copied: the empty entry goes and the user is told.
            getContentResolver().delete(uri, null, null);
            Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
        }

    }
}
