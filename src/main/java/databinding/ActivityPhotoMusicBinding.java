package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.R;

/**
 * The view binding of activity_photo_music, written by hand as the Android Gradle plugin would
 * generate it, with the views the photo with music screen uses.
 */
public final class ActivityPhotoMusicBinding {
    private final LinearLayout rootView;
    public final ImageView image;
    public final Button imgPicker;
    public final Button musicPicker;
    public final Button saveBtn;

    /**
     * Each view is looked up once, here, by its id in the inflated layout.
     */
    private ActivityPhotoMusicBinding(LinearLayout rootView) {
        this.rootView = rootView;
        image = rootView.findViewById(R.id.image);
        imgPicker = rootView.findViewById(R.id.imgPicker);
        musicPicker = rootView.findViewById(R.id.musicPicker);
        saveBtn = rootView.findViewById(R.id.saveBtn);
    }

    public static ActivityPhotoMusicBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and left unattached, so the caller adds getRoot() itself. The
        // layout's root must be a LinearLayout, or the cast fails.
        return new ActivityPhotoMusicBinding((LinearLayout) inflater.inflate(R.layout.activity_photo_music, null, false));
    }

    public final LinearLayout getRoot() {
        return rootView;
    }
}
