/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the listener
 * the app implements.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
