/*
 * Keeps the shared coordinates in StatisConfig current for the gps field of each upload request.
 * The constructor picks an enabled provider, preferring GPS over network, seeds the coordinates
 * from the last known fix and registers the listener. Each later fix rewrites both strings. With
 * no enabled provider, both strings become empty and nothing is registered. Calling stop
 * unregisters the listener.
 */
package com.evsania.statissdk.tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.taldania.finance.platform.util.Logger;
import com.evsania.statissdk.config.StatisConfig;

import java.util.List;

public class GpsManager {
	private LocationManager locationManager;
	private String provider;

	public GpsManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 获取可用的位置提供器
		List<String> providers = locationManager.getProviders(true);
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			// 如果是GPS
			provider = LocationManager.GPS_PROVIDER;
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			// 如果是Network
			provider = LocationManager.NETWORK_PROVIDER;
		} else {
			// Both coordinates become empty strings, so the upload sends the gps field as ";". The
			// early return also skips registration, so stop has nothing to remove.
			provider = "";
            StatisConfig.longitude = provider;
            StatisConfig.latitude = provider;
			return;
		}

		try {
			// Either permission is enough. With neither, no location is read and StatisConfig
			// keeps whatever coordinates it already holds. Any exception from the location calls
			// is only logged.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// 获取上次的获知的坐标
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					// 更新位置坐标
					updateLocation(location);
				}
				// 监视地理位置变化
				locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
			}
		} catch (Exception e) {
			Logger.error("GpsManager", e.getMessage());
		}
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			updateLocation(location);

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	/**
	 * 更新位置坐标<br>
	 *
	 * @param location
	 */
	private void updateLocation(Location location) {
		Logger.debug("GpsManager", "维度：" + location.getLatitude() + "\n" + "经度：" + location.getLongitude());

        // Both values are stored as decimal text, e.g. longitude 121.47 becomes "121.47". The
        // upload joins them as "longitude;latitude".
        StatisConfig.longitude =  location.getLongitude() + "";
        StatisConfig.latitude = location.getLatitude() + "";
	}

	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
}
