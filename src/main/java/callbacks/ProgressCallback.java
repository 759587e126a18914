package callbacks;

import audio.SoundFile;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Reading the song goes on for as long as the picker wants it loaded.
 */
public final class ProgressCallback implements SoundFile.ProgressListener {
    public final Song_0001_GalleryActivity activity;

    public ProgressCallback(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean reportProgress(double fraction) {
        // Returning false stops SoundFile's read; fraction is not used.
        return activity.mLoadingKeepGoing;
    }
}
