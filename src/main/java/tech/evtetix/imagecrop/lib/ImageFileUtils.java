/*
 * Saves, shrinks and orients photo bitmaps. In compressImageFile the EXIF rotation is read, the
 * file decoded, scaled to 60% by scaleBitmap, turned by rotateBitmap, then written by
 * saveBitmapToFile as a PNG at a timestamped path from generateOutputPath. Each step recycles the
 * bitmap it was given once it has produced a different one, and saving recycles it in every case,
 * so callers must not reuse a bitmap after passing it in.
 */
package tech.evtetix.imagecrop.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图像文件处理类,供其他类库或Activity调用.
 */
public class ImageFileUtils {

	/**
	 * 获取图片缓存目录
	 *
	 * @param context Context
	 * @return 图片缓存目录
	 */
	private static String getCacheDirectoryPath(Context context) {
		String result = null;
		boolean isExternalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// When storage is unmounted, the internal cache is used only if external storage is
		// removable; in every other case the external cache directory is used.
		if (!isExternalStorageMounted)
			result = Environment.isExternalStorageRemovable() ? context.getCacheDir().getPath() : context.getExternalCacheDir().getPath();
		else // SD卡已挂载.
			result = context.getExternalCacheDir().getPath();
		return result;
	}

	public static String generateOutputPath(Context context) {
		File dir = new File(getCacheDirectoryPath(context) + "/MyPhoto");
		if (!dir.exists()) {// 图片目录不存在,新建一个.
			dir.mkdirs();
		}
		// Names resolve to the second, so two calls within one second return the same path and a
		// later save overwrites the earlier file.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault())
				.format(new Date(System.currentTimeMillis()));
		String suffix = "/" + timeStamp + ".png";
		return dir + suffix;
	}

	public static String saveBitmapToFile(Bitmap bitmap, Context context) {
		String path = generateOutputPath(context);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(path);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					outStream)) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			//出现异常,返回空路径.
			return null;
		}finally {
			// Runs on success and failure alike, so the bitmap is recycled even when null is
			// returned.
			try {
				if (outStream!=null)
				{
					outStream.close();
				}
				if (bitmap!=null)
				{
					bitmap.recycle();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return path;
	}

	public static String compressImageFile(String originImagePath, Context context) {
		Bitmap bitmap = null;
		// Orientation is read from the file itself because decodeFile does not apply it; e.g. a
		// 4000x3000 photo tagged 90 becomes 2400x1800 after scaling and 1800x2400 after rotation.
		int rotateDegree = readExifRotation(originImagePath);
		bitmap = BitmapFactory.decodeFile(originImagePath);
		if (bitmap == null) {
			return null;
		}
		bitmap = scaleBitmap(bitmap, 0.6f);
		bitmap = rotateBitmap(rotateDegree, bitmap);
		return saveBitmapToFile(bitmap, context);
	}

	/**
	 * 将Bitmap缩放指定倍数.
	 *
	 * @param origin 原始位图
	 * @param ratio  缩放倍数
	 * @return 缩放后的位图
	 */
	public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(ratio, ratio);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		// createBitmap may return the same object when nothing changes, such as ratio 1, so origin
		// is recycled only when a new bitmap was made.
		if (!newBM.equals(origin)) {
			origin.recycle();
		}
		return newBM;
	}

	/**
	 * 读取图片的旋转切角.
	 *
	 * @param path 照片路径
	 * @return 旋转角度
	 */
	public static int readExifRotation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; flipped, transposed or missing tags
			// and unreadable files all give 0.
			switch (orientation) {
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
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * 旋转图片修正旋转角度
	 *
	 * @param angle  旋转角度
	 * @param bitmap 原始位图
	 * @return 旋转后的位图
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotatedBitmap = null;
		try {
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}catch (OutOfMemoryError e){
			// 内存不足时沿用原图
		}
		// 旋转失败时返回原图.
		if (rotatedBitmap==null)
		{
			rotatedBitmap = bitmap;
		}
		if (bitmap != rotatedBitmap) {
			bitmap.recycle();
		}
		return rotatedBitmap;
	}
}
