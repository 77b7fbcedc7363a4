package ixtetro.qiwo.com.babycare.models;

import java.io.Serializable;

/**
 * One row of a family circle: a member, or the baby itself (admin "1"). Put in Intents, so
 * Serializable. id is a String because screens pass it on as a String extra; isTiltle "1" marks
 * a circle's title row, "0" a member row.
 */
public class Family implements Serializable {
	/**
	 * A fixed value keeps Java serialization from deriving a new one whenever the class changes,
	 * so compatible field changes don't break reading.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Compared as a String: "1" marks the baby's own row.
	 */
	private String admin;
	private String into_time;
	private String entity_id;
	private String entity_relation;
	private int online;
	private String uid;
	private String name;
	private String num_phone;
	private int winer;
	private String delete;
	private String gender;
	/**
	 * Defaults to "0", so any row built without setIsTiltle is a member row. Only "1" marks a
	 * title row.
	 */
	private String isTiltle = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setInto_time(String into_time) {
		this.into_time = into_time;
	}

	public String getEntity_id() {
		return entity_id;
	}

	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}

	public String getEntity_relation() {
		return entity_relation;
	}

	public void setEntity_relation(String entity_relation) {
		this.entity_relation = entity_relation;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum_phone() {
		return num_phone;
	}

	public void setNum_phone(String num_phone) {
		this.num_phone = num_phone;
	}

	public int getWiner() {
		return winer;
	}

	public void setWiner(int winer) {
		this.winer = winer;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIsTiltle() {
		return isTiltle;
	}

	public void setIsTiltle(String isTiltle) {
		this.isTiltle = isTiltle;
	}
}
