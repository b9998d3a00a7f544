/*
 * Gives one shared factory through double-checked locking on a volatile field, and builds filters
 * on first request. Each built filter is cached in a list indexed by filter number. Only
 * VF_WHITE_BLACK is built; any other index returns null.
 */
package com.dalterex.libs.video;

import java.util.ArrayList;
import java.util.List;

public class VFilterFactory {
    public static final int VF_WHITE_BLACK = 1;

    public static final int TOTAL_FILTER_NUM = 3;
    public List<VFilter> filters;
    public static volatile VFilterFactory instance;
    
    public VFilterFactory() {
        filters = new ArrayList<VFilter>(TOTAL_FILTER_NUM);
    }

    public static VFilterFactory getInstance() {
        if (instance == null) {
            synchronized (VFilterFactory.class) {
                if (instance == null) {
                	instance = new VFilterFactory();
                }
            }
        }
        return instance;
    }
    
    public VFilter getVFilter(int index) {
        // the list starts empty and is filled lazily
        VFilter vf = (index >= 0 && index < filters.size()) ? filters.get(index) : null;
        if(vf != null) {
            return vf;
        }
        if(index == VF_WHITE_BLACK) {
            vf = new VFilter();
            vf.name = "white black";
            vf.cmd = "xxxxxxxxxxxxxxxxxxxxxxxxxxxx";
            vf.openGl = "xxxxxxxxxxxxxxxxxxxxxxxxxxxx";
            // Pads the list with nulls so that set can work. For index 1 on an empty list, nulls
            // are added at 0 and at 1, and set then replaces the one at 1.
            while (filters.size() <= index) {
                filters.add(null);
            }
            filters.set(index, vf);
        }
        return vf;
    }
}
