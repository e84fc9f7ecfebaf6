package com.baidu.location;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK: answers from Android's LocationManager (last known location
 * of the GPS, then the network provider) and Geocoder (address line and locality as city); without
 * a location the listener gets null. The answer arrives on the main thread.
 */
public class LocationClient {
	private final Context context;
	private BDLocationListener listener;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void requestLocation() {
		final BDLocation location = locate();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onReceiveLocation(location);
			}
		});
	}

	private BDLocation locate() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			int type = BDLocation.TypeGpsLocation;
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null) {
				type = BDLocation.TypeNetWorkLocation;
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (l == null) {
				return null;
			}
			List<Address> found = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			Address a = found == null || found.isEmpty() ? null : found.get(0);
			return new BDLocation(l.getLatitude(), l.getLongitude(), type,
					a == null ? null : a.getAddressLine(0), a == null ? null : a.getLocality());
		} catch (Exception e) {
			return null;
		}
	}
}
