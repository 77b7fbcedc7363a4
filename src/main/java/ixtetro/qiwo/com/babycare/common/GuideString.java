/*
 * Holds the JSON field names used for guide article data as constants; KEYWORDS and KEYWORD are
 * separate fields with different strings.
 */
package ixtetro.qiwo.com.babycare.common;

public class GuideString {
	public static final String DATA = "data";
	public static final String NUM = "num";
	public static final String AUTHOR = "author";
	public static final String SOURCE = "source";
	public static final String ADDTIME = "addtime";
	public static final String TITLE= "title";
	public static final String TAG = "tag";
	public static final String KEYWORDS = "keywords";
	public static final String DESCRIPTION = "description";
	public static final String CONTENT = "content";
	public static final String ID = "id";
	public static final String CID = "cid";
	public static final String KEYWORD = "keyword";
}
