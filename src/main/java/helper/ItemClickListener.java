package helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.ShapeBlurActivity;

/**
 * The "Add Photo!" list: "Choose from Gallery" asks for a picture, whose result comes back to the
 * activity under galleryRequestCode; "Cancel" closes the list.
 */
public final class ItemClickListener implements DialogInterface.OnClickListener {
    public final ShapeBlurActivity activity;
    public final CharSequence[] items;

    public ItemClickListener(ShapeBlurActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Items are matched by their exact text; any other item does nothing.
        if (items[which].equals("Choose from Gallery")) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The activity receives the picked image's uri in its result.
            activity.startActivityForResult(intent, activity.galleryRequestCode);
        } else if (items[which].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
