// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

/** Session information filled by {@link IOTCAPIs#IOTC_Session_Check}. */
public class St_SInfo {
	/** 0 P2P, 1 relay, 2 LAN. */
	public byte Mode;
	public byte[] UID = new byte[21];
	public byte[] RemoteIP = new byte[17];
}
