package tra.developers.argentina.transportepublicoargentina.Colectivos;

/**
 * One stop of a trip update, shown by ArrivalAdapter in proximas_paradas_bondi.
 */
class StopArrival {

    long time;
    long uncertainty;
    int delay;
    int stopSequence;
    String stopName;
    String stopId;
    boolean favorite = false;

}
