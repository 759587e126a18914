package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.File;

/**
 * Shows while the picture from "ImgPath" and the song from "MusicPath" are made into an MP4 that
 * lasts as long as the song, then opens the video preview with it.
 */
public class LoadingActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        String imgPath = getIntent().getStringExtra("ImgPath");
        String musicPath = getIntent().getStringExtra("MusicPath");
        // The app's files are covered by the FileProvider paths, so the preview can share the video.
        File folder = new File(getFilesDir(), "Videos");
        folder.mkdirs();
        // The time in the name keeps each video from replacing an earlier one.
        File video = new File(folder, "VID_" + System.currentTimeMillis() + ".mp4");
        // FFmpeg takes seconds, so it runs off the UI thread and the screen keeps drawing.
        new Thread(() -> {
            boolean made = makeVideo(imgPath, musicPath, video);
            // startActivity and Toast are called back on the UI thread.
            runOnUiThread(() -> onVideoMade(made, video));
        }).start();
    }

    private static boolean makeVideo(String imgPath, String musicPath, File video) {
        // -y overwrites without prompting, which FFmpegKit cannot answer. -loop 1 repeats the
        // single picture for the song's length.
        String[] command = {"-y", "-loop", "1", "-i", imgPath, "-i", musicPath,
                // H.264 in yuv420p needs even sides; a camera thumbnail may have odd ones.
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                "-c:v", "libx264", "-tune", "stillimage", "-pix_fmt", "yuv420p", "-c:a", "aac",
                // The looped picture never ends: -shortest stops at the song's end, and the
                // +shortest flag with a long interleave delta keeps the video from running past it.
                "-shortest", "-fflags", "+shortest", "-max_interleave_delta", "100M",
                video.getAbsolutePath()};
        // Only return code 0 counts as made. A failure or a cancelled session gives false.
        return ReturnCode.isSuccess(FFmpegKit.executeWithArguments(command).getReturnCode());
    }

    private void onVideoMade(boolean made, File video) {
        if (made) {
            Intent intent = new Intent(this, PreviewVideoActivity.class);
            intent.putExtra("path", video.getAbsolutePath());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.video_failed, Toast.LENGTH_SHORT).show();
        }
        // Finishes either way, so back from the preview never returns to this screen.
        finish();
    }
}
