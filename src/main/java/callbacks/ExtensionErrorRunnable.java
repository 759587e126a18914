package callbacks;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.R;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.Song_0001_GalleryActivity;

/**
 * The song could not be read as a sound file: says so, with the file's extension, in the same
 * dialog as the picker's other errors.
 */
public final class ExtensionErrorRunnable implements Runnable {
    public final Song_0001_GalleryActivity activity;
    public final String message;

    public ExtensionErrorRunnable(Song_0001_GalleryActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // The result is set before the dialog, so the picker, once closed by OK, hands back no
        // song.
        activity.setResult(Activity.RESULT_CANCELED);
        // It cannot be cancelled, so OK is the only way to dismiss it, and OK always closes the
        // picker.
        new AlertDialog.Builder(activity).setTitle(R.string.alert_title_failure).setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new ExportDialogClickListener(activity)).setCancelable(false).show();
    }
}
