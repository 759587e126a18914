package utils;

import android.graphics.Bitmap;

/**
 * Hands pictures between screens: where the crop screen takes its picture from, and the cropped
 * picture the edit screen shows.
 */
public final class SharedData {
    /**
     * The value is "DSLRCamera" or "DSLRGallery".
     */
    public static String imageSource;
    /**
     * This is null when nothing was cropped.
     */
    public static Bitmap croppedBitmap;
}
