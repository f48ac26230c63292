/*
 * Gets one location fix from the device and hands it to a caller-supplied callback as a float
 * latitude and longitude. requestSingleLocation first checks permission through
 * hasLocationPermission. It then registers a one-shot, fine-accuracy request chosen by criteria.
 * The network provider's state is checked first, and the GPS provider's only when network is off.
 * When permission is missing or neither provider is enabled, nothing is requested and the callback
 * is never called.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class LocationHelper {

    public interface LocationCallback {
        void onLocation(GeoPoint point);
    }

    /**
     * Coordinates are narrowed from double to float, so digits beyond float precision are lost.
     * The -1 defaults are always overwritten by the only constructor.
     */
    public static class GeoPoint {
        public float longitude = -1;
        public float latitude = -1;
        public GeoPoint(double lat, double lng) {
            this.longitude = (float) lng;
            this.latitude = (float) lat;
        }
    }

    public static boolean hasLocationPermission(Context c) {
        // Before Android 6.0 (M), permissions are granted at install time, so only newer versions
        // need the runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Location Services.
    public static void requestSingleLocation(Context c, final LocationCallback callback) {
        final LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // Which provider is enabled only picks the branch. Both branches request by criteria, not
        // by a named provider.
        boolean netw = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (hasLocationPermission(c)) {
            if (netw) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // A null looper delivers the fix on the calling thread's looper, so this must be
                // called from a thread that has one, such as the main thread.
                locationManager.requestSingleUpdate(criteria, new LocationListener() {
                    public void onLocationChanged(Location location) {
                        callback.onLocation(new GeoPoint(location.getLatitude(), location.getLongitude()));
                        try {
                            // Any failure while unregistering is only printed, and the fix has
                            // already reached the callback.
                            locationManager.removeUpdates(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }
                    public void onProviderEnabled(String provider) {
                    }
                    public void onProviderDisabled(String provider) {
                    }
                }, null);
            } else {
                // GPS is consulted only when the network provider is off.
                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps) {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    locationManager.requestSingleUpdate(criteria, new LocationListener() {
                        public void onLocationChanged(Location location) {
                            callback.onLocation(new GeoPoint(location.getLatitude(), location.getLongitude()));
                            try {
                                locationManager.removeUpdates(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }
                        public void onProviderEnabled(String provider) {
                        }
                        public void onProviderDisabled(String provider) {
                        }
                    }, null);
                }
            }
        }
    }

}
