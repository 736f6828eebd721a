/*
 * Saves bitmaps, checks for them and loads them by file name in the app's private files directory.
 * A name written by save is the one that exist finds and load decodes.
 */
package br.com.welronor.agendatellme.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept as PNG files in the app's own files folder.
 */
public class BitmapHelper {

    public static boolean exist(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public static Bitmap load(Context context, String fileName) {
        // decodeFile returns null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getPath());
    }

    public static void save(Context context, Bitmap bitmap, String fileName) {
        try (FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
