/*
 * Holds app-wide constants: keys for passing family-circle data between screens, numeric codes for
 * relation confirmation and baby switching, event type codes, broadcast action strings and
 * phone/SMS extra keys. It also holds two mutable static fields that any class can read and
 * overwrite.
 */
package ixtetro.qiwo.com.babycare.common;

public class BHALD_Common {

	public static final String Baby_Relation_List = "Baby_Relation_List";  //确认亲友圈 家庭信息列表
    public static final String Baby_Relation = "Baby_Relation"; // 确认 关系

    /**
     * The four relation codes 151–154 are distinct, so one switch can tell them apart.
     */
    public static final int NO_RELATION = 152; // 未确认状态
    public static final int YES_RELATION = 151; //已确认后退出确认页状态
    public static final int CHANGE_RELATION = 153; //切换宝宝
    public static final int NO_CHANGE_RELATION = 154; //未切换宝宝

    public static final int Event_REMINDER = 1; //今日提醒
    public static final int Event_TIME = 2; //记录时间
    public static final int Event_REMIND_TIME = 3; //提醒时间
    public static final String PLAYVIDEOBROADCASTACTION = "com.ixtetro.display.video.broadcast.playactivity";//监控播放视频
    public static final String NPLAYVIDEOBROADCASTACTION = "com.ixtetro.display.video.broadcast.nplayactivity";//监控播放视频
    public static final String DISPLAYVIDEOBROADCASTACTION = "com.ixtetro.display.video.broadcast.activity";//监控播放视频
    public static final String MOBILE_PHONE_NUM="mobile_num";           //手机号FROM
    public static final String MOBILE_SMS_CODE="sms_code";           //短信验证码

    /**
     * Shared by every caller; starts at 0 and keeps the last value written until the process ends.
     */
    public static int startMainstate=0; //判断从哪个子Activity 启动Main 主要用于子页面Tab切换用

    public static String Path="";
}
