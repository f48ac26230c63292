/*
 * Drives the station arrival screens, the scheduled-train search and the train diagram and map
 * under Robolectric, and checks what they render from the server's answers. Each screen is opened
 * by filling the static SelRamal.selection first and then building the activity, so the station
 * shown is chosen before creation, not by the intent. Settings files written with write are in
 * place before the screen is built. Answers arrive from background threads, so checks poll through
 * until, which moves the main looper's clock 100 ms a round. Alarms are checked on the intent the
 * screen started: its class, trip id, station and arrival time against the clock.
 */
package tra.developers.argentina.transportepublicoargentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Station arrivals (train, subte, Belgrano Norte, bus stop), favourites, alarms, scheduled trains, train map. */
public class ArrivalsTest extends AppTest {

    /**
     * SelRamal.selection is static and outlives each test in the JVM, so it is reset here so that
     * no station picked by an earlier test reaches the next.
     */
    @Before
    public void freshSelection() {
        SelRamal.selection = new int[4];
    }

    // Sarmiento at Ciudadela (84): both directions, delay, plate, alert banner, 2 rows (cantDatos), 10 s refresh
    @Test
    public void trainStationShowsBothDirectionsAndAlert() throws Exception {
        // The getCount() == 2 wait below relies on this setting limiting the rows per direction.
        write("cantDatos", "2");
        Activity a = station(1, 84, 1);
        ListView desc = a.findViewById(R.id.listDesc), asc = a.findViewById(R.id.listAsc);
        // Waiting on the asc adapter too, not only desc, is what makes the asc rows readable
        // below.
        until(() -> desc.getAdapter() != null && desc.getAdapter().getCount() == 2 && asc.getAdapter() != null);
        String once = row(desc, 0);
        // The regex accepts 3 or 4 min, so the check holds wherever in a minute the run falls.
        assertTrue(once, once.matches("(?s)Once\n[34] min\nNormal Con aire Eléctrico\nAndén 2\npat: CSR 1204 id:3301\nsin demoras\n"));
        assertTrue(row(desc, 1), row(desc, 1).endsWith("7 min demorado\n"));
        assertTrue(row(asc, 0), row(asc, 0).startsWith("Moreno\n") && row(asc, 0).endsWith("3 min adelantado\n"));
        assertEquals("Servicio con frecuencia reducida por obras.", text(a, R.id.alertaEstacionTXT));
        assertEquals(ContextCompat.getColor(a, R.color.amarillo_claro),
                ((ColorDrawable) a.findViewById(R.id.alertaEstacionLL).getBackground()).getColor());
        // Clearing the update time makes the next refresh visible: after 9 s of looper clock it is
        // still empty, so no refresh came early, and until fills it again once the 10 s mark
        // passes.
        TextView time = a.findViewById(R.id.actuali);
        time.setText("");
        idle(9000);
        assertEquals("", time.getText().toString());
        until(() -> time.getText().length() > 0);
    }

    // At Haedo (Sarmiento and Temperley - Haedo) the branch spinner narrows the request (stv:169027)
    @Test
    public void branchSpinnerNarrowsArrivals() throws Exception {
        write("viejo", ""); // empty settings files read as their defaults
        write("confRestante", "");
        Activity a = station(1, 169, 0);
        ListView desc = a.findViewById(R.id.listDesc);
        until(() -> desc.getAdapter() != null && row(desc, 0).startsWith("Once"));
        Spinner branches = a.findViewById(R.id.spinn6);
        // Index 2 of the spinner is the branch whose first arrival is Temperley; the list changes
        // without the screen being reopened.
        branches.setSelection(2);
        until(() -> row(desc, 0).startsWith("Temperley"));
        assertEquals("Próximos trenes sentido a Temperley ", text(a, R.id.textAsc));
    }

    // In the dark theme, whose plain alert takes the theme's mybutton2 colour
    @Test
    public void subteStationShowsNextTrainsFrequencyHoursAndAlert() throws Exception {
        // Written before the screen is built, so the theme is in place when the activity is
        // created.
        write("temausado.bin", "dark");
        Activity a = station(10001, 1080, 10001);
        until(() -> text(a, R.id.textFrec).equals("4 min"));
        assertEquals("1 min", text(a, R.id.ascProx)); // 58 s away
        assertEquals("2 min", text(a, R.id.descProx));
        assertTrue(text(a, R.id.textHorario).startsWith("Lunes a viernes"));
        assertEquals("Servicio normal", text(a, R.id.alertaSubte));
        assertEquals(ContextCompat.getColor(a, R.color.boton2_oscuro),
                ((ColorDrawable) a.findViewById(R.id.alertaSubte).getBackground()).getColor());
    }

    // 3
    @Test
    public void belgranoNorteStationLoadsItsPage() {
        // With ramal 61 the screen shows the web page instead of arrival lists; the station, 84,
        // is carried into the URL as idEst.
        Activity a = station(61, 84, 61);
        assertEquals(View.VISIBLE, a.findViewById(R.id.isbnorte).getVisibility());
        assertEquals("http://proximostrenes.ferrovias.com.ar/index.asp?idEst=84", loaded(a, R.id.webViewEstt));
    }

    // Opened as paradas_cercanas_colectivo does, in a fresh process (bus data not loaded yet)
    @Test
    public void busStopShowsArrivalsAndOpensTheTrip() throws Exception {
        // Clearing the loaded flag, the routes and the static Estacion.context puts the process
        // where no bus data exists yet, so the screen must load it before arrivals can show.
        dat_bondi.cargado = false;
        dat_bondi.rutas = null;
        ReflectionHelpers.setStaticField(Estacion.class, "context", null);
        Activity a = start(new Intent(context(), Estacion.class).putExtra("colectivo", true)
                .putExtra("parada", "1001").putExtra("nombre", "Av. Callao y Av. Corrientes"));
        ListView desc = a.findViewById(R.id.listDesc);
        until(() -> desc.getAdapter() != null && desc.getAdapter().getCount() == 3);
        String first = row(desc, 0);
        assertTrue(first, first.matches("(?s)60\n[34]'\nTigre\nA 650 Metros\n - le falta 2 paradas\n1 min demorado\n"));
        assertEquals("Desvío de la línea 60 por obras en Av. Callao.", text(a, R.id.alertaEstacionTXT));
        // The click below must still open the bus trip of desc's first row, so making this other
        // adapter must not change what the shown list opens.
        new ArrivalAdapter(new ArrayList<>(), a, 0);  // a train station's list, made while this one is shown
        desc.getAdapter().getView(0, null, desc).performClick();
        assertEquals("60123-1", shadowOf(a).getNextStartedActivity().getStringExtra("trip_id"));
    }

    // 5
    @Test
    public void favouriteStarAddsAndRemovesTheStation() throws Exception {
        Activity a = station(1, 84, 1);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The first star action adds the station to fav.tra, turns the star amber and pins a
        // shortcut named after the station with _v2; the second removes it again, leaving an empty
        // JSON array.
        menu.performIdentifierAction(R.id.action_star, 0);
        assertTrue(read("fav.tra").contains("\"estN\":84"));
        assertEquals(0xFFFFC107, starColour(menu));
        assertEquals("Ciudadela_v2", a.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        menu.performIdentifierAction(R.id.action_star, 0);
        assertEquals("[]", read("fav.tra"));
        assertNotEquals(0xFFFFC107, starColour(menu));
    }

    // 6
    @Test
    public void arrivalRowOpensTheAlarm() throws Exception {
        Activity a = station(1, 84, 1);
        ListView desc = a.findViewById(R.id.listDesc);
        until(() -> desc.getAdapter() != null && row(desc, 0).startsWith("Once"));
        desc.getAdapter().getView(0, null, desc).performClick();
        // alarm also checks that the started screen is confAlarm at station 84, and consumes that
        // started intent.
        Intent alarm = alarm(a, 3301234L);
        assertEquals("CSR 1204", alarm.getStringExtra("pat"));
        // The row reads 3 or 4 min, that is 180 to 240 s; the 150 to 250 s range leaves room for
        // the clock moving during the test.
        assertTrue(secondsAhead(alarm) + " s", secondsAhead(alarm) >= 150 && secondsAhead(alarm) <= 250);
    }

    // 7
    @Test
    public void scheduledTrainsComeSortedNamedAndTyped() throws Exception {
        // An intent without interior opens the search form rather than the web page.
        Activity a = open(programado.class, new Intent(), 1, 84, 1);
        search(a);
        ListView list = a.findViewById(R.id.list);
        until(() -> list.getAdapter() != null);
        String[] rows = {"Once\nServicio Normal", "Moreno\nServicio Normal", "Once\nServicio Directo", "Merlo\nServicio Rapido"};
        // Rows are checked by index, so their order is part of the check.
        for (int i = 0; i < 4; i++) assertTrue(row(list, i), row(list, i).contains(rows[i]));
        list.getAdapter().getView(0, null, list).performClick();
        Intent alarm = alarm(a, 3301240L);
        assertTrue(secondsAhead(alarm) + " s", secondsAhead(alarm) > 200 && secondsAhead(alarm) <= 300);
    }

    // The route diagram, a window of 2+1 stations (cantest.tr); a train opens the alarm; the menu switches to the map
    @Test
    public void trainDiagramPlacesTrainsAndTheMenuSwitchesToTheMap() throws Exception {
        // With a window of 2, the stations shown around Ciudadela leave Once out, which the assert
        // below uses.
        write("cantest.tr", "2");
        Activity a = open(trenloc.class, new Intent().putExtra("interior", false), 1, 84, 1);
        ViewGroup legend = a.findViewById(R.id.descripcion_ramales);
        until(() -> texts(legend).contains("Este tren pertenece al ramal Sarmiento / Once - Moreno"));
        String stations = texts(a.findViewById(R.id.textoestacioes));
        assertTrue(stations, stations.contains("Ciudadela") && !stations.contains("Once"));
        ViewGroup top = a.findViewById(R.id.rl1);
        // The last child added to rl1 is taken as the drawn train; clicking it opens the alarm for
        // that train.
        top.getChildAt(top.getChildCount() - 1).performClick();
        assertEquals("CSR 1311", alarm(a, 3301236L).getStringExtra("pat"));
        // Switching to the map remembers the mode in modoGmap_trenloc.dat, the same file
        // trainMapDrawsRouteStationsAndTrains writes to open straight in map mode.
        shadowOf(a).clickMenuItem(R.id.action_mapa);
        assertEquals("true", read("modoGmap_trenloc.dat"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_tren_RL).getVisibility());
    }

    // 1, 8: a screen left and taken up again before its next refresh keeps one refresh going
    @Test
    public void pausedAndResumedScreensKeepOneRefresh() throws Exception {
        // Set by hand because these screens are built through controllers, kept to pause and
        // resume them, not through open.
        SelRamal.selection = new int[]{1, 1, 84, 1};
        ActivityController<trenloc> map = Robolectric.buildActivity(trenloc.class, new Intent().putExtra("interior", false)).setup();
        // A count of 1 means the resume did not leave the old refresh queued beside a new one.
        assertEquals(1, refreshesAfterPauseAndResume(map, map.get().mHandler));
        ActivityController<Estacion> station = Robolectric.buildActivity(Estacion.class, new Intent()).setup();
        assertEquals(1, refreshesAfterPauseAndResume(station, station.get().handlerTimes));
        // Pausing both stops their refresh loops before fetchesEnded waits out what they started.
        map.pause();
        station.pause();
        fetchesEnded();
    }

    // The remembered map mode: the route from R.raw.shape_tren (loaded while dat_trenes.shapes is null), stations, trains
    @Test
    public void trainMapDrawsRouteStationsAndTrains() throws Exception {
        write("modoGmap_trenloc.dat", "true");
        write("cantest.tr", ""); // an empty setting reads as its default
        Activity a = open(trenloc.class, new Intent().putExtra("interior", false), 1, 84, 1);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((AppCompatActivity) a).getSupportFragmentManager().findFragmentById(R.id.map_tren))
                .getMapAsync(m -> map[0] = m);
        // The map callback is delivered on the main looper, which until's idling runs.
        until(() -> map[0] != null && marker(map[0], "ID tren: CSR 1204") != null);
        assertTrue(marker(map[0], "Ciudadela") != null && marker(map[0], "Moreno") != null);
        assertEquals(1, map[0].getPolylines().size());
        // The route has 16 points; its first latitude is matched to within 0.001.
        assertEquals(16, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(-34.6086, map[0].getPolylines().get(0).getPoints().get(0).latitude, 1e-3);
        map[0].clickMarker(marker(map[0], "ID tren: CSR 1204"));
        // The returned intent is not needed; alarm's own asserts check the trip and station.
        alarm(a, 3301234L);
    }

    // the old table layout (file viejo) with clock times (file confRestante)
    @Test
    public void oldTableLayoutWithClockTimes() throws Exception {
        // The settings take the words verdadero and falso as their values.
        write("viejo", "verdadero");
        write("confRestante", "falso");
        Activity a = station(1, 84, 1);
        until(() -> text(a, R.id.t000).equals("Once"));
        // Clock times show as HH:MM where the default shows minutes left.
        assertTrue(text(a, R.id.t001).matches("\\d\\d:\\d\\d"));
        assertEquals("2", text(a, R.id.t002));
        assertEquals("Moreno", text(a, R.id.t100));
    }

    // An empty schedule says so; the web mode (interior) opens the official page
    @Test
    public void scheduledEmptyAnswerAndWebMode() throws Exception {
        Activity a = open(programado.class, new Intent(), 1, 84, 1);
        ((TextView) a.findViewById(R.id.fecha)).setText("01/01/2030");
        search(a);
        until(() -> texts(a.findViewById(R.id.pgmMain)).contains("No hay trenes en el horario solicitado."));
        // With interior true the screen opens the official page in its WebView instead of the
        // form.
        Activity web = open(programado.class, new Intent().putExtra("interior", true), 1, 84, 1);
        assertEquals("https://www.argentina.gob.ar/horarios-tarifas-y-recorridos/once-moreno-0", loaded(web, R.id.webViewPgm));
    }

    private static Activity station(int ramal, int est, int ramal3) {
        // The line is always 1; ramal fills both the ramal and the filter slot.
        return open(Estacion.class, new Intent(), ramal, est, ramal3);
    }

    /** As the station pickers leave it: SelRamal.selection = line, ramal, station, ramal filter. */
    private static Activity open(Class<? extends Activity> screen, Intent intent, int ramal, int est, int ramal3) {
        SelRamal.selection = new int[]{1, ramal, est, ramal3};
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The confAlarm screen the activity opened, for the trip id, at the station (est). */
    private static Intent alarm(Activity a, long id) {
        // Robolectric hands out each started intent once, so a second call here would see the next
        // started screen, not this one.
        Intent alarm = shadowOf(a).getNextStartedActivity();
        assertEquals(confAlarm.class.getName(), alarm.getComponent().getClassName());
        assertEquals(id, alarm.getLongExtra("id", 0));
        assertEquals(84, alarm.getIntExtra("est", 0));
        return alarm;
    }

    /** The alarm's arrival time (seconds since midnight) less now. */
    private static long secondsAhead(Intent alarm) {
        Calendar c = Calendar.getInstance();
        // Both sides are seconds since midnight: at 10:00:00 now is 36000, and an arr of 36200
        // gives 200 s ahead.
        return alarm.getLongExtra("arr", 0) - (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    /**
     * Builds a fresh view for row i, with no view to reuse, and gathers its shown texts.
     */
    private static String row(ListView list, int i) { return texts(list.getAdapter().getView(i, null, list)); }
    private static String loaded(Activity a, int id) { return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl(); }
    /**
     * Advances the main looper's clock, running the delayed messages that fall due within ms.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Pauses and resumes the screen once a refresh is pending on the handler; then the refreshes pending on it. */
    private static int refreshesAfterPauseAndResume(ActivityController<?> screen, Handler handler) throws Exception {
        // One pending message on the handler means its next refresh is queued.
        waitFor(() -> pending(handler).size() == 1);
        List<Runnable> before = pending(handler);
        screen.pause().resume();
        // Waits until a runnable not queued before the pause shows up; if the old one were still
        // there the count below would be 2.
        waitFor(() -> !before.containsAll(pending(handler)));
        return pending(handler).size();
    }

    /** Lets the fetches that paused screens started end in this test, so none lands in the next one. */
    private static void fetchesEnded() throws Exception {
        // Runs what is already due on the main looper before waiting on the executor.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch ended = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // the fetches queued before it have ended.
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        // Delivers the results those fetches posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Runnable> pending(Handler handler) {
        // The main queue keeps its messages as a linked list from mMessages through next; it is
        // walked under the queue's own lock.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        List<Runnable> runnables = new ArrayList<>();
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                // Only messages aimed at this handler count; their callbacks are the posted
                // runnables.
                if (m.getTarget() == handler) runnables.add(m.getCallback());
            }
        }
        return runnables;
    }

    private static Marker marker(GoogleMap map, String title) {
        // The first marker whose title matches exactly, or null when none does.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private static int starColour(Menu menu) {
        // The star icon is a GradientDrawable whose fill colour shows whether the station is a
        // favourite.
        return ((GradientDrawable) menu.findItem(R.id.action_star).getIcon()).getColor().getDefaultColor();
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Each round moves the clock 100 ms before checking, so delayed posts such as refreshes
        // fall due, which waitFor's plain idle alone would not do.
        waitFor(() -> { idle(100); return condition.call(); });
    }

    /** The form's Buscar button (android:onClick="buscar"), its last view. */
    private static void search(Activity a) {
        ViewGroup form = a.findViewById(R.id.pgmBuscar);
        // performClick returns true only when the button has a click handler, so the assert checks
        // that the search ran.
        assertTrue(form.getChildAt(form.getChildCount() - 1).performClick());
    }
}
