/*
 * Integer request codes grouped by hundreds: the 500s for diary, creation, review and capture
 * screens, the 600s for picking media while creating a post, and the 700s for previewing and
 * generating media.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

public class RequestCode {

	public static final int DETAIL_DIARY_ACTIVITY=501;//activity动态详情
	public static final int CREATE_ACTIVITY=502;//创建动态
	public static final int SELECTED_IMAGES_REVIEW_ACTIVITY=503;
	public static final int SELECTED_VIDEOS_REVIEW_ACTIVITY=504;
	public static final int REC_VIDEO=510;
	public static final int TAKE_PHOTO=509;

	public final static int IMAGE = 601;// 创建动态的时候选择照片
	public final static int VIDEO = 602;// 创建动态的时候选择视频
	public final static int AUDIO = 603;// 创建动态的时候选择语音

	public final static int VIDEO_REVIEWER = 702;// 视频预览
	public final static int CREATE_IMAGE = 703;// 生成图片
	public final static int CREATE_VIDEO = 704;// 生成视频
	public final static int CREATE_AUDIO = 705;// 生成语音

}
