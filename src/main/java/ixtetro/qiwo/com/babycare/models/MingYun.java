/*
 * Plain data holder of nine string fields, each read and written through a matching getter and
 * setter with no checks or conversions.
 */
package ixtetro.qiwo.com.babycare.models;

public class MingYun {
	/**
	 * The fields are package-private, so code in this package can reach them without the
	 * accessors, and all stay null until set. The zodiac, animal and bloodtype fields each have a
	 * matching _content field.
	 */
	String lunarday;
	String date;
	String animal;
	String zodiac;
	String bloodtype;
	String zodiac_content;
	String animal_content;
	String bloodtype_content;
	String time;

	public String getLunarday() {
		return lunarday;
	}

	public void setLunarday(String lunarday) {
		this.lunarday = lunarday;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getZodiac() {
		return zodiac;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public String getAnimal() {
		return animal;
	}

	public void setAnimal(String animal) {
		this.animal = animal;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getZodiac_content() {
		return zodiac_content;
	}

	public void setZodiac_content(String zodiac_content) {
		this.zodiac_content = zodiac_content;
	}

	public String getAnimal_content() {
		return animal_content;
	}

	public void setAnimal_content(String animal_content) {
		this.animal_content = animal_content;
	}

	public String getBloodtype_content() {
		return bloodtype_content;
	}

	public void setBloodtype_content(String bloodtype_content) {
		this.bloodtype_content = bloodtype_content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
