package com.dalterex.app.core.libs.maps.localtion;

/**
 * A province in the Baidu offline-map city data (BaiduUtils.getProvinceList).
 */
public class BdProvince {

    public int id;
    public String name;

    public BdProvince() {
    }

    public BdProvince(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "BdProvince [id=" + id + ", name=" + name + "]";
    }
}
