package callbacks;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.R;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * The player could not open the song: shows the read error and hands back the given result.
 */
public final class LoadErrorRunnable implements Runnable {
    public final Song_0001_GalleryActivity activity;
    public final Exception error;
    public final int resultCode;

    public LoadErrorRunnable(Song_0001_GalleryActivity activity, Exception error, int resultCode) {
        this.activity = activity;
        this.error = error;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        activity.showError(error, R.string.read_error);
        // resultCode is set here, so the picker returns it however it closes afterwards.
        activity.setResult(resultCode);
    }
}
