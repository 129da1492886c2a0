package com.fendenex.ungallery.model;

import android.location.Location;

import java.io.Serializable;

public class MyLocation extends Location implements Serializable{

	public MyLocation(String provider) {	
		super(provider);		
	}	

	/**
	 * Location is not Serializable and has no no-argument constructor, so a MyLocation is written
	 * as its provider and coordinates, and read back as a new MyLocation.
	 */
	private Object writeReplace() {
		return new Coordinates(this);
	}

	private static class Coordinates implements Serializable {
		private final String provider;
		private final double latitude;
		private final double longitude;

		Coordinates(Location location) {
			provider = location.getProvider();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		private Object readResolve() {
			MyLocation location = new MyLocation(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			return location;
		}
	}
}
