/*
 * Turns a dialog choice into a request back to the activity: "Take Photo" starts image capture
 * under code 1, "Choose from Gallery" a pick from external images under code 2, and any other item
 * only closes the dialog.
 */
package listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.PhotoMusicActivity;

/**
 * The picture dialog's choices: the camera answers request 1 with a thumbnail, the gallery
 * request 2 with the picked image's uri.
 */
public final class ItemClickListener implements DialogInterface.OnClickListener {
    public final PhotoMusicActivity activity;
    public final CharSequence[] items;

    public ItemClickListener(PhotoMusicActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Items are matched by exact label text, so a label differing from these strings falls to
        // dismiss.
        if (items[which].equals("Take Photo")) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else if (items[which].equals("Choose from Gallery")) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        } else {
            dialog.dismiss();
        }
    }
}
