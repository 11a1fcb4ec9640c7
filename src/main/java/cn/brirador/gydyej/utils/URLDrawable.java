/*
 * Drawable whose public bitmap field is filled in by other code. Until then it draws nothing;
 * afterwards it draws the bitmap unscaled at the top-left corner, ignoring alpha and colour
 * filters.
 */
package cn.brirador.gydyej.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 网络图片的占位Drawable，图片加载完成后由 URLImageParser 填入 bitmap
 */
public class URLDrawable extends Drawable {
	public Bitmap bitmap;

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
