// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;

/** The session module of the SDK: keeps the sessions the cameras open. */
public class IOTCAPIs {
	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_INVALID_SID = -14;

	private static final Map<Integer, String> sessions = new HashMap<Integer, String>();
	private static int nextSid = 0;

	/** Version packed as four bytes, major first: 1.0.0.0 for this stand-in. */
	public static void IOTC_Get_Version(int[] version) {
		version[0] = 0x01000000;
	}

	/** Fills info for a live session and returns 0, or returns IOTC_ER_INVALID_SID. */
	public static synchronized int IOTC_Session_Check(int sid, St_SInfo info) {
		String uid = sessions.get(sid);
		if (uid == null) {
			return IOTC_ER_INVALID_SID;
		}
		if (info != null) {
			// Mode and address are fixed here; the SDK reports each session's own.
			info.Mode = 2;
			byte[] b = uid.getBytes();
			System.arraycopy(b, 0, info.UID, 0, Math.min(b.length, info.UID.length - 1));
			byte[] ip = "127.0.0.1".getBytes();
			System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
		}
		return IOTC_ER_NoERROR;
	}

	static synchronized int openSession(String uid) {
		int sid = nextSid++;
		sessions.put(sid, uid);
		return sid;
	}

	static synchronized void closeSession(int sid) {
		sessions.remove(sid);
	}
}
