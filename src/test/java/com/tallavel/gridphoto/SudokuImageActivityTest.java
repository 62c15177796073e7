/*
 * Drives the photo editing screen under Robolectric, with a 300 px 3 x 3 cell picture placed in
 * BitmapHolder before each screen is built. Taps on the template and filter lists, the tabs and
 * the grid buttons are checked through image view bitmaps, visibility and selected state. Compose
 * is checked end to end: awaitStart polls for the cut screen's intent, then the test decodes the
 * one saved file and reads what BitmapHolder holds afterwards.
 */
package com.tallavel.gridphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.tallavel.gridphoto.view.FilterPresets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing screen, opened as EntryActivity opens it: the photo in BitmapHolder. */
@RunWith(RobolectricTestRunner.class)
public class SudokuImageActivityTest {
    private Bitmap photo;
    private SudokuImageActivity activity;

    @Before
    public void openWithAPhoto() {
        photo = TestImages.cells(300, 300, 3);
        BitmapHolder.getOrCreate(photo);
        activity = Robolectric.buildActivity(SudokuImageActivity.class).setup().get();
        // Runs what setup posted, so the lists are laid out and item() finds their holders.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void templateTapShowsItsOverlayAndMarksItAlone() {
        RecyclerView templates = activity.findViewById(R.id.recycler_view);
        assertEquals(21, templates.getAdapter().getItemCount());
        tap(templates, 2);
        Bitmap overlay = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mb_2);
        Bitmap shown = bitmapOf(R.id.selectTemplateImageView);
        // With the 240 px overlay named in the compose test, pixel 185 scales to 185 x 242 / 240 ≈
        // 186.5, so 187.
        assertEquals(242, shown.getWidth());
        assertTrue(TestImages.near(overlay.getPixel(185, 185), shown.getPixel(187, 187)));
        assertTrue(item(templates, 2).isSelected());

        // Only one template carries the selected mark at a time.
        tap(templates, 3);
        assertFalse(item(templates, 2).isSelected());
        assertTrue(item(templates, 3).isSelected());
    }

    @Test
    public void filterTapFiltersThePreviewAndPresetZeroRestoresIt() {
        activity.findViewById(R.id.imageButton_sel_2).performClick();
        // Idled so the filter list is laid out before tap looks up its holders.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = activity.findViewById(R.id.recyclerView_cutActivity);
        assertEquals(FilterPresets.getColorMatrices().size(), filters.getAdapter().getItemCount());

        tap(filters, 1);
        // Black and white: red turns to its luminance, 0.213 * 255.
        assertTrue(TestImages.near(Color.rgb(54, 54, 54), bitmapOf(R.id.showImageView).getPixel(50, 50)));
        assertTrue(item(filters, 1).findViewById(R.id.filter_image).isSelected());
        tap(filters, 0);
        // Preset 0 must put back the very same photo object, not a filtered copy.
        assertSame(photo, bitmapOf(R.id.showImageView));
    }

    @Test
    public void gridButtonsSetTheLinesAndTabsShowTheirPanelAlone() {
        View templates = activity.findViewById(R.id.recycler_view);
        View filters = activity.findViewById(R.id.recyclerView_cutActivity);
        View grid = activity.findViewById(R.id.xuxian_view);
        activity.findViewById(R.id.imageButton_sel_3).performClick();
        assertEquals(View.GONE, templates.getVisibility());
        assertEquals(View.GONE, filters.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        View lines = activity.findViewById(R.id.imaginaryLine);
        activity.findViewById(R.id.xuxian2).performClick();
        // xuxian2 sets the lines' background; xuxian3 clears it and takes the selection from
        // xuxian2.
        assertEquals(R.drawable.xuxianx4, shadowOf(lines.getBackground()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.xuxian2).isSelected());
        activity.findViewById(R.id.xuxian3).performClick();
        assertNull(lines.getBackground());
        assertFalse(activity.findViewById(R.id.xuxian2).isSelected());

        // Each tab shows only its own panel.
        activity.findViewById(R.id.imageButton_sel_1).performClick();
        assertEquals(View.VISIBLE, templates.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        activity.findViewById(R.id.return_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void composeSavesTheFilteredOverlaidPhotoAndOpensTheCut() throws Exception {
        // Template 2, the black and white filter and grid lines are all set before composing.
        tap(activity.findViewById(R.id.recycler_view), 2);
        activity.findViewById(R.id.imageButton_sel_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.recyclerView_cutActivity), 1);
        activity.findViewById(R.id.xuxian2).performClick();

        View compose = activity.findViewById(R.id.imagesComposeButton);
        View progress = activity.findViewById(R.id.crop_image_cropping_layer);
        compose.performClick();
        // The progress layer shows as soon as the click returns and is gone again once the cut
        // screen starts.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Intent cut = awaitStart();
        assertEquals(CutSudokuImageActivity.class.getName(), cut.getComponent().getClassName());
        // selectPic carries the template position chosen above.
        assertEquals(2, cut.getIntExtra("selectPic", 0));
        assertEquals(View.GONE, progress.getVisibility());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "image3").listFiles();
        assertEquals(1, saved.length);
        Bitmap composed = BitmapFactory.decodeFile(saved[0].getPath());
        // Overlay pixel 185 lands at 185 x 300 / 240 = 231.25, pixel 231 of the result.
        int overlayColor = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mb_2).getPixel(185, 185);
        // The overlay's circle, stretched from 240 to 300 px, over the black and white photo.
        assertTrue(TestImages.near(overlayColor, composed.getPixel(231, 231)));
        assertTrue(TestImages.near(Color.rgb(54, 54, 54), composed.getPixel(50, 50)));
        // BitmapHolder now holds the composed, filtered picture, not the original.
        assertEquals(composed.getPixel(50, 50), BitmapHolder.getBitmap().getPixel(50, 50));

        compose.performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // awaitStart already took the first intent, so null means the second tap started nothing
        // within 200 ms.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void composeOpensTheCutWhenTheFileCannotBeOpened() throws Exception {
        // A file where the folder image3 should be.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "image3").createNewFile());
        activity.findViewById(R.id.imagesComposeButton).performClick();
        assertEquals(CutSudokuImageActivity.class.getName(), awaitStart().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.crop_image_cropping_layer).getVisibility());
        // Even when the file cannot be opened, BitmapHolder keeps the photo's colours, since no
        // filter was chosen.
        assertEquals(photo.getPixel(50, 50), BitmapHolder.getBitmap().getPixel(50, 50));
    }

    private Bitmap bitmapOf(int imageViewId) {
        // Fails with ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap();
    }

    private static View item(RecyclerView list, int position) {
        // The holder is null for a position not laid out, so the list must be laid out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        item(list, position).performClick();
    }

    private Intent awaitStart() throws InterruptedException {
        // Up to about 5 s. Each round idles first so posted work runs, then takes the next started
        // intent, which getNextStartedActivity also removes.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing was started");
    }
}
