/*
 * Runs CutSudokuImageActivity under Robolectric on a 900 x 900 picture from TestImages.cells with
 * 3 cells per side. Each test presses save and reads the PNG files back from the image3 folder,
 * sorted by their piece number, to check the count, the size and the order of the pieces.
 */
package com.tallavel.gridphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cut screen, opened as SudokuImageActivity opens it: the picture in BitmapHolder. */
@RunWith(RobolectricTestRunner.class)
public class CutSudokuImageActivityTest {

    @Test
    public void saveWritesEachOfTheNinePiecesInOrder() {
        // With n = 3, each piece is 900 / 3 = 300 pixels square.
        File[] pieces = cutAndSave(3);
        assertEquals(9, pieces.length);
        for (int k = 0; k < 9; k++) {
            Bitmap piece = BitmapFactory.decodeFile(pieces[k].getPath());
            assertEquals(300, piece.getWidth());
            assertEquals(300, piece.getHeight());
            // The centre pixel (150, 150) of file k has to match the k-th test colour, which shows
            // that files are numbered in row-by-row order.
            assertTrue(TestImages.near(TestImages.COLORS[k], piece.getPixel(150, 150)));
        }
        // The English text of the toast that follows a save with no failure.
        assertEquals("Done: the pictures are saved to the album", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onePieceIsTheWholePicture() {
        File[] pieces = cutAndSave(1);
        assertEquals(1, pieces.length);
        // With n = 1 the single piece starts at (0, 0) and keeps the full 900-pixel width.
        assertEquals(900, BitmapFactory.decodeFile(pieces[0].getPath()).getWidth());
    }

    /** The saved files, in the order of the number after the last "_" in their names. */
    private static File[] cutAndSave(int selectPic) {
        // Puts the test picture where the activity reads it in onCreate. This has to happen before
        // the activity is built.
        BitmapHolder.getOrCreate(TestImages.cells(900, 900, 3));
        Activity cut = Robolectric.buildActivity(CutSudokuImageActivity.class,
                new Intent().putExtra("selectPic", selectPic)).setup().get();
        // The grid must hold n * n piece views before save is pressed.
        assertEquals(selectPic * selectPic, ((ViewGroup) cut.findViewById(R.id.cut_grid)).getChildCount());
        cut.findViewById(R.id.cut_save).performClick();
        File[] files = new File(Environment.getExternalStorageDirectory(), "image3").listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return number(a) - number(b);
            }
        });
        return files;
    }

    private static int number(File file) {
        // The greedy ".*_" removes everything up to the last underscore, and ".png" is removed
        // too, so "123_7.png" gives 7. The sort is then numeric, putting 10 after 9 rather than
        // after 1.
        return Integer.parseInt(file.getName().replaceAll(".*_|\\.png", ""));
    }
}
