/*
 * Wraps each server endpoint the app calls in a static method. Most post the caller's JSON string
 * to a fixed HTTPS address through HttpUtil.getObjectResult and return the response string
 * unchanged, leaving parsing and error handling to callers. A few differ: Set_Status_Seek_Data
 * uses getObjectResult4, Get_MingYun_Data builds a query URL for HttpUtil.getStrResult, and the
 * helper catalog and hot-tag calls fetch GET URLs through WebUtil. The class also defines
 * broadcast action strings and message codes that senders and receivers must match exactly.
 */
package ixtetro.qiwo.com.babycare.common;

import android.content.Context;
import android.util.Log;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.util.WebUtil;
import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

public class CommonM {
    static final String TAG = "CommonM";
    /**
     * Receivers match these actions as exact strings, so a sender and its IntentFilter must use
     * the same constant; all share the prefix ixtetro.qiwo.com.babycare.action.
     */
    public static final String BROADCAST_ACTION_KK = "ixtetro.qiwo.com.babycare.action.kk"; //发送KK定时广播
    public static final String BROADCAST_ACTION_ALARM = "ixtetro.qiwo.com.babycare.action.alarm"; //发送提醒页面定时广播
    public static final String BROADCAST_ACTION_DAILY = "ixtetro.qiwo.com.babycare.action.daily"; //发送每日一定时广播
    public static final String BROADCAST_ACTION_SPINNER = "ixtetro.qiwo.com.babycare.action.spinner";//收到预加载广播
    public static final String BROADCAST_ACTION_UNSPINNER = "ixtetro.qiwo.com.babycare.action.unspinner";//收到取消预加载广播
    public static final String BROADCAST_ACTION_DATA_UPDATE = "ixtetro.qiwo.com.babycare.action.data.update"; //数据收到广播
    public static final String BROADCAST_ACTION_BINDDEVICE = "ixtetro.qiwo.com.babycare.action.binddevice";//APP绑定设备
    public static final String BROADCAST_ACTION_BINDING = "ixtetro.qiwo.com.babycare.action.binding";//绑定操作
    public static final String BROADCAST_ACTION_EDIT_NAME = "ixtetro.qiwo.com.babycare.action.editname";//修改名称操作
    public static final String BROADCAST_ACTION_GET_CITY = "ixtetro.qiwo.com.babycare.action.getcity";//修改宝宝所在地址
    public static final String BROADCAST_ACTION_NOTIFICATION = "ixtetro.qiwo.com.babycare.action.notification";
    public static final String BROADCAST_ACTION_REMIND = "ixtetro.qiwo.com.babycare.action.remind";
    public static final String BROADCAST_ACTION_SET_TABINDEX = "ixtetro.qiwo.com.babycare.action.settabindex";//收到切换首页soc tab 广播
    public static final String BROADCAST_ACTION_CHANGE_BB = "ixtetro.qiwo.com.babycare.action.changebb";//収到切換宝宝弹框广播

    /**
     * Codes 1–5 are distinct, so code switching on them can tell each message kind apart.
     */
    public static final int MESSAGE_BINDING = 1;
    public static final int MESSAGE_DATA = 2;
    public static final int MESSAGE_ALARM = 3;
    public static final int MESSAGE_REMIND = 4;
    public static final int MESSAGE_VISIT = 5;

    //登录
    public static String Login_Thread(String StrJson) {
        // The JSON is passed through as given; nothing here validates or parses it, and the result
        // is whatever getObjectResult returns.
        return HttpUtil.getObjectResult("https://api.example/v1/user/login", StrJson);
    }

    //注册，检查手机号是否注册
    public static String Registered_Check_identifier_Thread(
            String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/v1/user/check_identifier", StrJson);
    }

    //注册 发送短信验证码
    public static String Registered_request_sms_validation_Thread(
            String StrJson) {
        // Posts to the same request_sms_validation endpoint as Send_SMS_Data, so the two are
        // interchangeable.
        return HttpUtil.getObjectResult(
                "https://api.example/v1/user/request_sms_validation", StrJson);
    }

    //注册 确认手机号
    public static String Registered_add_user_Thread(
            String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/v1/user/add", StrJson);
    }

    //注册 验证短信验证码
    public static String Validate_SMS(
            String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/v1/user/validate_sms_code", StrJson);
    }

    //亲友圈 申请成员
    public static String Family_circle_Send_invited_apply_Thread(
            String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/entity/v1/entityring/invited_apply", StrJson);
    }

    //获取亲友圈信息
    public static String Family_circle_Get_list_Thread(String StrJson) {

        return HttpUtil.getObjectResult("https://api.example/entity/v1/entityring/get_entity_info", StrJson);

    }

    //Get_Babtlist_Relation
    public static String Family_circle_Get_Babtlist_Relation(String StrJson) {

        // Posts to the same get_entity_info endpoint as Family_circle_Get_list_Thread, so both
        // give the same response for the same JSON.
        return HttpUtil.getObjectResult("https://api.example/entity/v1/entityring/get_entity_info", StrJson);

    }

    //申请列表
    public static String Family_circle_Get_deal_apply_Thread(String StrJson) {

        return HttpUtil.getObjectResult("https://api.example/entity/v1/entityring/get_deal_apply", StrJson);

    }

    //根据uid拿申请列表
    public static String Family_circle_Get_deal_apply_uid(String StrJson) {

        // The address is get_event_by_uid; the method adds no uid itself, so it must be inside
        // StrJson.
        return HttpUtil.getObjectResult("https://api.example/entity/v1/entityring/get_event_by_uid", StrJson);

    }

    //更改关系
    public static String Family_Change_Relation_Thread(String StrJson) {

        return HttpUtil.getObjectResult("https://api.example/entity/v1/entityring/update_entity_ring_by_user", StrJson);

    }

    //新增 宝宝信息
    public static String Add_Bady_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/entity/v1/add_profile", StrJson);
    }

    //获取宝宝成长状态数据
    public static String Get_Status_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/storage/v1/device/get", StrJson);
    }
    //获取宝宝成长指标
    public static String Get_Status_Seek_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/config/v1/analytic/get_entity_indicator", StrJson);
    }

    //设置宝宝成长状态 身高 体重 有修改
    public static String Set_Status_Height_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/storage/v1/device/app_upload_data", StrJson);
    }
    //设置宝宝成长状态 测量方式
    public static String Set_Status_Seek_Data(String StrJson) {
        // The only wrapper that calls HttpUtil.getObjectResult4 rather than getObjectResult;
        // switching it changes which HttpUtil routine handles the request.
        return HttpUtil.getObjectResult4("https://api.example/config/v1/analytic/add", StrJson);
    }

    //更新宝宝成长状态数据
    public static String Update_Status_Data(String StrJson) {
        // Same get_all_real_time_data endpoint as get_all_real_time_data below, which differs only
        // by a debug log line.
        return HttpUtil.getObjectResult("https://api.example/storage/v1/device/get_all_real_time_data", StrJson);
    }

    //获取最新的宝宝成长状态数据
    public static String get_all_real_time_data(String StrJson) {
        Log.d(TAG, "url=https://api.example/storage/v1/device/get_all_real_time_data");
        return HttpUtil.getObjectResult("https://api.example/storage/v1/device/get_all_real_time_data", StrJson);

    }

    //设置宝宝是否接受数据
    public static String Status_Set_Switch_Height_Data(String StrJson) {
        // Writes the is_receive_data setting that Status_Height_isAuto_Data reads back from the
        // paired get endpoint.
        return HttpUtil.getObjectResult("https://api.example/storage/v1/device/is_receive_data/set", StrJson);
    }

    //获取宝宝是否接受数据
    public static String Status_Height_isAuto_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/storage/v1/device/is_receive_data/get", StrJson);
    }

    //删除宝宝成长状态数据
    public static String Delete_Status_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/storage/v1/device/delete", StrJson);
    }

    //修改密码
    public static String Update_Password(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/v1/user/update_pwd", StrJson);
    }

    //忘记密码
    public static String Reset_Password_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/v1/user/reset_pwd", StrJson);
    }

    //发送短信验证码
    public static String Send_SMS_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/v1/user/request_sms_validation", StrJson);
    }

    //获取消息列表
    public static String Get_MessageData(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/message/v1/get_account_message_list", StrJson);
    }

    //消息详情
    public static String Get_Message_Detail_Data(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/message/v1/get_message_detail", StrJson);
    }

    //删除消息
    public static String Remove_MessageData(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/message/v1/remove_message", StrJson);
    }

    //提交意见反馈
    public static String Add_Feedback_Data(String StrJson) {
        // Feedback goes to the separate assist host over http, not the api host over https.
        return HttpUtil.getObjectResult("http://assist.example/v1/feedback/add_feedback", StrJson);
    }

    //助手接口，参数直接拼接在地址后
    public static String Get_MingYun_Data(String StrJson) {
        // StrJson is concatenated raw after "c=helper", so it must begin with "&" and be
        // URL-encoded already: "&a=x" gives ...?c=helper&a=x.
        return HttpUtil.getStrResult("http://assist.example/v1/helper/api?c=helper" + StrJson);
    }

    //500每日一表
    public static String Get_Remind_Data(String StrJson) {
        // Same event/get endpoint as GetEventList.
        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/get", StrJson);

    }

    //接种提醒列表
    public static String Get_Vaccin_List_Data(String StrJson) {
        // StrJson.toString() runs before the request, so a null StrJson throws
        // NullPointerException here; the URL and body are logged at error level.
        LogUtils.e("获取提醒列表：https://api.example/entity/v1/event/vaccinelist\n" + StrJson.toString());

        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/vaccinelist", StrJson);

    }

    //更新接种数据
    public static String Updata_Vaccin_Data(String StrJson) {

        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/updatevaccine", StrJson);

    }

    //接种提醒列表
    public static String Get_Vaccine_Remind_Data(String StrJson) {
        // Same vaccinelist endpoint as Get_Vaccin_List_Data, without the log line.
        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/vaccinelist", StrJson);
    }


    //全部提醒列表
    public static String GetRemind_List_all_Data(String StrJson) {
        // Same event/list endpoint as GetRemind_List_Data; this one logs the URL and body, that
        // one only the URL.
        LogUtils.e("获取提醒列表：https://api.example/entity/v1/event/list\n" + StrJson.toString());

        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/list", StrJson);

    }

    //500每日一表获取
    public static String GetRemind_List_Data(String StrJson) {
        Log.d(TAG, "url=https://api.example/entity/v1/event/list");
        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/list", StrJson);
    }

    //500每日一表获取
    public static String GetEventList(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/get", StrJson);
    }

    //500每日一表添加
    public static String addRemindData(String StrJson) {
        // With event/update and event/delete below, and event/get and event/list above, these form
        // the full set of reminder event calls.
        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/add", StrJson);
    }
    //500每日一表更新
    public static String UpdateRemindData(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/update", StrJson);
    }

    //500每日一表删除
    public static String DeleteRemindData(String StrJson) {
        return HttpUtil.getObjectResult("https://api.example/entity/v1/event/delete", StrJson);
    }

    //设置推送账号
    public static String set_push_account_data(String StrJson) {
        Log.d(TAG, "url=https://api.example/message/v1/set_push_account");
        return HttpUtil.getObjectResult("https://api.example/message/v1/set_push_account", StrJson);
    }

    //获取用户信息
    public static String Get_User_Message(String StrJson) {

        return HttpUtil.getObjectResult("https://api.example/v1/user/get", StrJson);

    }

    //更新用户信息
    public static String Update_User_Message(String StrJson) {

        return HttpUtil.getObjectResult("https://api.example/v1/user/update", StrJson);

    }

    //获取gid
    public static String get_gid_by_entity_id_Thread(String StrJson) {

        // Logs the full request body at error level along with the URL.
        LogUtils.e("获取gid的url=https://api.example/device/v1/gateway/get_gid_by_entity_id_______" + StrJson);
        return HttpUtil.getObjectResult("https://api.example/device/v1/gateway/get_gid_by_entity_id", StrJson);
    }

    //硬件网关连接状态
    public static String gateway_status_Thread(String StrJson) {

        Log.d(TAG, "url=https://api.example/device/v1/gateway/status");
        // Like the other gateway wrappers, it logs only the URL at debug level, then posts StrJson
        // unchanged.
        return HttpUtil.getObjectResult("https://api.example/device/v1/gateway/status", StrJson);
    }

    //扫描设备
    public static String get_scan_device_Thread(String StrJson) {
        Log.d(TAG, "url=https://api.example/device/v1/gateway/devices");
        return HttpUtil.getObjectResult("https://api.example/device/v1/gateway/devices", StrJson);
    }

    //绑定设备
    public static String device_binding_Thread(String StrJson) {
        Log.d(TAG, "url=https://api.example/device/v1/gateway/device_binding");
        return HttpUtil.getObjectResult("https://api.example/device/v1/gateway/device_binding", StrJson);
    }

    public static String User_Logout_Thread(String StrJson) {
        Log.d(TAG, "url=https://api.example/v1/user/logout");
        return HttpUtil.getObjectResult("https://api.example/v1/user/logout", StrJson);
    }

    //取消绑定
    public static String delete_entity_ring_Thread(String StrJson) {
        Log.d(TAG, "url=https://api.example/entity/v1/entityring/delete_entity_ring");
        // Unbinding posts to delete_entity_ring; no local state is changed by this method.
        return HttpUtil.getObjectResult("https://api.example/entity/v1/entityring/delete_entity_ring", StrJson);
    }

    //获取分类列表
    public static String Getcatalog_Thread(Context context) {

        // The uid from the DeviceMessage singleton is appended unencoded, and the URL is fetched
        // through WebUtil.getStrResult, not HttpUtil.
        String url = "http://assist.example/v1/helper/api?c=helper&a=getcatalog&uid="
                + DeviceMessage.getInstance().getUid(context);
        return WebUtil.getStrResult(url);
    }

    //获取热点
    public static String getHotTags_Thread() {

        // A fixed GET URL; the caller supplies no parameters.
        String url = "http://assist.example/v1/helper/api?s=api&c=tags&a=getHotTags";
        return WebUtil.getStrResult(url);
    }

    //网关复位
    public static String Gateway_reset_Thread(String StrJson) {
        Log.d(TAG, "url=https://api.example/device/v1/gateway/prepare_reset");
        // No confirmation happens here, so callers decide when the reset request may be sent.
        return HttpUtil.getObjectResult("https://api.example/device/v1/gateway/prepare_reset", StrJson);
    }

    public static String Get_binding_type(String StrJson) {
        // The last wrappers add no logging and post StrJson unchanged like the rest.
        return HttpUtil.getObjectResult(
                "https://api.example/device/v1/gateway/get_binding_type", StrJson);
    }

    public static String Get_status(String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/storage/v1/device/get_status", StrJson);
    }
    public static String Get_gw_by_uid(String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/device/v1/gateway/get_gw_by_uid", StrJson);
    }

    public static String Control(String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/device/v1/gateway/device/control", StrJson);
    }
    public static String device_getstatus(String StrJson) {
        return HttpUtil.getObjectResult(
                "https://api.example/device/v1/gateway/device_get_status", StrJson);
    }
    public static String merge_similar_ring(String StrJson) {
        // The path segment is entityRing with a capital R, unlike the entityring paths above;
        // changing its case changes the address posted to.
        return HttpUtil.getObjectResult(
                "https://api.example/entity/v1/entityRing/merge_similar_ring", StrJson);
    }


}
