/*
 * Keeps a rectangle of the given width and height at the origin together with its bounding box
 * after a Matrix transform, so callers can read the transformed edges and size. initRect must run
 * first; mapRect then refreshes the mapped box whenever the matrix changes, while the base values
 * stay fixed.
 */
package tech.evtetix.imagecrop.lib;

import android.graphics.Matrix;
import android.graphics.RectF;

public class MappedRectHelper {

	private RectF baseRect;
	private RectF mappedRect;

	public void initRect(Matrix matrix,int width, int height) {
		baseRect = new RectF(0, 0, width, height);
		mappedRect = new RectF();
		mapRect(matrix);
	}

	public void mapRect(Matrix matrix) {
		matrix.mapRect(mappedRect, baseRect);
	}

	public float getMappedLeft() {
		return mappedRect.left;
	}

	public float getMappedRight() {
		return mappedRect.right;
	}

	public float getMappedWidth() {
		return mappedRect.width();
	}

	public float getMappedTop() {
		return mappedRect.top;
	}

	public float getMappedBottom() {
		return mappedRect.bottom;
	}

	public float getMappedHeight() {
		return mappedRect.height();
	}
	public float getBaseRight(){
		return baseRect.right;
	}
	public float getBaseBottom(){
		return baseRect.bottom;
	}

}
