/*
 * Hides the activity's loader_lay with GONE, which also frees its layout space. It changes a view,
 * so it has to run on the UI thread.
 */
package callbacks;

import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * The song is read: the loading panel goes.
 */
public final class LoadDoneRunnable implements Runnable {
    public final Song_0001_GalleryActivity activity;

    public LoadDoneRunnable(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loader_lay.setVisibility(View.GONE);
    }
}
