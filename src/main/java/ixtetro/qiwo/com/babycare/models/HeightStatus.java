package ixtetro.qiwo.com.babycare.models;

/**
 * Reply of the height auto-check query, filled by Gson: status, and data true when the
 * height was already checked.
 */
public class HeightStatus {
	private Status status;
	/**
	 * Also false when the reply has no data field, since Gson leaves a missing primitive at its
	 * default.
	 */
	private boolean data;

	public Status getStatus() {
		return status;
	}

	public boolean isData() {
		return data;
	}
}
