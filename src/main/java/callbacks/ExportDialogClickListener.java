package callbacks;

import android.content.DialogInterface;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * The error dialog's OK: the song picker cannot go on, so it closes.
 */
public final class ExportDialogClickListener implements DialogInterface.OnClickListener {
    public final Song_0001_GalleryActivity activity;

    public ExportDialogClickListener(Song_0001_GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only finishes the picker, so whatever result was set before the dialog is what the
        // caller gets.
        activity.finish();
    }
}
