package tra.developers.argentina.transportepublicoargentina;

import java.util.Comparator;

public class ArrivalComparator implements Comparator<BusArrival> {

    /**
     * Orders by the sortKey string only. A null key throws NullPointerException.
     */
    public int compare(BusArrival a, BusArrival b){
        return a.sortKey.compareTo(b.sortKey);
    }
}
