/*
 * Pairs a mutable payload with a fault number, which is 0 unless it is passed to the second
 * constructor.
 */
package com.dalterex.app.core.fw.mycloud;

public class SvrRstWrapper<T> {
    public T obj;
    public int faultNo = 0;

    public SvrRstWrapper(T obj) {
        this.obj = obj;
    }

    public SvrRstWrapper(T obj, int faultNo) {
        this.obj = obj;
        this.faultNo = faultNo;
    }
}
