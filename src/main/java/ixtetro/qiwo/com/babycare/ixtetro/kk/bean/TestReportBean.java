/*
 * Keeps one shared TestReportBean holding a report: identifiers, a title and three body texts,
 * three ratings plus a separate overall rating, three sets of image strings and a free-form map.
 * getInstance creates it on first use, and every later call returns that same object. Data written
 * by one caller is therefore seen by all others until overwritten. Instance fields other than type
 * are public and can be changed without the setters.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.bean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TestReportBean {

    public String reportName;
    /**
     * Package-private unlike its neighbours, so code outside this package reaches it only through
     * getType and setType.
     */
    int type;
    public String reportId;
    public String tryOutId;
    public String tryOutDetailId;
    public String productId;
    public String tv_preview_title;
    public String tv_preview_body_1;
    public String tv_preview_body_2;
    public String tv_preview_body_3;
    /**
     * Stored on its own; nothing in this class derives it from rating_1 to rating_3.
     */
    public float rating_count;
    private static TestReportBean instance;

    /**
     * Each rating defaults to 0.0f until set.
     */
    public float rating_1;
    public float rating_2;
    public float rating_3;

    /**
     * Each set starts empty rather than null. As a HashSet it keeps no order and stores a repeated
     * string once, so adding the same path twice leaves size 1.
     */
    public Set<String> add_image_1 = new HashSet<String>();
    public Set<String> add_image_2 = new HashSet<String>();
    public Set<String> add_image_3 = new HashSet<String>();
    /**
     * Starts as an empty map, so getTest_report_map returns non-null unless a setter passed null.
     */
    public HashMap<String, Object> test_report_map = new HashMap<String, Object>();

    /**
     * Nothing in the class clears the fields, so a later report starts from the previous one's
     * values unless every field is set again.
     */
    public static TestReportBean getInstance() {
        if (instance == null) {
            instance = new TestReportBean();
        }
        return instance;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getTryOutId() {
        return tryOutId;
    }

    public void setTryOutId(String tryOutId) {
        this.tryOutId = tryOutId;
    }

    public String getTryOutDetailId() {
        return tryOutDetailId;
    }

    public void setTryOutDetailId(String tryOutDetailId) {
        this.tryOutDetailId = tryOutDetailId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTv_preview_title() {
        return tv_preview_title;
    }

    public void setTv_preview_title(String tv_preview_title) {
        this.tv_preview_title = tv_preview_title;
    }

    public String getTv_preview_body_1() {
        return tv_preview_body_1;
    }

    public void setTv_preview_body_1(String tv_preview_body_1) {
        this.tv_preview_body_1 = tv_preview_body_1;
    }

    public String getTv_preview_body_2() {
        return tv_preview_body_2;
    }

    public void setTv_preview_body_2(String tv_preview_body_2) {
        this.tv_preview_body_2 = tv_preview_body_2;
    }

    public String getTv_preview_body_3() {
        return tv_preview_body_3;
    }

    public void setTv_preview_body_3(String tv_preview_body_3) {
        this.tv_preview_body_3 = tv_preview_body_3;
    }

    public float getRating_count() {
        return rating_count;
    }

    public void setRating_count(float rating_count) {
        this.rating_count = rating_count;
    }

    public HashMap<String, Object> getTest_report_map() {
        return test_report_map;
    }

    /**
     * Stores the given map reference as is; passing null makes later getTest_report_map calls
     * return null.
     */
    public void setTest_report_map(HashMap<String, Object> test_report_map) {
        this.test_report_map = test_report_map;
    }

    public Set<String> getAdd_image_1() {
        return add_image_1;
    }

    /**
     * Replaces the whole set with the caller's object rather than copying its items, so the
     * caller's later changes show up here; the same holds for the other two image sets.
     */
    public void setAdd_image_1(Set<String> add_image_1) {
        this.add_image_1 = add_image_1;
    }

    public Set<String> getAdd_image_2() {
        return add_image_2;
    }

    public void setAdd_image_2(Set<String> add_image_2) {
        this.add_image_2 = add_image_2;
    }

    public Set<String> getAdd_image_3() {
        return add_image_3;
    }

    public void setAdd_image_3(Set<String> add_image_3) {
        this.add_image_3 = add_image_3;
    }

    public float getRating_1() {
        return rating_1;
    }

    public void setRating_1(float rating_1) {
        this.rating_1 = rating_1;
    }

    public float getRating_2() {
        return rating_2;
    }

    public void setRating_2(float rating_2) {
        this.rating_2 = rating_2;
    }

    public float getRating_3() {
        return rating_3;
    }

    public void setRating_3(float rating_3) {
        this.rating_3 = rating_3;
    }
}
