/*
 * Reads a picture's EXIF orientation tag and turns the decoded bitmap by that many degrees, so
 * callers get the picture as it was held. resizeImage first samples, then scales down to a pixel
 * budget, and rotates last, so the budget is measured on the unrotated size; a quarter turn keeps
 * the pixel count the same.
 */
package com.welbelix.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes camera pictures upright, by the rotation their EXIF data gives.
 */
public class CameraOrientationHelper {

    /**
     * Maps the three rotation tags to 90, 180 or 270; a missing tag, a mirrored or other value, or
     * an unreadable file gives 0.
     */
    public static int getOrientationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
        }
        return 0;
    }

    public static Bitmap getOrientationBitmap(String path) {
        return rotate(BitmapFactory.decodeFile(path), getOrientationDegree(path));
    }

    /**
     * Decodes the picture upright with at most maxPixels pixels, keeping its aspect ratio.
     */
    public static Bitmap resizeImage(String path, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving would still leave at least maxPixels
        // pixels, so the decoded image never drops below the budget. Example: 4000x3000 with
        // maxPixels 1,000,000: 2000x1500 is 3,000,000, so the size becomes 2; 1000x750 is 750,000,
        // so it stops at 2.
        while ((long) (options.outWidth / (options.inSampleSize * 2)) * (options.outHeight / (options.inSampleSize * 2)) >= maxPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The remaining factor brings the area down to maxPixels: 2000x1500 gives sqrt(1,000,000 /
        // 3,000,000) ≈ 0.577, so about 1154x866; Math.max keeps each side at least 1.
        double scale = Math.sqrt((double) maxPixels / ((long) bitmap.getWidth() * bitmap.getHeight()));
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return rotate(bitmap, getOrientationDegree(path));
    }

    /**
     * Returns the same bitmap when there is nothing to turn, otherwise a new rotated copy with
     * filtering on.
     */
    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
