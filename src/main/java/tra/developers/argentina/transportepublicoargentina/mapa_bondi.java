package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import tra.developers.argentina.transportepublicoargentina.Colectivos.proximas_paradas_bondi;
import tra.developers.argentina.transportepublicoargentina.dialogs.BondiTabDialog;
import tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi.ScheduleFragment;

/**
 * Bus map: the stops of dat_bondi with their icon, the live buses of the line chosen in the filter
 * (BondiTabDialog), refreshed every 7 s, and below the map the pages of MapPagerAdapter: "En vivo"
 * (the buses, and when they reach the stop touched last) and "Programado" (that stop's timetable
 * from the time in the picker). A bus opens colectivo_info.
 */
public class mapa_bondi extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set by ArrivalsFragment ("En vivo") and ScheduleFragment ("Programado") when they inflate.
     */
    public static View arrivalsView;
    public static View controlView;
    /**
     * The filter's tabs: title to line names, from res/raw/lineas_bondi.json.
     */
    static HashMap<String, ArrayList<String>> lineas;
    static String lineaSeleccionada = null;
    /**
     * Position in dat_bondi.ciudadesPorPais of the city whose lines are shown: 0 is Buenos Aires.
     */
    static int provLoc = 0;
    static String paradaSeleccionada = null;

    private GoogleMap mapa;
    private BondiTabDialog filtro;
    private final Handler refreshHandler = new Handler();
    private HashMap<String, dat_bondi.Colectivo> colectivos = new HashMap<>();
    private final ArrayList<Marker> marcadoresColectivos = new ArrayList<>();
    private final ArrayList<Marker> marcadoresParadas = new ArrayList<>();

    public static void loadBusList(Context context) {
        // the bus calls have no context: they use the server base read here
        TransitFetcher.base = TransitFetcher.readBase(context);
        lineas = new Gson().fromJson(new InputStreamReader(context.getResources().openRawResource(R.raw.lineas_bondi)),
                new TypeToken<HashMap<String, ArrayList<String>>>() {
                }.getType());
    }

    /**
     * The live buses of a line, by vehicle id. The server answers a JSON array of
     * dat_bondi.Colectivo in its field layout. Blocking; throws when there is no answer.
     */
    public static HashMap<String, dat_bondi.Colectivo> fetchVehicles(int prov_loc, String linea) {
        HashMap<String, dat_bondi.Colectivo> vehiculos = new HashMap<>();
        String json = TransitFetcher.fetch("/colectivo/no/veh:" + prov_loc + ":" + linea, 9090, null);
        for (dat_bondi.Colectivo colectivo : new Gson().fromJson(json, dat_bondi.Colectivo[].class)) {
            vehiculos.put(colectivo.vehicle_id, colectivo);
        }
        return vehiculos;
    }

    public static Bitmap getStopIcon(Context context) {
        int tam = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap icono = Bitmap.createBitmap(tam, tam, Bitmap.Config.ARGB_8888);
        Drawable parada = ContextCompat.getDrawable(context, R.drawable.parada_bond);
        parada.setBounds(0, 0, tam, tam);
        parada.draw(new Canvas(icono));
        return icono;
    }

    /**
     * A dot in the line's colour with a point on top, facing north until createDirectionIcon turns
     * it.
     */
    public static Bitmap createVehicleIcon(dat_bondi.Colectivo colectivo, Context context) {
        int tam = (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap icono = Bitmap.createBitmap(tam, tam, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icono);
        Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);
        pintura.setColor(Color.parseColor(colectivo.color));
        canvas.drawCircle(tam / 2f, tam / 2f, tam / 3f, pintura);
        Path punta = new Path();
        punta.moveTo(tam / 2f, 0);
        punta.lineTo(tam / 3f, tam / 4f);
        punta.lineTo(tam * 2 / 3f, tam / 4f);
        punta.close();
        canvas.drawPath(punta, pintura);
        pintura.setColor(Color.WHITE);
        canvas.drawCircle(tam / 2f, tam / 2f, tam / 8f, pintura);
        return icono;
    }

    /**
     * The icon turned clockwise by the heading in degrees (0 is north).
     */
    public static Bitmap createDirectionIcon(float orientacion, Bitmap icono, Context context) {
        Matrix giro = new Matrix();
        giro.postRotate(orientacion);
        return Bitmap.createBitmap(icono, 0, 0, icono.getWidth(), icono.getHeight(), giro, true);
    }

    public static String resolveStopName(String stopId, String defaultName, Context context) {
        return paradas_cercanas_colectivo.stopDisplayName(stopId, defaultName, context);
    }

    public static boolean stringsEqual(String a, String b) {
        return proximas_paradas_bondi.sameStopId(a, b);
    }

    /**
     * Drops the agency prefix of a server id: "1_1060" gives "1060".
     */
    public static String cleanLineName(String id) {
        return id.substring(id.indexOf('_') + 1);
    }

    /**
     * A line picked in the filter: its buses replace the ones shown. context is the map screen
     * that opened the filter.
     */
    public static void onFilterSelected(String text, int index, Context context) {
        lineaSeleccionada = text;
        provLoc = index;
        mapa_bondi pantalla = (mapa_bondi) context;
        pantalla.filtro.dismiss();
        pantalla.refrescarColectivos();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_mapa_bondi);
        // Opened from a shortcut the splash may not have run.
        loadBusList(getApplicationContext());
        new ResourceLoader.LoadDataTask().execute(getApplicationContext());

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // A filter left open when the screen was made again (rotation) is shown again by the system.
        filtro = (BondiTabDialog) getSupportFragmentManager().findFragmentByTag("filtro");
        ViewPager paginas = findViewById(R.id.pager_bondi);
        paginas.setAdapter(new MapPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs_bondi)).setupWithViewPager(paginas);
        findViewById(R.id.filtro_bondi).setOnClickListener(v -> {
            filtro = new BondiTabDialog(this, provLoc, lineas);
            filtro.show(getSupportFragmentManager(), "filtro");
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        if (ThemeManager.themeRes == R.style.DarkTheme) {
            mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        }
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.6037, -58.3816), 14f));
        mapa.setOnCameraIdleListener(this::dibujarParadas);
        mapa.setOnMarkerClickListener(marker -> {
            if (marker.getTag() instanceof dat_bondi.Colectivo) {
                Intent intent = new Intent(this, colectivo_info.class);
                intent.putExtra("colectivo", new Gson().toJson(marker.getTag()));
                startActivity(intent);
                return true;
            }
            paradaSeleccionada = (String) marker.getTag();
            mostrarEnVivo();
            mostrarProgramado();
            return false;
        });
        dibujarParadas();
        refrescarColectivos();
    }

    /**
     * The stops inside the visible map, at most 60, each tagged with its id.
     */
    void dibujarParadas() {
        if (mapa == null || dat_bondi.paradas == null) {
            return;
        }
        for (Marker marcador : marcadoresParadas) {
            marcador.remove();
        }
        marcadoresParadas.clear();
        LatLngBounds limites = mapa.getProjection().getVisibleRegion().latLngBounds;
        BitmapDescriptor icono = BitmapDescriptorFactory.fromBitmap(getStopIcon(this));
        for (dat_bondi.struct_paradas parada : dat_bondi.paradas) {
            LatLng punto = new LatLng(parada.latitud, parada.longitud);
            if (marcadoresParadas.size() < 60 && limites.contains(punto)) {
                Marker marcador = mapa.addMarker(new MarkerOptions()
                        .position(punto)
                        .title(resolveStopName(parada.id, parada.name, this))
                        .snippet("Lineas " + TextUtils.join(", ", parada.lineas))
                        .icon(icono));
                marcador.setTag(parada.id);
                marcadoresParadas.add(marcador);
            }
        }
    }

    void refrescarColectivos() {
        final String linea = lineaSeleccionada;
        if (linea == null || mapa == null) {
            return;
        }
        new Thread(() -> {
            try {
                final HashMap<String, dat_bondi.Colectivo> nuevos = fetchVehicles(provLoc, linea);
                runOnUiThread(() -> mostrarColectivos(nuevos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    void mostrarColectivos(HashMap<String, dat_bondi.Colectivo> nuevos) {
        colectivos = nuevos;
        for (Marker marcador : marcadoresColectivos) {
            marcador.remove();
        }
        marcadoresColectivos.clear();
        for (dat_bondi.Colectivo colectivo : colectivos.values()) {
            Marker marcador = mapa.addMarker(new MarkerOptions()
                    .position(colectivo.posicion.toLatLng())
                    .anchor(0.5f, 0.5f)
                    .zIndex(4.0f)
                    .title("Linea " + colectivo.linea + " " + colectivo.ramal)
                    .snippet("Interno " + colectivo.interno)
                    .icon(BitmapDescriptorFactory.fromBitmap(createDirectionIcon(colectivo.orientacion, createVehicleIcon(colectivo, this), this))));
            marcador.setTag(colectivo);
            marcadoresColectivos.add(marcador);
        }
        mostrarEnVivo();
    }

    /**
     * "En vivo": each bus of the line, and when it reaches the stop touched last.
     */
    void mostrarEnVivo() {
        if (arrivalsView == null || lineaSeleccionada == null) {
            return;
        }
        String texto = "Linea " + lineaSeleccionada + ": " + colectivos.size() + " colectivos\n";
        for (dat_bondi.Colectivo colectivo : colectivos.values()) {
            texto += "Interno " + colectivo.interno + " (" + colectivo.ramal + ") " + Math.round(colectivo.velocidad) + " km/h";
            ProximaParada proxima = colectivo.proximas_paradas_pif.get(paradaSeleccionada);
            if (proxima != null) {
                texto += " llega " + new SimpleDateFormat("HH:mm").format(new Date(proxima.timestamp * 1000));
            }
            texto += "\n";
        }
        ((TextView) arrivalsView.findViewById(R.id.texto_en_vivo)).setText(texto);
    }

    /**
     * "Programado": the timetable of the stop touched last, per line, from the time in the picker.
     * Times are minutes after midnight.
     */
    void mostrarProgramado() {
        if (controlView == null || paradaSeleccionada == null || dat_bondi.horariosParadas == null) {
            return;
        }
        String[] hora = ScheduleFragment.timeField.getText().toString().split(":");
        int desde = Integer.parseInt(hora[0]) * 60 + Integer.parseInt(hora[1]);
        String texto = "";
        for (dat_bondi.struct_paradas_horarios horarios : dat_bondi.horariosParadas) {
            if (stringsEqual(horarios.stop_id, paradaSeleccionada)) {
                for (dat_bondi.horario_y_route ruta : horarios.datos) {
                    texto += "Linea " + nombreLinea(ruta.route_id) + ":";
                    for (int minuto : ruta.horarios) {
                        if (minuto >= desde) {
                            texto += String.format(" %02d:%02d", minuto / 60, minuto % 60);
                        }
                    }
                    texto += "\n";
                }
            }
        }
        ((TextView) controlView.findViewById(R.id.texto_programado)).setText(texto);
    }

    static String nombreLinea(String routeId) {
        for (dat_bondi.struct_routes ruta : dat_bondi.rutas) {
            if (stringsEqual(ruta.route_id, routeId)) {
                return ruta.route_short_name;
            }
        }
        return routeId;
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refrescarColectivos();
            mostrarProgramado();
            refreshHandler.postDelayed(this, 7000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        refreshHandler.postDelayed(refreshRunnable, 7000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshHandler.removeCallbacks(refreshRunnable);
    }
}
