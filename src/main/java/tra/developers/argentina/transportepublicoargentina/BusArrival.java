package tra.developers.argentina.transportepublicoargentina;

/**
 * One saved alarm as alarmView lists it. ArrivalComparator orders these by time alone, so time
 * must be non-null on any instance that gets sorted.
 */
public class BusArrival {
    long id;
    String name;
    String days;
    String type;
    int station;
    String time;
    public String getDays(){
        return days;
    }

    public String getName(){
        return name;
    }
    public int getStation(){
        return station;
    }
    public String getTime(){
        return time;
    }

    public long getId(){
        return id;
    }

    public String getType(){
        return type;
    }

    public BusArrival(String name, String type,String time,long id, int station, String days){
        this.name = name;
        this.type = type;
        this.time = time;
        this.id = id;
        this.station = station;
        this.days = days;
    }
}
