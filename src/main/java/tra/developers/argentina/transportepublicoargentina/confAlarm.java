/*
 * Shows the stops of one train trip and lets the user set or remove an alarm for it. onCreate
 * takes the trip id, the user's stop, an arrival time and a train id from saved state or the
 * launching intent. After 150 ms it starts AlarmFetchTask, which polls TransitFetcher until it
 * gets a reply or the screen pauses, then fills the stop list and the stations table of stops
 * after the user's own. The floating button calls toggleAlarm: if confAlarm.v1 already holds an
 * entry with this id it offers to delete it, otherwise showAlarmDialog picks a destination, lead
 * minutes and days, appends an entry and starts AlarmReceiver. The alarm list lives as one JSON
 * array line in the private file confAlarm.v1, read by readFile and rewritten whole by writeFile.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class confAlarm extends AppCompatActivity {
    /**
     * Destination stops after the user's stop, as {station id, name} rows ended by a row whose id
     * is "-1". AlarmFetchTask fills it; populateStationSpinner and the alarm dialog read it. With
     * 100 rows it holds at most 99 stops plus the end row.
     */
    String[][] stations = new String[100][2];
    /**
     * Spinner position of the chosen destination, used as a row index into stations.
     */
    int selectedIndex;
    /**
     * Rows of the stop list, rebuilt from scratch on each AlarmFetchTask result.
     */
    ArrayList<AlarmItem> alarmItems;
    /**
     * Server station id of the user's own stop, matched against each stop's "est".
     */
    int stationId;
    /**
     * Arrival time in seconds from the intent or saved state; -1 means none was given, which hides
     * the alarm button.
     */
    long arrivalTime;
    private String response = "";
    /**
     * Day bits from the reply's "pal": 1 is Sundays and holidays, 2 is Monday, and so on up to 64
     * for Saturday, as decoded in AlarmFetchTask.
     */
    int dayMask;
    /**
     * Trip id: part of the fetch path, the "id" key of stored alarms, and the start of the
     * subtitle.
     */
    long alarmId;
    /**
     * Set in onCreate and onResume, cleared by onPause; a false value ends the fetch retry loop
     * and keeps a new task from fetching.
     */
    volatile boolean resumed = false;
    String trainId = "";
    Spinner stationSpinner;
    View daysView;
    /**
     * Static so the delayed scroll Runnable can still reach the list and the target row after
     * onPostExecute returns.
     */
    public static ListView notificationList;
    public static int scrollPosition;

    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this screen is in
     * front.
     */
    public static confAlarm activeInstance;

    /**
     * activeInstance is set in onResume and cleared in onPause, so this needs a resumed screen.
     */
    public static void closeActivity() {
        activeInstance.finish();
    }

    /**
     * Returns the first line of the private file arch. If opening or reading throws, the default
     * str comes back unchanged; an empty file gives "". The stored alarm array is written without
     * line breaks, so one line holds all of it.
     */
    private String readFile(String arch, String str) {
        try {
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput(arch)));
            String strLine = inputReader.readLine();
            inputReader.close();
            str = strLine;
        } catch (Exception ignored) {
        }
        if (str == null) {
            str = "";
        }
        return str;
    }

    /**
     * Loads the trip's stops in the background, then fills the list, the status and day labels and
     * the stations table.
     */
    private class AlarmFetchTask extends AsyncTask<Void, Void, Void> {
        private RamalAdapter adapter;

        @Override
        protected Void doInBackground(Void... voids) {
            String tren = "/tren/no/alarm:" + alarmId;
            response = "";
            // Loops until a non-empty reply arrives, retrying at once after any error. The loop
            // also stops when onPause clears resumed, and response then stays empty.
            if (resumed) {
                boolean termino = false;
                while (!termino) {
                    try {
                        // An empty string counts as no answer and causes another attempt.
                        response = TransitFetcher.fetch(tren, 9040, getApplicationContext());
                        if (!response.equals("")) termino = true;
                    } catch (Exception ignored) {
                    }
                    if (!resumed) termino = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            alarmItems = new ArrayList<>();
            int scrollRow = 0;
            try {
                // The first element carries "pg" for the status label and "pal" for the day bits;
                // the rest are the stops, copied into datosDest one index lower. An empty or
                // malformed response throws here, and the catch leaves the list empty.
                JSONArray datos = new JSONArray(response);
                JSONObject jsonObject = datos.getJSONObject(0);
                int pgm = jsonObject.getInt("pg");
                dayMask = jsonObject.getInt("pal");

                JSONArray datosDest = new JSONArray();
                for (int i = 1; i < datos.length(); i++) {
                    datosDest = datosDest.put(i - 1, datos.getJSONObject(i));
                }

                TextView labelPgm = findViewById(R.id.pgm);
                TextView diaSemana = findViewById(R.id.dia);
                if (pgm == 1) labelPgm.setText(getString(R.string.puede_o_fuera_sv));
                else labelPgm.setText(getString(R.string.tren_en_sv));

                // Each set bit appends its day, with a comma before all but the first. Example:
                // dayMask 6 gives the prefix text followed by " lunes, martes".
                String daysLabel = getString(R.string.funciona_dias);
                boolean coma = false;
                if ((dayMask & 1) > 0) {
                    coma = true;
                    daysLabel += " " + getString(R.string.domingosyferiados);
                }

                if ((dayMask & 2) > 0) {
                    if (coma) daysLabel += ",";
                    coma = true;
                    daysLabel += " " + getString(R.string.lunes);
                }

                if ((dayMask & 4) > 0) {
                    if (coma) daysLabel += ",";
                    coma = true;
                    daysLabel += " " + getString(R.string.martes);
                }

                if ((dayMask & 8) > 0) {
                    if (coma) daysLabel += ",";
                    coma = true;
                    daysLabel += " " + getString(R.string.miercoles);
                }

                if ((dayMask & 16) > 0) {
                    if (coma) daysLabel += ",";
                    coma = true;
                    daysLabel += " " + getString(R.string.jueves);
                }

                if ((dayMask & 32) > 0) {
                    if (coma) daysLabel += ",";
                    coma = true;
                    daysLabel += " " + getString(R.string.viernes);
                }

                if ((dayMask & 64) > 0) {
                    if (coma) daysLabel += ",";
                    coma = true;
                    daysLabel += " " + getString(R.string.sabados);
                }
                diaSemana.setText(daysLabel);
                // desp counts the stops up to and including the user's, so i - desp is the row in
                // stations for each later stop. Example: stops A, B (user), C, D give desp 2, so C
                // goes to row 0 and D to row 1, and the end row moves to 2.
                int desp = 0;
                boolean encontrado = false;
                for (int i = 0; i < datosDest.length(); i++) {
                    JSONObject est = datosDest.getJSONObject(i);
                    long arr = est.getLong("arr");
                    int and = est.getInt("and");

                    boolean end = false;
                    int k = 0;
                    int estacion = est.getInt("est");
                    // Linear search of SelEst.stationData that stops at the match or at the "-1"
                    // end row. k ends one past that row, so k - 1 indexes it.
                    while (!end) {
                        if (SelEst.stationData[k][0].equals("" + estacion)) {
                            end = true;
                        }
                        if (SelEst.stationData[k][0].equals("-1")) end = true;
                        k++;
                    }
                    // Only stops after the user's are offered as destinations, and each write also
                    // puts the end row right after it.
                    if (encontrado) {
                        stations[i - desp][0] = "" + estacion;
                        stations[i - desp][1] = "" + SelEst.stationData[k - 1][1];
                        stations[i - desp + 1][0] = "-1";
                        stations[i - desp + 1][1] = "-1";
                    } else {
                        // The user's own stop is counted in desp but never written to stations.
                        if (stationId == estacion) encontrado = true;
                        desp++;
                    }

                    // and == -2 shows the local label, a positive value shows "anden N", and
                    // anything else keeps the default text.
                    String anden = getString(R.string.anden_);
                    if (and == -2) anden = getString(R.string.local);
                    if (and > 0) anden = getString(R.string.anden) + " " + and;

                    // Values of 129600 s (one and a half days) or more are taken as epoch seconds
                    // and turned into seconds since today's local midnight. Smaller values are
                    // already times of day. Example: at 10:00:00 local time, midnight = now -
                    // 36000.
                    if (arr >= (3 * 86400) / 2) {
                        Calendar cal = Calendar.getInstance();
                        long time = System.currentTimeMillis() / 1000;
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        if (hour == 24) hour = 0;
                        long midnight = time - (hour * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));
                        arr -= midnight;
                    }

                    // Converts seconds to HH:MM, wrapping once past 24 h. Example: 90000 gives hs
                    // 25, then 1, and min 1500 - 1500 = 0, so "01:00 HS"; 30600 gives "08:30 HS".
                    int min = (int) arr;
                    int hs = min / 3600;
                    min = min / 60 - hs * 60;
                    if (hs >= 24) hs -= 24;
                    String hora = String.format("%02d:%02d HS", hs, min);
                    // -1000L marks the user's own stop and -1L marks the others. scrollRow targets the
                    // row just above it for scrolling.
                    if (stationId == estacion) {
                        alarmItems.add(new AlarmItem(SelEst.stationData[k - 1][1], anden, hora, -1000L));
                        scrollRow = i - 1;
                    } else {
                        alarmItems.add(new AlarmItem(SelEst.stationData[k - 1][1], anden, hora, -1L));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a parse error, so the list shows whatever rows were added before it.
            notificationList = findViewById(R.id.listNot);
            scrollPosition = scrollRow;
            adapter = new RamalAdapter(alarmItems, getApplicationContext(), R.layout.row_alarm_par, true);
            notificationList.setAdapter(adapter);

            Handler handler = new Handler(Looper.getMainLooper());

            // Scrolls 5 seconds after the list is set. When scrollRow is 0, for example when the user's
            // stop is row 1, no scroll happens.
            if (scrollRow != 0)
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            notificationList.smoothScrollToPositionFromTop(scrollPosition, 30);
                        } catch (Exception ignored) {
                        }
                    }
                }, 5000);
        }
    }

    /**
     * Whether confAlarm.v1 holds an alarm whose id is alarmId; an unreadable file holds none.
     */
    private boolean hasAlarm() {
        try {
            JSONArray datos = new JSONArray(readFile("confAlarm.v1", "[]"));
            for (int i = 0; i < datos.length(); i++)
                if (datos.getJSONObject(i).getLong("id") == alarmId) return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Shows alarm_off when this trip already has a stored alarm and alarm_add otherwise. It runs
     * at start and after each add or delete.
     */
    public void updateAlarmButton() {
        FloatingActionButton fab = findViewById(R.id.fab);
        if (hasAlarm())
            fab.setImageDrawable(getResources().getDrawable(R.drawable.alarm_off));
        else fab.setImageDrawable(getResources().getDrawable(R.drawable.alarm_add));
    }

    /**
     * Asks before deleting. On accept it removes stored entries with this alarmId and refreshes
     * the button; any failure shows an error snackbar.
     */
    public void showDeactivateDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.pregunta_desactivar))
                    .setTitle(getString(R.string.desactivar_alarma))
                    .setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        String data = readFile("confAlarm.v1", "[]");
                                        JSONArray datos = new JSONArray(data);
                                        for (int i = 0; i < datos.length(); i++) {
                                            JSONObject j = datos.getJSONObject(i);
                                            if (j.getLong("id") == alarmId) {
                                                // Deletion works on the raw file text, so the stored
                                                // text must match j.toString() exactly. The comma
                                                // forms go first: ",ob" removes a later element,
                                                // "ob," the first of several, and bare ob the only
                                                // one. Example: [{a},{b}] minus {b} becomes [{a}].
                                                String ob = j.toString();
                                                data = data.replace("," + ob, "");
                                                data = data.replace(ob + ",", "");
                                                data = data.replace(ob, "");
                                                writeFile(data, "confAlarm.v1");
                                                // Re-parses the shortened text so the loop goes on
                                                // over what is left.
                                                datos = new JSONArray(data);
                                                i = 0;
                                            }
                                        }
                                        updateAlarmButton();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Snackbar.make(findViewById(R.id.notimain),
                                                getString(R.string.se_produjo_err) + " ",
                                                Snackbar.LENGTH_LONG)
                                                .setAction("Accion", null).show();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create();
            builder.show();
        } catch (Exception ignored) {
            Snackbar.make(findViewById(R.id.notimain),
                    getString(R.string.espere_a_cargar),
                    Snackbar.LENGTH_LONG)
                    .setAction("Accion", null).show();
        }
    }

    /**
     * Fills stationSpinner from stations and records each choice in selectedIndex. It needs at
     * least one destination row followed by the end row. When no stop after the user's was loaded,
     * parsing an unset row throws, and showAlarmDialog's catch shows its wait message.
     */
    public void populateStationSpinner() {

        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int contador = 0;
        boolean terminado = false;
        // Counts rows up to and including the end row, so contador - 1 is the number of
        // destinations.
        while (!terminado) {
            if (Integer.parseInt(stations[contador][0]) == -1) terminado = true;
            contador++;
        }
        String[] categories = new String[contador - 1];
        for (int i = 0; i < contador - 1; i++) {
            categories[i] = stations[i][1];
        }
        ArrayList<String> catg = new ArrayList<>(Arrays.asList(categories));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item, catg);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_item);
        stationSpinner.setAdapter(dataAdapter);
    }

    /**
     * Called by the floating button; the stored file decides between deleting and adding.
     */
    public void toggleAlarm() {
        if (hasAlarm()) showDeactivateDialog();
        else showAlarmDialog();
    }

    /**
     * Builds a scrollable form with the destination spinner, a lead-time picker of 5 to 45 minutes
     * and the day checkboxes from R.layout.dias. On accept it saves the alarm.
     */
    public void showAlarmDialog() {
        try {
            //dialog elements
            NumberPicker picker;
            LinearLayout layout = new LinearLayout(this);
            ScrollView sc = new ScrollView(this);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            TextView tv = null;
            RelativeLayout npll;
            LinearLayout.LayoutParams lp;
            RelativeLayout.LayoutParams lpR;
            layout.setOrientation(LinearLayout.VERTICAL);

            picker = new NumberPicker(this);
            picker.setMaxValue(45);
            picker.setMinValue(5);

            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            npll = new RelativeLayout(this);
            npll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lpR = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lpR.addRule(RelativeLayout.CENTER_HORIZONTAL);

            picker.setLayoutParams(lpR);
            npll.addView(picker);

            LayoutInflater inflater = (LayoutInflater)
                    getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            daysView = inflater.inflate(R.layout.dias, null);

            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 20;
            lp.topMargin = 20;
            lp.bottomMargin = 20;
            lp.rightMargin = 20;
            stationSpinner = new Spinner(this);
            stationSpinner.setLayoutParams(lp);

            tv = new TextView(this);
            tv.setText(getString(R.string.ingrese_destino));
            tv.setLayoutParams(lp);

            TextView tv2 = new TextView(this);
            tv2.setText(getString(R.string.minutos_antes_notifi));
            tv2.setLayoutParams(lp);

            TextView tv3 = new TextView(this);
            tv3.setText(getString(R.string.sel_dias_alarma));
            tv3.setLayoutParams(lp);


            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ll.addView(tv);
            ll.addView(stationSpinner);
            ll.addView(tv2);
            ll.addView(npll);
            ll.addView(tv3);
            ll.addView(daysView);

            sc.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sc.addView(ll);
            layout.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
            layout.addView(sc);

            populateStationSpinner();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.prog_alarma));
            // Adds an explanatory message when the bit with value 2 in dayMask, labelled Monday in
            // AlarmFetchTask, is set.
            if ((dayMask & 2) > 0)
                builder.setMessage(getString(R.string.expli_dias_feriados));
            builder.setView(layout);
            // The positive handler given here does nothing. The real one is set on the button
            // after show, so a click with no day checked leaves the dialog open.
            builder.setCancelable(false)
                    .setPositiveButton(getString(R.string.act_alarma),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertD = builder.create();
            alertD.show();

            // getButton returns the button only once the dialog is shown, hence this order.
            Button theButton = alertD.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("", "valor : " + picker.getValue());

                    CheckBox checkDias[] = {
                            daysView.findViewById(R.id.checkbd0),
                            daysView.findViewById(R.id.checkbd1),
                            daysView.findViewById(R.id.checkbd2),
                            daysView.findViewById(R.id.checkbd3),
                            daysView.findViewById(R.id.checkbd4),
                            daysView.findViewById(R.id.checkbd5),
                            daysView.findViewById(R.id.checkbd6)};

                    // Checkbox i sets bit 1 << i, so checkbd0 and checkbd2 give 5. Zero means no
                    // day was picked, and only a toast follows.
                    int dias = 0;

                    for (int i = 0; i < 7; i++) {
                        if (checkDias[i].isChecked()) {
                            dias = dias | (1 << i);
                        }
                    }

                    // Brings arrivalTime down by whole days while it exceeds 86400, at most five
                    // times. Example: 200000 becomes 113600, then 27200. Exactly 86400 is kept.
                    // The field itself changes.
                    if (arrivalTime > 3600 * 24) arrivalTime -= (3600 * 24);
                    if (arrivalTime > 3600 * 24) arrivalTime -= (3600 * 24);
                    if (arrivalTime > 3600 * 24) arrivalTime -= (3600 * 24);
                    if (arrivalTime > 3600 * 24) arrivalTime -= (3600 * 24);
                    if (arrivalTime > 3600 * 24) arrivalTime -= (3600 * 24);

                    int station = Integer.parseInt(stations[selectedIndex][0]);

                    if (dias != 0) {
                        try {
                            String data = readFile("confAlarm.v1", "[]");
                            JSONArray datos = new JSONArray(data);
                            // Each entry records the user's stop, the day bits, the destination
                            // station, the trip id, the lead minutes and the reduced arrival time,
                            // and is appended to the stored array.
                            JSONObject nval = new JSONObject()
                                    .put("est", stationId)
                                    .put("dias", dias)
                                    .put("dest", station)
                                    .put("id", alarmId)
                                    .put("min_ant", picker.getValue())
                                    .put("arr", arrivalTime);
                            datos = datos.put(nval);
                            writeFile(datos.toString(), "confAlarm.v1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Snackbar.make(findViewById(R.id.notimain),
                                    getString(R.string.err),
                                    Snackbar.LENGTH_LONG)
                                    .setAction("Accion", null).show();
                        }

                        updateAlarmButton();

                        // Starts AlarmReceiver as a service, passing the third value of
                        // SelRamal.selection under "est".
                        Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                        alarmIntent.putExtra("est", SelRamal.selection[2]);
                        getApplicationContext().startService(alarmIntent);

                        Snackbar.make(findViewById(R.id.notimain),
                                getString(R.string.se_activaron_alarm) + " " + picker.getValue() + " minutos antes",
                                Snackbar.LENGTH_LONG)
                                .setAction("Accion", null).show();
                        alertD.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.sel_dias_alarma), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ignored) {
            // Any exception while building the dialog, including the one from
            // populateStationSpinner, lands here.
            Snackbar.make(findViewById(R.id.notimain),
                    getString(R.string.espere_cargue),
                    Snackbar.LENGTH_LONG)
                    .setAction("Accion", null).show();
        }
    }

    /**
     * Replaces the whole private file with cadena; errors are only printed.
     */
    public void writeFile(String cadena, String arch) {
        try {
            FileOutputStream fout = openFileOutput(arch, MODE_PRIVATE);
            fout.write(cadena.getBytes());
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // -1 marks that no state was restored, so the intent extras are read below only in that
        // case.
        arrivalTime = -1;
        // Restored before super.onCreate, including the shared SelRamal.selection.
        if (savedInstanceState != null) {
            SelRamal.selection = savedInstanceState.getIntArray("datos");
            if (savedInstanceState.containsKey("id"))
                alarmId = savedInstanceState.getLong("id");
            else onBackPressed();
            arrivalTime = savedInstanceState.getLong("arr");
            stationId = savedInstanceState.getInt("est");
            trainId = savedInstanceState.getString("pat");
        }

        super.onCreate(savedInstanceState);

        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_notificaciones);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Snackbar.make(view, getString(R.string.activaron_alarmas),
                        Snackbar.LENGTH_LONG)
                        .setAction("Accion", null).show();
                return false;
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAlarm();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (arrivalTime == -1) {
            try {
                // Without "id" the screen is closed through onBackPressed, but the rest of
                // onCreate still runs.
                if (extras.containsKey("id"))
                    alarmId = extras.getLong("id");
                else onBackPressed();
                stationId = extras.getInt("est");
                arrivalTime = extras.getLong("arr");
                if (extras.containsKey("pat"))
                    trainId = extras.getString("pat");
            } catch (Exception ignored) {
            }
        }
        updateAlarmButton();
        // Hidden only while arrivalTime is still -1, as when there are no extras. Extras without
        // "arr" give 0 instead.
        if (arrivalTime == -1) fab.hide();
        String ID = alarmId + "";
        // Shows the first four characters of alarmId, or all of a shorter id.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.mostrando_paradsa));
            String nval = getString(R.string.ID_viaje) + ID.substring(0, Math.min(4, ID.length()));
            if (trainId.equals("")) actionBar.setSubtitle(nval);
            else
                actionBar.setSubtitle(nval + " " + getString(R.string.id_tren) + " " + trainId);
        }

        // One fetch, 150 ms after creation. resumed is set first so the task's loop runs.
        TimerTask refresher = new TimerTask() {
            @Override
            public void run() {
                AlarmFetchTask task = new AlarmFetchTask();
                task.execute();
            }
        };
        Timer timer = new Timer();
        resumed = true;
        timer.schedule(refresher, 150);
    }

    @Override
    public void onPause() {
        // Cancels fetches in flight and ends the retry loop by clearing resumed.
        super.onPause();
        TransitFetcher.cancelAll();
        resumed = false;
        activeInstance = null;
    }

    @Override
    public void onResume() {
        ThemeManager.applyNoActionTheme(this);
        // resumed is set again, but no new fetch is started here; the only fetch is the one
        // onCreate schedules.
        activeInstance = this;
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putLong("id", alarmId);
        bundle.putLong("arr", arrivalTime);
        bundle.putInt("est", stationId);
        bundle.putString("pat", trainId);
        bundle.putIntArray("datos", SelRamal.selection);
        super.onSaveInstanceState(bundle);
    }

}
