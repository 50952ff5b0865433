package com.tortavia.rozonline.bp.utilities;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Decodes a picture the player chose for the jigsaw, sampled down to about the game's size; the last
 * decoded picture is kept until Flush().
 */
public class ImageDecode {

    private static String cachedPath;
    private static Bitmap cachedBitmap;

    /** The file path behind a picked image's uri, or null when it has none. */
    public static String getRealPathFromURI(Uri uri, WeakReference<Activity> activity) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Activity a = activity.get();
        if (a == null) return null;
        try (Cursor cursor = a.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }

    public static synchronized void Flush() {
        cachedPath = null;
        cachedBitmap = null;
    }

    /** The picture at path, sampled down by powers of two while it stays at least width x height. */
    public static synchronized Bitmap decodeFile(String path, int width, int height) {
        if (path.equals(cachedPath) && cachedBitmap != null) return cachedBitmap;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            cachedPath = path;
            cachedBitmap = bitmap;
        }
        return bitmap;
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }
}
