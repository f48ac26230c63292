/*
 * Exercises the bus screens under Robolectric: the bus map with its line filter, the single-bus
 * screen, the nearby-stops list and a trip's next-stops list. Every test starts from the state
 * busData builds, which is the transit fetch, the loaded bus data and a saved custom name for stop
 * 1001. Each test then drives an activity and polls with waitFor until asynchronous fetches reach
 * the map or the views. Helpers read the GoogleMap out of its fragment by reflection, pick markers
 * by title or by a Colectivo tag, and find the filter's line buttons by their text. Static views
 * and fields of the screens, such as arrivalsView, controlView, timeField and routePoints, are
 * read directly.
 */
package tra.developers.argentina.transportepublicoargentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import tra.developers.argentina.transportepublicoargentina.Colectivos.proximas_paradas_bondi;
import tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi.ScheduleFragment;

/** The bus map, one bus, nearby stops and a trip's next stops. */
public class BusesTest extends AppTest {

    /** As after the splash (bus data) and the home screen's first fetch (server base); stop 1001 has a custom name. */
    @Before
    public void busData() throws Exception {
        // The fetch runs before the data task so that the server base is in place before the bus
        // data loads and any screen asks the server.
        TransitFetcher.fetch("/tren/no/todo_entrada", 9090, context());
        new ResourceLoader.LoadDataTask().execute(context());
        // Blocks until the loader sets dat_bondi.cargado, so the custom-name file below is not
        // written while the data is still loading.
        waitFor(() -> dat_bondi.cargado);
        // The custom names are a serialized ArrayList of parada_colectivo in the app's private
        // file par_perz.dat. Naming stop 1001 "Mi parada" is what later shows up as a marker
        // title, a nearby-stops row and a trip's favourite.
        ObjectOutputStream out = new ObjectOutputStream(context().openFileOutput("par_perz.dat", Context.MODE_PRIVATE));
        out.writeObject(new ArrayList<>(Arrays.asList(new dat_bondi.parada_colectivo("Mi parada", "1001"))));
        out.close();
        // Drops the in-memory stop list, so the screens do not reuse the list that was built
        // before the custom-name file existed.
        dat_bondi.paradasColectivo = null;
    }

    @Test
    public void busMapShowsStopsAndTheLiveBusesOfTheChosenLine() throws Exception {
        FragmentActivity screen = (FragmentActivity) start(new Intent(context(), mapa_bondi.class));
        GoogleMap map = map(screen);
        // Stops are drawn before any line is chosen, and seeing the custom title also shows that
        // the file written in busData was read.
        waitFor(() -> titles(map).contains("Mi parada"));
        chooseLine(screen, "60");
        // buses() counts only markers tagged with a Colectivo, so the stop markers drawn earlier
        // do not count toward the two.
        waitFor(() -> buses(map).size() == 2);
        String vivo = texts(mapa_bondi.arrivalsView);
        assertTrue(vivo, vivo.contains("Linea 60: 2 colectivos") && vivo.contains("Interno 4512 (Constitucion - Tigre) 32 km/h"));
        ScheduleFragment.timeField.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 05:00 is the time the control text below expects as its first departure, followed by
        // 05:30 and 06:00.
        picker.updateTime(5, 0);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Clicking the stop marker fills both arrivalsView and controlView for that stop, using
        // the time chosen above.
        map.clickMarker(marker(map, "Mi parada"));
        // "(?s)" lets .* cross the line breaks that texts() puts between the views it joins.
        assertTrue(texts(mapa_bondi.arrivalsView).matches("(?s).*Interno 4512.* llega \\d\\d:\\d\\d.*"));
        assertTrue(texts(mapa_bondi.controlView), texts(mapa_bondi.controlView).contains("Linea 12: 05:00 05:30 06:00"));
        Marker bus = buses(map).get(0);
        assertTrue(map.clickMarker(bus));
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(colectivo_info.class.getName(), info.getComponent().getClassName());
        // Gson builds a new object on the receiving side, so the two are compared by their interno
        // rather than by identity.
        assertEquals(((dat_bondi.Colectivo) bus.getTag()).interno, new Gson().fromJson(info.getStringExtra("colectivo"), dat_bondi.Colectivo.class).interno);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // the bus is Serializable: it comes back whole
        new ObjectOutputStream(bytes).writeObject(bus.getTag());
        dat_bondi.Colectivo shown = (dat_bondi.Colectivo) bus.getTag(), copy = (dat_bondi.Colectivo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Joining the fields into one string checks line, route, the keys of the next stops and
        // the position in a single assertion; the position is compared through toLatLng.
        assertEquals(shown.linea + shown.route_id + shown.proximas_paradas_pif.keySet() + shown.posicion.toLatLng(),
                copy.linea + copy.route_id + copy.proximas_paradas_pif.keySet() + copy.posicion.toLatLng());
        chooseLine(screen, "12");
        waitFor(() -> texts(mapa_bondi.arrivalsView).startsWith("Linea 12: 0 colectivos"));
        assertTrue(buses(map).isEmpty());
    }

    /**
     * The bus's route polyline, its marker and its next-stop markers are drawn, and the panel
     * shows its details. The periodic refresh later replaces the speed of 5 and redraws the route.
     */
    @Test
    public void oneBusShowsItsRouteNextStopsSpeedAndPanelAndRefreshes() throws Exception {
        dat_bondi.Colectivo bus = bus("60-4512");
        bus.velocidad = 5;
        FragmentActivity screen = (FragmentActivity) start(busIntent(bus));
        GoogleMap map = map(screen);
        ProgressiveGauge gauge = screen.findViewById(R.id.speedView);
        // The route, the bus marker and the stop marker arrive asynchronously, so all three are
        // polled for together.
        waitFor(() -> map.getPolylines().size() == 1 && titles(map).contains("Colectivo") && titles(map).contains("Av. Callao y Av. Santa Fe"));
        // The route line has exactly three points and is drawn in that exact ARGB colour.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(0xff1E88E5, map.getPolylines().get(0).getColor());
        // The stop's snippet is an arrival time in hh:mmAM or hh:mmPM form followed by "±2".
        assertTrue(marker(map, "Av. Callao y Av. Santa Fe").getSnippet().matches("\\d\\d:\\d\\d[AP]M ±2"));
        String panel = texts(screen.getWindow().getDecorView());
        assertTrue(panel, panel.contains("60\nConstitucion - Tigre") && panel.contains("Interno:\n4512")
                && panel.contains("Patente: AB 123 CD") && panel.contains("Alerta: Desvío por obras en Av. Callao"));
        waitFor(() -> { // the panel shows the bus as it came until the refresh, every 7 s, brings its new speed
            // Advances the main looper's clock by one simulated second per poll, so the refresh
            // comes due without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return gauge.getSpeed() == 32;
        });
        // Keeps the current bus marker, so that a redraw can be told apart from the same marker
        // staying on the map.
        Marker drawn = marker(map, "Colectivo");
        waitFor(() -> { // each refresh draws the route afresh: 3 trail markers, 3 trail and 3 stop points
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return marker(map, "Colectivo") != drawn && titles(map).stream().filter("Paso por aca:"::equals).count() == 3
                    && colectivo_info.routePoints.size() == 6;
        });
    }

    /**
     * Twenty stops are listed nearest first, with the custom name and distances in metres or Km,
     * and a row opens its stop's arrivals.
     */
    @Test
    public void nearbyStopsListsTheTwentyNearestWithCustomNamesAndOpenArrivals() throws Exception {
        // The permission is granted before the screen starts, so it lists stops without asking.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix lies at the custom-named stop, which is why the first row reads 0 metros.
        locate(-34.6043, -58.3925);
        Activity screen = start(new Intent(context(), paradas_cercanas_colectivo.class));
        ViewGroup rows = screen.findViewById(R.id.linearEstacionesBondi);
        // Rows are added once the location is processed; the list stops at 20.
        waitFor(() -> rows.getChildCount() == 20);
        assertTrue(texts(rows.getChildAt(0)), texts(rows.getChildAt(0)).startsWith("Mi parada -- 0 metros"));
        // Distances under a kilometre show as whole metres, for example 9xx metros. Farther stops
        // switch to Km with one decimal, as the 11.9 Km of the last row shows.
        assertTrue(texts(rows.getChildAt(1)), texts(rows.getChildAt(1)).matches("Av. Callao y Av. Santa Fe -- 9\\d\\d metros\n"));
        assertTrue(texts(rows.getChildAt(19)), texts(rows.getChildAt(19)).startsWith("Mataderos -- 11.9 Km"));
        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
        // The row's first child opens Estacion with the colectivo flag set to true, the stop id
        // and the stop name as extras.
        Intent arrivals = shadowOf(screen).getNextStartedActivity();
        assertEquals(Estacion.class.getName(), arrivals.getComponent().getClassName());
        assertEquals("true 1002 Av. Callao y Av. Santa Fe", arrivals.getBooleanExtra("colectivo", false) + " "
                + arrivals.getStringExtra("parada") + " " + arrivals.getStringExtra("nombre"));
    }

    /**
     * Trip 60123 lists five stops, each with its name, time, number and delay. The custom-named
     * stop is marked as favourite, and the screen shows how long ago the data was updated.
     */
    @Test
    public void tripNextStopsShowNameNumberTimeAndDelayWithTheFavouriteMarked() throws Exception {
        Activity screen = start(new Intent(context(), proximas_paradas_bondi.class).putExtra("trip_id", "60123")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ListView list = screen.findViewById(R.id.lista_bondi_paradas);
        // The adapter is set only once the trip's data has come back, so its presence is the
        // signal that the list is ready.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        String first = texts(list.getAdapter().getView(0, null, list));
        // A row reads as name, hh:mm:ss time, "Parada N°" with the stop's position, and the delay
        // text, each on its own line.
        assertTrue(first, first.matches("Constitucion\n\\d\\d:\\d\\d:\\d\\d\nParada N°1\n1min demorado\n"));
        String favourite = texts(list.getAdapter().getView(2, null, list));
        assertTrue(favourite, favourite.contains("Mi parada") && favourite.contains("Estacion favorita"));
        // A stop that is ahead of schedule shows the "adelandado" text in place of "demorado".
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("30sec adelandado"));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Ultima actualizacion hace 1 minutos"));
    }

    /**
     * First the explanation dialog is refused, which ends the screen. Then it is accepted, and the
     * screen requests the permission, lists stops once granted and stops location updates on
     * pause.
     */
    @Test
    public void nearbyStopsWithoutPermissionAskAndListOnceGranted() throws Exception {
        shadowOf((Application) context()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity refused = start(new Intent(context(), paradas_cercanas_colectivo.class));
        // Refusing the explanation dialog finishes the screen instead of requesting the
        // permission.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        // Built through a controller so that its pause and resume can be driven around the
        // permission answer.
        ActivityController<paradas_cercanas_colectivo> asking = Robolectric.buildActivity(paradas_cercanas_colectivo.class).setup();
        Activity screen = asking.get();
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button asks the system for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        asking.pause(); // under the system's permission request, answered before the screen resumes
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(-34.6043, -58.3925);
        // Robolectric does not answer permission requests itself, so the grant is delivered by
        // hand with request code 20.
        screen.onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        asking.resume();
        ViewGroup rows = screen.findViewById(R.id.linearEstacionesBondi);
        // No waitFor is needed here: the rows are already filled by the time resume returns.
        assertTrue(texts(rows.getChildAt(0)).startsWith("Mi parada -- 0 metros"));
        asking.pause();
        // An empty listener list after pause shows the screen has removed its location updates.
        assertTrue(shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Trip "000" has no stops, so the list is empty and a toast explains that the bus is not
     * running.
     */
    @Test
    public void aTripWithoutStopsSaysSo() throws Exception {
        ListView list = start(new Intent(context(), proximas_paradas_bondi.class).putExtra("trip_id", "000")).findViewById(R.id.lista_bondi_paradas);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Actualmente no hay datos porque no se encuentra circulando", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A server that answers without a body makes the screen ask again and again. After the screen
     * is destroyed, no further requests may arrive.
     */
    @Test
    public void aTripWithoutAnswerAsksAgainOnlyWhileItsScreenIsOpen() throws Exception {
        // Counts every request the handler sees, whatever its path.
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 19090), 0);
        // Status 200 with length -1 sends no body, so the app gets an empty answer and keeps
        // retrying.
        server.createContext("/", exchange -> { asked.incrementAndGet(); exchange.sendResponseHeaders(200, -1); exchange.close(); });
        server.start();
        TransitFetcher.base = "http://127.0.0.1:1"; // port 19090: a server that answers nothing
        ActivityController<proximas_paradas_bondi> screen = Robolectric.buildActivity(proximas_paradas_bondi.class,
                new Intent(context(), proximas_paradas_bondi.class).putExtra("trip_id", "60123")).setup();
        // Waits for five requests, which shows the screen retries while it is open.
        waitFor(() -> asked.get() >= 5);
        screen.pause().stop().destroy();
        // Twenty simulated seconds, with short real sleeps between them, give any retry still
        // scheduled time to reach the server.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        server.stop(0);
        // The base is put back so that other tests reach their usual server.
        TransitFetcher.base = "http://127.0.0.1:";
        // The count stays at the five seen before the screen was destroyed.
        assertEquals(5, asked.get());
    }

    /**
     * A second bus screen, opened after the first is destroyed, draws its own bus and stops. After
     * a pause and resume it keeps redrawing the bus marker.
     */
    @Test
    public void oneBusScreenDrawsAnotherBusAfreshAndKeepsRefreshingAfterAPause() throws Exception {
        ActivityController<colectivo_info> first = Robolectric.buildActivity(colectivo_info.class, busIntent(bus("60-4512"))).setup();
        GoogleMap firstMap = map(first.get());
        waitFor(() -> titles(firstMap).contains("Av. Callao y Av. Santa Fe"));
        // The first screen is fully destroyed before the second one starts, so anything still on
        // the map comes from the second.
        first.pause().stop().destroy();
        ActivityController<colectivo_info> second = Robolectric.buildActivity(colectivo_info.class, busIntent(bus("60-4630"))).setup();
        GoogleMap map = map(second.get());
        // Waits for the second bus's own stop and marker before checking the rest of its route.
        waitFor(() -> titles(map).contains("Constitucion") && titles(map).contains("Colectivo"));
        assertTrue(titles(map).toString(), titles(map).contains("Av. Callao y Av. Santa Fe"));
        Marker before = marker(map, "Colectivo");
        // The redraw has to keep going after this pause, so refreshing must restart on resume.
        second.pause().resume();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return marker(map, "Colectivo") != null && marker(map, "Colectivo") != before;
        });
    }

    /**
     * A filter dialog that is open when the activity is recreated stays usable. Choosing a line
     * from it still shows that line's buses and dismisses it.
     */
    @Test
    public void theLineFilterOpenWhenTheScreenTurnsStillChoosesALine() throws Exception {
        ActivityController<mapa_bondi> controller = Robolectric.buildActivity(mapa_bondi.class).setup();
        controller.get().findViewById(R.id.filtro_bondi).performClick();
        // Idling lets the dialog fragment's transaction commit, so the fragment manager keeps it
        // across the recreation.
        shadowOf(Looper.getMainLooper()).idle();
        mapa_bondi screen = controller.recreate().get();
        GoogleMap map = map(screen);
        DialogFragment filtro = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("filtro");
        // A one-slot array carries the found button out of the lambda, since a lambda cannot
        // assign a local variable.
        View[] page = new View[1];
        waitFor(() -> filtro.getDialog() != null && (page[0] = find(filtro.getDialog().getWindow().getDecorView(), "60")) != null);
        page[0].performClick();
        waitFor(() -> buses(map).size() == 2);
        // Choosing a line removes the filter fragment.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("filtro") == null);
    }

    private static dat_bondi.Colectivo bus(String vehicleId) {
        // The fetch returns vehicles keyed by ids such as "60-4512", and an unknown id gives null.
        return mapa_bondi.fetchVehicles(0, "60").get(vehicleId);
    }

    /** The Intent the bus map builds for a bus: the bus as Gson JSON. */
    private static Intent busIntent(dat_bondi.Colectivo bus) {
        return new Intent(context(), colectivo_info.class).putExtra("colectivo", new Gson().toJson(bus));
    }

    /**
     * Clicks a button on the most recent AlertDialog, then idles the main looper so the click's
     * effects have run before the next assertion.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the line filter and taps the line's button. */
    private static void chooseLine(FragmentActivity screen, String line) throws Exception {
        screen.findViewById(R.id.filtro_bondi).performClick();
        View[] page = new View[1];
        // The filter fragment and its dialog are created asynchronously, so both lookups happen
        // inside the poll.
        waitFor(() -> {
            DialogFragment filtro = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("filtro");
            return filtro != null && filtro.getDialog() != null && (page[0] = find(filtro.getDialog().getWindow().getDecorView(), line)) != null;
        });
        page[0].performClick();
    }

    /**
     * Reads the fragment's private map field by reflection and waits until it is set. If the field
     * is missing, getDeclaredField throws NoSuchFieldException.
     */
    private static GoogleMap map(FragmentActivity screen) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        waitFor(() -> field.get(fragment) != null);
        return (GoogleMap) field.get(fragment);
    }

    private static List<String> titles(GoogleMap map) {
        // Markers without a title appear here as null entries.
        return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    private static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with that title, or null, which the redraw checks rely on.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private static List<Marker> buses(GoogleMap map) {
        // The Colectivo tag tells bus markers apart from stop and trail markers.
        return map.getMarkers().stream().filter(m -> m.getTag() instanceof dat_bondi.Colectivo).collect(Collectors.toList());
    }

    private static View find(View view, String text) {
        // Searches depth first and returns the first ThemedButton whose text equals the line;
        // other views with that text are passed over.
        if (view instanceof ThemedButton && text.equals(((ThemedButton) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
