package ixtetro.qiwo.com.babycare.models;

/**
 * A phone contact offered for invitation: its name and all its numbers joined by spaces.
 */
public class Address {
	private int id;
	private String name;
	/**
	 * Holds every number of the contact separated by spaces, so it isn't a single dialable number.
	 */
	private String phone;
	private boolean ismore;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isIsmore() {
		return ismore;
	}

	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}
}
