/*
 * Holds one device's fields, filled through setters, with toString as its only output.
 */
package ixtetro.qiwo.com.babycare.models;

/**
 * A device bound to a gateway, from device_list[] of the device scan reply.
 */
public class Devices {
	private int did;
	private String bta;
	private String type;
	private String device_name;
	private String device_remark;
	private String create_time;

	public void setDid(int did) {
		this.did = did;
	}

	public void setBta(String bta) {
		this.bta = bta;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setDevice_remark(String device_remark) {
		this.device_remark = device_remark;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	@Override
	public String toString() {
		// Prints only did, type and device_name, leaving out bta, remark and create time; a field
		// never set prints as null, and did prints as 0.
		return "Devices{did=" + did + ", type=" + type + ", device_name=" + device_name + "}";
	}
}
