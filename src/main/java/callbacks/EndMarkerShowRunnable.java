package callbacks;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Shows the end marker again once it is back in view.
 */
public final class EndMarkerShowRunnable implements Runnable {
    public final Song_0001_GalleryActivity activity;

    public EndMarkerShowRunnable(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The flag is set along with the alpha, so the two agree; 255 is fully opaque.
        activity.endMarkerVisible = true;
        activity.markerEnd.setAlpha(255);
    }
}
