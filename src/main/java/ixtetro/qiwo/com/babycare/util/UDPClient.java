/*
 * Sends one UTF-8 string as a single UDP datagram to a fixed host and port, and reports the
 * outcome as text instead of throwing.
 */
package ixtetro.qiwo.com.babycare.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * 通过 UDP 把配置数据发给设备 (手机已连上设备热点时使用)
 * send() 的结果含 "失败" 表示发送失败
 */
public class UDPClient {
	private static final String Tag = "UDPClient";
	/** 设备的地址(系统属性 device.udp.host, 默认本机)和设备监听端口 */
	private static final String HOST = System.getProperty("device.udp.host", "127.0.0.1");
	private static final int PORT = 8899;

	private final String message;

	public UDPClient(String message) {
		this.message = message;
	}

	/** 阻塞发送, 不能在主线程调用 */
	public String send() {
		DatagramSocket socket = null;
		try {
			byte[] data = message.getBytes(Charset.forName("UTF-8"));
			// An unbound socket on an ephemeral local port, closed in finally whether the send
			// succeeds or fails.
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(HOST), PORT));
			return "发送成功";
		} catch (IOException e) {
			Log.e(Tag, "send", e);
			// IOException also covers an unresolvable host, since UnknownHostException is a
			// subclass.
			return "发送失败:" + e.getMessage();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
