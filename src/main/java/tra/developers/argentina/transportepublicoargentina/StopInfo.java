/*
 * Holds one arrival entry as plain strings plus a numeric id, set once through the constructor and
 * read back through getters. ruta is the only public field and has no getter, so callers read it
 * directly. Every other value is package-private and is reached through its getter.
 */
package tra.developers.argentina.transportepublicoargentina;

public class StopInfo {
    String idLabel;
    String demora;
    String destino;
    String tipo;
    String anden;
    String tiempo;
    String color;
    long id;
    String patente;

    public String getTiempo() {
        return tiempo;
    }

    public String getAnden() {
        return anden;
    }

    public String getColor() {
        return color;
    }

    public String getDemora() {
        return demora;
    }

    public String getDestino() {
        return destino;
    }


    public long getId() {
        return id;
    }


    public String getPatente() {
        return patente;
    }

    public String getIdLabel(){
        return idLabel;
    }

    public String getTipo(){
        return tipo;
    }


    /**
     * The argument order differs from the field order: destino and tipo come first and ruta
     * comes last. Callers must follow this parameter list, not the fields.
     */
    public StopInfo(String destino, String tipo,String tiempo, String anden,String color, long id,String patente,String demora,String idLabel,String ruta) {
        this.idLabel = idLabel;
        this.demora = demora;
        this.destino = destino;
        this.tipo = tipo;
        this.anden = anden;
        this.tiempo = tiempo;
        this.color = color;
        this.id = id;
        this.patente = patente;
        this.ruta = ruta;
    }


    public String ruta;

}
