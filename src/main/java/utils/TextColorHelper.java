package utils;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** Colours a label in one of the app's colours, as selected or not. */
public final class TextColorHelper {
    /**
     * colorRes is a colour resource id and is resolved against the given context.
     */
    public static void setColor(Context context, int colorRes, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
    }
}
