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
     * Fixed 10000 slots; every slot is null until filled.
     */
    public static struct_shape shapes[] = new struct_shape[10000];
}
