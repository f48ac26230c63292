package tra.developers.argentina.transportepublicoargentina;

import java.util.Comparator;

public class ArrivalComparator implements Comparator<BusArrival> {

    /**
     * Orders by the time string only. A null time throws NullPointerException.
     */
    public int compare(BusArrival a, BusArrival b){
        return a.time.compareTo(b.time);
    }
}
