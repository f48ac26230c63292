// Stand-in for Google Maps (play-services-maps) CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, map) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, map) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, map) -> cameraPosition);
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the map less padding (px) on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, map) -> {
            double north = GoogleMap.mercatorY(bounds.northeast.latitude), south = GoogleMap.mercatorY(bounds.southwest.latitude);
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) lngSpan += 360;
            double widthDp = map.widthDp() - 2 * padding / map.density(), heightDp = map.heightDp() - 2 * padding / map.density();
            // At zoom z the world is 256 * 2^z dp wide: 360 degrees of longitude, 2 pi of Mercator y.
            double zoomX = Math.log(widthDp * 360 / (256 * Math.max(lngSpan, 1e-9))) / Math.log(2);
            double zoomY = Math.log(heightDp * 2 * Math.PI / (256 * Math.max(north - south, 1e-9))) / Math.log(2);
            double centerLng = bounds.southwest.longitude + lngSpan / 2;
            LatLng center = new LatLng(GoogleMap.latitudeOf((north + south) / 2), centerLng);
            return new CameraPosition(center, (float) Math.min(zoomX, zoomY), current.tilt, current.bearing);
        });
    }
}
