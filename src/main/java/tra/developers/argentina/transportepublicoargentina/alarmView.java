/*
 * Lists the alarms saved as a JSON array in the private file confAlarm.v1 and lets the user clear
 * them all. onResume rebuilds the list each time the screen returns. It turns each entry's station
 * ids into names through SelEst.stationData, formats its seconds-of-day time as HH:MM and spells
 * out its day bitmask, then sorts the BusArrival items into an AlarmAdapter. The static
 * scheduleAlarm path opens confAlarm with an arrival's id, time and station, using the application
 * context that onCreate saves, so an alarmView must have been created first.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class alarmView extends AppCompatActivity {
    
    /**
     * Rebuilt from the file on every onResume, and replaced by an empty list when the alarms are
     * cleared.
     */
    ArrayList<BusArrival> alarms;
    private static AlarmAdapter alarmAdapter;
    /**
     * Set in onCreate and read by the static helpers; it stays null until an alarmView has been
     * created.
     */
    private static Context appContext;

    /**
     * Schedule an alarm with an Arrival
     * @param a Arrival
     */

    public static void scheduleAlarm(BusArrival a)
    {
        long id = a.getId();
        // Strips the minute suffix and expects HH:MM in the first five characters, with hours from
        // characters 0-1 and minutes from 3-4. Example: "08:15 MIN" becomes "08:15", and 8*3600 +
        // 15*60 = 29700 seconds of day; a shorter or non-digit time throws.
        String artime = a.getTime().replace(" MIN","");
        artime = artime.replace(" min","");
        char[] cc = artime.toCharArray();

        startAlarmActivity(id, (Integer.parseInt(""+cc[0]+cc[1])*3600) + (Integer.parseInt(""+cc[3]+cc[4])*60), a.getStation());
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static void startAlarmActivity(long id, long arr, int est)
    {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        Intent intent = new Intent(alarmView.getAppContext(), confAlarm.class);
        intent.putExtra("id", id);
        intent.putExtra("arr", arr);
        intent.putExtra("est", est);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmView.getAppContext().startActivity(intent);
    }

    /**
     * Read the first line of a file, or defValue if it can't be read
     */

    private String readFile(String filename, String defValue)
    {
        // Unlike SplashScreenActivity.readFile, an existing empty file returns null here rather
        // than defValue; a missing file still returns defValue.
        String ret = defValue;
        try {
            InputStream inputStream = openFileInput(filename);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = bufferedReader.readLine();
            inputStream.close();
            ret = receiveString;
        }
        catch (Exception e) {
        }

        return ret;
    }

    public void writeFile(String text, String filename)
    {
        try
        {
            // MODE_PRIVATE replaces the whole file; errors are only logged.
            FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(text.getBytes());
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved before anything else so the static scheduleAlarm path can start confAlarm from
        // then on.
        appContext = getApplicationContext();

        super.onCreate(savedInstanceState);
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_alarm_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(alarmView.this);

                builder.setMessage(getString(R.string.alerta_borrar_alarmas))
                        .setTitle(getString(R.string.borrar_alarmas))
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Writing an empty JSON array clears the stored alarms and keeps
                                // the file parseable on the next onResume.
                                writeFile("[]","confAlarm.v1");
                                alarms = new ArrayList<>();
                                alarmAdapter = new AlarmAdapter(alarms, getApplicationContext());
                                // alarmList is assigned in onResume, which runs before the button
                                // can be clicked.
                                alarmList.setAdapter(alarmAdapter);

                            }
                        })
                        .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                builder.create();
                builder.show();
            }
        });

        ActionBar ab = getSupportActionBar();

        if (ab != null) 
        {
            ab.setTitle(getString(R.string.alarmas));
            ab.setSubtitle(R.string.expli_alarmas);
        }
    }

    ListView alarmList;

    @Override
    protected void onResume() {
        ThemeManager.applyNoActionTheme(this);

        try
        {
            alarmList = findViewById(R.id.contAlarm);

            alarms = new ArrayList<BusArrival>();
            // Each element holds est, dest, id, min_ant, arr and dias; a missing key or malformed
            // JSON throws into the catch below.
            JSONArray savedAlarms = new JSONArray(readFile("confAlarm.v1", "[]"));
            int sta, dest;
            long arr;
            for(int i = 0; i < savedAlarms.length(); i++) {
                JSONObject json_data = savedAlarms.getJSONObject(i);
                sta = json_data.getInt("est");
                dest = json_data.getInt("dest");
                long id = json_data.getLong("id");
                int min_ant = json_data.getInt("min_ant");
                arr = json_data.getLong("arr");
                int dias = json_data.getInt("dias");

                // arr is seconds since midnight: 29700 gives h = 8 and m = 495 - 480 = 15, shown
                // as "08:15 HS".
                int timei = (int) arr;
                int h = timei / 3600;
                int m = (timei / 60) - h * 60;
                String time = String.format("%02d:%02d", h, m) + " HS";

                String dia = getString(R.string.alarma_dias_) + " ";
                // In the dias bitmask, 1 appends domingo_ and each doubling appends the next label
                // up to 64 for sabado_, each followed by a space; dias 34 (2 + 32) appends Lunes_
                // then viernes_.
                if ((dias & 1) > 0)
                    dia += getString(R.string.domingo_) + " ";
                if ((dias & 2) > 0)
                    dia += getString(R.string.Lunes_) + " ";
                if ((dias & 4) > 0)
                    dia += getString(R.string.martes_) + " ";
                if ((dias & 8) > 0)
                    dia += getString(R.string.miercoles_) + " ";
                if ((dias & 16) > 0)
                    dia += getString(R.string.jueves_) + " ";
                if ((dias & 32) > 0)
                    dia += getString(R.string.viernes_) + " ";
                if ((dias & 64) > 0)
                    dia += getString(R.string.sabado_) + " ";


                char[] cc = dia.toCharArray();
                dia = "";
                // Copies all but the last two characters, dropping the final space and the
                // character before it; with dias 0 this trims the alarma_dias_ heading itself.
                for (int j = 0; j < cc.length - 2; j++)
                    dia += cc[j];

                int ic = 0;
                // Scans linearly for the row whose first column equals the station id; a row
                // holding "-1" stops the scan, so an unknown id takes that row's name from column
                // 1.
                while (!SelEst.stationData[ic][0].equals("" + sta) && !SelEst.stationData[ic][0].equals("-1"))
                    ic++;
                // When dest is -1 the entry has no destination, and its text leaves out the hacia_
                // part.
                if (dest != -1) {
                    int ic2 = 0;
                    while (!SelEst.stationData[ic2][0].equals("" + dest) && !SelEst.stationData[ic2][0].equals("-1"))
                        ic2++;
                    alarms.add(new BusArrival(getString(R.string.desde_) + " " + SelEst.stationData[ic][1], " " + getString(R.string.hacia_) + " " + SelEst.stationData[ic2][1] + " " + getString(R.string.aviso_) + " " + min_ant + " " + getString(R.string.min_antes), time, id, sta, dia));
                }
                else
                    alarms.add(new BusArrival( getString(R.string.desde_) + " " + SelEst.stationData[ic][1], " " + getString(R.string.aviso_) + " " + min_ant + " " + getString(R.string.min_antes), time, id, sta, dia));

            }

            TextView emptyLabel = findViewById(R.id.alarmConf);
            // The empty-state label shows only when the saved array has no elements.
            if(savedAlarms.length()!=0)
                emptyLabel.setVisibility(View.GONE);
            else
                emptyLabel.setVisibility(View.VISIBLE);

            // Sorted with ArrivalComparator before the adapter is built, so the display order
            // follows it rather than the file order.
            Collections.sort(alarms, new ArrivalComparator());
            alarmAdapter = new AlarmAdapter(alarms, getApplicationContext());
            alarmList.setAdapter(alarmAdapter);
        }
        catch(Exception e)
        {
            // Any parse or lookup failure offers to reset confAlarm.v1 to an empty array;
            // declining leaves the screen through onBackPressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(alarmView.this);

            builder.setMessage("Se produjo un error para solucionarlo en ocasiones se debe eliminar las alarmas. \nErr: " + e.getMessage())
                    .setTitle("Borrar todas las alarmas")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            writeFile("[]","confAlarm.v1");
                            alarms = new ArrayList<>();
                            alarmAdapter = new AlarmAdapter(alarms, getApplicationContext());
                            alarmList.setAdapter(alarmAdapter);

                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });

            builder.show();
        }

        super.onResume();
    }
}
