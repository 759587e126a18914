package com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The host's media store for tests: rows inserted are kept with a file each, and a query answers
 * with the cursor the test gives.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final List<ContentValues> inserted = new ArrayList<>();
    public static final List<File> files = new ArrayList<>();
    public static Cursor cursor;
    // Answers a query with arguments, such as a lookup by path, when set.
    public static Function<String[], Cursor> lookup;

    public static void register() {
        inserted.clear();
        files.clear();
        cursor = null;
        lookup = null;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A query with selection arguments goes to lookup when one is set; anything else gets the
        // shared cursor, which is null unless a test sets it.
        return args != null && lookup != null ? lookup.apply(args) : cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        // The file is only named here, media1, media2 and so on; it comes into being when it is
        // opened in a mode that creates it.
        files.add(new File(getContext().getCacheDir(), "media" + inserted.size()));
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id outside 1 to the list's size throws IndexOutOfBoundsException, not
        // FileNotFoundException.
        File file = files.get((int) ContentUris.parseId(uri) - 1);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes and updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
