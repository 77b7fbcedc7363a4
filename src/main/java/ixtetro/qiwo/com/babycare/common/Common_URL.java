/*
 * Collects the HTTP endpoint strings the app calls. Each one is built by joining a host constant,
 * a path prefix and an action name, so editing a host or prefix moves every endpoint derived from
 * it. AUTH_HOST backs the user, entity, message, storage, config and device services. DIARY_HOST
 * backs the guide, helper, feedback and version endpoints. A few strings are absolute and follow
 * neither host. All values are static final strings resolved when the class initializes, and the
 * private prefixes exist only to compose the public constants.
 */
package ixtetro.qiwo.com.babycare.common;

public class Common_URL {


    /**
     * AUTH_HOST uses https while DIARY_HOST uses plain http, and every endpoint built on a host
     * inherits that host's scheme.
     */
    public final static String AUTH_HOST = "https://api.cloud.example";
    public final static String DIARY_HOST = "http://diary.cloud.example";
    /**
     * Prefixes end in a slash so the action names appended below need no leading slash; for
     * example, Device_Path + "gateway/status" gives AUTH_HOST followed by
     * /device/v1/gateway/status.
     */
    private final static String Device_Path = AUTH_HOST + "/device/"+"v1/";
    public final static String ENTITYMAIN_PATH = AUTH_HOST + "/entity/"+"v1/";

    /**
     * Password_Path resolves to the same AUTH_HOST + "/v1/" string as USERMAIN_PATH.
     */
    private final static String Password_Path = AUTH_HOST + "/v1/";

    /**
     * Status_Path lacks the "v1/" segment that STORAGE_PATH adds after the same storage prefix.
     */
    private final static String Status_Path = AUTH_HOST + "/storage/";
    private final static String STORAGE_PATH = AUTH_HOST + "/storage/"+"v1/";
    private final static String Message_Path = AUTH_HOST + "/message/"+"v1/";
    /**
     * The user endpoints below spell out "/v1/user/..." on AUTH_HOST instead of concatenating
     * USERMAIN_PATH. They resolve to the same prefix today, but they will not follow an edit to
     * USERMAIN_PATH.
     */
    public final static String USERMAIN_PATH = AUTH_HOST + "/v1/";
    public final static String Guide_Path = DIARY_HOST + "/api/guide/";
    public final static String HELPER_API = DIARY_HOST + "/v1/helper/api";

    public final static String Version_Path =  DIARY_HOST + "/v1/vesion/check_vesion";
    private final static String Seek_Path = AUTH_HOST + "/config/"+"v1/analytic/";

    /**
     * Feed_Path is absolute on its own portal host, so changing AUTH_HOST or DIARY_HOST does not
     * affect it.
     */
    private final static String Feed_Path = "http://portal.example/feedback/"+"v1/";

    public static final String URL_feedback = DIARY_HOST + "/v1/feedback/add_feedback";

    /**
     * This URL already carries a query string, so callers adding parameters must append them with
     * "&" rather than "?".
     */
    public static final String URL_get_Ming_Yun = DIARY_HOST + "/v1/helper/api?c=helper";
    public final static String URL_getcatalog = DIARY_HOST + "/v1/helper/api";
    /**
     * This URL carries its complete query string and targets api.php, unlike the other helper
     * constants on DIARY_HOST.
     */
    public static final String URL_MAIN_LISTIMAGE = DIARY_HOST + "/v1/helper/api.php?c=helper&a=getlist&catid=87&pic=1";

    public static final String URL_WeiBo = "http://weibo.com/example";
    public static final String URL_Product = "http://www.portal.example/appforapp.html";
    public static final String URL_add_user = AUTH_HOST + "/v1/user/add";
    public static final String URL_check_identifier = AUTH_HOST + "/v1/user/check_identifier";
    public static final String URL_user_login = AUTH_HOST + "/v1/user/login";
    public static final String URL_logout = AUTH_HOST + "/v1/user/logout";
    public static final String URL_get_user_message = AUTH_HOST + "/v1/user/get";
    public static final String URL_update_user_message = AUTH_HOST + "/v1/user/update";
    public static final String URL_update_password = AUTH_HOST + "/v1/user/update_pwd";
    /**
     * URL_user_sms and URL_request_sms_validation hold identical strings, so either one reaches
     * the same SMS validation endpoint.
     */
    public static final String URL_user_sms = AUTH_HOST + "/v1/user/request_sms_validation";
    public static final String URL_request_sms_validation = AUTH_HOST + "/v1/user/request_sms_validation";
    public static final String URL_user_reset_pwd = AUTH_HOST + "/v1/user/validate_sms_code";
    public static final String URL_reset_password = AUTH_HOST + "/v1/user/reset_pwd";

    public static final String URL_get_message = Message_Path + "get_account_message_list";
    public static final String URL_get_message_detail = Message_Path + "get_message_detail";
    public static final String URL_remove_message = Message_Path + "remove_message";
    public static final String URL_set_push_account = Message_Path + "set_push_account";

    public static final String URL_add_remind = ENTITYMAIN_PATH + "event/add";
    public static final String URL_update_remind = ENTITYMAIN_PATH + "event/update";
    public static final String URL_get_remind = ENTITYMAIN_PATH + "event/get";
    /**
     * Both list constants resolve to ENTITYMAIN_PATH + "event/list", so they address one endpoint
     * and differ only in name.
     */
    public static final String URL_get__list_remind= ENTITYMAIN_PATH + "event/list";
    public static final String URL_get_all_list_remind= ENTITYMAIN_PATH + "event/list";
    public static final String URL_delete_remind = ENTITYMAIN_PATH + "event/delete";

    public static final String URL_get_family_title_list = ENTITYMAIN_PATH + "get_list";

    public static final String URL_add_bady = ENTITYMAIN_PATH + "add_profile";

    public static final String URL_update_profile = ENTITYMAIN_PATH + "update_profile";

    /**
     * URL_get_family_babt_relation_list and URL_get_entity_infot resolve to the same
     * entityring/get_entity_info endpoint.
     */
    public static final String URL_get_family_babt_relation_list = ENTITYMAIN_PATH + "entityring/get_entity_info";

    public static final String URL_get_entity_infot = ENTITYMAIN_PATH + "entityring/get_entity_info";

    public static final String URL_send_invited_apply = ENTITYMAIN_PATH + "entityring/invited_apply";

    public static final String URL_get_deal_apply = ENTITYMAIN_PATH + "entityring/get_deal_apply";
    public static final String URL_get_deal_apply_uid = ENTITYMAIN_PATH + "entityring/get_event_by_uid";

    public static final String URL_change_relation = ENTITYMAIN_PATH + "entityring/update_entity_ring_by_user";
    public static final String URL_delete_entity_ring = ENTITYMAIN_PATH + "entityring/delete_entity_ring";

    /**
     * This path segment is "entityRing" with a capital R, while the neighbouring constants use
     * "entityring".
     */
    public static final String URL_merge_similar_ring = ENTITYMAIN_PATH + "entityRing/merge_similar_ring";

    /**
     * URL_get_vaccine_remind and URL_get_vaccin_data both resolve to event/vaccinelist.
     */
    public static final String URL_get_vaccine_remind = ENTITYMAIN_PATH + "event/vaccinelist";
    public static final String URL_get_vaccin_data = ENTITYMAIN_PATH + "event/vaccinelist";
    public static final String URL_updata_vaccin_data = ENTITYMAIN_PATH + "event/updatevaccine";

    public static final String URL_Upload_UserOnlineTime = ENTITYMAIN_PATH + "OnlineTime/addUserOnlineTime";

    public static final String URL_get_status_seek = Seek_Path + "get_entity_indicator";
    public static final String URL_set_status_seek = Seek_Path + "add";



    /**
     * URL_get_status and URL_Get_status differ in name only by letter case, yet they point to
     * device/get and device/get_status respectively.
     */
    public final static String URL_get_status = STORAGE_PATH + "device/get";
    public final static String URL_Get_status = STORAGE_PATH + "device/get_status";
    public final static String URL_set_status_height = STORAGE_PATH + "device/app_upload_data";
    public final static String URL_get_all_real_time_data = STORAGE_PATH + "device/get_all_real_time_data";
    public final static String URL_isAuto_Height_data = STORAGE_PATH + "device/is_receive_data/get";
    public final static String URL_Set_Switch_Height_data = STORAGE_PATH + "device/is_receive_data/set";


    /**
     * This constant writes the storage v1 prefix out literally and currently equals
     * URL_get_all_real_time_data, but it will not track edits to STORAGE_PATH.
     */
    public final static String URL_get_update_status = AUTH_HOST + "/storage/v1/device/get_all_real_time_data";
    public final static String URL_delete_status = STORAGE_PATH + "device/delete";

    boolean Text_OR_Dev = true;


    /**
     * The gateway and device endpoints that follow all share Device_Path, which is AUTH_HOST plus
     * /device/v1/.
     */
    public final static String URL_Get_gw_by_uid                = Device_Path + "gateway/get_gw_by_uid";
    public static final String URL_Control                      = Device_Path + "gateway/device/control";
    public static final String URL_device_getstatus             = Device_Path + "gateway/device_get_status";



    public static final String URL_get_gid_by_entity_id         = Device_Path + "gateway/get_gid_by_entity_id";
    public static final String URL_gateway_reset                = Device_Path + "gateway/prepare_reset";
    public static final String URL_get_binding_type            = Device_Path + "gateway/get_binding_type";
    public static final String URL_get_scan_device              = Device_Path + "gateway/devices";
    public static final String URL_device_binding               = Device_Path + "gateway/device_binding";
    public static final String URL_gateway_status               = Device_Path + "gateway/status";

}
