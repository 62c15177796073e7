/*
 * Entry screen that gets an image from the gallery (request 1) or the camera (request 2), sends it
 * to ImageCropActivity (request 3), then opens SudokuImageActivity. Before the crop, down-sampled
 * output goes to BitmapHolder. Each source first gets its permissions through EasyPermissions, and
 * @AfterPermissionGranted re-runs the launcher once they are granted. An image whose EXIF
 * orientation is 90 is rewritten by ImageFileUtils.compressImageFile on a worker thread behind a
 * loading dialog. rotateHandler then starts the crop on the main thread. imagePath, cropCircle and
 * cameraFile are the state shared across these steps, and cameraFile survives recreation through
 * the saved-instance bundle.
 */
package com.tallavel.gridphoto;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lafonapps.common.base.BaseActivity;
import com.tallavel.gridphoto.util.ClickGuard;
import com.tallavel.gridphoto.util.DialogUtils;
import com.tallavel.gridphoto.util.ImageFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import tech.evtetix.imagecrop.lib.ImageCropActivity;
import tech.evtetix.imagecrop.lib.ImageFileUtils;
import tech.evtetix.imagecrop.lib.StreamUtils;

public class EntryActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Holds the image the crop screen will open: the copied gallery file or the camera file. When
     * the orientation is 90, the worker thread replaces it with the path compressImageFile returns
     * before it posts to rotateHandler.
     */
    private String imagePath;

    /**
     * 是否切成圆形
     */
    private boolean cropCircle = false;

    private Dialog loadingDialog;//加载图片对话框

    /**
     * The Handler is created while the activity is being constructed on the main thread, so its
     * callback runs there and may show UI and start activities. Message 1 comes from the gallery
     * path and 2 from the camera path. They differ only in the last createIntent argument, which
     * is true for the camera.
     */
    private Handler rotateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DialogUtils.dismissDialog(loadingDialog);
                    Intent intent = ImageCropActivity.createIntent(EntryActivity.this, imagePath, CachePaths.croppedImagePath,
                            getCropRect(), cropCircle, false);
                    startActivityForResult(intent, 3);
                    break;
                case 2:
                    DialogUtils.dismissDialog(loadingDialog);
                    intent = ImageCropActivity.createIntent(EntryActivity.this, imagePath, CachePaths.croppedImagePath,
                            getCropRect(), cropCircle, true);
                    startActivityForResult(intent, 3);
                    break;
            }

            return false;
        }
    });

    /**
     * cropCircle is read only when a crop intent is built, so the checkbox state at that moment is
     * what counts.
     */
    private CompoundButton.OnCheckedChangeListener cropCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            cropCircle = isChecked;
        }
    };
    /**
     * The file the camera app writes into. It is set just before the capture intent starts and
     * read in the request 2 result.
     */
    private File cameraFile;// 拍照时的图片文件
    private ViewGroup bannerContainer;

    /**
     * Returns null on API 18 alone. On other levels the container is looked up once and cached.
     */
    @Override
    protected ViewGroup getBannerContainer() {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        } else {
            if(bannerContainer == null)
                bannerContainer = findViewById(R.id.banner_view_container);
            return bannerContainer;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        if (savedInstanceState != null) {
            // Restores the target file after the activity was recreated while the camera app was
            // in front. Without it, imagePath would never be set for request 2.
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }

        // 设置状态栏和导航栏样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.WHITE);
            // This call replaces the flags set above instead of adding to them. The final flags
            // are just LIGHT_STATUS_BAR and LAYOUT_FULLSCREEN.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setStatusBarDark(getWindow(), true);
        ((CompoundButton) findViewById(R.id.entry_crop_circle)).setOnCheckedChangeListener(cropCheckListener);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        findViewById(R.id.entry_select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickGuard is asked per view id, so a quick second tap on the same button does
                // not start a second picker or camera.
                if (!ClickGuard.isFastClick(R.id.entry_select_image)) {
                    gotoPickPhotoActivity();
                }
            }
        });
        findViewById(R.id.entry_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isFastClick(R.id.entry_take_picture)) {
                    gotoCameraActivity();
                }
            }
        });
    }

    /**
     * Uses reflection to set a MIUI window flag that makes status bar text dark. It returns true
     * only if the MIUI LayoutParams class, its flag field and Window.setExtraFlags all resolve and
     * the call succeeds. On other systems Class.forName throws, the empty catch swallows it, and
     * false is returned with nothing changed.
     */
    public static boolean setStatusBarDark(Window window, boolean isDark) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag;
                Class<?> layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDark) {
                    // setExtraFlags takes the value and the mask. Passing the flag as both sets
                    // it, while 0 with the flag as mask clears it.
                    setExtraFlags
                            .invoke(window, darkModeFlag, darkModeFlag);// 状态栏黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);// 清除黑色字体
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 is the gallery pick, 2 is the camera capture, 3 is the crop screen.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri chosenImageUri = data.getData();
                    ContentResolver cr = getContentResolver();

                    boolean bOk = false;

                    InputStream is = null;
                    FileOutputStream fos = null;

                    try {
                        Log.d("uri--->", chosenImageUri + "");
                        Log.d("cr--->", cr + "");
                        // The chosen content is copied into CachePaths.pickedImagePath, so the
                        // rest of the flow always works on a plain file path and never on a
                        // content URI.
                        if (cr != null && chosenImageUri != null) {
                            is = cr.openInputStream(chosenImageUri);
                            fos = new FileOutputStream(CachePaths.pickedImagePath);

                            int read = 0;
                            byte[] bytes = new byte[1024 * 4];
                            // read returns -1 at end of stream, which ends the loop. Each pass
                            // writes only the count actually read, so a short final chunk is
                            // copied correctly.
                            while ((read = is.read(bytes)) > 0) {
                                fos.write(bytes, 0, read);
                            }
                        }
                        bOk = true;
                    } catch (Exception ex) {
                        Log.d("error--->", ex.toString());
                        ex.printStackTrace();
                    } finally {
                        // Closed in finally so both streams are released whether the copy
                        // succeeded or threw. Either may still be null if the exception came
                        // before it was opened.
                        StreamUtils.closeQuietly(is);
                        StreamUtils.closeQuietly(fos);
                    }

                    if (bOk) {
                        imagePath = CachePaths.pickedImagePath;
                    } else {
                        Toast.makeText(this, getString(R.string.can_not_open_image_file_sd), Toast.LENGTH_SHORT).show();
                        // Leaves case 1 without starting the crop when the copy failed.
                        break;
                    }


                    // Only an orientation of exactly 90 takes the rewrite path. 0, 180 and 270 go
                    // straight to the crop screen.
                    if (getImageRotation(imagePath) == 90) {
                        loadingDialog = DialogUtils.showLoadingDialog(this, getString(R.string.picture_rotation));
                        // The rewrite runs off the main thread. The handler dismisses the loading
                        // dialog and starts the crop once message 1 arrives.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                imagePath = ImageFileUtils.compressImageFile(imagePath,EntryActivity.this);
                                rotateHandler.sendEmptyMessage(1);
                            }
                        });
                        thread.start();


                    } else {
                        Intent intent = ImageCropActivity.createIntent(this, imagePath,
                                CachePaths.croppedImagePath, getCropRect(), cropCircle, false);
                        startActivityForResult(intent, 3);
                    }
                }
                break;
            case 2:
                // cameraFile is set only when the capture intent was launched, and is kept across a
                // recreation. The path is taken before resultCode is checked.
                if(cameraFile != null){
                    imagePath = cameraFile.getAbsolutePath();
                }
                if (resultCode == RESULT_OK) {
                    if (getImageRotation(imagePath) == 90) {
                        loadingDialog = DialogUtils.showLoadingDialog(this, getString(R.string.picture_rotation));
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                imagePath = ImageFileUtils.compressImageFile(imagePath,EntryActivity.this);
                                rotateHandler.sendEmptyMessage(2);
                            }
                        });
                        thread.start();

                    } else {
                        // The last argument is true here and in rotateHandler case 2, the two
                        // camera launches, and false for gallery images.
                        Intent intent = ImageCropActivity.createIntent(this, imagePath,
                                CachePaths.croppedImagePath, getCropRect(), cropCircle, true);
                        startActivityForResult(intent, 3);
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // The cropped file is decoded to roughly 720 pixels a side before BitmapHolder
                    // gets it, which bounds the memory of the bitmap handed to the next screen.
                    Bitmap image = decodeSampledBitmap(CachePaths.croppedImagePath, 720, 720);
                    BitmapHolder.getOrCreate(image);
                    Intent intent = new Intent(this, SudokuImageActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; its picture comes back to the recreated one.
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * The first decode reads only the dimensions. inSampleSize then doubles while half the size,
     * divided by the sample, still reaches the target on both sides. For example, 3000x2000 halves
     * to 1500x1000: sample 1 passes, sample 2 gives 750x500 and stops, so the image is decoded at
     * 2, about 1500x1000. A file that cannot be read has outWidth -1, which halves to 0, so the
     * sample stays 1 and the final decode returns null.
     */
    private Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = options.outWidth / 2;
        int height = options.outHeight / 2;
        int inSampleSize = 1;
        while (width / inSampleSize >= reqWidth && height / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Builds "left, top, right, bottom" for a square whose side is the screen width, centered
     * vertically. On a 1080x1920 screen it gives "0, 420, 1080, 1500".
     */
    private String getCropRect() {

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int w = outMetrics.widthPixels;
        int h = outMetrics.heightPixels;
        return "" + (w / 2 - w / 2)
                + ", " + (h / 2 - w / 2)
                + ", " + (w / 2 + w / 2)
                + ", " + (h / 2 + w / 2);
    }

    /**
     * EasyPermissions calls this method again after request 1 is granted, so the picker opens
     * without another tap.
     */
    @AfterPermissionGranted(1)
    private void gotoPickPhotoActivity() {
        //判断是否已经拥有了权限
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage permissions are checked before ACTION_PICK. The result copy in case 1 writes
        // into CachePaths.pickedImagePath.
        if (EasyPermissions.hasPermissions(this, perms)){

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);

        } else {
            // 没有权限，申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.image_selection_requires_the_following_permissions)
                    + "\n\n" + getString(R.string.access_album_permissions),
                    1, perms);
        }
    }

    /**
     * Runs again through EasyPermissions after permission request 2 is granted. That request is
     * separate from activity request 2, despite sharing the number.
     */
    @AfterPermissionGranted(2)
    private void gotoCameraActivity() {
        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles image capture, and then
            // no file is created.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // 创建图片文件
                File file = ImageFiles.createImageFile(this);
                // Stored before launching, so the result handler and onSaveInstanceState can find
                // the file the camera writes.
                cameraFile = file;
                Uri uri = null;
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                    uri = Uri.fromFile(file);
                }else{
                    uri = FileProvider.getUriForFile(this,
                            "com.tallavel.gridphoto.fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 2);
            } else {
             Toast.makeText(this,"没有内存卡",Toast.LENGTH_SHORT).show();
            }
        } else {
            // 没有权限，申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.image_selection_requires_the_following_permissions)
                            + "\n\n" + getString(R.string.access_camera_permissions),
                    2, perms);
        }
    }



    /**
     * Nothing is needed here, because the annotated launchers re-run themselves on grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Only the two request codes used in this class get a message.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        if(requestCode == 2){
            Toast.makeText(this,getString(R.string.you_have_denied_permission_to_open_the_camera),Toast.LENGTH_SHORT).show();

        }else if(requestCode == 1){
            Toast.makeText(this,getString(R.string.you_have_denied_permission_to_open_the_album),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the system result to EasyPermissions, which calls the callbacks above and the
        // @AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 获取图片角度位置
     *
     * @param path 图片路径
     */
    public static int getImageRotation(String path) {
        // Returns 0 when the file can't be opened or the orientation tag is missing. The flip and
        // transpose orientations also fall through the switch and give 0.
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }

        if (exif == null)
            return degree;

        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * Time of the last back press that showed the exit hint. 0 means none yet.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the default back handling never runs on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second press within 2000 ms of the recorded one exits. Press at 10000 shows the hint and
     * records 10000. A press at 11500 (1500 later) finishes. A press at 12500 instead (2500 later)
     * shows the hint again and records 12500.
     */
    private void handleBackPress() {
        long t = System.currentTimeMillis();
        if (t - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = t;
        } else {
        	Log.e("123", "exit application");
            finish();
            // After finish(), System.exit(0) ends the whole process, which also clears App's
            // static fields.
            System.exit(0);
        }
    }
}
