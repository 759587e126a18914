package callbacks;

import android.app.Activity;
import android.view.View;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.MyApplication;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * Done: the song on screen becomes the selected music, handed back to the screen that asked.
 */
public final class DoneClickListener implements View.OnClickListener {
    public final Song_0001_GalleryActivity activity;

    public DoneClickListener(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The song travels on the application rather than in the result intent. It is stored
        // before finish so it is in place when RESULT_OK arrives.
        MyApplication.instance.selectedMusic = activity.music;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
