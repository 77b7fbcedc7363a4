/*
 * Data record for one vaccine entry, exposed field by field through getters and setters with no
 * validation. It implements Serializable, so instances can go through Java serialization, for
 * example as an Intent extra. Bean carries a list of these records.
 */
package ixtetro.qiwo.com.babycare.models;

import java.io.Serializable;

public class MyVaccin implements Serializable {
	/**
	 * Int fields default to 0 and string fields to null until a setter runs. The fields are
	 * package-private, so code in this package can reach them directly.
	 */
	int id;
	int uid;
	int entity_id;
	String vaccine_name;
	int near_time;
	String assistant_type;
    int vaccine_status;
    String content;
    String babyName;
	String vaccine_time;
	

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getVaccine_time() {
		return vaccine_time;
	}

	public void setVaccine_time(String vaccine_time) {
		this.vaccine_time = vaccine_time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getEntity_id() {
		return entity_id;
	}

	public void setEntity_id(int entity_id) {
		this.entity_id = entity_id;
	}

	public String getVaccine_name() {
		return vaccine_name;
	}

	public void setVaccine_name(String vaccine_name) {
		this.vaccine_name = vaccine_name;
	}

	public int getNear_time() {
		return near_time;
	}

	public void setNear_time(int near_time) {
		this.near_time = near_time;
	}

	public String getAssistant_type() {
		return assistant_type;
	}

	public void setAssistant_type(String assistant_type) {
		this.assistant_type = assistant_type;
	}

	public int getVaccine_status() {
		return vaccine_status;
	}

	public void setVaccine_status(int vaccine_status) {
		this.vaccine_status = vaccine_status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
