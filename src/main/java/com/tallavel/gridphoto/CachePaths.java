package com.tallavel.gridphoto;

import android.os.Environment;

/**
 * Paths fixed when the class first loads, taken from App.getInstance(), which must be
 * ready by then.
 */
public abstract class CachePaths {
    public static final String externalCacheDir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/zyb_cache";
    public static final String pickedImagePath = App.getInstance().getFilesDir().getAbsolutePath() + "/img_cache1";
    public static final String croppedImagePath = App.getInstance().getFilesDir().getAbsolutePath() + "/img_cache2";
    public static final String internalCacheDir3 = App.getInstance().getFilesDir().getAbsolutePath() + "/img_cache3";
}
