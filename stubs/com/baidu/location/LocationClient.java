/*
 * Stand-in for the Baidu location SDK's LocationClient, which plays the device's positioning: fixes
 * come from android.location.LocationManager (GPS when asked for, else the network provider) every
 * scanSpan ms, and the city, when an address is asked for, from android.location.Geocoder.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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

	public LocationClient(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * A failure here gives no callback at all; the Baidu client still calls onReceiveLocation,
	 * with an error location type.
	 */
	public void start() {
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// A scanSpan under 1000 ms still gives repeated fixes here, about one a second, while
			// the Baidu client then locates only once.
			locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
					systemListener, Looper.getMainLooper());
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				deliver(last);
			}
		} catch (RuntimeException e) {
			// no such provider or no location permission: no fixes, as on a device without them
			e.printStackTrace();
		}
	}

	public void stop() {
		locationManager.removeUpdates(systemListener);
	}

	private void deliver(Location location) {
		String city = null;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.CHINA)
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), city);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
