/*
 * Shows one bus on a map with its trail, upcoming stops and an info panel, refreshed on a
 * repeating cycle. onCreate reads the bus from JSON in the intent into the static colectivo and
 * requests the map; onMapReady applies the dark style when that theme is active and starts the
 * cycle. refreshRunnable clears routePoints, starts a refetch and redraws the trail, stops and
 * panel, then posts fitRunnable; fitRunnable fits the camera once per resume, refetches again and
 * posts refreshRunnable. Each drawing method computes on a new thread and hands map and view
 * changes to runOnUiThread, sharing the static marker collections. onPause cancels pending posts
 * and onResume recreates the two handlers.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.ui.IconGenerator;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class colectivo_info extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Bus being shown; set from the intent in onCreate and replaced as a whole by
     * refreshColectivo, so readers on other threads see either the old or the new object.
     */
    static dat_bondi.Colectivo colectivo;
    /**
     * Trail polylines now on the map; drawRoute removes and clears them before adding the single
     * new one.
     */
    static ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Trail markers keyed by position, so repeated positions share one marker; rebuilt from
     * scratch on every drawRoute.
     */
    static HashMap<LatLng, Marker> passMarkers = new HashMap<>();
    /**
     * Copy-on-write because drawRoute and drawStopMarkers append from their own threads while
     * fitCameraToRoute may be iterating on another.
     */
    static CopyOnWriteArrayList<LatLng> routePoints = new CopyOnWriteArrayList<>();
    /**
     * Stop markers keyed by paradaId; a stop already here only gets its snippet updated instead of
     * a second marker.
     */
    static HashMap<String, Marker> stopMarkers = new HashMap<>();
    private static GoogleMap googleMap;
    private Handler refreshHandler;
    private Handler fitHandler;
    /**
     * Milliseconds per cycle: refreshRunnable posts the fit after 7000 / 10 = 700 ms, and the fit
     * posts the next refresh after 7000 - 700 = 6300 ms, so refreshes are about 7000 ms apart.
     */
    private int refreshInterval = 7000;
    /**
     * Cleared on each resume so the camera is fitted to the route once after the screen comes
     * back.
     */
    public boolean cameraFitted = false;

    @Override
    public void onMapReady(GoogleMap map) {
        // Kept static so the worker threads and UI runnables below can reach the map.
        googleMap = map;
        ThemeManager.loadThemePreference(getApplicationContext());
        // Custom styling is only applied for the dark theme; otherwise the default map style
        // stays.
        if (ThemeManager.themeRes == R.style.DarkTheme) {
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                boolean success = googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.style_json));

                if (!success) {
                    Log.e("TAG", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("TAG", "Can't find style. Error: ", e);
            }
        }
        // First start of the refresh cycle; startUpdates needs the handlers created in onResume.
        startUpdates();
    }

    public void updateInfoPanel() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Only non-empty fields become lines, so the panel hides missing values.
                    ArrayList<String> info_list = new ArrayList<>();

                    appendInfoLine("Patente: ", colectivo.patente, info_list);
                    appendInfoLine("Trip: ", colectivo.trip_id, info_list);
                    appendInfoLine("Hora Inicio: ", colectivo.start_time, info_list);
                    appendInfoLine("Alerta: ", colectivo.alerta, info_list);
                    String info_text_1 = "";
                    String info_text_2 = "";

                    // The lines are split in half across two views; with 3 lines size / 2 = 1, so
                    // view 1 gets one line and view 2 the other two.
                    for (int i = 0; i < info_list.size() / 2; i++) {
                        info_text_1 = info_text_1.concat(info_list.get(i));
                    }
                    for (int i = info_list.size() / 2; i < info_list.size(); i++) {
                        info_text_2 = info_text_2.concat(info_list.get(i));
                    }
                    final String info_text_1_final = info_text_1;
                    final String info_text_2_final = info_text_2;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The text colour is read from the theme's primaryText attribute so
                            // the panel matches light and dark themes.
                            TypedValue primaryTextColor = new TypedValue();

                            getTheme().resolveAttribute(R.attr.primaryText, primaryTextColor, true);

                            int primaryTextColorInt = primaryTextColor.data;
                            ProgressiveGauge speedView = findViewById(R.id.speedView);
                            speedView.setTextColor(primaryTextColorInt);
                            // The gauge animates to the current speed over 4000 ms.
                            speedView.speedTo(colectivo.velocidad, 4 * 1000);

                            // The interno view is hidden when the bus has no interno value.
                            if (colectivo.interno != null && !colectivo.interno.equals("")) {
                                ((TextView) findViewById(R.id.text_view_interno)).setText("Interno:\n" + colectivo.interno);
                                ((TextView) findViewById(R.id.text_view_interno)).setTextColor(primaryTextColorInt);
                            } else {
                                ((TextView) findViewById(R.id.text_view_interno)).setVisibility(View.GONE);
                            }
                            ((TextView) findViewById(R.id.text_view_linea)).setText(colectivo.linea + "\n" + colectivo.ramal);
                            ((TextView) findViewById(R.id.text_view_linea)).setTextColor(primaryTextColorInt);
                            ((TextView) findViewById(R.id.info_text_view_1)).setText(info_text_1_final);
                            ((TextView) findViewById(R.id.info_text_view_1)).setTextColor(primaryTextColorInt);
                            ((TextView) findViewById(R.id.info_text_view_2)).setText(info_text_2_final);
                            ((TextView) findViewById(R.id.info_text_view_2)).setTextColor(primaryTextColorInt);
                        }
                    });

                } catch (Exception e) {
                    // Any failure only logs, so the panel keeps its previous contents.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void appendInfoLine(String title, String text, ArrayList<String> info_list) {
        // Null and empty values are skipped; each kept line ends with a newline so the
        // concatenated text shows one field per line.
        if (text != null && !text.equals("")) {
            info_list.add(title + text + "\n");
        }
    }

    public void fitCameraToRoute(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Starting extremes sit beyond any real coordinate (latitude never exceeds
                    // 90), so the first point replaces all four.
                    double min_lat = 180, max_lat = -180, min_lon = 180, max_lon = -180;
                    for (LatLng point : routePoints) {
                        builder.include(point);
                        if (point.latitude > max_lat) {
                            max_lat = point.latitude;
                        }
                        if (point.latitude < min_lat) {
                            min_lat = point.latitude;
                        }
                        if (point.longitude > max_lon) {
                            max_lon = point.longitude;
                        }
                        if (point.longitude < min_lon) {
                            min_lon = point.longitude;
                        }
                    }

                    // The bounds come from every route point with 30 px padding; with no points,
                    // LatLngBounds.Builder.build throws and the catch below leaves the camera
                    // where it was.
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 30);
                    // The centre is the midpoint of the extremes; latitudes -34.6 and -34.4 give
                    // -34.5.
                    final CameraUpdate cameraUpdate_pos = CameraUpdateFactory.newLatLng(new LatLng((max_lat + min_lat) / 2, (max_lon + min_lon) / 2));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The camera is centred first, then the bounds update sets the final
                            // position and zoom.
                            googleMap.moveCamera(cameraUpdate_pos);
                            googleMap.moveCamera(cameraUpdate);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void drawStopMarkers(Collection<ProximaParada> values) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Marker objects are built on this thread, while markers are added on the UI
                // thread below.
                Bitmap stopIcon = mapa_bondi.getStopIcon(colectivo_info.this);
                final HashMap<String, MarkerOptions> markerOptions = new HashMap<>();
                final HashMap<String, String> textupdate = new HashMap<>();
                for (ProximaParada proximaParada : values) {
                    LatLng latLng = new LatLng(proximaParada.latitud, proximaParada.longitud);
                    // The timestamp is in seconds.
                    Date date = new Date(proximaParada.timestamp * 1000);
                    // 12-hour time with AM/PM marker, followed by " ±" and the stop's orden value
                    // in the snippet.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mma");
                    String dateText = dateFormat.format(date) + " ±" + proximaParada.orden;
                    // Stops without a marker get new MarkerOptions; known stops only get their
                    // snippet text replaced on the UI thread.
                    if (colectivo_info.stopMarkers.get(proximaParada.paradaId) == null) {
                        markerOptions.put(proximaParada.paradaId, new MarkerOptions()
                                .position(latLng)
                                .title(proximaParada.paradaNombre)
                                .zIndex(1.0f)
                                .snippet(dateText)
                                .icon(BitmapDescriptorFactory.fromBitmap(stopIcon)));
                    } else {
                        textupdate.put(proximaParada.paradaId, dateText);
                    }

                    // Points with a zero latitude or longitude still get a marker but are left out
                    // of routePoints, so they do not widen the camera bounds.
                    if (!(latLng.longitude == 0d || latLng.latitude == 0d)) {
                        routePoints.add(latLng);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, MarkerOptions> entry : markerOptions.entrySet()) {
                            // The stop marker returned by addMarker is stored so later refreshes
                            // update it instead of adding another.
                            stopMarkers.put(entry.getKey(), googleMap.addMarker(entry.getValue()));
                        }
                        for (Map.Entry<String, String> entry : textupdate.entrySet()) {
                            stopMarkers.get(entry.getKey()).setSnippet(entry.getValue());
                        }
                    }
                });
            }
        }).start();
    }

    public void drawRoute(ArrayList<dat_bondi.LatLngPerz> recorrido_realizado, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a map yet nothing is drawn for this cycle.
                if(googleMap == null){
                    return;
                }
                PolylineOptions options = new PolylineOptions();
                // This width is replaced with 9 when the polyline is added on the UI thread.
                options.width(5);
                options.color(Color.parseColor(colectivo.color));
                options.geodesic(true);
                final HashMap<LatLng, MarkerOptions> markerOptions = new HashMap<>();
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.punto_stacion);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                // Marker size is 3.5% of the shorter screen side.
                int mapMarkersDimens =  (int) (width * .035);
                // The shorter side sets the size; on a 1080 x 1920 screen the icon is 1080 * 0.035
                // = 37 px square.
                if(height < width){
                    mapMarkersDimens = (int) (height * .035);
                }
                // Scaled once and shared by every trail marker built in the loop.
                icon = Bitmap.createScaledBitmap(icon, mapMarkersDimens, mapMarkersDimens, false);

                for (dat_bondi.LatLngPerz latLng : recorrido_realizado) {
                    options.add(latLng.toLatLng());
                    IconGenerator icg = new IconGenerator(context);
                    icg.setColor(Color.GREEN);
                    // Trail timestamps are in seconds, like those of the stops.
                    Date date = new Date(latLng.timestamp * 1000);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mma");
                    String dateText = dateFormat.format(date);
                    // A repeated position keeps the marker and time of its first occurrence.
                    if (markerOptions.get(latLng.toLatLng()) == null) {
                        markerOptions.put(latLng.toLatLng(), new MarkerOptions()
                                .position(latLng.toLatLng())
                                .title("Paso por aca:")
                                .zIndex(1.0f)
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .snippet(dateText)
                                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
                    }
                    // Same zero-coordinate rule as for the stops: such points stay on the polyline
                    // but not in the camera bounds.
                    if (!(latLng.longitud == 0d || latLng.latitud == 0d)) {
                        routePoints.add(latLng.toLatLng());
                    }
                }
                // The vehicle icon, rotated for the bus's orientation, is built off the UI thread
                // and captured by the runnable below.
                Bitmap vehicleIcon = mapa_bondi.createDirectionIcon(colectivo.orientacion, mapa_bondi.createVehicleIcon(colectivo, colectivo_info.this), colectivo_info.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The previous polyline and trail markers are removed first so that only
                        // one route is shown after each refresh.
                        for (Polyline polyline : polylines) {
                            polyline.remove();
                        }
                        polylines.clear();
                        for (Marker marker : passMarkers.values()) {
                            marker.remove();
                        }
                        passMarkers.clear();
                        // New trail markers are added only after the old ones are gone, so
                        // passMarkers holds just this refresh's markers.
                        for (Map.Entry<LatLng, MarkerOptions> entry : markerOptions.entrySet()) {
                            passMarkers.put(entry.getKey(), googleMap.addMarker(entry.getValue()));
                        }

                        // The final polyline uses width 9 in the bus colour.
                        polylines.add(googleMap.addPolyline(options
                                .width(9)
                                .color(Color.parseColor(colectivo.color))
                                .geodesic(true)));

                        try {
                            // A missing or already removed marker makes this throw; the failure is
                            // ignored so the new marker below is still added.
                            colectivo.marcador.remove();
                        } catch (Exception ignored) {
                        }
                        // zIndex 4 keeps the bus above the trail and stop markers, which use 1.
                        colectivo.marcador = googleMap.addMarker(new MarkerOptions()
                                .flat(true)
                                .position(colectivo.posicion.toLatLng())
                                .anchor(0.5f, 0.5f)
                                .zIndex(4.0f)
                                .visible(true)
                                .title("Colectivo")
                                .icon(BitmapDescriptorFactory.fromBitmap(vehicleIcon)));
                    }
                });
            }
        }).start();
    }

    public void refreshColectivo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All vehicles of the same prov_loc and linea are fetched and the one with
                    // this vehicle_id is picked; if it is absent the current object stays.
                    final dat_bondi.Colectivo nuevo_colectivo = mapa_bondi.fetchVehicles(colectivo.prov_loc, colectivo.linea).get(colectivo.vehicle_id);
                    if(nuevo_colectivo != null){
                        // Marker and colour are carried over so drawRoute can remove the existing
                        // marker and keep the same route colour.
                        nuevo_colectivo.marcador = colectivo.marcador;
                        nuevo_colectivo.color = colectivo.color;
                        // The draws started in the same cycle run on other threads at the same
                        // time, so they may still read the previous object.
                        colectivo = nuevo_colectivo;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void startUpdates() {
        // Runs the first refresh on the calling thread right away; later ones come from the
        // handlers.
        refreshRunnable.run();
    }

    void stopUpdates() {
        // Only pending posts are cancelled; threads already started still finish and touch the
        // map.
        refreshHandler.removeCallbacks(refreshRunnable);
        fitHandler.removeCallbacks(fitRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colectivo_info);
        // A new map: the markers and route points of an earlier bus belong to the old one.
        stopMarkers.clear();
        routePoints.clear();

        SupportMapFragment supportMapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map and starts the refresh cycle.
        supportMapFragment.getMapAsync(this);

        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                if (b.containsKey("colectivo")) {
                    GsonBuilder builder = new GsonBuilder();
                    // Nulls are kept and map keys of complex types are handled, for the nested
                    // maps of the bus object.
                    builder.serializeNulls();
                    builder.enableComplexMapKeySerialization();

                    Gson gson = builder.create();
                    Type type = new TypeToken<dat_bondi.Colectivo>() {
                    }.getType();
                    // Without the colectivo key the static field keeps its earlier value.
                    colectivo = gson.fromJson(b.getString("colectivo"), type);
                }
            } else {
                // Without extras there is no bus to show, so the screen is left.
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The route points are gathered afresh by drawRoute and drawStopMarkers.
                routePoints.clear();
                refreshColectivo();
                // A failure here, such as a missing trail, is caught so the fit and the next cycle
                // are still posted.
                drawRoute(colectivo.recorrido_realizado.posiciones, getApplicationContext());
                drawStopMarkers(colectivo.proximas_paradas_pif.values());
                updateInfoPanel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fit the camera shortly after the refresh.
            fitHandler.postDelayed(fitRunnable, refreshInterval / 10);
        }
    };

    Runnable fitRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The camera is fitted once per resume; after that the user's own panning and zoom
                // are left alone.
                if (!cameraFitted) {
                    fitCameraToRoute();
                }
                cameraFitted = true;
                // A second refetch per cycle, roughly in the middle of the 7000 ms interval.
                refreshColectivo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-run after the update interval
            refreshHandler.postDelayed(refreshRunnable, refreshInterval - (refreshInterval / 10));
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pending refresh and fit posts are dropped so the cycle stops while the screen is not
        // visible.
        stopUpdates();
    }

    @Override
    protected void onResume() {
        // Set before the handlers restart so the next fit runs again.
        cameraFitted = false;
        super.onResume();
        // On the first resume no handler exists yet, so the start is left to onMapReady; after a
        // pause it is restarted below.
        boolean resumed = refreshHandler != null;
        refreshHandler = new Handler();
        fitHandler = new Handler();
        // The first start comes from onMapReady; after a pause the updates start again here.
        if (resumed) {
            startUpdates();
        }
    }
}
