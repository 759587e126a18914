package callbacks;

import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Plays the selection from the start marker, or pauses when playing.
 */
public final class PlayClickListener implements View.OnClickListener {
    public final Song_0001_GalleryActivity activity;

    public PlayClickListener(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Always passes startPos; whether this pauses instead is left to startPlayback.
        activity.startPlayback(activity.startPos);
    }
}
