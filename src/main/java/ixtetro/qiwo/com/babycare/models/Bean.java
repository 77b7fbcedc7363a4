/*
 * Holds a Status and a list of MyVaccin records behind plain getters and setters, with no logic of
 * its own.
 */
package ixtetro.qiwo.com.babycare.models;

import java.util.List;

public class Bean {
	Status status;
	
	List<MyVaccin> vaccine_list;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public List<MyVaccin> getVaccine_list() {
		return vaccine_list;
	}

	public void setVaccine_list(List<MyVaccin> vaccine_list) {
		this.vaccine_list = vaccine_list;
	}

	
	
}
