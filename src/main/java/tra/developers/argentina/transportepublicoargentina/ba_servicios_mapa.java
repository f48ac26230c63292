/*
 * Shows one chosen category of city services on a Google map: parking and loading zones drawn as
 * colored polylines (codes 1 to 5), self-service SUBE terminals (6) or bike stations (7). onCreate
 * reads the code and the map callback installs the listeners. Each time the camera settles, a 500
 * ms delayed call starts a background task that fetches data for the current view center and
 * parses it into parking_zonas, terminales or bike_stations. It then redraws on the UI thread
 * through recargarMarcadores. The raw responses are kept in datos_mapa and datos_ecobici, while
 * the selected code and the palette usage table are static and outlive a single activity instance.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered through getMapAsync in onCreate, so onMapReady runs only after the layout exists and
 * the map is ready.
 */
public class ba_servicios_mapa extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Null until onMapReady stores it, which is why recargarMarcadores and centerOnLastLocation
     * return early when it is null.
     */
    private GoogleMap mapaOnline;
    View mapView;
    /**
     * Service code 1 to 7 as listed in fetch_data. It is static, so when an intent lacks the
     * "servicio" extra the code from an earlier activity instance is kept.
     */
    static int servicio_seleccionado = 0;



    /**
     * Non-null only while a delayed load is pending. Camera-idle events that arrive in that window
     * are dropped, so a pan that settles several times within 500 ms triggers one load.
     */
    Handler dif_llamada = null;

    //####################### declaro variables y objetos ########################
    ArrayList<subeTerminal>     terminales  = new ArrayList<>();
    /**
     * Raw response text for the current service. Codes 1 to 5 overwrite it on every fetch. Codes 6
     * and 7 fetch it only while it is empty, so for them it works as a one-time cache; for code 7
     * it holds the station information feed.
     */
    public String               datos_mapa  = "";
    /**
     * Station status feed for code 7, merged with datos_mapa by station_id in parseo_ecobici_json.
     */
    public String               datos_ecobici = "";
    /**
     * In each of these three pairs, index 0 is used for zone names containing "izquierdo" and
     * index 1 for the rest.
     */
    final String[]  parking_verdes_opciones = new String[]{"#2e7d32", "#00e676"};
    final String[]  parking_naranjas_opciones = new String[]{"#f57c00", "#ff6d00"};
    final String[]  parking_rojos_opciones = new String[]{"#c62828", "#ff1744"};
    /**
     * Palette for zones whose names match neither keyword rule in parseo_zonas_json_parkings.
     * parking_usados_opciones marks which of its 18 entries are taken, by index.
     */
    final String[]  parking_opciones = new String[]{"#00e5ff","#f57f17","#fdd835",
            "#ff6f00","#64dd17", "#c62828", "#ef5350", "#c51162", "#880e4f", "#6a1b9a", "#4527a0",
            "#1a237e", "#304ffe", "#0d47a1", "#2196f3", "#006064", "#00bcd4", "#43a047"};
    //#ff6f00 -> "#ff6f00" Naranja
    //#f57f17 -> "#f57f17" Amarillo oscuro
    //#64dd17 -> "#64dd17" Verde claro limon
    //#00e5ff -> "#00e5ff" Celeste brillante
    //#c51162 -> "#c51162" Rosa fucsia oscuro
    //#fdd835 -> "#fdd835" amarillo suave
    static boolean[] parking_usados_opciones;
    /**
     * Guards the lazy creation of the static usage table, so the table is built on the first zone
     * parse only and keeps its taken slots afterwards.
     */
    static boolean opciones_init = false;
    /**
     * Zones from the latest parse, plus zones missing from it (marked inactive) until
     * recargarMarcadores prunes them.
     */
    ArrayList<parking_zone> parking_zonas = new ArrayList<>();
    /**
     * Replaced as a whole only after a fully successful ecobici parse, so a failed parse leaves
     * the previous stations on screen.
     */
    ArrayList<bike_station> bike_stations = new ArrayList<>();
    //############################# OTROS ########################################
    ArrayList<Marker> marcadores = new ArrayList<>();


    /**
     * active is cleared by resetZonesActive before each parse and set again only for zones present
     * in the new response. color_id stays -1 unless the color came from the ordered palette, which
     * tells recargarMarcadores whether a palette slot must be freed.
     */
    public static class parking_zone {
        public String name;
        public long zone_id_number;
        public String zone_id;
        public ArrayList<LatLng> points = new ArrayList<>();
        boolean active = true;
        Marker ico = null;
        com.google.android.gms.maps.model.Polyline line=null;
        String color;
        int color_id = -1;
    }

    public static class subeTerminal {
        String ubicacion = "";
        String tipo_ubica = "";

        double lat;
        double lon;
    }

    /**
     * Built from two feeds: position, name, address and capacity come from station information,
     * and the counts come from station status. The counts stay 0 when no status entry matches.
     */
    public static class bike_station {
        String station_id = "";
        String name = "";
        String address = "";
        int capacity;
        int num_bikes_available;
        int num_bikes_disabled;
        int num_docks_available;
        int num_docks_disabled;

        double latitud;
        double longitud;
    }

    /**
     * "Si" asks for fine location with request code 20, while "No" just closes and leaves the map
     * on the default view set in onMapReady. The dialog is not cancelable, so the user must pick
     * one of the two buttons.
     */
    private void
    show_dialog_permisos_ubicacion(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Acceso a la ubicacion")
                .setMessage("Para que sea mas comodo de visualizar le " +
                        "pedimos acceso a la ubicacion, de todas formas si no la concede" +
                        " funcionara igual el mapa")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // el usuario quiere ir a permitir la ubicacion
                        ActivityCompat.requestPermissions(ba_servicios_mapa.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                20);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // el usuario no quiere ir a permitir la ubicacion
                    }
                }).setCancelable(false)
                .create()
                .show();
    }

    /**
     * Styles the map for the dark theme, positions the camera according to location permission,
     * and installs the marker-click, map-click and camera-idle listeners. The first data load only
     * happens when the camera first becomes idle.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        //######## establecer el tema oscuro en el mapa ########
        ThemeManager.applyNoActionTheme(this);
        // A custom style is applied only for the dark theme. A parse failure or a missing resource
        // is logged and the default style stays.
        if (ThemeManager.themeRes == R.style.DarkTheme) {
            try {
                // Customise the styling of the base map using a JSON object defined in a raw resource file.
                boolean success = googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(this,
                                R.raw.style_json));

                if (!success) {
                    Log.e("TAG", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("TAG", "Can't find style. Error: ", e);
            }
        }
            // Stored before any listener is installed, because the listeners and
            // recargarMarcadores read it.
            mapaOnline = googleMap;

        // Without permission, my-location features stay off. The camera goes to a fixed default
        // point at zoom 10.04 and the dialog asks for permission.
        if (!hasLocationPermission()){
            mapaOnline.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(-34.7570615,-58.5922687),
                    10.04f));

            show_dialog_permisos_ubicacion();
        }else{
            //###### centro el mapa en la ultima ubicacion ######
            centerOnLastLocation();
            //###########################################
            mapaOnline.setMyLocationEnabled(true);
            try{
                mapaOnline.getUiSettings().setMyLocationButtonEnabled(true);
                mapaOnline.getUiSettings().setCompassEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs only in the permitted branch, after the my-location button has been enabled.
            adjustMapPadding();
        }
        mapaOnline.setTrafficEnabled(false);

        // Only bike-station markers carry a bike_station tag. For other markers the tag is null,
        // the field access throws and the empty catch leaves the bottom sheet unchanged. Returning
        // false keeps the map's default click handling, which shows the info window built from
        // title and snippet.
        mapaOnline.setOnMarkerClickListener(marker -> {
            try{
                bike_station data = (bike_station) marker.getTag();
                TextView title = (TextView)findViewById(R.id.title_ba);

                TextView text_descripcion = (TextView)findViewById(R.id.descripcion_bottom_ba);

                title.setText(data.name);
                String descripcion = data.address + "\n\r";
                descripcion += "Capacidad " + data.capacity + "\n\r\n\r";
                descripcion += data.num_bikes_available + " bicicletas disponibles\n\r";
                descripcion += data.num_docks_available + " anclajes disponibles\n\r\n\r";
                descripcion += data.num_bikes_disabled + " bicicletas en mantenimiento\n\r";
                descripcion += data.num_docks_disabled + " anclajes deshabilitados\n\r\n\r";

                text_descripcion.setText(descripcion);
            }catch (Exception e){

            }
            return false;
        });
        mapaOnline.setOnMapClickListener(punto -> {
        });
        //#############################################################
        mapaOnline.setOnCameraIdleListener(() -> {
            //cuando termina de cambiar el visor.
            if (dif_llamada == null) {
                // Example: an idle event at t=0 posts the load for t=500 ms, and an idle event at
                // t=200 ms is ignored because dif_llamada is set. The center is read when the
                // runnable runs, so the load uses the camera position at t=500 ms.
                dif_llamada = new Handler();
                dif_llamada.postDelayed(() -> {
                    LatLng coordenada_actual = new
                            LatLng(mapaOnline.getCameraPosition().target.latitude,mapaOnline.getCameraPosition().target.longitude);
                    new dataloadTask().execute(coordenada_actual);
                    // Cleared after the task starts so that the next idle event can schedule
                    // another load.
                    dif_llamada = null;
                },500);
            }
        });

    }

    class dataloadTask extends AsyncTask<LatLng, Void, Void> {
        /**
         * Runs on a worker thread: fetch_data fills the raw text, then the parser for the code
         * fills the shared lists. Codes 1 to 5 share the zone parser because all five are
         * requested as GeoJSON line features. For any other code nothing is parsed.
         */
        @Override
        protected Void doInBackground(LatLng... coordenadas) {

            fetch_data(coordenadas[0]);
            if (servicio_seleccionado > 0 && servicio_seleccionado < 6) {
                parseo_zonas_json_parkings();
            }else if (servicio_seleccionado == 6){
                parseo_subes_terminales();
            }else if (servicio_seleccionado == 7){
                parseo_ecobici_json();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            recargarMarcadores();
        }
    }



    /**
     * Blocks on network calls, so it is called from dataloadTask's worker thread. Codes 1 to 5
     * query around the given center on every call, while codes 6 and 7 download whole datasets
     * once and ignore the center.
     */
    public void fetch_data(LatLng coordenada_actual){
        /*
        1 = Garaje comercial
        2 = carga y descarga
        3 = parada de cole
        4 = estacionamiento de motos
        5 = parquímetro
        6 = subes
        7 = ecobicis
        */
        switch (servicio_seleccionado) {
            case 1:
                fetch_datos_apiTransporte("estacionamiento/garajesComerciales",
                        coordenada_actual);
                break;
            case 2:
                fetch_datos_apiTransporte("estacionamiento/cajonesCargaDescarga",
                        coordenada_actual);
                break;
            case 3:
                fetch_datos_apiTransporte("estacionamiento/cajonesParadasColectivo",
                        coordenada_actual);
                break;
            case 4:
                fetch_datos_apiTransporte("estacionamiento/cajonesEstacionamientosMoto",
                        coordenada_actual);
                break;

            case 5:
                fetch_datos_apiTransporte("transito/v1/estacionamientos",
                        coordenada_actual);
                break;
            case 6:
                // A single attempt, made only while datos_mapa is empty; once filled, the dataset
                // is not fetched again in this instance.
                if (datos_mapa == null || datos_mapa.equals(""))
                    try {
                        datos_mapa = NetworkHelper.httpGetText("https"+"://datos.transporte.gob" +
                                ".ar/dataset/fb9311f5-b99a-4746-b7c5-eace0035008c/resource/" +
                                "e2a67874-0b8b-485e-bace-a8e3a4cf86d1/download/" +
                                "sube_terminales_autoservicio_activas_2019-10-01.geojson");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            case 7:
                if (datos_mapa == null || datos_mapa.equals("")) {
                    int intentos = 0;
                    try {
                        // Up to 5 attempts while the result is empty. The try is outside the loop,
                        // so an exception ends the retries at once; for example, empty, empty,
                        // then an exception stops after 3 calls.
                        while (intentos < 5 && (datos_mapa == null || datos_mapa.equals(""))) {
                            datos_mapa = NetworkHelper.httpGetText("https"+
                                    "://apitransporte.buenosaires.gob.ar/ecobici/gbfs/" +
                                    "stationInformation" +
                                    "?client_id=a&client_secret=a");
                            intentos++;
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
                // The status feed is fetched the same way, whether or not the information feed
                // succeeded. parseo_ecobici_json skips parsing unless both texts are non-empty.
                if (datos_ecobici == null || datos_ecobici.equals("")) {
                    int intentos = 0;
                    try {
                        while (intentos < 5 && (datos_ecobici == null || datos_ecobici.equals(""))) {
                            datos_ecobici = NetworkHelper.httpGetText("https"+
                                    "://apitransporte.buenosaires.gob.ar/ecobici/gbfs/stationStatus" +
                                    "?client_id=a&client_secret=a");
                            intentos++;
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
                break;
            // Any other code leaves the screen through onBackPressed.
            default:
                String msg = "recibir_datos: ERROR DE SELECCION SERVICIO "+servicio_seleccionado;
                //###################### ERROR #######################
                onBackPressed();
        }
    }

    /**
     * Synchronized on the activity, like parseo_zonas_json_parkings, so a redraw does not run
     * while the zone list is being rebuilt. Codes 6 and 7 rebuild all point markers; the other
     * codes prune and redraw zone polylines.
     */
    public synchronized void recargarMarcadores(){
        //#################### SUBES ######################
        if (servicio_seleccionado == 6) {
            if (mapaOnline == null){return;}
            // All previous markers are removed from the map and from the list before new ones are
            // added, so markers outside the new view disappear.
            while (marcadores.size() > 0) {
                if (marcadores.get(0) != null) {
                    marcadores.get(0).remove();
                }
                marcadores.remove(0);
            }

            Display display = getWindowManager().getDefaultDisplay();
//Load the dimensions into the Point
            Point size = new Point();
            display.getSize(size);
//Get the dimensions
            int width = size.x;
            int height = size.y;
            // The icon side is 6.5% of the smaller screen dimension. For example, 1080 x 2340 px
            // gives 70.2 and 152.1, so tam is 70.
            int tam =(int) (width*0.065);
            if((int) (height*0.065) < tam){tam =(int) (height*0.065);}

            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    this.getResources().
                            getIdentifier("online_money", "drawable", getPackageName()));
            bitmap = Bitmap.createScaledBitmap(bitmap, tam, tam, false);
            //############# agrego marcadores #################
            LatLngBounds limites = mapaOnline.getProjection().getVisibleRegion().latLngBounds;
            int cant = 0;
            int pos = 0;
            // Shows at most 60 markers, taken in list order among terminals inside the visible
            // bounds. Because terminales was shuffled once, which 60 appear does not follow the
            // feed order.
            while (pos < terminales.size() && cant < 60) {
                subeTerminal sube = terminales.get(pos);
                if (limites.contains(new LatLng(sube.lat, sube.lon))) {

                    MarkerOptions mark_sube = new MarkerOptions();
                    mark_sube.position(new LatLng(sube.lat,
                            sube.lon));
                    mark_sube.title(sube.ubicacion);
                    mark_sube.zIndex(1.0f);
                    mark_sube.snippet(sube.tipo_ubica);

                    mark_sube.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                    Marker mark = mapaOnline.addMarker(mark_sube);

                    marcadores.add(mark);
                    cant++;
                }
                pos++;
            }
        }else if (servicio_seleccionado == 7) {
            //#################### ECOBICIS ##############

            if (mapaOnline == null){return;}
            while (marcadores.size() > 0) {
                if (marcadores.get(0) != null) {
                    marcadores.get(0).remove();
                }
                marcadores.remove(0);
            }
            // A green icon marks stations with bikes and a red one marks stations without. Both
            // are built once per redraw rather than once per marker.
            Bitmap bicycle_rojo = loadScaledIcon("bicicleta",Color.RED);
            Bitmap bicycle_verde = loadScaledIcon("bicicleta",Color.GREEN);

            //############# agrego marcadores #################
            LatLngBounds limites = mapaOnline.getProjection().getVisibleRegion().latLngBounds;
            int cant = 0;
            int pos = 0;
            while (pos < bike_stations.size() && cant < 60) {
                bike_station estacion = bike_stations.get(pos);
                if (limites.contains(new LatLng(estacion.latitud, estacion.longitud))) {

                    MarkerOptions mark_bicycle = new MarkerOptions();

                    // Zero or negative counts take the red branch, whose snippet always reads 0.
                    if (estacion.num_bikes_available > 0) {
                        mark_bicycle.position(new LatLng(estacion.latitud,
                                estacion.longitud));
                        mark_bicycle.title(estacion.name);
                        mark_bicycle.zIndex(1.0f);
                        mark_bicycle.snippet(estacion.num_bikes_available + " bicis disponibles");

                        mark_bicycle.icon(BitmapDescriptorFactory.fromBitmap(bicycle_verde));

                    } else {
                        mark_bicycle.position(new LatLng(estacion.latitud,
                                estacion.longitud));
                        mark_bicycle.title(estacion.name);
                        mark_bicycle.zIndex(1.0f);
                        mark_bicycle.snippet("0 bicis disponibles");

                        mark_bicycle.icon(BitmapDescriptorFactory.fromBitmap(bicycle_rojo));
                    }
                    Marker mark = mapaOnline.addMarker(mark_bicycle);
                    // The marker-click listener reads this tag to fill the bottom sheet.
                    mark.setTag(estacion);
                    marcadores.add(mark);
                    cant++;
                }
                pos++;
            }

        }else {
            // For code 5, inactive zones are not pruned: they stay in the list with whatever line
            // they already had, and only active zones are redrawn below.
            if (servicio_seleccionado != 5) {
                //########### elimino las zonas inactivas ########
                for (int z = 0; z < parking_zonas.size(); z++) {
                    // A zone is inactive when the latest parse did not include its ID, because
                    // resetZonesActive cleared every flag first and only parsed zones are set
                    // active again.
                    if (!parking_zonas.get(z).active) {
                        // solo las zonas con color asignado en orden liberan su color
                        if (parking_zonas.get(z).color_id >= 0)
                            parking_usados_opciones[parking_zonas.get(z).color_id] = false;
                        try {
                            if (parking_zonas.get(z).ico != null)
                                parking_zonas.get(z).ico.remove();
                            if (parking_zonas.get(z).line != null)
                                parking_zonas.get(z).line.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removing shifts the later zones down one slot, so z is decremented to
                        // examine the zone that moved into position z.
                        parking_zonas.remove(z);
                        z--;
                    }
                }
            }
            //################# dibujo las zonas activas ######################
            for (int z = 0; z < parking_zonas.size() ; z++) {
                //##### si esta activa ####
                if (parking_zonas.get(z).active) {
                    String color = parking_zonas.get(z).color;
                    //############ compruebo si tiene suficientes datos para dibujar #######
                    if (parking_zonas.get(z).points.size() > 1) {

                        // A polyline needs at least two points. Zones with fewer, for example from
                        // an empty or unreadable coordinates array, show a toast instead.
                        com.google.android.gms.maps.model.PolylineOptions mapPolylineOp = new com.google.android.gms.maps.model.PolylineOptions();

                        // Width is 15 px with the zone color. Every zone color is taken from the
                        // fixed arrays, either directly or copied from an earlier entry.
                        mapPolylineOp.width(15.0f);
                        mapPolylineOp.color(Color.parseColor(color));
                        mapPolylineOp.geodesic(true);
                        for (int i = 0; i < parking_zonas.get(z).points.size(); i++) {
                            mapPolylineOp.add(parking_zonas.get(z).points.get(i));
                        }
                        // The old line, which may be inherited from the entry replaced in
                        // parseo_zonas_json_parkings, is removed before the new one is added, so
                        // each zone has one line on the map.
                        if (parking_zonas.get(z).line != null)
                            parking_zonas.get(z).line.remove();
                        parking_zonas.get(z).line = mapaOnline.addPolyline(mapPolylineOp);

                    } else {
                        //#### no hay suficientes datos para dibujar datos ####
                        Toast.makeText(getApplicationContext(),
                                "MARKER DETECTADO ERROR", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Moves the camera to the last known device location, or to the fixed default point at zoom
     * 10.04 when there is none.
     */
    public void centerOnLastLocation() {
        if (mapaOnline == null){return;}
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        // getBestProvider with false also considers disabled providers. getLastKnownLocation
        // returns a cached fix without waiting, which may be null.
        Location location = mLocationManager.getLastKnownLocation(mLocationManager.getBestProvider(criteria, false));

        if (location != null) {
            // The second animateCamera call below starts before this one ends and takes over, so
            // the camera settles at zoom 17 on the same point.
            mapaOnline.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            13.0f));

            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(location.getLatitude(),location.getLongitude()));
            builder.zoom(17.0f);

            CameraPosition cameraPosition = builder.build();

            mapaOnline.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }else{
            //############# el aparato no detecto ubicacion previa ###########
            mapaOnline.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(-34.7570615,-58.5922687),
                    10.04f));
        }
    }

    /**
     * Rebuilds parking_zonas from the GeoJSON in datos_mapa, reusing the color and line of zones
     * whose numeric ID was already known. If the text does not parse, nothing is reset and the old
     * zones stay active. A failure midway leaves the unreached old zones inactive, so the next
     * redraw removes them.
     */
    public synchronized void parseo_zonas_json_parkings(){
        // The usage table is created here on first use, with one slot per palette color and every
        // slot free.
        if (opciones_init == false) {
            parking_usados_opciones  = new boolean[parking_opciones.length];
            for (int z = 0; z < parking_usados_opciones.length ; z++) {
                parking_usados_opciones[z] = false;
            }
            opciones_init = true;
        }

        //################ parseo el JSON con los datos de las zonas ###############
        try{
            JSONObject dato = new JSONObject(datos_mapa);
            JSONArray array_datos = dato.getJSONArray("features");
            //############ reinicio los estados de las zonas ########
            resetZonesActive();
            //###### por cada "zona" librada por el gobierno... #######
            for (int j = 0; j < array_datos.length(); j++) {
                //#### creo una zona nueva ####
                parking_zone new_zone = new parking_zone();
                //########## por ahora todo esta activo ##############
                new_zone.active = true;

                //######## relevo las coordenadas ###########
                JSONObject punto = array_datos.getJSONObject(j);
                JSONArray array_coordenadas = (punto.getJSONObject("geometry").
                        getJSONArray("coordinates"));

                try {
                    // Nested coordinate lists are reduced to their first segment; any further
                    // segments are ignored after the warning. A plain line ([[lon,lat],...])
                    // starts with a position, not a segment, and is kept whole.
                    JSONArray primer_tramo = array_coordenadas.getJSONArray(0);
                    // For a plain line, element 0 is [lon,lat] and its own element 0 is a number,
                    // so optJSONArray returns null. For nested lists it is an array, so only that
                    // first segment is kept.
                    if (primer_tramo.optJSONArray(0) == null) {
                        primer_tramo = array_coordenadas;
                    } else if (array_coordenadas.length() > 1) {
                        //######## error en la lista ###########
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                                "Error de largo coord.", Toast.LENGTH_LONG).show());
                    }
                    array_coordenadas = primer_tramo;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // GeoJSON stores [longitude, latitude], so the two values are swapped into
                // LatLng(lat, lon).
                for (int k = 0; k < array_coordenadas.length(); k++) {
                    double longitud = array_coordenadas.getJSONArray(k).getDouble(0);
                    double latitud = array_coordenadas.getJSONArray(k).getDouble(1);

                    //#### agrego los puntos que dibujan la zona ####
                    new_zone.points.add(new LatLng(latitud, longitud));
                }
                //############ relevo el name y el zone_id  ##############
                JSONObject propiedadesParquimetroBA = punto.getJSONObject("properties");
                //##### guardo nombre y zone_id #####
                new_zone.name = propiedadesParquimetroBA.getString("Nombre");
                new_zone.zone_id = propiedadesParquimetroBA.getString("Id");
                //########## relevo el ID numerico ################
                int posicion = 0;
                // Example: Id "A|42" skips to the '|', steps past it and collects "42". Without a
                // '|' the first loop reaches the end and the string stays empty, so parseInt
                // throws and the number becomes 0.
                StringBuilder zone_id_number = new StringBuilder();

                while (posicion < new_zone.zone_id.length() &&
                        !(new_zone.zone_id.charAt(posicion) == '|')) {
                    posicion++;
                }
                posicion++;
                while (posicion < new_zone.zone_id.length()) {
                    zone_id_number.append(new_zone.zone_id.charAt(posicion));
                    posicion++;
                }
                try{
                    // Integer.parseInt also rejects values outside the int range, so those IDs
                    // become 0 as well.
                    new_zone.zone_id_number = Integer.parseInt(zone_id_number.toString());
                }catch (Exception e){
                    new_zone.zone_id_number = 0;
                    e.printStackTrace();
                }
                //##############################################################
                //#### elimino los "|ID" que tiene el nombre ya que el ID aparece aparte ####
                new_zone.name = new_zone.name.replace("|" + new_zone.zone_id_number,"");
                //############# busco coincidencia por el ID numerico ##############
                int pos = indexOfZone(parking_zonas,new_zone.zone_id_number);
                //############## asigno color de segun el tipo ###################
                if (new_zone.name.toLowerCase().contains("prohibido")) {
                    // Name keywords decide the color. "prohibido" gives red for 24 hours and
                    // orange otherwise, "permitido" gives green for 24 hours and orange otherwise,
                    // and "izquierdo" picks index 0 of the pair. Such zones keep color_id -1 and
                    // never hold a palette slot.
                    if (new_zone.name.toLowerCase().contains("24 horas")) {
                        if (new_zone.name.toLowerCase().contains("izquierdo")) {
                            new_zone.color = parking_rojos_opciones[0];
                        } else {
                            new_zone.color = parking_rojos_opciones[1];
                        }
                    } else {
                        if (new_zone.name.toLowerCase().contains("izquierdo")) {
                            new_zone.color = parking_naranjas_opciones[0];
                        } else {
                            new_zone.color = parking_naranjas_opciones[1];
                        }
                    }
                } else if (new_zone.name.toLowerCase().contains("permitido")) {
                    if (new_zone.name.toLowerCase().contains("24 horas")) {
                        if (new_zone.name.toLowerCase().contains("izquierdo")) {
                            new_zone.color = parking_verdes_opciones[0];
                        } else {
                            new_zone.color = parking_verdes_opciones[1];
                        }
                    } else {
                        if (new_zone.name.toLowerCase().contains("izquierdo")) {
                            new_zone.color = parking_naranjas_opciones[0];
                        } else {
                            new_zone.color = parking_naranjas_opciones[1];
                        }
                    }
                } else {
                    //################# asigno color de forma ordenada ##############
                    if (pos < 0) {
                        // A new zone without a keyword takes the first free palette slot. color_id
                        // records that slot so the zone frees it when it is pruned.
                        new_zone.color_id = allocateColorIndex();
                        new_zone.color = parking_opciones[new_zone.color_id];
                    }else{
                        //###### mantengo el color de la zona ya existente ######
                        new_zone.color = parking_zonas.get(pos).color;
                        // A known zone keeps the slot of its previous entry, so its color does not
                        // change between redraws.
                        new_zone.color_id = parking_zonas.get(pos).color_id;
                    }
                }

                // A zone seen before replaces its old entry at the same position, taking over its
                // line so the redraw removes it; otherwise it is appended.
                if (pos < 0) {
                    parking_zonas.add(new_zone);
                } else {
                    new_zone.line = parking_zonas.get(pos).line;
                    parking_zonas.set(pos,new_zone);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only when both feeds are non-empty. It builds a fresh list from station information,
     * fills counts from station status matched by station_id, and drops stations whose status is
     * not in_service.
     */
    public void parseo_ecobici_json(){
        //################ parseo el JSON con los datos de las estaciones ###############
        if (!datos_mapa.equals("") && !datos_ecobici.equals("")) {
            ArrayList<bike_station> bike_estaciones = new ArrayList<>();

            boolean exito = true;

            try {

                JSONObject dato = new JSONObject(datos_mapa);
                //###################### PARSE INFO ESTACIONES #################
                JSONObject data_estaciones = dato.getJSONObject("data");
                JSONArray data_estaciones_array = data_estaciones.getJSONArray("stations");

                for (int z = 0; z < data_estaciones_array.length(); z++) {

                    JSONObject punto = data_estaciones_array.getJSONObject(z);

                    bike_station estacion = new bike_station();

                    estacion.latitud = punto.getDouble("lat");
                    estacion.longitud = punto.getDouble("lon");
                    estacion.name = punto.getString("name");
                    estacion.station_id = punto.getString("station_id");
                    estacion.address = punto.getString("address");
                    estacion.capacity = punto.getInt("capacity");

                    bike_estaciones.add(estacion);

                }

                //###################### PARSE INFO ESTATUS ESTACIONES #################

                JSONObject dato_ecobici = new JSONObject(datos_ecobici);

                JSONObject data_ecobici = dato_ecobici.getJSONObject("data");
                JSONArray data_ecobici_array = data_ecobici.getJSONArray("stations");

                for (int z = 0; z < data_ecobici_array.length(); z++) {
                    JSONObject punto = data_ecobici_array.getJSONObject(z);
                    //##### relevo el station_id #####
                    String id_station = punto.getString("station_id");

                    //############# busco coincidencia por station_id ##############
                    int pos = indexOfStation(bike_estaciones, id_station);

                    // Status entries with no matching station are ignored.
                    if (pos != -1) {
                        //#### se encontro en el otro json ####
                        bike_estaciones.get(pos).num_docks_disabled = punto.getInt("num_docks_disabled");
                        bike_estaciones.get(pos).num_docks_available = punto.getInt("num_docks_available");
                        bike_estaciones.get(pos).num_bikes_available = punto.getInt("num_bikes_available");
                        bike_estaciones.get(pos).num_bikes_disabled = punto.getInt("num_bikes_disabled");

                        String status = punto.getString("status");
                        // The comparison is made after toLowerCase, so "IN_SERVICE" also keeps the
                        // station; any other value removes it.
                        if (!status.toLowerCase().equals("in_service")) {
                            bike_estaciones.remove(pos);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                exito = false;
            }
            // On any exception the partial list is dropped, so the map keeps the previous
            // stations.
            if (exito) {
                //###### copio la info (si el procedimiento fue exitoso) ######
                bike_stations = (ArrayList<bike_station>) bike_estaciones.clone();
            }
        }
    }

    /**
     * Parses the terminal GeoJSON only while terminales is empty, and reads positions from each
     * feature's properties rather than its geometry. A missing key stops the loop, keeping the
     * terminals added so far unshuffled; since the list is then non-empty, it is not parsed again.
     */
    public void parseo_subes_terminales() {
        if (terminales.size() <= 0) {
            try {
                //################ parseo el geoJSON con los datos de las terminales ###############
                JSONObject dato = new JSONObject(datos_mapa);
                JSONArray array_datos = dato.getJSONArray("features");
                for (int j = 0; j < array_datos.length(); j++) {
                    JSONObject punto = array_datos.getJSONObject(j);
                    JSONObject propiedades = punto.getJSONObject("properties");
                    subeTerminal sube_terminal = new subeTerminal();
                    propiedades.getString("Tipo de Ce");
                    propiedades.getString("Modalidad");
                    sube_terminal.ubicacion = propiedades.getString("Ubicaci\ufffd");
                    sube_terminal.tipo_ubica = propiedades.getString("Tipo Ubica");
                    sube_terminal.lat = propiedades.getDouble("Latitud");
                    sube_terminal.lon = propiedades.getDouble("Longitud");
                    terminales.add(sube_terminal);
                }
                //############# mezclo las terminales ###############
                Collections.shuffle(terminales);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search that returns the first index with that station_id, or -1. It is called once
     * per status entry, so the merge costs about stations times entries comparisons.
     */
    public int indexOfStation(ArrayList<bike_station> array, String id){
        for (int z = 0; z < array.size(); z++) {
            if (array.get(z).station_id.equals(id)) {
                return z;
            }
        }
        //############## busqueda fallida (no encontrado) ############
        return -1;
    }

    /**
     * IDs of 0 or less never match, so zones whose ID could not be parsed are always treated as
     * new.
     */
    public int indexOfZone(ArrayList<parking_zone> array, long id){
        if (id <= 0) {
            return -1;
        }
        for (int z = 0; z < array.size(); z++) {
            if (array.get(z).zone_id_number == id) {
                return z;
            }
        }
        //############## busqueda fallida (no encontrado) ############
        return -1;
    }

    /**
     * Resets datos_mapa and tries up to 6 times while the result is empty. Here the try is inside
     * the loop, so an exception counts as one attempt and the next attempt follows.
     */
    public void fetch_datos_apiTransporte(String servicio, LatLng coordenada_actual) {
        datos_mapa = "";
        int intentos = 0;
        while ( datos_mapa.equals("") && intentos < 6) {
            intentos++;
            try{

                // Asks for up to 100 results within radius 100 of the point, ordered by distance
                // and in GeoJSON, with x as longitude and y as latitude.
                datos_mapa = NetworkHelper.httpGetText("https" + "://apitransporte.buenosaires.gob.ar/"+servicio
                        +"?x="+coordenada_actual.longitude+"&y="+coordenada_actual.latitude+"&radio=100"
                        +"&client_id=a&client_secret=a&formato=geojson&orden=distancia&limite=100");

            }catch (Exception e){
                datos_mapa = "";
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is loaded and applied before setContentView so that the layout inflates with
        // it.
        ThemeManager.loadThemePreference(getApplicationContext());
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_ba_servicios_mapa);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // onMapReady runs later, once the map exists.
        mapFragment.getMapAsync(this);

        // Kept for adjustMapPadding, which searches inside this view.
        mapView = mapFragment.getView();

        //######## obtengo el tipo de servicio que quiere que le muestren #######
        try {
            // A missing "servicio" extra leaves servicio_seleccionado at its static value.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("servicio")) {
                    servicio_seleccionado = extras.getInt("servicio");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            onBackPressed();
        }
        //##### ajusto bottomsheet de datos #####
        if (servicio_seleccionado == 5){
            // Code 5 shows this bottom sheet; code 7 shows the bike-station sheet that the
            // marker-click listener fills.
            View bottomSheet = findViewById(R.id.bottomSheet);
            bottomSheet.setVisibility(View.VISIBLE);
        }

        if (servicio_seleccionado == 7){
            View bottomSheet = findViewById(R.id.bottomSheet_ba);
            bottomSheet.setVisibility(View.VISIBLE);
        }
    }

    public void adjustMapPadding(){
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // view with id 2 beside the map's view with id 1
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).
                    getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // move it to the bottom of its parent
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Margins are in pixels: 30 on the right and 200 at the bottom.
            layoutParams.setMargins(0, 0, 30, 200);
        }
    }

    /**
     * Returns the first free palette slot and marks it taken. When all 18 slots are taken it
     * returns 0 without marking anything, so those zones share the first color.
     */
    public int allocateColorIndex(){
        int i = 0;
        while (i < parking_usados_opciones.length) {
            if (parking_usados_opciones[i] == false) {
                parking_usados_opciones[i] = true;
                return i;
            }
            i++;
        }

        return 0;
    }

    /**
     * Checked in onMapReady before the my-location features, which need ACCESS_FINE_LOCATION, are
     * enabled.
     */
    public boolean hasLocationPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Versiones inferiores  a M, todos los permisos son garantizados cuando instalamos la app, con solo que estén declarados en el Manifest.
            return true;
        } else {
            //Versiones M o superiores, debemos verificar si el permiso fue otorgado...

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Draws a filled circle in color pintura, 1.2 times the icon size, and draws the icon centered
     * on it. Example: a 70 px icon gives an 84 px output, an offset of (84 - 70) / 2 = 7, a circle
     * radius of 42, and the icon drawn from 7 to 77.
     */
    public  Bitmap makeCircleBitmap(Bitmap bitmap, int pintura) {
          // Copied as a mutable ARGB_8888 bitmap, since a Canvas can only draw into a mutable
          // bitmap.
          final Bitmap referenceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);

        Canvas canvas = new Canvas(referenceBitmap); // set Canvas of src reference
        final int widthS = (int) (canvas.getWidth() * 1.2f);
        final int heightS = (int) (canvas.getHeight() * 1.2f);

        final int transX = (widthS - referenceBitmap.getWidth()) / 2;
        final int transY = (widthS - referenceBitmap.getHeight()) / 2;

          final Bitmap output = Bitmap.createBitmap(widthS,
              heightS, referenceBitmap.getConfig());

        Canvas canvasDst = new Canvas(output); // set Canvas of destination
        final Paint paint = new Paint();
        paint.setColor(pintura);

        canvasDst.drawCircle((widthS / 2), (heightS / 2), (widthS / 2), paint);

        canvasDst.drawBitmap(referenceBitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(transX,
                        transY,
                        widthS - transX,
                        heightS - transY),
                null);

        return output;
    }

    /**
     * Loads a drawable by resource name, scales it to the same 6.5% size used for terminal icons,
     * then wraps it in a colored circle. The circle adds 20%, so bike icons end up larger than
     * terminal icons.
     */
    public Bitmap loadScaledIcon(String id, int pintura) {

        Display display = getWindowManager().getDefaultDisplay();
//Load the dimensions into the Point
        Point size = new Point();
        display.getSize(size);
//Get the dimensions
        int width = size.x;
        int height = size.y;
        int tam =(int) (width*0.065);
        if((int) (height*0.065) < tam){tam =(int) (height*0.065);}

        Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                          this.getResources().
                              getIdentifier(id, "drawable", getPackageName())),
                                                            tam, tam,false);

        icon = makeCircleBitmap(icon,pintura);
        return icon;
    }

    /**
     * Marks every zone inactive. parseo_zonas_json_parkings then reactivates the zones it finds,
     * so the redraw can tell which ones are gone.
     */
    public void resetZonesActive(){
        for (int i = 0; i < parking_zonas.size(); i++) {
            parking_zonas.get(i).active = false;
        }
    }
}
