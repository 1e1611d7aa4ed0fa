// Stand-in for the Baidu map search SDK's GeoCoder: instead of the online geocoding service it looks
// city + address up in a place list file (system property "bft.geocoder.places", default "stubs/places.txt";
// UTF-8 lines "city|address|latitude|longitude", "#" starts a comment) and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		String city = option.city == null ? null : option.city.trim();
		String address = option.address == null ? null : option.address.trim();
		String path = System.getProperty("bft.geocoder.places", "stubs/places.txt");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.split("\\|");
					if (line.startsWith("#") || parts.length < 4) {
						continue;
					}
					if (parts[0].trim().equals(city) && parts[1].trim().equals(address)) {
						result.location = new LatLng(Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
						result.error = SearchResult.ERRORNO.NO_ERROR;
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}
}
