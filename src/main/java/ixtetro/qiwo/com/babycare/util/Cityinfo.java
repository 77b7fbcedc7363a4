package ixtetro.qiwo.com.babycare.util;

import java.io.Serializable;

/**
 * One entry of the area table: a province or a city, with its position-based id.
 */
public class Cityinfo implements Serializable {
    private String id;
    private String city_name;

    public Cityinfo() {
    }

    public Cityinfo(String id, String city_name) {
        this.id = id;
        this.city_name = city_name;
    }

    /**
     * toString gives only the name, so an adapter that shows items through toString, such as
     * ArrayAdapter, lists the city name.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    @Override
    public String toString() {
        return city_name;
    }
}
