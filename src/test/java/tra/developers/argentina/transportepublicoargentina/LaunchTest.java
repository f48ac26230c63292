/*
 * Drives the launch path and the home screen under Robolectric. It covers the splash activity's
 * routing by first-run state and notification extras, its remote-config, topic and alarm work, and
 * the intro slides. On MainSeleccionTren it covers the status colours, alerts, search, the
 * nearest-station card, dialogs and the drawer. Tests set state by writing the app's small files
 * before building activities and check it with read() afterwards. Started intents come off the
 * application's single list through started() and opened(), so each test takes them in order. The
 * remote-config answer is a JSON file named by a system property, which the @After method clears.
 */
package tra.developers.argentina.transportepublicoargentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Launch, intro and the home screen. */
public class LaunchTest extends AppTest {
    /**
     * Background colours the home screen gives lines, compared as ARGB ints through colour().
     */
    private static final int YELLOW = 0xFFF9A825, RED = 0xFFE53935;
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * On a first run the splash waits 400, writes the intro flag and opens the intro. SKIP opens
     * the main screen, the sixth NEXT asks for location, and DONE leads to MainSeleccionTren. A
     * later run has no delay and goes straight to the main screen.
     */
    @Test
    public void firstRunShowsTheIntroAndLaterRunsTheMainScreen() throws Exception {
        SplashScreenActivity splash = splash(new Intent());
        assertEquals(400, splash.delay);
        Activity intro = next(splash);
        // The splash records that the intro was shown.
        assertEquals("true", read("inicio_introd.bool"));
        View slides = intro.getWindow().getDecorView();
        // SKIP opens the main screen; the intro's slides are clicked further below to reach the
        // permission request.
        click(slides, "SKIP");
        assertEquals("MainSeleccionTren", opened());
        for (int i = 0; i < 6; i++) click(slides, "NEXT"); // the sixth leaves the location slide
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(shadowOf(intro).getLastRequestedPermission().requestedPermissions));
        // The grant is delivered by hand because Robolectric does not answer permission requests.
        intro.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        click(slides, "DONE");
        assertTrue(next(intro) instanceof MainSeleccionTren);
        // With this value stored, the next splash has a delay of 0 and skips the intro.
        write("pantalla", "falso");
        SplashScreenActivity again = splash(new Intent());
        assertEquals(0, again.delay);
        assertEquals("MainSeleccionTren", opened());
    }

    /**
     * Each click_action extra opens its target and finishes the splash; "compartir" wraps its text
     * in a chooser and then goes on to the intro. The app also publishes a pinned shortcut to the
     * bus map and a dynamic nearby-stations shortcut.
     */
    @Test
    public void splashExtrasAndShortcutsOpenTheirScreens() throws Exception {
        Activity insta = splash(new Intent().putExtra("click_action", "insta"));
        assertEquals("http://instagram.com/_u/sample.profile", opened());
        Activity app = splash(new Intent().putExtra("click_action", "app"));
        assertEquals("market://details?id=" + context().getPackageName(), opened());
        Activity news = splash(new Intent().putExtra("click_action", "noticias"));
        assertEquals("Noticias", opened());
        assertTrue(insta.isFinishing() && app.isFinishing() && news.isFinishing());
        Activity share = splash(new Intent().putExtra("click_action", "compartir").putExtra("texto", "Hola"));
        // The share goes through a chooser whose inner intent carries the text extra.
        assertEquals("Hola", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("IntroActivity", opened()); // then the launch goes on
        ShortcutManager shortcuts = context().getSystemService(ShortcutManager.class);
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("map_colectivos", pinned.getId());
        // The shortcut's intent at index 1 is the screen it opens, with the intent at index 0
        // below it in the back stack.
        assertEquals(mapa_bondi.class.getName(), pinned.getIntents()[1].getComponent().getClassName());
        Intent nearby = null;
        // nearby stays null unless a dynamic shortcut with this id exists.
        for (ShortcutInfo s : shortcuts.getDynamicShortcuts()) if (s.getId().equals("estaciones_cercanas")) nearby = s.getIntents()[1];
        grantLocationAt(-34.6301709, -58.3805834);
        Activity stations = start(nearby);
        // The fix is placed at the station itself, so the list names it at 0 metros.
        waitFor(() -> texts(stations.getWindow().getDecorView()).contains("Plaza Constitución -- 0 metros"));
    }

    /**
     * The splash resubscribes stored topics, starts the alarm service and stores the remote
     * values.
     */
    @Test
    public void splashResubscribesTopicsStartsAlarmsAndStoresRemoteConfig() throws Exception {
        FirebaseApp.clearInstancesForTest(); // earlier splashes initialised it with their own application
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context().getPackageName() + ".firebaseinitprovider"); // as at process start
        // The stored topic list is comma separated, and the last assertion shows only alpha and
        // beta are resubscribed.
        write("ttale.tla", "alpha,beta,gamma");
        remoteConfig("{\"pagina\":\"http://127.0.0.1:\",\"version\":\"7\",\"bloq_version\":\"3\"}");
        splash(new Intent());
        // bloq is written from bloq_version, and ver and pagv1 from version and pagina.
        waitFor(() -> "3".equals(read("bloq")));
        assertEquals("7 http://127.0.0.1:", read("ver") + " " + read("pagv1"));
        // A started service is awaited before it is checked to be AlarmReceiver.
        waitFor(() -> shadowOf((Application) context()).peekNextStartedService() != null);
        assertEquals(AlarmReceiver.class.getName(), shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());
        String topics = context().getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        assertTrue(topics, topics.contains("S!alpha") && topics.contains("S!beta") && !topics.contains("gamma")); // Firebase's pending subscriptions
    }

    /**
     * An answer without bloq_version updates ver but leaves the stored bloq. A failed fetch
     * changes neither ver nor bloq.
     */
    @Test
    public void remoteConfigWithoutBloqVersionOrWithoutAnswerKeepsTheStoredBlock() throws Exception {
        write("ver", "5"); write("bloq", "2");
        remoteConfig("{\"pagina\":\"http://127.0.0.1:\",\"version\":\"6\"}");
        splash(new Intent());
        // Takes the splash's started activity off the list, so it does not get in the way of later
        // started() calls.
        opened();
        waitFor(() -> "6".equals(read("ver")));
        assertEquals("2", read("bloq"));
        System.setProperty("remoteconfig.file", "/nonexistent/remote-config.json"); // the fetch fails
        write("ver", "5");
        splash(new Intent());
        opened();
        // The short real sleep and the idle give the failing fetch time to finish before nothing
        // is found changed.
        Thread.sleep(100);
        waitFor(() -> true);
        assertEquals("5 2", read("ver") + " " + read("bloq"));
    }

    /**
     * The home screen shows tabs and status colours. Its lines open SelRamal or SelEst with their
     * selection, the bus and service cards open their screens, the alerts list in order, and each
     * drawer item and the settings menu open their target.
     */
    @Test
    public void homeScreenShowsServerLevelsAndAlertsAndOpensEachScreen() throws Exception {
        MainSeleccionTren main = main();
        assertEquals("Trenes\nSubtes\nColectivos\nServicios\nAlertas\n", texts(main.findViewById(R.id.tablayout)));
        assertEquals(YELLOW, colour(MainSeleccionTren.vatren.findViewById(R.id.linea0)));
        assertEquals(RED, colour(MainSeleccionTren.vatren.findViewById(R.id.linea3)));
        assertEquals(RED, colour((View) find(MainSeleccionTren.subteView, Button.class, "Linea E").getParent()));
        assertEquals(YELLOW, colour((View) find(MainSeleccionTren.subteView, Button.class, "Linea B").getParent()));
        click(MainSeleccionTren.vatren, "Línea Mitre");
        // The line's click stores its value in SelRamal.selection before opening the next screen.
        assertEquals("SelRamal 3", opened() + " " + SelRamal.selection[0]);
        click(MainSeleccionTren.subteView, "Linea B");
        assertEquals("SelEst 10001", opened() + " " + SelRamal.selection[1]);
        ViewPager tabs = main.findViewById(R.id.viewpager);
        // Tab 2 shows the bus card; waitFor(() -> true) only idles until the page is laid out.
        tabs.setCurrentItem(2, false);
        waitFor(() -> true);
        click(main.getWindow().getDecorView(), "Mapa de colectivos");
        assertEquals("mapa_bondi", opened());
        click(MainSeleccionTren.servicesLayout, "Ecobici");
        // Each service card passes its own number in the "servicio" extra.
        assertEquals(7, started().getIntExtra("servicio", 0));
        tabs.setCurrentItem(4, false);
        waitFor(() -> true);
        assertEquals("Linea Roca\nPlaza Constitución - La Plata\nDemoras de hasta 15 minutos por trabajos en vía entre Berazategui y La Plata.\n"
                + "Linea Mitre\nRetiro - J.L. Suárez\nServicio interrumpido entre San Martín y J.L. Suárez.\nSe recomienda tomar el ramal Mitre.\n"
                + "Linea B\nJuan Manuel de Rosas - Leandro N. Alem\nServicio con demoras por una formación averiada.\n"
                + "Linea E\nBolivar - Plaza de los Virreyes Eva Perón\nServicio interrumpido entre Bolívar y Jujuy.\n"
                + "PM-Civico\nSaguier - Centro cívico\nServicio limitado entre Saguier y Centro Cívico.\n", texts(MainSeleccionTren.alertLayout));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        StringBuilder got = new StringBuilder();
        // Each menu item's opened target is appended in this order, so the expected string lists
        // them in the same order.
        for (int id : new int[]{R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_manage, R.id.nav_share, R.id.nav_conf, R.id.instangram, R.id.sugere, R.id.call}) {
            drawer.getMenu().performIdentifierAction(id, 0);
            got.append(opened()).append(' ');
        }
        assertEquals("Noticias SelEst informacion android.intent.action.SEND configuracion http://instagram.com/_u/cuenta.ejemplo "
                + "android.intent.action.SENDTO tel:0800-222-8736 ", got.toString());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals("configuracion", opened());
    }

    /**
     * With no status data the lines keep the theme's plain button colour, and the nearest-subway
     * button opens SelEst.
     */
    @Test
    public void withoutStatusDataTheLinesArePlainAndNearestSubwayOpensNearbyStations() throws Exception {
        // The pagv1 address points at port 1 so the status fetch fails; the flags skip the theme
        // and location questions.
        write("pagv1", "http://127.0.0.1:1"); write("ins", "verdadero"); write("primerav6", "verdadero"); write("pregunto-ubic.ini", "true");
        MainSeleccionTren.alertsJS = ""; // nothing listens on 19090
        MainSeleccionTren main = Robolectric.buildActivity(MainSeleccionTren.class).setup().get();
        // Gives the failing fetch real time to finish before the colours are checked.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals("", MainSeleccionTren.alertsJS);
        int plain = ThemeManager.getThemeColor(MainSeleccionTren.vatren.getContext(), R.attr.mybutton);
        assertEquals(plain, colour(MainSeleccionTren.vatren.findViewById(R.id.linea0)));
        assertEquals(plain, colour((View) find(MainSeleccionTren.subteView, Button.class, "Linea B").getParent()));
        click(MainSeleccionTren.subteView, "Estacion cercana");
        // Nearest station stores -9 in selection[0] before opening SelEst.
        assertEquals("SelEst -9", opened() + " " + SelRamal.selection[0]);
    }

    /**
     * Search shows up to twenty matching stations and opens a result's arrivals. A query with no
     * match shows one row that opens nothing.
     */
    @Test
    public void searchListsUpToTwentyMatchingStationsAndOpensTheirArrivals() throws Exception {
        MainSeleccionTren main = main();
        ViewGroup results = main.findViewById(R.id.LLaRamal1);
        // A single letter matches many stations; the count shows the cap of 20 rows, with a
        // divider between each pair.
        type(main.searchView, "s");
        assertEquals(20 + 19, results.getChildCount()); // rows and the dividers between them
        type(main.searchView, "CONSTITUCIÓN");
        // The upper-case, accented query matches both the train station and the subway one.
        assertEquals("Plaza Constitución\nConstitución - Subte\n", texts(results));
        // The tab pager is hidden while results are shown.
        assertEquals(View.GONE, main.findViewById(R.id.viewpager).getVisibility());
        click(results, "Plaza Constitución");
        Activity arrivals = next(main);
        assertEquals(93, SelRamal.selection[2]);
        waitFor(() -> texts(arrivals.getWindow().getDecorView()).contains("pat: CSR 2203"));
        type(main.searchView, "zzq");
        assertEquals("No se encontraron estaciones\n", texts(results));
        click(results, "No se encontraron estaciones");
        waitFor(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity()); // the row opens nothing
    }

    /**
     * The card stays hidden until location is granted through the dialog with request code 20. It
     * then names the nearest station and opens its arrivals, and a new fix updates the name and
     * the selection.
     */
    @Test
    public void nearestStationCardAsksForLocationThenNamesTheStationAndOpensItsArrivals() throws Exception {
        write("ins", ""); write("primerav6", "verdadero"); write("pregunto-ubic.ini", ""); // empty flags (a failed write) read as unset
        MainSeleccionTren main = Robolectric.buildActivity(MainSeleccionTren.class).setup().get();
        assertEquals(View.GONE, MainSeleccionTren.vatren.findViewById(R.id.estCercanafram).getVisibility());
        press(dialog("Acceso a la ubicación"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(20, shadowOf(main).getLastRequestedPermission().requestCode);
        grantLocationAt(-34.6301709, -58.3805834);
        main.onRequestPermissionsResult(20, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // The last known fix lies at the station, so it is named at once.
        assertEquals("Plaza Constitución", ((TextView) MainSeleccionTren.vatren.findViewById(R.id.estCercanaTXT)).getText().toString());
        MainSeleccionTren.vatren.findViewById(R.id.estCercanafram).performClick();
        Activity arrivals = next(main);
        assertEquals("[0, 0, 93, 0]", Arrays.toString(SelRamal.selection));
        waitFor(() -> texts(arrivals.getWindow().getDecorView()).contains("pat: CSR 2203"));
        locate(-34.4860, -58.7245); // a fresh fix: Grand Bourg, Belgrano Norte, whose id 113 is also Diagonal 73's
        waitFor(() -> ((TextView) MainSeleccionTren.vatren.findViewById(R.id.estCercanaTXT)).getText().toString().equals("Grand Bourg"));
        MainSeleccionTren.vatren.findViewById(R.id.estCercanafram).performClick();
        next(main);
        // selection[1] carries 61, so station 113 resolves to the one on the nearer line and not
        // to the other station with the same id.
        assertEquals("[0, 61, 113, 0]", Arrays.toString(SelRamal.selection));
    }

    /**
     * Choosing the dark theme recreates the activity with DarkTheme. bloq 2 shows a block that
     * cannot be cancelled and finishes the app. bloq 1 with ver 2 only suggests an update, and
     * contaOp 20 brings the rating prompt, whose yes opens the store and raises the count to 21.
     */
    @Test
    public void themeDialogVersionBlockUpdateSuggestionAndRatingPrompt() throws Exception {
        write("ins", "verdadero"); write("pregunto-ubic.ini", "true");
        ActivityController<MainSeleccionTren> first = Robolectric.buildActivity(MainSeleccionTren.class).setup();
        MainSeleccionTren themed = first.get();
        // Spinner position 0 selects the dark theme.
        find(dialog("Agregamos el modo oscuro a la APP!").getWindow().getDecorView(), Spinner.class, null).setSelection(0);
        waitFor(() -> first.get() != themed); // recreated
        assertEquals("dark", read("temausado.bin"));
        assertEquals(R.style.DarkTheme, ThemeManager.themeRes);
        write("bloq", "2");
        MainSeleccionTren blocked = Robolectric.buildActivity(MainSeleccionTren.class).setup().get();
        AlertDialog block = dialog("Actualize la aplicación");
        assertTrue(shadowOf(block).getMessage().toString().startsWith("Lamentamos informarle"));
        block.onBackPressed();
        // Back does not close the block dialog, and the dialog is not cancelable.
        assertTrue(block.isShowing() && !shadowOf(block).isCancelable());
        press(block, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(blocked.isFinishing());
        write("bloq", "1"); write("ver", "2"); write("contaOp", "20");
        Robolectric.buildActivity(MainSeleccionTren.class).setup();
        assertTrue(shadowOf(dialog("Actualize la aplicación")).getMessage().toString().startsWith("Por favor considere actualizar"));
        press(dialog("Calificar app"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + context().getPackageName(), opened());
        // Rating records "ok" and the open counter moves from 20 to 21.
        assertEquals("ok 21", read("califico") + " " + read("contaOp"));
    }

    @After
    public void defaultRemoteConfig() {
        // Clears the property so later tests fall back to the default remote-config answer.
        System.clearProperty("remoteconfig.file");
    }

    private static SplashScreenActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** The home screen of a later run (theme chosen, location asked for before), once it has the server's status. */
    private static MainSeleccionTren main() throws Exception {
        // Sets the flags so that neither the theme question nor the location question appears,
        // then waits until the status fetch fills alertsJS.
        write("ins", "verdadero"); write("primerav6", "verdadero"); write("pregunto-ubic.ini", "true");
        MainSeleccionTren.alertsJS = "";
        MainSeleccionTren main = Robolectric.buildActivity(MainSeleccionTren.class).setup().get();
        waitFor(() -> !MainSeleccionTren.alertsJS.equals(""));
        return main;
    }

    private static void grantLocationAt(double lat, double lon) {
        // Sets a last known GPS fix at the given point and grants fine location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat); fix.setLongitude(lon);
        shadowOf(context().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf((Application) context()).grantPermissions(LOCATION);
    }

    /** The remote-config stand-in's answer for this test. */
    private static void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        // The file is removed when the JVM exits; the property points the remote-config read at
        // it.
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    private static void type(SearchView search, String text) {
        // Clears the query, then types it one character at a time without submitting, so the
        // listener sees every prefix as when typing.
        search.setQuery("", false);
        for (int i = 1; i <= text.length(); i++) search.setQuery(text.substring(0, i), false);
    }

    /** The next activity intent started (Robolectric keeps one list for the app). */
    private static Intent started() throws Exception {
        // Waits until an activity start is queued, then removes it from the application's list.
        waitFor(() -> shadowOf((Application) context()).peekNextStartedActivity() != null);
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    /** What the activity opens next: the screen's class, else the action (a chooser's inner one) or the address. */
    private static String opened() throws Exception {
        Intent i = started();
        // Component names are shortened and stripped of their leading dot, so the result is the
        // class name, e.g. "SelEst".
        if (i.getComponent() != null) return i.getComponent().getShortClassName().replaceFirst("^\\.", "");
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction();
        return i.getDataString();
    }

    /** The newest shown dialog with that title. */
    private static AlertDialog dialog(String title) throws Exception {
        waitFor(() -> true);
        // Scans from the newest dialog so that the latest showing one with the title wins;
        // otherwise an AssertionError names the title.
        for (int n = ShadowDialog.getShownDialogs().size() - 1; n >= 0; n--) {
            Dialog d = ShadowDialog.getShownDialogs().get(n);
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog " + title);
    }

    private static void press(AlertDialog dialog, int button) throws Exception {
        // After the click, waitFor(() -> true) lets the click's effects run.
        dialog.getButton(button).performClick();
        waitFor(() -> true);
    }

    private static int colour(View v) {
        // Other background types fail with ClassCastException.
        return v.getBackground() instanceof GradientDrawable ? ((GradientDrawable) v.getBackground()).getColor().getDefaultColor() : ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Clicks what the user taps to reach the text: its clickable ancestor, or the button laid over it. */
    private static void click(View root, String text) {
        // Climbs from the found text view toward the root and clicks the first ancestor that has a
        // listener. If an ancestor has none, a sibling Button that accepts the click is used
        // instead.
        for (View at = find(root, TextView.class, text); at != null; at = (View) at.getParent()) {
            if (at.hasOnClickListeners()) { at.performClick(); return; }
            ViewGroup parent = (ViewGroup) at.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof Button && parent.getChildAt(i).performClick()) return;
            }
        }
    }

    /** The first shown view of the type whose text or description is the text (any, for null). */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Matches on the content description or, for TextViews, on the text. Views that are not
        // shown are skipped, and a null text matches any view of the type.
        if (type.isInstance(view) && view.isShown() && (text == null || text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
