/*
 * Holds one storage card's name, type, sizes, driver and index, and orders cards by that index
 * read as an integer.
 */
package com.dalterex.app.core.modules.camera.model;

/** 保存每个sd卡的信息*/
public class DeviceSdCard implements Comparable<DeviceSdCard> {
    public String name;
    public String type;
    public long sdUsed = 0l;
    public long sdFree = 0l;
    public long sdCapacity = 0l;
    public String driver;
    public String index;

    @Override
    public int compareTo(DeviceSdCard another) {
        if(null == another){
            return 1;
        }

        // A null or non-numeric index makes Integer.valueOf throw NumberFormatException; a null
        // argument compares as smaller than this card.
        int me = Integer.valueOf(this.index);
        int other =Integer.valueOf(another.index);
        if(me <= other){
            if(me < other){
                return -1;
            }

            return 0;
        }

        return 1;
    }
}
