package com.tallavel.gridphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures with known colours, written to real files for the jobs to read. */
final class TestImages {
    /**
     * Nine colours, enough for cells up to 3; a larger count runs past the array.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
            Color.MAGENTA, Color.WHITE, Color.BLACK, Color.GRAY};

    /** A width x height picture of cells x cells cells, cell k (reading order) in COLORS[k]. */
    static Bitmap cells(int width, int height, int cells) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int k = 0; k < cells * cells; k++) {
            paint.setColor(COLORS[k]);
            int column = k % cells, row = k / cells;
            // Multiplying before dividing lets neighbouring cells share edges and puts the last
            // edge exactly on width, even when width does not divide by cells.
            canvas.drawRect(column * width / cells, row * height / cells,
                    (column + 1) * width / cells, (row + 1) * height / cells, paint);
        }
        return bitmap;
    }

    static File write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG shifts small; PNG ignores it.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** A JPEG whose EXIF says that it is to be turned by 90 degrees. */
    static File rotatedJpeg(Bitmap bitmap, File file) throws IOException {
        write(bitmap, file, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // ORIENTATION_ROTATE_90 asks readers to turn the picture 90 degrees clockwise;
        // saveAttributes rewrites the file with it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    static boolean near(int expected, int actual) {
        // Each channel may differ by up to 39, which covers JPEG loss and scaling; alpha is not
        // compared, so transparency is checked on its own.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private TestImages() {
    }
}
