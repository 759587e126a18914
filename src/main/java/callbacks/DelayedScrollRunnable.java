package callbacks;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Moves the view on toward the focused marker, after the focus has settled.
 */
public final class DelayedScrollRunnable implements Runnable {
    public final Song_0001_GalleryActivity activity;

    public DelayedScrollRunnable(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only the call is deferred; what it shows is worked out by updateDisplay when it runs.
        activity.updateDisplay();
    }
}
