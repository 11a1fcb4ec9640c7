/*
 * Supplies images for Html.fromHtml text: each img source is loaded asynchronously from a fixed
 * base address, and a placeholder drawable is returned at once. When loading finishes, the bitmap
 * is scaled to about 93% of the stored screen width, stored in the placeholder with matching
 * bounds, and the TextView's text is set again so the image shows.
 */
package cn.brirador.gydyej.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.brirador.gydyej.actions.ApplicationModel;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class URLImageParser implements Html.ImageGetter {

	private TextView mTextView;
	private int imageWidth;
	/**
	 * source is appended directly, so img sources are expected to be paths on this host.
	 */
	private String BASE_URL="http://www.portal.example";//配置根地址

	public URLImageParser(TextView textView) {
		this.mTextView = textView;
		int screenWidth=ApplicationModel.getInstalls().shared.
				getInt("WIDOWS_WIDTH_FLAG", 480);
		// With the default width of 480, 480 × 0.9333 is 447.98, which truncates to 447.
		imageWidth=(int) (screenWidth*0.9333f);
	}

	public Drawable getDrawable(String source) {
		// Returned while the image is still loading; it gets its bitmap and bounds only in
		// onLoadingComplete.
		final URLDrawable urlDrawable = new URLDrawable();

		ImageLoader.getInstance().
		loadImage(BASE_URL + source, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				urlDrawable.bitmap = doSetDrawBounds(loadedImage);
				urlDrawable.setBounds(0, 0, urlDrawable.bitmap.getWidth(),
						urlDrawable.bitmap.getHeight());
				mTextView.invalidate();
				// Setting the same text again forces a new layout, so the span picks up the
				// drawable's new bounds.
				mTextView.setText(mTextView.getText());
			}
			
		});

		return urlDrawable;
	}
	
	private Bitmap doSetDrawBounds(Bitmap drawable){
		int width=drawable.getWidth();
		int height=drawable.getHeight();
		// The image is scaled uniformly so its width becomes imageWidth. For example, 894x600 with
		// imageWidth 447 becomes 447x300.
		float scaleWith = (float) imageWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWith, scaleWith);
		// The true filter argument gives smoother scaling than nearest-pixel sampling.
		return Bitmap.createBitmap(drawable, 0, 0, width, height, matrix, true);
	}
}
