/*
 * Mutable holder for one drawable resource id, used for template-list rows.
 */
package com.tallavel.gridphoto;

public class DrawableItem {

    private int resId;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
