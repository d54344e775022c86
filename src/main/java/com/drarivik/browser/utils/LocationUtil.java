/*
 * Turns a single location fix into a stored home position and passes the result to registered
 * listeners. init must run first, because it sets the LocationManager and the preferences that
 * onLocationResult and stopLocating use. On a fix, onLocationChanged compares it with the last fix
 * from the same kind of provider and saves the point as home if it moved more than 1 km. It then
 * notifies listeners and stops updates in a finally block.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.Vector;

public class LocationUtil implements android.location.LocationListener {
	private SharedPreferences prefs;

	private Timer updateTimer = null;
	private LocationManager locationManager = null;

	private Location lastGpsLocation = null;
	private Location lastNetworkLocation = null;

	private static LocationUtil sInstance;

	private Vector<LocationListener> listeners = new Vector<LocationListener>();

	public static interface LocationListener {
		public void onLocationFailed();

		public void onLocationUpdated(double lng, double lat, boolean fromCache);
	}

	/**
	 * The unsynchronized read serves the common case, and the re-check under the lock keeps two
	 * threads from each building an instance.
	 */
	public static LocationUtil getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (LocationUtil.class) {
			if (sInstance == null) {
				sInstance = new LocationUtil();
			}
			return sInstance;
		}
	}

	private LocationUtil() {
	}

	public void init(Context context) {
		if (context == null) {
			return;
		}
		// Only the first call with a non-null context sets the manager and preferences; later
		// calls change nothing.
		if (null == this.locationManager) {
			this.locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			prefs = context.getApplicationContext().getSharedPreferences(
					"home_location", Context.MODE_PRIVATE);
			BrowserLog.debug("LocationUtil", "LocationClient init done");
		}
	}

	private void saveLastUpdateTime(long time) {
		prefs.edit().putLong("home_location_update", time).commit();
	}

	private double[] loadHomeLocation() {
		double[] home = new double[2];
		// An empty preference store yields the point (0, 0).
		home[0] = Double.parseDouble(prefs
				.getString("home_location_lng", "0"));
		home[1] = Double.parseDouble(prefs
				.getString("home_location_lat", "0"));
		return home;
	}

	private void saveHomeLocation(double[] home) {
		prefs.edit()
				.putString("home_location_lng", "" + home[0])
				.putString(
						"home_location_lat", "" + home[1])
				.commit();
	}

	private void notifyLocationFailed() {
		// Copies the listeners under the lock on the shared instance, then calls them outside it,
		// so a listener that changes the list during notification cannot disturb the loop.
		Vector<LocationListener> list = null;
		synchronized (sInstance) {
			if ((this.listeners != null) && (this.listeners.size() > 0)) {
				list = new Vector<LocationListener>();
				list.addAll(this.listeners);
			}
		}
		if (list != null) {
			for (LocationListener listener : list) {
				listener.onLocationFailed();
			}
		}
	}

	private void notifyLocationUpdated(double lng, double lat, boolean fromCache) {
		Vector<LocationListener> list = null;
		synchronized (sInstance) {
			if ((this.listeners != null) && (this.listeners.size() > 0)) {
				list = new Vector<LocationListener>();
				list.addAll(this.listeners);
			}
		}
		if (list != null) {
			for (LocationListener listener : list) {
				listener.onLocationUpdated(lng, lat, fromCache);
			}
		}
	}

	private void onLocationResult(double lng, double lat) {
		double[] home = loadHomeLocation();
		double distance = calculateDistance(home[0], home[1], lng, lat);
		// Stores the new point only when it lies more than 1 km from the saved home and is not
		// exactly (0, 0); the update time is written in either case.
		if ((distance > 1.0D) && ((lng != 0.0D) || (lat != 0.0D))) {
			saveHomeLocation(new double[] { lng, lat });
		}
		saveLastUpdateTime(System.currentTimeMillis());
	}

	private void stopLocating() {
		if (this.updateTimer != null) {
			this.updateTimer.cancel();
			this.updateTimer = null;
		}
		this.lastGpsLocation = null;
		this.lastNetworkLocation = null;
		this.locationManager.removeUpdates(this);
	}

	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean isBetter = true;
		if (currentBestLocation != null) {
			// Fixes more than 120000 ms (two minutes) apart are decided on age alone; otherwise
			// accuracy decides, a larger value meaning a larger error. Example: a fix 30 s newer
			// with accuracy 50 against 20 is 30 worse, so it wins only when both come from the
			// same provider.
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > 120000L;
			boolean isSignificantlyOlder = timeDelta < -120000L;
			boolean isNewer = timeDelta > 0L;
			if (isSignificantlyNewer) {
				isBetter = true;
			} else if (isSignificantlyOlder) {
				isBetter = false;
			} else {
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(), currentBestLocation
								.getProvider());
				if (isMoreAccurate) {
					isBetter = true;
				} else if ((isNewer) && (!isLessAccurate)) {
					isBetter = true;
				} else if ((isNewer) && (!isSignificantlyLessAccurate)
						&& (isFromSameProvider)) {
					isBetter = true;
				} else {
					isBetter = false;
				}
			}
		}
		return isBetter;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	private double calculateDistance(double lng1, double lat1, double lng2,
			double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double deltaLng = Math.toRadians(lng1) - Math.toRadians(lng2);
		double deltaLat = radLat1 - radLat2;
		// Haversine distance on a sphere of radius 6378.137 km, rounded to four decimals: points
		// 0.01 degree of latitude apart give about 1.1132 km, just over the 1 km threshold in
		// onLocationResult.
		double s = 2.0D * Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLat
				/ 2.0D), 2.0D)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(deltaLng / 2.0D), 2.0D)));
		s *= 6378.137D;
		s = Math.round(s * 10000.0D) / 10000.0D;
		return s;
	}

	public void onLocationChanged(Location location) {
		try {
			// Keeps the previous fix of the same kind, GPS or otherwise, when the new one is not
			// better.
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				if (!isBetterLocation(location, this.lastGpsLocation)) {
					location = this.lastGpsLocation;
				}
			} else if (!isBetterLocation(location, this.lastNetworkLocation)) {
				location = this.lastNetworkLocation;
			}
			double lng = location.getLongitude();
			double lat = location.getLatitude();
			onLocationResult(lng, lat);
			notifyLocationUpdated(lng, lat, false);
		} catch (Exception e) {
			e.printStackTrace();
			notifyLocationFailed();
		} finally {
			stopLocating();
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
