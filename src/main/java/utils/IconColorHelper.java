package utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** Tints an icon in one of the app's colours, as selected or not. */
public final class IconColorHelper {
    /**
     * SRC_IN keeps the icon's shape (its alpha) and replaces its colours. colorRes is a colour
     * resource id, not a colour value.
     */
    public static void setColor(Context context, int colorRes, ImageView imageView) {
        imageView.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
    }
}
