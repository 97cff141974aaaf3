/*
 * Stand-in for Baidu location's BDLocation: a host location and, when the Geocoder found one, its address
 * (the city code is the address's postal code: Geocoder has no city codes).
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
	private final Location location;
	private final Address address;

	BDLocation(Location location, Address address) {
		this.location = location;
		this.address = address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
	}

	public String getAddrStr() {
		if (address == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			s.append(address.getAddressLine(i));
		}
		return s.toString();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getCityCode() {
		return address == null ? null : address.getPostalCode();
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}
}
