package callbacks;

import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * While playing, goes on five seconds, not past where playback stops; otherwise moves the
 * focus to the end marker, which brings it into view.
 */
public final class FastForwardClickListener implements View.OnClickListener {
    public final Song_0001_GalleryActivity activity;

    public FastForwardClickListener(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.isPlaying) {
            // The jump is capped at playEndMsec. Example: at 58000 ms with an end of 60000 ms, it
            // seeks to 60000 ms.
            activity.mediaPlayer.seekTo(Math.min(activity.mediaPlayer.getCurrentPosition() + 5000, activity.playEndMsec));
        } else {
            activity.markerEnd.requestFocus();
            activity.onMarkerFocus(activity.markerEnd);
        }
    }
}
