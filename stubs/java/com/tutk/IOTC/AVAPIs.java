// Stand-in of the TUTK camera SDK for running without the device.
package com.tutk.IOTC;

/** The AV module of the SDK: only its version is asked for. */
public class AVAPIs {

	/** Version packed as four bytes, major first: 1.0.0.0 for this stand-in. */
	public static int avGetAVApiVer() {
		return 0x01000000;
	}
}
