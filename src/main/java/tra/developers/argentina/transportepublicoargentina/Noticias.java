/*
 * Shows a news screen. onResume starts a background task that fetches a JSON array from
 * TransitFetcher, and back on the UI thread it rebuilds the noticias_list layout with one card per
 * item, in reverse array order. The visible flag is set true in onCreate and onResume and false in
 * onPause. The task reads it to decide whether to make requests, and onPause also calls
 * TransitFetcher.cancelAll. An empty reply or a parse failure hides the progress bar and shows an
 * error message instead of cards.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Noticias extends AppCompatActivity {
    /**
     * Raw reply passed from the background task to onPostExecute. An empty string means no data,
     * and the field is overwritten only when the fetch loop ends without an exception.
     */
    String JSON_ANSWER = "";
    /**
     * True between onResume and onPause, and also set in onCreate; the task checks it before each
     * request.
     */
    boolean visible = false;

    public class JSON_CARGA_NOTICIAS extends AsyncTask<Void, Void, Void> {
        public JSON_CARGA_NOTICIAS() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int[] selection = SelRamal.selection;
            int intentos = 0;
            if (selection[0] != -2) {
                int ramal = selection[0];
            }
            // If the screen was already paused when the task began, no request is made and
            // JSON_ANSWER keeps whatever it held before.
            if (Noticias.this.visible) {
                String str = "";
                try {
                    // Retries the request up to eleven times while the screen is visible
                    while (str.equals("") && intentos <= 10) {
                        intentos++;
                        // If the activity pauses mid-loop, the remaining passes make no request,
                        // so str stays empty and the loop runs out after the eleventh pass.
                        if (Noticias.this.visible) {
                            // An empty string returned here counts as a failed attempt and leads
                            // to another pass.
                            str = TransitFetcher.fetch("/tren/no/noticias_total", 9090, Noticias.this.getApplicationContext());
                        }
                    }
                    // Reached whether or not a non-empty reply arrived. After eleven empty replies
                    // this stores an empty string, which onPostExecute treats as a connection
                    // error.
                    Noticias.this.JSON_ANSWER = str;
                } catch (Exception unused) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voidR) {
            try {
                // onPostExecute runs on the UI thread, so building views here is allowed.
                if (!Noticias.this.JSON_ANSWER.equals("")) {
                    JSONArray jSONArray = new JSONArray(Noticias.this.JSON_ANSWER);
                    ((LinearLayout) Noticias.this.findViewById(R.id.noticias_list)).removeAllViews();
                    // Iterates from the last element to the first, so the array's final item
                    // becomes the top card; for example, items at indices 0, 1 and 2 appear in the
                    // order 2, 1, 0.
                    for (int i = jSONArray.length() - 1; i >= 0; i--) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        String titulo = jSONObject.getString("tit");
                        String descripcion = jSONObject.getString("des");
                        // Each item needs the string fields tit and des and a numeric hor in epoch
                        // seconds. A missing key throws and jumps to the catch, which leaves any
                        // cards already added in place.
                        Noticias.this.crea_lista(titulo, descripcion, jSONObject.getLong("hor"));
                    }
                } else {
                    Noticias.this.findViewById(R.id.prog_bar_not).setVisibility(View.GONE);
                    ((TextView) Noticias.this.findViewById(R.id.not_txt)).setText("Error al cargar, verifique su conexion");
                }
            } catch (Exception unused) {
                // Shows the same message as the empty case, reached on malformed JSON or a bad
                // item.
                Noticias.this.findViewById(R.id.prog_bar_not).setVisibility(View.GONE);
                ((TextView) Noticias.this.findViewById(R.id.not_txt)).setText("Error al cargar, verifique su conexion");
            }
            super.onPostExecute(voidR);
        }
    }

    /**
     * Adds one card: title, separator, description, then timestamp. hora is in seconds; 60 becomes
     * 60000 ms.
     */
    public void crea_lista(String titulo, String descripcion, long hora) {
        View lista = findViewById(R.id.noticias_list);
        LinearLayout linearLayout = new LinearLayout(lista.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(MainSeleccionTren.toPixel(10, lista.getContext()), MainSeleccionTren.toPixel(10, lista.getContext()), MainSeleccionTren.toPixel(10, lista.getContext()), MainSeleccionTren.toPixel(10, lista.getContext()));
        // The card background is a drawable resolved from the alerta_gris theme attribute, so it
        // follows the active theme.
        linearLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(this, ThemeManager.getThemeResourceId(this, R.attr.alerta_gris)));
        linearLayout.setFocusable(false);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(lista.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(MainSeleccionTren.toPixel(5, lista.getContext()), MainSeleccionTren.toPixel(5, lista.getContext()), MainSeleccionTren.toPixel(5, lista.getContext()), MainSeleccionTren.toPixel(5, lista.getContext()));
        textView.setLayoutParams(layoutParams2);
        textView.setText(titulo);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        int textColor = ThemeManager.getThemeColor(getApplicationContext(), R.attr.primaryText);
        textView.setTextColor(textColor);
        // With the GMT-3 zone set below, hora 60 formats as 21:01 31/12, because 00:01 UTC on 1
        // Jan 1970 minus three hours falls on 31 Dec.
        Date date = new Date(1000 * hora);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm dd/MM");
        // A fixed GMT-3 offset is used, so the shown time ignores the device's zone and any
        // daylight-saving rule.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-3"));
        String format = simpleDateFormat.format(date);
        TextView textView2 = new TextView(lista.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(MainSeleccionTren.toPixel(10, lista.getContext()), MainSeleccionTren.toPixel(2, lista.getContext()), MainSeleccionTren.toPixel(2, lista.getContext()), MainSeleccionTren.toPixel(2, lista.getContext()));
        textView2.setLayoutParams(layoutParams3);
        textView2.setText(format);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        textView2.setTextColor(textColor);
        // The timestamp is aligned to the end edge and sits last in the card, under the
        // description.
        textView2.setGravity(Gravity.END);
        TextView textView3 = new TextView(lista.getContext());
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.setMargins(MainSeleccionTren.toPixel(10, lista.getContext()), MainSeleccionTren.toPixel(1, lista.getContext()), MainSeleccionTren.toPixel(5, lista.getContext()), MainSeleccionTren.toPixel(5, lista.getContext()));
        textView3.setLayoutParams(layoutParams4);
        textView3.setText(descripcion);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        textView3.setTextColor(ThemeManager.getThemeColor(getApplicationContext(), R.attr.secondaryText));
        linearLayout.addView(textView);
        // The separator inside a card uses alpha 0.9, while the one added between cards below uses
        // 0.3.
        linearLayout.addView(adiciona_separador(lista, 0.9f));
        linearLayout.addView(textView3);
        linearLayout.addView(textView2);
        ((LinearLayout) findViewById(R.id.noticias_list)).addView(linearLayout);
        ((LinearLayout) findViewById(R.id.noticias_list)).addView(adiciona_separador(lista, 0.3f));
    }

    /**
     * Returns a new full-width line of height toPixel(1) with margins of 7 at the sides and 3
     * above and below, colored from the linea_view theme attribute. f sets its alpha, from 0
     * (invisible) to 1 (opaque).
     */
    public View adiciona_separador(View view, float f) {
        View separador = new View(view.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainSeleccionTren.toPixel(1, view.getContext()));
        layoutParams.setMargins(MainSeleccionTren.toPixel(7, view.getContext()), MainSeleccionTren.toPixel(3, view.getContext()), MainSeleccionTren.toPixel(7, view.getContext()), MainSeleccionTren.toPixel(3, view.getContext()));
        separador.setLayoutParams(layoutParams);
        separador.setBackgroundColor(ThemeManager.getThemeColor(getApplicationContext(), R.attr.linea_view));
        separador.setAlpha(f);
        return separador;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate, but loading starts only in onResume, which sets the flag
        // again.
        this.visible = true;
        super.onCreate(bundle);
        ThemeManager.setActivityTheme(this);
        setContentView(R.layout.activity_noticias);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("Noticias");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the action bar's up button is handled here, and it acts as back.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        this.visible = false;
        // Clearing visible first makes a running fetch loop stop issuing requests.
        TransitFetcher.cancelAll();
        super.onPause();
    }

    @Override
    protected void onResume() {
        ThemeManager.setActivityTheme(this);
        this.visible = true;
        // A new task starts on every resume, so returning to the screen reloads the news. The old
        // cards are cleared only once a non-empty reply parses as an array.
        new JSON_CARGA_NOTICIAS().execute(new Void[0]);
        super.onResume();
    }
}
