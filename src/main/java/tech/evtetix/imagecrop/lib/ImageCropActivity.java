/*
 * Reads the source path, the output path, the frame and two flags from its intent. It stops early
 * with a toast when the output folder is not writable or the picture does not decode, and
 * otherwise may turn the picture by its EXIF rotation before handing it and the frame to
 * CropImageView. OK cuts and writes on a background thread, then returns to the UI thread to
 * finish or to report the failure. createIntent builds an intent with the same keys that onCreate
 * reads.
 */
package tech.evtetix.imagecrop.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪界面: shows the picture under the frame; OK writes what lies under the frame as PNG to
 * the output path and returns RESULT_OK, cancel returns without a result.
 */
public class ImageCropActivity extends Activity implements View.OnClickListener {
	/**
	 * createIntent and onCreate share these keys. The tests read "image_path" back from the
	 * started intent.
	 */
	private static final String EXTRA_IMAGE_PATH = "image_path";
	private static final String EXTRA_OUTPUT_PATH = "output_path";
	private static final String EXTRA_CROP_RECT = "crop_rect";
	private static final String EXTRA_CIRCLE = "circle";
	private static final String EXTRA_ROTATE_BY_EXIF = "rotate_by_exif";

	private CropImageView cropImageView;
	private View croppingLayer;
	private String outputPath;
	/**
	 * Kept from the intent so saveCrop, which runs on a worker thread, knows whether to round the
	 * result.
	 */
	private boolean circle;

	/**
	 * @param cropRect     the frame as "left, top, right, bottom" in screen pixels
	 * @param circle       cut a round picture
	 * @param rotateByExif true for a camera picture, which is turned by its EXIF rotation first
	 */
	public static Intent createIntent(Context context, String imagePath, String outputPath, String cropRect,
									  boolean circle, boolean rotateByExif) {
		Intent intent = new Intent(context, ImageCropActivity.class);
		intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
		intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
		intent.putExtra(EXTRA_CROP_RECT, cropRect);
		intent.putExtra(EXTRA_CIRCLE, circle);
		intent.putExtra(EXTRA_ROTATE_BY_EXIF, rotateByExif);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop_test);
		Intent intent = getIntent();
		outputPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);
		circle = intent.getBooleanExtra(EXTRA_CIRCLE, false);

		// getAbsoluteFile gives a bare name such as "out.png" a parent folder. A null or empty
		// path yields no folder and ends the screen.
		File outputDir = TextUtils.isEmpty(outputPath) ? null : new File(outputPath).getAbsoluteFile().getParentFile();
		if (outputDir == null || !outputDir.canWrite()) {
			Toast.makeText(this, R.string.the_output_path_is_invalid, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
		// Returns null when the path is null, missing or not a picture, and that case ends the
		// screen with the failure toast.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			Toast.makeText(this, R.string.image_crop_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (intent.getBooleanExtra(EXTRA_ROTATE_BY_EXIF, false)) {
			// Only callers that pass rotateByExif = true get this turn, so the frame is laid over
			// the turned picture.
			bitmap = ImageFileUtils.rotateBitmap(ImageFileUtils.readExifRotation(imagePath), bitmap);
		}

		// Expects four comma-separated numbers, for example "0, 160, 480, 640". Float.parseFloat
		// trims the spaces after the commas.
		String[] sides = intent.getStringExtra(EXTRA_CROP_RECT).split(",");
		RectF frame = new RectF(Float.parseFloat(sides[0]), Float.parseFloat(sides[1]),
				Float.parseFloat(sides[2]), Float.parseFloat(sides[3]));
		cropImageView = findViewById(R.id.cp_imagwview);
		cropImageView.setImage(bitmap, frame, circle);

		croppingLayer = findViewById(R.id.crop_image_cropping_layer);
		findViewById(R.id.crop_image_cancel).setOnClickListener(this);
		findViewById(R.id.crop_image_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.crop_image_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (view.getId() == R.id.crop_image_ok) {
			// The layer covers the screen, so the picture can not move while it is cut.
			croppingLayer.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Cropping and PNG encoding happen here, off the UI thread, while the covering
					// layer blocks touches.
					final boolean saved = saveCrop();
					// setResult, finish and view changes have to run on the UI thread, so the
					// result is posted back.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (saved) {
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(ImageCropActivity.this, R.string.image_crop_failed, Toast.LENGTH_SHORT).show();
								// Hiding the layer again lets the user move the picture and press
								// OK once more.
								croppingLayer.setVisibility(View.GONE);
							}
						}
					});
				}
			}).start();
		}
	}

	private boolean saveCrop() {
		Bitmap result = cropImageView.crop();
		if (circle) {
			// The rectangular cut is taken first and rounded afterwards, so a circle result has
			// the frame's size.
			result = CircleBitmapUtils.toCircleBitmap(result);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outputPath);
			// Returns compress's own result, so a failed encode reports failure even when the file
			// opened.
			return result.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}
}
