package ixtetro.qiwo.com.babycare.util;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * 应用使用的摄像机: TUTK Camera 加上设备 UID、本地 UUID 和上次的音频模式
 */
public class MyCamera extends Camera {
	/** 0 无, 1 监听, 2 对讲 */
	public int LastAudioMode;

	private final String mUID;
	private final String mUUID;

	public MyCamera(String name, String uid, String acc, String pwd) {
		super();
		mUID = uid;
		// A new random UUID for each instance, so it is not stable across app runs.
		mUUID = UUID.randomUUID().toString();
	}

	/** 初始化摄像机 SDK, 与 uninit 成对调用 */
	public static void init() {
		// A static call for the whole SDK, not for one camera instance.
		Camera.init();
	}

	public static void uninit() {
		Camera.uninit();
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}
}
