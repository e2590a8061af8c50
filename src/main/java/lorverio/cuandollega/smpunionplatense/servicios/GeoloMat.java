/*
 * Tracks the phone's location by registering itself as the listener of whichever network and GPS
 * providers are enabled when it is built. The constructor seeds the location from each provider's
 * last known fix, with a non-null GPS fix overriding the network one. After that,
 * onLocationChanged from either provider replaces it. Getters return 0 while no location exists,
 * so canGetLocation is checked first, and stopUsingGPS unregisters from every provider at once.
 */
package lorverio.cuandollega.smpunionplatense.servicios;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Ubicacion del telefono, por GPS o por la red.
 */
public class GeoloMat implements LocationListener {

	private static final long TIEMPO_MINIMO = 60000;
	/**
	 * Passed as the minimum time and minimum distance for updates: at most one every 60 s and only
	 * after 10 m of movement.
	 */
	private static final float DISTANCIA_MINIMA = 10;

	private LocationManager locationManager;
	private Location location;
	private boolean isGPSEnable;

	public GeoloMat(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Read once here and never refreshed, since the provider enable and disable callbacks are
		// empty.
		isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isRedEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		try {
			if (isRedEnable) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIEMPO_MINIMO, DISTANCIA_MINIMA, this);
				// The last known fix may be null, leaving canGetLocation false until an update
				// arrives.
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (isGPSEnable) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIEMPO_MINIMO, DISTANCIA_MINIMA, this);
				Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (gps != null) {
					location = gps;
				}
			}
		} catch (SecurityException e) {
			// Sin permiso de ubicacion no hay posicion.
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public float getPrecision() {
		return location != null ? location.getAccuracy() : 0;
	}

	public boolean getIsGPSEnable() {
		return isGPSEnable;
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location nueva) {
		location = nueva;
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
}
