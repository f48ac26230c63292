package tra.developers.argentina.transportepublicoargentina;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Estacion extends AppCompatActivity {
    /**
     * Static copy of the application context, set in setValues; establecerAlarma and setearAlarma
     * are static and reach resources and startActivity through it, so they only work after
     * setValues has run at least once.
     */
    private static Context context;
    /**
     * When true, future arrivals are shown as whole minutes remaining; when false, as an HH:mm
     * clock time in GMT-3. onResume reads it from the "confRestante" file, defaulting to true.
     */
    public static boolean timesOn;
    /**
     * Set by establecerAlarma and cleared in onResume; onPause checks it so a screen opened from a
     * widget or shortcut is not closed after an alarm was requested from it.
     */
    public static boolean alarmActivated;
    private static ArrivalAdapter adaptador;
    /**
     * Shared mode state: which kind of stop is shown, whether old table mode is on, and whether
     * the polling loops may keep running.
     */
    static Settings s = new Settings();
    /**
     * Subway station ids whose descending text and next-train line setValues hides; the list ends
     * at the -1 sentinel, which the lookup loops need in order to stop.
     */
    public static int[] estacionesNoDesc = new int[]{1094, 1059, 1077, 1103, 1164, 1134, -1};
    /**
     * Subway station ids whose ascending text and next-train line setValues hides, ending at the
     * -1 sentinel.
     */
    public static int[] estacionesNoAsc = new int[]{1102, 1076, 1093, 1118, 1129, 1163, 1133, -1};
    Spinner desRam;
    ArrayList<StopInfo> items;
    String paradaId;
    private Menu menu;
    public long refreshDelay;
    public int fallas = 0;
    public boolean isBuild = false;
    StopViews stopViews = new StopViews();
    ArrivalData arrivalData = new ArrivalData();
    ArrivalFlags flags = new ArrivalFlags();
    boolean refreshing = false;
    Handler handlerRefresh = new Handler();
    Handler handlerTimes = new Handler();
    Timer timer;
    InfoViews infoViews = new InfoViews();
    public boolean fromWidget = false;
    public String serviceInfoA = "";
    public String serviceInfoB = "";
    public String serviceInfoC = "-";
    public boolean actualizado = false;
    public boolean subteActualizado = false;
    public int frecuenciaSubte = 0;
    /**
     * Up to ten arrival times per direction from fetchSubte, as epoch seconds; column 0 holds the
     * "De" list and column 1 the "As" list, and updateInfoViews reads only row 0.
     */
    public long[][] arribosSubte = new long[10][2];
    /**
     * Matching "pg" values for arribosSubte; a value of 1 in row 0 adds the _programado label in
     * updateInfoViews.
     */
    public int[][] programadosSubte = new int[10][2];
    /**
     * Holds the "res", "exp" and "col" strings of the last subway alert; updateInfoViews shows
     * index 1 as text on a background parsed from index 2, and leaves the header alone while index
     * 2 is null.
     */
    public String[] subteAlarm = new String[3];
    public boolean enUso = false;
    /**
     * Train station ids whose descending card buildLayouts hides, ending at the -1 sentinel.
     */
    int[] estacionesTrenNoDesc = new int[]{43, 60, 311, 13, 51, -1};
    int[] estacionesTrenNoAsc = new int[]{93, 293, -1};
    /**
     * Line keys whose lineStations row contains the current station, filled by llamarRamales and
     * terminated by -1.
     */
    int[] trains = new int[100];
    /**
     * Line keys behind the branch spinner, filled by llamarRamales; consultarRam appends them to
     * the request when no single branch is chosen and sends no list while this array is empty.
     */
    int[] realSelector = new int[]{};
    boolean cargandoRamales = false;
    /**
     * Delay in milliseconds before the next step of the bus and subway loops; the first repost
     * uses its current value and every later one uses 8000.
     */
    int refreshCon = 4000;
    /**
     * Counts how many times consultarRam returned because a fetch was already running; after five
     * such returns it fetches anyway.
     */
    int intentos = 0;
    /**
     * Row lists per direction; fetchColectivo fills index 0 and its UI step draws it.
     */
    ArrayList<StopInfo>[] reales = new ArrayList[2];
    String alertas = "";
    String alertsB = "";
    /**
     * Number of consultarRam calls since the branch list was last sent; resetting it to 1000
     * forces the next request to include the list.
     */
    int skipRamal = 1000;
    /**
     * ListViews for the two directions, index 0 descending (listDesc) and 1 ascending (listAsc);
     * actualizarListas, buildLayouts and interiorVisibles look them up again.
     */
    ListView[] listas = new ListView[2];

    /**
     * Fills the ArrivalData slots from a reply holding "De" and "As" arrays and an optional "Al"
     * alert array; entry i of "De" goes to slot [0][i] and entry i of "As" to [1][i]. A null reply
     * changes nothing. actualizado becomes true only if the whole reply parses; on an exception
     * the slots written so far keep their new values and the others keep old ones.
     */
    private void parseArrivals(String json) {
        if (json != null) {
            // Marks a refresh in progress so onPostExecute and the timer loops skip redrawing
            // while the arrays are rewritten.
            refreshing = true;

            // Current time in epoch seconds, the same unit as the "ar" field read below.
            long now = System.currentTimeMillis() / 1000;
            try {
                JSONObject raiz = new JSONObject(json);
                JSONArray descendentes = raiz.getJSONArray("De");
                if (raiz.has("Al")) {
                    // The alert array is kept as raw JSON text and parsed in onPostExecute after
                    // the lists are redrawn; a reply without "Al" leaves the previous alerts in
                    // place.
                    alertsB = raiz.getJSONArray("Al").toString();
                }

                for (int i = 0; i < descendentes.length(); i++) {
                    JSONObject b = descendentes.getJSONObject(i);
                    try {
                        // The slot is cleared first so a missing "pat" leaves an empty plate
                        // instead of the one from the previous reply.
                        arrivalData.patentes[0][i] = "";
                        arrivalData.patentes[0][i] = b.getString("pat");
                    } catch (Exception e) {
                        System.out.println("No hay patente 0 " + i);
                    }
                    arrivalData.destinos[0][i] = b.getString("dt");
                    arrivalData.demoras[0][i] = b.getLong("dem");
                    // An entry whose destination equals the current station id skips everything
                    // below; only its plate, raw destination and delay are stored, and its other
                    // fields keep the values from the previous reply.
                    boolean filter = !arrivalData.destinos[0][i].equals("" + SelRamal.selection[2]);
                    if (arrivalData.destinos[0][i].equals("L:" + SelRamal.selection[2])) {
                        filter = true;
                    }
                    if (filter) {
                        boolean isLocal = false;
                        boolean isTemperley = false;
                        boolean isCircuito = false;
                        boolean isQuilmes = false;
                        // "(L)" marks a local entry: the marker is removed, its time text is left
                        // unchanged in the arribando band, and its platform text becomes the local
                        // label further down.
                        if (arrivalData.destinos[0][i].contains("(L)")) {
                            isLocal = true;
                            arrivalData.destinos[0][i] = arrivalData.destinos[0][i].replace("(L)", "");
                        }
                        // The (T) tag is set when the destination has "(VC)" without "(Q)", or is
                        // exactly "43", but never for "93(VC)". For example "43" gets only this
                        // tag, while "93(VC)" gets none here.
                        if ((!arrivalData.destinos[0][i].contains("(Q)") && arrivalData.destinos[0][i].contains("(VC)") || arrivalData.destinos[0][i].equals("43"))
                                && !arrivalData.destinos[0][i].equals("93(VC)")) {
                            isTemperley = true;
                            flags.viaTemperley = true;
                        }
                        if (arrivalData.destinos[0][i].contains("(VC)")) {
                            isCircuito = true;
                            flags.viaCircuito = true;
                            arrivalData.destinos[0][i] = arrivalData.destinos[0][i].replace("(VC)", "");
                        }
                        if (arrivalData.destinos[0][i].contains("(Q)")) {
                            isQuilmes = true;
                            flags.viaQuilmes = true;
                            arrivalData.destinos[0][i] = arrivalData.destinos[0][i].replace("(Q)", "");
                        }
                        // After "(VC)" is stripped, a destination containing "93" loses the
                        // circuit tag, so raw "93(VC)" ends up with no suffix at all.
                        if (arrivalData.destinos[0][i].contains("93")) {
                            isCircuito = false;
                        }

                        int index = 0;
                        // A destination containing "2849" keeps its own text with that number
                        // removed; any other id is replaced by column 1 of the first
                        // SelEst.stationData row whose column 0 equals it, or of the sentinel row
                        // whose column 0 contains "-1" when none does.
                        if (arrivalData.destinos[0][i].contains("2849")) {
                            arrivalData.destinos[0][i] = arrivalData.destinos[0][i].replaceAll("2849", "");
                        } else {
                            while (!SelEst.stationData[index][0].contains("-1") && !SelEst.stationData[index][0].equals(arrivalData.destinos[0][i])) {
                                index++;
                            }
                            arrivalData.destinos[0][i] = SelEst.stationData[index][1];
                        }
                        // Suffixes are appended in the order (Q), (T), (VC) and glued to the name
                        // here, whereas the ascending loop puts a space before each; raw "120(VC)"
                        // thus becomes the name from the "120" row followed by "(T)(VC)".
                        if (isQuilmes) {
                            arrivalData.destinos[0][i] = arrivalData.destinos[0][i] + "(Q)";
                        }
                        if (isTemperley) {
                            arrivalData.destinos[0][i] = arrivalData.destinos[0][i] + "(T)";
                        }
                        if (isCircuito) {
                            arrivalData.destinos[0][i] = arrivalData.destinos[0][i] + "(VC)";
                        }

                        long longTime = b.getLong("ar");
                        // Minutes until arrival; for example "ar" 150 seconds after now gives 2.5,
                        // which falls into the positive branch and shows "2 min" or the HH:mm of
                        // the arrival.
                        float valor = (longTime - now) / 60.0F;
                        arrivalData.arribos[0][i] = b.getLong("ar");
                        // Strictly between 0.5 and 1 minute shows arribando, strictly between -0.3
                        // and 0.5 shows en_anden, any other positive value shows the time left,
                        // and the rest shows partio unless flags.hayLocal is set, in which case
                        // en_anden. Exactly 0.5 lands in the positive branch and shows "0 min".
                        if (valor < 1 && valor > 0.5) {
                            if (!isLocal) arrivalData.tiempos[0][i] = getString(R.string.arribando);
                        } else if (valor < 0.5 && valor > -0.3) {
                            arrivalData.tiempos[0][i] = getString(R.string.en_anden);
                        } else if (valor > 0) {
                            if (timesOn) arrivalData.tiempos[0][i] = (int) valor + " min";
                            else {
                                long utime = arrivalData.arribos[0][i];
                                // "ar" is in seconds and Date expects milliseconds, hence the
                                // factor 1000; the clock time is always formatted in GMT-3,
                                // whatever the device zone.
                                Date date = new Date(utime * 1000L);
                                SimpleDateFormat jdf = new SimpleDateFormat("HH:mm");
                                jdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                                String java_date = jdf.format(date);
                                arrivalData.tiempos[0][i] = java_date;
                            }
                        } else if (!flags.hayLocal) arrivalData.tiempos[0][i] = getString(R.string.partio);
                        else arrivalData.tiempos[0][i] = getString(R.string.en_anden);

                        // In normal mode the platform text starts with the anden label and a space
                        // and a nonzero "an" is appended; a zero "an" replaces the whole text with
                        // anden_, and a local entry replaces it with the local label.
                        arrivalData.andenes[0][i] = "";
                        if (!s.oldMode) arrivalData.andenes[0][i] = getString(R.string.anden) + " ";
                        if (b.getInt("an") != 0) arrivalData.andenes[0][i] = arrivalData.andenes[0][i] + b.getInt("an");
                        else arrivalData.andenes[0][i] = getString(R.string.anden_);
                        if (isLocal) {
                            arrivalData.andenes[0][i] = getString(R.string.local);
                            flags.hayLocal = true;
                        }

                        // "pa" is optional; when absent or not an int it counts as 0 and no labels
                        // are added.
                        int pa = 0;
                        try {
                            pa = b.getInt("pa");
                        } catch (Exception e) {
                            pa = 0;
                        }

                        // Bit 0x1 appends conAire, 0x2 sinAire, 0x4 the electrico label and 0x8
                        // the diesel label; the bits are independent, so pa 5 adds both conAire
                        // and electrico.
                        boolean hasAir = (pa & 0x1) > 0;
                        boolean hasnoAir = (pa & 0x2) > 0;
                        boolean electrico = (pa & 0x4) > 0;
                        boolean diesel = (pa & 0x8) > 0;

                        arrivalData.ids[0][i] = b.getLong("id");
                        // "tp" 2 maps to rapido, 4 to directo, -1 to especial and any other value
                        // to normal.
                        int tipo = b.getInt("tp");
                        switch (tipo) {
                            case 2:
                                arrivalData.tipos[0][i] = getString(R.string.rapido);
                                break;
                            case 4:
                                arrivalData.tipos[0][i] = getString(R.string.directo);
                                break;
                            case -1:
                                arrivalData.tipos[0][i] = getString(R.string.especial);
                                break;
                            default:
                                arrivalData.tipos[0][i] = getString(R.string.normal);
                        }

                        if (hasAir) {
                            flags.hayAire = true;
                            if (!s.oldMode)
                                arrivalData.tipos[0][i] = arrivalData.tipos[0][i] + " " + getString(R.string.conAire);
                            else arrivalData.tipos[0][i] = arrivalData.tipos[0][i] + " C/a";
                        }
                        if (hasnoAir) {
                            if (!s.oldMode)
                                arrivalData.tipos[0][i] = arrivalData.tipos[0][i] + " " + getString(R.string.sinAire);
                            else arrivalData.tipos[0][i] = arrivalData.tipos[0][i] + " S/a";

                            flags.hayAire = true;
                        }

                        // "pg" 0 marks a live entry; a positive "pg" shows programado in the rojo
                        // color, while zero or negative shows en_servicio.
                        arrivalData.enVivo[0][i] = b.getInt("pg") == 0;

                        if (b.getInt("pg") > 0) {
                            arrivalData.estados[0][i] = getString(R.string.programado);
                            arrivalData.colores[0][i] = getResources().getString(R.string.rojo);
                        } else {
                            arrivalData.estados[0][i] = getString(R.string.en_servicio);

                            String col = getResources().getString(R.string.verde);
                            // The delay is in seconds: over 300 gives #FF9800, under -120 gives
                            // #2196F3, anything between keeps verde; "dem" 301, for example,
                            // colors the status #FF9800.
                            if (arrivalData.demoras[0][i] > 300) col = "#FF9800";
                            if (arrivalData.demoras[0][i] < -120) col = "#2196F3";
                            arrivalData.colores[0][i] = col;
                        }

                        // In old mode the traction label goes to the status column as " El." or "
                        // Di." instead of the type column; unlike the ascending loop, this loop
                        // does not set hayTraccion.
                        if (electrico) {
                            if (!s.oldMode)
                                arrivalData.tipos[0][i] = arrivalData.tipos[0][i] + getString(R.string.electrico);
                            else arrivalData.estados[0][i] = arrivalData.estados[0][i] + " El.";
                        }
                        if (diesel) {
                            if (!s.oldMode)
                                arrivalData.tipos[0][i] = arrivalData.tipos[0][i] + getString(R.string.diesel);
                            else arrivalData.estados[0][i] = arrivalData.estados[0][i] + " Di.";
                        }
                    }
                }

                // The ascending list is read only after the descending one is done; a reply
                // without "As" throws here and actualizado is not set.
                JSONArray ascendentes = raiz.getJSONArray("As");
                for (int i = 0; i < ascendentes.length(); i++) {
                    JSONObject b = ascendentes.getJSONObject(i);
                    try {
                        arrivalData.patentes[1][i] = "";
                        arrivalData.patentes[1][i] = b.getString("pat");
                    } catch (Exception e) {
                        System.out.println("No hay patente 1 " + i);
                    }
                    arrivalData.destinos[1][i] = b.getString("dt");
                    arrivalData.demoras[1][i] = b.getLong("dem");
                    boolean filter = !arrivalData.destinos[1][i].equals("" + SelRamal.selection[2]);
                    if (arrivalData.destinos[1][i].equals("L:" + SelRamal.selection[2])) {
                        filter = true;
                    }

                    if (filter) {
                        boolean isLocal = false;
                        boolean isTemperley = false;
                        boolean isCircuito = false;
                        boolean isQuilmes = false;
                        if (arrivalData.destinos[1][i].contains("(L)")) {
                            isLocal = true;
                            arrivalData.destinos[1][i] = arrivalData.destinos[1][i].replace("(L)", "");
                        }

                        if ((!arrivalData.destinos[1][i].contains("(Q)") && arrivalData.destinos[1][i].contains("(VC)") || arrivalData.destinos[1][i].equals("43"))
                                && !arrivalData.destinos[1][i].equals("93(VC)")) {
                            isTemperley = true;
                            flags.viaTemperley = true;
                        }
                        if (arrivalData.destinos[1][i].contains("(VC)")) {
                            isCircuito = true;
                            flags.viaCircuito = true;
                            arrivalData.destinos[1][i] = arrivalData.destinos[1][i].replace("(VC)", "");
                        }
                        if (arrivalData.destinos[1][i].contains("(Q)")) {
                            isQuilmes = true;
                            flags.viaQuilmes = true;
                            arrivalData.destinos[1][i] = arrivalData.destinos[1][i].replace("(Q)", "");
                        }
                        if (arrivalData.destinos[1][i].contains("93")) {
                            isCircuito = false;
                        }

                        int index = 0;
                        if (arrivalData.destinos[1][i].contains("2849")) {
                            arrivalData.destinos[1][i] = arrivalData.destinos[1][i].replaceAll("2849", "");
                        } else {
                            while (!SelEst.stationData[index][0].contains("-1") && !SelEst.stationData[index][0].equals(arrivalData.destinos[1][i])) {
                                index++;
                            }
                            arrivalData.destinos[1][i] = SelEst.stationData[index][1];
                        }

                        if (isQuilmes) {
                            arrivalData.destinos[1][i] = arrivalData.destinos[1][i] + " (Q)";
                        }
                        if (isTemperley) {
                            arrivalData.destinos[1][i] = arrivalData.destinos[1][i] + " (T)";
                        }
                        if (isCircuito) {
                            arrivalData.destinos[1][i] = arrivalData.destinos[1][i] + " (VC)";
                        }

                        long longTime = b.getLong("ar");
                        float valor = (longTime - now) / 60.0F;

                        arrivalData.arribos[1][i] = b.getLong("ar");
                        if (valor < 1 && valor > 0.5) {
                            if (!isLocal) arrivalData.tiempos[1][i] = getString(R.string.arribando);
                        } else if (valor < 0.5 && valor > -0.3) {
                            arrivalData.tiempos[1][i] = getString(R.string.en_anden);
                        } else if (valor > 0) {
                            if (timesOn) {
                                arrivalData.tiempos[1][i] = (int) valor + " min";
                            } else {
                                long utime = arrivalData.arribos[1][i];
                                Date date = new Date(utime * 1000L);
                                SimpleDateFormat jdf = new SimpleDateFormat("HH:mm");
                                jdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                                String java_date = jdf.format(date);
                                arrivalData.tiempos[1][i] = java_date;
                            }

                        } else if (!flags.hayLocal) arrivalData.tiempos[1][i] = getString(R.string.partio);
                        else arrivalData.tiempos[1][i] = getString(R.string.en_anden);
                        arrivalData.andenes[1][i] = "";
                        if (!s.oldMode) arrivalData.andenes[1][i] = getString(R.string.anden) + " ";
                        if (b.getInt("an") != 0) arrivalData.andenes[1][i] = arrivalData.andenes[1][i] + b.getInt("an");
                        else arrivalData.andenes[1][i] = getString(R.string.anden_);
                        if (isLocal) {
                            arrivalData.andenes[1][i] = getString(R.string.local);
                            flags.hayLocal = true;
                        }

                        int pa = 0;
                        try {
                            pa = b.getInt("pa");
                        } catch (Exception e) {
                            pa = 0;
                        }

                        boolean hasAir = (pa & 0x1) > 0;
                        boolean hasnoAir = (pa & 0x2) > 0;
                        boolean electrico = (pa & 0x4) > 0;
                        boolean diesel = (pa & 0x8) > 0;

                        arrivalData.ids[1][i] = b.getLong("id");
                        int tipo = b.getInt("tp");
                        switch (tipo) {
                            case 2:
                                arrivalData.tipos[1][i] = getString(R.string.rapido);
                                break;
                            case 4:
                                arrivalData.tipos[1][i] = getString(R.string.directo);
                                break;
                            case -1:
                                arrivalData.tipos[1][i] = getString(R.string.especial);
                                break;
                            default:
                                arrivalData.tipos[1][i] = getString(R.string.normal);
                        }
                        if (hasAir) {
                            flags.hayAire = true;
                            if (!s.oldMode)
                                arrivalData.tipos[1][i] = arrivalData.tipos[1][i] + " " + getString(R.string.conAire);
                            else arrivalData.tipos[1][i] = arrivalData.tipos[1][i] + " C/a";
                        }
                        if (hasnoAir) {
                            flags.hayAire = true;
                            if (!s.oldMode)
                                arrivalData.tipos[1][i] = arrivalData.tipos[1][i] + " " + getString(R.string.sinAire);
                            else arrivalData.tipos[1][i] = arrivalData.tipos[1][i] + " S/a";
                        }
                        arrivalData.enVivo[1][i] = b.getInt("pg") == 0;

                        if (b.getInt("pg") > 0) {
                            arrivalData.estados[1][i] = getString(R.string.programado);
                            arrivalData.colores[1][i] = getResources().getString(R.string.rojo);
                        } else {
                            arrivalData.estados[1][i] = getString(R.string.en_servicio);
                            String col = getResources().getString(R.string.verde);
                            if (arrivalData.demoras[1][i] > 300) col = "#FF9800";
                            if (arrivalData.demoras[1][i] < -120) col = "#2196F3";
                            arrivalData.colores[1][i] = col;
                        }

                        // Any ascending entry with bit 0x4 or 0x8 sets hayTraccion.
                        if (electrico) {
                            flags.hayTraccion = true;
                        }
                        if (diesel) {
                            flags.hayTraccion = true;
                        }

                        if (electrico) {
                            if (!s.oldMode)
                                arrivalData.tipos[1][i] = arrivalData.tipos[1][i] + getString(R.string.electrico);
                            else arrivalData.estados[1][i] = arrivalData.estados[1][i] + " El.";
                        }
                        if (diesel) {
                            if (!s.oldMode)
                                arrivalData.tipos[1][i] = arrivalData.tipos[1][i] + getString(R.string.diesel);
                            else arrivalData.estados[1][i] = arrivalData.estados[1][i] + " Di.";
                        }
                    }
                }
                // Reached only when both arrays were processed without an exception;
                // FetchTask.onPostExecute redraws only when this flag is set.
                actualizado = true;
            } catch (Exception m) {
                m.printStackTrace();
            }
        }
    }

    /**
     * Returns the first line of an app-private file, or detect when the file is absent, unreadable
     * or empty; small settings such as "cantDatos", "viejo" and "confRestante" and the favourites
     * file are read this way, each call reopening the file.
     */
    private String readArchiv(String nombre, String detect) {
        String readed = detect;
        try {
            BufferedReader ardu = new BufferedReader(new InputStreamReader(openFileInput(nombre)));
            readed = ardu.readLine();
            // An empty file keeps the default.
            if (readed == null) readed = detect;
            ardu.close();
        } catch (Exception e) {
        }
        return readed;
    }

    /**
     * Rebuilds both direction views from ArrivalData, as ArrivalAdapter lists or, in old mode, as
     * fixed table cells, then shows or hides the two direction cards; it runs on the caller's
     * thread, which is the UI thread when onPostExecute calls it.
     */
    private void actualizarListas() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                items = new ArrayList<StopInfo>();
                // Both flags start false and are set again by any slot holding real data, so the
                // card visibility below reflects only this pass.
                arrivalData.hayDesc = false;
                arrivalData.hayAsc = false;
                Calendar c = Calendar.getInstance();
                listas[0] = findViewById(R.id.listDesc);
                listas[1] = findViewById(R.id.listAsc);

                int intHour = c.get(Calendar.HOUR_OF_DAY);
                int intMinute = c.get(Calendar.MINUTE);
                int intSecond = c.get(Calendar.SECOND);

                String frameActuali = String.format(getString(R.string.ultima_actualizacion_maker) + " %02d:%02d:%02d .", intHour, intMinute, intSecond);
                stopViews.actualizacion = (TextView) findViewById(R.id.actuali);
                stopViews.info = (LinearLayout) findViewById(R.id.infor);
                stopViews.actualizacion.setText(frameActuali);
                // The route legends are shown only here and are hidden again in buildLayouts, so a
                // tag seen once stays visible until the branch layout is rebuilt.
                if (flags.viaCircuito || flags.viaQuilmes || flags.viaTemperley) {
                    stopViews.info.setVisibility(View.VISIBLE);
                    if (flags.viaCircuito)
                        findViewById(R.id.viaCircuito).setVisibility(View.VISIBLE);
                    if (flags.viaTemperley)
                        findViewById(R.id.viaTemperley).setVisibility(View.VISIBLE);
                    if (flags.viaQuilmes)
                        findViewById(R.id.viaQuilmes).setVisibility(View.VISIBLE);
                }

                if (!s.oldMode) {
                    for (int j = 0; j < 2; j++) {
                        items = new ArrayList<StopInfo>();
                        boolean anden_Anterior = false;
                        for (int i = 0; i < 5; i++) {
                            // Slots whose destination or type is still null are skipped, so
                            // nothing is drawn for them before the first reply.
                            if (arrivalData.destinos[j][i] != null) {
                                if (arrivalData.tipos[j][i] != null) {
                                    // A "-1" in the destination or type marks a slot without data;
                                    // its arrival is set to -1 so refreshTimes skips it, and at
                                    // most one Sin_datos row is added per direction.
                                    if (arrivalData.destinos[j][i].contains("-1") || arrivalData.tipos[j][i].contains("-1")) {
                                        arrivalData.arribos[j][i] = -1;
                                        // "cantDatos" is the number of rows to show, 5 by default;
                                        // slots at or beyond it add no row.
                                        if (i < Integer.parseInt(readArchiv("cantDatos", "5"))) {
                                            if (!anden_Anterior) {
                                                anden_Anterior = true;
                                                items.add(new StopInfo(getString(R.string.Sin_datos), "-", "-", "-", "#000000", -1, "", "", "", ""));
                                            }
                                        }
                                    } else {
                                        if (j == 1) arrivalData.hayAsc = true;
                                        else arrivalData.hayDesc = true;

                                        // A platform text equal to "0" drops the row entirely and
                                        // a null platform adds the row with "-"; slots beyond
                                        // cantDatos get their platform text set to "-" and add
                                        // nothing.
                                        if (arrivalData.andenes[j][i] != null) {
                                            if (!arrivalData.andenes[j][i].equals("0")) {
                                                if (i < Integer.parseInt(readArchiv("cantDatos", "5")))
                                                    items.add(new StopInfo(arrivalData.destinos[j][i], arrivalData.tipos[j][i], arrivalData.tiempos[j][i], arrivalData.andenes[j][i], arrivalData.colores[j][i], arrivalData.ids[j][i], arrivalData.patentes[j][i], formatMinutos(arrivalData.demoras[j][i], arrivalData.enVivo[j][i]), buildIdLabel(arrivalData.patentes[j][i], "" + arrivalData.ids[j][i]), ""));
                                                else {
                                                    arrivalData.andenes[j][i] = "-";
                                                    if (i < Integer.parseInt(readArchiv("cantDatos", "5")))
                                                        items.add(new StopInfo(arrivalData.destinos[j][i], arrivalData.tipos[j][i], arrivalData.tiempos[j][i], "-", arrivalData.colores[j][i], arrivalData.ids[j][i], arrivalData.patentes[j][i], formatMinutos(arrivalData.demoras[j][i], arrivalData.enVivo[j][i]), buildIdLabel(arrivalData.patentes[j][i], "" + arrivalData.ids[j][i]), ""));
                                                }
                                            }
                                        } else {
                                            arrivalData.andenes[j][i] = "-";
                                            if (i < Integer.parseInt(readArchiv("cantDatos", "5")))
                                                items.add(new StopInfo(arrivalData.destinos[j][i], arrivalData.tipos[j][i], arrivalData.tiempos[j][i], "-", arrivalData.colores[j][i], arrivalData.ids[j][i], arrivalData.patentes[j][i], formatMinutos(arrivalData.demoras[j][i], arrivalData.enVivo[j][i]), buildIdLabel(arrivalData.patentes[j][i], "" + arrivalData.ids[j][i]), ""));
                                        }
                                    }
                                }
                            }
                        }
                        // Mode 0 is the adapter layout used for train rows; fetchColectivo uses
                        // mode 2.
                        adaptador = new ArrivalAdapter(items, getApplicationContext(), 0);
                        listas[j].setAdapter(adaptador);
                    }

                } else
                    for (int j = 0; j < 2; j++) {
                        for (int i = 0; i < 5; i++) {
                            if (arrivalData.destinos[j][i] != null) {
                                if (arrivalData.tipos[j][i] != null) {
                                    if (arrivalData.destinos[j][i].contains("-1") || arrivalData.tipos[j][i].contains("-1")) {
                                        arrivalData.arribos[j][i] = -1;

                                        stopViews.recorrido[j][i].setText("-");
                                        stopViews.estado[j][i].setText(getString(R.string.sin_datos));
                                        stopViews.estado[j][i].setTextColor(Color.BLACK);
                                        stopViews.tiempo[j][i].setText("-");
                                        stopViews.anden[j][i].setText("-");
                                        stopViews.tipo[j][i].setText("-");
                                    } else {
                                        if (j == 1) arrivalData.hayAsc = true;
                                        else arrivalData.hayDesc = true;
                                        stopViews.recorrido[j][i].setText(arrivalData.destinos[j][i]);
                                        stopViews.estado[j][i].setText(arrivalData.estados[j][i]);
                                        try {
                                            stopViews.estado[j][i].setTextColor(Color.parseColor(arrivalData.colores[j][i]));
                                        } catch (Exception ex) {
                                        }
                                        stopViews.tiempo[j][i].setText(arrivalData.tiempos[j][i]);
                                        if (arrivalData.andenes[j][i] != null) {
                                            // In old mode any platform text containing the digit 0
                                            // is shown as "-".
                                            if (!arrivalData.andenes[j][i].contains("0"))
                                                stopViews.anden[j][i].setText(arrivalData.andenes[j][i]);
                                            else stopViews.anden[j][i].setText("-");
                                        } else stopViews.anden[j][i].setText("-");
                                        stopViews.tipo[j][i].setText(arrivalData.tipos[j][i]);
                                    }
                                }
                            }
                        }
                    }

                // hayLocal is reset here and set true again when either card is hidden; on the
                // next pass parseArrivals then shows en_anden instead of partio for departed
                // trains.
                flags.hayLocal = false;

                LinearLayout infoView = findViewById(R.id.descendenteTarjeta);
                ListView infoLista = findViewById(R.id.listDesc);
                TableLayout infoT = findViewById(R.id.table0);
                if (arrivalData.hayDesc) {
                    infoView.setVisibility(View.VISIBLE);
                    if (!s.oldMode)
                        infoLista.setVisibility(View.VISIBLE);
                    else infoT.setVisibility(View.VISIBLE);
                } else {
                    flags.hayLocal = true;
                    infoView.setVisibility(View.GONE);
                    if (!s.oldMode)
                        infoLista.setVisibility(View.GONE);
                    else infoT.setVisibility(View.GONE);
                }

                infoView = findViewById(R.id.ascendenteTarjeta);
                infoLista = findViewById(R.id.listAsc);
                infoT = findViewById(R.id.table1);

                // The ascending card also shows when there is no descending data, so at least one
                // card stays visible; when both directions have data, both show.
                if (arrivalData.hayAsc || !arrivalData.hayDesc) {
                    infoView.setVisibility(View.VISIBLE);

                    if (!s.oldMode)
                        infoLista.setVisibility(View.VISIBLE);
                    else infoT.setVisibility(View.VISIBLE);
                } else {
                    flags.hayLocal = true;
                    infoView.setVisibility(View.GONE);

                    if (!s.oldMode)
                        infoLista.setVisibility(View.GONE);
                    else infoT.setVisibility(View.GONE);
                }
                if (!isBuild) {
                    if (fallas >= 3) {
                        isBuild = true;
                    }
                } else {
                    fallas++;
                }
            }
        };

        // run() executes on the calling thread, not on a new one
        thread.run();
    }

    /**
     * Asks the launcher to pin a shortcut that reopens this activity with the current selection,
     * stop id and title; setValues reads the same "datos", "datos0" to "datos3", "colectivo" and
     * "parada" extras back.
     */
    private void createShortcut() {
        final Intent iconIntent = new Intent(getApplicationContext(), Estacion.class);
        iconIntent.putExtra("datos", SelRamal.selection);
        iconIntent.putExtra("datos0", SelRamal.selection[0]);
        iconIntent.putExtra("datos1", SelRamal.selection[1]);
        iconIntent.putExtra("datos2", SelRamal.selection[2]);
        iconIntent.putExtra("datos3", SelRamal.selection[3]);
        iconIntent.putExtra("colectivo", s.colectivo);
        iconIntent.putExtra("parada", paradaId);
        iconIntent.putExtra("nombre", getTitle());
        iconIntent.setAction(Intent.ACTION_MAIN);
        // From API 26 the pin request goes through ShortcutManager and nothing happens if the
        // launcher does not support pinning; older versions send the launcher install broadcast
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            Context context = getApplicationContext();
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo pinShortcutInfo = null;
                // The shortcut id is the title without the "Est. " prefix, with "_v2" added for
                // stations, so pinning the same station again uses the same id.
                if (!s.colectivo)
                    pinShortcutInfo =
                            new ShortcutInfo.Builder(context, getTitle().toString().replace("Est. ", "") + "_v2").setShortLabel(getTitle().toString().replace("Est. ", ""))
                                    .setIcon(Icon.createWithResource(context, R.drawable.estacion_tren_128))
                                    .setLongLabel(getTitle().toString().replace("Est. ", ""))
                                    .setIntent(iconIntent)
                                    .build();
                else
                    pinShortcutInfo =
                            new ShortcutInfo.Builder(context, getTitle().toString().replace("Est. ", "")).setShortLabel(getTitle().toString().replace("Est. ", ""))
                                    .setIcon(Icon.createWithResource(context, R.drawable.parada_colectivo))
                                    .setLongLabel(getTitle().toString().replace("Est. ", ""))
                                    .setIntent(iconIntent)
                                    .build();
                Intent pinnedShortcutCallbackIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                        pinnedShortcutCallbackIntent, 0);
                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        successCallback.getIntentSender());
            }
        } else {
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, iconIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getTitle().toString().replace("Est. ", "") + " ");
            if (s.colectivo)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.parada_colectivo));

            else
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.estacion_tren_128));

            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);
        }
    }

    /**
     * Turns the time text of a tapped row into seconds since midnight and opens the alarm setup
     * for that train. In minutes mode "7 min" at 10:00:00 gives 36000 + 420 = 36420; in clock mode
     * "14:05" gives 14 × 3600 + 5 × 60 = 50700. Text that does not parse, such as the arribando
     * label, falls back to the current time of day.
     */
    public static void establecerAlarma(StopInfo item) {
        alarmActivated = true;
        String patente = item.getPatente();
        long id = item.getId();

        // The min label is removed in upper-case and normal form, then all spaces, leaving just
        // the digits or the HH:mm text.
        String text = item.getTiempo().replace(getAppContext().getText(R.string.min).toString().toUpperCase(), "");
        text = text.replace(getAppContext().getText(R.string.min).toString(), "");
        text = text.replace(" ", "");

        char[] tiempito = text.toCharArray();
        long tiempitoSegundos = 0;
        if (timesOn) {
            String titi = new String(tiempito);
            Calendar c = Calendar.getInstance();
            tiempitoSegundos = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
            try {
                tiempitoSegundos += Integer.parseInt(titi) * 60;
            } catch (Exception e) {

            }
        } else {
            int segundosH = 0;
            int segundosM = 0;
            try {
                // Characters 0-1 are the hours and 3-4 the minutes of an HH:mm text; a shorter or
                // non-numeric text throws and the current time of day is used instead.
                segundosH = Integer.parseInt("" + tiempito[0] + tiempito[1]) * 3600;
                segundosM = Integer.parseInt("" + tiempito[3] + tiempito[4]) * 60;
            } catch (Exception e) {
                Calendar c = Calendar.getInstance();
                int intHour = c.get(Calendar.HOUR_OF_DAY);
                int intMinute = c.get(Calendar.MINUTE);
                int intSecond = c.get(Calendar.SECOND);
                segundosH = intHour * 3600 + intMinute * 60;
                segundosM = intSecond;
            }
            tiempitoSegundos = segundosH + segundosM;
        }

        // Bus rows never open an alarm; only train and subway selections reach setearAlarma.
        if (!s.colectivo)
            setearAlarma(id, tiempitoSegundos, SelRamal.selection[2], patente);
    }

    /**
     * Turns a delay in seconds into a text, rounding half away from zero to whole minutes; a
     * non-live entry always yields "Programado". For example 150 gives 2.5 + 0.5 = 3 and "3 min
     * demorado", -29 gives about -0.98 which truncates to 0 and "sin demoras", and -30 gives
     * exactly -1 and "1 min adelantado".
     */
    public static String formatMinutos(long dem, boolean b) {
        if (!b) return "Programado";
        float f = ((float) dem / 60f);
        double d;
        if (f > 0) {
            d = f + 0.5;
        } else {
            d = f - 0.5;
        }
        long l = (long) d;
        if (l > 0)
            return l + " min demorado";
        else if (l < 0)
            return Math.abs(l) + " min adelantado";
        else
            return "sin demoras";
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Reads a static int field by name from a class such as R.id through reflection, returning -1
     * when no such field exists; buildLayouts uses it to find table cells named like "t021".
     */
    public static int getResourceIdByName(String nombre, Class<?> recursos) {
        try {
            Field field = recursos.getDeclaredField(nombre);
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private void llamarProgramado() {
        Intent starter = new Intent(this, programado.class);
        startActivity(starter);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Sets up the branch spinner for a train station: it lists the branches of every line through
     * the station and, on each later choice, stores the chosen branch id in SelRamal.selection[3],
     * rewrites the direction headers and starts a fetch. When selection[1] is 61 the spinner is
     * hidden instead.
     */
    private void llamarRamales() {
        // The first onItemSelected call after setup sees this flag, skips the fetch and clears it,
        // so only later choices start a fetch.
        cargandoRamales = true;
        if (SelRamal.selection[1] != 61) {
            desRam = (Spinner) findViewById(R.id.spinn6);
            desRam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String ss = desRam.getSelectedItem().toString();
                    int contRamal = 0;
                    // Finds the first ramalTable row whose column 2 contains the chosen text,
                    // stopping at the "-1000" sentinel row; its column 0 id is used only if that
                    // row really contains the text.
                    while (!SelRamal.ramalTable[contRamal][0].equals("-1000") && !SelRamal.ramalTable[contRamal][2].contains(ss)) {
                        contRamal++;
                    }
                    if (SelRamal.ramalTable[contRamal][2].contains(ss)) {
                        SelRamal.selection[3] = Integer.parseInt(SelRamal.ramalTable[contRamal][0]);
                    }

                    // The all-branches choice is recognised by this literal text and maps to 0,
                    // which makes consultarRam send the whole realSelector list.
                    if (ss.equals("Todos los ramales")) {
                        SelRamal.selection[3] = 0;
                    }
                    String target = "" + SelRamal.selection[3];
                    String datos3 = getString(R.string.descendente);
                    String datos2 = getString(R.string.ascendente);
                    if (SelRamal.selection[3] != -1 && SelRamal.selection[3] != 0) {
                        int i2 = 0;
                        while (!SelRamal.ramalTable[i2][0].equals(target) && !SelRamal.ramalTable[i2][0].equals("-1000")) {
                            i2++;
                        }
                        // Column 2 is read as text up to "/", one separator character, the first
                        // direction up to "-", then the second direction; for "L / Foo-Bar" datos3
                        // becomes the a label plus " Foo" and datos2 the a label plus "Bar".
                        char[] xi = SelRamal.ramalTable[i2][2].toCharArray();
                        datos3 = getString(R.string.a) + " ";
                        int j = 0;
                        while (!(xi[j] == '/')) {
                            j++;
                        }
                        j++;
                        j++;
                        while (!(xi[j] == '-')) {
                            datos3 = datos3 + xi[j];
                            j++;
                        }
                        j++;

                        datos2 = getString(R.string.a);
                        while (j < xi.length) {
                            datos2 = datos2 + xi[j];
                            j++;
                        }
                    }

                    TextView textViewDesc = findViewById(R.id.textDesc);
                    // The descending header shows datos2 and the ascending one datos3, the reverse
                    // of their default labels.
                    textViewDesc.setText(getString(R.string.proximo_sentido) + " " + datos2);
                    textViewDesc = findViewById(R.id.textAsc);
                    textViewDesc.setText(getString(R.string.proximo_sentido) + " " + datos3);
                    if (!cargandoRamales) {
                        FetchTask f = new FetchTask();
                        f.execute();
                    }

                    // Forcing skipRamal high makes the next consultarRam include the branch list
                    // for the new choice.
                    skipRamal = 1000;
                    cargandoRamales = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Collects into trains the key in column 0 of each SelEst.lineStations row whose
            // station list, from column 1 up to -1, contains the current station.
            int f = 0;
            int iFlag = 0;
            //filtrar lineas del mismo recorrido
            while (!(SelEst.lineStations[f][0] == -1)) {
                int g = 1;
                while (!(SelEst.lineStations[f][g] == -1)) {
                    if (SelEst.lineStations[f][g] == SelRamal.selection[2]) {
                        trains[iFlag] = SelEst.lineStations[f][0];
                        iFlag++;
                    }
                    g++;
                }
                f++;
            }
            trains[iFlag] = -1;

            //llenar el dropdown de ramales
            String[] nombresRamales = new String[100];
            f = 0;
            int ctoQ = 0;

            int d = 0;

            int contSer = -1;
            // For each line key, every ramalTable row with that id contributes its text after "/"
            // and one more character as a spinner name; contSer counts rows up to and including
            // the one matching selection[3], giving its position among the names.
            while (!(trains[d] == -1)) {
                int p = 0;
                while (!SelRamal.ramalTable[p][0].equals("-1000")) {
                    if (trains[d] == Integer.parseInt(SelRamal.ramalTable[p][0])) {
                        if (ctoQ == 0) contSer = contSer + 1;

                        if (SelRamal.selection[3] == Integer.parseInt(SelRamal.ramalTable[p][0])) {
                            ctoQ = 1;
                        }
                        char[] palabra = SelRamal.ramalTable[p][2].toCharArray();
                        int g = 0;
                        while (!(palabra[g] == '/')) {
                            g++;
                        }
                        g++;
                        g++;
                        String uno = "";

                        while (!(g >= palabra.length)) {
                            uno = uno + palabra[g];
                            g++;
                        }

                        nombresRamales[f] = uno;
                        f++;
                    }
                    p++;
                }
                d++;
            }

            String[] servicios = new String[]{};
            // With a single branch the spinner holds just that name; otherwise an all-branches
            // entry comes first, so contSer moves up by one to keep pointing at the preselected
            // branch.
            if (f == 1) {
                servicios = new String[f];
                realSelector = new int[f];
                realSelector[0] = trains[0];
                servicios[0] = nombresRamales[0];
            } else {
                // realSelector takes the first f entries of trains, pairing spinner names with
                // line keys by position.
                realSelector = new int[f];
                for (int j = 0; j < f; j++) {
                    realSelector[j] = trains[j];
                }

                servicios = new String[f + 1];
                contSer++;
                servicios[0] = getString(R.string.todos_los_ramales);
                for (int j = 1; j < f + 1; j++) {
                    servicios[j] = nombresRamales[j - 1];
                }
            }

            ArrayList<String> services = new ArrayList<>(Arrays.asList(servicios));
            ArrayAdapter adapters = new ArrayAdapter<String>(this, R.layout.spinner_item_trans, services);
            adapters.setDropDownViewResource(R.layout.spinner_item_trans);
            desRam.setAdapter(adapters);
            // The spinner is preselected only when selection[3] matched one of the listed
            // branches.
            if (ctoQ != 0) desRam.setSelection(contSer);

        } else {
            findViewById(R.id.spinn6).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the alarm setup screen with the train id, target time in seconds since midnight,
     * station and plate; FLAG_ACTIVITY_NEW_TASK is needed because it starts from the application
     * context rather than an activity.
     */
    private static void setearAlarma(long id, long tiempitoSegundos, int estacion, String patente) {
        final Intent intento = new Intent(getAppContext(), confAlarm.class);
        intento.putExtra("id", id);
        intento.putExtra("arr", tiempitoSegundos);
        intento.putExtra("est", estacion);
        intento.putExtra("pat", patente);
        intento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intento);
    }

    /**
     * Toggles the current station or stop in "fav.tra", a JSON array of objects: it first finds
     * whether an entry already matches and keeps that entry's JSON text, then either appends a new
     * entry and offers a home-screen shortcut, or removes the old entry by text.
     */
    public void setFav() {
        boolean stared = false;
        String viege = "";
        try {
            // The default "errorNo" stands for an absent file; any content containing "error" is
            // treated the same way.
            String readed = readArchiv("fav.tra", "errorNo");
            if (!readed.contains("error")) {
                JSONArray favs = new JSONArray(readed);

                for (int i = 0; i < favs.length(); i++) {

                    // Bus stops match on "estN" against paradaId, read first as a long and then as
                    // a string; stations match on "estN" against selection[2].
                    if (s.colectivo) {
                        boolean ok = false;

                        try {
                            if (mapa_bondi.stringsEqual(paradaId, "" + favs.getJSONObject(i).getLong("estN")))
                                ok = true;
                        } catch (Exception e) {
                            try {
                                if (mapa_bondi.stringsEqual(paradaId, favs.getJSONObject(i).getString("estN")))
                                    ok = true;
                            } catch (Exception e2) {
                                ok = false;
                            }
                        }

                        if (ok) {
                            stared = true;
                            try {
                                viege = favs.getJSONObject(i).toString();
                            } catch (Exception e) {

                            }
                        }
                    } else if (SelRamal.selection[2] == favs.getJSONObject(i).getLong("estN")) {
                        stared = true;
                        viege = favs.getJSONObject(i).toString();
                    }
                }
            }
        } catch (Exception e) {
        }

        // The icon is refreshed before the file changes, so here it still shows the previous
        // state; onOptionsItemSelected calls updateFavIcon again afterwards.
        updateFavIcon();
        if (!stared) createShortcut();

        try {
            JSONObject o = new JSONObject();
            // The saved entry holds the title without "Est. ", line, branch, station id, kind,
            // stop id and full title; for bus stops "estN" holds the stop id instead.
            o.put("estacion", getTitle().toString().replace("Est. ", ""))
                    .put("linea", SelRamal.selection[0])
                    .put("ramal", SelRamal.selection[3])
                    .put("estN", SelRamal.selection[2])
                    .put("colectivo", s.colectivo)
                    .put("parada", paradaId)
                    .put("nombre", getTitle());

            // When selection[1] is 61 the "ramal" field stores selection[1] instead of
            // selection[3].
            if (SelRamal.selection[1] == 61) {
                o.put("ramal", SelRamal.selection[1]);
            }

            if (s.colectivo)
                o.put("estN", paradaId);
            String readed = readArchiv("fav.tra", "errorNo");
            if (readed.contains("error")) {
                JSONArray savedScan = new JSONArray();
                savedScan.put(0, o);
                readed = savedScan.toString();
            } else {
                JSONArray savedScan = new JSONArray(readed);
                String aon = savedScan.toString();

                if (!stared) {
                    savedScan.put(savedScan.length(), o);
                    readed = savedScan.toString();
                } else {
                    // Removal works on the serialized text: ",obj" covers an entry that is not
                    // first, "obj," one that is first, and "obj" the only entry; [A,B] without B
                    // becomes [A], and [A] without A becomes [].
                    readed = aon.replace("," + viege, "");
                    readed = readed.replace(viege + ",", "");
                    readed = readed.replace(viege, "");
                }
            }

            writeArch(readed, "fav.tra");
        } catch (
                Exception e) {
            Log.e("Error al crear fav", "onClick: ", e);
        }

    }

    /**
     * Sets the star icon from the favourites file: on when an entry matches the current stop
     * ("parada") or station ("estN"), off otherwise; before onCreateOptionsMenu has stored the
     * menu, nothing changes.
     */
    public void updateFavIcon() {
        boolean isFav = false;
        try {
            String readed = readArchiv("fav.tra", "errorNo");
            if (!readed.contains("error")) {
                JSONArray favs = new JSONArray(readed);

                for (int i = 0; i < favs.length(); i++) {

                    if (s.colectivo) {
                        boolean ok = false;

                        try {
                            if (mapa_bondi.stringsEqual(paradaId, "" + favs.getJSONObject(i).getInt("parada")))
                                ok = true;
                        } catch (Exception e) {
                            if (mapa_bondi.stringsEqual(paradaId, "" + favs.getJSONObject(i).getString("parada")))
                                ok = true;
                        }

                        if (ok) {
                            isFav = true;
                        }
                    } else if (SelRamal.selection[2] == favs.getJSONObject(i).getInt("estN")) {
                        isFav = true;
                    }

                }
            }
        } catch (Exception e) {
            Log.e("Error al leer fav", "onExecute: ", e);
        }

        if (null != menu) {
            if (!isFav) {
                menu.findItem(R.id.action_star).setIcon(
                        ContextCompat.getDrawable(this,
                                R.drawable.star_off)
                );
            } else {
                menu.findItem(R.id.action_star).setIcon(
                        ContextCompat.getDrawable(this,
                                R.drawable.star_on)
                );
            }
        }
    }

    /**
     * Fetches a bus stop's arrivals, builds one row per arrival into reales[0], joins any service
     * alerts and then draws them on the UI thread; it runs on the FetchTask background thread and
     * draws its own views rather than going through onPostExecute.
     */
    public void fetchColectivo() {
        String selection = "";
        int reintentos = 0;

        // Retries up to ten times while the reply is empty or is an XML viewer page, stopping
        // early once polling is deactivated.
        while ((selection.equals("") ||
                selection.contains("This XML file does not appear to have any style information associated with "))
                && s.activated && reintentos < 10) {
            selection = TransitFetcher.fetchStopArrivals(paradaId, getApplicationContext());
            reintentos++;
        }

        items = new ArrayList<StopInfo>();
        ArrayList<StopInfo> work = new ArrayList<StopInfo>();
        reales[0] = new ArrayList<StopInfo>();
        long now = System.currentTimeMillis() / 1000;
        try {
            alertas = "";
            JSONObject raiz = new JSONObject(selection);
            // Arrivals sit under data.entry.arrivalsAndDepartures; when that path is absent the
            // parse throws before any row is built and the catch adds a single parada_no_id row.
            JSONArray llegadas = raiz.getJSONObject("data").getJSONObject("entry").getJSONArray("arrivalsAndDepartures");
            if (llegadas.length() == 0) {
                work.add(new StopInfo(getString(R.string.no_hay_prx), "", "", "", getResources().getString(R.string.verde), -1, "", "", "", ""));
            }
            String rutas = "";
            for (int i = 0; i < llegadas.length(); i++) {
                JSONObject o = llegadas.getJSONObject(i);
                String texto = mapa_bondi.cleanLineName(o.getString("routeId"));
                String texto2 = o.getString("routeShortName");
                // Seconds since the vehicle's last update; times in the reply are milliseconds and
                // are divided by 1000.
                long presente = System.currentTimeMillis() / 1000 - o.getLong("lastUpdateTime") / 1000;
                long espera = o.getLong("scheduledArrivalTime") / 1000;
                long rutaId = Long.parseLong(mapa_bondi.cleanLineName(o.getString("tripId")));
                String color = getResources().getString(R.string.verde);
                boolean enVivo = false;
                try {
                    enVivo = o.getBoolean("predicted");
                    if (!enVivo) {
                        color = getResources().getString(R.string.rojo);
                    }
                } catch (Exception j) {
                    j.printStackTrace();
                }

                long demora = 0;
                // For predicted arrivals the delay is predicted minus scheduled, in seconds, and
                // the predicted time replaces the scheduled one as the time shown.
                if (enVivo) {
                    long prediccion = o.getLong("predictedArrivalTime") / 1000;
                    demora = prediccion - espera;
                    espera = prediccion;
                }
                float valor = (espera - now) / 60.0F;
                // Stops away and distance are only shown for live predictions updated less than
                // 180 seconds ago.
                boolean dentro = presente < 180 && enVivo;

                String cartel;
                try {
                    cartel = o.getString("tripHeadsign");
                } catch (Exception j) {
                    j.printStackTrace();
                    cartel = "";
                }

                String paradasTexto = "";
                if (dentro) {
                    try {
                        int pp = o.getInt("numberOfStopsAway");
                        // Zero or negative stops away means the bus has passed: the time is pulled
                        // back to at least 30 seconds ago and valor set to -30, which makes the
                        // time text partio.
                        if (pp > 0) {
                            paradasTexto = " - le falta " + pp + " paradas";
                        } else {
                            if (espera > System.currentTimeMillis() / 1000 - 30)
                                espera = System.currentTimeMillis() / 1000 - 30;
                            valor = -30;
                            paradasTexto = " - esta a " + Math.abs(pp) + " p. posteriores";
                        }
                    } catch (Exception j) {
                        j.printStackTrace();
                        paradasTexto = "";
                    }
                }
                // demora / 60 is integer division, so only whole minutes remain before the
                // rounding; 420 seconds gives demovl 7 and the #FF9800 color, 419 gives 6 and
                // keeps the previous color, and -480 gives -8 + 0.5 = -7.5, truncated to -7, which
                // is where #2196F3 starts.
                double valorito = demora / 60;
                long demovl = (long) (valorito + 0.5);

                String distancia = "";
                if (dentro) {
                    try {
                        // Under 1000 metres the distance is shown in whole metres, under 20000 in
                        // km with one decimal, otherwise in whole km.
                        float dista = (float) Math.abs(o.getDouble("distanceFromStop"));
                        if (dista < 1000)
                            distancia = String.format("A %.0f Metros", dista);
                        else if (dista < 20000)
                            distancia = String.format("A %.1f Km", dista / 1000);
                        else
                            distancia = String.format("A %.0f Km", dista / 1000);

                    } catch (Exception ter) {
                        ter.printStackTrace();
                        distancia = "";
                    }
                }
                String tiempo;
                // Same bands as for trains, except that arribando reaches up to 1.3 minutes and
                // the at-stop label is en_parada.
                if (valor < 1.3 && valor > 0.5) {
                    tiempo = getString(R.string.arribando);
                } else if (valor < 0.5 && valor > -0.3) {
                    tiempo = getString(R.string.en_parada);
                } else if (valor > 0) {
                    if (!timesOn) {
                        Date date = new Date(espera * 1000L);
                        SimpleDateFormat jdf = new SimpleDateFormat("HH:mm");
                        jdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                        tiempo = jdf.format(date);
                    } else {
                        tiempo = (int) valor + "'";
                    }
                } else {
                    tiempo = getString(R.string.partio);
                }

                int indiceRuta = 0;
                // Looks the route up in dat_bondi.rutas; when found, its short name replaces the
                // one from the reply.
                while (indiceRuta < dat_bondi.rutas.length && !mapa_bondi.stringsEqual(dat_bondi.rutas[indiceRuta].route_id, texto)) {
                    indiceRuta++;
                }
                if (indiceRuta < dat_bondi.rutas.length && mapa_bondi.stringsEqual(texto, dat_bondi.rutas[indiceRuta].route_id)) {
                    texto2 = dat_bondi.rutas[indiceRuta].route_short_name;
                    if (!rutas.contains(texto2))
                        rutas = rutas + "\n " + texto2 + ": " + dat_bondi.rutas[indiceRuta].route_description + "\n";
                }

                if (demovl > 6) color = "#FF9800";
                if (demovl < -6) color = "#2196F3";

                work.add(new StopInfo(texto2, cartel, tiempo, distancia, color, rutaId, "" + texto, formatMinutos(demora, enVivo), paradasTexto, rutaId + "-1"));
            }

            JSONArray as = raiz.getJSONObject("data").getJSONObject("references").getJSONArray("situations");
            // Alert summaries are joined with "\n\r"; a failure inside this loop is only logged
            // and keeps the alerts read so far.
            try {
                for (int i = 0; i < as.length(); i++) {
                    if (i > 0) alertas = alertas.concat("\n\r");
                    JSONObject o = as.getJSONObject(i);
                    JSONObject code = o.getJSONObject("summary");
                    String textos = code.getString("value");
                    alertas = alertas.concat(textos);
                }
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception gx) {
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            String frameError = getString(R.string.parada_no_id);
            work.add(new StopInfo(frameError, "", "", "-", getResources().getString(R.string.verde), -1, "", "", "", ""));
        }
        reales[0] = work;
        // Views may only be changed on the UI thread, so drawing is posted there; the bus view
        // uses only the descending card.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.descendenteTarjeta).setVisibility(View.VISIBLE);
                findViewById(R.id.ascendenteTarjeta).setVisibility(View.GONE);
                if (reales[0].size() > 0) {
                    adaptador = new ArrivalAdapter(reales[0], getApplicationContext(), 2);
                    listas[0].setAdapter(adaptador);
                }
                Calendar c = Calendar.getInstance();
                int intHour = c.get(Calendar.HOUR_OF_DAY);
                int intMinute = c.get(Calendar.MINUTE);
                int intSecond = c.get(Calendar.SECOND);
                String frameActuali = String.format(getString(R.string.ultima_actualizacion_maker) + " %02d:%02d:%02d .", intHour, intMinute, intSecond);
                TextView actuali1 = findViewById(R.id.actuali);
                actuali1.setText(frameActuali);

                if (!alertas.equals("")) {

                    LinearLayout misAlertas = findViewById(R.id.alertaEstacionLL);
                    TextView texto = findViewById(R.id.alertaEstacionTXT);
                    texto.setText(alertas);
                    misAlertas.setBackgroundColor(Color.parseColor("#FF9800"));
                    misAlertas.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.alertaEstacionLL).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches subway data for the current station and stores arrivals, frequency, alert and
     * schedule text for updateInfoViews. The request carries the station id minus 1000 and
     * selection[3], each padded to three digits; station 1094 with branch 3 gives
     * "/subte/no/sts:094003".
     */
    public void fetchSubte(boolean usefetch) {

        if (!s.activated) return;
        String request = String.format("/subte/no/sts:%03d%03d", SelRamal.selection[2] - 1000, SelRamal.selection[3]);
        actualizado = false;
        boolean alertar = false;
        // The "completo" request, after which the alert and "hor" are also read, is used while
        // subteActualizado is false or when usefetch is false.
        if (!subteActualizado || !usefetch) {
            alertar = true;
            request = request + "completo";
        }

        String service = "";
        // When another fetch holds enUso the reply stays empty, the parse below throws and the
        // arrays keep their previous values.
        if (!enUso) {
            enUso = true;
            service = TransitFetcher.fetch(request, 9100, getApplicationContext());
            enUso = false;
        }
        String spo = "";

        spo = "select * from alertas_subte where RAMAL = " + (SelRamal.selection[1] - 10000);

        String spo2 = "select * from arribos_subte where ESTACION = " + (SelRamal.selection[2] - 1000);

        try {

            // actualizado is set before parsing, so it stays true even when the parse throws, and
            // onPostExecute then redraws from the previous values.
            actualizado = true;
            JSONObject raiz = new JSONObject(service);
            JSONArray trenes = raiz.getJSONArray("De");
            for (int i = 0; i < trenes.length(); i++) {
                arribosSubte[i][0] = trenes.getJSONObject(i).getLong("ar");
                programadosSubte[i][0] = trenes.getJSONObject(i).getInt("pg");
            }
            trenes = raiz.getJSONArray("As");
            for (int i = 0; i < trenes.length(); i++) {
                arribosSubte[i][1] = trenes.getJSONObject(i).getLong("ar");
                programadosSubte[i][1] = trenes.getJSONObject(i).getInt("pg");
            }
            // "frec" is in seconds; updateInfoViews shows it divided by 60.
            frecuenciaSubte = raiz.getInt("frec");
            if (alertar) {
                try {
                    JSONObject alerta = raiz.getJSONObject("alert");
                    subteAlarm[0] = alerta.getString("res");
                    subteAlarm[1] = alerta.getString("exp");
                    subteAlarm[2] = alerta.getString("col");
                } catch (Exception es) {
                    es.printStackTrace();
                }
                serviceInfoC = raiz.getString("hor");
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception cex) {
                cex.printStackTrace();
            }

        }
        // Cleared even though the caller set it, so the once-a-second info loop can redraw.
        refreshing = false;
    }

    /**
     * Fetches the train reply for the current station and branch and passes it to parseArrivals;
     * both ids are made positive and padded to three digits, so station 43 with branch 5 gives
     * "/tren/no/stv:043005".
     */
    public void consultarRam(boolean completo) {
        String spo = "select * from arribos_tren where ESTACION = " + Math.abs(SelRamal.selection[2]) + " and RUTA = " + Math.abs(SelRamal.selection[3]);
        String request = String.format("/tren/no/stv:%03d%03d", Math.abs(SelRamal.selection[2]), Math.abs(SelRamal.selection[3]));

        // On every 11th call, or the first after skipRamal is reset to 1000, branch ids are
        // appended: all of realSelector when no single branch is chosen, otherwise the selected
        // one, each followed by a comma; realSelector {12, 15} with branch 0 gives
        // "/tren/no/stv:043000,12,15,".
        if (skipRamal > 10 && realSelector.length != 0) {
            skipRamal = 0;
            request = request + ",";
            if (SelRamal.selection[3] <= 0) {
                for (int o = 0; o < realSelector.length; o++) {
                    request = request + realSelector[o] + ",";
                }
            } else {
                request = request + SelRamal.selection[3] + ",";
            }

        }
        if (realSelector.length != 0) {
            skipRamal++;
        }
        actualizado = false;
        // While another fetch holds enUso the call returns; after five such returns it fetches
        // anyway.
        if (enUso && intentos <= 4) {
            intentos++;
            return;
        }
        intentos = 0;

        enUso = true;
        String service = "";
        // Repeats until a non-empty reply arrives or polling is deactivated; each reply goes to
        // parseArrivals, where an empty one fails to parse and the loop fetches again.
        while (service.equals("") && s.activated) {
            service = TransitFetcher.fetch(request, 9090, getApplicationContext());
            parseArrivals(service);
        }

        enUso = false;
    }

    /**
     * Redraws the subway panel from the last fetchSubte results: alert header, next train per
     * direction, frequency, schedule and direction texts; the iniciarTren loop calls it every
     * second and onPostExecute after each subway fetch.
     */
    public void updateInfoViews() {
        long now = System.currentTimeMillis() / 1000;
        if (subteAlarm[2] != null) {
            if (infoViews.alertHeader == null) {
                buildInfoViews();
            }
            infoViews.alertHeader.setText(subteAlarm[1]);
            // With the dark theme a "#EEEEEE" alert color is swapped for the theme's mybutton2
            // color, written as six hex digits with the alpha dropped.
            if (ThemeManager.themeRes == R.style.DarkTheme && subteAlarm[2].equals("#EEEEEE")) {
                subteAlarm[2] = String.format("#%06X", 0xFFFFFF & ThemeManager.getColorFromResource(getAppContext(), ThemeManager.getThemeResourceId(this, R.attr.mybutton2)));
            }
            infoViews.alertHeader.setBackgroundColor(Color.parseColor(subteAlarm[2]));
        }

        String proximoAsc = "";
        String proximoDesc = "";
        // Remaining seconds over 44 show rounded minutes, over 24 arribando, over 5 en_anden,
        // otherwise "-"; 90 seconds gives 1.5 + 0.5 = 2 and "2 min", and exactly 44 shows
        // arribando.
        if ((arribosSubte[0][1] - now) > 44) {
            proximoAsc = ((int) (((arribosSubte[0][1] - now) / 60.0) + 0.5) + " min");
        } else if ((arribosSubte[0][1] - now) > 24) {
            proximoAsc = proximoAsc + getString(R.string.arribando);
        } else if ((arribosSubte[0][1] - now - 5) > 0) {
            proximoAsc = proximoAsc + getString(R.string.en_anden);
        } else proximoAsc = proximoAsc + "-";

        if (programadosSubte[0][1] == 1) proximoAsc = proximoAsc + " " + getString(R.string._programado);
        // Column 1 ("As") feeds the ascending line and column 0 ("De") the descending one.
        infoViews.ascNext.setText(proximoAsc);
        if ((arribosSubte[0][0] - now) > 44) {
            proximoDesc = ((int) (((arribosSubte[0][0] - now) / 60.0) + 0.5) + " min");
        } else if ((arribosSubte[0][0] - now) > 24) {
            proximoDesc = proximoDesc + getString(R.string.arribando);
        } else if ((arribosSubte[0][0] - now - 5) > 0) {
            proximoDesc = proximoDesc + getString(R.string.en_anden);
        } else proximoDesc = proximoDesc + "-";

        if (programadosSubte[0][0] == 1) proximoDesc = proximoDesc + " " + getString(R.string._programado);
        infoViews.descNext.setText(proximoDesc);

        if (frecuenciaSubte > 0) infoViews.frequencyText.setText((frecuenciaSubte / 60) + " min");
        else infoViews.frequencyText.setText("-");

        infoViews.scheduleText.setText(serviceInfoC);
        infoViews.ascText.setText("" + serviceInfoA);
        infoViews.descText.setText("" + serviceInfoB);
    }

    /**
     * Replaces the station panels with a web view and loads the given page, with JavaScript and
     * DOM storage enabled for it.
     */
    public void loadWebPage(String estas) {
        findViewById(R.id.isSubte).setVisibility(View.GONE);
        findViewById(R.id.isTren).setVisibility(View.GONE);
        findViewById(R.id.isbnorte).setVisibility(View.VISIBLE);

        LollipopFixedWebView webView = findViewById(R.id.webViewEstt);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(estas);
    }

    /**
     * Overwrites an app-private file with the given text; a failure is only logged, so callers
     * cannot tell whether the write happened.
     */
    public void writeArch(String frase, String nombre) {
        try {
            FileOutputStream ardu = openFileOutput(nombre, MODE_PRIVATE);
            ardu.write(frase.getBytes());
            ardu.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    /**
     * Recomputes the time text of each filled train slot from its stored arrival with the same
     * bands as parseArrivals, then rebuilds both lists and, in old mode, the time cells;
     * llamarRamal's loop calls it every 500 ms while no refresh runs, so the countdown moves
     * between fetches.
     */
    public void refreshTimes() {//TiempoQuedante
        if (!s.subte) {
            for (int j = 0; j < 2; j++) {
                for (int i = 0; i < 5; i++) {
                    // 0 marks a slot never filled and -1 a slot marked as having no data; neither
                    // gets a new time.
                    if (arrivalData.arribos[j][i] != 0 && arrivalData.arribos[j][i] != -1) {
                        long now = System.currentTimeMillis() / 1000;
                        float valor = (arrivalData.arribos[j][i] - now) / 60.0F;

                        if (valor < 1 && valor > 0.5) {
                            // A slot whose platform text contains the local label keeps its
                            // previous time text instead of arribando.
                            if (!arrivalData.andenes[j][i].contains(getString(R.string.local)))
                                arrivalData.tiempos[j][i] = getString(R.string.arribando);

                        } else if (valor < 0.5 && valor > -0.3) {
                            arrivalData.tiempos[j][i] = getString(R.string.en_anden);

                        } else if (valor > 0) {
                            if (timesOn) {
                                arrivalData.tiempos[j][i] = (int) valor + " " + getString(R.string.min);
                            } else {
                                long utime = arrivalData.arribos[j][i];
                                Date date = new Date(utime * 1000L);
                                SimpleDateFormat jdf = new SimpleDateFormat("HH:mm");
                                jdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
                                String java_date = jdf.format(date);
                                arrivalData.tiempos[j][i] = java_date;
                            }

                        } else if (!flags.hayLocal) arrivalData.tiempos[j][i] = getString(R.string.partio);
                        else arrivalData.tiempos[j][i] = getString(R.string.en_anden);
                    }
                }
            }

            for (int j = 0; j < 2; j++) {
                items = new ArrayList<StopInfo>();
                boolean anden_Anterior = false;
                for (int i = 0; i < 5; i++) {
                    // Each direction gets rows for filled slots within cantDatos and one sin_datos
                    // row at its first empty slot; in old mode only that row is added, since the
                    // table cells carry the data.
                    if (arrivalData.arribos[j][i] != 0 && arrivalData.arribos[j][i] != -1) {
                        if (!s.oldMode && i < Integer.parseInt(readArchiv("cantDatos", "5")))
                            items.add(new StopInfo(arrivalData.destinos[j][i], arrivalData.tipos[j][i], arrivalData.tiempos[j][i], arrivalData.andenes[j][i], arrivalData.colores[j][i], arrivalData.ids[j][i], arrivalData.patentes[j][i], formatMinutos(arrivalData.demoras[j][i], arrivalData.enVivo[j][i]), buildIdLabel(arrivalData.patentes[j][i], "" + arrivalData.ids[j][i]), ""));
                    } else if (!anden_Anterior) {
                        anden_Anterior = true;
                        items.add(new StopInfo(getString(R.string.sin_datos), "-", "-", "-", "#FFFFFF", -1, "", "Verifique su conexion", "", ""));
                    }
                }
                adaptador = new ArrivalAdapter(items, getApplicationContext(), 0);
                listas[j].setAdapter(adaptador);
            }

            if (s.oldMode) {
                for (int j = 0; j < 2; j++) {
                    for (int i = 0; i < 5; i++) {
                        if (arrivalData.arribos[j][i] != 0 && arrivalData.arribos[j][i] != -1) {
                            stopViews.tiempo[j][i].setText(arrivalData.tiempos[j][i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts resumes in the "contaOp" file and asks for a rating when the count reads exactly 20
     * or 100 and "califico" is not "ok". A count of 19 is written back as 20; the next call sees
     * 20, writes 21 and shows the dialog.
     */
    public void appRate() {
        boolean calificar = false;
        try {
            String Archivillo = readArchiv("contaOp", "0");
            if ((Archivillo.equals("100") || Archivillo.equals("20")) && !readArchiv("califico", "0").equals("ok")) {
                writeArch((Integer.parseInt(readArchiv("contaOp", "0")) + 1) + "", "contaOp");
                calificar = true;
            } else {
                int v = 0;
                try {
                    // An unreadable count restarts at 0, so the file then holds 1.
                    v = Integer.parseInt(readArchiv("contaOp", "0"));
                } catch (Exception e2) {
                }
                v++;
                writeArch(v + "", "contaOp");
            }
            if (calificar) {
                AlertDialog.Builder mal = new AlertDialog.Builder(this);
                mal.setMessage(getString(R.string.invitacion_calificar))
                        .setTitle(getString(R.string.calificar_app))
                        .setPositiveButton(getString(R.string.calificar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rating writes "ok", which stops later prompts; declining changes
                                // nothing, so the prompt returns at 100.
                                writeArch("ok", "califico");
                                MainSeleccionTren.calificar(getApplicationContext());
                            }
                        }).setNegativeButton(getString(R.string.no_calificar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                mal.create();
                mal.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the station or stop to show from the launching intent into SelRamal.selection and
     * paradaId, sets the kind flags in s, sets the title and shows the panels for that kind;
     * onResume calls it before starting the polling loops, which branch on the flags it sets.
     */
    public void setValues() {

        s.trenes = false;
        s.colectivo = false;
        s.subte = false;
        // A negative branch is clamped to 0 before the intent is read.
        if (SelRamal.selection[3] < 0) {
            SelRamal.selection[3] = 0;
        }

        // Runs on each resume, so the rating counter counts resumes, not launches.
        appRate();
        context = getApplicationContext();

        Bundle extras0 = getIntent().getBundleExtra("datoss");
        if (extras0 != null) {
            SelRamal.selection = extras0.getIntArray("datos");
        }

        Bundle extras = getIntent().getExtras();
        fromWidget = false;
        if (extras != null) {
            try {
                if (extras.containsKey("datos")) {
                    SelRamal.selection = extras.getIntArray("datos");

                    // Three-element arrays are widened to four, copying element 1 into the branch
                    // slot; {5, 12, 43} becomes {5, 12, 43, 12}.
                    if (SelRamal.selection.length == 3) {
                        int[] apa = SelRamal.selection;
                        SelRamal.selection = new int[4];
                        for (int k = 0; k < 3; k++) {
                            SelRamal.selection[k] = apa[k];
                        }
                        SelRamal.selection[3] = apa[1];
                    }
                    fromWidget = true;
                } else if (extras.containsKey("datos0")) {
                    SelRamal.selection[0] = extras.getInt("datos0");
                    SelRamal.selection[1] = extras.getInt("datos1");
                    SelRamal.selection[2] = extras.getInt("datos2");
                    fromWidget = true;

                    // Without "datos3" the branch slot takes the "datos1" value.
                    if (extras.containsKey("datos3")) {
                        SelRamal.selection[3] = extras.getInt("datos3");
                    } else {
                        SelRamal.selection[3] = extras.getInt("datos1");
                    }
                }
                try {
                    if (extras.containsKey("parada")) {
                        paradaId = "" + extras.getLong("parada");
                    }

                } catch (Exception e) {
                    if (extras.containsKey("parada")) {
                        paradaId = extras.getString("parada");
                    }

                }

                if (extras.containsKey("colectivo")) {
                    if (extras.getBoolean("colectivo")) {
                        s.colectivo = true;
                        s.subte = false;
                        s.trenes = false;

                        // Bundle.getLong returns 0 when the key holds a value of another type, so
                        // a 0 here means the stop id was stored as a string and is read that way.
                        try {
                            paradaId = "" + extras.getLong("parada");
                            if (extras.getLong("parada") == 0) {
                                try {
                                    paradaId = extras.getString("parada") + "";
                                } catch (Exception e7) {
                                    e7.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            paradaId = extras.getString("parada") + "";
                        }

                        setTitleColor(Color.parseColor("#BDBDBD"));
                        setTitle(extras.getString("nombre"));
                    }
                }
            } catch (Exception e2) {
                // If reading the extras threw, the individual keys are read again; a failure there
                // is only logged.
                try {
                    SelRamal.selection[0] = extras.getInt("datos0");
                    SelRamal.selection[1] = extras.getInt("datos1");
                    SelRamal.selection[2] = extras.getInt("datos2");
                    if (extras.containsKey("datos3")) {
                        SelRamal.selection[3] = extras.getInt("datos3");
                    } else {
                        SelRamal.selection[3] = extras.getInt("datos1");
                    }
                    fromWidget = true;

                    if (extras.containsKey("colectivo")) {
                        s.colectivo = extras.getBoolean("colectivo");
                    }

                } catch (Exception ec2) {
                    try {
                        ec2.printStackTrace();
                    } catch (Exception gbT) {
                    }
                }
            }
        }

        final BottomNavigationView navegacion = findViewById(R.id.bottView);
        BottomNavigationView.OnNavigationItemSelectedListener listener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.programado) {
                    llamarProgramado();
                    finish();
                } else if (itemId == R.id.dondetren) {
                    llamarTren();
                    finish();
                }
                // Returning false leaves the item unselected; both handled items open another
                // screen and finish this one.
                return false;
            }
        };
        navegacion.setOnNavigationItemSelectedListener(listener);

        // Old table mode is on only when the "viejo" file holds "verdadero".
        s.oldMode = readArchiv("viejo", "falso").equals("verdadero");

        flags.hayLocal = false;
        navegacion.setSelectedItemId(R.id.envivo);

        stopViews.actualizacion = (TextView) findViewById(R.id.actuali);

        // With no station and no branch there is nothing to show, so the screen is closed; the
        // rest of the method still runs.
        if (SelRamal.selection[2] == 0 && SelRamal.selection[3] == 0 && !s.colectivo) {
            onBackPressed();
        }
        findViewById(R.id.isTren).setVisibility(View.GONE);
        findViewById(R.id.isSubte).setVisibility(View.GONE);
        if (!s.colectivo) {
            // Station ids below 1000 take the train path, the rest the subway path.
            if (SelRamal.selection[2] < 1000) {
                s.subte = false;
                findViewById(R.id.isTren).setVisibility(View.VISIBLE);
                String ramalBuscado = "" + SelRamal.selection[2];
                int conectorCount = 0;
                s.trenes = true;
                // When selection[1] is 61 the name search starts later in stationData: rows with
                // fewer than five columns are stepped over, and when the next row has five or more
                // columns and a column 4 other than "BN", that whole run of long rows is skipped;
                // the loop ends on a row with five or more columns.
                if (SelRamal.selection[1] == 61) {
                    while (!(SelEst.stationData[conectorCount].length >= 5)) {
                        conectorCount++;
                        int siguiente = conectorCount + 1;
                        if (SelEst.stationData[siguiente].length >= 5 && !SelEst.stationData[siguiente][4].equals("BN")) {
                            conectorCount = siguiente;
                            while (SelEst.stationData[conectorCount].length >= 5) {
                                conectorCount++;
                            }
                        }
                    }
                }
                // This search stops only on a match, so the station id must appear in stationData
                // at or after the start row.
                while (!SelEst.stationData[conectorCount][0].equals(ramalBuscado)) {
                    conectorCount++;
                }
                setTitleColor(Color.parseColor("#BDBDBD"));
                setTitle(SelEst.stationData[conectorCount][1]);

                String colorBuscado;
                try {
                    // A branch of -2 turns on the subway flag, even on this train path.
                    if (SelRamal.selection[3] != -2) {
                        colorBuscado = "" + SelRamal.selection[3];
                    } else {
                        s.subte = true;
                    }
                } catch (Exception d) {
                    colorBuscado = "" + SelRamal.selection[1];
                    SelRamal.selection[3] = SelRamal.selection[1];
                }
                // Blocks FetchTask and the countdown loop until llamarRamal clears the flag.
                refreshing = true;
            } else {
                //SUBTE

                ((AdView) findViewById(R.id.adView1)).loadAd(new AdRequest.Builder().build());
                findViewById(R.id.isSubte).setVisibility(View.VISIBLE);

                String ramalBuscado = "" + SelRamal.selection[2];
                int conectorCount = 0;
                // The title comes from the first row whose column 0 contains the station id or
                // "-1".
                while (!(SelEst.stationData[conectorCount][0].contains(ramalBuscado) || SelEst.stationData[conectorCount][0].contains("-1"))) {
                    conectorCount++;
                }
                setTitleColor(Color.parseColor("#BDBDBD"));
                setTitle(SelEst.stationData[conectorCount][1]);

                s.subte = true;

                int it = 0;
                boolean isTr = false;
                int actual = 0;
                int fin = 0;
                // Finds the lineStations row containing the station: selection[3] takes that row's
                // key, fin its column 1 and actual the last station before -1, which name the two
                // directions below.
                while (!(SelEst.lineStations[it][0] == -1 || isTr)) {
                    int lineClaveO = SelEst.lineStations[it][0];
                    fin = SelEst.lineStations[it][1];
                    int pos = 0;
                    while (!(SelEst.lineStations[it][pos] == -1)) {
                        if (SelEst.lineStations[it][pos] == SelRamal.selection[2]) {
                            SelRamal.selection[3] = lineClaveO;
                            isTr = true;
                        }
                        if (isTr) {
                            actual = SelEst.lineStations[it][pos];
                        }
                        pos++;
                    }
                    it++;
                }
                String buscado = "" + actual;
                int c2 = 0;

                while (!(SelEst.stationData[c2][0].equals(buscado) || SelEst.stationData[c2][0].equals("-1"))) {
                    c2++;
                }
                serviceInfoA = getString(R.string.formaciones_sentido_a) + " " + SelEst.stationData[c2][1];
                buscado = "" + fin;
                c2 = 0;

                while (!(SelEst.stationData[c2][0].equals(buscado) || SelEst.stationData[c2][0].equals("-1"))) {
                    c2++;
                }
                serviceInfoB = getString(R.string.formaciones_sentido_a) + " " + SelEst.stationData[c2][1];
                // Subtracting 10000 turns the line key into the value fetchSubte sends; a key of
                // 10003 becomes 3.
                SelRamal.selection[3] = SelRamal.selection[3] - 10000;
                buildInfoViews();
                int m = 0;
                // A station in estacionesNoAsc hides the ascending text and next-train line;
                // estacionesNoDesc does the same for descending.
                while (!(estacionesNoAsc[m] == SelRamal.selection[2] || estacionesNoAsc[m] == -1)) {
                    m++;
                }
                if (estacionesNoAsc[m] == SelRamal.selection[2]) {
                    infoViews.ascText.setVisibility(View.GONE);
                    infoViews.ascNext.setVisibility(View.GONE);
                }

                m = 0;
                while (!(estacionesNoDesc[m] == SelRamal.selection[2] || estacionesNoDesc[m] == -1)) {
                    m++;
                }
                if (estacionesNoDesc[m] == SelRamal.selection[2]) {
                    infoViews.descText.setVisibility(View.GONE);
                    infoViews.descNext.setVisibility(View.GONE);
                }
                infoViews.ascText.setText(serviceInfoA);
                infoViews.descText.setText(serviceInfoB);
            }
        }

        updateFavIcon();

        // Subway and bus views hide the bottom navigation and info texts; the train block below
        // turns them back on.
        if (s.subte || s.colectivo) {
            navegacion.setVisibility(View.GONE);

            findViewById(R.id.infotextos).setVisibility(View.GONE);
        } else {
            findViewById(R.id.infotextos).setVisibility(View.VISIBLE);
        }

        if (s.trenes) {
            findViewById(R.id.isSubte).setVisibility(View.GONE);
            findViewById(R.id.isbnorte).setVisibility(View.GONE);
            findViewById(R.id.isTren).setVisibility(View.VISIBLE);
            navegacion.setVisibility(View.VISIBLE);
            findViewById(R.id.infotextos).setVisibility(View.VISIBLE);
            findViewById(R.id.selram).setVisibility(View.VISIBLE);
            findViewById(R.id.spinn6).setVisibility(View.VISIBLE);
        }
        if (s.colectivo) {
            findViewById(R.id.isTren).setVisibility(View.VISIBLE);
            findViewById(R.id.selram).setVisibility(View.GONE);
            findViewById(R.id.spinn6).setVisibility(View.GONE);
            findViewById(R.id.isSubte).setVisibility(View.GONE);
            findViewById(R.id.isbnorte).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new ResourceLoader.LoadDataTask().execute(new Context[]{getApplicationContext()});
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The saved selection replaces the static one before anything reads it, so a recreated
        // activity shows the same station.
        if (savedInstanceState != null) {
            SelRamal.selection = savedInstanceState.getIntArray("datos");
        }

        super.onCreate(savedInstanceState);
        ThemeManager.loadThemePreference(getApplicationContext());
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_estacion);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            MenuItem ms = (MenuItem) toolbar.findViewById(R.id.envivo);
            ms.setChecked(true);
            ms = (MenuItem) toolbar.findViewById(R.id.dondetren);
            ms.setChecked(false);
            ms = (MenuItem) toolbar.findViewById(R.id.programado);
            ms.setChecked(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.estacion_fav, menu);
        menu.findItem(R.id.action_star).getIcon().setAlpha(130);
        // Storing the menu lets updateFavIcon change the star; until this runs, updateFavIcon
        // leaves the menu alone.
        this.menu = menu;
        updateFavIcon();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            SelRamal.selection = intent.getExtras().getIntArray("datos");
        } catch (Exception ex) {
        }
        super.onNewIntent(intent);
        // setValues, in onResume, reads the station from this intent.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.action_star) {
            setFav();
            updateFavIcon();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Clearing s.activated ends the polling loops and the fetch retry loops at their next
        // check.
        s.activated = false;
        TransitFetcher.cancelAll();
        // The pending refreshes and a timer that has not fired yet are dropped; onResume starts them again.
        if (timer != null) timer.cancel();
        handlerRefresh.removeCallbacksAndMessages(null);
        handlerTimes.removeCallbacksAndMessages(null);
        super.onPause();
        // A screen opened from a widget or shortcut closes when paused, unless an alarm was
        // requested from it.
        if (fromWidget && !alarmActivated) {
            fromWidget = false;
            onBackPressed();
        }

    }

    /**
     * Re-reads selection and settings on each resume and, 150 ms later on the UI thread, starts
     * the loop for the kind: llamarRamal for trains, iniciarTren otherwise, interiorVisibles for
     * bus stops. When selection[1] is 61 a web page is shown instead and no loop starts.
     */
    @Override
    protected void onResume() {
        ThemeManager.applyNoActionTheme(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Forces the first train request after resuming to include the branch list.
        skipRamal = 1000;
        setValues();

        if (SelRamal.selection[1] == 61) {
            loadWebPage("http://proximostrenes.ferrovias.com.ar/index.asp?idEst=" + SelRamal.selection[2]);
            findViewById(R.id.isSubte).setVisibility(View.GONE);
            findViewById(R.id.isTren).setVisibility(View.GONE);
            findViewById(R.id.isbnorte).setVisibility(View.VISIBLE);
        }

        alarmActivated = false;
        String stringTemp = readArchiv("confRestante", "verdadero");
        timesOn = false;
        if (stringTemp.equals("verdadero")) {
            timesOn = true;
        }

        s.activated = true;
        // Clears the busy and update flags in case a fetch was cut off by onPause while they were
        // set.
        enUso = false;
        subteActualizado = false;
        if (SelRamal.selection[1] != 61) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!s.colectivo) {
                                if (s.trenes) llamarRamal();
                                else iniciarTren();
                            } else interiorVisibles();
                        }
                    });

                }
            };
            // Timer tasks run on their own thread, so the task posts the loop start to the UI
            // thread.
            timer = new Timer();
            timer.schedule(task, 150);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle guarde) {
        guarde.putIntArray("datos", SelRamal.selection);
        super.onSaveInstanceState(guarde);
    }

    public void llamarTren() {
        Intent starter = new Intent(this, trenloc.class);
        starter.putExtra("interior", false);
        startActivity(starter);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Bus-stop loop: shows the lists instead of the tables and runs FetchTask after 10 ms, then
     * after refreshCon and every 8000 ms after that, for as long as s.activated holds.
     */
    public void interiorVisibles() {

        listas[0] = findViewById(R.id.listDesc);
        listas[1] = findViewById(R.id.listAsc);
        listas[0].setVisibility(View.VISIBLE);
        listas[1].setVisibility(View.VISIBLE);
        TableLayout t = findViewById(R.id.table0);
        t.setVisibility(View.GONE);
        t = findViewById(R.id.table1);
        t.setVisibility(View.GONE);

        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.activated) {
                    FetchTask f = new FetchTask();
                    f.execute();
                    handlerRefresh.postDelayed(this, refreshCon);
                    refreshCon = 8000;
                }
            }
        }, 10);
    }

    /**
     * Subway loop: fetches every 8000 ms and redraws the info panel every second while no fetch is
     * writing.
     */
    public void iniciarTren() {

        buildInfoViews();
        refreshCon = 8000;
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.activated) {
                    FetchTask f = new FetchTask();
                    f.execute();

                    handlerRefresh.postDelayed(this, refreshCon);
                    refreshCon = 8000;

                }
            }
        }, 10);
        handlerTimes.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.activated) {
                    if (!refreshing)
                        updateInfoViews();
                    handlerTimes.postDelayed(this, 1000);
                }
            }
        }, 10);
    }

    /**
     * Train loop: shows the branch views, builds the layout, fetches every 10 s, fills the branch
     * spinner and refreshes the countdown every 500 ms.
     */
    public void llamarRamal() {
        findViewById(R.id.isTren).setVisibility(View.VISIBLE);
        findViewById(R.id.infotextos).setVisibility(View.VISIBLE);
        findViewById(R.id.selram).setVisibility(View.VISIBLE);
        findViewById(R.id.spinn6).setVisibility(View.VISIBLE);
        buildLayouts();
        // Undoes the block set in setValues so the first FetchTask can run.
        refreshing = false;
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.activated) {
                    refreshDelay = 10000;
                    FetchTask f = new FetchTask();
                    f.execute();

                    handlerRefresh.postDelayed(this, refreshDelay);
                }
            }
        }, 10);

        llamarRamales();
        refreshCon = 4000;
        fallas = 0;
        isBuild = false;
        // The route legend flags are cleared here; parseArrivals sets them again when a reply
        // carries tagged routes.
        flags.viaCircuito = false;
        flags.viaTemperley = false;
        flags.viaQuilmes = false;

        handlerTimes.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (s.activated) {
                    String remoteMysqlDb = "YOUR_DB_NAME";
                    String remoteMysqlUsername = "YOUR_DB_USER";
                    String remoteMysqlPassword = "YOUR_DB_PASSWORD";
                    String url = "jdbc:mysql://www.remotemysql.com:3306/" + remoteMysqlDb +
                            "?user=" + remoteMysqlUsername + "&password=" + remoteMysqlPassword;
                    // Each half-second tick also opens trenloc.con through DriverManager when it
                    // is null or closed; any failure is ignored and the tick goes on.
                    try {
                        if (trenloc.con != null) {
                            if (trenloc.con.isClosed()) {
                                trenloc.con = DriverManager.getConnection(url);
                            }
                        } else {
                            trenloc.con = DriverManager.getConnection(url);
                        }
                    } catch (Exception e) {

                    }
                    // The countdown is skipped while a fetch is writing the arrays.
                    if (!refreshing)
                        refreshTimes();
                    handlerTimes.postDelayed(this, 500);
                }
            }
        }, 100);
    }

    /**
     * Binds the subway panel views and writes the direction texts; updateInfoViews calls it when
     * the alert header is not yet bound.
     */
    public void buildInfoViews() {
        findViewById(R.id.isbnorte).setVisibility(View.GONE);
        infoViews.alertHeader = (TextView) findViewById(R.id.alertaSubte);
        infoViews.ascText = (TextView) findViewById(R.id.ascText);
        infoViews.ascNext = (TextView) findViewById(R.id.ascProx);
        infoViews.descText = (TextView) findViewById(R.id.descText);
        infoViews.descNext = (TextView) findViewById(R.id.descProx);
        infoViews.frequencyText = (TextView) findViewById(R.id.textFrec);
        infoViews.scheduleText = (TextView) findViewById(R.id.textHorario);
        infoViews.ascText.setText(serviceInfoA);
        infoViews.descText.setText(serviceInfoB);
    }

    /**
     * Picks list or table mode, writes the direction headers from the branch's ramalTable text,
     * hides the cards that listed stations lack, hides the route legends and, in old mode, binds
     * the two-by-five grid of table cells.
     */
    public void buildLayouts() {
        int cantidadDatos = Integer.parseInt(readArchiv("cantDatos", "5"));
        if (!s.oldMode) {
            listas[0] = findViewById(R.id.listDesc);
            listas[1] = findViewById(R.id.listAsc);
            listas[0].setVisibility(View.VISIBLE);
            listas[1].setVisibility(View.VISIBLE);
            TableLayout t = findViewById(R.id.table0);
            t.setVisibility(View.GONE);
            t = findViewById(R.id.table1);
            t.setVisibility(View.GONE);
        } else {
            listas[0] = findViewById(R.id.listDesc);
            listas[1] = findViewById(R.id.listAsc);
            listas[0].setVisibility(View.GONE);
            listas[1].setVisibility(View.GONE);
            TableLayout t = findViewById(R.id.table0);
            t.setVisibility(View.VISIBLE);
            t = findViewById(R.id.table1);
            t.setVisibility(View.VISIBLE);
        }

        // Here column 2 is split only at "-": the text before it becomes the ascending header and
        // the text after it the descending one, each after "a "; "Foo-Bar" gives "a Foo" and "a
        // Bar". A branch of -1 keeps the default labels.
        String target = "" + SelRamal.selection[3];
        String datos2 = getString(R.string.ascendente);
        String datos3 = getString(R.string.descendente);
        if (SelRamal.selection[3] != -1) {

            int i2 = 0;
            while (!SelRamal.ramalTable[i2][0].equals(target) && !SelRamal.ramalTable[i2][0].equals("-1000")) {
                i2++;
            }
            char[] xi = SelRamal.ramalTable[i2][2].toCharArray();
            datos2 = "a ";
            datos3 = "a ";
            int j = 0;
            while (!(xi[j] == '-')) {
                datos3 = datos3 + xi[j];
                j++;
            }
            j++;

            while (j < xi.length) {
                datos2 = datos2 + xi[j];
                j++;
            }
        }

        TextView textViewDesc = findViewById(R.id.textDesc);
        textViewDesc.setText(getString(R.string.proximo_sentido) + " " + datos2);
        textViewDesc = findViewById(R.id.textAsc);
        textViewDesc.setText(getString(R.string.proximo_sentido) + " " + datos3);

        // A station in estacionesTrenNoDesc hides its descending card and sets hayLocal, so
        // departed trains show en_anden instead of partio.
        int m = 0;
        while (!(estacionesTrenNoDesc[m] == -1 || estacionesTrenNoDesc[m] == SelRamal.selection[2])) {
            m++;
        }
        if (estacionesTrenNoDesc[m] != -1) {
            flags.hayLocal = true;
            LinearLayout infoView = findViewById(R.id.descendenteTarjeta);
            infoView.setVisibility(View.GONE);

            if (!s.oldMode) {
                ListView infoLista = findViewById(R.id.listDesc);
                infoLista.setVisibility(View.GONE);
            } else {
                TableLayout infoT = findViewById(R.id.table0);
                infoT.setVisibility(View.GONE);
            }
        }
        m = 0;

        while (!(estacionesTrenNoAsc[m] == -1 || estacionesTrenNoAsc[m] == SelRamal.selection[2])) {
            m++;
        }
        if (estacionesTrenNoAsc[m] != -1) {
            LinearLayout infoView = findViewById(R.id.ascendenteTarjeta);
            infoView.setVisibility(View.GONE);
            if (!s.oldMode) {
                ListView infoLista = findViewById(R.id.listAsc);
                infoLista.setVisibility(View.GONE);
            } else {
                TableLayout infoT = findViewById(R.id.table1);
                infoT.setVisibility(View.GONE);
            }
            flags.hayLocal = true;
        }

        stopViews.info = (LinearLayout) findViewById(R.id.infor);
        stopViews.viaQuilmes = (LinearLayout) findViewById(R.id.viaQuilmes);
        stopViews.viaCircuito = (LinearLayout) findViewById(R.id.viaCircuito);
        stopViews.viaTemperley = (LinearLayout) findViewById(R.id.viaTemperley);
        stopViews.viaTemperley.setVisibility(LinearLayout.GONE);
        stopViews.viaCircuito.setVisibility(LinearLayout.GONE);
        stopViews.viaQuilmes.setVisibility(LinearLayout.GONE);
        if (s.oldMode) {
            for (int i = 0; i < 5; i++) {
                // Cell ids follow "t" + direction + row + column, columns 0 to 4 being
                // destination, time, platform, type and status; row 2 of the descending table has
                // its time in "t021".
                stopViews.recorrido[0][i] = (TextView) findViewById(getResourceIdByName("t0" + i + "0", R.id.class));
                stopViews.tiempo[0][i] = (TextView) findViewById(getResourceIdByName("t0" + i + "1", R.id.class));
                stopViews.anden[0][i] = (TextView) findViewById(getResourceIdByName("t0" + i + "2", R.id.class));
                stopViews.tipo[0][i] = (TextView) findViewById(getResourceIdByName("t0" + i + "3", R.id.class));
                stopViews.estado[0][i] = (TextView) findViewById(getResourceIdByName("t0" + i + "4", R.id.class));
                stopViews.recorrido[1][i] = (TextView) findViewById(getResourceIdByName("t1" + i + "0", R.id.class));
                stopViews.tiempo[1][i] = (TextView) findViewById(getResourceIdByName("t1" + i + "1", R.id.class));
                stopViews.anden[1][i] = (TextView) findViewById(getResourceIdByName("t1" + i + "2", R.id.class));
                stopViews.tipo[1][i] = (TextView) findViewById(getResourceIdByName("t1" + i + "3", R.id.class));
                stopViews.estado[1][i] = (TextView) findViewById(getResourceIdByName("t1" + i + "4", R.id.class));
                for (int j = 0; j < 2; j++) {
                    float valor = 13;
                    stopViews.recorrido[j][i].setTextSize(valor);
                    stopViews.tiempo[j][i].setTextSize(valor);
                    stopViews.anden[j][i].setTextSize(valor);
                    stopViews.tipo[j][i].setTextSize(valor);
                    stopViews.estado[j][i].setTextSize(valor);
                }
            }
        }
    }

    /**
     * Builds a row's id line from the first four characters of the id: 123456 gives "id: 1234", or
     * "pat: ABC id:1234" with plate ABC; ids shorter than four characters give an empty string.
     */
    public String buildIdLabel(String textoArrival, String nido) {
        try {
            String id = "";
            id = id + nido.charAt(0);
            id = id + nido.charAt(1);
            id = id + nido.charAt(2);
            id = id + nido.charAt(3);
            if (textoArrival == null || textoArrival.equals("")) {
                return "id: " + id;
            } else {
                return "pat: " + textoArrival + " id:" + id;

            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One refresh: the background step fetches for the current kind unless another refresh is
     * running, and onPostExecute redraws on the UI thread.
     */
    private class FetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Only one refresh runs at a time; a task started while the flag is set does nothing.
            if (!refreshing) {

                refreshing = true;
                actualizado = false;
                if (s.trenes) {
                    consultarRam(false);
                } else if (s.subte) {
                    // Subway refreshes also update the last-update line on the UI thread.
                    fetchSubte(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Calendar c = Calendar.getInstance();
                            int intHour = c.get(Calendar.HOUR_OF_DAY);
                            int intMinute = c.get(Calendar.MINUTE);
                            int intSecond = c.get(Calendar.SECOND);
                            String frameActuali = String.format(getString(R.string.ultima_actualizacion_maker) + " %02d:%02d:%02d .", intHour, intMinute, intSecond);
                            stopViews.actualizacion = (TextView) findViewById(R.id.actuali);
                            stopViews.actualizacion.setText(frameActuali);
                        }
                    });
                } else if (s.colectivo) {
                    // Bus refreshes draw their own views and leave actualizado false, so
                    // onPostExecute draws nothing for them.
                    fetchColectivo();
                }
                refreshing = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Redraws are skipped while another refresh is writing.
            if (refreshing) return;
            if (s.subte) {
                if (actualizado)
                    updateInfoViews();
            } else {
                // Train redraws happen only after a fully parsed reply; the alert banner is then
                // rebuilt from alertsB.
                if (actualizado) {
                    actualizarListas();
                    if (!alertsB.equals("")) {
                        try {
                            // A fixed marker token in the alert text is replaced by a newline
                            // before parsing.
                            JSONArray b = new JSONArray(alertsB.replace("s1f6s4d6g", "\n"));
                            String frase = "";
                            String compara = "";
                            int cua = 0;
                            int sev = 0;
                            for (int i = 0; i < b.length(); i++) {
                                try {
                                    JSONObject alerta = b.getJSONObject(i);
                                    String ale = alerta.getString("ale");
                                    // Alerts are deduplicated by their head, the text before the
                                    // first "\n\r": blank alerts and alerts whose head already
                                    // appears in the banner are skipped, and the highest "sev"
                                    // picks the alerta_gris, alerta_amarillo or alerta_rojo
                                    // background for 0, 1 or 2.
                                    int cuenta = ale.indexOf("\n\r");
                                    String f = "";
                                    if (cuenta != -1) {
                                        for (int o = 0; o < cuenta; o++) {
                                            f = f.concat("" + ale.charAt(o));
                                        }
                                    } else {
                                        f = ale;
                                    }
                                    if (!ale.replace(" ", "").equals("") && !frase.contains(f)) {
                                        if (cua != 0 && !compara.replace(" ", "").equals("")) frase = frase.concat("\n\r\n\n");
                                        frase = frase.concat(ale);
                                        cua++;
                                        int currseV = alerta.getInt("sev");
                                        if (currseV > sev) sev = currseV;
                                        compara = ale;
                                    }
                                } catch (Exception v1) {

                                    v1.printStackTrace();
                                }
                            }
                            int fondos[] = new int[]{ThemeManager.getThemeResourceId(getApplicationContext(), R.attr.alerta_gris),
                                    ThemeManager.getThemeResourceId(getApplicationContext(), R.attr.alerta_amarillo),
                                    ThemeManager.getThemeResourceId(getApplicationContext(), R.attr.alerta_rojo)};
                            if (!frase.equals("")) {
                                LinearLayout misAlertas = findViewById(R.id.alertaEstacionLL);
                                TextView texto = findViewById(R.id.alertaEstacionTXT);
                                texto.setText(frase);
                                misAlertas.setBackgroundResource(fondos[sev]);
                                misAlertas.setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.alertaEstacionLL).setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Views of the subway info panel, bound by buildInfoViews and filled by updateInfoViews.
     */
    public class InfoViews {
        TextView alertHeader;
        TextView ascText;
        TextView ascNext;
        TextView descText;
        TextView descNext;
        TextView frequencyText;
        TextView scheduleText;
    }

    /**
     * Old-mode table cells indexed [direction][row], direction 0 descending and 1 ascending with
     * five rows each, plus the update line and the route legends.
     */
    public class StopViews {
        TextView estado[][] = new TextView[2][5];
        TextView recorrido[][] = new TextView[2][5];
        TextView tiempo[][] = new TextView[2][5];
        TextView anden[][] = new TextView[2][5];
        TextView tipo[][] = new TextView[2][5];
        TextView actualizacion;
        LinearLayout info;
        LinearLayout viaQuilmes;
        LinearLayout viaTemperley;
        LinearLayout viaCircuito;
    }

    /**
     * Parsed train arrivals indexed [direction][slot], direction 0 from "De" and 1 from "As", five
     * slots each; arribos holds epoch seconds, 0 for an unused slot and -1 for one without data,
     * and demoras holds delay seconds.
     */
    private static class ArrivalData {
        String patentes[][] = new String[2][5];
        String destinos[][] = new String[2][5];
        String tiempos[][] = new String[2][5];
        String andenes[][] = new String[2][5];
        String tipos[][] = new String[2][5];
        long ids[][] = new long[2][5];
        String estados[][] = new String[2][5];
        String colores[][] = new String[2][5];
        long arribos[][] = new long[2][5];
        long demoras[][] = new long[2][5];
        boolean enVivo[][] = new boolean[2][5];
        boolean hayDesc = true;
        boolean hayAsc = true;

        private ArrivalData() {
        }
    }

    /**
     * Flags gathered while parsing: hayLocal turns departed trains into en_anden, and the via
     * flags show the route legends.
     */
    private static class ArrivalFlags {
        boolean hayLocal = false;
        boolean viaCircuito = false;
        boolean viaTemperley = false;
        boolean viaQuilmes = false;
        boolean hayAire, hayTraccion;
    }

    /**
     * Shared mode state: kind of stop shown, old table mode, and whether the loops may keep
     * running.
     */
    private static class Settings {
        boolean oldMode;
        boolean activated = false;
        boolean trenes = false;
        boolean subte = false;
        boolean colectivo = false;
    }
}
