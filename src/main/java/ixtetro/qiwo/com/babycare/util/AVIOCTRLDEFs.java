/*
 * Builds the fixed 8-byte little-endian payloads for three camera IOCtrl requests; every
 * parseContent fills a fresh zeroed array, so reserved bytes stay 0.
 */
package ixtetro.qiwo.com.babycare.util;

/**
 * 摄像机 IOCtrl 请求的数据结构 (小端字节序)
 * 800 设置码流质量, 802 获取码流设置, 810 获取音频输出格式
 */
public class AVIOCTRLDEFs {

	/**
	 * Low byte first: channel 1 gives bytes 01 00 00 00, and 0x0102 gives 02 01 00 00.
	 */
	private static byte[] intToByteArrayLittle(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	/** 802: int channel, 4 字节保留 */
	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			byte[] result = new byte[8];
			System.arraycopy(intToByteArrayLittle(channel), 0, result, 0, 4);
			return result;
		}
	}

	/** 800: int channel, byte quality (1 最高清 ... 5 最流畅), 3 字节保留 */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = new byte[8];
			System.arraycopy(intToByteArrayLittle(channel), 0, result, 0, 4);
			// Quality sits right after the 4 channel bytes, at offset 4.
			result[4] = quality;
			return result;
		}
	}

	/** 810: 8 字节保留 */
	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}
}
