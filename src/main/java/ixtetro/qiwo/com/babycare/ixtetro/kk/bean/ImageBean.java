/*
 * Keeps one shared ImageBean that any caller reaches through getInstance to hand over an image
 * list, a current index, a daily list with its own index, and several maps. Every field is public,
 * so values can be set through the setters or directly, and both routes change the same object.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageBean {

    /**
     * Both indexes default to 0, and nothing here checks them against the size of imageList or
     * listData_Daily.
     */
    public int index = 0;
    /**
     * Created on the first getInstance call and then reused; nothing here clears it, so values
     * persist until overwritten.
     */
    private static ImageBean instance;
    public ArrayList<HashMap<String, Object>> imageList;
    public HashMap<String, Object> mapUser_Daily, map_Daily, map_Baby;
    public ArrayList<HashMap<String, Object>> listData_Daily;
    public int index_Daily;

    public static ImageBean getInstance() {
        if (instance == null) {
            instance = new ImageBean();
        }
        return instance;
    }

    public HashMap<String, Object> getMap_Baby() {
        return map_Baby;
    }

    public void setMap_Baby(HashMap<String, Object> map_Baby) {
        this.map_Baby = map_Baby;
    }

    public HashMap<String, Object> getMap_Daily() {
        return map_Daily;
    }

    public void setMap_Daily(HashMap<String, Object> map_Daily) {
        this.map_Daily = map_Daily;
    }

    public ArrayList<HashMap<String, Object>> getListData_Daily() {
        return listData_Daily;
    }

    public void setListData_Daily(ArrayList<HashMap<String, Object>> listData_Daily) {
        this.listData_Daily = listData_Daily;
    }

    public HashMap<String, Object> getMapUser_Daily() {
        return mapUser_Daily;
    }

    public void setMapUser_Daily(HashMap<String, Object> mapUser_Daily) {
        this.mapUser_Daily = mapUser_Daily;
    }

    public int getIndex_Daily() {
        return index_Daily;
    }

    public void setIndex_Daily(int index_Daily) {
        this.index_Daily = index_Daily;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<HashMap<String, Object>> getImageList() {
        return imageList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list from either side
     * are seen by every reader of the shared instance.
     */
    public void setImageList(ArrayList<HashMap<String, Object>> imageList) {
        this.imageList = imageList;
    }
}
