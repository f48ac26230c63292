/*
 * Shows scheduled trains for the station held in the shared SelRamal.selection array, or a
 * schedule web page in some modes. onCreate restores the selection and the interior flag, then
 * calls setupViews. setupViews builds the branch spinner from SelEst.lineStations and
 * SelRamal.ramalTable, fills in the current date and time, sets the title and chooses between the
 * search form and the web panel. buscar fetches results through TransitFetcher on a worker thread,
 * guarded by active and loading, then parses the JSON on the UI thread into AlarmItems sorted by
 * time. When selection[1] is 61 or interior is set, onResume loads a page from scheduleUrls
 * instead, and the static scheduleAlarm starts confAlarm through the saved application context.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class programado extends AppCompatActivity {

    /**
     * Sparse table indexed by SelRamal.selection[1] and rebuilt by loadUrls; only the indices
     * loadUrls assigns are non-null, and any index of 10000 or more is out of range.
     */
    private static String[] scheduleUrls = new String[10000];
    /**
     * Holds "dd/MM/yyyy" text; buscar and the click handler read the day, month and year from
     * fixed character positions, so the text must keep that exact shape.
     */
    public EditText dateField;
    /**
     * Holds 24-hour "HH:mm" text; hour and minute are read from positions 0-1 and 3-4 wherever it
     * is parsed.
     */
    public EditText timeField;
    /**
     * Set in onCreate and static so scheduleAlarm can start an activity without an instance; it is
     * null until the first onCreate runs.
     */
    private static Context appContext;
    /**
     * True when the launching intent or the saved state says so; it switches the screen to the web
     * panel and hides the live tab.
     */
    boolean interior = false;
    Spinner ramalSpinner;

    /**
     * Reads the "HH:mm" time at fixed positions and converts it to seconds since midnight, e.g.
     * "07:45" gives 7*3600 + 45*60 = 27900, then passes it on with the item id and the current
     * station selection[2].
     */
    public static void scheduleAlarm(AlarmItem item) {
        long loadedID = item.getId();
        char[] sdf = item.getTime().toCharArray();
        String temp = "" + sdf[0] + sdf[1];
        int h = Integer.parseInt(temp);
        temp = "" + sdf[3] + sdf[4];
        int m = Integer.parseInt(temp);
        int arrAlarm = h * 3600 + m * 60;
        int thisStat = SelRamal.selection[2];
        launchAlarmActivity(loadedID, arrAlarm, thisStat);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application context,
     * not through an activity.
     */
    private static void launchAlarmActivity(long id, long arr, int est) {
        Intent intent = new Intent(getAppContext(), confAlarm.class);
        intent.putExtra("id", id);
        intent.putExtra("arr", arr);
        intent.putExtra("est", est);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }

    ArrayList<AlarmItem> listItems;
    ListView listView;
    /**
     * Static, so the adapter built by the last search outlives the activity instance that built
     * it.
     */
    private static RamalAdapter listAdapter;

    /**
     * Route ids that serve the current station, ended by a -1 entry; setupViews fills it and
     * buscar reads it, and the 100 slots include the terminator.
     */
    int[] stationRoutes = new int[100];
    /**
     * Only its year, month and day are set, by the date picker; updateDateField then formats them.
     */
    final Calendar myCalendar = Calendar.getInstance();
    public DatePickerDialog.OnDateSetListener date;
    /**
     * Locale.US keeps the digits ASCII, so the fixed-position Integer.parseInt calls on dateField
     * still work.
     */
    private void updateDateField() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateField.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Direction radio buttons; the spinner listener relabels them with the two ends of the chosen
     * branch, and buscar treats rbasc checked as direction 1.
     */
    RadioButton rbasc;
    RadioButton rbdes;

    /**
     * A worker in buscar sets this with compareAndSet, and the UI runnable clears it after the
     * results are handled. onResume also clears it, so it blocks overlapping searches.
     */
    final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * True only between onResume and onPause, so a search thread that starts while the activity is
     * paused returns at once.
     */
    boolean active = false;

    /**
     * Station id at the end of the last setupViews; onResume compares it with selection[2] to
     * decide whether to rebuild.
     */
    int lastStationId;

    /**
     * Allocates a fresh table on each call, so only the indices set below are non-null. Several
     * indices share one page, and where an index is assigned twice, as 57 is, the later value is
     * kept. The base prefixes are instance fields set at construction, so they are ready here.
     */
    public void loadUrls(){
        scheduleUrls = new String[10000];

        scheduleUrls[1] = horariosBaseUrl + "once-moreno-0";

        scheduleUrls[5] = horariosBaseUrl + "retiro-tigre";

        scheduleUrls[7] = horariosBaseUrl + "retiro-j-l-suarez-bme-mitre";

        scheduleUrls[9] = horariosBaseUrl + "retiro-j-l-suarez-bme-mitre";

        scheduleUrls[11] = horariosBaseUrl + "pza-constitucion-la-plata";

        scheduleUrls[13] = horariosBaseUrl + "pza-constitucion-bosques-quilmes";

        scheduleUrls[15] = horariosBaseUrl + "pza-constitucion-bosques-gutierrez-temperley";

        scheduleUrls[17] = horariosBaseUrl + "pza-constitucion-glew-korn";

        scheduleUrls[19] = horariosBaseUrl + "pza-constitucion-ezeiza-canuelas";

        scheduleUrls[21] = horariosBaseUrl + "buenos-aires-gonzalez-catan-buenos-aires-marinos-del-crucero-gral";

        scheduleUrls[25] = horariosBaseUrl + "buenos-aires-gonzalez-catan-buenos-aires-marinos-del-crucero-gral";

        scheduleUrls[29] = horariosBaseUrl + "pza-constitucion-bosques-gutierrez-temperley";

        scheduleUrls[31] = horariosBaseUrl + "retiro-pilar-dr-cabred";

        scheduleUrls[37] = horariosBaseUrl + "pza-constitucion-ezeiza-canuelas";

        scheduleUrls[39] = horariosBaseUrl + "tren-universitario";

        scheduleUrls[41] = horariosBaseUrl + "trendelacosta";

        scheduleUrls[43] = horariosBaseUrl + "pza-constitucion-ezeiza-canuelas";

        scheduleUrls[59] = horariosBaseUrl + "retiro-pilar-dr-cabred";

        scheduleUrls[63] = horariosBaseUrl + "buenos-aires-gonzalez-catan-buenos-aires-marinos-del-crucero-gral";

        scheduleUrls[51] = horariosBaseUrl + "moreno-mercedes";

        scheduleUrls[53] = horariosBaseUrl + "merlo-lobos";

        scheduleUrls[35] = horariosBaseUrl + "villa-ballester-zarate";

        scheduleUrls[55] = horariosBaseUrl + "canuelas-monte-lobos";

        scheduleUrls[57] = horariosBaseUrl + "canuelas-monte-lobos";

        scheduleUrls[33] = horariosBaseUrl + "victoria-capilla-del-senor";

        scheduleUrls[45] = horariosBaseUrl + "canuelas-monte-lobos";

        scheduleUrls[49] = horariosBaseUrl + "canuelas-monte-lobos";

        scheduleUrls[57] = horariosBaseUrl + "alejandro-korn-chascomus";

        // Index 61 is the value of selection[1] that onResume and setupViews treat as web mode
        // outside interior; it is the only entry not built on one of the two prefixes.
        scheduleUrls[61] = "http://www.ferrovias.com.ar/servicios/horarios.php?sbmn=2";

        scheduleUrls[65] = horariosBaseUrl + "retiro-pilar-dr-cabred";

        scheduleUrls[27] = horariosBaseUrl + "temperley-haedo";

        // Indices 101 and above use the second prefix; in interior mode selection[1] selects among
        // them.
        scheduleUrls[521] = trenesBaseUrl + "posadas-encarnacion";

        scheduleUrls[101] = trenesBaseUrl + "buenosaires-mardelplata";

        scheduleUrls[111] = trenesBaseUrl + "buenosaires-lapampa";

        scheduleUrls[131] = trenesBaseUrl + "buenosaires-junin";

        scheduleUrls[141] = trenesBaseUrl + "buenosaires-rosario";

        scheduleUrls[151] = trenesBaseUrl + "buenosaires-cordoba";

        scheduleUrls[171] = trenesBaseUrl + "buenosaires-tucuman";

        scheduleUrls[181] = trenesBaseUrl + "buenosaires-bahiablanca";

        scheduleUrls[505] = trenesBaseUrl + "regionalchaco";

        scheduleUrls[509] = trenesBaseUrl + "regionalchaco";

        scheduleUrls[507] = trenesBaseUrl + "regionalchaco";

        scheduleUrls[503] = trenesBaseUrl + "regionalsalta";

        scheduleUrls[515] = trenesBaseUrl + "villamaria-cordoba";

        scheduleUrls[517] = trenesBaseUrl + "regionalneuquen";

        scheduleUrls[501] = trenesBaseUrl + "regionalcordoba";

        scheduleUrls[519] = trenesBaseUrl + "regionalentrerios";

    }

    /**
     * Carries the fetched text from the worker thread to the UI runnable in buscar.
     */
    String webResponse = "";

    /**
     * Prefixes that loadUrls joins with a path fragment for each index.
     */
    String horariosBaseUrl = "https://www.argentina.gob.ar/horarios-tarifas-y-recorridos/";
    String trenesBaseUrl = "https://www.argentina.gob.ar/trenes-argentinos/horarios-recorridos-tarifas/";

    /**
     * Rebuilds the whole form for the station in SelRamal.selection[2]. rbasc and rbdes must
     * already be looked up, since this sets their text, and it ends by recording lastStationId for
     * onResume.
     */
    public void setupViews(){
        ramalSpinner = findViewById(R.id.spinn1);
        ramalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String text = ramalSpinner.getSelectedItem().toString();
                char[] c = text.toCharArray();
                int thisRamal = 0;
                String resp = new String(c);
                if (!(resp.equals("Todos los ramales"))) {
                    int ct = 0;
                    String line1 = "";
                    // Needs a '-' in the text; ct++ afterwards skips the dash so it does not start
                    // the second label.
                    while (c[ct] != '-') {
                        line1 += c[ct];
                        ct++;
                    }
                    ct++;
                    rbasc.setText(line1);
                    String line2 = "";
                    for (; ct < c.length; ct++) {
                        line2 += c[ct];
                    }
                    rbdes.setText(line2);
                } else {
                    rbasc.setText("Sentido Descendente");
                    rbdes.setText("Sentido Ascendente");
                }
                String comparer = new String(c);
                if (!(comparer.equals("Todos los ramales"))) {
                    int ct = 0;
                    while (SelRamal.ramalTable[ct][2].contains(comparer) == false && !SelRamal.ramalTable[ct][2].contains("-1000")) {
                        ct++;
                    }
                    thisRamal = Integer.parseInt(SelRamal.ramalTable[ct][0]);
                }
                SelRamal.selection[3] = thisRamal;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Collects into stationRoutes the column-0 route id of every lineStations row whose
        // station list contains selection[2]. The station list runs from column 1 to a -1, and a
        // row with -1 in column 0 ends the table.
        int k = 0;
        int z = 0;
        while (SelEst.lineStations[k][0] != -1) {
            int l = 1;
            while (SelEst.lineStations[k][l] != -1) {
                if (SelEst.lineStations[k][l] == SelRamal.selection[2]) {
                    stationRoutes[z] = SelEst.lineStations[k][0];
                    z++;
                }
                l++;
            }
            k++;
        }
        stationRoutes[z] = -1;
        // Each ramalTable row whose id matches a collected route adds one entry. q counts the
        // entries until the one whose id equals the saved selection[3]; t then stops the counting,
        // so q is that entry's position.
        List<String> spinnerArray = new ArrayList<>();
        int h = 0;
        int q = -1;
        boolean t = false;
        while (stationRoutes[h] != -1) {
            int b = 0;
            while (!SelRamal.ramalTable[b][0].equals("-1000")) {
                int c = Integer.parseInt(SelRamal.ramalTable[b][0]);
                if (stationRoutes[h] == c) {
                    if (!t) {
                        q++;
                    }
                    if (SelRamal.selection[3] == Integer.parseInt(SelRamal.ramalTable[b][0])) {
                        t = true;
                    }
                    String line = "";
                    // Keeps the text from two characters past the first '/', e.g. "X/ Foo-Bar"
                    // gives "Foo-Bar", because pos stops on '/' and f starts at pos + 1 after
                    // pos++.
                    char[] chars = SelRamal.ramalTable[b][2].toCharArray();
                    int pos = 0;
                    while (chars[pos] != '/') {
                        pos++;
                    }
                    pos++;
                    for (int f = pos + 1; f < chars.length; f++) {
                        line = line + chars[f];
                    }
                    spinnerArray.add(line);
                }
                b++;
            }
            h++;
        }
        String[] sp = new String[spinnerArray.size()];
        spinnerArray.toArray(sp);
        if (sp.length == 1) {
            sp = new String[sp.length];
            sp[0] = spinnerArray.get(0);
        } else {
            String[] sple = new String[sp.length + 1];
            sple[0] = "Todos los ramales";
            for (int b = 1; b < sple.length; b++) {
                sple[b] = spinnerArray.get(b - 1);
            }
            sp = sple;
            q++;
        }
        spinnerArray = new ArrayList<String>(Arrays.asList(sp));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item, spinnerArray);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ramalSpinner.setAdapter(adapter);
        // The saved branch is restored only when it was found; otherwise the spinner keeps its
        // first entry.
        if (t) ramalSpinner.setSelection(q);

        rbasc.setText("Sentido Descendente");
        rbdes.setText("Sentido ascendente");

        // Calendar.MONTH is zero-based, hence the + 1 before formatting the default date.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        dateField = findViewById(R.id.fecha);
        dateField.setText(String.format("%02d/%02d/%04d", day, month, year));
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }
        };
        // Opens the picker at the date now in the field; m - 1 turns the shown month back into the
        // picker's zero-based month.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                char[] sdf = dateField.getText().toString().toCharArray();
                char[] sdf2 = timeField.getText().toString().toCharArray();
                String temp = "" + sdf[0] + sdf[1];
                int d = Integer.parseInt(temp);
                temp = "" + sdf[3] + sdf[4];
                int m = Integer.parseInt(temp);
                temp = "" + sdf[6] + sdf[7] + sdf[8] + sdf[9];
                int y = Integer.parseInt(temp);
                temp = "" + sdf2[0] + sdf2[1];
                int hora = Integer.parseInt(temp);
                temp = "" + sdf2[3] + sdf2[4];
                int minuto = Integer.parseInt(temp);
                new DatePickerDialog(programado.this, date, y, m - 1,
                        d).show();
            }
        });

        timeField = findViewById(R.id.hora);
        timeField.setText(String.format("%02d:%02d", hour, minute));
        // The dialog is opened in 12-hour view (false), but onTimeSet gets a 0-23 hour, so the
        // field always keeps 24-hour text.
        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                char[] sdf2 = timeField.getText().toString().toCharArray();
                String temp = "" + sdf2[0] + sdf2[1];
                int hour = Integer.parseInt(temp);
                temp = "" + sdf2[3] + sdf2[4];
                int minute = Integer.parseInt(temp);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(programado.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        timeField.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        setTitle("Trenes Programados");

        ScrollView pag = findViewById(R.id.pgmSel);
        LinearLayout pagW = findViewById(R.id.mostrarpgm);
        pagW.setVisibility(View.GONE);
        pag.setVisibility(View.VISIBLE);

        BottomNavigationView botNav = this.findViewById(R.id.bottView);
        botNav.setSelectedItemId(R.id.programado);
        botNav = findViewById(R.id.bottView);
        // Choosing another tab starts that activity and finishes this one; returning false leaves
        // the item unmarked.
        botNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.envivo:
                        openEstacion();
                        finish();
                        break;
                    case R.id.dondetren:
                        openTrenLoc();
                        finish();
                        break;
                }
                return false;
            }
        });
        // The live tab is hidden in interior mode.
        if (interior) botNav.findViewById(R.id.envivo).setVisibility(View.GONE);
        else botNav.findViewById(R.id.envivo).setVisibility(View.VISIBLE);

        String stationId = "" + SelRamal.selection[2];
        String stationName;
        int g = 0;
        if (SelRamal.selection[1] == 61) {
            while (true) {
                if (SelEst.stationData[g].length >= 5) break;
                g++;
                if (SelEst.stationData[g + 1].length >= 5 && !SelEst.stationData[g + 1][4].equals("BN")) {
                    g++;
                    while (SelEst.stationData[g].length >= 5) g++;
                }
            }
        }
        // In interior mode the title is the name of the ramalTable row whose id equals
        // selection[3], except 71, which gets a fixed title. Otherwise it is the stationData name
        // of the current station, with the search capped at row 1000.
        if (interior == true) {
            if (SelRamal.selection[3] == 71) {
                setTitleColor(Color.parseColor("#BDBDBD"));
                setTitle("Linea U");
            } else {
                while (!SelRamal.ramalTable[g][0].equals("" + SelRamal.selection[3])) {
                    g++;
                }
                setTitleColor(Color.parseColor("#BDBDBD"));
                setTitle(SelRamal.ramalTable[g][2]);
            }
        } else {
            while (!SelEst.stationData[g][0].equals(stationId) && g < 1000) {
                g++;
            }
            stationName = SelEst.stationData[g][1];
            setTitleColor(Color.parseColor("#BDBDBD"));
            setTitle(stationName);
        }
        // Web mode shows the page panel and hides the search form; any other line does the
        // reverse.
        if (SelRamal.selection[1] == 61 || interior) {
            findViewById(R.id.pgmweb).setVisibility(View.VISIBLE);
            findViewById(R.id.pgmBuscar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pgmweb).setVisibility(View.GONE);
            findViewById(R.id.pgmBuscar).setVisibility(View.VISIBLE);
        }
        if(SelRamal.selection[1] == 61 || interior) {
            if(!interior)
                findViewById(R.id.mostrando_pag_ferro).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.mostrando_pag_ferro).setVisibility(View.GONE);
        }
        lastStationId = SelRamal.selection[2];
    }

    public void openEstacion() {
        Intent intent = new Intent(this, Estacion.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Starts a worker thread so the blocking fetch runs off the UI thread; the View argument is
     * not read.
     */
    public void buscar(View v){
        new Thread (new Runnable(){
            public void run(){
                if(!active) return;
                if(loading.compareAndSet(false, true)) {
                    char[] sdf = dateField.getText().toString().toCharArray();
                    char[] sdf2 = timeField.getText().toString().toCharArray();
                    String temp = "" + sdf[0] + sdf[1];
                    int d = Integer.parseInt(temp);
                    temp = "" + sdf[3] + sdf[4];
                    int m = Integer.parseInt(temp);
                    temp = "" + sdf[6] + sdf[7] + sdf[8] + sdf[9];
                    int y = Integer.parseInt(temp);
                    temp = "" + sdf2[0] + sdf2[1];
                    int h = Integer.parseInt(temp);
                    temp = "" + sdf2[3] + sdf2[4];
                    int mi = Integer.parseInt(temp);
                    // The Calendar is used only for the weekday: Saturday (7) gives day type 2,
                    // Sunday (1) gives 3, and every other day gives 1.
                    Calendar c = Calendar.getInstance();
                    c.set(y, m - 1, d, h, mi);
                    int minutes = h * 60 + mi;
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    int tipoDia = 1;
                    if (dayOfWeek == 7) tipoDia = 2;
                    if (dayOfWeek == 1) tipoDia = 3;
                    String especialSearcher = "select * from dias_especiales where DIA = " + (d) + " and MES = " + m + " and ANO = " + y + " and VALIDEZ = 1";
                    // Resolves the branch the same way as the spinner listener, with 0 meaning all
                    // branches.
                    String thisRamal = ramalSpinner.getSelectedItem().toString();
                    int selectedRamal = 0;
                    if (!thisRamal.equals("Todos los ramales")) {
                        int ct = 0;
                        while (SelRamal.ramalTable[ct][2].contains(thisRamal) == false && !SelRamal.ramalTable[ct][2].contains("-1000")) {
                            ct++;
                        }
                        selectedRamal = Integer.parseInt(SelRamal.ramalTable[ct][0]);
                    }
                    int selectedSentido = (rbasc.isChecked()) ? 1 : 0;
                    // Writing the branch back lets setupViews reselect it the next time the form
                    // is built.
                    SelRamal.selection[3] = selectedRamal;
                    // The fields are day, month and year padded to 2, 2 and 4 digits, the day type
                    // minus one (0-2), station and branch at 3 digits each, the direction digit,
                    // then unpadded minutes since midnight. E.g. station 12, branch 0, direction 1
                    // at 08:30 on a weekday ends in "0012000" followed by "1510".
                    String dayResponseString = String.format("/usu/no/calc:%02d%02d%04d%01d%03d%03d%01d%d", d, m, y, tipoDia - 1, SelRamal.selection[2], selectedRamal, selectedSentido, minutes);
                    String findString = "select * from prog_tren_calc_" + tipoDia + " where (";
                    if (selectedRamal == 0) {
                        int l = 0;
                        while (stationRoutes[l] != -1) {
                            if (l != 0) findString += " or ";
                            findString += "RUTA = " + stationRoutes[l];
                            l++;
                        }
                    } else {
                        findString += "RUTA = " + selectedRamal;
                    }
                    findString += ")";
                    // The window is ±45 minutes in seconds, e.g. 08:30 gives 510 minutes, so the
                    // bounds are 555*60 = 33300 and 465*60 = 27900.
                    int maxlim = ((h * 60 + mi) + 45) * 60;
                    int minlim = ((h * 60 + mi) - 45) * 60;
                    findString += " and HORARIO < " + maxlim + " and HORARIO >" + minlim + " and ESTACION = " + SelRamal.selection[2] + " and SENTIDO = " + selectedSentido;
                    // The call blocks this worker thread; its text is passed to the UI runnable
                    // through webResponse.
                    String response2 = TransitFetcher.fetch(dayResponseString, 9020, getApplicationContext());
                    webResponse = response2;
                    // Views may only be changed on the UI thread, so all parsing and display
                    // happen in this runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Update UI
                            try {
                                JSONArray completeResp2 = new JSONArray();
                                JSONArray response2 = new JSONArray(webResponse);
                                // Adds "secA", seconds since midnight read from "hor" at fixed
                                // positions, e.g. "08:30" gives 60 * 510 = 30600.
                                for (int b = 0; b < response2.length(); b++) {
                                    JSONObject o = response2.getJSONObject(b);
                                    String horario = o.getString("hor");
                                    char[] temp = horario.toCharArray();
                                    String z2 = "";
                                    z2 += temp[0] + "" + temp[1];
                                    int h2 = Integer.parseInt(z2);
                                    z2 = "";
                                    z2 += temp[3] + "" + temp[4];
                                    int m2 = Integer.parseInt(z2);
                                    long secA = 60 * (h2 * 60 + m2);
                                    o.put("secA", secA);
                                    completeResp2.put(completeResp2.length(), o);
                                }
                                listView = findViewById(R.id.list);
                                listItems = new ArrayList<>();
                                String destino;
                                String hor;
                                int serv;
                                if (completeResp2.length() != 0) {
                                    String[] destinoarr = new String[completeResp2.length()];
                                    String[] horarr = new String[completeResp2.length()];
                                    int[] servarr = new int[completeResp2.length()];
                                    long[] secarr = new long[completeResp2.length()];
                                    long[] idarr = new long[completeResp2.length()];
                                    for (int e = 0; e < completeResp2.length(); e++) {
                                        JSONObject o;
                                        o = completeResp2.getJSONObject(e);
                                        destino = o.getString("dest");
                                        hor = o.getString("hor");
                                        serv = o.getInt("serv");
                                        destinoarr[e] = destino;
                                        horarr[e] = hor;
                                        servarr[e] = serv;
                                        idarr[e] = o.getLong("id");
                                        // Divides by 60, so the sort key is minutes since
                                        // midnight.
                                        secarr[e] = o.getLong("secA") / 60;
                                    }
                                    // Exchange sort, ascending by minute, that swaps every
                                    // parallel array together so each row's destination, time,
                                    // service and id stay aligned.
                                    for (int b = 0; b < completeResp2.length() - 1; b++) {
                                        for (int p = b + 1; p < completeResp2.length(); p++) {
                                            if (secarr[b] > secarr[p]) {
                                                String temp = destinoarr[b];
                                                destinoarr[b] = destinoarr[p];
                                                destinoarr[p] = temp;
                                                temp = horarr[b];
                                                horarr[b] = horarr[p];
                                                horarr[p] = temp;
                                                int s = servarr[b];
                                                servarr[b] = servarr[p];
                                                servarr[p] = s;
                                                long se = secarr[b];
                                                secarr[b] = secarr[p];
                                                secarr[p] = se;
                                                long i = idarr[b];
                                                idarr[b] = idarr[p];
                                                idarr[p] = i;
                                            }

                                        }
                                    }
                                    // The text before the first 'L' is a destination id, looked up
                                    // in stationData up to its "-1" sentinel row. After skipping
                                    // the 'L' and one more character, the text up to the next '-'
                                    // is compared with the current station. E.g. "34Lx12-..."
                                    // gives destination "34" and compares 12.
                                    for (int b = 0; b < completeResp2.length(); b++) {
                                        destino = destinoarr[b];
                                        char[] chars = destino.toCharArray();
                                        int y = 0;
                                        String destinoId = "";
                                        while (chars[y] != 'L') {
                                            destinoId += chars[y];
                                            y++;
                                        }
                                        int k = 0;
                                        while (!SelEst.stationData[k][0].equals(destinoId) && !SelEst.stationData[k][0].equals("-1")) {
                                            k++;
                                        }
                                        destino = SelEst.stationData[k][1];
                                        // Markers in the raw destination text are carried over to
                                        // the shown name.
                                        if (destinoarr[b].contains("(VC)")) destino += " (VC)";
                                        if (destinoarr[b].contains("(T)")) destino += " (T)";
                                        if (destinoarr[b].contains("(Q)")) destino += " (Q)";
                                        y++;
                                        String y2 = "";
                                        y++;
                                        while (chars[y] != '-') {
                                            y2 += chars[y];
                                            y++;
                                        }
                                        if (Integer.parseInt(y2) == SelRamal.selection[2])
                                            destino += " LOCAL";
                                        hor = horarr[b];
                                        serv = servarr[b];
                                        String s = "";
                                        // Service codes 2, 3 and 4 have their own labels; every
                                        // other value is shown as normal service.
                                        switch (serv) {
                                            case 2:
                                                s = "Servicio Rapido";
                                                break;
                                            case 3:
                                                s = "Servicio Semi-Rapido";
                                                break;
                                            case 4:
                                                s = "Servicio Directo";
                                                break;
                                            default:
                                                s = "Servicio Normal";
                                                break;
                                        }
                                        // The response id travels with the item so scheduleAlarm
                                        // can pass it to confAlarm.
                                        listItems.add(new AlarmItem(destino, s, hor + " HS", idarr[b]));
                                    }
                                    listAdapter = new RamalAdapter(listItems, getApplicationContext(), R.layout.row_item, false);
                                    listView.setAdapter(listAdapter);
                                    // Swaps the form for the results panel; onBackPressed swaps
                                    // them back.
                                    ScrollView pag = findViewById(R.id.pgmSel);
                                    LinearLayout pagW = findViewById(R.id.mostrarpgm);
                                    pag.setVisibility(View.GONE);
                                    pagW.setVisibility(View.VISIBLE);
                                } else {
                                    Snackbar snack = Snackbar.make(findViewById(R.id.pgmMain), "No hay trenes en el horario solicitado.", Snackbar.LENGTH_LONG);
                                    snack.setAction("Action", null);
                                    snack.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Snackbar.make(findViewById(R.id.pgmMain), R.string.se_produjo_err, Snackbar.LENGTH_LONG).show();
                                loading.set(false);
                            }
                            loading.set(false);
                        }
                    });
                }else{
                    Snackbar snack = Snackbar.make(findViewById(R.id.pgmMain), "Por favor aguarde, estamos cargando su informacion.", Snackbar.LENGTH_LONG);
                    snack.setAction("Action", null);
                    snack.show();
                }
            }
        }).start();
    }

    public void openTrenLoc() {
        Intent intent = new Intent(this, trenloc.class);
        // The interior flag is passed on so the next screen opens in the same mode.
        intent.putExtra("interior", interior);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Enables JavaScript and DOM storage, fits wide pages to the screen and allows pinch zoom
     * without on-screen buttons. The plain WebViewClient keeps link navigation inside this view.
     */
    public void loadWebView(String p) {
        LollipopFixedWebView myWebView = findViewById(R.id.webViewPgm);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(p);
    }

    @Override
    public void onBackPressed() {
        ScrollView pag = findViewById(R.id.pgmSel);
        LinearLayout pagW = findViewById(R.id.mostrarpgm);
        // The form being hidden means results are shown, so back returns to the form instead of
        // leaving the activity.
        if (pag.getVisibility() == View.GONE) {
            pagW.setVisibility(View.GONE);
            pag.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A negative branch is clamped to 0, the value for all branches.
        if (SelRamal.selection[3] < 0) SelRamal.selection[3] = 0;
        appContext = getApplicationContext();
        // Restores the shared selection and mode before super.onCreate and before any view is
        // built from them.
        if (savedInstanceState != null) {
            SelRamal.selection = savedInstanceState.getIntArray("datos");
            interior = savedInstanceState.getBoolean("int");
            TransitFetcher.resolveHost();
        }
        super.onCreate(savedInstanceState);
        ThemeManager.applyNoActionTheme(this);
        Intent intent = getIntent();
        // An "interior" extra in the launching intent overrides the restored value.
        if (intent.getExtras() != null) interior = intent.getExtras().getBoolean("interior");
        // The layout must be set before any lookup, and the radio buttons before setupViews, which
        // writes their labels.
        setContentView(R.layout.activity_programado);
        rbasc = findViewById(R.id.radio_asc);
        rbdes = findViewById(R.id.radio_des);

        setupViews();

        // Toolbar menu lookups are wrapped so a missing item only prints its exception.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            MenuItem envivo = toolbar.findViewById(R.id.envivo);
            envivo.setChecked(false);
            MenuItem dondetren = toolbar.findViewById(R.id.dondetren);
            dondetren.setChecked(false);
            MenuItem programado = toolbar.findViewById(R.id.programado);
            programado.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pending fetches are cancelled, and active = false makes any search thread started later
        // return at once.
        TransitFetcher.cancelAll();
        active = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        ThemeManager.applyNoActionTheme(this);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The spinner and title are rebuilt only when the station changed while away. lastStationId
        // is set at the end of setupViews.
        if (lastStationId != SelRamal.selection[2]) setupViews();
        loading.set(false);
        active = true;
        super.onResume();
        // Web mode reloads the table and opens the page for selection[1]; an index that loadUrls
        // leaves unset passes null.
        if (SelRamal.selection[1] == 61 || interior) {
            loadUrls();
            loadWebView(scheduleUrls[SelRamal.selection[1]]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putBoolean("int", interior);
        // The whole shared selection array is saved, so onCreate can restore the station, line and
        // branch after the process is recreated.
        outState.putIntArray("datos", SelRamal.selection);
        super.onSaveInstanceState(outState);
    }

}
