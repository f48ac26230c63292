/*
 * Robolectric tests of the train screens: the home screen's line buttons, SelRamal's branch list,
 * and SelEst in its station, favourites and nearby modes, together with its schedules WebView,
 * alert banner and alert switch. SelEst takes its mode from the static SelRamal.selection array
 * ({line, branch, station, branch}), so selEst() sets that array before starting a plain Intent. A
 * row click writes the chosen line, branch and station back into the array, which the tests then
 * read. row() finds list buttons by content description, status() reads the drawable a branch row
 * was coloured with, and clickDialog() answers the latest AlertDialog.
 */
package tra.developers.argentina.transportepublicoargentina;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import java.time.Duration;

public class TrainLinesTest extends AppTest {

    @Test
    public void lineButtonListsBranchesColouredByStatus() throws Exception {
        Activity main = Robolectric.buildActivity(MainSeleccionTren.class).setup().get();
        main.findViewById(R.id.linea0).performClick();
        Activity ramal = next(main);
        assertEquals("Linea Roca", ramal.getTitle());
        // Statuses arrive asynchronously, so the test waits until La Plata turns yellow; Bosques
        // must then have a different colour.
        waitFor(() -> status(ramal, "Plaza Constitución - La Plata") == R.drawable.boton_amarillo);
        assertNotEquals(R.drawable.boton_amarillo, status(ramal, "Plaza Constitución - Bosques (Q)"));
        row(ramal, R.id.LLaRamal, "Plaza Constitución - La Plata").performClick();
        assertTrue(next(ramal) instanceof SelEst);
        // Choosing the La Plata branch stores branch 11 in selection[1] before SelEst opens.
        assertEquals(11, SelRamal.selection[1]);
        ((NavigationView) ramal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        assertTrue(next(ramal) instanceof SelEst);
        // The drawer's favourites item starts SelEst with line -2, the value the favourites tests
        // use for "Mis estaciones".
        assertEquals(-2, SelRamal.selection[0]);
        shadowOf(ramal).clickMenuItem(R.id.action_settings);
        assertTrue(next(ramal) instanceof configuracion);
    }

    @Test
    public void branchListsItsStationsAndSchedules() throws Exception {
        SelEst est = selEst(0, 11);
        assertEquals("Ramal La Plata", est.getTitle().toString().trim());
        String rows = texts(est.findViewById(R.id.linearEstaciones));
        // The first row is the schedules download row, whose text begins with two spaces; row()
        // needs that exact text to find it.
        assertTrue(rows.startsWith("  Descargar horarios oficiales\nPlaza Constitución\nSantillan y Kosteki\nSarandí\n"));
        assertTrue(rows.endsWith("Tolosa\nLa Plata\n"));
        row(est, R.id.linearEstaciones, "Sarandí").performClick();
        assertTrue(next(est) instanceof Estacion);
        // Sarandí is station 370 of this branch.
        assertEquals(370, SelRamal.selection[2]);
        // Storage is granted beforehand, so the download row opens the WebView directly instead of
        // asking.
        shadowOf(est.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(est, R.id.linearEstaciones, "  Descargar horarios oficiales").performClick();
        WebView web = est.findViewById(R.id.webViewEst);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/linearoca/pza-constitucion-la-plata"));
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.argentina.gob.ar/h.pdf", "UA", "", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) est.getSystemService(Context.DOWNLOAD_SERVICE);
        // Starting a PDF download in the WebView queues exactly one DownloadManager request.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        est.onBackPressed();
        // Back hides the WebView and shows the station list again instead of leaving the screen.
        assertEquals(View.VISIBLE, est.findViewById(R.id.linearEstacionesScroll).getVisibility());
    }

    @Test
    public void favouritesOpenTheirStationOrBusStop() throws Exception {
        // One train favourite and one bus stop marked colectivo, with its stop number and name.
        write("fav.tra", "[{\"estacion\":\"Once\",\"linea\":1,\"ramal\":1,\"estN\":293},{\"estacion\":\"Parada 60\",\"linea\":-4,"
                + "\"ramal\":-4,\"estN\":0,\"colectivo\":true,\"parada\":1010,\"nombre\":\"Av. Cabildo\"}]");
        SelEst est = (SelEst) start(new Intent(context(), SelEst.class).putExtra("datos", new int[]{-2, 0, 0, 0}));
        assertEquals("Mis estaciones", est.getTitle());
        assertEquals("Once\nParada 60\n", texts(est.findViewById(R.id.linearEstaciones)));
        row(est, R.id.linearEstaciones, "Once").performClick();
        assertTrue(next(est) instanceof Estacion);
        // The favourite's linea, ramal and estN are copied in as {1, 1, 293, 1}, with the branch
        // repeated at the end.
        assertArrayEquals(new int[]{1, 1, 293, 1}, SelRamal.selection);
        row(est, R.id.linearEstaciones, "Parada 60").performClick();
        // A bus-stop favourite starts a screen carrying colectivo, parada as a long and nombre,
        // rather than opening Estacion.
        Intent bus = shadowOf(est).getNextStartedActivity();
        assertTrue(bus.getBooleanExtra("colectivo", false));
        assertEquals(1010L, bus.getLongExtra("parada", 0));
        assertEquals("Av. Cabildo", bus.getStringExtra("nombre"));
    }

    @Test
    public void nearbyStationsByDistance() throws Exception {
        grantLocationAt(-34.6305, -58.3806);
        SelEst est = selEst(-1, 0);
        assertEquals("Estaciones cercanas", est.getTitle());
        ViewGroup list = est.findViewById(R.id.linearEstaciones);
        // The list is capped at 20 rows, sorted by distance.
        assertEquals(20, list.getChildCount());
        // Short distances show in metres and longer ones in kilometres with one decimal, for
        // example "36 metros" and "2.1 Km".
        assertTrue(texts(list).startsWith("Plaza Constitución -- 36 metros\nBuenos Aires -- 2.1 Km\n"));
        row(est, R.id.linearEstaciones, "Saldias -- 6.2 Km").performClick();
        assertTrue(next(est) instanceof Estacion);
        // Saldias maps to branch 61, station 78, the same as when it is chosen from the Belgrano
        // Norte list.
        assertEquals(61, SelRamal.selection[1]);
        assertEquals(78, SelRamal.selection[2]);
    }

    @Test
    public void alertBannerColouredBySeverity() throws Exception {
        SelEst est = selEst(0, 9);
        View banner = est.findViewById(R.id.alertaEstacionesLL);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Servicio interrumpido entre San Martín y J.L. Suárez.\nSe recomienda tomar el ramal Mitre.\n", texts(banner));
        // The banner's background is the drawable that the theme attribute alerta_rojo resolves
        // to.
        assertEquals(ThemeManager.getThemeResourceId(context(), R.attr.alerta_rojo), shadowOf(banner.getBackground()).getCreatedFromResId());
    }

    @Test
    public void alertSwitchSubscribesAndUnsubscribes() throws Exception {
        // Firebase must be initialised first, because the switch subscribes to a messaging topic.
        startFirebase();
        SelEst est = selEst(0, 11);
        Switch alerts = est.findViewById(R.id.switch_alerta_sel_est);
        alerts.setChecked(true);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("true", read("tren11"));
        assertEquals("" + (char) 15, read("cala.jvd"));
        // The topic list keeps each topic followed by a comma.
        assertEquals("tren11,", read("ttale.tla"));
        // Turning alerts off writes its files at once, without a confirmation dialog.
        alerts.setChecked(false);
        assertEquals("false", read("tren11"));
        assertEquals("" + (char) 12, read("cala.jvd"));
        assertEquals("", read("ttale.tla"));
        // FirebaseMessaging queues its topic operations in this preference
        String queue = context().getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        // The queue ends with the subscribe and then the unsubscribe for topic tren11, in the
        // order the switch was toggled.
        assertTrue(queue, queue.endsWith(",S!tren11,U!tren11"));
    }

    @Test
    public void branchesFetchTheirOwnStatus() throws Exception {
        // Clearing the home screen's alert text and setting SELECTED_LINE to 3 leaves SelRamal
        // with no status to reuse, so it must fetch its own.
        MainSeleccionTren.alertsJS = "";
        MainSeleccionTren.SELECTED_LINE = 3;
        Activity ramal = start(new Intent(context(), SelRamal.class));  // as the home screen's Mitre button, before any status
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms so delayed posts run, until Retiro -
            // J.L. Suárez turns red.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return status(ramal, "Retiro - J.L. Suárez") == R.drawable.boton_rojo;
        });
    }

    @Test
    public void belgranoNorteAndSubteTakeTheirOwnPaths() throws Exception {
        SelEst bn = selEst(7, 61);
        assertTrue(texts(bn.findViewById(R.id.linearEstaciones)).startsWith("  Descargar horarios oficiales\nRetiro\nSaldias\n"));
        row(bn, R.id.linearEstaciones, "Saldias").performClick();
        assertEquals(78, SelRamal.selection[2]);
        assertEquals(61, SelRamal.selection[1]);
        SelEst subte = selEst(7, 10004);
        // The subte branch has no download row, but it still shows the alert switch.
        assertTrue(texts(subte.findViewById(R.id.linearEstaciones)).startsWith("Retiro\nCatalinas\n"));
        assertEquals(View.VISIBLE, subte.findViewById(R.id.switch_alerta_sel_est).getVisibility());
        View banner = subte.findViewById(R.id.alertaEstacionesLL);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Servicio interrumpido entre Bolívar y Jujuy.\n", texts(banner));
        // The subte banner's red is set as a GradientDrawable colour rather than from a drawable
        // resource.
        assertEquals(0xFFF44336, ((GradientDrawable) banner.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void schedulesPageAsksForStorageOrOpensAlone() throws Exception {
        SelEst est = selEst(0, 11);
        row(est, R.id.linearEstaciones, "  Descargar horarios oficiales").performClick();
        // Without storage permission, the download row first shows a dialog, and its positive
        // button requests the permission with code 4.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, shadowOf(est).getLastRequestedPermission().requestCode);
        shadowOf(est.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, delivering the result for code 4 opens the schedules WebView.
        est.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, est.findViewById(R.id.webViewEst).getVisibility());
        WebView web = selEst(6, 101).findViewById(R.id.webViewEst);  // a ramal without stations opens its page at once
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/buenosaires-mardelplata"));
    }

    @Test
    public void emptyOrUnreadableFavourites() throws Exception {
        write("fav.tra", "[]");
        SelEst est = selEst(-2, 0);
        assertEquals("No hay estaciones favoritas\n", texts(est.findViewById(R.id.linearEstaciones)));
        // The placeholder row starts nothing when clicked.
        row(est, R.id.linearEstaciones, "No hay estaciones favoritas").performClick();
        assertNull(shadowOf(est).getNextStartedActivity());
        // Truncated JSON cannot be read; confirming the dialog that follows rewrites the file to
        // an empty list.
        write("fav.tra", "[{\"estacion\":\"Once\"");
        selEst(-2, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", read("fav.tra"));
    }

    @Test
    public void nearbyWithoutPermissionAsksAndSubteShowsNoBranchAlert() throws Exception {
        SelEst trains = selEst(-1, 0);
        // Declining the location dialog closes the nearby screen.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(trains.isFinishing());
        SelEst subte = selEst(-9, 9);  // the home screen's nearby-subte button leaves selection[1] as it was
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Location for the nearby lists is requested with code 20.
        assertEquals(20, shadowOf(subte).getLastRequestedPermission().requestCode);
        grantLocationAt(-34.6305, -58.3806);
        subte.onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(texts(subte.findViewById(R.id.linearEstaciones)).startsWith("Constitución - Subte -- "));
        // Twenty passes with 50 ms sleeps give at least a second of real time, so a banner fetch
        // would have finished; the banner must still be hidden.
        for (int i = 0; i < 20; i++) waitFor(() -> { Thread.sleep(50); return true; });  // time for a banner fetch
        assertEquals(View.GONE, subte.findViewById(R.id.alertaEstacionesLL).getVisibility());
    }

    @Test
    public void grantedLocationUpdatesStopWhenTheScreenIsLeft() throws Exception {
        SelRamal.selection = new int[]{-1, 0, 0, 0};
        ActivityController<SelEst> nearby = Robolectric.buildActivity(SelEst.class, new Intent(context(), SelEst.class)).setup();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        nearby.pause();  // the permission dialog covers the screen
        grantLocationAt(-34.6305, -58.3806);
        nearby.get().onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        nearby.resume().pause();
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // After resume and pause, no SelEst.LocationUpdater is left registered for GPS updates.
        assertTrue(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).stream().noneMatch(l -> l instanceof SelEst.LocationUpdater));
    }

    @Test
    public void declinedAlertsKeepFilesAndEmptyTopicListStaysClean() throws Exception {
        startFirebase();
        write("ttale.tla", "");  // what unsubscribing the last topic leaves
        SelEst est = selEst(0, 11);
        Switch alerts = est.findViewById(R.id.switch_alerta_sel_est);
        alerts.setChecked(true);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Declining the dialog turns the switch back off and writes no topic file.
        assertFalse(alerts.isChecked());
        assertFalse(context().getFileStreamPath("tren11").exists());
        alerts.setChecked(true);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Starting from an empty list, the first topic is stored with no leading comma.
        assertEquals("tren11,", read("ttale.tla"));
    }

    /** Starts SelEst as its callers do: SelRamal.selection set, then a plain Intent. */
    private static SelEst selEst(int line, int ramal) throws Exception {
        // The branch is placed at both index 1 and index 3, the same layout a favourite click
        // writes.
        SelRamal.selection = new int[]{line, ramal, 0, ramal};
        return (SelEst) start(new Intent(context(), SelEst.class));
    }

    /** Creates the manifest's FirebaseInitProvider, as Android does when the app's process starts. */
    private static void startFirebase() {
        FirebaseApp.clearInstancesForTest();  // the FirebaseApp of an earlier test holds that test's application
        // Creating the provider initialises the default FirebaseApp against the current test
        // application.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    private static void grantLocationAt(double lat, double lng) {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat); here.setLongitude(lng);
        // Only the last-known GPS fix is set; no location updates are delivered.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static void clickDialog(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // One waitFor pass lets the effects of the click run before the test goes on.
        waitFor(() -> true);
    }

    private static int status(Activity ramal, String text) {
        // Reads the resource id of the background on the row's container (the button's parent),
        // for comparison with drawables such as R.drawable.boton_amarillo.
        return shadowOf(((View) row(ramal, R.id.LLaRamal, text).getParent()).getBackground()).getCreatedFromResId();
    }

    /** A list row's button (the rows carry their text as content description). */
    private static View row(Activity activity, int list, String text) {
        ViewGroup rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row is a ViewGroup whose first child is the button carrying the content
            // description.
            View button = ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            if (text.contentEquals(button.getContentDescription())) return button;
        }
        // The failure message lists every row's text, to show what the list held.
        throw new AssertionError("no row " + text + " in " + texts(rows));
    }
}
