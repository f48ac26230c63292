/*
 * Shows the bus stops nearest the device, sorted by straight-line distance. onResume shows a
 * loading row on an empty list. It then either asks for fine location permission through a dialog
 * (request code 20, answered in onRequestPermissionsResult) or goes straight to
 * loadLastKnownLocation. That method draws the list once from the last known GPS or network fix
 * and calls startLocationUpdates. Its listener redraws the list on each new GPS fix until onPause
 * removes it. Each redraw in showNearbyStops scans dat_bondi.paradas and shows the names from
 * stopDisplayName; tapping a row opens Estacion for that stop.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Lists the 20 stops nearest the device. Each row's button carries the stop's index into
 * dat_bondi.paradas as its tag, and onClick reads that tag back.
 */
public class paradas_cercanas_colectivo extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Set as soon as startLocationUpdates runs. onPause reads it to skip removeUpdates while
     * locationManager and locationListener have never been set.
     */
    boolean locationUpdatesStarted = false;
    LocationManager locationManager;
    StopLocationListener locationListener;
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle datos) {
        // The shared selection is restored before super.onCreate, as in the other screens that
        // save it under "datos".
        if (datos != null) {
            SelRamal.selection = datos.getIntArray("datos");
        }

        super.onCreate(datos);
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_paradas_cercanas_colectivo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // Hidden right after setup; its click handler only shows a placeholder snackbar.
        fab.hide();

        // Started on every creation, before onResume builds the list.
        new ResourceLoader.LoadDataTask().execute(getBaseContext());
    }


    private void startLocationUpdates() {
        locationUpdatesStarted = true;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // One listener for the screen: a second start (the permission answer, then onResume)
        // renews its request, so onPause removes it.
        if (locationListener == null) locationListener = new StopLocationListener();
        if (hasLocationPermission()) {
            // Requests fixes from the "gps" provider about every 10000 ms with a 0 m minimum
            // distance, so the list is redrawn even if the device has not moved. Without
            // permission nothing is requested, though the flag above is already set.
            locationManager.requestLocationUpdates("gps", 10000, 0, locationListener);
        }
    }

    class StopLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            // Each fix rebuilds the whole list through showNearbyStops.
            onLocationReceived(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    }

    private void showLocationPermissionDialog() {
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
        b.setTitle("Acceso a la ubicacion")
                .setMessage("Por el momento la unica forma de ver arribos de colectivos buscando la parada por la parada mas cercana\n\r ¿Entonces desea permitir el acceso a la ubicacion?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Request code 20 must match the case handled in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(paradas_cercanas_colectivo.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 20);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog cannot be cancelled, so the user must pick one of the two buttons;
                // declining leaves the screen.
                onBackPressed();
            }
        }).setCancelable(false);
        b.create().show();
    }

    private void loadLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location loc = null;
        try {
            // Network off shows "Ubicacion desactivada"; network on but GPS off shows a
            // low-precision warning. Either way the method goes on to the last-known lookup.
            if (!locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER)) {
                Snackbar.make(findViewById(R.id.paradas_cercanas_colectivo_main), "Ubicacion desactivada", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else {
                if (!locationManager.isProviderEnabled(locationManager.GPS_PROVIDER)) {
                    Snackbar.make(findViewById(R.id.paradas_cercanas_colectivo_main), "Baja precisión, posiblemente ahorro de energia", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
            android.location.Location netloc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            android.location.Location gpsloc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The last GPS fix is preferred, and the network fix is used only when there is no GPS
            // fix. With neither, the loading row stays until a live fix arrives.
            loc = gpsloc;
            if (gpsloc == null) loc = netloc;
            if (loc != null) {
                double lng = loc.getLongitude();
                double lat = loc.getLatitude();
                showNearbyStops(lat, lng);
            }
            // Started even without a last fix, so the first live GPS fix fills the list.
            startLocationUpdates();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLocationReceived(Location loc) {
        try {
            double lng = loc.getLongitude();
            double lat = loc.getLatitude();
            showNearbyStops(lat, lng);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends a 50 dp spinner and the text "Cargando" to the stop list. showNearbyStops clears it
     * with removeAllViews on its first draw.
     */
    public void showLoadingRow() {
        android.widget.LinearLayout loadingLayout = new android.widget.LinearLayout(getApplicationContext());
        android.widget.ProgressBar pb = new android.widget.ProgressBar(getApplicationContext());
        android.widget.LinearLayout.LayoutParams l = new android.widget.LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        loadingLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50)));
        pb.setLayoutParams(l);
        loadingLayout.addView(pb);
        android.widget.TextView loadText = new android.widget.TextView(getApplicationContext());
        loadText.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50)));
        loadText.setGravity(Gravity.CENTER_VERTICAL);
        loadText.setTextSize(spToPx(10f, getApplicationContext()));
        loadText.setText("   Cargando");
        loadingLayout.addView(loadText);
        android.widget.LinearLayout stopLayout = (android.widget.LinearLayout) findViewById(R.id.linearEstacionesBondi);
        stopLayout.addView(loadingLayout);
    }


    public boolean hasLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, at density
        // 2.75, 50 dp is 137.5 + 0.5 = 138 px instead of a truncated 137.
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Linear search that returns the index of the first entry whose id matches under
     * mapa_bondi.stringsEqual. It returns -1 when nothing matches or the list is empty. An entry
     * whose comparison throws is skipped.
     */
    static int findStopIndex(String stopId, ArrayList<dat_bondi.parada_colectivo> v) {
        int stopIndex = -1;
        for (int i = 0; i < v.size(); ++i) {
            try {
                if (mapa_bondi.stringsEqual(v.get(i).id, stopId)) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stopIndex;
    }

    private void openStop(int index) {
        Intent start_s = new Intent(this, Estacion.class);
        start_s.putExtra("colectivo", true);
        // The index comes from the button tag, which showNearbyStops takes from the same
        // dat_bondi.paradas array.
        start_s.putExtra("parada", dat_bondi.paradas[index].id);
        start_s.putExtra("nombre", dat_bondi.paradas[index].name);
        startActivity(start_s);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the user's saved stop names from "par_perz.dat" once and caches them in
     * dat_bondi.paradasColectivo. Any read failure caches an empty list, so later calls don't
     * retry and return stopNameDefault. When the stop id is found, its saved nombre is returned
     * instead.
     */
    public static String stopDisplayName(String stopId, String stopNameDefault, Context context) {
        if (dat_bondi.paradasColectivo == null) {
            try (FileInputStream ifs = context.openFileInput("par_perz.dat");
                 ObjectInputStream fs = new ObjectInputStream(ifs)) {
                dat_bondi.paradasColectivo = (java.util.ArrayList<dat_bondi.parada_colectivo>) fs.readObject();
            } catch (Exception e) {
                dat_bondi.paradasColectivo = new ArrayList<dat_bondi.parada_colectivo>();
            }
        }
        final int shownIndex = findStopIndex(stopId, dat_bondi.paradasColectivo);
        if (shownIndex == -1) {
            return stopNameDefault;
        } else {
            return dat_bondi.paradasColectivo.get(shownIndex).nombre;
        }
    }

    /**
     * Builds one card. First comes a full-size Button tagged with stopIndex and clicked through
     * this activity, then the optional arrow, then a RelativeLayout holding the optional stop icon
     * and the title. In a FrameLayout, later children draw above earlier ones, so the text sits
     * over the button.
     */
    public void addStopRow(String rowText, Boolean isLastChild, int stopIndex, boolean displayStar) {
        android.content.Context context = getApplicationContext();
        android.widget.LinearLayout stopLayout = (android.widget.LinearLayout) findViewById(R.id.linearEstacionesBondi);
        android.widget.FrameLayout cardLayout = new android.widget.FrameLayout(context);
        android.widget.FrameLayout.LayoutParams cardLayoutParams = new android.widget.FrameLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50), Gravity.CENTER);
        cardLayoutParams.leftMargin = dpToPx(10);
        cardLayoutParams.rightMargin = dpToPx(10);
        cardLayoutParams.bottomMargin = dpToPx(7);
        cardLayout.setLayoutParams(cardLayoutParams);
        cardLayout.setBackground(ContextCompat.getDrawable(this, ThemeManager.getThemeResourceId(context, R.attr.mybutton2)));
        android.view.View separator = new android.view.View(context);
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(2));
        separatorLayoutParams.leftMargin = dpToPx(10);
        separatorLayoutParams.rightMargin = dpToPx(10);
        separatorLayoutParams.bottomMargin = dpToPx(3);
        separatorLayoutParams.topMargin = dpToPx(3);
        separator.setLayoutParams(separatorLayoutParams);
        separator.setBackgroundColor(Color.parseColor("#E0E0E0"));
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Drawable starDrawable = getResources().getDrawable(R.drawable.parada_bond);
        TextView title = new TextView(context);
        ImageView star = new ImageView(context);
        RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(50));
        starParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        star.setLayoutParams(starParams);
        star.setImageAlpha(178);
        star.setImageDrawable(starDrawable);
        star.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        star.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (!displayStar) {
            // Without the icon, this 10 dp margin keeps the text off the card's edge.
            titleParams.leftMargin = dpToPx(10);
        }
        titleParams.addRule(RelativeLayout.RIGHT_OF);
        // Passing 0 removes any ALIGN_PARENT_LEFT rule, so only RIGHT_OF the icon positions the
        // title.
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        titleParams.addRule(RelativeLayout.RIGHT_OF, star.getId());
        titleParams.addRule(RelativeLayout.ALIGN_BASELINE, star.getId());
        // The 30 dp right margin keeps long names clear of the arrow at the card's end.
        titleParams.rightMargin = dpToPx(30);
        title.setLayoutParams(titleParams);
        title.setText(rowText);
        title.setTextColor(ThemeManager.getThemeColor(this, R.attr.secondaryText));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        android.widget.ImageView arrow = new android.widget.ImageView(context);
        android.widget.FrameLayout.LayoutParams arrowParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(30));
        arrowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        arrow.setLayoutParams(arrowParams);
        arrow.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
        arrow.setImageAlpha(178);
        arrow.setBackground(null);
        Button b = new Button(context);
        b.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        b.setOnClickListener(this);
        b.setBackground(null);
        // onClick reads this Integer tag back as the stop index.
        b.setTag(stopIndex);
        b.setBackground(getResources().getDrawable(R.drawable.button));
        if (displayStar) {
            layout.addView(star);
        }
        layout.addView(title);
        cardLayout.addView(b);
        if (displayStar) {
            cardLayout.addView(arrow);
        }
        cardLayout.addView(layout);
        stopLayout.addView(cardLayout);
    }


    public void showNearbyStops(double gpsLat, double gpsLng) {
        android.widget.LinearLayout mainL = (android.widget.LinearLayout) findViewById(R.id.linearEstacionesBondi);
        // Clears the previous rows, including the loading row, before redrawing.
        mainL.removeAllViews();
        int max_elems = 20;

        // 21 slots: the 20 kept results plus one spare slot for the stop being checked.
        int[] nearestIndexes = new int[max_elems + 1];
        float[] minDistances = new float[max_elems + 1];
        for (int i = 0; i < (max_elems + 1); i++) {
            minDistances[i] = 1000000000000.00000f; // sentinel larger than any real distance
        }

        Location center = new Location("punto B"); // your own coordinates
        center.setLatitude(gpsLat);
        center.setLongitude(gpsLng);
        for (int i = 0; i < dat_bondi.paradas.length; ++i) {
            if (dat_bondi.paradas[i] != null) {
                double latitude = dat_bondi.paradas[i].latitud;
                double longitude = dat_bondi.paradas[i].longitud;

                Location nearestLoc = new Location("punto A"); // bus stop
                nearestLoc.setLatitude(latitude);
                nearestLoc.setLongitude(longitude);

                // Straight-line distance in metres, as computed by Location.distanceTo.
                float distanceToReference = nearestLoc.distanceTo(center);
                // put the candidate in the spare last slot, then sort so the nearest stay in front
                minDistances[max_elems] = distanceToReference;
                nearestIndexes[max_elems] = i;
                // This exchange sort orders all 21 slots ascending after each candidate. Slots
                // 0-19 then hold the 20 nearest stops so far, and slot 20 holds the farthest,
                // which the next candidate overwrites. A 50 m candidate moves to the front, and
                // the old 20th entry ends in slot 20 and is dropped. Each stop costs 20+19+...+1 =
                // 210 comparisons.
                for (int index = 0; index < max_elems; ++index) {
                    for (int index2 = index + 1; index2 < max_elems + 1; ++index2) {
                        if (minDistances[index] > minDistances[index2]) {
                            int auxIndex = nearestIndexes[index];
                            nearestIndexes[index] = nearestIndexes[index2];
                            nearestIndexes[index2] = auxIndex;

                            Float auxFloat = minDistances[index];
                            minDistances[index] = minDistances[index2];
                            minDistances[index2] = auxFloat;
                        }
                    }
                }
            }

        }
        for (int i = 0; i < max_elems; i++) {
            final int currentShow = i;

            // Distances over 1000 m are shown in km with one decimal: 1234 m gives round(12.34) =
            // 12, then 1.2 Km. Up to 1000 m the distance is shown as whole metres, such as 437
            // metros.
            if (Math.round(minDistances[currentShow]) > 1000) {
                // Every row passes displayStar as true, so the icon and arrow are always shown.
                // The row text is the stop name plus its distance.
                addStopRow(stopDisplayName(dat_bondi.paradas[nearestIndexes[currentShow]].id, dat_bondi.paradas[nearestIndexes[currentShow]].name, getApplicationContext()) + " -- " + (Math.round(minDistances[currentShow] / 100f) / 10f) + " Km", i > 1, nearestIndexes[currentShow], true);
            } else {
                addStopRow(stopDisplayName(dat_bondi.paradas[nearestIndexes[currentShow]].id, dat_bondi.paradas[nearestIndexes[currentShow]].name, getApplicationContext()) + " -- " + Math.round(minDistances[currentShow]) + " metros", i > 1, nearestIndexes[currentShow], true);
            }
        }
    }

    @Override
    protected void onResume() {
        ThemeManager.applyNoActionTheme(this);
        this.analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Each resume logs a SELECT_CONTENT analytics event with item id "2" for this screen.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"paradas_cercanas_colectivo");
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        try {

            android.widget.LinearLayout stopLayout = (android.widget.LinearLayout) findViewById(R.id.linearEstacionesBondi);
            // The loading row is added only to an empty list, so on return the old rows stay until
            // the next fix redraws them.
            if (stopLayout.getChildCount() == 0) {
                showLoadingRow();
            }
            setTitle("Paradas cercanas");

            if (!hasLocationPermission()) {
                showLocationPermissionDialog();
            } else {
                loadLastKnownLocation();
            }
        } catch (Exception e) {
            // Any failure during setup leaves the screen through back navigation.
            e.printStackTrace();
            onBackPressed();
        }
        // super.onResume runs last, after the list and location work are set up.
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        openStop(index);
    }


    @Override
    protected void onPause() {
        try {
            // Stops the live updates so the listener doesn't redraw while paused; failures are
            // ignored. The next onResume restarts them through loadLastKnownLocation.
            if (locationUpdatesStarted){
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
        }
            super.onPause();
        }

        @Override
        public void onRequestPermissionsResult ( final int requestCode, final String[] permissions,
        final int[] grantResults){
            switch (requestCode) {
                default:
                    break;
                // location permission request from the dialog
                case 20: {
                    // grantResults can be empty when the request is interrupted. Only a granted
                    // first result loads the location; a refusal leaves the loading row in place.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadLastKnownLocation();
                    }
                }
            }
        }

        @Override
        public void onSaveInstanceState (Bundle exportar){
            // Saved before the super call so that onCreate can restore it when the activity is
            // recreated.
            exportar.putIntArray("datos", SelRamal.selection);

            super.onSaveInstanceState(exportar);
        }

}
