/*
 * Builds new Bitmaps by applying a Matrix in Bitmap.createBitmap with filtering on, either scaled
 * to half size or rotated by a given angle; compressBitmap and scale are aliases of compress, and
 * rotateBitmap is an alias of rotate.
 */
package com.example.hakulamatata.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

    /**
     * 压缩：宽高各缩为一半
     */
    public static Bitmap compress(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        // The whole source is copied through the matrix, so a 200x100 bitmap becomes 100x50.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap compressBitmap(Bitmap bitmap) {
        return compress(bitmap);
    }

    public static Bitmap scale(Bitmap bitmap) {
        return compress(bitmap);
    }

    /**
     * 按角度旋转
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For an angle that is not a multiple of 90, the result takes the size of the rotated
        // bounding box; a 90-degree turn of 200x100 gives 100x200.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        return rotate(bitmap, degree);
    }
}
