// Stand-in for Google Maps (play-services-maps) Projection: the visible region worked out from the camera and the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    /**
     * Ignores tilt and bearing, which the real map's visible region reflects.
     */
    Projection(GoogleMap map) {
        LatLng target = map.getCameraPosition().target;
        double worldDp = 256 * Math.pow(2, map.getCameraPosition().zoom);
        double halfLng = map.widthDp() / 2 * 360 / worldDp;
        double halfY = map.heightDp() / 2 * 2 * Math.PI / worldDp;
        double y = GoogleMap.mercatorY(target.latitude);
        visibleRegion = new VisibleRegion(new LatLngBounds(
                new LatLng(GoogleMap.latitudeOf(y - halfY), target.longitude - Math.min(halfLng, 180)),
                new LatLng(GoogleMap.latitudeOf(y + halfY), target.longitude + Math.min(halfLng, 179.999999))));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
