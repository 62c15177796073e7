/*
 * Passes one Bitmap between screens through a static field. getOrCreate stores the bitmap and
 * getBitmap reads it back. setBitmap changes nothing until getOrCreate has run at least once,
 * because it checks the instance first.
 */
package com.tallavel.gridphoto;

import android.graphics.Bitmap;

public class BitmapHolder {
    private static BitmapHolder instance;
    public static Bitmap bitmap = null;

    private BitmapHolder(Bitmap newBitmap) {
        bitmap = newBitmap;
    }

    public static BitmapHolder getOrCreate(Bitmap newBitmap) {
        if (instance == null) {
            instance = new BitmapHolder(newBitmap);
        } else {
            setBitmap(newBitmap);
        }
        return instance;
    }

    public static void setBitmap(Bitmap newBitmap) {
        if (instance != null) {
            bitmap = newBitmap;
        }
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
