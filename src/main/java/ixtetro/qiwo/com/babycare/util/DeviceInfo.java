/*
 * Mutable holder for one camera's record: database id, local and device ids, nickname, viewing
 * account and password, status text, event notification and channel settings and a snapshot
 * bitmap. The constructor sets every public field in parameter order.
 */
package ixtetro.qiwo.com.babycare.util;

import android.graphics.Bitmap;

/**
 * 摄像机设备信息
 */
public class DeviceInfo {
	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;

	public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount, String viewPassword,
			String status, int eventNotification, int channelIndex, Bitmap snapshot) {
		DBID = dbId;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
	}
}
