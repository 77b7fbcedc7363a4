package com.example.testsss;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

/** 指标页面用的当前用户和宝宝(登录后保存的值)，页面打开时重新读取 */
public class CommonQuota {
	public static int uid;
	public static String token;
	public static int entity_id;

	static {
		refresh();
	}

	/** Reads the stored account and baby again, so a later login or baby is the one asked for. */
	public static void refresh() {
		uid = DeviceMessage.getInstance().getUid(BHALDApplication.context);
		token = DeviceMessage.getInstance().getToken(BHALDApplication.context);
		entity_id = Integer.parseInt(DeviceMessage.getInstance().getEntity_Id(BHALDApplication.context));
	}
}
