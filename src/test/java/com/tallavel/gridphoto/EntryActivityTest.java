/*
 * Starts the app's launcher activity, which is EntryActivity, under Robolectric and follows the
 * album and camera flows: the permission request, the pick or capture intent, the result fed back,
 * and the crop intent that follows, which assertCrop compares key by key with
 * ImageCropActivity.createIntent for a square as wide as the screen and centred vertically.
 * ShadowActivity records the started intents and delivers results, ShadowToast and ShadowDialog
 * show what the user saw, and the application's shadow grants permissions. Work the activity does
 * off the main thread is awaited by awaitStartForResult, which idles the main looper between
 * polls.
 */
package com.tallavel.gridphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lafonapps.common.config.AppConfig;
import com.tallavel.gridphoto.util.ClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import tech.evtetix.imagecrop.lib.ImageCropActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    /**
     * The album flow asks for two permissions and the camera flow for three. The grant arrays
     * passed to onRequestPermissionsResult must have the same lengths.
     */
    private static final String[] ALBUM = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private Application app;
    /**
     * Kept so a test can recreate the activity and go on with the new instance.
     */
    private ActivityController<? extends Activity> controller;
    private EntryActivity activity;
    private ShadowActivity shadow;

    @Before
    public void startFromTheLauncher() throws Exception {
        // Another view's id, so that this test's first tap on a button is not a double tap.
        ClickGuard.isFastClick(View.NO_ID);
        // The Application that Robolectric built from the manifest. The first test checks that it
        // is App.
        app = RuntimeEnvironment.getApplication();
        // CachePaths and FileProvider's path cache keep the folders of the first App that this JVM
        // runs (surefire starts one JVM per test class): fill both with the same App.
        assertNotNull(CachePaths.externalCacheDir);
        // Registers the FileProvider under its manifest authority so that content URIs for the
        // camera output resolve, for example when the test writes a picture through
        // openOutputStream.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider("com.tallavel.gridphoto.fileprovider", PackageManager.GET_META_DATA));
        // Building the launcher intent from the package, and then casting to EntryActivity, checks
        // that EntryActivity is the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the buttons are attached and clickable.
        controller = Robolectric.buildActivity(launcherClass, launcher).setup();
        activity = (EntryActivity) controller.get();
        shadow = shadowOf(activity);
    }

    @Test
    public void startsThroughAppWithBannerAndBothButtons() {
        assertTrue(app instanceof App);
        assertSame(app, App.getInstance());
        // These ad settings are the ones App puts into AppConfig at start-up.
        assertEquals("YOUR_ADMOB_APP_ID", AppConfig.shared.admobAppId);
        assertEquals(10000, AppConfig.shared.adTimeoutMillis);
        assertEquals(6, AppConfig.shared.admobTestDevices.length);
        assertTrue(activity.findViewById(R.id.entry_select_image).isShown());
        assertTrue(activity.findViewById(R.id.entry_take_picture).isShown());
        // One child means the banner view was added to its container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner_view_container)).getChildCount());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void firstBackToastsAndStays() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The toast text that a single back press has to show.
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        // The first back press must not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void albumPickAfterPermissionIsCopiedAndCropped() throws Exception {
        activity.findViewById(R.id.entry_select_image).performClick();
        // Request code 1 belongs to the album flow, and the same code is used in the result call
        // below.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        // Granted before the result is delivered, in case the activity checks the permissions
        // again.
        shadowOf(app).grantPermissions(ALBUM);
        activity.onRequestPermissionsResult(1, ALBUM, new int[]{GRANTED, GRANTED});
        // nextStarted skips the system permission screen, so this is the album pick itself.
        ShadowActivity.IntentForResult pick = nextStarted();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A 40 x 30 PNG with 2 cells per side stands in for the album's picture.
        File picked = TestImages.write(TestImages.cells(40, 30, 2), new File(app.getCacheDir(), "picked.png"), Bitmap.CompressFormat.PNG);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file must be copied byte for byte to CachePaths.pickedImagePath before
        // cropping.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(CachePaths.pickedImagePath).toPath()));
        // A plain album pick gives a square frame, no circle, and no EXIF turning.
        assertCrop(nextStarted(), CachePaths.pickedImagePath, false, false);
    }

    @Test
    public void albumPickTurnedBy90IsCompressedBehindTheLoadingDialog() throws Exception {
        File picked = TestImages.rotatedJpeg(TestImages.cells(40, 30, 2), new File(app.getCacheDir(), "turned.jpg"));
        ShadowActivity.IntentForResult pick = startPick();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The loading dialog is shown while the turned picture is worked on off the main thread.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The crop starts from the background work, so the test polls the main looper until it
        // appears.
        ShadowActivity.IntentForResult crop = awaitStartForResult();
        // The dialog must be dismissed by the time the crop is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String turnedPath = crop.intent.getStringExtra("image_path");
        assertCrop(crop, turnedPath, false, false);
        Bitmap turned = BitmapFactory.decodeFile(turnedPath);
        // Turning the 40 x 30 picture gives 30 x 40, and 18 x 24 is that picture at 0.6 of each
        // side.
        assertEquals(18, turned.getWidth());
        assertEquals(24, turned.getHeight());
    }

    @Test
    public void albumFailuresToast() throws Exception {
        ShadowActivity.IntentForResult pick = startPick();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.png"))));
        // A URI with no file behind it only shows the toast and starts nothing.
        assertEquals(app.getString(R.string.can_not_open_image_file_sd), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // A denied album request shows its own toast.
        activity.onRequestPermissionsResult(1, ALBUM, new int[]{DENIED, DENIED});
        assertEquals(app.getString(R.string.you_have_denied_permission_to_open_the_album), ShadowToast.getTextOfLatestToast());

        // A JPEG that ends after its EXIF (turned by 90 degrees): nothing to compress, so the crop
        // screen gets no path and shows that the crop failed.
        File turned = TestImages.rotatedJpeg(TestImages.cells(40, 30, 2), new File(app.getCacheDir(), "turned.jpg"));
        byte[] jpeg = Files.readAllBytes(turned.toPath());
        // Bytes 4 and 5 hold the big-endian length of the segment after the start marker, and that
        // length counts its own two bytes. A length of 0x0120 = 288 therefore keeps the first 4 +
        // 288 = 292 bytes.
        Files.write(turned.toPath(), Arrays.copyOf(jpeg, 4 + ((jpeg[4] & 0xff) << 8 | jpeg[5] & 0xff)));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(turned)));
        // The crop screen is still started, but without an image path.
        assertNull(awaitStartForResult().intent.getStringExtra("image_path"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraPictureThroughTheFileProviderIsCropped() throws Exception {
        // Makes ACTION_IMAGE_CAPTURE resolve. Without it the click only shows the toast that
        // cameraFailuresToast checks.
        addCameraApp();
        activity.findViewById(R.id.entry_take_picture).performClick();
        // Request code 2 belongs to the camera flow.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(2, CAMERA, new int[]{GRANTED, GRANTED, GRANTED});

        ShadowActivity.IntentForResult capture = nextStarted();
        assertEquals(2, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent carries its output as a content URI from the app's FileProvider.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.tallavel.gridphoto.fileprovider", output.getAuthority());
        // Writes through the content resolver the way a camera app would, which only works because
        // the provider was registered in the setup.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            TestImages.cells(40, 30, 2).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The URI's last segment is the file name in CachePaths.externalCacheDir, which is where
        // the picture should have landed.
        File taken = new File(CachePaths.externalCacheDir, output.getLastPathSegment());
        assertTrue(taken.length() > 0);

        // A camera result carries no data, so the activity has to remember the output file itself.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Camera pictures reach the crop with rotateByExif set to true.
        assertCrop(nextStarted(), taken.getAbsolutePath(), false, true);
    }

    @Test
    public void cameraPictureIsCroppedAfterTheScreenWasRecreated() throws Exception {
        addCameraApp();
        // Granted before the click, so the click goes straight to the capture intent.
        shadowOf(app).grantPermissions(CAMERA);
        activity.findViewById(R.id.entry_take_picture).performClick();
        ShadowActivity.IntentForResult capture = nextStarted();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = TestImages.write(TestImages.cells(40, 30, 2), new File(CachePaths.externalCacheDir, output.getLastPathSegment()), Bitmap.CompressFormat.JPEG);

        // recreate destroys this instance and builds a new one. The result delivered to the new
        // instance must still lead to the same file.
        activity = (EntryActivity) controller.recreate().get();
        shadow = shadowOf(activity);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertCrop(nextStarted(), taken.getAbsolutePath(), false, true);
    }

    @Test
    public void cameraFailuresToast() {
        shadowOf(app).grantPermissions(CAMERA);
        activity.findViewById(R.id.entry_take_picture).performClick();
        // With no camera app registered, the click shows this toast and starts nothing.
        assertEquals("没有内存卡", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        activity.onRequestPermissionsResult(2, CAMERA, new int[]{DENIED, DENIED, DENIED});
        // A denied camera request shows its own toast.
        assertEquals(app.getString(R.string.you_have_denied_permission_to_open_the_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void circleBoxReachesTheCrop() throws Exception {
        // Ticking the circle box before the pick must turn on the circle flag of the crop intent.
        activity.findViewById(R.id.entry_crop_circle).performClick();
        File picked = TestImages.write(TestImages.cells(40, 30, 2), new File(app.getCacheDir(), "picked.png"), Bitmap.CompressFormat.PNG);
        shadow.receiveResult(startPick().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertCrop(nextStarted(), CachePaths.pickedImagePath, true, false);
    }

    @Test
    public void croppedPictureOpensTheEditor() throws Exception {
        File picked = TestImages.write(TestImages.cells(40, 30, 2), new File(app.getCacheDir(), "picked.png"), Bitmap.CompressFormat.PNG);
        shadow.receiveResult(startPick().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = nextStarted();
        // Stands in for the crop screen's output by writing a 1600 x 1600 PNG at the output path
        // it was given.
        TestImages.write(TestImages.cells(1600, 1600, 3), new File(CachePaths.croppedImagePath), Bitmap.CompressFormat.PNG);

        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        // A finished crop opens SudokuImageActivity with a plain start, not one for a result.
        assertEquals(SudokuImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The editor receives the cropped picture at 800 pixels wide, half of 1600, in ARGB_8888.
        assertEquals(800, BitmapHolder.getBitmap().getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, BitmapHolder.getBitmap().getConfig());
    }

    private ShadowActivity.IntentForResult startPick() {
        shadowOf(app).grantPermissions(ALBUM);
        activity.findViewById(R.id.entry_select_image).performClick();
        return nextStarted();
    }

    /** The next activity started for a result, past the system's permission screen. */
    private ShadowActivity.IntentForResult nextStarted() {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Robolectric records the permission request as a started activity with this action, so
        // those entries are skipped.
        while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
            started = shadow.getNextStartedActivityForResult();
        }
        return started;
    }

    private void addCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private ShadowActivity.IntentForResult awaitStartForResult() throws InterruptedException {
        // Polls at most 250 times with 20 ms pauses, about five seconds in all.
        for (int i = 0; i < 250; i++) {
            // Runs tasks posted to the main thread, such as those the background work sends back,
            // so their starts are recorded.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = nextStarted();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing was started");
    }

    /** The crop is request 3, built as ImageCropActivity.createIntent builds it for the screen's square. */
    private void assertCrop(ShadowActivity.IntentForResult crop, String imagePath, boolean circle, boolean camera) {
        // The crop always uses request code 3.
        assertEquals(3, crop.requestCode);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // The frame spans the screen width and is centred vertically, using integer division. On a
        // 480 x 800 screen this gives "0, 160, 480, 640".
        String square = "0, " + (height / 2 - width / 2) + ", " + width + ", " + (height / 2 + width / 2);
        Intent expected = ImageCropActivity.createIntent(activity, imagePath, CachePaths.croppedImagePath, square, circle, camera);
        // filterEquals compares the action, data, type, component and categories but ignores
        // extras, so the extras are compared one by one below.
        assertTrue(expected.filterEquals(crop.intent));
        Bundle extras = crop.intent.getExtras();
        assertEquals(expected.getExtras().keySet(), extras.keySet());
        for (String key : extras.keySet()) {
            // The key is passed as the assertion message, so a failure names the extra that
            // differs.
            assertEquals(key, expected.getExtras().get(key), extras.get(key));
        }
    }
}
