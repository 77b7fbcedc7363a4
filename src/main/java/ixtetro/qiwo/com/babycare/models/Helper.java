/*
 * Holds one catalog entry as four String fields with a getter and setter each; catid and listorder
 * are Strings too, so any numeric ordering must parse them first.
 */
package ixtetro.qiwo.com.babycare.models;

/**
 * An assistant catalog entry, from data[] of the helper getcatalog reply.
 */
public class Helper {
	private String catid;
	private String catname;
	private String image;
	private String listorder;

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getListorder() {
		return listorder;
	}

	public void setListorder(String listorder) {
		this.listorder = listorder;
	}
}
