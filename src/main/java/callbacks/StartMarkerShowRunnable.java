package callbacks;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Shows the start marker again once it is back in view.
 */
public final class StartMarkerShowRunnable implements Runnable {
    public final Song_0001_GalleryActivity activity;

    public StartMarkerShowRunnable(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The flag is set along with the alpha, so the two agree; 255 is fully opaque.
        activity.startMarkerVisible = true;
        activity.markerStart.setAlpha(255);
    }
}
