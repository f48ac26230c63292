/*
 * Shows where the trains of the routes through a selected station are, either as a two-track
 * schematic (one horizontal track per direction, with station dots and rotated labels) or as
 * markers and route polylines on a Google map. onResume reads the saved view mode, rebuilds the
 * route spinners through updateTitle and setupSpinners, lays out stations with refresh_ramales and
 * ubicarEstaciones, and starts a timer that hands over to a Handler loop running UpdateTask every
 * 8 seconds. UpdateTask fills the station-position table with load_routes if needed, and
 * updateTren then fetches a JSON train list and, on the main thread, draws each train through
 * crear_tren. The methods share state: SelRamal.selection (index 2 is the station code, index 3
 * the route code or a group value of 0, -2 or -3), ramalesActivos and ramalesColores, the
 * maxx/minx window and the trenesicono slots. onPause sets kill and drops pending ticks, so only
 * the chain started by the next onResume keeps polling.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class trenloc extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    //-------------------Variables globales
    static public java.sql.Connection con;
    /**
     * Slot states for the station views that crear_es queues: null or "" is free, "correr" is
     * waiting to be added and "E" is being added. onResume resets all 100 to "".
     */
    public String[] states = new String[100];
    Spinner spinnerShape;
    Spinner spinnerMapa;
    /**
     * Position of each station along each route, indexed [route][station] and filled by
     * load_routes, with -1 where the route does not stop there. ubicarEstaciones only scans routes
     * 0 to 99 and stations 0 to 999.
     */
    int[][] ramales = new int[700][1000];
    /**
     * Route codes that serve the selected station, built by setupSpinners and terminated by -1.
     */
    int[] todosramales = new int[100];
    /**
     * Route and icon colors. Routes take indexes 0 up to length-2, so 0 to 14 for these 16 colors.
     * The last index, 15, is kept for trains that are out of service.
     */
    int color[] = { Color.parseColor("#FFA726"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#90CAF9"),
            Color.parseColor("#A5D6A7"),
            Color.parseColor("#9E9E9E"),
            Color.parseColor("#A1887F"),
            Color.parseColor("#80CBC4"),
            Color.parseColor("#CE93D8"),
            Color.parseColor("#D939CD"),
            Color.parseColor("#7E57C2"),
            Color.parseColor("#FF6F00"),
            Color.parseColor("#880E4F"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#4DD0E1"),
            Color.parseColor("#FF5722"),
            Color.parseColor("#EF9A9A")};
    private GoogleMap mMap; // null hasta que el mapa esté listo.
    /**
     * Route polylines added by dibujarRamal. The map spinner removes and redraws them on each
     * selection.
     */
    List<Polyline> poliLineas = new ArrayList<>();
    /**
     * Train markers on the map. They are removed in refresh_ramales and again before each batch is
     * drawn in map or interior mode.
     */
    List<Marker> marca = new ArrayList<>();
    /**
     * Station markers owned by refrescarEstaciones. Each one is tagged with its integer station
     * code, which the marker click listener uses to switch station.
     */
    List<Marker> marcaEstacion = new ArrayList<>();
    View mapView;
    /**
     * Map-only mode, set from the "interior" intent extra or saved state. In this mode there are
     * no spinners, the station tab is hidden, the title is the route name and the fetch path uses
     * "inte:".
     */
    boolean interior=false;
    /**
     * Created with the activity on the main thread, so the polling runnables it posts, and the
     * UpdateTask each one starts, begin on that thread.
     */
    Handler mHandler = new Handler();
    Timer timer;
    /**
     * Set while updateTren is fetching, so that an UpdateTask started during a fetch returns
     * without a second request.
     */
    public boolean cargandoTren;
    long lastUpdate;
    TextView actualizacion;
    /**
     * Whether load_routes has filled ramales. onResume clears it so the table is rebuilt.
     */
    boolean cargadoRamales;
    // true mientras la actividad no está en primer plano
    boolean kill = true;
    /**
     * Number of valid entries in ramalesActivos. These routes are drawn on the schematic and
     * queried in shape mode.
     */
    int cant_ramales;
    int[] ramalesActivos = new int[100];
    /**
     * Number of valid entries in ramalesColores. These routes get colors, are queried in map mode,
     * are drawn as polylines and decide which station markers appear.
     */
    int cant_colores;
    int[] ramalesColores = new int[100];
    /**
     * maxx and minx bound the visible shape window in route position units and are set by ubicarEstaciones.
     */
    int maxx;
    int minx;
    /**
     * Set by setupSpinners so that the first selection event after the adapters are replaced skips
     * the extra refresh or update. Each listener clears it after running.
     */
    boolean saltearCarga;
    /**
     * im1, im2 and linestacion hold the two track dots and the label of each station queued by
     * crear_es, at the slot index chosen in states.
     */
    public ImageView[] im1 = new ImageView[100];
    public ImageView[] im2 = new ImageView[100];
    public ImageView[] im3 = new ImageView[100];
    public LinearLayout[] linestacion = new LinearLayout[100];
    public String[] stacion = new String[100];
    /**
     * Last raw JSON response. The background fetch stores it and the main-thread runnable in
     * updateTren parses it.
     */
    String auxWeb = "";
    /**
     * One flag per color index: whether a legend row for that color has already been added in the
     * current batch. updateTren clears the flags before each batch.
     */
    boolean[] ramalesOcupado = new boolean[color.length];
    boolean[] ramales_descrip = new boolean[6];
    /**
     * A column 0 value of 1 marks an icon that crear_tren moved to the bottom row because a nearby
     * train in the same direction was already on top. A value of 0 marks an icon on the top row.
     */
    int[][] trenesicono = new int[500][3];//ocupado por otro tren (-1 libre), posición, dirección.

    /**
     * Cache of colored train icons indexed [color index][direction - 1]. makeCircularBitmap fills
     * it on first use.
     */
    Bitmap[][] img = new Bitmap[color.length][2];
    /**
     * True for the Google map view, false for the schematic. cambiarMapa persists it to
     * modoGmap_trenloc.dat and onResume reads it back.
     */
    boolean modMap = false;

    /**
     * Overwrites a private app file with the given text. Write errors are printed and otherwise
     * ignored. cambiarMapa uses it to persist the view mode, and readArch reads the first line
     * back.
     */
    public void escribirArch(String texto, String archivo) {
        // Creamos el objeto de escritura
        FileOutputStream fos = null;
        // Instanciamos el objeto de escritura con el nombre del archivo
        try {
            // MODE_PRIVATE replaces any earlier content rather than appending to it.
            fos = this.openFileOutput(archivo, Context.MODE_PRIVATE);
            fos.write(texto.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the map fragment delivers its map. It applies the dark style when the dark theme
     * is active, positions the camera depending on the location permission, installs the marker
     * click handling, then adds station markers and route polylines. Until mMap is set here,
     * agregarmarcaestacion adds nothing and dibujarRamal draws no polyline.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        boolean success;

        // Only the dark theme restyles the base map. A style that fails to parse or load is
        // logged, and the map keeps its default look.
        if(tra.developers.argentina.transportepublicoargentina.ThemeManager.themeRes==R.style.DarkTheme){
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                success = googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));

                if (!success) {
                    Log.e("TAG", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("TAG", "Can't find style. Error: ", e);
            }
        }

        mMap = googleMap;
        // Traffic starts off. semaforo toggles it.
        mMap.setTrafficEnabled(false);
        //checkear si hay permiso para usar location

        if (!hasLocationPermission()) {
            //ubicación por defecto
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.7570615, -58.5922687), (float) 10.04));
            // The camera stays at the fixed default position. The dialog only asks for the
            // permission, and its request code is 20.
            showLocationDialog();
        } else {
            // With permission granted, the camera moves to the last known position, the
            // my-location layer is enabled and its button is moved by adjustMapLayout.
            centerCameraOnUser();
            mMap.setMyLocationEnabled(true);
            adjustMapLayout();
        }
        // Two kinds of marker share this listener, and they are told apart by the type of their
        // tag. Train markers carry struct_datos_t. Station markers carry an Integer, so the first
        // cast throws and control reaches the catch branch.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    struct_datos_t traindata = (struct_datos_t) marker.getTag();
                    // A trip id of 0 means the train has no trip. A snackbar explains this, and
                    // returning false keeps the default marker behavior.
                    if (traindata.idtrip != 0) {
                        // Opens the alarm screen for this trip with the same extras as onClick:
                        // the trip id, the train label, arr -1 and the current station.
                        Intent intent = new Intent(trenloc.this, confAlarm.class);
                        intent.putExtra("id", traindata.idtrip);
                        intent.putExtra("pat", traindata.patente);
                        intent.putExtra("arr", -1L);
                        intent.putExtra("est", SelRamal.selection[2]);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(findViewById(R.id.trenlocmain), "El tren no esta relacionado con ningun trip", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                            }
                        });
                        return false;
                    }
                } catch (Exception ex) {
                    try {
                        // marcador de estación: el tag es el código de la estación
                        int marcaCod = (int) marker.getTag();
                        SelRamal.selection[2] = marcaCod;
                        setTitle(marker.getTitle());
                        setupSpinners();
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Station markers depend on cant_colores and ramalesColores, which the refresh_ramales run
        // from onResume has already set.
        refrescarEstaciones();
        // The selected routes are drawn here once the map is ready: interior mode has no
        // spinners, and the spinners drew theirs while there was no map.
        if(interior){
            dibujarRamal(SelRamal.selection[3], color[0], 0);
        }else{
            dibujarRamalesElegidos();
        }
    }

    /**
     * Adds one station marker tagged with the station code. The icon is the themed station dot
     * scaled to 35 by 35 px. Without a map it does nothing, but the bitmap is still built.
     */
    public void agregarmarcaestacion(double x, double y, String nombre, int id) {
        int drawable = R.drawable.punto_stacion;
        if(tra.developers.argentina.transportepublicoargentina.ThemeManager.themeRes==R.style.DarkTheme){
            drawable = R.drawable.punto_stacion_blanco;
        }
        Drawable dr = getResources().getDrawable(drawable);
        Bitmap bitmap =((BitmapDrawable) dr).getBitmap();

        bitmap = Bitmap.createScaledBitmap(bitmap, 35, 35, false);
        LatLng position = new LatLng(x, y);
        if (mMap != null) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(position);
            marker.title(nombre);
            marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            Marker marcador = mMap.addMarker(marker);
            marcador.setTag(id);
            marcaEstacion.add(marcador);
        }

    }

    //Agrega al mapa el marcador de un tren.
    public void agregarMarcaTren(Bitmap icono, double latitud, double longitud, struct_datos_t datos) {
        String patente = datos.patente;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        //el icono ocupa el 8% del ancho de la pantalla, con un máximo de 80 px
        int lado = (int) (size.x * 0.08);
        // For a 1080 px wide screen, 1080 * 0.08 = 86.4 truncates to 86 and is capped at 80. On a
        // 720 px screen the icon stays at 57 px.
        if (lado > 80) {
            lado = 80;
        }
        Bitmap escalado = Bitmap.createScaledBitmap(icono, lado, lado, false);
        LatLng position = new LatLng(latitud, longitud);
        MarkerOptions marker = new MarkerOptions();
        marker.position(position);
        // A null or empty label gives the title "Sin ID".
        if (patente != null && !patente.equals("")) {
            marker.title("ID tren: " + patente);
        } else {
            marker.title("Sin ID");
        }
        marker.icon(BitmapDescriptorFactory.fromBitmap(escalado));
        // mMap is used without a check. It is only reached from crear_tren in map or interior
        // mode.
        Marker marcador = mMap.addMarker(marker);
        // The marker click listener reads this tag back to get the trip id and the label.
        marcador.setTag(datos);
        marca.add(marcador);
    }

    /**
     * This removes all station markers, then adds one for every station that lies on any colored
     * route. stationData rows end with "-1", rows marked "-2" are skipped, and columns 1 to 3
     * are name, latitude and longitude.
     */
    public void refrescarEstaciones() {
        for (int i = 0; i < marcaEstacion.size(); i++) {
            marcaEstacion.get(i).remove();
        }
        marcaEstacion.clear();

        // Walks stationData until the row whose column 0 is "-1". A station gets a marker when any
        // colored route lists it.
        for (int j = 0; !SelEst.stationData[j][0].equals("-1"); j++) {
            if (!SelEst.stationData[j][0].equals("-2")) {
                int idEst=Integer.parseInt(SelEst.stationData[j][0]);
                boolean hay=false;
                // Every route in ramalesColores must have a row in SelEst.lineStations.
                for(int k=0;k<cant_colores&&!hay;k++){
                    int codr=ramalesColores[k];
                    int it=0;
                    while (SelEst.lineStations[it][0]!=codr) it++;
                    if(SelEst.lineStations[it][0]==codr){
                        int it1=0;
                        // Scans the route's row from column 0 up to the -1 that ends it.
                        while (SelEst.lineStations[it][it1]!=-1){
                            if(SelEst.lineStations[it][it1]==idEst) hay=true;
                            it1++;
                        }
                    }

                }
                if(hay){
                    // Column 2 is used as latitude and column 3 as longitude for the marker.
                    agregarmarcaestacion(Double.parseDouble(SelEst.stationData[j][2]), Double.parseDouble(SelEst.stationData[j][3]), SelEst.stationData[j][1],idEst);
                }
            }
        }

    }
    //Dibuja el icono del tren en el shape o el mapa.
    //si no es modo mapa busca a que linea de shape pertenece el tren y modifica el punto en el que sera dibujado.
    //Si es modo mapa lo evia a otra funcion que lo dibuja en en mapa de google maps.
    private void crear_tren(int pt, int direccion, int ramal,long idtrip,String patente,boolean enservicio,double latitud,double longitud) {
        // j[0] stays at Integer.MAX_VALUE, so the first icon that is not free, lies within 100
        // position units and has the same direction ends the search. Only the schematic checks
        // neighbors. In map mode rep stays false.
        int[] j = new int[2];
        j[0] = Integer.MAX_VALUE;
        j[1] = 0;
        int p1 = 0;
        boolean rep = false;

        if (!modMap) {

            while (p1 < 500 && !rep) {
                if (trenesicono[p1][0] != -1) {
                    if (Math.abs(trenesicono[p1][1] - pt) < 100) {
                        if (trenesicono[p1][2] == direccion) {
                            if (j[0] > Math.abs(trenesicono[p1][1] - pt)) {
                                j[1] = p1;
                                rep = true;
                            }
                        }
                    }
                }
                p1++;
            }
        }
        // If that neighbor has itself already been moved to the bottom row, the new icon goes back
        // to the top. Close trains therefore alternate between the top and bottom rows.
        if (rep) {
            if (trenesicono[j[1]][0] == 1) {
                rep = false;
            }

        }
        // Takes the first free slot. updateTren resets every slot to -1 before each batch, so the
        // slots describe only the current batch.
        p1 = 0;
        while (trenesicono[p1][0] != -1) {
            p1++;
        }
        trenesicono[p1][0] = rep ? 1 : 0;
        trenesicono[p1][1] = pt;
        trenesicono[p1][2] = direccion;
        int codigocolor = 0;
        // ramal must be in ramalesColores, which ubicarEstaciones fills. The color is the route's
        // position in that list.
        while (ramalesColores[codigocolor] != ramal)
            codigocolor++;
        // With 16 colors, routes at positions 14 and up share color index 14. Index 15 is left for
        // out-of-service trains, which the next line selects whatever their route.
        if (codigocolor > color.length - 2) {
            codigocolor = color.length - 2;
        }
        if(!enservicio){codigocolor=color.length - 1;}

        Drawable bitmap = null;
        // The API direction 0 becomes 2 (icon tren_dir2, track rl2 and cache column 1). Any other
        // value becomes 1 (tren_dir1, rl1 and cache column 0).
        direccion = (direccion == 0) ? 2 : 1;
        if (direccion == 1) {
            bitmap = getResources().getDrawable(R.drawable.tren_dir1);
        } else {
            bitmap = getResources().getDrawable(R.drawable.tren_dir2);
        }
        // The colored icon is built once per color and direction and then reused from img for
        // later trains.
        Bitmap tren = (img[codigocolor][direccion - 1] == null) ? makeCircularBitmap(((BitmapDrawable) bitmap).getBitmap(), color[codigocolor]) : img[codigocolor][direccion - 1];
        if (img[codigocolor][direccion - 1] == null) {
            img[codigocolor][direccion - 1] = tren;
        }
        // Map and interior modes only add a marker. The schematic position, its window check and
        // the legend are skipped, but a slot is still recorded.
        if (modMap||interior) {
            agregarMarcaTren(tren,latitud,longitud,new struct_datos_t(idtrip,patente));
            return;
        }
        // Trains on or beyond either window edge are not drawn, which also keeps the division
        // below away from zero.
        if (pt >= maxx || pt <= minx) {
            return;
        }
        // Position as a percentage of the window. With minx 500, maxx 1500 and pt 1000, mro is 50.
        // On a screen 411 dp wide, dp is 205.5, so the left margin is dpToPx(204) after the (int)
        // cast and the minus one.
        int mro = ((pt - minx) * 100) / (maxx - minx);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        float dp = dpWidth * mro;
        dp = dp / 100;
        String namer = "rl" + direccion;
        // Looks up R.id.rl1 or R.id.rl2 by name, which is the track for this direction.
        RelativeLayout rl = findViewById(getResources().getIdentifier(namer, "id", getPackageName()));
        ImageView img = new ImageView(getApplicationContext());

        // LayoutParams(widht,height)
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(dpToPx(30), dpToPx(30));

        // LayoutParams(leftmargin,topmargin,rightmargin,bottommargin)
        prms.setMargins(dpToPx((int) (dp) - 1), dpToPx(0), dpToPx(0), dpToPx(0));

        // A moved icon is pinned to the bottom edge of its track layout, and a normal one to the
        // top edge.
        if (rep) {
            prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        img.setLayoutParams(prms);
        img.setImageAlpha((int) (0.7 * 255));

        img.setImageBitmap(tren);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setId(View.generateViewId());
        // onClick reads these two tags to open the alarm screen for the tapped icon.
        img.setTag(R.string.IDtrenmapa, idtrip);
        img.setTag(R.string.Patmapa, patente);
        img.setOnClickListener(this);
        rl.addView(img);
        int it = 0;

        // ramalTable rows end at a row whose column 0 is "-1000". Column 0 holds the route code and
        // column 2 its name.
        while (!SelRamal.ramalTable[it][0].equals("-1000") && !SelRamal.ramalTable[it][0].equals(ramal + ""))
            it++;
        if (SelRamal.ramalTable[it][0].equals(ramal + "")) {
            int posActivo = 0;
            while (ramalesActivos[posActivo] != ramal)
                posActivo++;
            // Only the first train of each color in a batch adds a legend row. All out-of-service
            // trains share the last color, so they add a single "fuera de servicio" row.
            if (!ramalesOcupado[codigocolor]) {

                if(enservicio){
                    addRouteDescription(tren, "Este tren pertenece al ramal " + SelRamal.ramalTable[it][2]);
                }else{
                    addRouteDescription(tren, "Este se encuentra fuera de servicio");
                }

            }

            ramalesOcupado[codigocolor] = true;
        }

    }

    /**
     * Places one station on the schematic. pt is a percentage from 0 to 100 of the window that
     * ubicarEstaciones computed, and it is converted here to dp across the screen width. A dot is
     * built for each track and a vertical label for the station row. The views are queued in a
     * free slot of states and attached by the main-thread runnable at the end.
     */
    private void crear_es(float pt, String nombre) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        // Example: pt 50 on a 411 dp wide screen gives 205.5 dp, which is truncated to 205 where
        // it is used.
        pt = pt * dpWidth;
        pt = pt / 100;
        int drawable = R.drawable.punto_stacion;
        if(tra.developers.argentina.transportepublicoargentina.ThemeManager.themeRes==R.style.DarkTheme){
            drawable = R.drawable.punto_stacion_blanco;
        }

        Drawable d = getResources().getDrawable(drawable);
        ImageView punto1 = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(dpToPx(20), dpToPx(20));
        //crear la etiqueta
        LinearLayout tex = new LinearLayout(getApplicationContext());
        RelativeLayout.LayoutParams paramsEtiqueta = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsEtiqueta.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label row holds one 120 dp text and is rotated around its center. A start margin of
        // pt - 50 puts that center at pt + 10, the same as the center of the 20 dp dot placed at
        // pt. The negative end margin lets labels near the right edge spill past the layout.
        paramsEtiqueta.setMarginStart(dpToPx((int) pt - 60 + 10));
        paramsEtiqueta.setMarginEnd(-200);
        tex.setLayoutParams(paramsEtiqueta);
        LinearLayout.LayoutParams paramsTexto = new LinearLayout.LayoutParams(
                dpToPx(120),  // Width of TextView
                RelativeLayout.LayoutParams.WRAP_CONTENT); // Height of TextView

        TextView textView = new TextView(getApplicationContext());
        textView.setSingleLine();
        textView.setTextColor(tra.developers.argentina.transportepublicoargentina.ThemeManager.getThemeColor(getApplicationContext(),R.attr.secondaryText));
        // Apply the layout parameters to TextView widget
        textView.setLayoutParams(paramsTexto);
        textView.setGravity(Gravity.CENTER);
        textView.setText(nombre);

        // LayoutParams(leftmargin,topmargin,rightmargin,bottommargin)
        prms.setMargins(dpToPx((int) (pt)), dpToPx(2), dpToPx(2), dpToPx(2));
        prms.addRule(RelativeLayout.CENTER_VERTICAL);

        punto1.setLayoutParams(prms);
        punto1.setImageAlpha((int) (0.7 * 255));
        //punto
        punto1.setImageDrawable(d);
        punto1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        punto1.setId(View.generateViewId());

        ///duplicar----------------------------------------------------
        ImageView punto2 = new ImageView(getApplicationContext());
        punto2.setLayoutParams(prms);
        punto2.setImageAlpha((int) (0.7 * 255));
        //punto
        punto2.setImageDrawable(d);
        punto2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        punto2.setId(View.generateViewId());

        tex.addView(textView);
        // Rotated 270 degrees, the label reads upward.
        tex.setRotation(270);
        //buscar un lugar libre para las vistas de la estacion
        int ns = 0;
        // Skips slots that are queued or being attached. A null or "" slot is free.
        while (states[ns] != null && (states[ns].equals("correr") || states[ns].equals("E"))) {
            ns++;
        }
        states[ns] = "correr";
        im1[ns] = punto1;
        im2[ns] = punto2;
        linestacion[ns] = tex;
        // Attaches every queued slot and then frees it. When crear_es already runs on the main
        // thread, runOnUiThread runs this at once, so each call attaches its own views before
        // returning.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 100; i++) {
                    if (states[i] != null && states[i].equals("correr")) {
                        states[i] = "E";
                        RelativeLayout rl = findViewById(R.id.textoestacioes);
                        RelativeLayout rl1 = findViewById(R.id.rl1);
                        RelativeLayout rl2 = findViewById(R.id.rl2);
                        rl1.addView(im1[i]);
                        rl2.addView(im2[i]);
                        rl.addView(linestacion[i]);
                        rl.invalidate();
                        states[i] = "";
                    }
                }
            }
        });

    }

    //ventanade dialogo que muestra informacion acerca de porque debe activar la ubicación.
    private void showLocationDialog() {
        // Declare the AlertDialog Builder
        // with a variable called alertDialogBuilder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Set the message show for the Alert time
        alertDialogBuilder.setMessage("Para que sea mas cómodo de visualizar le pedimos acceso a la ubicación, de todas formas si no la concede funcionará igual el mapa");
        // Set Alert Title
        alertDialogBuilder.setTitle("Acceso a la ubicacion");

        // Set Cancelable false
        // for when the user clicks on the outside
        // the Dialog Box then it will remain show
        alertDialogBuilder.setCancelable(false);

        // Set the positive button with yes name
        // onClick method is called on click of Yes Button
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Asks for fine location with request code 20 when the user agrees.
                ActivityCompat.requestPermissions(trenloc.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        20);

            }
        });
        // Set the Negative button with No name
        // onClick method is called on click of No Button
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Create the Alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }

    //Carga los spinners que permiten elegir que ramal o conjunto de ramales ver.
    private void setupSpinners() {
        // Rebuilds the spinner lists for the selected station and wires the two spinners so that
        // each mirrors the other. It selects the entry for SelRamal.selection[3] and ends with
        // refresh_ramales. The flag stops the first selection event after the adapters are
        // replaced from refreshing again.
        saltearCarga=true;
        spinnerShape =findViewById(R.id.spinn5);
        spinnerMapa = findViewById(R.id.ramal_tren);
        // Map spinner: it mirrors its position to the shape spinner and resolves the chosen name
        // to selection[3]. A ramalTable name containing the text gives that route's code, and the
        // group entries give 0, -2 or -3. It then refreshes and updates as needed and redraws the
        // polylines and station markers.
        spinnerMapa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(spinnerShape.getSelectedItemPosition()!=i) {
                    spinnerShape.setSelection(i);
                }
                int direc = SelRamal.selection[3];
                String nombRamal = "" + spinnerMapa.getSelectedItem().toString();
                int j = 0;
                while (!SelRamal.ramalTable[j][0].equals("-1000") && !SelRamal.ramalTable[j][2].contains(nombRamal))
                    j++;
                if (SelRamal.ramalTable[j][2].contains(nombRamal)) {
                    SelRamal.selection[3] = Integer.parseInt(SelRamal.ramalTable[j][0]);
                    // The map spinner starts an update as soon as the name matches a ramalTable
                    // entry, whether or not saltearCarga is set.
                    UpdateTask update = new UpdateTask();
                    update.execute();
                }
                boolean cargar = false;
                if (nombRamal.equals("Todos los ramales")) {
                    cargar = true;
                    SelRamal.selection[3] = 0;
                }
                if (nombRamal.equals("Ramal Temperley")) {
                    cargar = true;
                    SelRamal.selection[3] = -2;
                }
                if (nombRamal.equals("Ramal Quilmes")) {
                    cargar = true;
                    SelRamal.selection[3] = -3;
                }
                // A changed selection rebuilds the schematic so that ramalesActivos and
                // ramalesColores match the new route before anything is drawn or fetched.
                if (direc != SelRamal.selection[3]) {
                    refresh_ramales();
                    cargar = true;
                }

                if ((!saltearCarga && cargar)) {
                    UpdateTask update = new UpdateTask();
                    update.execute();
                }
                saltearCarga = false;
                // The map polylines are redrawn from scratch.
                for (int pp = 0; pp < poliLineas.size(); pp++) {
                    poliLineas.get(pp).remove();
                }
                poliLineas.clear();
                // Polylines and station markers follow ramalesColores, which refresh_ramales may
                // just have changed.
                dibujarRamalesElegidos();
                refrescarEstaciones();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shape spinner: it resolves the selection the same way, but always starts an UpdateTask
        // and does not touch the map polylines.
        spinnerShape.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position check keeps the two spinners from setting each other in an endless
                // loop.
                if(spinnerMapa.getSelectedItemPosition()!=i) {
                    spinnerMapa.setSelection(i);
                }
                int direc = SelRamal.selection[3];
                String nombRamal = "" + spinnerShape.getSelectedItem().toString();
                int j = 0;
                while (!SelRamal.ramalTable[j][0].equals("-1000") && !SelRamal.ramalTable[j][2].contains(nombRamal))
                    j++;
                if (SelRamal.ramalTable[j][2].contains(nombRamal)) {
                    SelRamal.selection[3] = Integer.parseInt(SelRamal.ramalTable[j][0]);
                }
                boolean cargar = false;
                if (nombRamal.equals("Todos los ramales")) {
                    cargar = true;
                    SelRamal.selection[3] = 0;
                }
                if (nombRamal.equals("Ramal Temperley")) {
                    cargar = true;
                    SelRamal.selection[3] = -2;
                }
                if (nombRamal.equals("Ramal Quilmes")) {
                    cargar = true;
                    SelRamal.selection[3] = -3;
                }
                if (direc != SelRamal.selection[3]) {
                    refresh_ramales();
                    cargar = true;
                }
                if (!saltearCarga && cargar) {
                    refresh_ramales();
                }
                UpdateTask update = new UpdateTask();
                update.execute();
                saltearCarga = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //--------------------------------Ubicar los ramales en la estacion seleccionada.
        int cantR = 0;
        // lineStations rows hold a route code in column 0 followed by station codes, ending with -1.
        // The rows themselves end with a row whose column 0 is -1.
        int i = 0;
        while (SelEst.lineStations[i][0] != -1) {
            int j1 = 1;
            while (SelEst.lineStations[i][j1] != -1) {
                if (SelEst.lineStations[i][j1] == SelRamal.selection[2]) {
                    // Route code 61 is listed only when selection[1] is also 61. Every other route
                    // that lists the station is included.
                    if (SelEst.lineStations[i][0] == 61) {
                        if (SelRamal.selection[1] == 61) {
                            todosramales[cantR] = SelEst.lineStations[i][0];
                            cantR++;
                        }
                    } else {
                        todosramales[cantR] = SelEst.lineStations[i][0];
                        cantR++;
                    }
                }
                j1++;
            }
            i++;
        }
        todosramales[cantR] = -1;
        int scv = 0;

        String[] nombresCompletos = new String[100];
        int cantC = 0;
        int posi = -1;
        boolean sel = false;
        // posi counts matched routes up to and including the one equal to selection[3], so it ends
        // at that route's index in the list. For routes A, B and C with B selected, posi is 1.
        while (todosramales[scv] != -1) {
            int r = 0;
            while (!SelRamal.ramalTable[r][0].equals("-1000")) {
                if (todosramales[scv] == Integer.parseInt(SelRamal.ramalTable[r][0])) {
                    if (!sel) posi++;
                    if (SelRamal.selection[3] == Integer.parseInt(SelRamal.ramalTable[r][0])) {
                        sel = true;
                    }
                    cantC++;
                    //el nombre que se muestra es lo que sigue a la barra
                    char[] letras = SelRamal.ramalTable[r][2].toCharArray();
                    int pos = 0;
                    while (letras[pos] != '/') pos++;
                    pos++;
                    String c2 = "";
                    for (int ik = pos + 1; ik < letras.length; ik++) {
                        c2 = c2 + letras[ik];
                    }
                    nombresCompletos[cantC - 1] = c2;
                }
                r++;
            }
            scv++;

        }
        int extra = 0;
        String[] listaOrdenada = new String[cantC];
        if (cantC > 1 && SelRamal.selection[2] != 93 && SelRamal.selection[2] != 43 && SelRamal.selection[2] != 368) {
            listaOrdenada = new String[cantC + 1];
            listaOrdenada[0] = "Todos los ramales";
            extra = 1;
        }
        // Stations 93 and 368 get two group entries instead, which the listeners map to -2 and -3.
        if (SelRamal.selection[2] == 93 || SelRamal.selection[2] == 368) {
            listaOrdenada = new String[cantC + 2];
            listaOrdenada[0] = "Ramal Temperley";
            listaOrdenada[1] = "Ramal Quilmes";
            extra = 2;
        }
        for (i = extra; i < cantC + extra; i++) {
            listaOrdenada[i] = nombresCompletos[i - extra];
        }
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(listaOrdenada));
        // One adapter feeds both spinners, so their positions always refer to the same entries.
        ArrayAdapter adapter = new ArrayAdapter(trenloc.this, R.layout.spinner_item, list);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerShape.setAdapter(adapter);
        spinnerMapa.setAdapter(adapter);

        String nombRamal = "";
        if (!modMap) {
            nombRamal = "" + spinnerShape.getSelectedItem().toString();
        } else {
            nombRamal = "" + spinnerMapa.getSelectedItem().toString();
            adapter.setDropDownViewResource(R.layout.spinner_item_mapa);
        }
        // Same name-to-code resolution as the listeners, applied to whatever the new adapter shows
        // first.
        int j = 0;
        while (!SelRamal.ramalTable[j][0].equals("-1000") && !SelRamal.ramalTable[j][2].contains(nombRamal))
            j++;
        if (SelRamal.ramalTable[j][2].contains(nombRamal)) {
            SelRamal.selection[3] = Integer.parseInt(SelRamal.ramalTable[j][0]);

        }
        if (nombRamal.equals("Todos los ramales")) {
            SelRamal.selection[3] = 0;
        }
        // The previously selected route is re-selected at its shifted position. With one leading
        // group entry and posi 1, position 2 is chosen.
        if (sel) {
            spinnerShape.setSelection(posi + extra);
            spinnerMapa.setSelection(posi + extra);
        }
        refresh_ramales();
    }

    /**
     * Resets every cell of ramales to -1 and then writes the known station positions route by
     * route. ubicarEstaciones compares these positions with each other to build the window, and
     * crear_tren compares each train's "sh" value against the same window, so the train feed must
     * use the same scale.
     */
    private void load_routes() {
        //ramales[ramal][estacion]: -1 si el ramal no pasa por la estacion,
        //si no, la posicion de la estacion a lo largo del ramal.
        for (int i = 0; i < 700; i++) {
            for (int j = 0; j < 1000; j++) {
                ramales[i][j] = -1;

            }

        }
        ramales[67][154] = 1;
        ramales[67][526] = 475;
        ramales[31][463] = 1;
        ramales[55][237] = 5092;
        ramales[1][50] = 180;
        ramales[1][70] = 1118;
        ramales[1][84] = 646;
        ramales[1][139] = 294;
        ramales[1][140] = 366;
        ramales[1][169] = 881;
        ramales[1][186] = 1235;
        ramales[1][234] = 578;
        ramales[1][269] = 1522;
        ramales[1][278] = 1817;
        ramales[1][279] = 1011;
        ramales[1][293] = 7;
        ramales[1][300] = 1683;
        ramales[1][327] = 753;
        ramales[1][347] = 1384;
        ramales[1][423] = 466;

        ramales[5][5] = 915;
        ramales[5][32] = 1065;
        ramales[5][34] = 397;
        ramales[5][65] = 1299;
        ramales[5][212] = 794;
        ramales[5][262] = 857;
        ramales[5][287] = 485;
        ramales[5][291] = 725;
        ramales[5][332] = 8;
        ramales[5][229] = 336;
        ramales[5][337] = 555;
        ramales[5][355] = 1244;
        ramales[5][357] = 977;
        ramales[5][389] = 1402;
        ramales[5][408] = 624;
        ramales[5][409] = 1139;
        ramales[5][428] = 1193;

        ramales[7][1] = 283;
        ramales[7][35] = 467;
        ramales[7][90] = 532;
        ramales[7][91] = 399;
        ramales[7][119] = 798;
        ramales[7][141] = 757;
        ramales[7][200] = 690;
        ramales[7][272] = 336;
        ramales[7][273] = 846;
        ramales[7][332] = 8;
        ramales[7][346] = 617;

        ramales[9][1] = 283;
        ramales[9][35] = 467;
        ramales[9][79] = 1067;
        ramales[9][91] = 399;
        ramales[9][150] = 604;
        ramales[9][190] = 1126;
        ramales[9][236] = 550;
        ramales[9][249] = 946;
        ramales[9][271] = 747;
        ramales[9][272] = 336;
        ramales[9][318] = 677;
        ramales[9][332] = 8;
        ramales[9][353] = 898;
        ramales[9][360] = 829;
        ramales[9][412] = 1004;

        ramales[11][38] = 1186;
        ramales[11][39] = 726;
        ramales[11][83] = 2139;
        ramales[11][93] = 11;
        ramales[11][115] = 647;
        ramales[11][133] = 1050;
        ramales[11][153] = 2302;
        ramales[11][176] = 1472;
        ramales[11][217] = 2634;
        ramales[11][303] = 1848;
        ramales[11][309] = 1386;
        ramales[11][322] = 855;
        ramales[11][334] = 2373;
        ramales[11][368] = 186;
        ramales[11][370] = 381;
        ramales[11][392] = 2525;
        ramales[11][418] = 497;
        ramales[11][419] = 1963;
        ramales[11][430] = 571;

        ramales[13][38] = 1186;
        ramales[13][39] = 726;
        ramales[13][43] = 1604;
        ramales[13][93] = 11;
        ramales[13][115] = 647;
        ramales[13][133] = 1050;
        ramales[13][322] = 855;
        ramales[13][328] = 1370;
        ramales[13][368] = 186;
        ramales[13][370] = 381;
        ramales[13][380] = 1475;
        ramales[13][418] = 497;
        ramales[13][420] = 1279;
        ramales[13][430] = 571;


        ramales[15][30] = 654;
        ramales[15][43] = 1679;
        ramales[15][85] = 1168;
        ramales[15][93] = 11;
        ramales[15][102] = 1345;
        ramales[15][138] = 1465;
        ramales[15][151] = 326;
        ramales[15][172] = 142;
        ramales[15][197] = 966;
        ramales[15][215] = 452;
        ramales[15][238] = 751;
        ramales[15][324] = 1069;
        ramales[15][329] = 562;
        ramales[15][368] = 186;
        ramales[15][386] = 834;
        ramales[15][435] = 1545;


        ramales[17][8] = 956;
        ramales[17][13] = 1974;
        ramales[17][30] = 654;
        ramales[17][49] = 1108;
        ramales[17][93] = 11;
        ramales[17][151] = 326;
        ramales[17][152] = 1462;
        ramales[17][165] = 1625;
        ramales[17][172] = 142;
        ramales[17][215] = 452;
        ramales[17][238] = 751;
        ramales[17][239] = 1300;
        ramales[17][329] = 562;
        ramales[17][368] = 186;
        ramales[17][386] = 834;

        ramales[19][30] = 654;
        ramales[19][93] = 11;
        ramales[19][125] = 1452;
        ramales[19][132] = 1620;
        ramales[19][151] = 326;
        ramales[19][172] = 142;
        ramales[19][215] = 452;
        ramales[19][235] = 1080;
        ramales[19][238] = 751;
        ramales[19][246] = 1177;
        ramales[19][277] = 1292;
        ramales[19][329] = 562;
        ramales[19][368] = 186;
        ramales[19][386] = 834;
        ramales[19][399] = 982;


        ramales[21][12] = 798;
        ramales[21][121] = 128;
        ramales[21][184] = 1141;
        ramales[21][195] = 906;
        ramales[21][203] = 974;
        ramales[21][232] = 1596;
        ramales[21][259] = 1822;
        ramales[21][260] = 621;
        ramales[21][270] = 1411;
        ramales[21][313] = 320;
        ramales[21][325] = 1318;
        ramales[21][354] = 844;
        ramales[21][385] = 720;
        ramales[21][422] = 459;
        ramales[21][424] = 544;
        ramales[21][427] = 272;

        ramales[25][121] = 128;
        ramales[25][154] = 1510;
        ramales[25][178] = 1362;
        ramales[25][181] = 779;
        ramales[25][209] = 1200;
        ramales[25][256] = 1288;
        ramales[25][260] = 621;

        ramales[25][313] = 320;
        ramales[25][321] = 909;
        ramales[25][385] = 720;
        ramales[25][422] = 459;
        ramales[25][424] = 544;
        ramales[25][427] = 272;

        ramales[27][9] = 761;
        ramales[27][169] = 1300;
        ramales[27][174] = 107;
        ramales[27][182] = 1185;
        ramales[27][201] = 314;
        ramales[27][205] = 496;
        ramales[27][314] = 569;
        ramales[27][359] = 1063;
        ramales[27][365] = 255;
        ramales[27][383] = 899;
        ramales[27][386] = 8;

        ramales[29][168] = 18;
        ramales[29][367] = 175;
        ramales[29][43] = 238;
        ramales[29][435] = 379;
        ramales[29][138] = 447;
        ramales[29][102] = 589;
        ramales[29][85] = 748;
        ramales[29][324] = 847;
        ramales[29][197] = 950;
        ramales[29][386] = 1082;

        ramales[31][36] = 1603;
        ramales[31][67] = 987;
        ramales[31][106] = 2429;
        ramales[31][112] = 748;
        ramales[31][127] = 1131;
        ramales[31][177] = 1320;
        ramales[31][194] = 1991;
        ramales[31][283] = 1714;
        ramales[31][306] = 2771;
        ramales[31][348] = 817;
        ramales[31][361] = 1785;
        ramales[31][369] = 878;
        ramales[31][378] = 2228;
        ramales[31][411] = 2617;
        ramales[31][415] = 662;
        ramales[31][431] = 1451;

        ramales[33][61] = 2854;
        ramales[33][118] = 181;
        ramales[33][128] = 528;
        ramales[33][147] = 1003;
        ramales[33][240] = 697;
        ramales[33][243] = 2265;
        ramales[33][253] = 1187;
        ramales[33][264] = 1482;
        ramales[33][409] = 4;
        ramales[33][436] = 1674;

        ramales[35][29] = 468;
        ramales[35][37] = 1018;
        ramales[35][55] = 3036;
        ramales[35][130] = 1628;
        ramales[35][190] = 135;
        ramales[35][204] = 3114;
        ramales[35][263] = 1296;
        ramales[35][294] = 2544;
        ramales[35][296] = 623;
        ramales[35][335] = 2233;
        ramales[35][412] = 6;
        ramales[35][434] = 3625;

        ramales[37][14] = 1786;
        ramales[37][21] = 1871;
        ramales[37][60] = 2391;
        ramales[37][64] = 1256;
        ramales[37][132] = 804;
        ramales[37][235] = 265;
        ramales[37][265] = 1446;
        ramales[37][333] = 2126;
        ramales[37][386] = 19;
        ramales[37][396] = 1089;
        ramales[37][399] = 167;
        ramales[37][400] = 935;
        ramales[37][407] = 1638;

        ramales[39][25] = 56;
        ramales[39][113] = 216;
        ramales[39][179] = 92;
        ramales[39][217] = 19;
        ramales[39][267] = 140;
        ramales[39][304] = 164;
        ramales[39][311] = 246;

        ramales[41][42] = 36;
        ramales[41][58] = 669;
        ramales[41][104] = 755;
        ramales[41][198] = 145;
        ramales[41][222] = 262;
        ramales[41][233] = 69;
        ramales[41][248] = 5;
        ramales[41][258] = 530;
        ramales[41][319] = 450;
        ramales[41][356] = 610;
        ramales[41][358] = 340;

        ramales[43][14] = 2601;
        ramales[43][60] = 3206;
        ramales[43][93] = 11;
        ramales[43][132] = 1620;
        ramales[43][277] = 1292;
        ramales[43][396] = 1904;

        ramales[49][3] = 4486;
        ramales[49][60] = 3206;
        ramales[49][214] = 3835;
        ramales[49][276] = 5356;

        ramales[51][134] = 328;
        ramales[51][155] = 2725;
        ramales[51][163] = 794;
        ramales[51][188] = 1858;
        ramales[51][210] = 1008;
        ramales[51][218] = 198;
        ramales[51][226] = 647;
        ramales[51][231] = 1289;
        ramales[51][247] = 1519;
        ramales[51][268] = 3105;
        ramales[51][278] = 1;
        ramales[51][290] = 2263;
        ramales[51][310] = 511;
        ramales[51][401] = 1435;

        ramales[53][129] = 3258;
        ramales[53][137] = 376;
        ramales[53][173] = 1588;
        ramales[53][225] = 1820;
        ramales[53][237] = 3450;
        ramales[53][254] = 877;
        ramales[53][257] = 495;
        ramales[53][269] = 1;
        ramales[53][381] = 2303;
        ramales[53][432] = 1364;
        ramales[53][433] = 2669;
        ramales[53][464] = 207;

        ramales[55][60] = 3206;
        ramales[55][129] = 4903;
        ramales[55][237] = 5089;
        ramales[55][402] = 3951;

        ramales[57][6] = 6471;
        ramales[57][13] = 1974;
        ramales[57][17] = 4384;
        ramales[57][78] = 5851;
        ramales[57][86] = 3220;
        ramales[57][117] = 2614;
        ramales[57][146] = 4942;
        ramales[57][189] = 3871;

        ramales[59][51] = 822;
        ramales[59][252] = 447;
        ramales[59][306] = 9;

        ramales[63][12] = 691;
        ramales[63][22] = 650;
        ramales[63][184] = 1030;
        ramales[63][195] = 797;
        ramales[63][203] = 865;
        ramales[63][232] = 1490;
        ramales[63][270] = 1310;
        ramales[63][325] = 1211;
        ramales[63][354] = 737;

        ramales[65][36] = 1603;
        ramales[65][51] = 3616;
        ramales[65][67] = 987;
        ramales[65][106] = 2429;
        ramales[65][112] = 748;
        ramales[65][127] = 1130;
        ramales[65][177] = 1319;
        ramales[65][194] = 1991;
        ramales[65][252] = 3243;
        ramales[65][283] = 1714;
        ramales[65][297] = 322;
        ramales[65][306] = 2771;
        ramales[65][348] = 817;
        ramales[65][361] = 1785;
        ramales[65][369] = 878;
        ramales[65][378] = 2228;
        ramales[65][411] = 2618;
        ramales[65][415] = 661;
        ramales[65][431] = 1451;
        ramales[65][463] = 12;

        // Route 61's positions span only 0 to 479, and ubicarEstaciones widens the window for it
        // by 5 per round instead of 60.
        ramales[61][75] = 0;
        ramales[61][78] = 18;
        ramales[61][80] = 55;
        ramales[61][82] = 88;
        ramales[61][84] = 116;
        ramales[61][86] = 128;
        ramales[61][88] = 141;
        ramales[61][19] = 150;
        ramales[61][90] = 158;
        ramales[61][95] = 186;
        ramales[61][97] = 250;
        ramales[61][100] = 276;
        ramales[61][103] = 298;
        ramales[61][105] = 304;
        ramales[61][108] = 314;
        ramales[61][111] = 326;
        ramales[61][113] = 342;
        ramales[61][116] = 361;
        ramales[61][118] = 382;
        ramales[61][120] = 399;
        ramales[61][123] = 409;
        ramales[61][126] = 479;
    }

    /**
     * Builds the active and colored route lists for station id and selector ramal, which is a
     * route code or the group values 0, -2 and -3. It widens a window around the station's
     * position until cantEst + 1 stations fit, stores the bounds in maxx and minx, and calls
     * crear_es for each station inside. st sets the starting half-width, st / 10.
     */
    public void ubicarEstaciones(int id, int ramal, int st, int cantEst) {
        //id es el codigo de la estacion seleccionada.
        //el rango visible se agranda hasta que entren cantEst + 1 estaciones.
        for (int i = 0; i < 100; i++) {
            ramalesActivos[i] = -1;
            ramalesColores[i] = -1;
        }
        cant_ramales = 0;
        cant_colores = 0;
        // With a group selector, every route from 0 to 99 that stops at id gets a color. -2 leaves
        // out routes 11 and 13, -3 keeps only those two, and any other value keeps all of them.
        if (ramal <= 0) {
            for (int i = 0; i < 100; i++) {
                if (ramales[i][id] != -1) {
                    if (ramal == -2) {
                        if (i != 11 && i != 13) {
                            ramalesColores[cant_colores] = i;
                            cant_colores++;
                        }
                    } else {
                        if (ramal == -3) {
                            if (i == 11 || i == 13) {
                                ramalesColores[cant_colores] = i;
                                cant_colores++;
                            }
                        } else {
                            ramalesColores[cant_colores] = i;
                            cant_colores++;
                        }
                    }
                }
            }
        } else {
            ramalesColores[cant_colores] = ramal;
            cant_colores++;
        }
        // Route 61 alone is the only active route. Otherwise route 61 is never active.
        if (ramal == 61) {
            ramalesActivos[cant_ramales] = 61;
            cant_ramales++;
        } else {
            for (int i = 0; i < 100; i++) {

                if (i != 61 && ramales[i][id] != -1) {
                    // Routes 37, 43, 27 and 29 are left out of a group view. With a specific
                    // route, every route through the station except 61 becomes active, not only
                    // the chosen one. Group -2 keeps only routes 15, 17, 19, 57, 55 and 49.
                    if (!(i == 37 || i == 43 || i == 27 || i == 29) || ramal > 0) {
                        if (ramal == -2) {
                            if (i == 15 || i == 17 || i == 19 || i == 57 || i == 55 || i == 49) {
                                ramalesActivos[cant_ramales] = i;
                                cant_ramales++;
                            }
                        } else {
                            if (ramal == -3) {
                                if (i == 11 || i == 13) {
                                    ramalesActivos[cant_ramales] = i;
                                    cant_ramales++;
                                }
                            } else {
                                ramalesActivos[cant_ramales] = i;
                                cant_ramales++;
                            }
                        }
                    }


                }
            }
        }
        // maxok and minrec collect the highest and lowest in-window positions across all rounds
        // and are never reset between rounds. minrec starts near Integer.MAX_VALUE so the first
        // hit replaces it.
        int minrec = 2147483646;
        boolean hayRago = false;
        int mmax = cantEst + 1;
        int maxrec = 0;
        int bestdis = 0;
        int maxRes = 0;
        int maxok = 0;
        // With st 1000 the half-width starts at 100. Each failed round adds 60, giving 100, 160,
        // 220 and so on, or adds 5 for route 61.
        int dist = st / 10;
        int vueltas = 0;
        int estacionesEnRango = 0;

        // Each round counts the stations within the open interval of plus or minus dist around the
        // selected station's position on rm. Rounds stop once cantEst + 1 are counted or after
        // 1000 rounds.
        while (estacionesEnRango < mmax && vueltas < 1000) {
            estacionesEnRango = 0;
            for (int i = 0; i < 1000; i++) {
                int j = 0;
                int rm = ramal;
                boolean cots = true;
                boolean encontrado = false;
                // In group mode rm is the first active route. cots stays true only for a station
                // on every active route, and encontrado is set if it is on any.
                if (rm <= 0) {
                    rm = ramalesActivos[j];
                    cots = true;
                    encontrado = false;
                    //cots queda en true si la estacion esta en todos los ramales activos
                    while (j < cant_ramales) {
                        if (ramalesActivos[j] != -1) {
                            if (ramales[ramalesActivos[j]][i] == -1) {
                                cots = false;
                            } else {
                                encontrado = true;
                            }
                        }
                        j++;
                    }
                }
                // A station on some but not all of the active routes sets hayRago, which widens
                // the final window by 60.
                if (encontrado && !cots) {
                    hayRago = true;
                }
                // With no active routes rm is -1 and nothing is counted.
                if (rm != -1) {
                    if (ramales[rm][i] != -1) {
                        if (cots) {
                            if ((ramales[rm][id] - dist) < ramales[rm][i]) {
                                if ((ramales[rm][id] + dist) > ramales[rm][i]) {

                                    if (maxok < ramales[rm][i]) {
                                        maxok = ramales[rm][i];
                                    }
                                    if (minrec > ramales[rm][i]) {
                                        minrec = ramales[rm][i];
                                    }
                                    estacionesEnRango++;

                                }
                            }

                        }
                    }
                }
            }
            // Remembers the round with the most stations, with 30 of slack, as the fallback width.
            if (estacionesEnRango > maxrec) {
                bestdis = dist + 30;
                maxrec = estacionesEnRango;
            }
            if (estacionesEnRango < mmax) {
                if (ramal != 61) {
                    dist = dist + 60;
                } else {
                    dist = dist + 5;
                }
            }
            vueltas++;

        }
        // When the round limit was reached without enough stations, the best width seen is used
        // instead of the last one.
        if (estacionesEnRango < mmax) {
            dist = bestdis;
        }
        // From here on a negative selector counts as 0, and the position reference is the first
        // active route.
        ramal = (ramal < 0) ? 0 : ramal;
        int finr = ((ramal < 0) ? 0 : ramal);
        finr = (finr == 0) ? ramalesActivos[0] : finr;
        if (hayRago) {
            dist = dist + 60;
        }
        maxRes = ramales[finr][id] + dist;
        int mmax2 = maxok - minrec;

        // maxRes is the station position plus dist, capped at maxok plus 30% (group) or 15%
        // (single route) of the span maxok - minrec, and then raised to at least maxok + 50.
        // Example: position 600, dist 220, span 400 to 800. 820 stays under the cap 860 but is
        // raised to 850.
        maxRes = (maxRes > maxok + ((ramal == 0) ? (int) (mmax2 * 0.3) : (int) (mmax2 * 0.15))) ? maxok + ((ramal == 0) ? (int) (mmax2 * 0.3) : (int) (mmax2 * 0.15)) : maxRes;

        maxRes = (maxRes < maxok + 50) ? maxok + 50 : maxRes;

        // The lower bound is the larger of the position minus dist and minrec minus the same
        // margin, and never less than 0. In the same example, 380 beats 400 - 60 = 340, so the
        // window is 380 to 850.
        minrec = (ramales[finr][id] - dist < minrec - ((ramal == 0) ? (int) (mmax2 * 0.3) : (int) (mmax2 * 0.15))) ? minrec - ((ramal == 0) ? (int) (mmax2 * 0.3) : (int) (mmax2 * 0.15)) : ramales[finr][id] - dist;
        minrec = (minrec < 0) ? 0 : minrec;
        // crear_tren places trains with these same bounds, so stations and trains share one
        // scale.
        maxx = maxRes;
        minx = minrec;
        // A specific route draws only its own stations inside plus or minus dist.
        if (ramal != 0) {
            for (int i = 0; i < 1000; i++) {
                if (ramales[ramal][i] != -1) {
                    int rm = ramal;
                    if ((ramales[rm][id] - dist) < ramales[rm][i]) {
                        if ((ramales[rm][id] + dist) > ramales[rm][i]) {
                            // Example: a station at 615 in the window 380 to 850 gives (235 * 100)
                            // / 470 = 50, which is mid-screen.
                            int mro = ((ramales[rm][i] - minrec) * 100) / (maxRes - minrec);
                            int index = 0;
                            // When selection[1] is 61, the name search starts further into
                            // stationData. It skips rows with fewer than five columns, and skips
                            // runs of longer rows unless the run's first row has "BN" in column 4.
                            if (SelRamal.selection[1] == 61) {
                                index = 0;
                                while (SelEst.stationData[index].length < 5) {
                                    index++;
                                    if (SelEst.stationData[index + 1].length >= 5 && !SelEst.stationData[index + 1][4].equals("BN")) {
                                        index = index + 1;
                                        while (SelEst.stationData[index].length >= 5) index++;
                                    }
                                }

                            }
                            while (!SelEst.stationData[index][0].equals("-1") && Integer.parseInt(SelEst.stationData[index][0]) != i) index++;
                            // A station code missing from stationData gets no label.
                            if (!SelEst.stationData[index][0].equals("-1")) {
                                crear_es(mro, SelEst.stationData[index][1]);
                            }
                        }
                    }
                }
            }

        } else {
            /*se recorren las estaciones comunes a todos los ramales activos*/

            for (int i = 0; i < 1000; i++) {
                int j = 0;
                boolean cots = true;
                while (j < cant_ramales) {
                    if (ramales[ramalesActivos[j]][i] == -1) {
                        cots = false;
                    }
                    j++;
                }
                if (cots) {
                    j = 0;
                    // Common stations are placed by their position on the first active route.
                    if ((ramales[ramalesActivos[j]][id] - dist) < ramales[ramalesActivos[j]][i]) {
                        if ((ramales[ramalesActivos[j]][id] + dist) > ramales[ramalesActivos[j]][i]) {
                            int mro = ((ramales[ramalesActivos[j]][i] - minrec) * 100) / (maxRes - minrec);
                            int index = 0;
                            if (SelRamal.selection[1] == 61) {
                                index = 0;
                                while (SelEst.stationData[index].length < 5) {
                                    index++;
                                    if (SelEst.stationData[index + 1].length >= 5 && !SelEst.stationData[index + 1][4].equals("BN")) {
                                        index = index + 1;
                                        while (SelEst.stationData[index].length >= 5) index++;
                                    }
                                }

                            }
                            while (!SelEst.stationData[index][0].equals("-1") && Integer.parseInt(SelEst.stationData[index][0]) != i) index++;
                            if (!SelEst.stationData[index][0].equals("-1")) {
                                crear_es(mro, SelEst.stationData[index][1]);
                            }
                        }
                    }
                }
            }
        }
    }
    //Agrega a la leyenda una fila con el icono del tren y su descripcion.
    public void addRouteDescription(Bitmap icon, String name) {
        LinearLayout layout = findViewById(R.id.descripcion_ramales);
        //crear una vista que tendra la imagen y la descripcion
        LinearLayout ly=new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ly.setLayoutParams(lyParams);
        ly.setOrientation(LinearLayout.HORIZONTAL);
        //crear la imagen
        ImageView img = new ImageView(getApplicationContext());
        // A 40 dp icon followed by 20 sp text, with one row per color in the current batch.
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));
        img.setLayoutParams(ivParams);
        img.setImageBitmap(icon);
        //cargar la descripcion
        TextView txt = new TextView(getApplicationContext());
        LinearLayout.LayoutParams paramsTexto=new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTexto.leftMargin = dpToPx(5);
        txt.setLayoutParams(paramsTexto);
        txt.setTextColor(tra.developers.argentina.transportepublicoargentina.ThemeManager.getThemeColor(getApplicationContext(),R.attr.secondaryText));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        txt.setText(name);
        ly.addView(img);
        ly.addView(txt);
        layout.addView(ly);

    }

    /**
     * Returns an icon of the same size with a filled circle in the route color behind it. The 1f
     * factors keep the output size equal to the input, so top and left come out 0. The radius is
     * half the height, and the icon is then drawn stretched over the whole output.
     */
    public Bitmap makeCircularBitmap(Bitmap bitmap, int color) {
        // A mutable ARGB_8888 copy is drawn from, and the caller's bitmap is left unchanged.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas originCanvas = new Canvas(bitmap);
        int newWidth = (int) (originCanvas.getWidth() * 1f);
        int newHeight = (int) (originCanvas.getHeight() * 1f);
        int top = (newWidth - bitmap.getWidth()) / 2;
        int left = (newWidth - bitmap.getHeight()) / 2;
        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(output);
        //circulo de fondo con el color del ramal
        Paint paint = new Paint();
        paint.setColor(color);

        canvas.drawCircle(newWidth / 2, newHeight / 2, canvas.getHeight() / 2, paint);

        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1),
                new Rect(0, 0, newWidth - 1, newHeight - 1), null);
        return output;
    }

    /**
     * Click handler for the schematic train icons, using the tags set in crear_tren. A view
     * without the trip tag makes the cast of null throw, and idtrip stays 0. A missing label stays
     * "". A trip id of 0 shows a snackbar instead of opening the alarm screen.
     */
    @Override
    public void onClick(View view) {
        long idtrip = 0;
        try {
            idtrip = (long) view.getTag(R.string.IDtrenmapa);
        } catch (Exception ex) {
        }
        String pt = "";
        try {
            pt = (String) view.getTag(R.string.Patmapa);
        } catch (Exception ex1) {
        }
        //se hace click a un elemento.
        if (idtrip != 0) {

            Intent intent = new Intent(this, confAlarm.class);
            intent.putExtra("id", idtrip);
            intent.putExtra("pat", pt);
            intent.putExtra("arr", -1L);
            intent.putExtra("est", SelRamal.selection[2]);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            //mostrar mensaje de que el tren no tien id.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(findViewById(R.id.trenlocmain), "El tren no esta relacionado con ningun trip", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                }
            });

        }
    }

    /**
     * Loads the route shapes into the static dat_trenes.shapes if they are not loaded yet. It
     * restores the selection and interior flag before super.onCreate, then builds the bottom
     * navigation and ad banner. Failures in each try block are printed and the rest of that block
     * is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(dat_trenes.shapes==null){
            dat_trenes.shapes=(dat_trenes.struct_shape[]) ResourceLoader.loadRawObject(R.raw.shape_tren,getApplicationContext());
        }
        try {
            if (savedInstanceState != null) {
                SelRamal.selection = savedInstanceState.getIntArray("datos");
                interior = savedInstanceState.getBoolean("int");
            }
            super.onCreate(savedInstanceState);
            tra.developers.argentina.transportepublicoargentina.ThemeManager.applyNoActionTheme(this);
            setContentView(R.layout.activity_trenloc);
            Intent myIntent = getIntent();
            // Intent extras override the restored interior flag, and getBoolean gives false when
            // the key is absent.
            if (myIntent.getExtras() != null){
                interior = myIntent.getExtras().getBoolean("interior");
            }
            BottomNavigationView elementosMenu = findViewById(R.id.bottView);
            elementosMenu.setSelectedItemId(R.id.dondetren);
            BottomNavigationView buton1 = findViewById(R.id.bottView);
            buton1.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Both tabs open their screen and finish this one. Returning false leaves the
                    // item unselected.
                    switch (menuItem.getItemId()) {
                        case R.id.envivo:
                            openStations();
                            finish();
                            break;
                        case R.id.programado:
                            openScheduledTrains();
                            finish();
                            break;
                    }
                    return false;
                }
            });

            if(interior){
                elementosMenu.findViewById(R.id.envivo).setVisibility(View.GONE);
            }else{
                elementosMenu.findViewById(R.id.envivo).setVisibility(View.VISIBLE);
            }
            // Route 71 hides the scheduled tab.
            if(SelRamal.selection[3]==71){
                elementosMenu.findViewById(R.id.programado).setVisibility(View.GONE);
            }else{
                elementosMenu.findViewById(R.id.programado).setVisibility(View.VISIBLE);
            }
            AdView mAdView = findViewById(R.id.adView2);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {

            Toolbar myToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);
            MenuItem item = myToolbar.findViewById(R.id.envivo);
            item.setChecked(false);
            MenuItem item1 = myToolbar.findViewById(R.id.dondetren);
            item1.setChecked(true);
            MenuItem item2 = myToolbar.findViewById(R.id.programado);
            item2.setChecked(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Before API 23 permissions are granted at install time, so the check always passes there.
     */
    public boolean hasLocationPermission() {

        //Comprueba si se concedió el permiso de ubicación.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * The map toggle menu exists only outside interior mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!interior) {
            getMenuInflater().inflate(R.menu.estacion_map, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * action_mapa switches between the schematic and the map, and the home button acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_mapa: {
                cambiarMapa();
                return true;
            }

        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //cuando sale de la aplicación.
    @Override
    protected void onPause() {
        // Setting kill ends the fetch retry loop. The pending tick and a timer that has not fired
        // yet are dropped, so the chain that onResume starts is the only one.
        TransitFetcher.cancelAll();
        kill = true;
        if (timer != null) timer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }
    //cuando es resumida o restaurada.
    @Override
    protected void onResume() {
        // Order matters here. updateTitle builds the spinners, which run refresh_ramales. The mode
        // is then read and the views shown, the slots and flags reset, and a fresh refresh_ramales
        // run with the route table reloaded, before the timer starts polling.
        if(dat_trenes.shapes==null){
            dat_trenes.shapes=(dat_trenes.struct_shape[]) ResourceLoader.loadRawObject(R.raw.shape_tren,getApplicationContext());
        }
        tra.developers.argentina.transportepublicoargentina.ThemeManager.applyNoActionTheme(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateTitle();
        // A missing or unreadable mode file means the schematic view.
        String auxMod = readArch("modoGmap_trenloc.dat", "false");
        modMap = ((auxMod.equals("true"))?true:false);
        findViewById(R.id.ramal_tren).setVisibility(View.VISIBLE );
        try {
            if (!modMap) {
                findViewById(R.id.map_tren_RL).setVisibility(View.GONE);
                findViewById(R.id.vista_shape).setVisibility(View.VISIBLE);
            } else {
                initMapFragment();
                findViewById(R.id.map_tren_RL).setVisibility(View.VISIBLE);
                findViewById(R.id.vista_shape).setVisibility(View.GONE);
            }
            // Interior mode always shows the map and hides the route spinner, whatever the saved
            // mode says.
            if(interior){
                initMapFragment();
                findViewById(R.id.map_tren_RL).setVisibility(View.VISIBLE);
                findViewById(R.id.vista_shape).setVisibility(View.GONE);
                findViewById(R.id.ramal_tren).setVisibility(View.GONE);
            }
            for (int i = 0; i < 100; i++) {
                stacion[i] = "";
                states[i] = "";
            }
            cargandoTren = false;
            // Clearing the flag makes the refresh_ramales call below rebuild the route table.
            cargadoRamales = false;
            // Re-enables the polling runnable and the fetch retry loop after onPause set kill.
            kill = false;

            //actualiza la posicion de los trenes cada 8 segundos mientras la actividad esta activa
            TimerTask tarea = new TimerTask() {
                @Override
                public void run() {
                    // The timer fires once after 200 ms and hands over to the Handler. From then
                    // on the runnable posts itself every 8000 ms until onPause drops it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!kill) {
                                new UpdateTask().execute();
                                mHandler.postDelayed(this, 8000);

                            }
                        }
                    }, 10);
                }
            };
            refresh_ramales();
            timer = new Timer();
            // One-shot timer. The 200 ms delay lets the layout settle before the first update is
            // posted.
            timer.schedule(tarea, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onResume();
    }


    /**
     * Saves the shared selection array and the interior flag. onCreate restores both before
     * building the screen.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putIntArray("datos", SelRamal.selection);
        savedInstanceState.putBoolean("int",interior);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Runs one train refresh off the main thread. It loads the route table if needed and calls
     * updateTren. Any exception shows a "no routes at this station" snackbar. onPostExecute adds
     * nothing, because updateTren posts its own UI work.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!cargadoRamales) {
                load_routes();
            }
            cargadoRamales = true;
            try {
                updateTren();
            } catch (Exception ex) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(findViewById(R.id.trenlocmain), "No hay ramales en la estacion seleccionada.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Rounds to the nearest pixel. At density 2.625, 30 dp is 78.75 + 0.5, which truncates to 79.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Tag payload for train markers, holding the trip id and the label shown as "ID tren". The
     * marker click listener relies on a train marker's tag being of this type.
     */
    public static class struct_datos_t implements Serializable {
        private static final long serialVersionUID = 4455545;
        long idtrip;
        String patente;

        public struct_datos_t(long idtrip, String patente) {
            this.idtrip = idtrip;
            this.patente = patente;
        }
    }

    /**
     * Centers the map on the last known position from the best provider, counting disabled
     * providers too. mMap must already be set. The zoom-17 animation starts right after the
     * zoom-11 one. Without a known position the camera moves to a fixed default.
     */
    public void centerCameraOnUser() {
        // Centrar mapa en ubicación de usuario
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        String enabledProvider = service.getBestProvider(new Criteria(), false);
        Location location = service.getLastKnownLocation(enabledProvider);
        if (location != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 11));
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
            builder.zoom(17);
            CameraPosition position = builder.build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

        } else {

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.7571615, -58.5922787), (float) 10.04));
        }
    }

    /**
     * Sets the activity title. Outside interior mode it first rebuilds the spinners and then shows
     * the name of the station in selection[2]. In interior mode it shows the route name for
     * selection[3].
     */
    public void updateTitle() {

        //Mostrar NOMBRE DE LA ESTACION.
        if (!interior) {
            setupSpinners();
        }
        String cod = "" + SelRamal.selection[2];
        int j = 0;
        // The same stationData starting offset as in ubicarEstaciones, used when selection[1] is
        // 61.
        if (SelRamal.selection[1] == 61) {
            j = 0;
            while (SelEst.stationData[j].length < 5) {
                j++;
                if (SelEst.stationData[j + 1].length >= 5 && !SelEst.stationData[j + 1][4].equals("BN")) {
                    j = j + 1;
                    while (SelEst.stationData[j].length >= 5) j++;
                }
            }

        }
        if (!interior) {
            while (!SelEst.stationData[j][0].equals(cod) && !SelEst.stationData[j][0].equals("-1")) j++;

            setTitleColor(Color.parseColor("#BDBDBD"));
            setTitle(SelEst.stationData[j][1]);
        }else{
            // In interior mode the title is the route name from ramalTable, and route 71 always shows
            // "Linea U".
            if(SelRamal.selection[3]!=71) {
                while (!SelRamal.ramalTable[j][0].equals(SelRamal.selection[3] + "")) j++;

                setTitleColor(Color.parseColor("#BDBDBD"));
                setTitle(SelRamal.ramalTable[j][2]);
            }else{
                setTitleColor(Color.parseColor("#BDBDBD"));
                setTitle("Linea U");
            }
        }
    }

    /**
     * Builds the fetch path from the current selection and fetches with TransitFetcher until a
     * non-empty reply arrives or kill is set. On the main thread it then clears the batch state,
     * rebuilds the schematic and draws every train in the JSON reply. A call made while another
     * fetch is running does nothing.
     */
    public void updateTren() {
        lastUpdate = System.currentTimeMillis();
        int cod;

        cod = SelRamal.selection[3];
        String url;
        if (!interior) {
            //todos los ramales.
            String nombRamal = "" + spinnerShape.getSelectedItem().toString();
            int j = 0;
            while (!SelRamal.ramalTable[j][0].equals("-1000") && !SelRamal.ramalTable[j][2].contains(nombRamal))
                j++;
            if (SelRamal.ramalTable[j][2].contains(nombRamal)) {
                SelRamal.selection[3] = Integer.parseInt(SelRamal.ramalTable[j][0]);
            }
            if (nombRamal.equals("Todos los ramales")) {
                SelRamal.selection[3] = 0;
            }
            url = "/tren/no/trsh:";
            String log = "select * from ubicacion_tren where ";
            // The schematic asks for the active routes and the map for the colored routes, each
            // code followed by a comma. With active routes 11 and 13 the path is
            // "/tren/no/trsh:11,13,". A single route gives just that code.
            if (!modMap) {
                //si es 0 o negativo tomar todos los ramales que se muestran
                if (SelRamal.selection[3] <= 0) {
                    for (int q = 0; q < cant_ramales; q++) {
                        url += ramalesActivos[q] + ",";
                        log = (log.contains("ROUTE")) ? log + " or " : log;
                        log += "ROUTE = " + ramalesActivos[q];
                    }
                } else {
                    log = log + "ROUTE = " + SelRamal.selection[3];
                    url = url + SelRamal.selection[3] + ",";
                }
            } else {
                //si es 0 o negativo tomar todos los ramales que se muestran
                if (SelRamal.selection[3] <= 0) {
                    for (int p = 0; p < cant_colores; p++) {
                        url += ramalesColores[p] + ",";
                        log = (log.contains("ROUTE")) ? log + " or " : log;
                        log = log + "ROUTE = " + ramalesColores[p];
                    }
                } else {
                    log = log + "ROUTE = " + SelRamal.selection[3];
                    url = url + SelRamal.selection[3] + ",";
                }
            }
        } else {
            // Interior mode sends the route code minus 59 after "inte:".
            int cods = cod - 59;
            url = "/tren/no/inte:"+cods+",";
        }
        if (!cargandoTren) {

            try {
                cargandoTren = true;

                String c = "";
                // An empty reply is retried at once. Only kill, set in onPause, ends the loop
                // early, and onPause also cancels any fetch in progress.
                while (c.equals("") && !kill)
                    c = TransitFetcher.fetch(url, 9030, getApplicationContext());
                auxWeb = c;



                cargandoTren = false;
                runOnUiThread(new Runnable() {

                    public void run() {
                        //vaciar arrglos utilizados para la politica de trenes.
                        for (int i = 0; i < ramalesOcupado.length; i++) {
                            // Legend flags and icon slots must be cleared before crear_tren runs
                            // for the new batch.
                            ramalesOcupado[i] = false;
                        }
                        for (int i = 0; i < 500; i++) {
                            trenesicono[i][0] = -1;
                        }

                        try {
                            // Rebuilding clears rl1, rl2 and the train markers, so each batch
                            // starts from empty tracks. It also recomputes maxx and minx before
                            // crear_tren uses them.
                            refresh_ramales();
                            // Empty replies ("", "[]" or "[ ]") leave the tracks and map without
                            // trains, but the time of the update is still shown.
                            if (!auxWeb.equals("[]") && !auxWeb.equals("") && !auxWeb.equals("[ ]")) {
                                if (modMap || interior) {
                                    for (int i = 0; i < marca.size(); i++) {
                                        marca.get(i).remove();
                                    }
                                    marca.clear();
                                }
                                JSONArray trenes = new JSONArray(auxWeb);
                                for (int i = 0; i < trenes.length(); i++) {
                                    JSONObject tren = trenes.getJSONObject(i);
                                    int ramal = tren.getInt("ram");
                                    long posicion = tren.getLong("sh");
                                    int direccion = tren.getInt("dir");
                                    long idtrip = tren.getLong("id");
                                    float latitud = (float) tren.getDouble("lat");
                                    float longitud = (float) tren.getDouble("lon");
                                    // "pat" is optional and defaults to "". "serv" is optional
                                    // too: a missing value counts as in service, and only values
                                    // of 1 or more count as in service.
                                    String patente = tren.has("pat") ? tren.getString("pat") : "";
                                    boolean enservicio = tren.has("serv") ? tren.getInt("serv") >= 1 : true;
                                    crear_tren((int) posicion, direccion, ramal, idtrip, patente, enservicio, latitud, longitud);
                                }
                            }
                        } catch (
                                Exception ex) {

                            ex.printStackTrace();
                        }
                        //Editar la interfaz de usuario.

                        Calendar now = Calendar.getInstance();
                        int hora = now.get(Calendar.HOUR_OF_DAY); // Return the hour
                        // in 24 hrs notation eg.. 21 during 9 pm
                        int minuto = now.get(Calendar.MINUTE); // Return the minute
                        int segundo = now.get(Calendar.SECOND); // Return the second
                        // The time of the last refresh is shown in 24-hour form, for example
                        // "Ultima actualizacion: 21:05:09 .".
                        String na = String.format("Ultima actualizacion: %02d:%02d:%02d .", hora, minuto, segundo);
                        actualizacion = findViewById(R.id.actualiloc);
                        actualizacion.setText(na);

                    }
                });


            } catch (Exception ex) {
                cargandoTren = false;
                ex.printStackTrace();
            }
        }
    }

    /**
     * Mueve el botón de ubicación del mapa a la parte inferior.
     */
    public void adjustMapLayout() {

        // Nothing is moved when the map view is missing or has no child with id 1.
        if (mapView == null || mapView.findViewById(Integer.parseInt("1")) == null) {
            return;
        }

        // Obtener ubicación del botón de localización
        View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent())
                .findViewById(Integer.parseInt("2"));

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // The button is moved to the bottom of its parent, 10 dp from the right edge and 90 dp
        // from the bottom.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, dpToPx(10), dpToPx(90));
    }

    /**
     * Draws the routes of getSelectedLineIds. Each route gets its own color index, capped like the
     * train colors, and its own offset.
     */
    void dibujarRamalesElegidos() {
        int[] c = getSelectedLineIds();
        for (int p = 0; p < c.length; p++) {
            int z = p;
            // With 16 colors, routes at index 14 and above share color 14. The offset p shifts
            // each route's line by p * 0.00001 degrees.
            if (p > color.length - 2) {
                z = color.length - 2;
            }
            dibujarRamal(c[p], color[z], p);
        }
    }

    /**
     * Returns the routes whose polylines should be drawn. A group selection returns a copy of
     * ramalesColores, and a single route returns just that route. It also updates selection[3]
     * from the map spinner text. Group names not found in ramalTable leave selection[3] as the
     * listener set it.
     */
    public int[] getSelectedLineIds() {

        String nombRamal = "" + spinnerMapa.getSelectedItem().toString();
        int j = 0;
        while (!SelRamal.ramalTable[j][0].equals("-1000") && !SelRamal.ramalTable[j][2].contains(nombRamal))
            j++;
        if (SelRamal.ramalTable[j][2].contains(nombRamal)) {
            SelRamal.selection[3] = Integer.parseInt(SelRamal.ramalTable[j][0]);
        }
        if (nombRamal.equals("Todos los ramales")) {
            SelRamal.selection[3] = 0;
        }
        if (SelRamal.selection[3] <= 0) {
            int datos[] = new int[cant_colores];
            for (int i = 0; i < cant_colores; i++) {
                datos[i] = ramalesColores[i];
            }
            return datos;
        } else {
            int datos[] = {SelRamal.selection[3]};
            return datos;
        }
    }

    /**
     * Toggles the traffic layer. It does nothing until the map is ready.
     */
    public void semaforo(View view) {
        if (mMap != null)
            mMap.setTrafficEnabled(!mMap.isTrafficEnabled());
    }

    /**
     * Requests the map only once. getMapAsync later calls onMapReady, and mapView is kept for
     * adjustMapLayout.
     */
    public void initMapFragment() {
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_tren);
            mapView = mapFragment.getView();
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Opens the scheduled trains screen and passes on the interior flag.
     */
    public void openScheduledTrains() {
        Intent intent = new Intent(this, programado.class);
        intent.putExtra("interior", interior);
        startActivity(intent);


        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public void openStations() {
        Intent intent = new Intent(this, Estacion.class);
        startActivity(intent);


        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Toggles and persists the view mode. Only the switch to the map creates the map fragment, and
     * only the first time.
     */
    public void cambiarMapa() {
        if (!modMap) {
            escribirArch("true", "modoGmap_trenloc.dat");
            modMap = true;
            findViewById(R.id.map_tren_RL).setVisibility(View.VISIBLE);
            findViewById(R.id.vista_shape).setVisibility(View.GONE);
            initMapFragment();
        } else {
            escribirArch("false", "modoGmap_trenloc.dat");
            modMap = false;
            findViewById(R.id.map_tren_RL).setVisibility(View.GONE);
            findViewById(R.id.vista_shape).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a polyline for every shape whose route_id equals c, because one route can have several
     * shapes. Each point is shifted by desplazamiento * 0.00001 degrees in latitude and longitude
     * so that overlapping routes stay apart. With no map, nothing is drawn. With no matching
     * shape, only an error is logged.
     */
    public void dibujarRamal(int c, int color, int desplazamiento) {
        boolean encontrado = false;
        int it0 = 0;
       while (it0 < dat_trenes.shapes.length) {
           try {
               // The inner loop runs off the end of shapes once no further match exists. The
               // resulting exception ends the outer scan.
               while (dat_trenes.shapes[it0].route_id != c) {
                   it0++;
               }
           }catch (Exception e){
               break;
           }
            //Encontró el numero de ramal.
            if (it0 < dat_trenes.shapes.length) {
                PolylineOptions rectOptions = new PolylineOptions();
                rectOptions.width(5);
                rectOptions.color(Color.BLUE);
                rectOptions.geodesic(true);

                int p = 0;
                // Example: with desplazamiento 3, every point moves by 0.00003 degrees north and
                // east.
                while (p < dat_trenes.shapes[it0].latitud.length ) {
                    rectOptions.add(
                            new LatLng(dat_trenes.shapes[it0].latitud[p] + (desplazamiento * 0.00001), dat_trenes.shapes[it0].longitud[p] + (desplazamiento * 0.00001)));
                    p++;
                }

                if (mMap != null) {
                    rectOptions.width(9);
                    rectOptions.color(color);
                    rectOptions.geodesic(true);
                    poliLineas.add(mMap.addPolyline(rectOptions));
                }
                encontrado = true;
            }
            it0++;

        }
        if (!encontrado) {
            Log.e("System.err  errr", "dibujar_ruta: err ruta" + c);
        }
    }

    /**
     * Limpia el esquema de la linea y vuelve a ubicar las estaciones del ramal seleccionado.
     */

    public void refresh_ramales() {
        for (int i = 0; i < marca.size(); i++) {
            marca.get(i).remove();
        }
        marca.clear();
        // The route table must be filled before ubicarEstaciones reads it.
        if(!cargadoRamales) load_routes();
        cargadoRamales=true;
        for(int i=0;i<6;i++){
            ramales_descrip[i]=false;
        }
        ((LinearLayout)findViewById(R.id.descripcion_ramales)).removeAllViews();
        RelativeLayout rl1 = findViewById(R.id.rl1);
        RelativeLayout rl2 = findViewById(R.id.rl2);
        RelativeLayout rl = findViewById(R.id.textoestacioes);
        rl1.removeAllViews();
        rl2.removeAllViews();
        rl.removeAllViews();
        View view1 = new View(getApplicationContext());
        RelativeLayout.LayoutParams shapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(4));
        view1.setBackgroundColor(tra.developers.argentina.transportepublicoargentina.ThemeManager.getThemeColor(getApplicationContext(),R.attr.secondaryText));
        shapeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        view1.setLayoutParams(shapeParams);
        View view2 = new View(getApplicationContext());
        view2.setBackgroundColor(tra.developers.argentina.transportepublicoargentina.ThemeManager.getThemeColor(getApplicationContext(),R.attr.secondaryText));
        view2.setLayoutParams(shapeParams);
        rl1.addView(view1);
        rl2.addView(view2);
        if (SelRamal.selection[1] != 61) {
            ubicarEstaciones(SelRamal.selection[2], SelRamal.selection[3], 1000, Integer.parseInt(readArch("cantest.tr", "8")));
        } else {
            // When selection[1] is 61 that value is passed as the route, so only route 61 is laid
            // out.
            ubicarEstaciones(SelRamal.selection[2], SelRamal.selection[1], 1000, Integer.parseInt(readArch("cantest.tr", "8")));
        }

    }

    /**
     * Lee la primera linea de un archivo privado de la aplicacion.
     *
     * @param nombarch nombre del archivo
     * @param defecto valor devuelto si el archivo no se puede leer
     * @return la primera linea del archivo o el valor por defecto
     */
    private String readArch(String nombarch, String defecto) {
        // Any failure to open or read the file returns the default instead.
        String f = "";
        try {
            BufferedReader lector = new BufferedReader(new InputStreamReader(openFileInput(nombarch)));
            // Only the first line is read. An empty file keeps the default.
            f = lector.readLine();
            if (f == null) f = defecto;
            lector.close();
        } catch (Exception ex) {
            f = defecto;
        }
        return f;
    }

}
