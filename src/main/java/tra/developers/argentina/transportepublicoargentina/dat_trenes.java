/*
 * Holds train route shapes as static data: each struct_shape pairs shape and route ids with
 * separate latitude and longitude float arrays.
 */
package tra.developers.argentina.transportepublicoargentina;

import java.io.Serializable;

public class dat_trenes {

    public static class struct_shape implements Serializable {
        private static final long serialVersionUID = 4455545L;
        int shape;
        int route_id;
        float[] latitud;
        float[] longitud;
    }

    /**
     * Null until trenloc loads R.raw.shape_tren into it.
     */
    public static struct_shape shapes[] = null;
}
