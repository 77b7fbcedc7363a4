/*
 * Holds one assistant article as plain fields with no logic of its own: id, catid, listorder and
 * userid are ints, and the rest are Strings, including the numeric-looking hits.
 */
package ixtetro.qiwo.com.babycare.models;

/**
 * An assistant article, from data[] of the helper list replies.
 */
public class Helper_Information {
	private int id;
	private int catid;
	private String modelid;
	private String title;
	private String thumb;
	private String keywords;
	private String description;
	private String url;
	private int listorder;
	private String status;
	/**
	 * Kept as a String, so a count must be parsed before any arithmetic or sorting; compared as
	 * text, "10" sorts before "9".
	 */
	private String hits;
	private String sysadd;
	private int userid;
	private String username;
	private String inputtime;
	private String updatetime;
	private String content;
	private String tag;
	private String showtitle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns url exactly as stored, or null if it was never set; nothing here checks that it is
	 * well formed.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * An int, unlike the String listorder of a catalog entry; nothing here sorts articles, so
	 * callers wanting this order must sort by it themselves.
	 */
	public int getListorder() {
		return listorder;
	}

	public void setListorder(int listorder) {
		this.listorder = listorder;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public void setSysadd(String sysadd) {
		this.sysadd = sysadd;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setShowtitle(String showtitle) {
		this.showtitle = showtitle;
	}
}
