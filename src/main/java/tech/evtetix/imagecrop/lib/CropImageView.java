package tech.evtetix.imagecrop.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图: shows the picture through a Matrix under a fixed frame (a square or a circle) and
 * dims what lies outside the frame. One finger drags the picture, two fingers zoom it; the
 * picture always covers the whole frame.
 */
public class CropImageView extends View {
	/**
	 * Maps bitmap pixels to view pixels; every gesture changes only this matrix.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Holds the bitmap's rectangle as the matrix maps it. It is re-mapped after each matrix
	 * change, before its edges are read.
	 */
	private final MappedRectHelper mappedRect = new MappedRectHelper();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path framePath = new Path();
	private Bitmap bitmap;
	private RectF frame;

	private float lastX;
	private float lastY;
	private float lastDistance;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2);
	}

	/**
	 * The frame is in this view's pixels. The picture starts scaled to cover it, centred on it.
	 */
	public void setImage(Bitmap bitmap, RectF frame, boolean circle) {
		this.bitmap = bitmap;
		this.frame = frame;
		framePath.reset();
		if (circle) {
			// The radius comes from the width alone, so a circle needs a square frame.
			framePath.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
		} else {
			framePath.addRect(frame, Path.Direction.CW);
		}
		// The larger ratio makes the shorter side fill the frame. A 4000 x 3000 picture under a
		// 1080 frame: max(0.27, 0.36) = 0.36, so it shows at 1440 x 1080.
		float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
				frame.centerY() - bitmap.getHeight() * scale / 2);
		mappedRect.initRect(matrix, bitmap.getWidth(), bitmap.getHeight());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		canvas.save();
		// DIFFERENCE keeps everything but the frame, so only the outside is dimmed.
		canvas.clipPath(framePath, Region.Op.DIFFERENCE);
		// Alpha 0x99 is 153 of 255, a 60% black.
		canvas.drawColor(0x99000000);
		canvas.restore();
		canvas.drawPath(framePath, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The baseline for the pinch ratio of the next move.
				lastDistance = distance(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays goes on dragging from where it is.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					float distance = distance(event);
					// A zero baseline would give an infinite scale, so that move only records the
					// distance.
					if (lastDistance > 0) {
						// Fingers going from 200 to 300 px apart zoom by 1.5 about their midpoint.
						float scale = distance / lastDistance;
						matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
					}
					lastDistance = distance;
				} else {
					// Moves by the change since the last event, so the picture follows the finger.
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				// Runs after every move, so the frame never shows an uncovered gap.
				keepFrameCovered();
				invalidate();
				break;
		}
		// Consuming every event is what keeps MOVE and POINTER events coming after DOWN.
		return true;
	}

	private static float distance(MotionEvent event) {
		// Only pointers 0 and 1 count; a third finger is ignored.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/**
	 * Zooms in about the frame's centre when the picture became smaller than the frame, then moves
	 * it back over each edge of the frame that it left uncovered.
	 */
	private void keepFrameCovered() {
		mappedRect.mapRect(matrix);
		// Above 1 when the picture is narrower or shorter than the frame: mapped width 900 under a
		// 1080 frame gives 1.2.
		float scale = Math.max(frame.width() / mappedRect.getMappedWidth(),
				frame.height() / mappedRect.getMappedHeight());
		if (scale > 1) {
			matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			mappedRect.mapRect(matrix);
		}
		float dx = 0;
		float dy = 0;
		// After the zoom the picture is at least as large as the frame, so only one edge per axis
		// can be open.
		if (mappedRect.getMappedLeft() > frame.left) {
			dx = frame.left - mappedRect.getMappedLeft();
		} else if (mappedRect.getMappedRight() < frame.right) {
			dx = frame.right - mappedRect.getMappedRight();
		}
		if (mappedRect.getMappedTop() > frame.top) {
			dy = frame.top - mappedRect.getMappedTop();
		} else if (mappedRect.getMappedBottom() < frame.bottom) {
			dy = frame.bottom - mappedRect.getMappedBottom();
		}
		matrix.postTranslate(dx, dy);
		// Leaves the mapped rectangle matching the matrix for the next call.
		mappedRect.mapRect(matrix);
	}

	/**
	 * What lies under the frame, at the frame's size in pixels.
	 */
	public Bitmap crop() {
		// The frame's size rounded: 1080.4 gives 1080.
		Bitmap result = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Puts the frame's top left at the result's origin. The same matrix as onDraw makes the
		// crop match what was shown.
		canvas.translate(-frame.left, -frame.top);
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		return result;
	}
}
