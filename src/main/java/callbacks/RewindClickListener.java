package callbacks;

import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * While playing, goes back five seconds, not before where playback started; otherwise moves
 * the focus to the start marker, which brings it into view.
 */
public final class RewindClickListener implements View.OnClickListener {
    public final Song_0001_GalleryActivity activity;

    public RewindClickListener(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.isPlaying) {
            // The jump back never goes before playStartMsec. Example: at 3000 ms past the start,
            // it seeks to playStartMsec.
            activity.mediaPlayer.seekTo(Math.max(activity.mediaPlayer.getCurrentPosition() - 5000, activity.playStartMsec));
        } else {
            activity.markerStart.requestFocus();
            activity.onMarkerFocus(activity.markerStart);
        }
    }
}
