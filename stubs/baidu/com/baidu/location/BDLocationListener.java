package com.baidu.location;

/** Stand-in for the Baidu location SDK: receives the location, null when there is none. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
