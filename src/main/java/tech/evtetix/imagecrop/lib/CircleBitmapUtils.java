/*
 * Turns a bitmap into a circular one: it cuts a square whose side is the shorter edge, draws a
 * white disc on a new ARGB canvas of that size, then paints the square over it with SRC_IN so only
 * pixels inside the disc remain and the corners stay transparent.
 */
package tech.evtetix.imagecrop.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 描述： 生成圆形图片的工具类
 */
public abstract class CircleBitmapUtils {



	/*********************************************************** 转换器 *************************************************/
	/**
	 * 将一个bitmap转换为一个圆形的bitmap
	 *
	 * @param source 源bitmap
	 */
	public static Bitmap toCircleBitmap(Bitmap source) {
		float radius = 0.0f;
		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;
		int width = source.getWidth();
		int height = source.getHeight();
		// Tall or square images take the top square, not a centred one, while wide images take a
		// horizontally centred square; e.g. 400x300 gives source (50,0,350,300), a 300x300 output
		// and radius 150.
		if (width <= height) {
			radius = width / 2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
		} else {
			radius = height / 2;
			left = (width - height) / 2;
			top = 0;
			right = width - left;
			bottom = height;
			width = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rectSrc = new Rect((int) left, (int) top, (int) right, (int) bottom);
		// 目标区域为边长等于短边的正方形
		final Rect rectDest = new Rect(0, 0, (int) bottom, (int) bottom);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);

		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rectSrc, rectDest, paint);
		return output;
	}
}
