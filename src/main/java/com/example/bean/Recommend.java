package com.example.bean;

/**
 * A recommended article for a quota: id, title, thumbnail URL, publish time, read count and page
 * URL, as the helper's getcontentbytags reply gives them.
 */
public class Recommend {

    /**
     * QuotaAdapter uses this as the list row id.
     */
    private int id;
    private String title;
    /**
     * May be empty; QuotaAdapter then shows the error image.
     */
    private String thumb;
    private String inputtime;
    /**
     * Kept as text and shown unchanged; no number is parsed.
     */
    private String hits;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
