package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers: MIME types, copying, bitmaps to and from files, and multipart uploads.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	/**
	 * The same 30 s limit is used both for connecting and for waiting for the reply.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";
	/** Form field of the file in a single-file upload, as in the app's other uploads. */
	public static final String UPLOAD_FIELD = "upload_file";

	/**
	 * MIME type from the file extension, e.g. "a/b.jpg" gives "image/jpeg"; unknown types give
	 * "application/octet-stream".
	 */
	public static String getFileType(String path) {
		String ext = "";
		if (path != null) {
			int dot = path.lastIndexOf('.');
			// A path with no dot, or ending in a dot like "a.", has no extension and gives
			// octet-stream.
			if (dot >= 0 && dot < path.length() - 1)
				ext = path.substring(dot + 1).toLowerCase(Locale.US);
		}
		// Common media types are fixed here, so they do not depend on the device's MimeTypeMap
		// table.
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		if (ext.equals("png"))
			return "image/png";
		if (ext.equals("gif"))
			return "image/gif";
		if (ext.equals("mp4"))
			return "video/mp4";
		if (ext.equals("3gp"))
			return "video/3gpp";
		if (ext.equals("amr"))
			return "audio/amr";
		if (ext.equals("aac"))
			return "audio/aac";
		if (ext.equals("mp3"))
			return "audio/mpeg";
		if (ext.equals("m4a"))
			return "audio/mp4";
		// An empty extension skips the lookup. Any extension the platform does not know also falls
		// back to octet-stream.
		String type = ext.length() == 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "application/octet-stream";
	}

	public static boolean saveMyBitmap(Context context, Bitmap bitmap, String path) {
		return Utils.saveMyBitmap(context, bitmap, path);
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Copies src to dst, creating dst's folder.
	 */
	public static void copyFile(Context context, String src, String dst) throws IOException {
		File out = new File(dst);
		File dir = out.getParentFile();
		// mkdirs failing is not checked here. Opening the output stream then throws
		// FileNotFoundException, which reaches the caller.
		if (dir != null && !dir.exists())
			dir.mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			// An existing dst is overwritten. Both streams are closed even when reading or writing
			// fails.
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					os.write(buffer, 0, n);
			} finally {
				os.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes the image file; null when it cannot be read.
	 */
	public static Bitmap readSDBitMap(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The bitmap rotated clockwise by degrees (a new bitmap; the source is left as is).
	 */
	public static Bitmap getImageMatrix(Bitmap bitmap, int degrees) {
		// Angles of 0, 360 or -360 return the same bitmap, not a copy. Callers that recycle the
		// source must compare the two first, as BitmapCompress does.
		if (bitmap == null || degrees % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The result takes the rotated bounds, so 1280x960 turned 90 degrees gives 960x1280.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Writes the bitmap to path as JPEG with the given quality (0-100).
	 */
	public static void saveImage(Bitmap bitmap, String path, int quality) throws IOException {
		if (bitmap == null)
			throw new IOException("no bitmap for " + path);
		// Unlike saveMyBitmap, this does not create the folder. A missing folder throws
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
				throw new IOException("cannot encode " + path);
		} finally {
			out.close();
		}
	}

	/**
	 * Uploads one file as multipart field "upload_file".
	 * 
	 * @return the reply body, or null when the upload failed
	 */
	public static String uploadFile(String path, String url) {
		HashMap<String, File> files = new HashMap<String, File>();
		// A null path sends a form with no parts, only the closing boundary.
		if (path != null)
			files.put(UPLOAD_FIELD, new File(path));
		return post(url, null, files);
	}

	/**
	 * POSTs a multipart form with the text fields and the files (either map may be null).
	 * 
	 * @return the reply body, or null when the request failed
	 */
	public static String post(String url, HashMap<String, String> params, HashMap<String, File> files) {
		// The timestamp makes it unlikely that the boundary appears inside the file bytes.
		String boundary = "----BabyCareBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Each part is "--boundary", its headers, a blank line, the content and
						// then CRLF. Text parts carry no Content-Type.
						out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
						out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes(CHARSET));
						// A null value is sent as the text "null".
						out.write(String.valueOf(entry.getValue()).getBytes(CHARSET));
						out.write("\r\n".getBytes(CHARSET));
					}
				}
				if (files != null) {
					for (Map.Entry<String, File> entry : files.entrySet()) {
						File file = entry.getValue();
						out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
						out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
								+ file.getName() + "\"\r\n").getBytes(CHARSET));
						// The type comes from the file name, so "IMG_1.jpg" is sent as image/jpeg.
						out.write(("Content-Type: " + getFileType(file.getPath()) + "\r\n\r\n").getBytes(CHARSET));
						InputStream in = new FileInputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1)
								out.write(buffer, 0, n);
						} finally {
							in.close();
						}
						out.write("\r\n".getBytes(CHARSET));
					}
				}
				// The closing boundary ends with "--", which marks the end of the form.
				out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
				out.flush();
			} finally {
				out.close();
			}
			// This call blocks until the reply arrives, limited by the read timeout.
			int code = conn.getResponseCode();
			// 4xx and 5xx bodies are read from the error stream and returned like any reply. Null
			// comes back only when there is no body or on an IOException.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				LogUtils.e(TAG, "upload " + url + " -> HTTP " + code);
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					body.write(buffer, 0, n);
			} finally {
				in.close();
			}
			// The body is always decoded as UTF-8, whatever charset the reply declares.
			return new String(body.toByteArray(), CHARSET);
		} catch (IOException e) {
			LogUtils.e(TAG, "upload " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
