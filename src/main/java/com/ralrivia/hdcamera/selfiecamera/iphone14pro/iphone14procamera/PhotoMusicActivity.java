/*
 * Lets the user pick a picture and a song, plays the song, and on save writes the picture to a
 * cache JPEG and opens LoadingActivity with both file paths. The picture is kept in
 * selectedBitmap, which onActivityResult sets for request codes 1 and 2. The song is not carried
 * in the result intent: after request 101 returns, it is read from the shared app.selectedMusic.
 * The player is created per song result, paused in onPause, restarted in onResume and released in
 * onDestroy.
 */
package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import listener.ItemClickListener;
import listener.PlayerPreparedListener;

import ads.BannerAdLoader;

import databinding.ActivityPhotoMusicBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import audio.MusicInfo;

public class PhotoMusicActivity extends AppCompatActivity {
    /**
     * Stays null until an image result succeeds, and the save button refuses to go on while it is
     * null.
     */
    public Bitmap selectedBitmap;
    /**
     * Static, and reassigned from MyApplication.instance on every onCreate; its selectedMusic
     * field is the song choice shared with other screens.
     */
    public static MyApplication app;
    public ActivityPhotoMusicBinding binding;

    /**
     * Null until a song result arrives, so each lifecycle method checks it before use.
     */
    public MediaPlayer player;

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any click or result handler, since they all dereference app.
        app = MyApplication.instance;
        binding = ActivityPhotoMusicBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());
        new BannerAdLoader(this).load(findViewById(R.id.bannerAd));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        // The back icon opens MainActivity without calling finish, so this screen stays underneath
        // it in the task.
        findViewById(R.id.Iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhotoMusicActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        binding.imgPicker.setOnClickListener(view -> onImagePicker());
        binding.musicPicker.setOnClickListener(view -> onSelectSong());
        binding.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is checked before the music, so with neither chosen the user is only
                // told about the image.
                if (selectedBitmap == null) {
                    Toast.makeText(PhotoMusicActivity.this, "Please select Image", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (app.selectedMusic == null || app.selectedMusic.filePath == null) {
                    Toast.makeText(PhotoMusicActivity.this, "Please select Music", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The name holds time only down to the second, so two saves within one second give
                // the same name, and the second write truncates and replaces the first cache file.
                String timeStamp = new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date());

                String tmpImg = timeStamp + "_" + "temp" + ".jpg";
                // The cache directory is private to the app, so writing there needs no storage
                // permission.
                File saveFile = new File(getCacheDir(), tmpImg);
                try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                    // Quality 100 keeps the JPEG as close to the bitmap as the format allows; the
                    // stream is closed whether or not writing succeeds.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);


                    fos.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Without the image there is no video to make: the user is told and stays here.
                    Toast.makeText(PhotoMusicActivity.this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The extra keys "ImgPath" and "MusicPath" must match what LoadingActivity reads;
                // both values are absolute file paths.
                Intent i = new Intent(PhotoMusicActivity.this, LoadingActivity.class);

                i.putExtra("ImgPath", saveFile.getAbsolutePath());
                i.putExtra("MusicPath", app.selectedMusic.filePath);
                startActivity(i);
            }
        });
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request 1 returns a camera thumbnail in the "data" extra; like the gallery branch, a
        // result without data or extras is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data && data.getExtras() != null) {

            selectedBitmap = (Bitmap) data.getExtras().get("data");
            binding.image.setImageBitmap(selectedBitmap);

        } else if (requestCode == 2 && resultCode == RESULT_OK && null != data) {


            // Gallery results carry a content URI, which is decoded through the content resolver.
            Uri uri = data.getData();

            // If decoding throws, selectedBitmap keeps whatever it held before. The check below
            // then shows the earlier image again, or does nothing if no image was ever chosen.
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();

            }
            if (selectedBitmap != null) {
                binding.image.setImageBitmap(selectedBitmap);
            }


        }

        // A separate if, not an else-if, so a song result is handled on its own; request codes 1,
        // 2 and 101 never overlap.
        if (resultCode == RESULT_OK && requestCode == 101) {
            try {
                // The song screen returns no data, so the choice is taken from the shared
                // application object.
                MusicInfo musicInfo = app.selectedMusic;
                if (musicInfo != null) {
                    Log.e("musicpath", musicInfo.filePath);
                    // A song picked again replaces the player, so the old one is let go first.
                    if (player != null) {
                        player.release();
                    }
                    player = MediaPlayer.create(this, Uri.parse(musicInfo.filePath));
                    player.setOnPreparedListener(new PlayerPreparedListener());
                    player.prepareAsync();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

    }

    @Override
    public final void onBackPressed() {
        // super is not called, so system back opens MainActivity the same way the back icon does,
        // rather than finishing this screen.
        startActivity(new Intent(this, MainActivity.class));
    }

    private void onImagePicker() {
        // The array is passed to ItemClickListener together with this activity, so the order of
        // the labels is part of the contract with that listener.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Option");
        builder.setItems(items, new ItemClickListener(this,items));
        builder.show();
    }

    private void onSelectSong() {
        Intent i = new Intent(this, Song_0001_GalleryActivity.class);
        // SINGLE_TOP keeps a second copy of the song screen from stacking if it is already on top;
        // 101 is the code that onActivityResult matches.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, 101);
    }

    @Override
    public final void onDestroy() {
        // onPause only pauses the player, so it is released with the screen.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pauses only a playing player, so calling pause on an idle or finished one is avoided.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts any existing player that is not playing, so returning to the screen resumes the
        // song.
        if (player != null && !player.isPlaying())
            player.start();
    }
}
