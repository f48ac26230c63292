/*
 * Runs the home screen of a public transport app: a navigation drawer, a station search in the
 * action bar, and a five-tab pager built by Madapter, plus static helpers that build button rows,
 * alert rows and ads into layouts held in static fields. Those static view fields (vatren,
 * subteView, stationsLayout, servicesLayout, alertLayout) and the static instance are public, and
 * each builder reads them and either returns early or fails when they are unset. On every resume a
 * Runnable starts LoadDataTask, which fetches alert JSON into alertsJS off the main thread.
 * onPostExecute then recolors the train lines, rebuilds the subway rows and redraws the alert
 * list, or retries while the fetch keeps coming back empty. Taps on generated rows reach onClick,
 * which decodes the row's tag, writes the shared SelRamal.selection slots and then starts the next
 * activity, so those slots must be written before startActivity.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import tra.developers.argentina.transportepublicoargentina.fragments_inicio.AlertasFragment;
import tra.developers.argentina.transportepublicoargentina.fragments_inicio.ColectivosFragment;
import tra.developers.argentina.transportepublicoargentina.fragments_inicio.ServiciosFragment;
import tra.developers.argentina.transportepublicoargentina.fragments_inicio.SubtesFragment;
import tra.developers.argentina.transportepublicoargentina.fragments_inicio.TrenFragment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Acts as the click listener for every generated row: addstationbutton and addservicio register
 * the static instance, and addsearch registers this, so onClick has to recognise each tag format
 * they set. It also receives the drawer's item selections.
 */
public class MainSeleccionTren extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener{

    private AdView adView;
/**
 * Target of addstationbutton. Its context supplies the theme for row backgrounds and text color,
 * so it has to be set before any subway or shortcut row is built. load_nativo_SUBTE clears and
 * refills it.
 */
public static LinearLayout stationsLayout;
    /**
     * Last train line index chosen through ramalSelecter.
     */
    public  static int SELECTED_LINE;
    /**
     * Latest activity, reassigned in onCreate, onResume and the location permission result. Static
     * helpers use it as the click listener of generated buttons, as the activity that requests
     * permissions, and to reach the location service.
     */
    public static MainSeleccionTren instance;
    /**
     * Root of the subway tab; load_nativo_SUBTE does nothing while it is null.
     */
    public static View subteView;
    /**
     * True from onResume until onPause. The polling Runnable, LoadDataTask's retry loop and its
     * reschedule all check it, so pausing stops both new fetches and retries.
     */
    static  boolean running;
    /**
     * The polling Runnable posted by onResume. It stores itself here when it first runs, so
     * LoadDataTask.onPostExecute can post it again after an empty fetch.
     */
    public static Runnable handlerTask;
    /**
     * Coordinates of the latest fix from cargarlocalizacion; a longitude of exactly 0 is treated
     * as no fix.
     */
    public static double longi,lati;
      /**
       * Target of addservices and addservicio; its context gives the divider and text colors.
       */
      public static LinearLayout servicesLayout;
    /**
     * Numeric id of the nearest station, with "BN" appended for a Belgrano Norte row, written by
     * realizar_estacionmasc. While it is still empty, click14 fails to parse it and returns
     * without navigating.
     */
    String selectedStation="";
    /**
     * Indices match the "linea" field of alerts and the ale_nivel positions. 13 and 14 are empty
     * and skipped, and entries 8 to 17 must equal subteNames in load_nativo_SUBTE.
     */
    public static String[] LineNames={"Linea Roca","Linea Sarmiento","Linea San Martin","Linea Mitre","Belgrano Sur","Belgrano Norte","Tren de la Costa","Trenes del Interior","Linea A","Linea B","Linea C","Linea D","Linea E","","","Linea H","PM-Civico","PM-Savio"};
    //this 2 params are for searching stations functionality
    public String[][] stationSearchResults;
    /**
     * Action bar search view, created in onCreateOptionsMenu. It is null until the menu exists,
     * which onBackPressed checks.
     */
    SearchView searchView;
     /**
      * Previous query text. onQueryTextChange compares lengths with it to choose between filtering
      * the cached matches and scanning every station. It is reset to empty on menu creation and
      * when back closes the search.
      */
     String lastSearchQuery="";
    /**
     * Set on every query change and cleared by onBackPressed; back collapses the search only while
     * it is true.
     */
    boolean isSearching=false;

    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that initializes
     * the class; the polling Runnable and its retries run there.
     */
    static Handler handler=new Handler();
    /**
     * Root of the train tab. load_nativo_TREN returns while it is null, but cargarlocalizacion and
     * the permission dialog's negative button look up the nearest-station views in it directly, so
     * it must be set before location work starts.
     */
    public static View vatren=null;
/**
 * Container of the alert list. loadalerts checks it for null; agregarlineazo and agregarline use
 * it directly and rely on that check.
 */
public static LinearLayout alertLayout=null;
    /**
     * Raw alert JSON from the last fetch; the empty string means no data. Its "ale_nivel" array
     * holds one level per line index, where 0, 1 and 2 select the normal, yellow and red
     * drawables, and "ale_txt" holds the alert entries read by loadalerts. A level outside 0 to 2
     * indexes past the three-entry arrays and throws.
     */
    public static String alertsJS="";
    /**
     * Last loaded native ads. Keeping them static lets a rebuilt tab show the previous ad at once
     * while a new one loads; each load destroys the ad it replaces.
     */
    public static UnifiedNativeAd nativoSUPERIOR_TREN=null,nativoSUPERIOR_SUBTE=null,nativoEXTRA=null;

    /*This function reads the first line of a saved file
     This function is used for reading multiple things
     */

    private String readFile(String file,String defaultRet){

        // Returns only the first line of an app-private file. A missing, unreadable or empty file
        // returns defaultRet.
        String ret=defaultRet;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openFileInput(file)));
            // Only one line is read, so a file written with line breaks keeps just its first line;
            // saveFile writes no line break.
            String leida = bufferedReader.readLine();
            if (leida != null) ret = leida;
            bufferedReader.close();
        }
        catch (Exception e) {
        }
        return ret;
    }

    /*
    This function check if location is permitted on this phone
     */
    public static boolean comprobarPermisos_ACCESS_FINE_LOCATION(Context contextc){
        // Before Android 6.0 (API 23) permissions are granted at install time, so there is nothing
        // to check at runtime.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
           return true;
        } else {
            if (ContextCompat.checkSelfPermission(contextc,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return  true;
            }else{
                return  false;
            }
        }
    }

    /*
    This function remove accents
     */
    public static  String removeAccents(String text) {
        // NFD splits each accented letter into its base letter and a separate combining mark, and
        // the regex then deletes the marks. For example "Constitución" becomes "Constitucion",
        // which lets the search match queries typed with or without accents.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    /*
    This function asks for permission in an alertdialog
     */
    public static  void  pedirpermisos_location(Context context){
        // The given context only builds the dialog and supplies its strings; the request itself
        // goes through the static instance with code 20, the code onRequestPermissionsResult
        // handles. The dialog cannot be cancelled, so the user must pick one of the two buttons.
        AlertDialog.Builder alert=new AlertDialog.Builder(context);

        alert.setTitle(context.getString(R.string.acceso_ubic)).setMessage(context.getString(R.string.acceso_ubic_exp)).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(instance,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},20);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining hides both nearest-station views of the train tab, since no location
                // will be available.
                vatren.findViewById(R.id.estCercana).setVisibility(View.GONE);
                vatren.findViewById(R.id.estCercanafram).setVisibility(View.GONE);
            }
        }).setCancelable(false);
        AlertDialog ad=alert.create();
        ad.show();
    }
/*
This function adds a station button given station name (sta), and others params
 */
    public static void addstationbutton(String sta,Boolean pri,String tago,boolean withicon,int iconRes,int delayType,Context cont) {
        // Each row is a FrameLayout of fixed 40dp height with a 9dp gap below. Stacked inside are
        // a full-size Button carrying the tag, an optional arrow, and a RelativeLayout with an
        // optional icon and the name. Clicks always reach onClick through the Button's tag.
        final Context context = cont;
        int m=9;
        int alt=40;

        //Aca se setea todo lo necesario para el boton transparente que funciona como onClick
        FrameLayout main = new FrameLayout(cont);

        // The third argument is a layout weight. toPixel converts the dp height: for example, 40dp
        // at density 2.0 gives 80 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, toPixel(alt,cont),17);
        params.bottomMargin=toPixel(m, cont);
        main.setContentDescription(sta);
                    main.setLayoutParams(params);
        // delayType picks the background: 0 the theme's button, 1 yellow, 2 red. load_nativo_SUBTE
        // passes the line's ale_nivel value here, and any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] drawables = {ThemeManager.getThemeResourceId(cont, R.attr.mybutton), R.drawable.boton_amarillo, R.drawable.boton_rojo};
        ThemeManager.setContextTheme(stationsLayout.getContext());
        Drawable drawable = ContextCompat.getDrawable(stationsLayout.getContext(), drawables[delayType]);
        main.setBackground(drawable);

                    //Ahora se genera la linea divisoria que adorna por debajo el boton verde
        View v1 = new View(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MATCH_PARENT, toPixel(2, cont));
        int tama=10;
        param.leftMargin=toPixel(tama,cont);
        param.rightMargin=toPixel(tama,cont);
        param.bottomMargin=toPixel(3,cont);
        param.topMargin=toPixel(3,cont);
        v1.setLayoutParams(param);
        v1.setBackgroundColor(Color.parseColor("#E0E0E0"));

                   //real button with text
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        Drawable icon = cont.getResources().getDrawable(iconRes);
                    int tamimg=32;
        int ancimg=70;
            ImageView icono = new ImageView(context);
                    RelativeLayout.LayoutParams paramIcono = new RelativeLayout.LayoutParams(toPixel(ancimg, cont), toPixel(tamimg, cont));
                    paramIcono.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    paramIcono.addRule(RelativeLayout.CENTER_VERTICAL);
            icono.setLayoutParams(paramIcono);
            icono.setImageAlpha(178);
                    icono.setImageDrawable(icon);
                    icono.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // A generated id lets the text's RIGHT_OF and ALIGN_BASELINE rules point at
                    // the icon. When withicon is false the icon is never added, those rules find
                    // no sibling, and the 10dp left margin set below keeps the text off the edge.
                    icono.setId(View.generateViewId());

        //aqui se genera el texto
        TextView nombre = new TextView(context);
        RelativeLayout.LayoutParams paramnombrex = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        paramnombrex.addRule(RelativeLayout.CENTER_VERTICAL);
                    if(!withicon) {
                        paramnombrex.leftMargin=toPixel(10,cont);
                    }
        paramnombrex.addRule(RelativeLayout.RIGHT_OF);
                    // Passing 0 as the anchor removes the ALIGN_PARENT_LEFT rule, and the next
                    // call replaces the anchorless RIGHT_OF with the icon id.
                    paramnombrex.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        paramnombrex.addRule(RelativeLayout.RIGHT_OF, icono.getId());
        paramnombrex.addRule(RelativeLayout.ALIGN_BASELINE, icono.getId());
        nombre.setLayoutParams(paramnombrex);
        nombre.setText(sta);
                    int primaryTextColor = ThemeManager.getThemeColor(stationsLayout.getContext(), R.attr.primaryText);
                    nombre.setTextColor(primaryTextColor);

        nombre.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);

        ImageView arrow = new ImageView(context);
        FrameLayout.LayoutParams paramImgArrow = new FrameLayout.LayoutParams(WRAP_CONTENT, toPixel(18, cont));
        paramImgArrow.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        arrow.setLayoutParams(paramImgArrow);
        arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrow.setImageDrawable(cont.getResources().getDrawable(R.drawable.arrow));
        arrow.setImageAlpha(178);
        arrow.setBackground(null);

        Button button = new Button(context);
        button.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // All rows share the static instance's onClick, which reads the tag set below.
        button.setOnClickListener(instance);
        button.setBackgroundResource(R.drawable.button);
        // Tags look like "pes210000" for a subway line or "pes2-9" for a shortcut; onClick strips
        // "pes2" and parses the rest.
        button.setTag(tago);
        button.setContentDescription(sta);
        button.setBackground(cont.getResources().getDrawable(R.drawable.button));

        if (withicon) {
            rl.addView(icono);
        }
        rl.addView(nombre);

                    // FrameLayout draws children in add order, so the arrow and the text sit above
                    // the Button.
                    main.addView(button);
        if (withicon) {
            main.addView(arrow);
        }
                    main.addView(rl);

                    stationsLayout.addView(main);
                }
/*
This function adds a line header to the alert list
Just the name of the line and a colored theme bar
 */
    public static void  agregarlineazo(String linea){
        // Header row for one line: a 30x11dp accent bar and a 22sp name side by side, followed by
        // a 3dp full-width divider, all appended to alertLayout. loadalerts adds one before the
        // first alert of each line.
        View v=alertLayout;
       LinearLayout vlb=new LinearLayout(v.getContext());
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int newTop=7;
        param.bottomMargin=toPixel(newTop,v.getContext());
        param.topMargin=toPixel(newTop,v.getContext());
        vlb.setLayoutParams(param);

        View v1=new View(v.getContext());
        int anc=30,alt=11;
        LinearLayout.LayoutParams ldi=new LinearLayout.LayoutParams(toPixel(anc,v.getContext()),toPixel(alt,v.getContext()));
        ldi.gravity= Gravity.CENTER_VERTICAL;
        v1.setLayoutParams(ldi);
        v1.setBackgroundResource(R.color.colorAccent);


        TextView linea_name=new TextView(v.getContext());
        LinearLayout.LayoutParams ldo=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ldo.bottomMargin=0;
        ldo.topMargin=0;
        ldo.leftMargin=toPixel(5,v.getContext());
        linea_name.setLayoutParams(ldo);
        linea_name.setText(linea);
        linea_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        int textcol = ThemeManager.getThemeColor(alertLayout.getContext(), R.attr.primaryText);

        linea_name.setTextColor(textcol);

        View divider=new View(v.getContext());
        LinearLayout.LayoutParams ld=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,toPixel(3, v.getContext()));
       ld.leftMargin=toPixel(15,v.getContext());
        divider.setLayoutParams(ld);
        divider.setBackgroundColor(ThemeManager.getThemeColor(alertLayout.getContext(), R.attr.linea_view));


        vlb.addView(v1);
        vlb.addView(linea_name);


        alertLayout.addView(vlb);
        alertLayout.addView(divider);

    }
/*
This function add an alert line given the title, the subtitle, and level of alert (color)
 */
    public static void agregarline(String ti, String su, int nivel){
        // "Linea desconocida" is what getRamalnombre returns for an unknown route id, so alerts
        // for unknown routes produce no row at all.
        if(ti.equals("Linea desconocida")){
            return;
        }
        // Each alert adds three children in order: a row with a color bar and the title, the
        // subtitle indented 20dp, and a 1dp divider.
        View v=alertLayout;
        LinearLayout vlb=new LinearLayout(v.getContext());
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.leftMargin=toPixel(5,v.getContext());
        vlb.setLayoutParams(param);

        View v1=new View(v.getContext());
        int tamcir=25,alt=4;
        LinearLayout.LayoutParams ldi=new LinearLayout.LayoutParams(toPixel(tamcir,v.getContext()),toPixel(alt,v.getContext()));
        ldi.gravity= Gravity.CENTER_VERTICAL;
        v1.setLayoutParams(ldi);
        Resources r= alertLayout.getContext().getResources();
        // nivel indexes a three-color table: 0 the design primary color, 1 yellow, 2 red. For
        // example, an alert with color 2 gets a red bar. A value outside 0 to 2 throws, and
        // loadalerts' catch then stops the rest of the list.
        int colo=(new int[]{r.getColor(R.color.design_default_color_primary),Color.YELLOW,Color.RED})[nivel];
        v1.setBackgroundColor(colo);


        TextView alert=new TextView(v.getContext());
        LinearLayout.LayoutParams ldo=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ldo.bottomMargin=0;

        ldo.leftMargin=toPixel(10,v.getContext());
        ldo.topMargin=toPixel(4, v.getContext());
        ldo.gravity= Gravity.CENTER_VERTICAL;
        alert.setLayoutParams(ldo);
        alert.setText(ti);
        int txtsi=15;
        alert.setTextSize(TypedValue.COMPLEX_UNIT_SP,txtsi);
        int textcol = ThemeManager.getThemeColor(alertLayout.getContext(), R.attr.primaryText);

        alert.setTextColor(textcol);

        TextView subs=new TextView(v.getContext());
        LinearLayout.LayoutParams ldd=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ldd.bottomMargin=0;
        int izq=20,der=20;
        ldd.rightMargin=toPixel(der,v.getContext());
        ldd.leftMargin=toPixel(izq,v.getContext());
        int sep=10;
        ldd.topMargin=toPixel(sep,v.getContext());
        subs.setLayoutParams(ldd);
        subs.setText(su);
        int zise=13;
        subs.setTextSize(TypedValue.COMPLEX_UNIT_SP,zise);
        int textcolr = ThemeManager.getThemeColor(alertLayout.getContext(), R.attr.secondaryText);

        subs.setTextColor(textcolr);

        View divider=new View(v.getContext());
        LinearLayout.LayoutParams ld=new LinearLayout.LayoutParams(MATCH_PARENT,toPixel(1, v.getContext()));
        ld.leftMargin=toPixel(30,v.getContext());
        divider.setLayoutParams(ld);
        divider.setBackgroundColor(ThemeManager.getThemeColor(alertLayout.getContext(), R.attr.linea_view));


        vlb.addView(v1);
        vlb.addView(alert);

alertLayout.addView(vlb);
alertLayout.addView(subs);
        alertLayout.addView(divider);
    }
    /*
    This function adds the service buttons, starting from the fifth service
     */
    static final String[] SERVICES = {"Garages comerciales","Cajones carga/descarga","Paradas de colectivo","Estacionamiento Moto","Estacionamiento via Publica","Terminales automaticas sube","Ecobici"};
    /**
     * Parallel to SERVICES: entry x is the icon for SERVICES[x], so both arrays must keep the same
     * length and order.
     */
    static final int[] SERVICES_IMG = {R.drawable.parquimetro, R.drawable.ayudante_de_camara, R.drawable.parada_bond, R.drawable.estacionamiento_moto,R.drawable.parking,R.drawable.online_money,R.drawable.bicicleta};
    /**
     * Rebuilds the services list with the SERVICES entries from index 4 on, which gives three
     * rows: index 4 tagged "serv5", 5 "serv6" and 6 "serv7". onClick turns the digits back into
     * the "servicio" extra. Does nothing while servicesLayout is null.
     */
    public static void addservices(Context cont) {
        if (servicesLayout != null) {
            try {
                servicesLayout.removeAllViews();
                for (int x = 4; x < SERVICES.length; x++) {

                    // x>0 is always true from index 4, so every row is preceded by a divider.
                    addservicio(SERVICES[x],(x>0),"serv" + (x + 1),true,SERVICES_IMG[x],0,cont);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
/*
This function adds a service button to the services list
 */
    public static void addservicio(String sta,Boolean pri,String tago,boolean withicon,int iconRes,int delayType,Context cont) {
        // Builds the same stacked row as addstationbutton, but 38dp high with no bottom margin.
        // When pri is true, it first appends a themed divider to servicesLayout.
        final Context context = cont;
        FrameLayout main = new FrameLayout(cont);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, toPixel(38,cont),17);
        main.setContentDescription(sta);
        main.setLayoutParams(params);
        int[] drawables = {ThemeManager.getThemeResourceId(cont, R.attr.mybutton), R.drawable.boton_amarillo, R.drawable.boton_rojo};
        // delayType selects from the same three backgrounds as addstationbutton; addservices
        // always passes 0.
        main.setBackgroundResource(drawables[delayType]);

        //linea divisoria entre botones
        View v1 = new View(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MATCH_PARENT, toPixel(2, cont));
        param.leftMargin=toPixel(10,cont);
        param.rightMargin=toPixel(10,cont);
        param.bottomMargin=toPixel(3,cont);
        param.topMargin=toPixel(3,cont);
        v1.setLayoutParams(param);
        v1.setBackgroundColor(ThemeManager.getThemeColor(servicesLayout.getContext(), R.attr.linea_view));

        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        Drawable icon = cont.getResources().getDrawable(iconRes);
        ImageView icono = new ImageView(context);
        RelativeLayout.LayoutParams paramIcono = new RelativeLayout.LayoutParams(toPixel(70, cont), toPixel(32, cont));
        paramIcono.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramIcono.addRule(RelativeLayout.CENTER_VERTICAL);
        icono.setLayoutParams(paramIcono);
        icono.setImageAlpha(178);
        icono.setImageDrawable(icon);
        icono.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icono.setId(View.generateViewId());

        TextView nombre = new TextView(context);
        RelativeLayout.LayoutParams paramnombrex = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        paramnombrex.addRule(RelativeLayout.CENTER_VERTICAL);
        if(!withicon) {
            paramnombrex.leftMargin=toPixel(10,cont);
        }
        paramnombrex.addRule(RelativeLayout.RIGHT_OF);
        paramnombrex.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        paramnombrex.addRule(RelativeLayout.RIGHT_OF, icono.getId());
        paramnombrex.addRule(RelativeLayout.ALIGN_BASELINE, icono.getId());
        nombre.setLayoutParams(paramnombrex);
        nombre.setText(sta);
        nombre.setTextColor(ThemeManager.getThemeColor(servicesLayout.getContext(), R.attr.primaryText));
        nombre.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);

        ImageView arrow = new ImageView(context);
        FrameLayout.LayoutParams paramImgArrow = new FrameLayout.LayoutParams(WRAP_CONTENT, toPixel(18, cont));
        paramImgArrow.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        arrow.setLayoutParams(paramImgArrow);
        arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrow.setImageDrawable(cont.getResources().getDrawable(R.drawable.arrow));
        arrow.setImageAlpha(178);
        arrow.setBackground(null);

        Button button = new Button(context);
        button.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        button.setOnClickListener(instance);
        button.setBackgroundResource(R.drawable.button);
        button.setTag(tago);
        button.setContentDescription(sta);
        button.setBackground(cont.getResources().getDrawable(R.drawable.button));

        // The divider goes in before the row so it appears above it.
        if (pri) {
            servicesLayout.addView(v1);
        }
        if (withicon) {
            rl.addView(icono);
        }
        rl.addView(nombre);

        main.addView(button);
        if (withicon) {
            main.addView(arrow);
        }
        main.addView(rl);

        servicesLayout.addView(main);
    }

/*
This function is called when location must be used
 */
    public static void cargarlocalizacion(Context context){
// Works in two stages. First the last known GPS fix, or the network one when GPS has none, gives
// an immediate nearest station; with neither, the nearest-station views are hidden. Then
// LocationHelper asks for one fresh fix, which shows the views again and recomputes. An exception
// in the first stage, such as a SecurityException without permission, returns before the second
// stage is requested.
LocationManager locationManager=(LocationManager) (instance.getSystemService(LOCATION_SERVICE));
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location == null){
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location!=null)
            {
                longi=location.getLongitude();
                lati=location.getLatitude();
                instance.realizar_estacionmasc(lati,longi);
            }
            else {
                vatren.findViewById(R.id.estCercanafram).setVisibility(View.GONE);
                vatren.findViewById(R.id.estCercana).setVisibility(View.GONE);

            }
        }catch (SecurityException e) {
            e.printStackTrace();
            return;
        }
catch (Exception e){
    e.printStackTrace();
    return;
}

        try{
  /*
  Get the location with Location helper
   */
            LocationHelper.requestSingleLocation(context, new LocationHelper.LocationCallback() {
                @Override
                public void onLocation(LocationHelper.GeoPoint loc) {
                    vatren.findViewById(R.id.estCercanafram).setVisibility(View.VISIBLE);
                    vatren.findViewById(R.id.estCercana).setVisibility(View.VISIBLE);
                    longi = loc.longitude;
                    lati = loc.latitude;
                    // A longitude of exactly 0 is taken as no fix, so the nearest station is not
                    // recomputed for it.
                    if(longi!=0){
                        instance.realizar_estacionmasc(lati,longi);
                    }
                }
            });
        }catch (Exception e){}

    }
    /*
    This function parses one density pixel to one pixel phone
     */
    public static  int toPixel(int dp,Context  contexto){
        // Scales by display density and adds 0.5 before truncating, which rounds to the nearest
        // pixel: 9dp at density 2.75 is 24.75, plus 0.5 is 25.25, giving 25.
        return (int) (dp * contexto.getResources().getDisplayMetrics().density + 0.5f);
    }
    /*
    This function gets the branch name of a route: the text after the "/" of its description
     */
    public static String getRamalnombre(int id_ramal){
        // Looks up a route by id. It scans SelRamal.ramalTable until column 0 matches id_ramal or
        // holds the "-1000" end marker, so the table must end with that marker row. The result is
        // the text after the first "/" in column 2, skipping the slash and the one character after
        // it. For example, "Roca / La Plata" gives "La Plata". An unknown id returns "Linea
        // desconocida", and agregarline drops rows with that title.
        String linea="";
        int a=0;
        String ret="Linea desconocida";
        try {
            // If the table holds neither the id nor the end marker, the index runs off the array
            // and the caught exception leaves "Linea desconocida".
            while ((!SelRamal.ramalTable[a][0].equals("-1000")) && (!SelRamal.ramalTable[a][0].equals("" + id_ramal))) {
                a++;
            }
            if (SelRamal.ramalTable[a][0].equals("" + id_ramal)) {
                // From here a failure returns the empty string rather than "Linea desconocida": a
                // description with no "/" runs the scan off the array, and one ending in "/" gives
                // an empty result.
                ret=linea;
                char[] c = SelRamal.ramalTable[a][2].toCharArray();
                int index = 0;
                while (c[index] != '/') {
                    index++;
                }
                index += 2;
                String res = "";
                for (int z = index; z < c.length; z++) {
                    res += c[z];
                }
                ret=res;
            }

        }catch (Exception e) {e.printStackTrace();}

        return ret;
    }

    /**
     * Every navigation helper in this class starts its activity and then overrides the transition
     * so the new screen slides in from the right. The View argument is ignored, so callers pass
     * null.
     */
    private void settingBtnClick(View vista){
        Intent a=new Intent(MainSeleccionTren.this,configuracion.class);
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    private void estClick(View vista){
        Intent a = new Intent(MainSeleccionTren.this, Estacion.class);
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void infoBtnClick(View vista){
        Intent a = new Intent(MainSeleccionTren.this, informacion.class);
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Records the line index both in SELECTED_LINE and in slot 0 of SelRamal.selection before
     * SelRamal starts.
     */
    private void ramalSelecter(int selection){
        SELECTED_LINE=selection;
        SelRamal.selection[0]=selection;
        Intent a = new Intent(MainSeleccionTren.this, SelRamal.class);
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Callers fill the SelRamal.selection slots before calling.
     */
    private void stationSelecter(){
        Intent a = new Intent(MainSeleccionTren.this, SelEst.class);
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

/*Check if it is possible to open an intent*/
    private boolean  existeintent(Context contx,Intent intent){return contx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;}

    /*This function opens the app page in Google Play so the user can rate it*/

    public static  void  calificar(Context cont){
        // Searches the handlers of the market URI for the store app's package and, if it is found,
        // pins the intent to that exact component. Otherwise, or when no handler exists at all, it
        // opens the store's web page.
        String packageName=cont.getPackageName();
        Intent i=new android.content.Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
        boolean gogle_play=false;
        PackageManager pm=cont.getPackageManager();
        List<ResolveInfo> infoact=pm.queryIntentActivities(i, 0);
        for(ResolveInfo listing:infoact){
            if(listing.activityInfo.applicationInfo.packageName.equals("com.android.vending")){
                gogle_play=true;
                ActivityInfo activ=listing.activityInfo;
                ComponentName name=new ComponentName(activ.applicationInfo.packageName,activ.name);
                // FLAG_ACTIVITY_NEW_TASK is required because the caller passes the application
                // context, which is not an activity; the web fallback sets it for the same reason.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setComponent(name);
                cont.startActivity(i);
                break;
            }
        }
        /*
        In case the user does not have the Play Store
         */
        if(!gogle_play){
            cont.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
/*
This function loads the native ad of the trains tab and colors the train lines by alert level
 */
    public static void  load_nativo_TREN(){
        // Shows the cached ad first, then requests a new one whose callback replaces it. Finally
        // it colors the train line buttons from ale_nivel; with no alert data yet, the buttons
        // keep their backgrounds.
        if (vatren == null) return;
        if (nativoSUPERIOR_TREN != null) {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
            TemplateView template = vatren.findViewById(R.id.nativo_tren_main);
            template.setStyles(styles);
            template.setNativeAd(nativoSUPERIOR_TREN);
        }
        AdLoader.Builder builder = new AdLoader.Builder(vatren.getContext(), "ca-app-pub-0000000000000000/0000000000");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                // The ad it replaces is destroyed.
                if (nativoSUPERIOR_TREN != null) nativoSUPERIOR_TREN.destroy();
                nativoSUPERIOR_TREN = nativeAd;
                // The view is checked again because the ad arrives later, possibly after the tab's
                // view was dropped.
                if (vatren != null) {
                    TemplateView template = vatren.findViewById(R.id.nativo_tren_main);
                    template.setStyles(styles);
                    template.setNativeAd(nativeAd);
                }
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };
        builder.withAdListener(adListener);
        NativeAdOptions options = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(options);
        AdLoader adLoader = builder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);

        // Entry a receives ale_nivel[a], so the order follows LineNames: the sixth entry, the
        // Belgrano Norte slot, is the linea13 view.
        int[] id_listado= {R.id.linea0,R.id.linea1,R.id.linea2,R.id.linea3,R.id.linea4,R.id.linea13,R.id.linea5,R.id.linea6};
        int idAlarmaGris = ThemeManager.getThemeResourceId(vatren.getContext(), R.attr.alerta_gris);
        int idAlarmaAmarilla = ThemeManager.getThemeResourceId(vatren.getContext(), R.attr.alerta_amarillo);
        int idAlarmaRoja = ThemeManager.getThemeResourceId(vatren.getContext(), R.attr.alerta_rojo);
        // Same three-level table as addstationbutton: 0 theme button, 1 yellow, 2 red.
        int[] DrawNivel={ThemeManager.getThemeResourceId(vatren.getContext(), R.attr.mybutton),R.drawable.boton_amarillo,R.drawable.boton_rojo};

        try {

            if (!alertsJS.equals("")) {
                JSONArray colores = new JSONObject(alertsJS).getJSONArray("ale_nivel");
                // Exactly the first eight levels are read. For example, ale_nivel [0,2,1,...]
                // makes the second line red and the third yellow. An array shorter than eight
                // throws after coloring the entries before the gap.
                for (int a = 0; a < 8; a++) {
                    FrameLayout linead = vatren.findViewById(id_listado[a]);
                    linead.setBackgroundResource(DrawNivel[colores.getInt(a)]);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /*
    Same as the one above for the subway tab; it also rebuilds the subway line buttons
     */
    public static void  load_nativo_SUBTE(Context cont){
    // Ad handling mirrors load_nativo_TREN. Afterwards it rebuilds the subway rows in
    // stationsLayout and adds the "Estacion cercana" and "Favoritos" shortcuts at the end.
    if(subteView==null)return;
        if(nativoSUPERIOR_SUBTE!=null){
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

            TemplateView template = subteView.findViewById(R.id.nativo_subte_main);
            template.setStyles(styles);
            template.setNativeAd(nativoSUPERIOR_SUBTE);

        }
        AdLoader.Builder builder = new AdLoader.Builder(subteView.getContext(), "ca-app-pub-0000000000000000/1111111111");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                // The ad it replaces is destroyed.
                if (nativoSUPERIOR_SUBTE != null) nativoSUPERIOR_SUBTE.destroy();
                // Show the ad.
                nativoSUPERIOR_SUBTE=nativeAd;
                if(subteView!=null) {
                    TemplateView template = subteView.findViewById(R.id.nativo_subte_main);
                    template.setStyles(styles);
                    template.setNativeAd(nativeAd);

                }
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };
        builder.withAdListener(adListener);
        NativeAdOptions options = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(options);
        AdLoader adLoader = builder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
       // Without stationsLayout only the ad part runs.
       if(stationsLayout!=null){
           try{
               // Same names as LineNames entries 8 to 17, so ale_nivel index x maps to subteNames[x
               // - 8].
               String subteNames[]={"Linea A","Linea B","Linea C","Linea D","Linea E","","","Linea H","PM-Civico","PM-Savio"};
               if (!alertsJS.equals("")) {
                   JSONArray jsonAlSa = new JSONObject(alertsJS).getJSONArray("ale_nivel");
                   stationsLayout.removeAllViews();
                   // Subway levels start at ale_nivel index 8. An array longer than 18 runs past
                   // subteNames and throws, which stops the remaining buttons.
                   for(int x=8;x<jsonAlSa.length();x++){
                                 // Indexes 13 and 14 have empty names and are skipped. For
                                 // example, x=8 builds "Linea A" with tag "pes210000" and x=15
                                 // builds "Linea H" with tag "pes210007"; onClick later stores
                                 // those numbers in the selection slots.
                                 if(x!=13&&x!=14&&stationsLayout!=null) {
                                     // Names containing "PM" (PM-Civico, PM-Savio) get the tram
                                     // icon, the rest the subway icon.
                                     if(!subteNames[x-8].contains("PM")) {
                                         addstationbutton(subteNames[x - 8], true, "pes2" + (x-8+10000), true, R.drawable.subte, jsonAlSa.getInt(x),cont);
                                     }else{
                                         addstationbutton(subteNames[x - 8], true, "pes2" + (x-8+10000), true, R.drawable.tranvia, jsonAlSa.getInt(x),cont);
                                     }

                                 }

                   }
                   // "pes2" + -9 concatenates to "pes2-9", and "pes2" + -2 to "pes2-2"; onClick
                   // parses the negative number and opens SelEst with it in slot 0.
                   addstationbutton("Estacion cercana", true, "pes2" + -9, true, R.drawable.cercano, 0,cont);
                   addstationbutton("Favoritos", true, "pes2" + -2, true, R.drawable.star,0,cont);
               } else {
                   // Without alert data the same ten slots are built, all at level 0.
                   stationsLayout.removeAllViews();
                for(int x=8;x<18;x++){
                        if (x != 13 && x != 14 && stationsLayout!=null) {
                                    if(!subteNames[x-8].contains("PM")) {
                                        addstationbutton(subteNames[x - 8], true, "pes2" + (x-8+10000), true, R.drawable.subte, 0,cont);
                                    }else{
                                        addstationbutton(subteNames[x - 8], true, "pes2" + (x-8+10000), true, R.drawable.tranvia, 0,cont);
                                    }

                            }
                        }
                            addstationbutton("Estacion cercana", true, "pes2" + -9, true, R.drawable.cercano, 0,cont);
                   addstationbutton("Favoritos", true, "pes2" + -2, true, R.drawable.star,0,cont);
               }
           }catch (Exception e){e.printStackTrace();}
       }
    }
    /*
    This function loads the alert list
     */
public static void loadalerts() {
        // Clears and rebuilds the alert list. With alertsJS empty the JSON parse throws at once,
        // so the list stays empty; an error partway through leaves the rows built so far.
        if (alertLayout != null) {
            alertLayout.removeAllViews();
            try {
                JSONObject js = new JSONObject(alertsJS);
                JSONArray jsonAlSa = js.getJSONArray("ale_txt");
                // Alerts are grouped by line index in LineNames order, with every alert scanned
                // once per line. Alerts whose "linea" is outside that range are never shown.
                for (int a = 0; a < LineNames.length; a++) {
                    boolean agrego = false;
                    for (int x = 0; x < jsonAlSa.length(); x++) {
                        JSONObject dato = jsonAlSa.getJSONObject(x);
                        // Reading "linea" first lets entries of other lines be skipped before
                        // their remaining fields are read.
                        int lin = dato.getInt("linea");
                        if (lin == a) {
                            int ram = dato.getInt("ramal");
                            String ale = dato.getString("ale");
                            int color = dato.getInt("color");

                            // agrego makes the header appear once per line, and only for lines
                            // that have at least one alert.
                            if (!agrego) {
                                agregarlineazo(LineNames[lin]);
                            }
                            // The route id becomes its branch name, each occurrence of the fixed
                            // marker string becomes a line break, and the alert's own "color"
                            // value picks the bar color.
                            agregarline(getRamalnombre(ram), ale.replace("s1f6s4d6g", "\n"), color);
                            agrego = true;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Spinner position selected when the dialog was built; a later selection at a different
     * position triggers the theme switch.
     */
    int themeIndex;
    /**
     * Shows a non-cancelable dialog for choosing dark, light or system theme, and writes "dark",
     * "light" or "default" to temausado.bin. If the position differs from the initial one, the
     * theme is applied, primerav6 is set to "falso" and the activity is recreated. Because
     * onCreate shows this dialog whenever primerav6 is not "verdadero", the dialog returns after a
     * switch until "Aceptar" writes "verdadero". An exception while building it is swallowed and
     * no dialog appears.
     */
    public void theme_selector(){
        try {
            //linearlayout principal
            LinearLayout ll = new LinearLayout(this);

            //scrollbar
            ScrollView sv = new ScrollView(this);
            //linearlayout para la scrollbar
            LinearLayout lls = new LinearLayout(this);
            lls.setOrientation(LinearLayout.VERTICAL);

            ll.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams paramttw = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            int tam_di=20;
            param.leftMargin=tam_di;
            param.topMargin=tam_di;
            param.bottomMargin=tam_di;
            param.rightMargin=tam_di;

            //espinner
            Spinner droplis = new Spinner(this);
            droplis.setLayoutParams(param);

            TextView sobre = new TextView(this);
            sobre.setText("Seleccione el modo de tema que desee usar");
            sobre.setLayoutParams(param);

            TextView info = new TextView(this);
            info.setText("Puede cambiar en cualquier momento esto en configuraciones.\n\nAdemas agregamos nuevas funciones y mejoramos la fluidez de la app, ante cualquier problema no dude en contactarnos a contacto@soporte.example");
            info.setLayoutParams(param);

            TextView espacio = new TextView(this);
            lls.setLayoutParams(paramttw);
            lls.addView(sobre);
            lls.addView(droplis);
            lls.addView(info);
            lls.addView(espacio);

            sv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sv.addView(lls);
            ll.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
            ll.addView(sv);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
            dataAdapter.add("Forzar modo oscuro");
            dataAdapter.add("Forzar modo claro");
            dataAdapter.add("Predeterminado sistema");

            droplis.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            droplis.setAdapter(dataAdapter);
            // A Spinner also reports the selection it first shows. Since themeIndex holds that
            // position, the first report only rewrites the same value and does not recreate.
            droplis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                    if(droplis.getSelectedItem()==null){return;}
                    switch (position){
                        case 0:
                            saveFile("dark","temausado.bin");
                            break;
                        case 1:
                            saveFile("light","temausado.bin");
                            break;
                        case 2:
                            saveFile("default","temausado.bin");
                            break;
                        default:
                            saveFile("default","temausado.bin");

                    }

                    ThemeManager.loadThemePreference(getApplicationContext());
                    if(themeIndex!=position) {
                        ThemeManager.applyNoActionTheme(MainSeleccionTren.this);
                        saveFile("falso","primerav6");
                        recreate();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent){
                }
            });
            //selecciono la opcion guardada en el archivo
            String ta=readFile("temausado.bin","default");
            // Maps the saved value back to a position: "dark" 0, "light" 1, "default" or a missing
            // file 2. Any other text leaves the Spinner on its first item.
            if(ta.equals("default")){
                droplis.setSelection(2);
            }
            if(ta.equals("dark")){
                droplis.setSelection(0);
            }
            if(ta.equals("light")){
                droplis.setSelection(1);
            }
            themeIndex=droplis.getSelectedItemPosition();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Agregamos el modo oscuro a la APP!");
            alertDialog.setView(ll);
            alertDialog.setCancelable(false).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only this button marks the dialog as seen.
                    saveFile("verdadero","primerav6");

                }
            });
            alertDialog.create().show();
        }catch(Exception e){
        }
    }

    /**
     * Replaces the whole file with the text's bytes in the platform default charset, with no line
     * break, which readFile returns as its one line. Errors are printed and otherwise ignored.
     */
    public void saveFile(String texto ,String direccion){
        try {
            FileOutputStream fOut = openFileOutput(direccion, MODE_PRIVATE);
            fOut.write(texto.getBytes());
            fOut.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles drawer items, then always unchecks the item and closes the drawer; nav_camera
     * triggers no action.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id1 = item.getItemId();
        if (id1 == R.id.nav_camera) {
        } else if (id1 == R.id.nav_gallery) {
            Intent i = new Intent(MainSeleccionTren.this, Noticias.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id1 == R.id.nav_slideshow) {
            // Favorites mode uses -2 in slot 0, the same value the Favoritos row writes through
            // onClick.
            SelRamal.selection[0] = -2;
            SelRamal.selection[1] = -2;
            Intent i = new Intent(MainSeleccionTren.this, SelEst.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id1 == R.id.nav_manage) {
            infoBtnClick(null);
        } else if (id1 == R.id.nav_share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "Mira esta app!\nVas a poder ver el estado en vivo del transporte publico argentino\n\nDescargala de aqui: https://enlace.example/app");

            startActivity(Intent.createChooser(i, "Compartir Aplicacion"));
        } else if (id1 == R.id.nav_conf) {
            settingBtnClick(null);
        } else if (id1 == R.id.instangram) {
            // The intent is first limited to one app package. existeintent checks that some
            // activity can handle it, and otherwise the same URL goes to any handler.
            Uri uri = Uri.parse("http://instagram.com/_u/cuenta.ejemplo");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            likeIng.setPackage("com.instagram.android");

            if (existeintent(getApplicationContext(),likeIng)) {
                startActivity(likeIng);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/cuenta.ejemplo")));
            }
            //abrir el link de instangram
        } else if (id1 == R.id.sugere) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

            emailIntent.setData(Uri.parse("mailto: contacto@soporte.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sugerencias ARTRA");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Ingrese Linea, Ramal y estacion si usted considera necesario.");
            startActivity(Intent.createChooser(emailIntent, "Contactarse"));
        }else if(id1==R.id.call){
            Intent callint=new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0800-222-8736", null));
            startActivity(callint);
        }
        //arreglo para que no quede seleccionado
        item.setChecked(false);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Finds the nearest station by a linear scan of SelEst.stationData, which stops at the first
     * row whose id column contains "-1". Slot 0 of the small arrays keeps the best station so far
     * and slot 1 the row being checked, and the two swap when the current row is closer. The
     * columns used are 0 id, 1 name, 2 latitude, 3 longitude and an optional fifth column "BN".
     */
    public void realizar_estacionmasc(double lati,double longi){
        String[][] estcercana=new String[2][2];

        // Both start at 10^12 meters, larger than any real distance, so the first station always
        // becomes the best.
        float []dist={1000000000000f,1000000000000f};
        float []lat={1000000000000f,0};
        float []longi1={1000000000000f,0};
        int w=0;
        while(!SelEst.stationData[w][0].contains("-1")){
            try {
                lat[1] = Float.parseFloat(SelEst.stationData[w][2]);
                longi1[1] = Float.parseFloat(SelEst.stationData[w][3]);

                Location locA = new Location("punto A");
                locA.setLatitude(lat[1]);
                locA.setLongitude(longi1[1]);

                Location locB = new Location("punto B");
                locB.setLatitude(lati);
                locB.setLongitude(longi);
                // distanceTo returns meters.
                dist[1] = locA.distanceTo(locB);
                estcercana[1][0] = SelEst.stationData[w][0];
                estcercana[1][1] = SelEst.stationData[w][1];
                if (SelEst.stationData[w].length >= 5) {
                    if (SelEst.stationData[w][4].equals("BN")) {
                        estcercana[1][1] += "BN";
                    }
                }
                // Example: the best so far is 800 m and this row is 350 m, so the rows swap and
                // 350 m becomes the value to beat.
                if (dist[0] > dist[1]) {

                    for (int n = 0; n < 2; n++) {
                        String temporal = estcercana[0][n];
                        estcercana[0][n] = estcercana[1][n];
                        estcercana[1][n] = temporal;
                    }
                    float temporal = dist[0];
                    dist[0] = dist[1];
                    dist[1] = temporal;
                }

                w++;
            }catch (Exception e){e.printStackTrace();}
        }
        if(vatren!=null) {
            ((TextView) vatren.findViewById(R.id.estCercanaTXT)).setText(estcercana[0][1].replace("BN", ""));
            // The numeric id is stored, with the "BN" mark of a Belgrano Norte station. click14
            // parses it back when the nearest-station card is tapped.
            selectedStation = "" + Integer.parseInt(estcercana[0][0]) + (estcercana[0][1].endsWith("BN") ? "BN" : "");
            vatren.findViewById(R.id.estCercanafram).setVisibility(View.VISIBLE);
            vatren.findViewById(R.id.estCercana).setVisibility(View.VISIBLE);
        }
    }

    /*
    This part contains all the click listener for XML interaction.
     */
    public void click0(View v) {
        // click0 to click7 are layout click handlers that pass their own digit to ramalSelecter as
        // the line index.
        ramalSelecter(0);
    }

    public void click1(View v) {
        ramalSelecter(1);
    }

    public void click10(View v) {
        // Sets both slots to -4 before opening the alarm screen, the same value the bus screens
        // use.
        SelRamal.selection[0] = -4;
        SelRamal.selection[1] = -4;
        Intent i = new Intent(MainSeleccionTren.this, alarmView.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void click11(View v) {
        SelRamal.selection[0] = -4;
        SelRamal.selection[1] = -4;
        Intent i = new Intent(MainSeleccionTren.this, paradas_cercanas_colectivo.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void click12(View v) {
        SelRamal.selection[0] = -4;
        SelRamal.selection[1] = -4;
        Intent i = new Intent(MainSeleccionTren.this, mapa_bondi.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void click13(View v) {

        // Opens SelEst with fixed slot values 7 and 61; 61 is also the line click14 uses for a
        // "BN" station.
        SelRamal.selection[0] = 7;
        SelRamal.selection[1] = 61;
        Intent i=new Intent(MainSeleccionTren.this,SelEst.class);

        startActivity(i);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void click14(View v) {
        try {
            String s = selectedStation;
            int line = 0;
            if (s.contains("BN")) {
                line = 61;
                s = s.replace("BN", "");
            }
            int selected = Integer.parseInt(s);
            if (selected == -1000 || selected == -55) {
                return;
            }
            SelRamal.selection[3] = 0;
            SelRamal.selection[2] = selected;
            SelRamal.selection[0] = 0;
            SelRamal.selection[1] = line;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Navigation errors after the slots are set are swallowed.
        try{estClick(null);}catch (Exception e){}

    }

    public void click2(View v) {
        ramalSelecter(2);
    }

    public void click3(View v) {
        ramalSelecter(3);
    }

    public void click4(View v) {
        ramalSelecter(4);
    }

    public void click5(View v) {
        ramalSelecter(5);
    }

    public void click6(View v) {
        ramalSelecter(6);
    }

    public void click7(View v) {
        ramalSelecter(7);
    }

    public void click8(View v) {
        // Slot 0 is set to -1; while it stays -1, LoadDataTask skips its fetch.
        SelRamal.selection[0] = -1;
        SelRamal.selection[1] = 0;
        Intent i = new Intent(MainSeleccionTren.this, SelEst.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void click9(View v) {
        // -2 in slot 0 has the same effect on LoadDataTask as -1.
        SelRamal.selection[0] = -2;
        SelRamal.selection[1] = 0;
        Intent i = new Intent(MainSeleccionTren.this, SelEst.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void compartir_app(View v) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, "Mira esta app!\nVas a poder ver los Trenes, Subtes y colectivos en vivo y con sus alertas en vivo!\n\nDescargala de aqui: https://enlace.example/app");

        startActivity(Intent.createChooser(i, "Compartir Aplicacion"));
    }
    //This function adds the search result from the seach bar active
    public void addsearch(String name,Boolean pri,int tago,boolean withicon) {
        // Appends one search result row to LLaRamal1. Rows are built with the application context,
        // but theme colors come from this activity. The integer tag is either a station id plus 20
        // or -1000 for the empty-result row, and onClick tells them apart by that range. pri adds
        // a divider above the row, so callers pass false for the first.
        final Context context = getApplicationContext();
        LinearLayout ll = findViewById(R.id.LLaRamal1);
        FrameLayout main = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(50),17);
        params.leftMargin=dpToPx(7);
        params.rightMargin=dpToPx(7);
        main.setLayoutParams(params);
        main.setBackground(getResources().getDrawable(ThemeManager.getThemeResourceId(context,R.attr.mybutton)));

        View v1=new View(context);
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(MATCH_PARENT,dpToPx(2));
        param.leftMargin=dpToPx(20);
        param.rightMargin=dpToPx(20);
        param.bottomMargin=dpToPx(5);
        param.topMargin=dpToPx(5);
        v1.setLayoutParams(param);
        v1.setBackgroundColor(ThemeManager.getThemeColor(this, R.attr.linea_view)); // Sets the color of the divider

        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        Drawable icon=getResources().getDrawable(R.drawable.estacion_tren_128);
        ImageView icono=new ImageView(context);
        RelativeLayout.LayoutParams paramIcono=new RelativeLayout.LayoutParams(dpToPx(80),MATCH_PARENT);
        paramIcono.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        icono.setLayoutParams(paramIcono);
        icono.setImageAlpha(178);
        icono.setImageDrawable(icon);
        icono.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icono.setId(View.generateViewId());

        TextView nombre = new TextView(context);
        RelativeLayout.LayoutParams paramnombrex = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        paramnombrex.addRule(RelativeLayout.CENTER_VERTICAL);
        if(!withicon) {

            paramnombrex.leftMargin=dpToPx(20);
        }
        paramnombrex.addRule(RelativeLayout.RIGHT_OF);
        paramnombrex.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        paramnombrex.addRule(RelativeLayout.RIGHT_OF, icono.getId());
        paramnombrex.addRule(RelativeLayout.ALIGN_BASELINE, icono.getId());
        nombre.setLayoutParams(paramnombrex);
        nombre.setText(name);
        nombre.setTextColor(ThemeManager.getThemeColor(this, R.attr.primaryText));

        nombre.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

        ImageView arrow = new ImageView(context);
        FrameLayout.LayoutParams paramImgArrow = new FrameLayout.LayoutParams(WRAP_CONTENT, dpToPx(30));
        paramImgArrow.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        arrow.setLayoutParams(paramImgArrow);
        arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
        arrow.setImageAlpha(178);
        arrow.setBackground(null);

        Button button = new Button(context);
        button.setLayoutParams(new  FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        button.setOnClickListener(this);
        button.setBackground(null);
        button.setTag(tago);
        button.setBackground(getResources().getDrawable(R.drawable.button));

        if(pri)ll.addView(v1);
        if(withicon) rl.addView(icono);
        rl.addView(nombre);

        main.addView(button);
        if(withicon) main.addView(arrow);
        main.addView(rl);

        ll.addView(main);
    }
    /*
    Function to covert dp to pixel
     */
    public int dpToPx(int dp) {

        // Same rounding as toPixel, using the application context's display density.
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5f);

    }

    public void mapa_colectivos_main(View v){
        // Same as click12.
        SelRamal.selection[0] = -4;
        SelRamal.selection[1] = -4;
        Intent i = new Intent(MainSeleccionTren.this, mapa_bondi.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Back first closes an open drawer, then collapses an active search and shows the pager again,
     * and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {

        // Closing the drawer consumes the press.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer != null) {

            if (drawer.isDrawerOpen(Gravity.START)){
                drawer.closeDrawer(Gravity.START);
                return;
            }
        }
        if(searchView!=null) {
            if (!searchView.isIconified() && isSearching) {
                isSearching = false;
                lastSearchQuery = "";
                searchView.setQuery("", false);
                searchView.setIconified(true);
                findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Tags come in two types. String tags are "Linea U", "serv<n>" from service rows, or "pes2<n>"
     * from subway and shortcut rows. Integer tags from search results make the String cast below
     * throw ClassCastException, so the catch branch is where they are handled.
     */
    @Override
    public void onClick(View v) {


        try{
            // "Linea U" sets slots 3 and 1 to 71 and opens the train location screen. Its tag
            // contains neither marker, so the next block does nothing more.
            if(v.getTag().equals("Linea U")){
                SelRamal.selection[3]=71;
                SelRamal.selection[1]=71;
                openTrenLocation();
            }
        }catch (Exception e){}

        try {
            String dat = (String) v.getTag();
            // For example, "serv7" becomes the extra servicio=7.
            if (dat.contains("serv")) {
                dat = dat.replace("serv", "");

                Intent i = new Intent(MainSeleccionTren.this, ba_servicios_mapa.class);
                i.putExtra("servicio", Integer.parseInt(dat));

                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (dat.contains("pes2")) {
                // Non-negative numbers are subway lines: "pes210003" puts 10003 in slots 1 and 3,
                // with slot 0 at 0. Negative numbers are shortcuts: -2 and -9 open SelEst with
                // that value in slot 0, -4 opens nearby bus stops and -6 the bus map; other
                // negatives do nothing.
                int ts = Integer.parseInt(dat.replace("pes2", ""));
                if (ts >= 0) {

                    SelRamal.selection[0] = 0;
                    SelRamal.selection[1] = ts;
                    SelRamal.selection[3] = ts;
                    stationSelecter();

                } else {
                    if (ts == -2 || ts == -9) {
                        SelRamal.selection[0] = ts;
                        Intent i = new Intent(MainSeleccionTren.this, SelEst.class);

                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    if (ts == -4) {
                        SelRamal.selection[0] = -4;
                        SelRamal.selection[1] = -4;
                        Intent i = new Intent(MainSeleccionTren.this, paradas_cercanas_colectivo.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    if (ts == -6) {
                        SelRamal.selection[0] = -4;
                        SelRamal.selection[1] = -4;
                        Intent i = new Intent(MainSeleccionTren.this, mapa_bondi.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        }catch (Exception e){
            // Integer tags come from the search results (station id + 20, -1000 for the "no result" row)
            if ((Integer) v.getTag() > 19 || (Integer) v.getTag() == -1000) {

                // Example: tag 145 opens station 125, set in slot 2 with slot 1 at -2. The -1000
                // row does nothing.
                if ((Integer) v.getTag() != -1000) {
                    int stationId = (Integer) v.getTag() - 20;
                    SelRamal.selection[1] = -2;
                    SelRamal.selection[2] = stationId;

                    estClick(null);
                }

            } else {
                // Any other integer is used directly as the line in slots 1 and 3.
                SelRamal.selection[1] = (Integer) v.getTag();
                SelRamal.selection[3] = (Integer) v.getTag();
                stationSelecter();
            }
       }
    }
    /*
    This is the oncreate function
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bus data loading, the static instance and host resolution run before super.onCreate. A
        // saved bundle restores SelRamal.selection from the "datos" key written in
        // onSaveInstanceState.
        mapa_bondi.loadBusList(getApplicationContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        instance = this;

        TransitFetcher.resolveHost();

        if (savedInstanceState != null)
        {

            //restore the saved selection
            SelRamal.selection = savedInstanceState.getIntArray("datos");

            TransitFetcher.resolveHost();
        }



        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_main_seleccion_tren);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Banner ad
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //primera vez que se usa la app
        if (!readFile("ins","o").equals("verdadero")) {

            // On first run "ins" and "primerav3" are both set to "verdadero"; readFile returns its
            // default "o" when the file is missing.
            saveFile("verdadero","ins");

            saveFile("verdadero", "primerav3");
        }



        try {
            Context context;
            context = getApplicationContext();
            int ver = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            String verLog = "onCreate: ver" + ver;

            // Only one startup dialog is shown: the theme chooser while primerav6 is not
            // "verdadero"; else a forced update when the stored "bloq" exceeds the installed
            // version code; else an optional update when "ver" does. A non-numeric "bloq" or "ver"
            // throws and skips the rest of this block, including the launch counter.
            if (!readFile("primerav6","o").equals("verdadero")) {
                saveFile("verdadero","primerav6");
                theme_selector();
            } else if (Integer.parseInt(readFile("bloq","0")) > ver) {

                // Both buttons of this dialog finish the activity, and it cannot be dismissed any
                // other way.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Lamentamos informarle que la aplicación no es mas compatible, deberá actualizar la aplicación.\n\nAnte cualquier problema contactenos a contacto@soporte.example").setTitle("Actualize la aplicación").setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tra.developers.argentina.transportepublicoargentina"));
                        startActivity(i);
                        finish();
                    }
                });
                alert.setCancelable(false);
                alert.create();
                alert.show();


            } else if (Integer.parseInt(readFile("ver","0")) > ver) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setMessage("Por favor considere actualizar ya que podria dejar de funcionar la aplicación debido al programa de mejoras constantes que tenemos para que usted pueda disponer de una mejor experiencia.\n\n Ante cualquier problema contactenos a contacto@soporte.example.").setTitle("Actualize la aplicación").setNegativeButton("No actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tra.developers.argentina.transportepublicoargentina"));
                        startActivity(i);
                    }
                });
                alert.setCancelable(false);
                alert.create();
                alert.show();


            }

            // contaOp counts launches. The rating prompt appears only when it reads exactly "20"
            // or "100" and "califico" is not "ok". Example: "19" takes the last branch and becomes
            // "20"; the next launch shows the prompt and writes "21". Every path increments the
            // counter once.
            if (readFile("contaOp", "0").equals("100") || readFile("contaOp", "0").equals("20")) {
                if (!readFile("califico","0").equals("ok")) {
                    saveFile(""+(Integer.parseInt(readFile("contaOp","0"))+1),"contaOp");
                    AlertDialog.Builder alert=new AlertDialog.Builder(MainSeleccionTren.this);
                    alert.setMessage("Le invitamos si usted desea a calificar nuestra app, por favor haga click \"Calificar\" para calificarla.").setTitle("Calificar app").setPositiveButton("Calificar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Rating writes "ok", so the prompt is also skipped at 100.
                            saveFile("ok","califico");
                            calificar(getApplicationContext());

                        }
                    }).setNegativeButton("No calificar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.setCancelable(false);
                    alert.create();
                    alert.show();

                }
                else {
                    int contopmen=0;
                    try {
                        contopmen=Integer.parseInt(readFile("contaOp","0"));
                    } catch (Exception e) {
                   }
                    saveFile(""+(contopmen+1),"contaOp");
                }
            }else{
                int contopmen=0;
                try {
                    contopmen=Integer.parseInt(readFile("contaOp","0"));
                } catch (Exception e) {
                }
                saveFile(""+(contopmen+1),"contaOp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The task only cancels its own timer after 50 ms, which ends the timer's background
        // thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        };
        timer.schedule(task, 50);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Madapter supplies the five fragments and their titles; setupWithViewPager builds one tab
        // per page from those titles.
        PagerAdapter adapter = new Madapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        try {
            // Selected tabs use the accent color and the others the theme's primary text color; a
            // failure here only loses the coloring.
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent));
            tabLayout.setTabTextColors(ThemeManager.getThemeColor(getApplicationContext(), R.attr.primaryText), getResources().getColor(R.color.colorAccent));
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        lastSearchQuery = "";
        getMenuInflater().inflate(R.menu.main_seleccion_tren, menu);
        // The result cache gets one row per station row, filled with empty strings; an empty first
        // column marks where the cached list ends.
        stationSearchResults = new String[SelEst.stationData.length][3];
        for (int x = 0; x < stationSearchResults.length; x++) {
            stationSearchResults[x][0] = "";
            stationSearchResults[x][1] = "";
            stationSearchResults[x][2] = "";
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Expands the search field at once but drops focus so the keyboard does not open on start.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        isSearching=false;
        searchView.setQueryHint("Escriba su estación");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // isSearching lets back collapse the search once the user has typed.
                isSearching=true;
                final int maxResults=20;/*TOTAL NUMBER OF POSSIBLE RESULTS*/
                // The query is lowercased, stripped of accents and split on spaces, then the empty
                // tokens from repeated or leading spaces are removed. Example: " san  mar" splits
                // into ["", "san", "", "mar"] and becomes ["san", "mar"].
                String queryLowAcc = removeAccents(newText.toLowerCase());
                String[] search = queryLowAcc.split(" ");
                int emptiesSearch = 0;
                for (String tr : search) {
                    if (tr.equals("")) {
                        emptiesSearch++;
                    }
                }
                String modSearches[] = new String[search.length - emptiesSearch];
                int x = 0;
                for (int n = 0; n < modSearches.length; n++) {
                    while (x < search.length) {
                        if (!search[x].equals("")) {
                            break;
                        }
                        x++;
                    }
                    if (x < search.length) {
                        modSearches[n] = search[x];
                    } else {
                        break;
                    }
                    x++;
                }
                search = modSearches.clone();
                // At most 20 rows are shown, but every match is still written to the cache.
                String[] result = new String[maxResults];
                int[] stationID = new int[maxResults];
                Arrays.fill(result, "");
                // An empty query hides the results and shows the tabs again; the cache is left as
                // it was.
                if (newText.equals("")) {

                    LinearLayout sli = findViewById(R.id.linearEstacionesm);
                    findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
                    sli.setVisibility(View.GONE);
                } else {
                    // a longer one-word query only filters the previous results; another word can
                    // add matches, so it scans again
                    if (lastSearchQuery.length() < newText.length() && (newText.replace(" ", "").length() > 1) && search.length == 1) {
                        // The filter path needs a query longer than the last one, at least two
                        // non-space characters and a single word. For example, going from "con" to
                        // "cons" filters, while going from "con" to "con t" rescans.
                        int recoles = 0;
                        int recolesPrimerFor = 0;
                        // The cache ends at its first empty name. Matches are compacted to its
                        // front in place; the write position never passes the read position, so no
                        // unread entry is overwritten.
                        for (int index = 0; (!stationSearchResults[index][0].equals("")); index++) {
                            String nombre = stationSearchResults[index][0];
                            String[] nombreMod = nombre.split(" ");
                            boolean found = false;
                            for (String searchSpecific : search) {
                                for (String nmSpecific : nombreMod) {
                                    if (nmSpecific.startsWith(searchSpecific)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                            if (found) {
                                if (recolesPrimerFor < maxResults) {
                                    // Column 2 of the cache is the stationData row, so the shown
                                    // name is the original, accented one rather than the
                                    // normalized cache text.
                                    result[recolesPrimerFor] = SelEst.stationData[Integer.parseInt(stationSearchResults[index][2])][1];
                                    stationID[recolesPrimerFor] = Integer.parseInt(stationSearchResults[index][1]);
                                    recolesPrimerFor++;
                                }
                                stationSearchResults[recoles][0] = nombre;
                                stationSearchResults[recoles][1] = stationSearchResults[index][1];
                                stationSearchResults[recoles][2] = stationSearchResults[index][2];
                                recoles++;
                            }
                        }
                        // The new end marker cuts off stale entries beyond the last match.
                        stationSearchResults[recoles][0] = "";
                        stationSearchResults[recoles][1] = "";
                        if (recolesPrimerFor > 0) {
                            LinearLayout sli = findViewById(R.id.slide_1_main_x);
                            sli.setVisibility(View.VISIBLE);
                            sli = findViewById(R.id.LLaRamal1);
                            sli.removeAllViews();
                            for (int r = 0; r < recolesPrimerFor; r++) {
                                // The first row gets no divider, and each tag is the station id
                                // plus 20.
                                addsearch(result[r], (r == 0 ? false : true), stationID[r] + 20, true);
                            }

                        } else {

                            LinearLayout sli = findViewById(R.id.linearEstacionesm);
                            sli.setVisibility(View.VISIBLE);
                            findViewById(R.id.viewpager).setVisibility(View.GONE);
                            sli = findViewById(R.id.slide_1_main_x);
                            sli.setVisibility(View.VISIBLE);
                            sli = findViewById(R.id.LLaRamal1);
                            sli.removeAllViews();
                            // The -1000 tag marks this row so onClick ignores it.
                            addsearch("No se encontraron estaciones", false, -1000,false);
                        }

                    } else {
                        int recoles = 0;
                        int recolesPrimerFor = 0;
                        // The full scan stops at the row whose name column is "-1". A row matches
                        // when any query word is a prefix of any word of the station name or of
                        // its seventh column; for example "cen" matches "Plaza Central" but "tral"
                        // does not.
                        for (int index = 0; (!SelEst.stationData[index][1].equals("-1")); index++) {
                            String nombre = removeAccents(SelEst.stationData[index][1]).toLowerCase();

                            try {
                                // Rows with fewer than seven columns throw here, and the catch
                                // keeps just the name.
                                nombre = removeAccents((nombre + " " + SelEst.stationData[index][6]).toLowerCase());
                            } catch (Exception e) {
                            }

                            String[] nombreMod = nombre.split(" ");
                            boolean found = false;
                            for (String searchSpecific : search) {
                                for (String nmSpecific : nombreMod) {
                                    if (nmSpecific.startsWith(searchSpecific)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }

                            }
                            if (found) {
                                if (recolesPrimerFor < maxResults) {
                                    result[recolesPrimerFor] = SelEst.stationData[index][1];
                                    stationID[recolesPrimerFor] = Integer.parseInt(SelEst.stationData[index][0]);
                                    recolesPrimerFor++;
                                }
                                // Each match caches its normalized text, its id and its row index
                                // for later filtering.
                                stationSearchResults[recoles][0] = nombre;
                                stationSearchResults[recoles][1] = SelEst.stationData[index][0];
                                stationSearchResults[recoles][2] = (index) + "";
                                recoles++;

                            }
                        }
                        stationSearchResults[recoles][0] = "";
                        stationSearchResults[recoles][1] = "";
                        if (recolesPrimerFor > 0) {
                            LinearLayout sli = findViewById(R.id.linearEstacionesm);
                            sli.setVisibility(View.VISIBLE);
                            findViewById(R.id.viewpager).setVisibility(View.GONE);
                            sli = findViewById(R.id.slide_1_main_x);
                            sli.setVisibility(View.VISIBLE);
                            sli = findViewById(R.id.LLaRamal1);
                            sli.removeAllViews();
                            for (int r = 0; r < recolesPrimerFor; r++) {
                                addsearch(result[r], (r == 0 ? false : true), stationID[r] + 20, true);
                            }

                        } else {
                            LinearLayout sli = findViewById(R.id.linearEstacionesm);
                            sli.setVisibility(View.VISIBLE);
                            findViewById(R.id.viewpager).setVisibility(View.GONE);
                            sli = findViewById(R.id.slide_1_main_x);
                            sli.setVisibility(View.VISIBLE);
                            sli = findViewById(R.id.LLaRamal1);
                            sli.removeAllViews();
                            addsearch("No se encontraron estaciones", false, -1000,false);
                        }
                    }

                }
                // Stored after every change, including an empty one, so the next call compares
                // against it.
                lastSearchQuery = newText;
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            settingBtnClick(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // Stops polling: with running false, a pending Runnable and LoadDataTask's retries start
        // nothing new, and the fetcher's outstanding requests are cancelled.
        running = false;
        TransitFetcher.cancelAll();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 20 is the one pedirpermisos_location requests with.
        switch (requestCode) {
            case 20:
                {

                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    instance=this;
                    if(vatren!=null) {
                        cargarlocalizacion(getApplicationContext());
                    }
                }else{
                    //si no esta disponible  esconder el estacionCercana
                    if(vatren!=null) {
                        vatren.findViewById(R.id.estCercanafram).setVisibility(View.GONE);
                        vatren.findViewById(R.id.estCercana).setVisibility(View.GONE);

                    }
                }
                return;
            }
        }
    }


    @Override
    protected void onResume() {
        // Each resume reloads shared data, reapplies the theme, refreshes the nearest station,
        // replays a pending share, renders the cached alerts and then starts the polling Runnable.
        new ResourceLoader.LoadDataTask().execute(getApplicationContext());
        String temaAnterior=ThemeManager.getThemeName(this);
        ThemeManager.loadThemePreference(this);
        // The theme name is captured before the preference is reloaded; if the saved choice
        // changed while away, the activity is recreated with it.
        if(ThemeManager.themeRes==R.style.DarkTheme){
            setTheme(R.style.noActionDark);
        }else{
            setTheme(R.style.noActionLight);
        }
        if(!temaAnterior.equals(ThemeManager.getThemeName(this))){
            recreate();
        }
        ThemeManager.applyNoActionTheme(this);
                try {
            if (vatren != null) {
                cargarlocalizacion(getApplicationContext());
            }

        }catch (Exception e){e.printStackTrace();}

        //Verifico si el intento anterior de compartir ya esta hecho
        if(SplashScreenActivity.shareSent){
            // A pending share from SplashScreenActivity opens the chooser once and clears its
            // flag.
            Intent i= new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT,SplashScreenActivity.sharedText);

            startActivity(Intent.createChooser(i,"Compartir Aplicacion"));
            SplashScreenActivity.shareSent=false;
        }
        // Slot 3 is reset on every return to this screen.
        SelRamal.selection[3]=0;

        instance = this;
        // running must be true before the Runnable runs, or it starts no fetch.
        running = true;
        // The cached alertsJS is rendered right away, so the screen is filled before the first
        // fetch finishes.
        load_nativo_TREN();
        load_nativo_SUBTE(getApplicationContext());
        loadalerts();
        // On its first run the Runnable stores itself in handlerTask for later retries. A
        // successful fetch renders and does not repost, so polling continues, every 60 ms, only
        // while fetches come back empty, and starts again at the next resume.
        Runnable tarea = new Runnable() {
            @Override
            public void run() {
                handlerTask = this;
                if (running) {
                    new LoadDataTask().execute();
                }
            }
        };
        handler.postDelayed(tarea, 5);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        outState.putIntArray("datos", SelRamal.selection);

        super.onSaveInstanceState(outState);
    }


    /*This adapter gives the five tabs of the home screen*/
    public static class Madapter extends FragmentPagerAdapter {
        public Madapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Five pages; getItem and getPageTitle must cover the same positions.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 4, and any position past it, returns the alerts tab.
            switch (position) {
                case 0:
                    return new TrenFragment();
                case 1:
                    return new SubtesFragment();
                case 2:
                    return new ColectivosFragment();
                case 3:
                    return new ServiciosFragment();
                default:
                    return new AlertasFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by position in the same order as getItem.
            return new String[]{"Trenes", "Subtes", "Colectivos", "Servicios", "Alertas"}[position];
        }
    }

    /*This class loads the alerts from the server*/
    public class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            // Perform task

            if (SelRamal.selection[0] != -2 && SelRamal.selection[0] != -1) {
                // Fetching is skipped while slot 0 is -1 or -2, the values click8, click9 and the
                // favorites paths set.
                if (running) {
                    String resultadoServer = "";
                    int contador = 0;
                    try {
                        // Up to six attempts: contador is checked before each increment, so the
                        // values 0 to 5 each allow one more fetch. An empty result is the retry
                        // signal.
                        while (resultadoServer.equals("") && contador <= 5) {
                            contador++;
                            if (running) {
                                resultadoServer = TransitFetcher.fetch("/tren/no/todo_entrada", 9090, getApplicationContext());
                            }
                        }
                        // This runs on the background thread. alertsJS is replaced even when every
                        // attempt came back empty, which makes onPostExecute retry.
                        alertsJS = resultadoServer;
                    } catch (Exception e) {
                    }

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, where views can be changed. An empty result
            // reposts the polling Runnable after 60 ms while running; data triggers a full redraw.
            if (alertsJS.equals("")) {
               if (running) {
                    handler.postDelayed(handlerTask, 60);
                }
            } else {
                load_nativo_TREN();
                load_nativo_SUBTE(getApplicationContext());
                loadalerts();
            }

            super.onPostExecute(result);
        }
    }

    public void paradas_cercanas_main_bondi(View v){
        // Same as click11.
        SelRamal.selection[0]=-4;
        SelRamal.selection[1]=-4;
        Intent i=new Intent(MainSeleccionTren.this,paradas_cercanas_colectivo.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    public void paradas_favoritas_main_bondi(View v){
        // Only slot 0 is set, to the favorites value -2, which also pauses LoadDataTask's fetch.
        SelRamal.selection[0]=-2;
        Intent i=new Intent(MainSeleccionTren.this,SelEst.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }


    /**
     * Opens trenloc with the "interior" extra set; onClick calls it for the "Linea U" tag.
     */
    public void openTrenLocation(){
        Intent i=new Intent(MainSeleccionTren.this,trenloc.class);
        i.putExtra("interior",true);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

}
