/*
 * Builds new ColorMatrix objects on every call, in a fixed order that getNames mirrors: identity,
 * zero saturation, a sepia mix, a negative and a warm scale. A caller that adds a preset has to
 * add its name at the same index.
 */
package com.tallavel.gridphoto.view;

import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour filters; index i of getColorMatrices() is named by index i of getNames(), and
 * index 0 is the original picture.
 */
public class FilterPresets {

    public static List<ColorMatrix> getColorMatrices() {
        List<ColorMatrix> matrices = new ArrayList<>();
        matrices.add(new ColorMatrix());

        ColorMatrix blackAndWhite = new ColorMatrix();
        blackAndWhite.setSaturation(0);
        matrices.add(blackAndWhite);

        // Each output channel is a weighted sum of R, G and B. White (255, 255, 255) gives a red
        // of about 344, which is clamped to 255.
        matrices.add(new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));

        // Each colour becomes 255 minus itself while alpha stays the same, so a red of 200 turns
        // into 55.
        matrices.add(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));

        ColorMatrix warm = new ColorMatrix();
        // Red is multiplied by 1.2, green by 1.05 and blue by 0.8. A grey of 200 becomes (240,
        // 210, 160).
        warm.setScale(1.2f, 1.05f, 0.8f, 1);
        matrices.add(warm);
        return matrices;
    }

    public static String[] getNames() {
        return new String[]{"Original", "Black & white", "Sepia", "Negative", "Warm"};
    }
}
