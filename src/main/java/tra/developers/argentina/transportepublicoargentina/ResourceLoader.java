package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Loads the data that ships with the app in res/raw.
 */
public class ResourceLoader {

    /**
     * Loads the bus data of res/raw/datos_bondi.json (keys paradas, rutas and horariosParadas, in
     * the field layout of dat_bondi's classes) into dat_bondi, once per process.
     */
    public static class LoadDataTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... contexts) {
            if (dat_bondi.cargado) {
                return null;
            }
            try {
                JsonObject datos = new JsonParser().parse(new InputStreamReader(
                        contexts[0].getResources().openRawResource(R.raw.datos_bondi), "UTF-8")).getAsJsonObject();
                Gson gson = new Gson();
                dat_bondi.rutas = gson.fromJson(datos.get("rutas"), dat_bondi.struct_routes[].class);
                dat_bondi.horariosParadas = gson.fromJson(datos.get("horariosParadas"),
                        new TypeToken<ArrayList<dat_bondi.struct_paradas_horarios>>() {
                        }.getType());
                dat_bondi.paradas = gson.fromJson(datos.get("paradas"), dat_bondi.struct_paradas[].class);
                dat_bondi.cargado = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads a Java-serialised object from a raw resource; null when it can't be read.
     */
    public static Object loadRawObject(int rawId, Context context) {
        try (ObjectInputStream entrada = new ObjectInputStream(context.getResources().openRawResource(rawId))) {
            return entrada.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
