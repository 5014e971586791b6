/*
 * Stand-in for the Baidu location SDK (a device location service that can't be had here):
 * only the members the app calls. See LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
