/*
 * A Picasso Transformation: transform squares the source from its centre, paints that square
 * through a shader as a circle into a new bitmap, then frees the intermediate bitmaps. key names
 * the result for Picasso's cache.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a bitmap to the largest centred circle. As Picasso requires, the source is recycled and a
 * new bitmap returned.
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// These offsets centre the square; for example, 400x300 gives size 300, x 50 and y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(size, size, config);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		// createBitmap may return the source itself when the square covers all of it, and that
		// bitmap must not be recycled twice.
		if (squared != source) {
			squared.recycle();
		}
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "circle";
	}
}
