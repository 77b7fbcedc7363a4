package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo file in place before it is uploaded.
 */
public class BitmapCompress {
	/** Longest side of the result, px. */
	private static final int MAX_SIDE = 1280;
	/** Size the JPEG quality is lowered towards, bytes. */
	private static final int TARGET_BYTES = 500 * 1024;
	/**
	 * This is the lowest quality tried. A photo still over the target at 50 is written anyway.
	 */
	private static final int MIN_QUALITY = 50;

	/**
	 * Rewrites the image at path as a JPEG whose longer side is at most 1280 px, upright per its
	 * EXIF orientation, with the quality lowered (90 down to 50) until it is under about 500 KB.
	 * 
	 * @return true when the file was rewritten, false when it could not be read or written
	 */
	public static boolean compressForDiDi(Context context, String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		// Zero sizes mean the file is missing or is not an image; the file is left untouched.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return false;
		}
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		// Sampling uses powers of two and keeps the longer side at least 1280 px. For example,
		// 4000 px gives sample 2 (2000 px), and 2500 px stays at sample 1.
		while (longer / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return false;
		}
		// After sampling, this exact scale brings the longer side to 1280. For example, 2000x1500
		// becomes 1280x960, while a 1000 px photo is not enlarged.
		float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		// EXIF is read from the file, which still holds the original at this point. Rotating after
		// scaling means the smaller bitmap is rotated.
		int degree = readDegree(path);
		if (degree != 0) {
			Bitmap rotated = FileUtils.getImageMatrix(bitmap, degree);
			if (rotated != bitmap) {
				bitmap.recycle();
				bitmap = rotated;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps through 90, 80, 70, 60 and 50. Each step re-encodes from the bitmap, not
		// from the previous JPEG.
		while (out.size() > TARGET_BYTES && quality > MIN_QUALITY) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		FileOutputStream fos = null;
		try {
			// The original file is opened for writing only after encoding has finished, so the
			// early returns leave it intact.
			fos = new FileOutputStream(path);
			out.writeTo(fos);
			return true;
		} catch (IOException e) {
			LogUtils.e("BitmapCompress", "cannot write " + path + ": " + e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// Unreadable EXIF counts as upright.
			return 0;
		}
	}
}
