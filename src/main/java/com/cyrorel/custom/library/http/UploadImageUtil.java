/*
 * Uploads one local file to an HTTP endpoint as a multipart/form-data POST with two parts: a
 * userId text part and a file part. It then reads the reply as JSON. postFileHu returns the
 * reply's fileId when status is 1. It returns an empty string otherwise, and also when any step
 * throws.
 */
package com.cyrorel.custom.library.http;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadImageUtil {
	public String postFileHu(Context context, String userId, String httpUrl,
			String uploadFilePath) {
		// Stays empty unless the reply has status 1, and the catch resets it, so callers only ever
		// see a fileId or "".
		String imageId = "";
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "---------------------------7d92221b604bc";
			Log.e("上传图片", "httpUrl:" + httpUrl);
			URL url = new URL(httpUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");

			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");

			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			con.connect();
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			// Each part is written as -- plus the boundary and CRLF, then its headers, a blank
			// line and the body. The boundary must match the one in the Content-Type header, or
			// the server cannot split the parts.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"userId\""
					+ end);
			ds.writeBytes(end);
			ds.writeBytes(userId);

			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			File file = new File(uploadFilePath);

			ds.writeBytes("Content-Disposition: form-data; name=\"file\";"
					+ "filename=\"" + file.getName() + "\"" + end);
			ds.writeBytes("Content-Type: application/octet-stream" + end);
			ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(uploadFilePath);
			/* 设置每次写入1024bytes */
			int bufferSize = 1024;
			// The copy loop writes only the bytes each read returned, so a short last read adds no
			// stale buffer data; for example, a 2500-byte file goes out as 1024, 1024 and 452
			// bytes.
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			int downLoadSize = 0;
			/* 從檔案讀取資料至緩衝區 */
			while ((length = fStream.read(buffer)) != -1) {
				/* 將資料寫入DataOutputStream中 */
				ds.write(buffer, 0, length);
				downLoadSize += length;
			}
			ds.writeBytes(end);
			// The closing delimiter appends -- after the boundary to mark the end of the body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			/* close streams */
			fStream.close();
			ds.flush();
			ds.close();

			// readLine drops line breaks, so a multi-line reply is joined into one string before
			// parsing.
			InputStreamReader isr = new InputStreamReader(con.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			String ch;
			while ((ch = bufferedReader.readLine()) != null) {
				sb.append(ch);
			}
			bufferedReader.close();

			// Turns each read char back into one ISO-8859-1 byte, then decodes those bytes as
			// UTF-8.
			String result = new String(sb.toString().getBytes("iso8859-1"),
					"utf-8");
			Log.e("上传图片返回", "result=" + result);

			// Non-JSON text or a missing status or fileId key throws JSONException, which the
			// catch turns into "".
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("status");
			if (state == 1) {
				imageId = jsonObject.getString("fileId");
				Log.i("info", imageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			imageId = "";
		}
		return imageId;
	}
}
