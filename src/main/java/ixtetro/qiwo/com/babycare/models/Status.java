package ixtetro.qiwo.com.babycare.models;

/**
 * The "status" block of a reply, filled by Gson; only its code is read.
 */
public class Status {
	private int code;

	/**
	 * Zero when the reply carries no code, since Gson leaves an absent int at its default.
	 */
	public int getCode() {
		return code;
	}
}
