/*
 * Wraps WifiManager for joining a network by SSID. addWifiConfig builds a configuration from the
 * matching scan result and password and returns a network id, IsConfiguration finds an id already
 * saved, removeWifiConfig deletes one, and connectWifi enables an id and, on a worker thread,
 * polls until the phone has joined it. Network ids pass between these calls, with -1 meaning none
 * everywhere. Saved SSIDs are compared in the platform's quoted form, which quoted and unquoted
 * convert to and from.
 */
package ixtetro.qiwo.com.babycare.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Wifi 管理: 打开 Wifi, 扫描结果, 添加/删除网络配置, 连接并确认连接结果
 */
public class WifiUtils {
	private static final String Tag = "WifiUtils";
	/** connectWifi 等待连接结果的最长时间 */
	private static final long CONNECT_TIMEOUT = 20 * 1000;
	/**
	 * With a 20 s timeout this allows up to 40 checks.
	 */
	private static final long CONNECT_POLL = 500;

	private final WifiManager mWifiManager;

	public WifiUtils(Context context) {
		// The application context keeps the manager from holding on to an activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** 打开 Wifi */
	public void WifiOpen() {
		if (!mWifiManager.isWifiEnabled()) {
			// Enabling is asynchronous, so Wi-Fi may still be off when this returns.
			mWifiManager.setWifiEnabled(true);
		}
	}

	public List<ScanResult> getScanResults() {
		return mWifiManager.getScanResults();
	}

	/** 已保存的网络配置 */
	public List<WifiConfiguration> getConfiguration() {
		return mWifiManager.getConfiguredNetworks();
	}

	/** 已保存的该 SSID 的网络 id, 没有返回 -1 */
	public int IsConfiguration(String ssid) {
		List<WifiConfiguration> list = getConfiguration();
		if (list != null && ssid != null) {
			for (WifiConfiguration config : list) {
				// Saved configs keep the SSID in double quotes, so MyNet is compared as
				// "\"MyNet\""; the first match wins.
				if (quoted(ssid).equals(config.SSID)) {
					return config.networkId;
				}
			}
		}
		return -1;
	}

	public boolean removeWifiConfig(int netId) {
		if (netId == -1) {
			return false;
		}
		boolean removed = mWifiManager.removeNetwork(netId);
		// The removal is persisted either way; the result reflects only removeNetwork.
		mWifiManager.saveConfiguration();
		return removed;
	}

	/**
	 * 按扫描结果中该 SSID 的加密方式添加网络配置
	 * @return 网络 id, 扫描结果里没有该 SSID 或添加失败返回 -1
	 */
	public int addWifiConfig(List<ScanResult> scanResults, String ssid, String pwd) {
		if (scanResults == null || ssid == null) {
			return -1;
		}
		for (ScanResult result : scanResults) {
			// Only the first scan result with exactly this SSID is used.
			if (!ssid.equals(result.SSID)) {
				continue;
			}
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted(ssid);
			String caps = result.capabilities == null ? "" : result.capabilities;
			// A capabilities string such as "[WPA2-PSK-CCMP][ESS]" takes the PSK branch; a null
			// password becomes an empty quoted key.
			if (caps.contains("WPA") || caps.contains("RSN") || caps.contains("PSK")) {
				config.preSharedKey = quoted(pwd);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			} else if (caps.contains("WEP")) {
				// 10/26/58 位十六进制的 WEP 密钥不加引号
				boolean hex = pwd != null && pwd.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}");
				// A 10-digit hex key is stored bare, while an ASCII key like "abcde" is stored
				// quoted.
				config.wepKeys[0] = hex ? pwd : quoted(pwd);
				config.wepTxKeyIndex = 0;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			} else {
				// No security in the capabilities: an open network.
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			int netId = mWifiManager.addNetwork(config);
			if (netId != -1) {
				// The configuration is persisted only when addNetwork succeeded.
				mWifiManager.saveConfiguration();
			}
			return netId;
		}
		return -1;
	}

	/**
	 * 连接该网络. 在工作线程上调用时等到手机连上该网络 (即密码正确) 返回 true, 超时返回 false;
	 * 在主线程上调用时不等待, 只返回连接请求是否被接受
	 */
	public boolean connectWifi(int netId) {
		if (netId == -1 || !mWifiManager.enableNetwork(netId, true)) {
			return false;
		}
		// The main thread must not block for up to 20 s, so it gets only whether enableNetwork
		// accepted the request.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return true;
		}
		String ssid = null;
		List<WifiConfiguration> list = getConfiguration();
		if (list != null) {
			for (WifiConfiguration config : list) {
				// Finds the quoted SSID for netId, used when the connection reports a different id
				// for the same network.
				if (config.networkId == netId) {
					ssid = config.SSID;
				}
			}
		}
		long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
		while (System.currentTimeMillis() < end) {
			WifiInfo info = mWifiManager.getConnectionInfo();
			// Success needs a completed supplicant handshake plus a matching id or SSID; getSSID
			// may return the name with or without quotes, so it is normalised to quoted before
			// comparing.
			if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED
					&& (info.getNetworkId() == netId || (ssid != null && ssid.equals(quoted(unquoted(info.getSSID())))))) {
				return true;
			}
			try {
				Thread.sleep(CONNECT_POLL);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see the interruption.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		Log.w(Tag, "connect timeout, netId " + netId);
		return false;
	}

	private static String quoted(String s) {
		// A null string becomes an empty pair of quotes.
		return "\"" + (s == null ? "" : s) + "\"";
	}

	private static String unquoted(String s) {
		// Strips one surrounding pair only; a lone quote character (length 1) is returned
		// unchanged.
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
