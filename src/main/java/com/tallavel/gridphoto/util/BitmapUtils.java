package com.tallavel.gridphoto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import tech.evtetix.imagecrop.lib.ImageFileUtils;

public class BitmapUtils {

    /**
     * BitmapFactory returns null when the resource can not be decoded as a picture.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Same as ImageFileUtils.scaleBitmap: the source is recycled when a new bitmap is made.
     */
    public static Bitmap scale(Bitmap bitmap, float ratio) {
        return ImageFileUtils.scaleBitmap(bitmap, ratio);
    }
}
