/*
 * Robolectric tests of the configuracion screen, the information page, the Noticias list and push
 * messages handled by fcm_service. Settings are checked through the app's private files using the
 * read and write helpers, and each screen a button or drawer item opens is followed by taking the
 * next started Intent with next() or open(). push() builds a RemoteMessage bundle and hands it to
 * a newly created service, so each notification is read back by its numeric id. The expected news
 * text depends on the wall clock, so it is computed for the times just before and just after the
 * fetch.
 */
package tra.developers.argentina.transportepublicoargentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Settings, information, news and push messages. */
public class SettingsNewsTest extends AppTest {

    /** Settings from the options menu and the drawer: each control writes its file, shows it again, the theme recreates the screen. */
    @Test
    public void settingsWriteShowAndTheme() throws Exception {
        Activity main = main();
        write("confRestante", ""); // an empty setting file (a failed write) reads as the default
        // The menu item only starts an Intent; open() takes it and builds the configuracion screen
        // from it.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        configuracion conf = open(main).get();
        ((Switch) conf.findViewById(R.id.switchFormato)).performClick();
        ((Switch) conf.findViewById(R.id.switchArrivos)).performClick();
        ((Switch) conf.findViewById(R.id.switchPantalla)).performClick();
        ((Spinner) conf.findViewById(R.id.spinn4)).setSelection(0);
        ((Spinner) conf.findViewById(R.id.spinnmap)).setSelection(10);
        // The spinners store their item text, not their position: index 10 of spinnmap is written
        // as "14" and index 0 of spinn4 as "3", the same values the reopened screen shows
        // selected.
        waitFor(() -> "14".equals(read("cantest.tr")) && "3".equals(read("cantDatos")));
        // The files do not share one polarity. switchFormato and switchPantalla are checked after
        // the click yet store "falso", while switchArrivos stores "verdadero".
        assertEquals("falso verdadero falso", read("confRestante") + " " + read("viejo") + " " + read("pantalla"));

        drawer(main, R.id.nav_conf);
        ActivityController<configuracion> again = open(main);
        final configuracion shown = again.get();
        // One waitFor pass lets queued work run before the reopened controls are read.
        waitFor(() -> true);
        assertTrue(((Switch) shown.findViewById(R.id.switchFormato)).isChecked());
        assertTrue(((Switch) shown.findViewById(R.id.switchArrivos)).isChecked());
        assertTrue(((Switch) shown.findViewById(R.id.switchPantalla)).isChecked());
        assertEquals("3", ((Spinner) shown.findViewById(R.id.spinn4)).getSelectedItem());
        assertEquals("14", ((Spinner) shown.findViewById(R.id.spinnmap)).getSelectedItem());
        // No theme has been stored yet, so the screen still uses the light theme.
        assertEquals("light", ThemeManager.getThemeName(shown));

        ((Spinner) shown.findViewById(R.id.spinmodoosc)).setSelection(0);
        // Index 0 of spinmodoosc forces dark mode and recreates the activity, so the controller
        // returns a new instance. The wait compares instances by identity, not by equality.
        waitFor(() -> again.get() != shown);
        assertEquals("dark", read("temausado.bin"));
        assertEquals("dark", ThemeManager.getThemeName(again.get()));
        assertEquals("Forzar modo oscuro", ((Spinner) again.get().findViewById(R.id.spinmodoosc)).getSelectedItem());

        drawer(main, R.id.nav_gallery);
        // The stored theme applies beyond settings: the news screen opened next is dark as well.
        assertEquals("dark", ThemeManager.getThemeName(next(main)));
    }

    /** Information from the drawer: the page, and its button's mail chooser. */
    @Test
    public void informationPageAndMail() throws Exception {
        Activity main = main();
        drawer(main, R.id.nav_manage);
        Activity info = next(main);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Informacion\nHorarios, arribos en vivo y alertas"));
        info.findViewById(R.id.fab).performClick();
        // The fab starts a chooser that wraps an ACTION_SENDTO mail intent with a mailto address
        // and a subject.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto: contact@example.com", mail.getDataString());
        assertEquals("Contacto ARTRA", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** News from the drawer: every item of the answer as a card, newest first, with its time. */
    @Test
    public void newsNewestFirst() throws Exception {
        Activity main = main();
        // Times are in seconds, the unit hhmm() expects.
        long before = System.currentTimeMillis() / 1000;
        drawer(main, R.id.nav_gallery);
        final Activity news = next(main);
        waitFor(() -> texts(news.findViewById(R.id.noticias_list)).contains("Subte: Línea E"));
        long after = System.currentTimeMillis() / 1000;
        String shown = texts(news.findViewById(R.id.noticias_list));
        // The card times are relative to the fetch, so if a minute boundary passes during the
        // wait, only one of the two computed texts matches.
        assertTrue(shown, shown.equals(news(before)) || shown.equals(news(after)));
    }

    /** A push message: a notification with its title and text, opening the splash with click_action, which opens the news. */
    @Test
    public void pushOpensSplashThatFollowsTheAction() throws Exception {
        push("m7", "Noticias nuevas", "Mirá las novedades", "noticias", "hola");
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is taken from the digits of the message id: "m7" gives 7, and "m8"
        // below gives 8.
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Noticias nuevas", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mirá las novedades", shown.extras.getString(Notification.EXTRA_TEXT));
        // The content intent targets the splash, carrying click_action and texto from the message
        // data.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("noticias", open.getStringExtra("click_action"));
        assertEquals("hola", open.getStringExtra("texto"));
        push("m8", "Para compartir", "Compartí la app", "compartir", "Compartí esto"); // a second message keeps its own action
        Intent second = shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntent();
        assertEquals("compartir Compartí esto", second.getStringExtra("click_action") + " " + second.getStringExtra("texto"));
        Activity splash = start(open);
        // The splash follows click_action "noticias" to the Noticias screen and finishes itself.
        assertTrue(next(splash) instanceof Noticias);
        assertTrue(splash.isFinishing());
    }

    /** Settings with no files show the defaults; a stored theme shows without recreating the screen over and over. */
    @Test
    public void settingsDefaultsAndStoredTheme() throws Exception {
        // No settings files exist here, so every control shows its default: 5, 8 and
        // "Predeterminado sistema".
        configuracion conf = Robolectric.buildActivity(configuracion.class).setup().get();
        waitFor(() -> true);
        assertFalse(((Switch) conf.findViewById(R.id.switchFormato)).isChecked());
        assertFalse(((Switch) conf.findViewById(R.id.switchArrivos)).isChecked());
        assertFalse(((Switch) conf.findViewById(R.id.switchPantalla)).isChecked());
        assertEquals("5", ((Spinner) conf.findViewById(R.id.spinn4)).getSelectedItem());
        assertEquals("8", ((Spinner) conf.findViewById(R.id.spinnmap)).getSelectedItem());
        assertEquals("Predeterminado sistema", ((Spinner) conf.findViewById(R.id.spinmodoosc)).getSelectedItem());

        write("temausado.bin", "dark");
        ActivityController<configuracion> dark = Robolectric.buildActivity(configuracion.class).setup();
        final configuracion first = dark.get();
        waitFor(() -> true);
        // The same instance after the wait shows that applying a stored theme at start does not
        // recreate the screen again.
        assertSame(first, dark.get());
        assertEquals("dark", ThemeManager.getThemeName(first));
        assertEquals("Forzar modo oscuro", ((Spinner) first.findViewById(R.id.spinmodoosc)).getSelectedItem());
    }

    /** News with no answer, and with an answer that is not a list: the error text, no progress bar. */
    @Test
    public void newsErrors() throws Exception {
        write("pagv1", "http://127.0.0.1:1"); // port 19090: nothing listens
        // With nothing answering at the stored base, the list shows only the error line and the
        // progress bar is hidden.
        final Activity none = start(new Intent(context(), Noticias.class));
        waitFor(() -> texts(none.findViewById(R.id.noticias_list)).equals("Error al cargar, verifique su conexion\n"));
        assertEquals(View.GONE, none.findViewById(R.id.prog_bar_not).getVisibility());
        // the path becomes a query string, so the stand-in answers /tren/no/ale:011 (an object)
        write("pagv1", "http://127.0.0.1:9090/tren/no/ale:011?");
        final Activity bad = start(new Intent(context(), Noticias.class));
        // An answer that parses but is not a list gives the same error text as no answer at all.
        waitFor(() -> texts(bad.findViewById(R.id.noticias_list)).equals("Error al cargar, verifique su conexion\n"));
    }

    /** A message id without digits posts notification 0; "share" with texto makes the splash share that text. */
    @Test
    public void pushIdsAndShare() throws Exception {
        push("abc", "B", "b", "share", "Compartí esto");
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // "abc" has no digits, so the notification is posted under id 0.
        Notification share = shadowOf(manager).getNotification(0);
        assertEquals("B", share.extras.getString(Notification.EXTRA_TITLE));
        Activity splash = start(shadowOf(share.contentIntent).getSavedIntent());
        waitFor(splash::isFinishing); // the normal launch goes on after the chooser
        Intent chooser;
        // The splash also starts other screens, so started intents are drained in order until the
        // chooser appears.
        do {
            chooser = shadowOf(splash).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        assertEquals("Compartí esto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Bundle dataOnly = new Bundle(); // a message without a notification part shows nothing
        dataOnly.putString("google.message_id", "m9");
        dataOnly.putString("click_action", "noticias");
        Robolectric.buildService(fcm_service.class).create().get().onMessageReceived(new RemoteMessage(dataOnly));
        // Without the "gcm.n.e" flag the message has no notification part, so no notification 9 is
        // posted.
        assertEquals(null, shadowOf(manager).getNotification(9));
    }

    private static void push(String id, String title, String body, String action, String texto) throws Exception {
        // "google.message_id" sets the message id, and "gcm.n.e" set to "1" marks the bundle as
        // carrying a notification built from the gcm.notification.* title and body. The other keys
        // stay as plain data.
        Bundle data = new Bundle();
        data.putString("google.message_id", id);
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", body);
        data.putString("click_action", action);
        data.putString("texto", texto);
        // Each message is delivered to a freshly created service instance.
        Robolectric.buildService(fcm_service.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static Activity main() throws Exception {
        // The main screen is always built with primerav6 already holding "verdadero".
        write("primerav6", "verdadero");
        return Robolectric.buildActivity(MainSeleccionTren.class).setup().get();
    }

    private static void drawer(Activity main, int item) {
        // Calls the activity's drawer listener directly with the menu item, as a tap would,
        // without opening the drawer.
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((MainSeleccionTren) main).onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /** The next screen as next() opens it, keeping its controller (for recreate). */
    private static ActivityController<configuracion> open(Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(configuracion.class.getName(), intent[0].getComponent().getClassName());
        // The controller is returned, not the activity, so a test can see whether a theme change
        // recreated the screen.
        return Robolectric.buildActivity(configuracion.class, intent[0]).setup();
    }

    /** The cards of stubs/server/data/9090/tren/no/noticias_total.json, newest first, as fetched at now. */
    private static String news(long now) {
        // The three cards are 600, 7200 and 172800 seconds old, that is ten minutes, two hours and
        // two days before now.
        return "Subte: Línea E\nLa Línea E funciona con servicio interrumpido entre Bolívar y Jujuy.\n" + hhmm(now - 600)
                + "\nObras en la Línea Roca\nDurante el fin de semana habrá servicio limitado entre Berazategui y La Plata.\n" + hhmm(now - 7200)
                + "\nNuevos horarios en la Línea Sarmiento\nDesde el lunes rigen nuevos horarios en el ramal Once - Moreno.\n" + hhmm(now - 172800) + "\n";
    }

    private static String hhmm(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM");
        // A fixed GMT-3 zone keeps the text independent of the machine's zone; for example,
        // seconds 0 formats as "21:00 31/12".
        format.setTimeZone(TimeZone.getTimeZone("GMT-3"));
        return format.format(new Date(seconds * 1000));
    }
}
