/*
 * Drives the library's crop screen under Robolectric. start opens it on a picture file, the fixed
 * SQUARE frame and the circle and camera flags, and drag and pinch send it touch gestures. ok taps
 * OK, waits until the screen finishes and decodes the file it wrote, so each test reads back real
 * pixels with TestImages.near. The last test checks the toasts, result codes and missing output
 * instead.
 */
package com.tallavel.gridphoto;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tech.evtetix.imagecrop.lib.ImageCropActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen, started with the intent that EntryActivity builds for its 320 px square. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {
    /**
     * Left, top, right, bottom of a 320 px square on screen, centred at (160, 235). The output is
     * 320 px too, so one screen pixel in the frame is one output pixel.
     */
    private static final String SQUARE = "0, 75, 320, 395";

    private Application app;
    private File output;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        output = new File(app.getFilesDir(), "img_cache2");
    }

    @Test
    public void okWritesWhatLiesUnderTheSquare() throws Exception {
        // The 400 px picture at scale 0.8 fills the square. Each output quadrant centre, at 80 or
        // 240, must then fall in its own cell in reading order.
        Activity crop = start(picture(TestImages.cells(400, 400, 2)), output.getPath(), false, false);
        Bitmap cropped = ok(crop);
        assertEquals(320, cropped.getWidth());
        assertEquals(320, cropped.getHeight());
        assertTrue(TestImages.near(Color.RED, cropped.getPixel(80, 80)));
        assertTrue(TestImages.near(Color.GREEN, cropped.getPixel(240, 80)));
        assertTrue(TestImages.near(Color.BLUE, cropped.getPixel(80, 240)));
        assertTrue(TestImages.near(Color.YELLOW, cropped.getPixel(240, 240)));
    }

    @Test
    public void dragMovesAndPinchZoomsThePicture() throws Exception {
        // 800x400 shows as 640x320 with source x 200..600 under the frame: red left, green right.
        Activity crop = start(picture(TestImages.cells(800, 400, 2)), output.getPath(), false, false);
        View view = crop.findViewById(tech.evtetix.imagecrop.lib.R.id.cp_imagwview);
        // At scale 0.8, a 100 px drag moves the picture 125 source px, so the frame covers source
        // x 75..475. Output x 220 then reads 75 + 275 = 350, red; undragged it would read 475,
        // green.
        drag(view, 100, 0);
        assertTrue(TestImages.near(Color.RED, ok(crop).getPixel(220, 80)));

        // Zoomed in 15 times about the frame's centre, the corner shows the middle cell.
        crop = start(picture(TestImages.cells(300, 300, 3)), output.getPath(), false, false);
        // The fingers spread from 20 to 300 px apart, a zoom of 15. At scale 320/300 the corner
        // (10, 10) is 150 screen px from the centre, about 9.4 source px. That reads near source
        // (141, 141), inside the middle cell 100..200.
        pinch(crop.findViewById(tech.evtetix.imagecrop.lib.R.id.cp_imagwview), 10, 150);
        assertTrue(TestImages.near(TestImages.COLORS[4], ok(crop).getPixel(10, 10)));
    }

    @Test
    public void noDragOrZoomUncoversTheFrame() throws Exception {
        Activity crop = start(picture(TestImages.cells(800, 400, 2)), output.getPath(), false, false);
        View view = crop.findViewById(tech.evtetix.imagecrop.lib.R.id.cp_imagwview);
        // The gestures ask to push the picture far right and up and to shrink it 15 times. The
        // checks pass only if all four corners stay opaque and the red top-left cell still lies
        // under (10, 10).
        drag(view, 1000, -1000);
        pinch(view, 150, 10);
        Bitmap cropped = ok(crop);
        for (int[] corner : new int[][]{{0, 0}, {319, 0}, {0, 319}, {319, 319}}) {
            assertEquals(255, Color.alpha(cropped.getPixel(corner[0], corner[1])));
        }
        assertTrue(TestImages.near(Color.RED, cropped.getPixel(10, 10)));
    }

    @Test
    public void circleLeavesTheCornersTransparent() throws Exception {
        // (2, 2) and (317, 317) lie outside the circle inscribed in the square, so they must be
        // fully transparent.
        Bitmap cropped = ok(start(picture(TestImages.cells(300, 300, 3)), output.getPath(), true, false));
        assertEquals(0, Color.alpha(cropped.getPixel(2, 2)));
        assertEquals(0, Color.alpha(cropped.getPixel(317, 317)));
        assertTrue(TestImages.near(TestImages.COLORS[4], cropped.getPixel(160, 160)));
    }

    @Test
    public void cameraPictureIsTurnedByItsExif() throws Exception {
        File turned = TestImages.rotatedJpeg(TestImages.cells(400, 200, 2), new File(app.getCacheDir(), "camera.jpg"));
        // Turned clockwise the top row is blue | red; unturned, red would lie top left.
        Bitmap cropped = ok(start(turned, output.getPath(), false, true));
        // Turned, the picture is 200 x 400; fitted to 320 px at scale 1.6 and centred, the frame
        // covers source y 100..300. Row 10 reads y about 106, the top half, and x 80 and 240 read
        // x 50 and 150.
        assertTrue(TestImages.near(Color.BLUE, cropped.getPixel(80, 10)));
        assertTrue(TestImages.near(Color.RED, cropped.getPixel(240, 10)));
    }

    @Test
    public void badPathsToastAndCancelWritesNothing() throws Exception {
        File picture = picture(TestImages.cells(400, 400, 2));
        // An empty output path is refused at once: a toast, RESULT_CANCELED and finishing, with no
        // tap.
        Activity crop = start(picture, "", false, false);
        assertEquals(app.getString(R.string.the_output_path_is_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        // Bytes no decoder reads as an image make the crop fail with its own toast; only finishing
        // is checked.
        File garbage = new File(app.getCacheDir(), "garbage.png");
        try (FileOutputStream out = new FileOutputStream(garbage)) {
            out.write("not a picture".getBytes());
        }
        crop = start(garbage, output.getPath(), false, false);
        assertEquals(app.getString(R.string.image_crop_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());

        crop = start(picture, output.getPath(), false, false);
        // Nothing in this test reached OK, so a file at output could only come from the cancel.
        crop.findViewById(tech.evtetix.imagecrop.lib.R.id.crop_image_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertFalse(output.exists());
    }

    private File picture(Bitmap bitmap) throws IOException {
        // Each call overwrites the same cache file, which start then hands over by path.
        return TestImages.write(bitmap, new File(app.getCacheDir(), "picture.png"), Bitmap.CompressFormat.PNG);
    }

    private Activity start(File picture, String outputPath, boolean circle, boolean camera) {
        return Robolectric.buildActivity(ImageCropActivity.class, ImageCropActivity.createIntent(
                app, picture.getPath(), outputPath, SQUARE, circle, camera)).setup().get();
    }

    /** Taps OK, waits for the cut to be written and returns it. */
    private Bitmap ok(Activity crop) throws InterruptedException {
        crop.findViewById(tech.evtetix.imagecrop.lib.R.id.crop_image_ok).performClick();
        // The layer must already show when performClick returns, before any waiting.
        assertEquals(View.VISIBLE, crop.findViewById(tech.evtetix.imagecrop.lib.R.id.crop_image_cropping_layer).getVisibility());
        // At most about 5 s. The sleep gives off-main-thread work time, and idle() runs what it
        // posts to the main looper. If the screen never finishes, the result-code check fails.
        for (int i = 0; i < 250 && !crop.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return BitmapFactory.decodeFile(output.getPath());
    }

    private static void drag(View view, float dx, float dy) {
        // The drag starts inside the frame, and the whole offset arrives in one move.
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 200 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 200 + dy);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Two fingers about (160, 235), from 2 * from px apart to 2 * to px apart. */
    private static void pinch(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, 160 - from, 235);
        // The pointer index 1 shifted into the action marks the second pointer, id 1, as the one
        // going down. It is lifted the same way.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, to));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        touch(view, MotionEvent.ACTION_UP, 160 - to, 235);
    }

    private static MotionEvent twoFingers(int action, float half) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 160 - half;
        coords[0].y = 235;
        coords[1].x = 160 + half;
        coords[1].y = 235;
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
