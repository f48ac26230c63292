package tra.developers.argentina.transportepublicoargentina;

/**
 * Data holder for one stop of a line. It has no setters, so the constructor sets every value.
 */
public class StopInfo {
    String lineCode;
    String routeName;
    String stopName;
    String stopId;
    String direction;
    String city;
    String provider;
    long updatedAt;
    String schedule;

    public String getCity() {
        return city;
    }

    public String getDirection() {
        return direction;
    }

    public String getProvider() {
        return provider;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getStopName() {
        return stopName;
    }


    public long getUpdatedAt() {
        return updatedAt;
    }


    public String getSchedule() {
        return schedule;
    }

    public String getLineCode(){
        return lineCode;
    }

    public String getStopId(){
        return stopId;
    }


    /**
     * The argument order differs from the field order: stopName and stopId come first and nextStop
     * comes last. Callers must follow this parameter list, not the fields.
     */
    public StopInfo(String stopName, String stopId,String city, String direction,String provider, long updatedAt,String schedule,String routeName,String lineCode,String nextStop) {
        this.lineCode = lineCode;
        this.routeName = routeName;
        this.stopName = stopName;
        this.stopId = stopId;
        this.direction = direction;
        this.city = city;
        this.provider = provider;
        this.updatedAt = updatedAt;
        this.schedule = schedule;
        this.nextStop = nextStop;
    }


    public String nextStop;

}
