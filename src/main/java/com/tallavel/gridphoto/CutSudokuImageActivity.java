/*
 * Cuts the picture in BitmapHolder into an n-by-n grid of equal pieces while the screen is
 * created, where n is the "selectPic" extra (3 when absent). The pieces are shown in a GridLayout
 * and also kept in a list, so the save button writes the same bitmaps that are on screen. Save
 * turns every piece into a PNG file, in the order the pieces were made, then hands all the paths
 * to the media scanner in one call. Return only finishes the screen.
 */
package com.tallavel.gridphoto;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lafonapps.common.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.evtetix.imagecrop.lib.StreamUtils;

/**
 * Cutting screen: shows the picture from BitmapHolder cut into "selectPic" x "selectPic" equal
 * pieces in reading order; save writes each piece to its own file in the album folder.
 */
public class CutSudokuImageActivity extends BaseActivity {
    /**
     * Filled row by row in onCreate and read by savePieces, so index i is row i / n, column i % n.
     * For n = 3, index 5 is row 1, column 2.
     */
    private List<Bitmap> pieces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_sudoku_image);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }

        // The same n drives the column count, the piece size and the cell size, so the grid always
        // has n columns and n * n children.
        int cells = getIntent().getIntExtra("selectPic", 3);
        Bitmap picture = BitmapHolder.getBitmap();
        // Integer division drops the remainder. A 1000-pixel-wide picture with n = 3 gives
        // 333-pixel pieces, and its last pixel column is in no piece.
        int pieceWidth = picture.getWidth() / cells;
        int pieceHeight = picture.getHeight() / cells;
        // Cells are square and split the screen width, whatever the picture's shape. The
        // ImageView's default fit-centre scaling shrinks each piece into its cell.
        int side = getResources().getDisplayMetrics().widthPixels / cells;
        GridLayout grid = findViewById(R.id.cut_grid);
        grid.setColumnCount(cells);
        for (int row = 0; row < cells; row++) {
            for (int column = 0; column < cells; column++) {
                // Each piece starts at (column * pieceWidth, row * pieceHeight). On a 900 x 900
                // picture with n = 3, row 1, column 2 starts at (600, 300) and is 300 x 300.
                Bitmap piece = Bitmap.createBitmap(picture, column * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight);
                pieces.add(piece);
                ImageView pieceView = new ImageView(this);
                // These 2 pixels on every side leave a visible gap between neighbouring pieces.
                pieceView.setPadding(2, 2, 2, 2);
                pieceView.setImageBitmap(piece);
                // Each cell is a fixed side x side; the grid places the views in the order they
                // are added.
                grid.addView(pieceView, side, side);
            }
        }

        findViewById(R.id.cut_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cut_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePieces();
            }
        });
    }

    /**
     * Writes the pieces in order into the "image3" folder that SudokuImageActivity saves to, named
     * by the time of the save and their number, and tells the media scanner of them.
     */
    private void savePieces() {
        File dir = new File(Environment.getExternalStorageDirectory(), "image3");
        dir.mkdirs();
        // One time prefix is shared by every file of a save, so names run "<millis>_1.png" to
        // "<millis>_n*n.png" with a 1-based number. A second save writes new names next to the
        // first save's files.
        String prefix = System.currentTimeMillis() + "_";
        String[] paths = new String[pieces.size()];
        for (int i = 0; i < pieces.size(); i++) {
            File file = new File(dir, prefix + (i + 1) + ".png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                pieces.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                // Runs on the return path as well, so the stream is closed whether or not the
                // write failed.
                StreamUtils.closeQuietly(out);
            }
            // Only reached after the stream opened, so every entry is filled when the loop
            // completes.
            paths[i] = file.getAbsolutePath();
        }
        // Null MIME types let the scanner work each type out from the file. There is no completion
        // callback, so the toast does not wait for the scan.
        MediaScannerConnection.scanFile(this, paths, null, null);
        Toast.makeText(this, R.string.production_is_done_and_saved_to_the_album, Toast.LENGTH_SHORT).show();
    }
}
