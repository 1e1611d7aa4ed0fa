// Stand-in for the Tencent location SDK's TencentLocationRequest: the stand-in manager always asks the GPS
// provider, so only the interval is used; the cache and GPS switches are accepted and ignored.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	long interval;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public void setAllowCache(boolean allowCache) {
	}

	public void setAllowGPS(boolean allowGPS) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
