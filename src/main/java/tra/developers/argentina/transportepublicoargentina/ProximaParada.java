package tra.developers.argentina.transportepublicoargentina;

/**
 * A stop the bus will pass next, with its expected time (epoch seconds); kept in
 * dat_bondi.Colectivo.proximas_paradas_pif by stop id.
 */
public class ProximaParada implements java.io.Serializable {
    String paradaId;
    String paradaNombre;
    double latitud;
    double longitud;
    int orden;
    long timestamp;
}
