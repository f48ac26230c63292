/*
 * Screen that shows the upcoming stops of one bus trip, whose id comes from the launching intent
 * under "trip_id". onCreate starts an ArrivalsTask, which fetches trip updates off the main
 * thread. The task parses each stop time update into a StopArrival, names it from the static stop
 * table dat_bondi.paradas and keeps it in the arrivals field. onPostExecute then either schedules
 * another task after an empty fetch, or binds arrivals to the list through ArrivalAdapter and
 * shows how old the data is.
 */
package tra.developers.argentina.transportepublicoargentina.Colectivos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;
import tra.developers.argentina.transportepublicoargentina.TransitFetcher;
import tra.developers.argentina.transportepublicoargentina.dat_bondi;
import tra.developers.argentina.transportepublicoargentina.mapa_bondi;

public class proximas_paradas_bondi extends AppCompatActivity {

    String trip_id = "";

    ArrayList<StopArrival> arrivals = new ArrayList<>();




    /**
     * Null-safe string equality. Comparing hash codes first only rejects unequal strings early,
     * since equal strings always share a hash, so the result matches equals.
     */
    public static boolean sameStopId(String stopId, String stopId2){

         if(stopId == null)return false;
         if(stopId2 == null)return false;
         if(stopId.hashCode() != stopId2.hashCode()) return false;
         if(!stopId.equals(stopId2))return false;
         return true;
    }

    /**
     * Linear scan of the static stop table that skips null slots and returns the first name whose
     * id matches; an unknown id gets a fixed placeholder name.
     */
    private String findStopName(String stopId){

        for (int i = 0; i < dat_bondi.paradas.length; i++) {

            if(dat_bondi.paradas[i] != null) {
                if (sameStopId(dat_bondi.paradas[i].id, stopId)){

                    return dat_bondi.paradas[i].name;
                }
            }

        }

        return "Parada sin nobre.-";
    }

    private class ArrivalsTask extends AsyncTask<Void, Void, Void> {

        private ArrivalAdapter adapter;
        String json = "";

        @Override
        protected Void doInBackground(Void... params) {

             // The loop checks the counter before each call, so TransitFetcher is called at most
             // five times and stops at the first non-empty response.
             int maxRetrys = 5;
             int retrys = 0;

             String response = "";

             while(response.equals("")){

                 if(retrys >= maxRetrys)break;

                 response = TransitFetcher.fetchTripUpdates(trip_id);
                 retrys++;
             }

             // json keeps the raw response so onPostExecute can tell a fetch where every attempt
             // came back empty apart from one that returned data.
             json = response;
             if(!response.equals("")){

                 try{

                     JSONObject data = new JSONObject(response);
                     JSONArray entities = data.getJSONArray("_entity");

                     arrivals = new ArrayList<>();
                     // Only the first element of _entity is read; each element of its
                     // _stop_time_update list becomes one row.
                     JSONObject trip = entities.getJSONObject(0).getJSONObject("_trip_update");
                     JSONArray stop_time_update = trip.getJSONArray("_stop_time_update");
                     for(int j = 0; j < stop_time_update.length(); j++) {
                         JSONObject stopArrival = stop_time_update.getJSONObject(j);

                         StopArrival stopArrive = new StopArrival();
                         stopArrive.time = stopArrival.getJSONObject("_arrival").getLong("_time");
                         stopArrive.uncertainty = stopArrival.getJSONObject("_arrival").getLong("_uncertainty");
                         stopArrive.delay = stopArrival.getJSONObject("_arrival").getInt("_delay");
                         stopArrive.stopId = stopArrival.getString("_stop_id");
                         stopArrive.stopName = findStopName(stopArrive.stopId);
                         // When resolveStopName returns a name that differs from the table name,
                         // that name replaces it and the stop is flagged as favorite, which
                         // ArrivalAdapter shows in the accent color.
                         String altName = mapa_bondi.resolveStopName(stopArrive.stopId, stopArrive.stopName, getApplicationContext());
                         if(!stopArrive.stopName.equals(altName)){
                             stopArrive.stopName = altName;
                             stopArrive.favorite = true;
                         }
                         stopArrive.stopSequence = stopArrival.getInt("_stop_sequence");
                         arrivals.add(stopArrive);
                     }

                 }catch(Exception e){
                     // A parse error partway through the loop leaves the stops read so far in
                     // arrivals, and they are still shown. A failure before the new list is
                     // created leaves the previous list in place.
                     e.printStackTrace();
                 }
             }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty result starts a new task, which makes another five attempts, 7 s later (the
            // bus screens' refresh) and only while the screen is still there.
            if(json.equals("")){
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isDestroyed()) new ArrivalsTask().execute();
                }, 7000);
            }else {
                ListView lv = (ListView) findViewById(R.id.lista_bondi_paradas);
                lv.setAdapter(adapter = new ArrivalAdapter(arrivals, getApplicationContext()));

                String txt = "";
                try {
                    // The first stop's uncertainty, in seconds, is shown as the age of the data:
                    // 150 gives "2 minutos" by integer division and 60 gives "60segundos". With no
                    // stops get(0) throws, the text is left unchanged and the toast below still
                    // runs.
                    long sec = arrivals.get(0).uncertainty;
                    if (sec > 60) {
                        txt = sec / 60 + " minutos";
                    } else {
                        txt = sec + "segundos";
                    }
                    TextView dia = (TextView) findViewById(R.id.dia_bondi);
                    dia.setText("Ultima actualizacion hace " + txt);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(arrivals.size() == 0){
                    Toast.makeText(getApplicationContext(), "Actualmente no hay datos porque no se encuentra circulando", Toast.LENGTH_LONG).show();
                }
            }
        }

    }


    //--------------------------------------------------------------------------------------------------------------------------------------
    //---> Metodo onCreate por defecto <---------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout inflates with it.
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_proximas_paradas_bondi);
        Bundle bundle = this.getIntent().getExtras();

        // Without extras the screen closes at once and no task starts. Extras that lack trip_id
        // leave trip_id empty, and the fetch still runs with it.
        if(bundle != null) {
            if (bundle.containsKey("trip_id")) {
                trip_id = bundle.getString("trip_id");
            }
        }else{
            onBackPressed();
            return;
        }



        new ArrivalsTask().execute();





    }

    @Override
    protected void onResume() {
        ThemeManager.applyNoActionTheme(this);
        super.onResume();
    }

}
