package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Photo filters as 4x5 colour matrices (rows R, G, B, A; columns r, g, b, a, offset), applied
 * with getMatrixImage.
 */
public class ColorMatrixUtils {

	/** 原图: unchanged. */
	public static final float[] colormatrix_yuantu = {
			1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0 };
	/** LOMO: strong contrast, a little warmer. */
	public static final float[] colormatrix_lomo = {
			1.7f, 0.1f, 0.1f, 0, -73.1f,
			0, 1.7f, 0.1f, 0, -73.1f,
			0, 0.1f, 1.6f, 0, -73.1f,
			0, 0, 0, 1.0f, 0 };
	/** 黑白: grey by luminance. */
	public static final float[] colormatrix_heibai = {
			0.3086f, 0.6094f, 0.0820f, 0, 0,
			0.3086f, 0.6094f, 0.0820f, 0, 0,
			0.3086f, 0.6094f, 0.0820f, 0, 0,
			0, 0, 0, 1, 0 };
	/** 怀旧: sepia. */
	public static final float[] colormatrix_huajiu = {
			0.393f, 0.769f, 0.189f, 0, 0,
			0.349f, 0.686f, 0.168f, 0, 0,
			0.272f, 0.534f, 0.131f, 0, 0,
			0, 0, 0, 1, 0 };
	/** 哥特: dark, high contrast, cold. */
	public static final float[] colormatrix_gete = {
			1.9f, -0.3f, -0.2f, 0, -87.0f,
			-0.2f, 1.7f, -0.1f, 0, -87.0f,
			-0.1f, -0.6f, 2.0f, 0, -87.0f,
			0, 0, 0, 1.0f, 0 };
	/** 锐色: saturated and bright. */
	public static final float[] colormatrix_ruise = {
			4.8f, -1.0f, -0.1f, 0, -388.4f,
			-0.5f, 4.4f, -0.1f, 0, -388.4f,
			-0.5f, -1.0f, 5.2f, 0, -388.4f,
			0, 0, 0, 1.0f, 0 };
	/** 淡雅: soft, washed-out colours. */
	public static final float[] colormatrix_danya = {
			0.6f, 0.3f, 0.1f, 0, 73.3f,
			0.2f, 0.7f, 0.1f, 0, 73.3f,
			0.2f, 0.3f, 0.4f, 0, 73.3f,
			0, 0, 0, 1.0f, 0 };
	/** 酒红: red cast. */
	public static final float[] colormatrix_jiuhong = {
			1.2f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.9f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.8f, 0.0f, 0.0f,
			0, 0, 0, 1.0f, 0 };
	/** 清宁: fresh, slightly green-yellow. */
	public static final float[] colormatrix_qingning = {
			0.9f, 0, 0, 0, 0,
			0, 1.1f, 0, 0, 0,
			0, 0, 0.9f, 0, 0,
			0, 0, 0, 1.0f, 0 };
	/** 浪漫: pink, lifted shadows. */
	public static final float[] colormatrix_langman = {
			0.9f, 0, 0, 0, 63.0f,
			0, 0.9f, 0, 0, 63.0f,
			0, 0, 0.9f, 0, 63.0f,
			0, 0, 0, 1.0f, 0 };
	/** 光晕: brightened glow. */
	public static final float[] colormatrix_guangyun = {
			0.9f, 0, 0, 0, 64.9f,
			0, 0.9f, 0, 0, 64.9f,
			0, 0, 0.9f, 0, 64.9f,
			0, 0, 0, 1.0f, 0 };
	/** 蓝调: blue tone. */
	public static final float[] colormatrix_landiao = {
			2.1f, -1.4f, 0.6f, 0.0f, -71.0f,
			-0.3f, 2.0f, -0.3f, 0.0f, -71.0f,
			-1.1f, -0.2f, 2.6f, 0.0f, -71.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
	/** 梦幻: soft and light. */
	public static final float[] colormatrix_menghuan = {
			0.8f, 0.3f, 0.1f, 0.0f, 46.5f,
			0.1f, 0.9f, 0.0f, 0.0f, 46.5f,
			0.1f, 0.3f, 0.7f, 0.0f, 46.5f,
			0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
	/** 夜色: darker, cool. */
	public static final float[] colormatrix_yese = {
			1.0f, 0.0f, 0.0f, 0.0f, -66.6f,
			0.0f, 1.1f, 0.0f, 0.0f, -66.6f,
			0.0f, 0.0f, 1.0f, 0.0f, -66.6f,
			0.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	/**
	 * A new bitmap of the same size with the matrix applied; the source is left as is. Null when
	 * the source is null.
	 */
	public static Bitmap getMatrixImage(Bitmap source, float[] matrix) {
		if (source == null) {
			return null;
		}
		// The result is always ARGB_8888 whatever the source config, and has the source's size.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The array must hold 20 floats in row order. Example with lomo, for red: 1.7r + 0.1g +
		// 0.1b − 73.1, clamped to 0..255. So (100,100,100) gives about 117.
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
		// The bitmap is drawn at 0,0 without scaling, so it fills the new bitmap exactly.
		canvas.drawBitmap(source, 0, 0, paint);
		return result;
	}
}
