package com.tallavel.gridphoto.view;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * One filter preset as the filter list shows it: its preview, matrix and name.
 */
public class FilterItem {
    /**
     * The adapter passes this to setImageBitmap as it is; null shows no preview.
     */
    private Bitmap bitmap;
    private ColorMatrix colorMatrix;
    private String name;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Stored with the item; the list itself draws only the preview and the name.
     */
    public void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
