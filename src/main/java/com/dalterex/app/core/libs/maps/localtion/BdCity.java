package com.dalterex.app.core.libs.maps.localtion;

/**
 * A city in the Baidu offline-map city data (BaiduUtils.getCityList), with the id of its
 * province.
 */
public class BdCity {

    public int id;
    public String name;
    public int provinceId;

    public BdCity() {
    }

    public BdCity(int id, String name, int provinceId) {
        this.id = id;
        this.name = name;
        this.provinceId = provinceId;
    }

    @Override
    public String toString() {
        return "BdCity [id=" + id + ", name=" + name + ", provinceId=" + provinceId + "]";
    }
}
