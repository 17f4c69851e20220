/*
 * Fixes a photo's orientation from its EXIF tag and resizes a bitmap to a target height given in
 * dp. rotateBitmapIfNeeded returns null for a null bitmap and returns the input unchanged when the
 * EXIF data can't be read. Otherwise it builds a transform Matrix and returns a new bitmap.
 * scaleDownBitmap converts dp to pixels using the display density and keeps the aspect ratio.
 */
package ru.lorrolix.eyoilandgas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    public static Bitmap rotateBitmapIfNeeded(Bitmap bitmap, String imagePath) {

        if (bitmap == null) {
            return null;
        }

        ExifInterface ei = null;

        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // no readable EXIF data, keep the bitmap as is
        if (ei == null) {
            return bitmap;
        }

        // A missing tag is read as ORIENTATION_NORMAL, which leaves the matrix as identity.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Matrix matrix = new Matrix();
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A rotation of -90 degrees is the same as 270.
                matrix.setRotate(-90);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating 180 degrees and then mirroring horizontally gives a net vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
        }

        // The final true enables filtering, which smooths the result of the rotation or scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }

    public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        // Example: newHeight 100 dp at density 2 becomes 200 px. A 1000x500 photo then gets width
        // 1000*200/500.0 = 400. The photo is enlarged if it is shorter than the target.
        newHeight = (int) (newHeight * densityMultiplier);

        return Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() * newHeight / (double) photo.getHeight()), newHeight, true);
    }

}
