/*
 * Lists the branches (ramales) of the currently selected train or subway line as tappable rows and
 * colors each row from the alerts JSON in MainSeleccionTren.alertsJS. loadRamales filters the
 * static ramalTable by the prefix for the line index in selection[0] and builds each row through
 * addRamalRow, whose button stores the branch code as its tag. onClick copies that code into the
 * shared static selection array and opens SelEst. onResume starts a DataFetchTask that refills
 * alertsJS, and the task rebuilds the list on success or reposts itself while the answer stays
 * empty and the activity is resumed. The navigation drawer items open other screens or external
 * apps through intents.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The activity is both the drawer listener and the click listener for every branch row, so onClick
 * must tell rows apart only by the Integer tag set in addRamalRow.
 */
public class SelRamal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

  /**
   * Holds the delayed runnable posted from onResume. That runnable stores itself here before
   * starting the first fetch, so onPostExecute can repost the same runnable to retry.
   */
  public static Runnable retryTask;

  /**
   * Indexed by the line number in selection[0]. loadRamales keeps a ramalTable row when its third
   * column contains the entry at that index, and strips the entry from the shown name.
   */
  public static final String[] linePrefixes = {"Roca / ","Sarmiento / ","San Martín / ","Mitre / ","Belgrano Sur / ","Tren de la Costa / ","Trenes del Interior / ","Subtes y Premetro / "};
  /**
   * Columns are numeric code, short name, full label starting with a line prefix, and a category
   * ("1", "2" or "3") that the subway rows lack. Scanning stops at the final row whose code is
   * "-1000", so new rows must go before it.
   */
  public static final String[][] ramalTable = {
  {"1","Sarmiento","Sarmiento / Once - Moreno","2"},
    {"5","Mitre","Mitre / Retiro - Tigre","2"},
    {"7","Mitre","Mitre / Retiro - Mitre","2"},
    {"9","Mitre","Mitre / Retiro - J.L. Suárez","2"},
    {"11","Roca","Roca / Plaza Constitución - La Plata","2"},
    {"13","Roca","Roca / Plaza Constitución - Bosques (Q)","2"},
    {"15","Roca","Roca / Plaza Constitución - Bosques (T)","2"},
    {"17","Roca","Roca / Plaza Constitución - Alejandro Korn","2"},
    {"19","Roca","Roca / Plaza Constitución - Ezeiza","2"},
    {"21","Belgrano Sur","Belgrano Sur / Buenos Aires - M.C.G. Belgrano","2"},
    {"25","Belgrano Sur","Belgrano Sur / Buenos Aires - Gonzalez Catán","2"},
    {"27","Roca","Roca / Temperley - Haedo","2"},
    {"29","Roca","Roca / Bosques - Gutierrez","2"},
    {"33","Mitre","Mitre / Victoria - Capilla del Señor","2"},
    {"35","Mitre","Mitre / Villa Ballester - Zarate","2"},
    {"37","Roca","Roca / Ezeiza - Cañuelas","2"},
    {"39","Roca","Roca / La Plata - Policlínico","2"},
    {"41","Linea Mitre","Tren de la Costa / Maipú - Delta","2"},
    {"43","Roca","Roca / Constitución - Cañuelas (Diferencial)","2"},
    {"49","Roca","Roca / Cañuelas - Monte","2"},
    {"51","Sarmiento","Sarmiento / Moreno - Mercedes","2"},
    {"53","Sarmiento","Sarmiento / Merlo - Lobos","2"},
    {"55","Roca","Roca / Cañuelas - Lobos","2"},
    {"57","Roca","Roca / Alejandro Korn - Chascomus","2"},
    {"61","Belgrano Norte","Belgrano Norte / Retiro - Villa Rosa","1"},
    {"63","Belgrano Sur","Belgrano Sur / Apeadero Km 12 - Libertad","2"},
    {"65","San Martin","San Martín / Retiro (LSM) - Cabred","2"},
    {"67","Belgrano Sur","Belgrano Sur / Gonzalez Catán - 20 de Junio","2"},


{"101","Regionales","Trenes del Interior / Constitución - Mar del Plata","3"},
{"181","Regionales","Trenes del Interior / Constitución - Bahia Blanca","3"},
{"141","Regionales","Trenes del Interior / Retiro - Rosario","3"},
{"151","Regionales","Trenes del Interior / Retiro - Córdoba","3"},
{"171","Regionales","Trenes del Interior / Retiro - Tucumán","3"},
{"515","Regionales","Trenes del Interior / Córdoba - Villa Maria","3"},
{"519","Regionales","Trenes del Interior / Paraná - Colonia Avellaneda (Entre Rios)","3"},
{"111","Regionales","Trenes del Interior / Once - Bragado (BA)","3"},
{"501","Regionales","Trenes del Interior / Alta Córdoba - Cosquín","3"},
{"505","Regionales","Trenes del Interior / P. Tirol - P. Vilelas (Chaco)","3"},
{"509","Regionales","Trenes del Interior / Sáenz Peña - Chorotis (Chaco)","3"},
{"507","Regionales","Trenes del Interior / Cacuí - Los amores (Chaco)","3"},
{"503","Regionales","Trenes del Interior / Güemez - Salta","3"},
{"517","Regionales","Trenes del Interior / Neuquén - Cipolletti","3"},
{"131","Regionales","Trenes del Interior / Retiro - Junín (BA)","3"},
{"521","Regionales","Trenes del Interior / Posadas - Encarnación","3"},

{"10000","Linea A","Subtes y Premetro / San Pedrito - Plaza de Mayo"},
{"10001","Linea B","Subtes y Premetro / Juan Manuel de Rosas - Leandro N. Alem"},
{"10002","Linea C","Subtes y Premetro / Constitucion - Retiro"},
{"10003","Linea D","Subtes y Premetro / Congreso de Tucumán - Catedral"},
{"10004","Linea E","Subtes y Premetro / Bolivar - Plaza de los Virreyes Eva Perón"},
{"10007","Linea H","Subtes y Premetro / Hospitales - Facultad de derecho"},
{"10008","PM-Civico","Subtes y Premetro / Saguier - Centro cívico"},
{"10009","PM-Savio","Subtes y Premetro / Hospitales - General Savio"},


{-1000+"",-1000+"",-1000+""},
    };

    /**
     * Uses the same indices as linePrefixes. loadRamales uses it for the screen title.
     */
    public static final String[] lineNames = {"Linea Roca","Linea Sarmiento","Linea San Martin","Linea Mitre","Belgrano Sur","Tren de la Costa","Trenes del Interior","Subtes y Premetro","Linea x"};

    /**
     * Static, so the chosen line in [0] and the chosen branch code in [1] and [3] outlive this
     * activity. It is written into the saved state as "datos" and read back in onCreate.
     */
    static public int [] selection=new int [4];

    /**
     * True only between onResume and onPause. The fetch task and the delayed retries check it so
     * no fetch or retry starts while the screen is paused.
     */
    boolean resumed = false;

    /**
     * Created with the activity, so the posted retry runnables run on the main thread.
     */
    Handler handler = new Handler();


   private void openSettings(){
    Intent intent = new Intent(SelRamal.this, configuracion.class);
    startActivity(intent);
    // Called right after startActivity so the new screen slides in from the right. onBackPressed
    // uses the mirrored pair when leaving.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
             }

    private void openInformation(){
    Intent intent = new Intent(SelRamal.this, informacion.class);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

     /**
      * Opens SelEst, which is expected to read the branch code that onClick has just stored in
      * selection.
      */
     private void openStation(){
    Intent intent = new Intent(SelRamal.this, SelEst.class);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

     /**
      * Resolves only activities that accept the default category. An empty list means no installed
      * app can handle the intent, and startActivity would then fail.
      */
     private boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // When item is null, nothing is handled and the method still returns true.
        int id = -1000;

        if(item!=null)
        {
        id = item.getItemId();

        if (id == R.id.nav_camera) {


              // Goes through onBackPressed, so an open drawer is closed first instead of leaving
              // the screen.
              onBackPressed();
        }
        else if (id == R.id.nav_gallery) {


              Intent intent = new Intent(SelRamal.this, Noticias.class);
              startActivity(intent);
              overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (id == R.id.nav_slideshow) {        // si no hay seleccion mediante las tabs, se va a SelEst a seleccionar desde la Estacion

          // Marks that no line and no branch were chosen. DataFetchTask skips the network fetch
          // while selection[0] is -2.
          selection[0]=-2;
          selection[1]=-2;

              Intent intent = new Intent(SelRamal.this, SelEst.class);
              startActivity(intent);
              overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else if (id == R.id.nav_manage) {

              openInformation();

        } else if (id == R.id.nav_share) {

                                // Builds a plain text message and always shows a chooser, so the
                                // user picks the sharing app.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    String body = "Mira esta app!" +"\n"+"Vas a poder ver el estado en vivo del transporte publico argentino" +
                                    "\n" + "\n" + "Descargala de aqui: https://share.example/app";
                                    intent.putExtra(Intent.EXTRA_TEXT, body);

                                    startActivity(Intent.createChooser(intent, "Compartir Aplicacion"));



        } else if (id == R.id.nav_conf) {

            openSettings();
    }

    else if (id == R.id.instangram) {
 Uri uri = Uri.parse("http://instagram.com/_u/cuenta.ejemplo");
    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

    // Restricts the intent to the Instagram app. If that app cannot resolve it, the else branch
    // opens the same URI without a package, so a browser or any other handler can take it.
    likeIng.setPackage("com.instagram.android");

    if (isIntentAvailable(getApplicationContext(), likeIng)) {
        startActivity(likeIng);
    } else {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://instagram.com/_u/cuenta.ejemplo")));
    }

    }

    else if (id == R.id.call) {


                     // ACTION_DIAL only fills in the number in the dialer, so the call still has
                     // to be confirmed by the user.
                     startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0800-222-8736", null)));


    }

    else if (id == R.id.sugere) {

       // SENDTO with a mailto URI limits the chooser to email apps, and the subject and body are
       // prefilled.
       Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto: contacto@mail.example"));
                i.putExtra(Intent.EXTRA_SUBJECT,"Sugerencias ARTRA");
                i.putExtra(Intent.EXTRA_TEXT,"Ingrese Linea, Ramal y estacion si usted considera necesario.");

                startActivity(Intent.createChooser(i,"Contactarse"));




        }

         // Unchecks the item so no drawer entry stays highlighted when the user returns to this
         // screen.
         item.setChecked( false );  // desactiva item

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        }

        // Returning true tells NavigationView that the selection was handled.
        return true;
    }


    /**
     * Rebuilds the whole list each time. It removes the old rows first, so onCreate, onResume and
     * onPostExecute can all call it without duplicating rows.
     */
    public void loadRamales(){
         LinearLayout list_ramales_layout = findViewById(R.id.LLaRamal);
          list_ramales_layout.removeAllViews();

          // The line index always comes from MainSeleccionTren.SELECTED_LINE, which overrides any
          // value restored from the saved state. It must be a valid index into linePrefixes and
          // lineNames.
          selection[0]=MainSeleccionTren.SELECTED_LINE;

           setTitle(lineNames[selection[0]]);

            int z=0;
          int x=0;

          // Stops at the sentinel row. A table without that row would run past the end of the
          // array.
          while(!(ramalTable[x][0]).contains(-1000+"")) {
                  // The match is a substring test on the full label. With selection[0] = 3, "Mitre
                  // / Retiro - Tigre" is kept but "Tren de la Costa / Maipú - Delta" is not.
                  if(ramalTable[x][2].contains(linePrefixes[selection[0]])) {

                      int cod = Integer.parseInt(ramalTable[x][0]);

        String nombre = ramalTable[x][1];
                // Codes up to 999 always show the full label. For example, row 11 gives "Roca /
                // Plaza Constitución - La Plata", and subway row 10000 keeps its short name "Linea
                // A".
                if (nombre.equals("") || cod<=999) nombre =ramalTable[x][2];
                // replaceAll treats the prefix as a regular expression. Prefixes like "Roca / "
                // have no special characters, so "Roca / Plaza Constitución - La Plata" becomes
                // "Plaza Constitución - La Plata".
                nombre = nombre.replaceAll(linePrefixes[selection[0]],"");
                boolean ok=false;
          try {

                      // An empty or malformed alertsJS throws here, so the catch leaves ok false
                      // and the row is drawn with color 0. The JSON is parsed again for every
                      // shown row.
                      JSONObject obj = new JSONObject(MainSeleccionTren.alertsJS);
                      // Each element of "ale_txt" must have integer "ramal" and "color" fields. A
                      // missing field throws, and the catch then falls back to the uncolored row.
                      JSONArray estaciones = obj.getJSONArray("ale_txt");

                       for(int j=0;j<estaciones.length();j++) {

                        JSONObject row = estaciones.getJSONObject(j);
                        int id_ramal=row.getInt("ramal");

                        int codRamal=Integer.parseInt(ramalTable[x][0]);

                           // One row is added for every alert entry with this branch code, so two
                           // matching entries would draw the row twice.
                           if(id_ramal==codRamal) {

                              int color=row.getInt("color");
                              addRamalRow(nombre, z>0, Integer.parseInt(ramalTable[x][0]),color);
                             ok=true;

                           }

                       }

          } catch (Exception e) { e.printStackTrace(); }

          // Draws the branch with color index 0 when no alert matched or the parsing failed. If
          // addRamalRow threw because of an out-of-range color, this also draws the row once with
          // index 0.
          if(!ok) addRamalRow(nombre, z>0, Integer.parseInt(ramalTable[x][0]),0);
          // Counts the rows drawn so far. Only the first branch of the line gets false as the
          // second argument.
          z++;

     }

      x++; }

   }

    /**
     * colorRamal must be 0 to 4, because it indexes backgroundResources directly. Any other value
     * throws ArrayIndexOutOfBoundsException before the row is added.
     */
    public void addRamalRow(final String nombreRamal,Boolean boton,int codRamal,int colorRamal){

                    final Context context = getApplicationContext();
                  final LinearLayout list_ramales_layout = findViewById(R.id.LLaRamal);

                  LinearLayout.LayoutParams paramsL;

                    final FrameLayout frameLayout = new FrameLayout(context);
                    // Each row is 50 dp high, with 10 dp side margins and 7 dp below it. The
                    // weight has no effect unless the parent distributes spare space.
                    paramsL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(50),17.0f);

                    paramsL.leftMargin=dpToPx(10);
                    paramsL.rightMargin=dpToPx(10);
                    paramsL.bottomMargin=dpToPx(7);
                    frameLayout.setLayoutParams(paramsL);

                       // the row background is chosen by the color code of the ramal
                       int[] backgroundResources = {ThemeManager.getThemeResourceId(context,R.attr.mybutton),R.drawable.boton_amarillo,R.drawable.boton_rojo,R.drawable.mybutton,ThemeManager.getThemeResourceId(context,R.attr.mybutton)};

                       // Index 1 picks boton_amarillo and index 2 picks boton_rojo. Indices 0 and
                       // 4 both resolve the theme attribute mybutton, and index 3 uses the fixed
                       // mybutton drawable.
                       frameLayout.setBackground(ContextCompat.getDrawable(SelRamal.this,backgroundResources[colorRamal]));

                       View vLine = new View(context);
                       paramsL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(2));
                    paramsL.leftMargin=dpToPx(10);
                    paramsL.rightMargin=dpToPx(10);
                    paramsL.bottomMargin=dpToPx(3);
                        paramsL.topMargin=dpToPx(3);
                    vLine.setLayoutParams(paramsL);
                       vLine.setBackgroundColor(Color.parseColor("#E0E0E0"));


                    final RelativeLayout relativeLayout = new RelativeLayout(context);
                    final RelativeLayout.LayoutParams paramsR=new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

                    relativeLayout.setLayoutParams(paramsR);


                Drawable img = getResources().getDrawable( R.drawable.desvio);


                    // An 80 dp wide icon pinned to the row's left edge, drawn at alpha 178 out of
                    // 255.
                    ImageView color_linea = new ImageView(context);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(dpToPx(80),ViewGroup.LayoutParams.MATCH_PARENT);
                    relativeParams.bottomMargin=5;
                    relativeParams.topMargin=5;
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    color_linea.setLayoutParams(relativeParams);
                    color_linea.setImageAlpha(178);
                    color_linea.setImageDrawable(img);
                    color_linea.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The icon needs a generated id so the text view's RIGHT_OF and ALIGN_BASELINE
                    // rules can reference it.
                    color_linea.setId(View.generateViewId());


                    final TextView newTextView = new TextView(context);
                    relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    relativeParams.addRule(RelativeLayout.RIGHT_OF);
                    // Passing 0 clears ALIGN_PARENT_LEFT, and the next line anchors RIGHT_OF to
                    // the icon, so the name starts after the icon. The 30 dp right margin keeps
                    // long names clear of the arrow.
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    relativeParams.addRule(RelativeLayout.RIGHT_OF, color_linea.getId());
                    relativeParams.addRule(RelativeLayout.ALIGN_BASELINE, color_linea.getId());
                    relativeParams.rightMargin =dpToPx(30);

                    newTextView.setLayoutParams(relativeParams);
                    newTextView.setText(nombreRamal);
                    newTextView.setTextColor(ThemeManager.getThemeColor(context,R.attr.primaryText));
                    newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);



                    ImageView arrow = new ImageView(context);
                    FrameLayout.LayoutParams paramsArrow = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,dpToPx(30));
                    paramsArrow.gravity=GravityCompat.END | Gravity.CENTER_VERTICAL;
                    arrow.setLayoutParams(paramsArrow);
                    arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                    arrow.setImageAlpha(178);
                    arrow.setBackground(null);



                    // A borderless full-size button under the icon and text. It receives the taps
                    // and carries the branch code.
                    Button btn = new Button(context);
                    btn.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    btn.setOnClickListener(this);
                    btn.setBackground(null);
                    // The code is boxed as an Integer, which onClick casts back. The content
                    // description lets screen readers announce the branch name.
                    btn.setTag(codRamal);
                    btn.setContentDescription(nombreRamal);
                    btn.setBackground(getResources().getDrawable(R.drawable.button));

                    relativeLayout.addView(color_linea);
                    relativeLayout.addView(newTextView);
                    // Children are drawn in the order added, so the icon and text layer lies above
                    // the button and the arrow.
                    frameLayout.addView(btn);
                    frameLayout.addView(arrow);
                    frameLayout.addView(relativeLayout);
                    list_ramales_layout.addView(frameLayout);

          }

          /**
           * Rounds to the nearest pixel. With a density of 1.5, 7 dp gives 7 × 1.5 + 0.5 = 11 px,
           * and 50 dp at a density of 2 gives 100 px.
           */
          public int dpToPx(int dp) {
             float density = getApplicationContext().getResources().getDisplayMetrics().density;
             return (int) (dp * density + 0.5f);
}


    /**
     * The first back press only closes an open drawer. Otherwise the activity finishes and slides
     * out to the right.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {




             super.onBackPressed();
             overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    @Override
    public void onClick(View view)
    {

          // Stores the tapped branch code in both slots of the shared selection array before
          // SelEst is opened.
          selection[1]=(Integer) view.getTag();
          selection[3]=(Integer) view.getTag();


            int x=0;
           // Finds the table row for the tapped code. The code came from a table row, so the
           // sentinel is never reached.
           while (!ramalTable[x][0].equals("" + selection[1])) {
            x++;
            }

           // Every path opens SelEst. Subway rows have only three columns, so reading index 3
           // throws for them, and the catch also calls openStation.
           try
           {
           if(!ramalTable[x][3].equals("3"))
           {

               openStation();

           } else openStation();
           } catch (Exception e) { openStation(); }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


                // Enabled before super.onCreate so vector drawables referenced from resources can
                // be loaded during inflation.
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
                TransitFetcher.resolveHost();

                 // Restores the array that onSaveInstanceState wrote under "datos", replacing the
                 // static selection when the activity is recreated.
                 if(savedInstanceState!=null) {

                     selection = savedInstanceState.getIntArray("datos");

                     TransitFetcher.resolveHost();

                 }

            super.onCreate(savedInstanceState);

            // The theme is applied before setContentView, because views inflated before that would
            // keep the previous theme.
            ThemeManager.applyNoActionTheme(SelRamal.this);

            setContentView(R.layout.activity_sel_ramal);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            });
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
              this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);

            navigationView.setNavigationItemSelectedListener(this);

            // Draws the list from whatever alertsJS holds now. onResume draws it again and starts
            // the refresh.
            loadRamales( );

                 Intent ai = new Intent();

                  ai.setClassName("tra.developers.argentina.transportepublicoargentina", "Estacion");
                  ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  ai.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sel_ramal, menu);
         return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            openSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Clearing the flag stops pending retries from starting new fetches, and any running task
        // skips its fetch or skips reposting.
        resumed = false;
        // Stops in-flight requests from TransitFetcher so they do not keep running after the
        // screen is hidden.
        TransitFetcher.cancelAll();
        super.onPause();

    }

    @Override
    protected void onResume() {
        ThemeManager.applyNoActionTheme(SelRamal.this);
        // Redraws the list and applies the current theme, which may have changed in the settings
        // screen, before the fresh alerts arrive.
        loadRamales( );

        resumed = true;

        // The 5 ms delay runs the first fetch from the main looper after onResume returns. The
        // runnable stores itself in retryTask before executing, so onPostExecute can always repost
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryTask = this;
                if (resumed) new DataFetchTask().execute();
            }
        }, 5);

        super.onResume();

    }



    @Override
    public void onSaveInstanceState(Bundle state) {


        // Saves the whole static array so the chosen line and branch survive process recreation.
        state.putIntArray("datos",selection);

        super.onSaveInstanceState(state);
    }

    /**
     * Runs one alerts refresh. The network work happens in doInBackground, and the list is redrawn
     * on the main thread in onPostExecute.
     */
    public class DataFetchTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... Void)
        {

            // The station menu item sets -2 when no line was chosen from the tabs. For -2 and -1
            // no fetch is made and alertsJS keeps its previous value.
            if (selection[0] == -2 || selection[0] == -1) {

            } else if (!resumed) {

            } else {

                // Starts empty so the loop below runs at least once.
                String resultac = "";
                try {
                    int i = 0;
                    // At most six attempts (i from 0 to 5), stopping at the first non-empty
                    // answer. An empty result is still stored, but an exception leaves alertsJS
                    // unchanged.
                    while (resultac.equals("") && i <= 5) {
                        // Asks the transit server for the alerts on port 9090, using
                        // TransitFetcher's resolved host.
                        resultac = TransitFetcher.fetch("/tren/no/todo_entrada", 9090, getApplicationContext());

                        i++;
                    }
                    // The JSON is parsed later, in loadRamales, on the main thread.
                    MainSeleccionTren.alertsJS = resultac;


                } catch (Exception e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // An empty answer, or no fetch at all, reposts the runnable every 60 ms while the
            // screen is resumed. A non-empty answer ends the retry cycle.
            if (MainSeleccionTren.alertsJS.equals("")) {
                if (resumed) handler.postDelayed(retryTask, 60);
            } else {
                // Rebuilds the rows so each branch shows the color from the new alerts.
                loadRamales();
            }

            super.onPostExecute(aVoid);
        }

    }
}
