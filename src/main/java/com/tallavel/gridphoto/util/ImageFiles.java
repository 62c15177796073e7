package com.tallavel.gridphoto.util;

import android.content.Context;

import com.tallavel.gridphoto.CachePaths;

import java.io.File;
import java.util.UUID;

public class ImageFiles {

    /**
     * A new, uniquely named JPEG file in CachePaths.externalCacheDir, which the FileProvider
     * shares; the folder is created, the file is not.
     */
    public static File createImageFile(Context context) {
        File dir = new File(CachePaths.externalCacheDir);
        dir.mkdirs();
        // The random UUID keeps two calls from naming the same file.
        return new File(dir, "IMG_" + UUID.randomUUID() + ".jpg");
    }
}
