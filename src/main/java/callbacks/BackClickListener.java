package callbacks;

import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * The song picker's back button: leaves as the back key does, without a song.
 */
public final class BackClickListener implements View.OnClickListener {
    public final Song_0001_GalleryActivity activity;

    public BackClickListener(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Goes the same way as the back key, so the picker's back handling also applies here.
        activity.onBackPressed();
    }
}
