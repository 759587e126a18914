package listener;

import android.media.MediaPlayer;
import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.PreviewVideoActivity;

/**
 * Once the video is ready the progress bar is no longer needed and playback starts.
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final PreviewVideoActivity activity;

    public VideoPreparedListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts on the activity's video view, not on the player passed in.
        activity.progressBar.setVisibility(View.GONE);
        activity.videoView.start();
    }
}
