package com.tallavel.gridphoto;

import android.graphics.Bitmap;

/**
 * A static slot used to pass one bitmap between activities; later calls replace the previous
 * bitmap.
 */
public class BitmapHolder {
    private static BitmapHolder instance;
    public static Bitmap bitmap = null;

    private BitmapHolder(Bitmap bit) {
        bitmap = bit;
    }

    public static BitmapHolder getOrCreate(Bitmap bitmap2) {
        if (instance == null) {
            instance = new BitmapHolder(bitmap2);
        } else {
            setBitmap(bitmap2);
        }
        return instance;
    }

    /**
     * Does nothing until getOrCreate has run once.
     */
    public static void setBitmap(Bitmap bitmap2) {
        if (instance != null) {
            bitmap = bitmap2;
        }
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
