/*
 * Stand-in for Baidu location's LocationClient: start() reports the host's newest last known location
 * (LocationManager, all providers) with its address from this client's geocoder to the listener, on the main thread;
 * no location, no report. (Robolectric's Geocoder answers per instance: a test sets shadowOf(client.geocoder).)
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class LocationClient {
	private final Context context;
	public final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				if (started && listener != null) {
					BDLocation location = locate();
					if (location != null) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(false)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			Log.e("LocationClient", "no location permission", e);
		}
		if (best == null) {
			return null;
		}
		Address address = null;
		if (option == null || option.needAddress) {
			try {
				List<Address> list = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					address = list.get(0);
				}
			} catch (Exception e) {
				Log.e("LocationClient", "no address", e);
			}
		}
		return new BDLocation(best, address);
	}
}
