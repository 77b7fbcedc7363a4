package com.example.testsss;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

/** 指标页面用的当前用户和宝宝(登录后保存的值) */
public class CommonQuota {
	/**
	 * Static fields are read once, when the class is first used, not on each access.
	 */
	public static int uid = DeviceMessage.getInstance().getUid(BHALDApplication.context);
	public static String token = DeviceMessage.getInstance().getToken(BHALDApplication.context);
	public static int entity_id = Integer.parseInt(DeviceMessage.getInstance().getEntity_Id(BHALDApplication.context));
}
