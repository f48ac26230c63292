/*
 * Holds the bus data model as static nested classes, plus static tables shared across the app:
 * stops, routes, shapes, frequencies and stop schedules. Each table stays null or empty until it
 * is filled elsewhere, and cargado sits beside them as a flag. Most records are Serializable with
 * fixed serialVersionUID values, so serialized copies stay readable. TripInfo describes a trip,
 * and Colectivo extends it with live vehicle state, positions as LatLngPerz and a
 * trayecto_recorrido history of past positions.
 */
package tra.developers.argentina.transportepublicoargentina;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Objects;

public class dat_bondi {

    public static class InfoParada {
        public String nombre;
        public String codigo;
        public String ruta;
        public int orden = 0;
    }

    public static class parada_colectivo_old implements Serializable {
        public long id;
        public String nombre;
    }

    public static class parada_colectivo implements Serializable {
        public String id;
        public String nombre;

        /**
         * The constructor takes the name first and then the id, the reverse of the field order.
         */
        public parada_colectivo(String nombre1, String id1) {
            this.id = id1;
            this.nombre = nombre1;
        }
    }

    public static struct_paradas[] paradas = null;

    /**
     * Starts as an empty list, unlike the tables that start as null.
     */
    static ArrayList<struct_paradas_horarios> horariosParadas = new ArrayList<>();

    /**
     * One entry per stop: stop_id plus, for each route, its list of integer times.
     */
    public static class struct_paradas_horarios implements Serializable {
        private static final long serialVersionUID = 3496345L;
        public String stop_id;
        public ArrayList<horario_y_route> datos;
    }

    public static class horario_y_route implements Serializable {
        private static final long serialVersionUID = 654619119L;
        ArrayList<Integer> horarios;
        String route_id;

    }

    /**
     * Stop record with coordinates and the lines that serve it. Changing serialVersionUID makes
     * streams written earlier fail to read with InvalidClassException.
     */
    public static class struct_paradas implements Serializable {
        private static final long serialVersionUID = 4455545L;
        public String id;
        public String name;
        public double latitud;
        public double longitud;
        public String[] lineas;
    }

    /**
     * A static nested class, so an instance needs no enclosing dat_bondi object. The cached LatLng
     * is transient (LatLng is not Serializable) and is rebuilt by toLatLng.
     */
    public static class LatLngPerz implements Serializable {
        private static final long serialVersionUID = 164L;
        public Double latitud;
        public Double longitud;
        public long timestamp;
        private transient LatLng latLng = null;

        public LatLngPerz(double latitud, double longitud, long timestamp) {
            this.latitud = latitud;
            this.longitud = longitud;
            this.timestamp = timestamp;

        }

        @Override
        public LatLngPerz clone() {
            // Builds a new object instead of calling super.clone(), so Cloneable is not needed.
            // The cached LatLng is not copied and is rebuilt on demand.
            return new LatLngPerz(this.latitud, this.longitud, this.timestamp);
        }

        /**
         * The timestamp is ignored, and p must not be null.
         */
        public boolean mismaPosicion(LatLngPerz p) {
            // compares values, not boxed references
            return (Objects.equals(p.latitud, latitud) && Objects.equals(p.longitud, longitud));
        }

        public LatLng toLatLng() {
            // Rebuilds when the cache is empty, as after deserialization, or when latitud or
            // longitud has been reassigned since the cache was built. For example, changing
            // latitud from -34.6 to -34.7 yields a new LatLng.
            if ((latLng == null) || (latitud != latLng.latitude) || (longitud != latLng.longitude)) {
                latLng = new LatLng(latitud, longitud);
            }
            return latLng;
        }
    }




    public static class struct_routes implements Serializable {
        private static final long serialVersionUID = 4455545L;
        String agency_id;
        String route_id;
        String route_long_name;
        String route_description;
        String route_short_name;
        short sentido;
    }

    public static struct_routes[] rutas = null;


    public static class struct_shapes implements Serializable {
        private static final long serialVersionUID = 4455545L;
        String route_id;
        int shape_id;
        float[] latitud;
        float[] longitud;
    }

    public static struct_shapes[] formas = null;


    public static class datos_frecuencias implements Serializable {
        private static final long serialVersionUID = 1546L;
        int start_horario;
        int end_horario;
        boolean exact_times;
        int frecuencia;
    }

    public static class frecuencias implements Serializable {
        private static final long serialVersionUID = 154646L;
        public String line_id;
        public ArrayList<datos_frecuencias> datos;
    }

    public static ArrayList<frecuencias> frecuenciasLineas = null;

    public static boolean cargado = false;

    public static ArrayList<parada_colectivo> paradasColectivo = null;

    public static class TripInfo implements Serializable {
        public String linea = null;
        public String ramal = null;
        public String agency_id = "0";
        public String trip_id = null;
        public String interno = null;
        public String id = null;
        public String color = null;
        public String route_id = null;
        /**
         * The -1 and null values mark fields that are not yet known; agency_id starts at "0".
         */
        public short sentido = -1;
        public int prov_loc = -1;
    }

    /**
     * TripInfo is Serializable too, so the line, trip and route fields are written with the bus.
     */
    public static class Colectivo extends TripInfo implements Serializable {
        public String patente = null;
        public float orientacion = -1;
        public float velocidad = -1;
        public String alerta = null;
        public String parada_actual = null;
        public String vehicle_id = null;
        public boolean actualizar = true;
        public boolean mantener = true;
        /**
         * Transient: the map marker and polyline are not serialized and come back as null after
         * reading.
         */
        public transient com.google.android.gms.maps.model.Marker marcador = null;

        public transient com.google.android.gms.maps.model.Polyline trayecto = null;
        /**
         * Keyed by string, and starts empty for every new bus.
         */
        public HashMap<String, ProximaParada> proximas_paradas_pif = new HashMap<>();
        public LatLngPerz posicion;
        public LatLngPerz last_pos;

        /**
         * Stays null until a trip history is attached.
         */
        public trayecto_recorrido recorrido_realizado = null;
        public String start_time = "";
    }

    public static class trayecto_recorrido implements Serializable {
        private static final long serialVersionUID = 4645638L;
        public long inicio_recorrido_timestamp = 0;
        public ArrayList<LatLngPerz> posiciones = new ArrayList<>();
        boolean recorrido_desde_0 = false;
    }

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass holding one country with
     * two cities.
     */
    static HashMap<String, ArrayList<String> > ciudadesPorPais = new HashMap<String, ArrayList<String>>() {{
        put("Argentina", new ArrayList<String>(Arrays.asList("Buenos Aires", "Cordoba")));
    }};

    static ArrayList<HashMap<String, LinkedHashSet<String>>> lineasPorParada;


}
