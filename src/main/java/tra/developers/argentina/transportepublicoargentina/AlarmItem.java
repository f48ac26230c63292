package tra.developers.argentina.transportepublicoargentina;

/**
 * One row of a trip's stops (confAlarm) or of the scheduled trains (programado), shown by
 * RamalAdapter. id -1000 marks the user's own stop, -1 a row that is not clickable, and a value of
 * 0 or more a trip id.
 */
public class AlarmItem {
    String name;
    String type;
    String time;
    long id;

    public AlarmItem(String name, String type, String time, long id) {
        this.name = name;
        this.type = type;
        this.time = time;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public long getId() {
        return id;
    }
}
