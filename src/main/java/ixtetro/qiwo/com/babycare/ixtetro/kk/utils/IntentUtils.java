package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts screens and the system camera, gallery, crop and installer screens.
 * A HashMap given to startActivity/startResultActivity travels twice: whole, as the Serializable
 * extra "send_data", and entry by entry as String extras (String.valueOf of each non-null value),
 * because the receiving screens read it either way.
 */
public class IntentUtils {
	public static final String SEND_DATA = "send_data";

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, HashMap<String, ?> map) {
		Intent intent = buildIntent(context, cls, map);
		// A non-Activity context, such as the application or a service, needs NEW_TASK. Without
		// it, startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startResultActivity(Context context, Class<?> cls, int requestCode) {
		startResultActivity(context, cls, requestCode, null);
	}

	/**
	 * Starts for a result when the context is an Activity; any other context can only start the
	 * screen without a result.
	 */
	public static void startResultActivity(Context context, Class<?> cls, int requestCode, HashMap<String, ?> map) {
		Intent intent = buildIntent(context, cls, map);
		// Only an Activity can start for a result. Otherwise requestCode is unused and no result
		// comes back.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private static Intent buildIntent(Context context, Class<?> cls, HashMap<String, ?> map) {
		Intent intent = new Intent(context, cls);
		if (map != null) {
			// Every value in the map must be Serializable too, or sending the intent fails.
			intent.putExtra(SEND_DATA, (Serializable) map);
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				// Null keys and values are left out of the String extras, but they are still
				// present in send_data.
				if (entry.getKey() != null && entry.getValue() != null) {
					// A key named "send_data" would replace the whole map extra.
					intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return intent;
	}

	/**
	 * A file Uri for the given path, creating its folder.
	 */
	public static Uri getImagePath(String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// The folder must exist before the camera or crop screen can write the file there.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return Uri.fromFile(file);
	}

	/**
	 * A file Uri for a new, not yet existing photo file in ConstantGloble.IMAGE_PATH.
	 */
	public static Uri getPath() {
		// The millisecond timestamp stops successive photos from overwriting each other, unlike
		// the fixed ConstantGloble paths.
		return getImagePath(ConstantGloble.IMAGE_PATH + "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Opens the camera; the photo is written to output.
	 */
	public static void doTakePhoto(Activity activity, Uri output, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to the output file, and the result intent may carry no data. Callers
		// should read the file rather than the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the crop screen on the image at input; the square crop, width x height px, is written
	 * to output as JPEG.
	 */
	public static void doTakePhoto(Activity activity, Uri input, Uri output, int width, int height, int requestCode) {
		// This action is not part of the public platform. startActivityForResult throws
		// ActivityNotFoundException when no app handles it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		// The crop screen runs in another app and needs read access to input.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		putCropExtras(intent, output, width, height);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the gallery to pick an image, cropped to width x height px and written to output; the
	 * result's data Uri names the picked image when no crop was made.
	 */
	public static void doPickPhotoFromGallery(Activity activity, Uri output, int width, int height, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent, output, width, height);
		activity.startActivityForResult(intent, requestCode);
	}

	private static void putCropExtras(Intent intent, Uri output, int width, int height) {
		intent.putExtra("crop", "true");
		// A 1:1 aspect fixes the square shape, and outputX/outputY set its size, such as the 640
		// and 300 px in ConstantGloble.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false, the crop goes to output instead of the result intent, which
		// could not carry a large bitmap.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}

	/**
	 * Opens the system installer for a downloaded apk.
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is always added because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			// no installer, or file Uris refused by the platform
			LogUtils.e("IntentUtils", "installApk failed: " + e);
		}
	}
}
