package ixtetro.qiwo.com.babycare.ixtetro.kk.globle;

import android.os.Environment;

/**
 * App-wide constants: paging sizes, crop sizes and the files photos are taken, cropped and saved to.
 */
public class ConstantGloble {
	/** Rows per page. */
	public static final int MAX_DATA = 10;
	/** First page number; pages count from 1. */
	public static final int MIN_CURPAGE = 1;

	/** Crop size (px) of kk, diary and test report photos. */
	public static final int IMAGE_KK_WIDTH = 640;
	/** Crop size (px) of user and baby avatars. */
	public static final int IMAGE_USER_WIDTH = 300;

	/** Folder of the app's pictures, ending with "/" so a file name can be appended. */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/babycare/image/";

	/**
	 * These are fixed file names, so each new photo of a kind overwrites the previous one. Use or
	 * copy the file before the next photo is taken.
	 */
	public static final String IMAGE_PATH_USER = IMAGE_PATH + "user_head.jpg";
	public static final String IMAGE_PATH_BABY = IMAGE_PATH + "baby_head.jpg";
	public static final String IMAGE_PATH_KK = IMAGE_PATH + "kk_image.jpg";
	public static final String IMAGE_PATH_DAILY_PAGE = IMAGE_PATH + "daily_page.jpg";

	/**
	 * There is one file per test report photo slot, numbered 1 to 9.
	 */
	public static final String IMAGE_PATH_TESTREPORT_1 = IMAGE_PATH + "testreport_1.jpg";
	public static final String IMAGE_PATH_TESTREPORT_2 = IMAGE_PATH + "testreport_2.jpg";
	public static final String IMAGE_PATH_TESTREPORT_3 = IMAGE_PATH + "testreport_3.jpg";
	public static final String IMAGE_PATH_TESTREPORT_4 = IMAGE_PATH + "testreport_4.jpg";
	public static final String IMAGE_PATH_TESTREPORT_5 = IMAGE_PATH + "testreport_5.jpg";
	public static final String IMAGE_PATH_TESTREPORT_6 = IMAGE_PATH + "testreport_6.jpg";
	public static final String IMAGE_PATH_TESTREPORT_7 = IMAGE_PATH + "testreport_7.jpg";
	public static final String IMAGE_PATH_TESTREPORT_8 = IMAGE_PATH + "testreport_8.jpg";
	public static final String IMAGE_PATH_TESTREPORT_9 = IMAGE_PATH + "testreport_9.jpg";
}
