/*
 * Editing screen that starts from the bitmap held in BitmapHolder and lets the user overlay a
 * template, apply a color filter and choose a grid size of 3, 2 or 1. Three tab buttons switch
 * between the template list, the filter list and the dashed-line panel. sourceBitmap stays the
 * original, and displayBitmap is the filtered image on screen. The compose button runs run() on a
 * new thread, which merges any chosen template onto displayBitmap, writes a file, stores the
 * merged bitmap in BitmapHolder and opens CutSudokuImageActivity with gridSize.
 */
package com.tallavel.gridphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lafonapps.common.base.BaseActivity;
import com.tallavel.gridphoto.util.BitmapUtils;
import com.tallavel.gridphoto.view.FilterItem;
import com.tallavel.gridphoto.view.FilterModelAdapter;
import com.tallavel.gridphoto.view.FilterPresets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.evtetix.imagecrop.lib.StreamUtils;

/**
 * Implements Runnable so that ComposeClickListener can hand this activity to a new Thread, which
 * then runs the save-and-continue step in run() off the main thread.
 */
public class SudokuImageActivity extends BaseActivity
        implements View.OnClickListener, Runnable {


    /**
     * Returns null on API 18 (JELLY_BEAN_MR2). On every other version it looks the container up on
     * the first call and returns the cached view after that.
     */
    @Override
    protected ViewGroup getBannerContainer() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (bannerContainer == null) {
                bannerContainer = findViewById(R.id.banner_view_container);
            }
            return bannerContainer;
        }
        return null;
    }

    private ViewGroup bannerContainer;

    RecyclerView templateRecycler;
    RecyclerView filterRecycler;

    ImageView dashedLine1Button;
    ImageView dashedLine2Button;
    ImageView dashedLine3Button;

    View dashedLineLayout;
    /**
     * Made visible by ComposeClickListener when composing starts, and hidden again when uiHandler
     * receives message 0 from run().
     */
    View cropProgressLayer;

    private ImageView templateTabButton, filterTabButton, lineTabButton, dashedLineImage;
    /**
     * The bitmap read from BitmapHolder in onCreate. Every filter is computed from this bitmap,
     * and it is never replaced here.
     */
    private Bitmap sourceBitmap;
    /**
     * Whatever the preview currently shows, either sourceBitmap or the latest filter result. run()
     * saves this bitmap.
     */
    private Bitmap displayBitmap;
    private Bitmap filteredBitmap;

    /**
     * Stays null until a template row is clicked. run() overlays it only when it is non-null.
     */
    private Bitmap templateBitmap;
    private ImageView previewImageView;
    private ImageView templateImageView;

    private FilterModelAdapter filterAdapter;
    private ImageView composeButton;

    /**
     * The last selected thumbnail in each list, kept so it can be deselected when another row is
     * picked.
     */
    private ImageView selectedTemplateView;
    private ImageView selectedFilterView;

    /**
     * Set to 3, 2 or 1 by the three dashed-line buttons and passed to the next screen as the
     * "selectPic" extra.
     */
    private int gridSize;

    /**
     * Thumbnails for the template list. The array is parallel to overlayResIds: row i shows
     * itemResIds[i], and clicking it loads overlayResIds[i]. Both arrays hold 21 entries and must
     * stay the same length and order.
     */
    private int[] itemResIds = {
            R.drawable.zw_0, R.drawable.zw_1, R.drawable.zw_2,
            R.drawable.zw_3, R.drawable.zw_4, R.drawable.zw_5,
            R.drawable.zw_6, R.drawable.zw_7, R.drawable.zw_8, R.drawable.zw_9,
            R.drawable.zw_10, R.drawable.zw_11, R.drawable.zw_12,
            R.drawable.zw_13, R.drawable.zw_14, R.drawable.zw_15,
            R.drawable.zw_16, R.drawable.zw_17, R.drawable.zw_18,
            R.drawable.zw_19, R.drawable.zw_20};

    private int[] overlayResIds = {
            R.drawable.mb_0,R.drawable.mb_1, R.drawable.mb_2,
            R.drawable.mb_3, R.drawable.mb_4, R.drawable.mb_5,
            R.drawable.mb_6, R.drawable.mb_7, R.drawable.mb_8, R.drawable.mb_9,
            R.drawable.mb_10, R.drawable.mb_11, R.drawable.mb_12,
            R.drawable.mb_13, R.drawable.mb_14, R.drawable.mb_15,
            R.drawable.mb_16, R.drawable.mb_17, R.drawable.mb_18,
            R.drawable.mb_19, R.drawable.mb_20};

    private List<DrawableItem> itemList = new ArrayList<>();


    /**
     * Created together with the activity, so handleMessage runs on the main thread even though
     * run() sends from a worker thread. Only message 0, which hides the progress layer, is
     * handled.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    cropProgressLayer.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudoku_image);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
        cropProgressLayer = findViewById(R.id.crop_image_cropping_layer);
        composeButton = findViewById(R.id.imagesComposeButton);
        bindComposeButton(composeButton);

        previewImageView = findViewById(R.id.showImageView);
        // BitmapHolder must already hold a bitmap here, because buildFilterList, called from
        // initViews, reads its width and height.
        sourceBitmap = BitmapHolder.getBitmap();
        displayBitmap = sourceBitmap;
        previewImageView.setImageBitmap(displayBitmap);

        templateImageView = findViewById(R.id.selectTemplateImageView);

        initViews();

        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Appends one DrawableItem per thumbnail id without clearing the list first, so it must run
     * only once. initViews is its only caller.
     */
    private void buildItemList() {
        for (int i = 0; i < itemResIds.length; i++) {
            DrawableItem item = new DrawableItem();
            item.setResId(itemResIds[i]);
            itemList.add(item);
        }
    }


    /**
     * Ignores clicks that arrive within 3 seconds of the last handled one.
     */
    public abstract class ThrottledClickListener implements View.OnClickListener {

        /**
         * Starts at 0, so the first click always passes. After a click handled at time t, a click
         * at t+2500 ms is dropped and a click at t+3000 ms is handled. Each listener instance
         * keeps its own time.
         */
        private long lastClickTime;

        public abstract void onThrottledClick(View view);

        public void onClick(View view) {
            long now = System.currentTimeMillis();
            if (now - this.lastClickTime < 3000) {
                return;
            }
            this.lastClickTime = now;
            onThrottledClick(view);
        }
    }


    public void bindComposeButton(ImageView button) {
        button.setOnClickListener(new ComposeClickListener(this));
    }


    // Draws the overlay on a mutable copy of the base bitmap, stretched to the base bitmap's size.
    private Bitmap overlayBitmap(Bitmap base, Bitmap overlay) {
        Bitmap bitmap = null;
        // Returns null when either bitmap is missing or already recycled.
        if (base == null || base.isRecycled() || overlay == null || overlay.isRecycled()) {
            return bitmap;
        }
        // The base is copied into a mutable ARGB_8888 bitmap so the Canvas can draw on it while
        // the original stays unchanged.
        bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(bitmap);
        Rect dstRect = new Rect(0, 0, base.getWidth(), base.getHeight());
        // The whole overlay is the source rectangle and the whole base is the destination. For
        // example, a 500x500 overlay on a 1080x1080 base is drawn 2.16 times larger in each
        // direction.
        Rect srcRect = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
        c.drawBitmap(overlay, srcRect, dstRect, null);
        return bitmap;
    }

    @Override
    public void run() {


        // mkdir creates only the last folder, inside the external storage root.
        String dirPath = Environment.getExternalStorageDirectory() + "/image3";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file is named from the current time in milliseconds. An existing file with that name
        // is deleted and then recreated empty.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream outputStream = null;
        try {
            // If opening the file fails, outputStream stays null and the save below is skipped.
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap imageBitmap;
        // When no template was picked, the displayed bitmap itself is saved and passed on without
        // being copied.
        if (templateBitmap == null) {
            imageBitmap = displayBitmap;
        } else {
            imageBitmap = overlayBitmap(displayBitmap, templateBitmap);
        }
        Log.v("imagebitmap", "imagebitmap==" + imageBitmap);
        // Written as PNG even though the file name ends in ".jpg"; quality 100 has no effect for
        // PNG. A file that could not be opened is skipped; the cut screen gets the image anyway.
        if (outputStream != null) {
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            StreamUtils.closeQuietly(outputStream);
        }

        // Sent before the next screen starts, so the progress layer is hidden on the main thread.
        uiHandler.sendEmptyMessage(0);

        // getOrCreate is used so the bitmap is stored even if no holder instance exists yet. The
        // next screen can then read it with getBitmap.
        BitmapHolder.getOrCreate(imageBitmap);

        Intent intent = new Intent(this, CutSudokuImageActivity.class);
        intent.putExtra("selectPic", gridSize);
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("sudokuimage", "释放");
        System.gc();
    }

    /**
     * Builds a new RGB_565 bitmap the same size as the source and draws the source through the
     * ColorMatrix at filterIndex. RGB_565 has no alpha channel. filterIndex must be a valid index
     * into FilterPresets.getColorMatrices().
     */
    public static class FilterProcessor {
        public Bitmap applyFilter(Bitmap source, int filterIndex) {
            List<ColorMatrix> matrixList = FilterPresets.getColorMatrices();
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            ColorMatrix cm = matrixList.get(filterIndex);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            canvas.drawBitmap(source, 0, 0, paint);
            return result;
        }
    }

    private List<FilterItem> filterItems = new ArrayList<>();


    /**
     * Clears the list first, then adds one FilterItem per preset matrix. presetNames is read with
     * the same index, so it needs at least as many entries as the matrix list. Entry 0 gets
     * sourceBitmap as its thumbnail, and every other entry gets its filtered copy. After the loop,
     * filteredBitmap holds the last preset's result.
     */
    private void buildFilterList() {
        List<ColorMatrix> colorMatrixList = FilterPresets.getColorMatrices();
        String[] presetNames = FilterPresets.getNames();
        filterItems.clear();
        for (int i = 0; i < colorMatrixList.size(); i++) {
            FilterItem filterItem = new FilterItem();
            FilterProcessor filterProcessor = new FilterProcessor();
            filteredBitmap = filterProcessor.applyFilter(sourceBitmap, i);
            if (i == 0) {
                filterItem.setBitmap(sourceBitmap);
            } else {
                filterItem.setBitmap(filteredBitmap);
            }
            filterItem.setColorMatrix(colorMatrixList.get(i));
            filterItem.setName(presetNames[i]);
            filterItems.add(filterItem);
        }
    }


    /**
     * Must run after sourceBitmap is set in onCreate, since buildFilterList reads it.
     * buildItemList fills itemList before the adapter is created.
     */
    public void initViews() {
        buildItemList();

        templateRecycler = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        templateRecycler.setLayoutManager(linearLayoutManager);
        final FruitAdapter adapter = new FruitAdapter(itemList);
        adapter.setOnItemClickListener(new FruitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked row's position picks the matching entry in overlayResIds.
                templateBitmap = BitmapUtils.decodeResource(SudokuImageActivity.this, overlayResIds[position]);
                templateBitmap = BitmapUtils.scale(templateBitmap, 1.01f);
                templateImageView.setImageBitmap(templateBitmap);
                // Only one template thumbnail stays selected: the previous one is cleared before
                // the new one is marked.
                if (selectedTemplateView != null) {
                    selectedTemplateView.setSelected(false);
                }
                ImageView imageView = view.findViewById(R.id.fruit_image);
                imageView.setSelected(true);
                selectedTemplateView = imageView;
            }
        });
        templateRecycler.setAdapter(adapter);

        buildFilterList();

        filterRecycler = findViewById(R.id.recyclerView_cutActivity);
        final LinearLayoutManager filterLinearLayoutManager = new LinearLayoutManager(this);
        filterLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(filterLinearLayoutManager);

        filterAdapter = new FilterModelAdapter(filterItems);
        filterAdapter.setOnItemClickListener(new FruitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row 0 restores the original. Every other row filters sourceBitmap again from
                // scratch, so filters never stack: picking preset 2 and then preset 3 gives preset
                // 3 applied to the original.
                if (position == 0) {
                    previewImageView.setImageBitmap(sourceBitmap);
                    displayBitmap = sourceBitmap;
                } else {
                    FilterProcessor filterProcessor = new FilterProcessor();
                    filteredBitmap = filterProcessor.applyFilter(sourceBitmap, position);
                    previewImageView.setImageBitmap(filteredBitmap);
                    displayBitmap = filteredBitmap;
                }
                if (selectedFilterView != null) {
                    selectedFilterView.setSelected(false);
                }
                ImageView imageView = view.findViewById(R.id.filter_image);
                imageView.setSelected(true);
                selectedFilterView = imageView;
            }
        });
        filterRecycler.setAdapter(filterAdapter);

        dashedLineLayout = findViewById(R.id.xuxian_view);
        dashedLineImage = findViewById(R.id.imaginaryLine);
        // The default of 3 is the value the xuxian1 button sets.
        gridSize = 3;

        dashedLine1Button = findViewById(R.id.xuxian1);
        dashedLine2Button = findViewById(R.id.xuxian2);
        dashedLine3Button = findViewById(R.id.xuxian3);

        dashedLine1Button.setOnClickListener(this);
        dashedLine2Button.setOnClickListener(this);
        dashedLine3Button.setOnClickListener(this);

        templateTabButton = findViewById(R.id.imageButton_sel_1);
        filterTabButton = findViewById(R.id.imageButton_sel_2);
        lineTabButton = findViewById(R.id.imageButton_sel_3);

        templateTabButton.setOnClickListener(this);
        filterTabButton.setOnClickListener(this);
        lineTabButton.setOnClickListener(this);


        // onClick below sets the same visibility again and also marks the template tab as
        // selected.
        templateRecycler.setVisibility(View.VISIBLE);
        filterRecycler.setVisibility(View.GONE);
        dashedLineLayout.setVisibility(View.GONE);

        onClick(templateTabButton);
    }

    /**
     * The three dashed-line buttons set gridSize and the guide image: 3 uses xuxianx9, 2 uses
     * xuxianx4 and 1 clears the background. Each also marks only itself as selected. The three tab
     * buttons each show exactly one of the three panels and hide the other two. Clicks from any
     * other view are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xuxian1:
                gridSize = 3;
                dashedLineImage.setBackground(getResources().getDrawable(R.drawable.xuxianx9));
                dashedLine1Button.setSelected(true);
                dashedLine2Button.setSelected(false);
                dashedLine3Button.setSelected(false);
                break;
            case R.id.xuxian2:
                gridSize = 2;
                dashedLineImage.setBackground(getResources().getDrawable(R.drawable.xuxianx4));
                dashedLine2Button.setSelected(true);
                dashedLine1Button.setSelected(false);
                dashedLine3Button.setSelected(false);
                break;
            case R.id.xuxian3:
                gridSize = 1;
                dashedLineImage.setBackground(null);
                dashedLine3Button.setSelected(true);
                dashedLine2Button.setSelected(false);
                dashedLine1Button.setSelected(false);
                break;
            case R.id.imageButton_sel_1:
                templateTabButton.setSelected(true);
                filterTabButton.setSelected(false);
                lineTabButton.setSelected(false);
                templateRecycler.setVisibility(View.VISIBLE);
                filterRecycler.setVisibility(View.GONE);
                dashedLineLayout.setVisibility(View.GONE);
                break;
            case R.id.imageButton_sel_2:
                filterTabButton.setSelected(true);
                templateTabButton.setSelected(false);
                lineTabButton.setSelected(false);
                templateRecycler.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.VISIBLE);
                dashedLineLayout.setVisibility(View.GONE);
                break;
            case R.id.imageButton_sel_3:
                lineTabButton.setSelected(true);
                filterTabButton.setSelected(false);
                templateTabButton.setSelected(false);
                templateRecycler.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.GONE);
                dashedLineLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

}
