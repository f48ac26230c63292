package tra.developers.argentina.transportepublicoargentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** A trip's stops, setting an alarm, the saved alarms and the alarm at work. */
public class AlarmsTest extends AppTest {

    /** The stand-in's trip (alarm.json): Once ... Flores (139, now+240 s, platform 2) ... Castelar (70, local) ... Moreno (278, now+3600 s). */
    private static final long TRIP = 40231871L;
    private static long opened;

    @Test
    public void tripStopsFromAnArrivalRow() throws Exception {
        confAlarm screen = trip(139, 30600L, "A123");
        ListView list = screen.findViewById(R.id.listNot);
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("El tren está en servicio", ((TextView) screen.findViewById(R.id.pgm)).getText().toString());
        assertEquals("Funciona: lunes, martes, miércoles, jueves, viernes", ((TextView) screen.findViewById(R.id.dia)).getText().toString());
        assertEquals("Viaje: 4023 Tren: A123", screen.getSupportActionBar().getSubtitle().toString());
        assertShown("%s HS\nFlores\nAndén 2\n", 240, TimeZone.getDefault(), row(list, 2));
        assertShown("%s HS\nCastelar\nLocal\n", 2100, TimeZone.getDefault(), row(list, 10));
        list.getAdapter().getView(10, null, list).performClick();
        assertEquals(70, SelRamal.selection[2]);
        assertTrue(screen.isFinishing());
        Intent shortId = new Intent(context(), confAlarm.class).putExtra("id", 123L).putExtra("arr", 30600L).putExtra("est", 139);
        assertEquals("Viaje: 123", ((confAlarm) start(shortId)).getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void settingAndRemovingAnAlarm() throws Exception {
        String other = record(293, 1, -1, 140231871L, 5, 27900); // another trip, whose id holds TRIP's digits
        write("confAlarm.v1", "[" + other + "]");
        confAlarm screen = trip(139, 30600L, "");
        ImageView button = screen.findViewById(R.id.fab);
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner destination = find(dialog.getWindow().getDecorView(), Spinner.class);
        assertEquals(13, destination.getCount());
        assertEquals("Floresta", destination.getItemAtPosition(0));
        destination.setSelection(12);
        waitFor(() -> destination.getSelectedItemPosition() == 12);
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(10);
        ((CheckBox) dialog.findViewById(R.id.checkbd1)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[" + other + "," + record(139, 2, 278, TRIP, 10, 30600) + "]", read("confAlarm.v1"));
        assertEquals(R.drawable.alarm_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        waitFor(() -> shows(screen, "Alarma activada, 10 minutos antes"));

        button.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea desactivar la alarma?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> read("confAlarm.v1").equals("[" + other + "]"));
        assertEquals(R.drawable.alarm_add, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savedAlarms() throws Exception {
        write("confAlarm.v1", "[" + record(139, 62, 278, TRIP, 10, 30600) + "," + record(293, 65, -1, 51110022L, 5, 27900) + "]");
        alarmView screen = (alarmView) start(new Intent(context(), alarmView.class)); // as MainSeleccionTren.click10 builds it
        ListView list = screen.findViewById(R.id.contAlarm);
        assertEquals(View.GONE, screen.findViewById(R.id.alarmConf).getVisibility());
        assertEquals("07:45 HS\nDesde Once\n aviso 5 min antes\nDías: Dom, Sáb\n", row(list, 0));
        assertEquals("08:30 HS\nDesde Flores\n hacia Moreno aviso 10 min antes\nDías: Lun, Mar, Mié, Jue, Vie\n", row(list, 1));

        list.getAdapter().getView(0, null, list).performClick();
        Intent trip = shadowOf(screen).getNextStartedActivity();
        assertEquals(confAlarm.class.getName(), trip.getComponent().getClassName());
        assertEquals(51110022L, trip.getLongExtra("id", 0));
        assertEquals(27900L, trip.getLongExtra("arr", 0));
        assertEquals(293, trip.getIntExtra("est", 0));

        screen.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("[]", read("confAlarm.v1"));
    }

    @Test
    public void theAlarmAtWork() throws Exception {
        write("confAlarm.v1", "[" + record(139, 127, 278, TRIP, 10, secondsSinceMidnight() + 240) + ","
                + record(140, 127, 278, 51110022L, 10, secondsSinceMidnight() + 420) + "]");
        opened = System.currentTimeMillis();
        Robolectric.buildService(AlarmReceiver.class, new Intent(context(), AlarmReceiver.class)).create().startCommand(0, 1);
        waitFor(() -> notification(TRIP) != null);
        Notification shown = notification(TRIP);
        assertShown("Parte de Flores hacia Moreno\nLlegarás a Moreno a las %s hs - El tren está en servicio\n"
                + "Arribará en 4 minutos (en servicio)\nParte del andén 2\n\n", 3600, TimeZone.getTimeZone("GMT-3"),
                texts(shown.contentView.apply(context(), new FrameLayout(context()))));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Estacion.class.getName(), tap.getComponent().getClassName());
        assertEquals(139, tap.getIntExtra("datos2", 0));
        waitFor(() -> notification(51110022L) != null); // a second alarm's tap opens its own station
        assertEquals(140, shadowOf(notification(51110022L).contentIntent).getSavedIntent().getIntExtra("datos2", 0));
        waitFor(() -> read("confAlarm.v1").contains("\"diaN\":" + Calendar.getInstance().get(Calendar.DATE)));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertDueAfter(40, opened, next.triggerAtTime / 1000);
        next.operation.send(); // the alarm fires `receiver`, which starts the service again
        waitFor(() -> true);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        new BootCompletedIntentReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        next = alarms.getNextScheduledAlarm();
        assertEquals(receiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theButtonRefusesUntilLoadedAndWithoutDays() throws Exception {
        Intent fromMap = new Intent(context(), confAlarm.class).putExtra("id", TRIP).putExtra("pat", "A123").putExtra("arr", -1L).putExtra("est", 139);
        assertFalse(start(fromMap).findViewById(R.id.fab).isShown()); // trenloc's trains: no arrival time, no button

        write("pagv1", "http://127.0.0.2:"); // no answer yet: the screen keeps asking
        confAlarm screen = (confAlarm) start(new Intent(context(), confAlarm.class).putExtra("id", TRIP).putExtra("arr", 30600L).putExtra("est", 139));
        screen.findViewById(R.id.fab).performClick();
        waitFor(() -> shows(screen, "Espere a que carguen los horarios"));
        write("pagv1", "http://127.0.0.1:");
        waitFor(() -> ((ListView) screen.findViewById(R.id.listNot)).getAdapter() != null);
        screen.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Seleccione los días de la alarma", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(context().getFileStreamPath("confAlarm.v1").exists());
    }

    @Test
    public void recordsNotDueAndUnansweredOnlyScheduleTheNextCheck() throws Exception {
        int today = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        int sinceMidnight = secondsSinceMidnight();
        write("confAlarm.v1", "[" + record(139, 127 & ~today, 278, TRIP, 10, sinceMidnight + 240) + ","
                + record(139, today, 278, 51110022L, 10, sinceMidnight + 1000) + "]");
        long asked = System.currentTimeMillis();
        assertEquals(100 + 40, check() - asked / 1000, 3);
        assertNull(notification(TRIP));
        assertNull(notification(51110022L));

        write("pagv1", "http://127.0.0.2:"); // due now, but no answer: asks again in 20 s
        write("confAlarm.v1", "[" + record(139, 127, 278, TRIP, 10, sinceMidnight + 240) + "]");
        asked = System.currentTimeMillis();
        assertDueAfter(20, asked, check());
        assertNull(notification(TRIP));
    }

    @Test
    @Config(qualifiers = "night")
    public void aDepartedTrainWithoutDestinationAtNight() throws Exception {
        write("confAlarm.v1", "[" + record(293, 127, -1, TRIP, 5, secondsSinceMidnight() - 600) + ","
                + record(139, 127, -1, 77770451L, 5, secondsSinceMidnight() + 45) + "]"); // alarm_7777.json: Flores in 45 s
        check();
        Notification shown = notification(TRIP);
        assertEquals(R.layout.notificacion_dark, shown.contentView.getLayoutId());
        assertEquals("Parte de Once hacia Moreno\n - El tren está en servicio\nPartió (en servicio)\nParte del andén 2\n\n",
                texts(shown.contentView.apply(context(), new FrameLayout(context()))));
        assertEquals("Parte de Flores hacia Moreno\n - El tren está en servicio\nArribará en 1 minutos (en servicio)\nParte del andén 2\n\n",
                texts(notification(77770451L).contentView.apply(context(), new FrameLayout(context()))));
    }

    @Test
    public void anUnreadableListIsOfferedForWiping() throws Exception {
        write("confAlarm.v1", "[{\"est\":139}]");
        start(new Intent(context(), alarmView.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Borrar todas las alarmas", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "[]".equals(read("confAlarm.v1")));
        assertEquals(View.VISIBLE, start(new Intent(context(), alarmView.class)).findViewById(R.id.alarmConf).getVisibility());
    }

    /**
     * Runs AlarmReceiver once (as `receiver` starts it) and returns the time of the check it schedules, in epoch seconds.
     * It waits for the service to stop, as the service rewrites confAlarm.v1 after it schedules the check.
     */
    private static long check() throws Exception {
        AlarmReceiver service = Robolectric.buildService(AlarmReceiver.class, new Intent(context(), AlarmReceiver.class)).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] next = new ShadowAlarmManager.ScheduledAlarm[1];
        waitFor(() -> (next[0] = alarms.getNextScheduledAlarm()) != null);
        return next[0].triggerAtTime / 1000;
    }

    /** The arrival notification posted for a trip (AlarmReceiver's id: trip id / 10), or null. */
    private static Notification notification(long trip) {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) trip / 10);
    }

    /**
     * The check at `at` (epoch s) is `delay` s after the service read its clock, which it did between
     * `from` (epoch ms) and now: on a busy machine the service may run seconds after it is started.
     */
    private static void assertDueAfter(int delay, long from, long at) {
        long now = System.currentTimeMillis();
        assertTrue(at + " is not " + delay + " s after a moment between " + from / 1000 + " and " + now / 1000,
                at >= from / 1000 + delay && at <= now / 1000 + delay);
    }

    /** A record of confAlarm.v1 as confAlarm writes it. */
    private static String record(int est, int dias, int dest, long id, int minAnt, long arr) {
        return "{\"est\":" + est + ",\"dias\":" + dias + ",\"dest\":" + dest + ",\"id\":" + id + ",\"min_ant\":" + minAnt + ",\"arr\":" + arr + "}";
    }

    private static int secondsSinceMidnight() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    /** Lets the main looper's clock run (a snackbar shows after a layout pass) and looks for the text. */
    private static boolean shows(Activity screen, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(screen.getWindow().getDecorView()).contains(text);
    }

    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Opens confAlarm with the Intent Estacion.setearAlarma builds and waits for the trip's stops. */
    private static confAlarm trip(int station, long arr, String pat) throws Exception {
        Intent intent = new Intent(context(), confAlarm.class).putExtra("id", TRIP).putExtra("arr", arr)
                .putExtra("est", station).putExtra("pat", pat).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        opened = System.currentTimeMillis();
        confAlarm screen = (confAlarm) start(intent);
        ListView list = screen.findViewById(R.id.listNot);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /** expected holds %s for the clock time `seconds` after the server's now, which lies between `opened` and now. */
    private static void assertShown(String expected, int seconds, TimeZone zone, String actual) {
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        clock.setTimeZone(zone);
        String early = String.format(expected, clock.format(opened + seconds * 1000L));
        assertEquals(actual.equals(early) ? early : String.format(expected, clock.format(System.currentTimeMillis() + seconds * 1000L)), actual);
    }
}
