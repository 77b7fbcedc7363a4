/*
 * Holds one baby's profile as plain fields behind getters and setters, with no checks or logic of
 * its own apart from toString.
 */
package ixtetro.qiwo.com.babycare.models;

import java.io.Serializable;

/**
 * A baby (entity) of the signed-in user, from entities[] of get_entity_info. Put in
 * Intents, so Serializable; toString gives the name, shown by spinner rows.
 */
public class Baby implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when fields change; changing
	 * the value makes objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private String name;
	private int gender;
	private String birthday;
	private String blood_type;
	private String birth_time;
	private String entity_relation;
	private String avatar;
	private int flag;
	private String entity_id;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBlood_type() {
		return blood_type;
	}

	public void setBlood_type(String blood_type) {
		this.blood_type = blood_type;
	}

	public String getBirth_time() {
		return birth_time;
	}

	public void setBirth_time(String birth_time) {
		this.birth_time = birth_time;
	}

	public String getEntity_relation() {
		return entity_relation;
	}

	public void setEntity_relation(String entity_relation) {
		this.entity_relation = entity_relation;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}

	/**
	 * Returns the name field as it is, so the result is null until setName is called; no fallback
	 * text is supplied.
	 */
	@Override
	public String toString() {
		return name;
	}
}
