/*
 * Robolectric tests of the ba_servicios_mapa screen, started with an int "servicio" extra (5, 6 or
 * 7) and a last-known GPS fix. They pull the GoogleMap out of its SupportMapFragment by
 * reflection, step the main looper until polylines or markers appear, then check colours, point
 * counts, titles, snippets and the bottom sheet. open() grants the location permission and sets
 * the fix before starting the screen, while the permission test denies it and starts the screen
 * itself. Every read of shapes goes through settle(), because the screen draws them only after the
 * camera has stopped.
 */
package tra.developers.argentina.transportepublicoargentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The city services map (street parking, SUBE terminals, Ecobici). */
public class ServicesMapTest extends AppTest {

    @Test
    public void streetParkingZonesAreLinesColouredByTheirRule() throws Exception {
        GoogleMap map = open(5, -34.6040, -58.3803);
        // At least three lines must exist before the colour check, since three different rule
        // colours are looked for.
        settle(() -> map.getPolylines().size() >= 3);
        List<Integer> colours = new ArrayList<>();
        for (Polyline line : map.getPolylines()) colours.add(line.getColor());
        assertTrue(colours.toString(), colours.contains(Color.parseColor("#c62828"))   // prohibido, 24 horas, izquierdo
                && colours.contains(Color.parseColor("#00e676"))                      // permitido, 24 horas, derecho
                && colours.contains(Color.parseColor("#00e5ff")));                    // other: first colour of the palette
        // The first zone keeps all three of its points in one polyline, not one line per segment.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(4, map.getPolylines().size());                                   // a zone of two segments: its first, with a warning
        // The second polyline is the two-point first segment of the two-segment zone, and the
        // latest toast carries the length warning it raised.
        assertEquals(2, map.getPolylines().get(1).getPoints().size());
        assertEquals("Error de largo coord.", ShadowToast.getTextOfLatestToast());
        List<Polyline> before = map.getPolylines();                                   // the map moves and the same zones come again
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-34.6035, -58.3800)));
        // The wait ends only when the map returns a list different from the one captured before
        // the move, that is, after the reload has run. The count staying at 4 shows that zones
        // drawn again are not added on top of the old ones.
        settle(() -> !map.getPolylines().equals(before));
        assertEquals(4, map.getPolylines().size());
    }

    @Test
    public void subeTerminalsInsideTheVisibleMapAreMarkersWithPlaceAndKind() throws Exception {
        GoogleMap map = open(6, -34.6086496, -58.4088675);
        settle(() -> !map.getMarkers().isEmpty());
        // Only the terminal at the fix falls inside the visible region, so exactly one marker is
        // drawn.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Estación Once", map.getMarkers().get(0).getTitle());
        assertEquals("Estación de tren", map.getMarkers().get(0).getSnippet());
    }

    @Test
    public void ecobiciStationsInServiceShowTheirBikesAndOpenTheBottomSheet() throws Exception {
        GoogleMap map = open(7, -34.592422, -58.374887);
        settle(() -> !map.getMarkers().isEmpty());
        // Zooming out to 12.5 around a point between the stations brings more of them into view;
        // the wait then requires exactly three markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.598, -58.395), 12.5f));
        settle(() -> map.getMarkers().size() == 3);
        Marker retiro = marker(map, "002 - Retiro I");
        Marker aduana = marker(map, "003 - ADUANA");
        // This station gets no marker even in the wider view, while the two checked below do,
        // including one with zero bikes.
        assertEquals(null, marker(map, "004 - Plaza Roma"));
        assertEquals("7 bicis disponibles", retiro.getSnippet());
        assertEquals("0 bicis disponibles", aduana.getSnippet());
        // Clicking a marker fills the bottom sheet, whose text starts with the station name and
        // address and then lists capacity, available and maintenance counts.
        map.clickMarker(aduana);
        String sheet = texts(screen.findViewById(R.id.bottomSheet_ba));
        assertTrue(sheet, sheet.startsWith("003 - ADUANA\nAv. Paseo Colón 380") && sheet.contains("Capacidad 28")
                && sheet.contains("0 bicicletas disponibles") && sheet.contains("2 bicicletas en mantenimiento"));
    }

    @Test
    public void withoutLocationPermissionTheMapOpensOnItsDefaultViewAndAsks() throws Exception {
        shadowOf((Application) context()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen = (FragmentActivity) start(new Intent(context(), ba_servicios_mapa.class).putExtra("servicio", 6));
        GoogleMap map = map(screen);
        settle(() -> !map.getMarkers().isEmpty());
        // With no fix, the camera stays on the fixed default target and zoom 10.04, where three
        // markers fall in view and Retiro does not.
        assertEquals(new LatLng(-34.7570615, -58.5922687), map.getCameraPosition().target);
        assertEquals(10.04f, map.getCameraPosition().zoom, 0.001);
        assertEquals(3, map.getMarkers().size());
        assertEquals(null, marker(map, "Estación Retiro"));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acceso a la ubicacion", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The permission request from the dialog's positive button is posted, so the looper must
        // run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Set by each test and by open(), so assertions can reach the activity's views and map() can
     * find its fragment.
     */
    private FragmentActivity screen;

    /** Opens the map as the services tab does, with the location permission and a last fix. */
    private GoogleMap open(int servicio, double lat, double lon) throws Exception {
        // Granting the permission and setting the fix both come before start(), so they are in
        // place when the screen is created.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(lat, lon);
        screen = (FragmentActivity) start(new Intent(context(), ba_servicios_mapa.class).putExtra("servicio", servicio));
        return map(screen);
    }

    /** Lets the map's 500 ms wait after the camera stops run out, until the condition holds. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper's clock forward 100 ms, which lets delayed posts
            // run, and only then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static GoogleMap map(FragmentActivity screen) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        // The GoogleMap is read from the fragment's private "map" field. The wait is needed
        // because the field stays null until the fragment has delivered its map.
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        waitFor(() -> field.get(fragment) != null);
        return (GoogleMap) field.get(fragment);
    }

    private static Marker marker(GoogleMap map, String title) {
        // Returns the first marker whose title matches exactly, or null; the tests compare against
        // null to assert that a marker is absent.
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        return null;
    }
}
