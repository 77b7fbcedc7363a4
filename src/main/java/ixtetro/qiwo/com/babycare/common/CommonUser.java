/*
 * Holds key names for the stored user record (phone, password, username, nickname, status,
 * invitation flag, uid, gateway id, token, registration time and a baby-message setting), plus
 * DEFAULT_BB_UID, an integer default of 1.
 */
package ixtetro.qiwo.com.babycare.common;

public class CommonUser {
    public final static String USER = "b_user"; // 用户数据

    public final static String PHONE = "b_phone";
    public final static String PASSWORD = "password";
    public final static String USERNAME = "username";
    public final static String NAME = "b_name"; // 成长数字----昵称
    public final static String STATUS = "b_status";

    public final static String IS_INVITED = "b_is_invited";
    public final static int DEFAULT_BB_UID = 1;
    public final static String UID = "b_uid";
    public final static String GATEWAY = "geteway_id";


    public final static String TOKEN = "b_token";
    public final static String REG_TIME = "b_reg_time";
    public final static String ACCEPT_BABY_MSG = "b_accept_baby_msg";
}
