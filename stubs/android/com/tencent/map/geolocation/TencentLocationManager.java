// Stand-in for the Tencent location SDK's TencentLocationManager: instead of Tencent's location service it
// reads android.location.LocationManager's GPS provider. requestLocationUpdates reports
// onStatusUpdate("gps", 3, ..) ("GPS usable") when that provider is enabled, then hands each GPS fix on,
// on the main thread, as onLocationChanged(location, ERROR_OK, "").
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
	private final LocationManager locationManager;
	private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static TencentLocationManager getInstance(Context context) {
		return new TencentLocationManager(context);
	}

	/**
	 * Ignores the type, so fixes keep the GPS provider's WGS84 coordinates; Tencent's SDK uses
	 * this setting to choose between WGS84 and GCJ-02.
	 */
	public void setCoordinateType(int type) {
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			listener.onStatusUpdate("gps", 3, "gps available");
		}
		LocationListener gpsListener = new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				listener.onLocationChanged(new TencentLocation() {
					@Override
					public double getLatitude() {
						return location.getLatitude();
					}

					@Override
					public double getLongitude() {
						return location.getLongitude();
					}
				}, TencentLocation.ERROR_OK, "");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, gpsListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, gpsListener, Looper.getMainLooper());
		// Always reports 0 (success), where Tencent's SDK returns a nonzero error code when the
		// request cannot start.
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener gpsListener = listeners.remove(listener);
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}
	}
}
