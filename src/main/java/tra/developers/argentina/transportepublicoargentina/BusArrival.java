package tra.developers.argentina.transportepublicoargentina;

/**
 * One arrival entry. ArrivalComparator orders these by sortKey alone, so sortKey must be non-null
 * on any instance that gets sorted.
 */
public class BusArrival {
    long timestamp;
    String stopId;
    String destination;
    String lineName;
    int arrivalMinutes;
    String sortKey;
    public String getDestination(){
        return destination;
    }

    public String getStopId(){
        return stopId;
    }
    public int getArrivalMinutes(){
        return arrivalMinutes;
    }
    public String getSortKey(){
        return sortKey;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public String getLineName(){
        return lineName;
    }

    public BusArrival(String stopId, String lineName,String sortKey,long timestamp, int arrivalMinutes, String destination){
        this.stopId = stopId;
        this.lineName = lineName;
        this.sortKey = sortKey;
        this.timestamp = timestamp;
        this.arrivalMinutes = arrivalMinutes;
        this.destination = destination;
    }
}
