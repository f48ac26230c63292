/*
 * Lists stations in one of three modes chosen by SelRamal.selection[0]: the stations of one line,
 * built from lineStations and stationData; the user's favorites read from fav.tra; or the 20
 * stations closest to the device location. List rows are buttons whose string tags onClick turns
 * into selection values before it opens Estacion, or it opens the line's schedule page in a
 * WebView whose downloads go through DownloadManager and open as PDF. Every onResume rebuilds the
 * list and starts AlertLoader, which fetches the line's service alert in the background and shows
 * it in a colored banner. Two mirrored switches subscribe or unsubscribe a Firebase Messaging
 * topic for the line and record the choice in small private files. The static selection array, the
 * static routeUrls table and the shared alertData and favorites arrays carry state between these
 * steps, so onCreate has to fill routeUrls before onResume indexes it.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every row button built by addStationView reports to the one
 * onClick, which tells rows apart only by the string tag set on each button.
 */
public class SelEst extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set when the user declines the enable-alerts dialog, just before the switch is unchecked;
     * the onAlertToggled call that the uncheck causes sees it, clears it and returns without
     * unsubscribing or changing the counter.
     */
    static boolean skipSwitchCallback;
    /**
     * Topic of the current line: 'tren' plus the id, or 'subt' plus the id minus 10000. It is
     * recomputed in every onAlertToggled call and is also the name of the private file holding
     * that topic's on/off state.
     */
    static String alertTopic;
    /**
     * Contents of ttale.tla, topic names each followed by a comma, e.g. 'tren5,subt3,'. It is read
     * at the start of each toggle and written back with one topic added or removed.
     */
    static String savedAlerts;
    static int alertCounter; //cantidad de suscripciones, guardada en cala.jvd
    /**
     * Joined with a path in onCreate to form several routeUrls entries; it is static, unlike the
     * two base strings declared as instance fields.
     */
    static String metropolitanBaseUrl = "https://www.argentina.gob.ar/transporte/trenes-argentinos/horarios-tarifas-y-recorridos/areametropolitana/";
    /**
     * Indexed directly by line id, so it only covers ids below 10000; subway ids start at 10000,
     * which is why onResume checks selection[1] < 10000 before reading it. Slots that onCreate
     * never assigns stay null.
     */
    private static String[] routeUrls;

    //Ramales que admiten alertas
    public static int[] alertLineIds = {1,5,7,9,11,13,15,17,19,21,25,27,29,31,33,35,37,39,41,43,49,51,53,55,57,59,63,65,67,101,181,141,151,171,515,519,111,501,505,509,507,503,517,131,521};


    static {
        // The static block runs once per process, so these values outlive a single instance of the
        // screen; onCreate refills routeUrls every time but never resets the alert fields.
        routeUrls = new String[10000];
        skipSwitchCallback = false;
        alertTopic = "";
        savedAlerts = "";
        alertCounter = 0;
    }

    /**
     * Copy of selection[0] taken in onCreate and kept for the life of the instance, so onResume
     * and onClick keep the mode even after a favorite click overwrites selection[0]. -1 lists
     * nearby stationData ids below 1000, -9 nearby ids of 1000 or more, -2 favorites, and any
     * other value lists one line.
     */
    public int lineMode = 0;
    /**
     * Prefix for most commuter line pages; onCreate appends a path per line id.
     */
    String horariosBaseUrl = "https://www.argentina.gob.ar/horarios-tarifas-y-recorridos/";
    /**
     * Prefix for the long-distance and regional line pages filled into routeUrls ids 101 to 521.
     */
    String trenesBaseUrl = "https://www.argentina.gob.ar/trenes-argentinos/horarios-recorridos-tarifas/";
    /**
     * True while the schedule WebView replaces the list; onBackPressed checks it to restore the
     * list instead of leaving the screen.
     */
    boolean webVisible = false;
    /**
     * Cleared in onPause and set in onCreate and onResume; AlertLoader reads it before fetching,
     * so a task that starts after the pause skips the request.
     */
    boolean active = false;
    boolean locationRequested = false; //si se pidieron actualizaciones de ubicación
    boolean loadingAlerts = false; //evita consultas de alertas simultáneas
    /**
     * Written by the enqueue thread in the download listener and read by the completion receiver
     * to find the finished file; it only holds the latest download.
     */
    long downloadId;
    /**
     * Shared by AlertLoader's two halves: [0] is the alert text, where '' means no banner, and [1]
     * is a severity index for trains or a color string for subway lines. onPostExecute runs after
     * doInBackground returns, so one task never reads it half-written.
     */
    String[] alertData={"","0"};
    /**
     * Only the most recent receiver is kept here; the download listener and onPause unregister it
     * through this field.
     */
    public BroadcastReceiver downloadReceiver;
    //Datos de las estaciones: id, nombre, latitud, longitud[, "BN" u otros datos]
    public static final String[][] stationData = {
            {"154", "González Catán", "-34.7714637", "-58.6465457"},
            {"178", "Independencia", "-34.7607983", "-58.6173412"},
            {"180", "Ing. Budge", "-34.7186633", "-58.4621518"},
            {"184", "Isidro Casanova", "-34.7044639", "-58.5879899"},
            {"195", "José Ingenieros", "-34.7107620", "-58.5372560"},
            {"526", "20 de Junio", "-34.7803493", "-58.7415478"},
            {"203", "Justo Villegas", "-34.7089650", "-58.5519393"},
            {"209", "Laferrere", "-34.7506533", "-58.5842500"},
            {"220", "La Salada", "-34.7188075", "-58.4727139"},
            {"232", "Libertad", "-34.6921774", "-58.6861877"},
            {"256", "María Eva Duarte", "-34.7564804", "-58.6020446"},
            {"260", "Marinos del Fournier", "-34.6901777", "-58.5076299"},
            {"313", "Presidente Illia", "-34.6661376", "-58.4502223"},
            {"315", "Puente Alsina", "-34.6614611", "-58.4145870"},
            {"321", "Querandí", "-34.7223687", "-58.5307279"},
            {"325", "Rafael Castillo", "-34.6996965", "-58.6261936"},
            {"150", "General Urquiza", "-34.5747120", "-58.4878391"},
            {"181", "Ingeniero Castello", "-34.7105416", "-58.5063521"},
            {"354", "Sánchez de Mendeville", "-34.7124465", "-58.5238732"},
            {"270", "Merlo Gómez", "-34.6971714", "-58.6462658"},
            {"146", "Gándara", "-35.4497875", "-58.0937313"},
            {"1", "3 de Febrero", "-34.5717485", "-58.4249824"},
            {"139", "Flores", "-34.6278504", "-58.4661766"},
            {"22", "Apeadero Km. 12", "-34.7100582", "-58.5059269"},
            {"37", "Benavídez", "-34.4091705", "-58.6847612"},
            {"21", "Apeadero Kloosterman", "-34.9863555", "-58.6895825"},
            {"25", "Arquitectura", "-34.9049408", "-57.9431423"},
            {"29", "Bancalari", "-34.4796651", "-58.6029298"},
            {"30", "Banfield", "-34.7436106", "-58.3954246"},
            {"32", "Béccar", "-34.4608043", "-58.5265437"},
            {"34", "Belgrano C", "-34.5588016", "-58.4489445"},
            {"35", "Belgrano R", "-34.5680506", "-58.4618081"},
            {"36", "Bella Vista", "-34.5638352", "-58.6845919"},
            {"38", "Berazategui", "-34.7640977", "-58.2084433"},
            {"39", "Bernal", "-34.7092611", "-58.2805690"},
            {"42", "Borges", "-34.5081513", "-58.4845536"},
            {"43", "Bosques", "-34.8195986", "-58.2300795"},
            {"49", "Burzaco", "-34.8251482", "-58.3913722"},
            {"50", "Caballito", "-34.6192442", "-58.4436522"},
            {"51", "Cabred", "-34.4878244", "-59.0756580"},
            {"55", "Campana", "-34.1565823", "-58.9610031"},
            {"58", "Canal San Fernando", "-34.4299116", "-58.5629211"},
            {"60", "Cañuelas", "-35.0592254", "-58.7541775"},
            {"61", "Capilla del Señor", "-34.2866198", "-59.1021904"},
            {"64", "Carlos Spegazzini", "-34.9099069", "-58.5942645"},
            {"65", "Carupá", "-34.4375361", "-58.5674401"},
            {"67", "Caseros", "-34.6045861", "-58.5644918"},
            {"70", "Castelar", "-34.6521562", "-58.6425261"},
            {"73", "Cazon", "-35.5770132", "-59.6615841"},
            {"78", "Chascomús", "-35.5790842", "-57.9823866"},
            {"79", "Chilavert", "-34.5422320", "-58.5669170"},
            {"83", "City Bell", "-34.8657239", "-58.0420495"},
            {"84", "Ciudadela", "-34.6399227", "-58.5411225"},
            {"85", "Claypole", "-34.8011800", "-58.3382367"},
            {"90", "Coghlan", "-34.5652607", "-58.4753485"},
            {"91", "Colegiales", "-34.5729746", "-58.4482530"},
            {"102", "Dante Ardigó", "-34.8083880", "-58.3048296"},
            {"104", "Delta", "-34.4190030", "-58.5761953"},
            {"106", "Derqui", "-34.4909537", "-58.8384456"},
            {"112", "Devoto", "-34.6026515", "-58.5124313"},
            {"113", "Diagonal 73", "-34.9203270", "-57.9190436"},
            {"115", "Don Bosco", "-34.7033242", "-58.2961718"},
            {"117", "Doomselar", "-35.0701752", "-58.2906247"},
            {"118", "Dr. A. Schweitzer", "-34.4710974", "-58.5723839", "", "", "Doctor"},
            {"119", "Dr. Cetrángolo", "-34.5230887", "-58.4941300", "", "", "Doctor"},
            {"125", "El Jagüel", "-34.8332274", "-58.4961652"},
            {"128", "El Talar", "-34.4629646", "-58.6456191"},
            {"129", "Empalme Lobos", "-35.1514876", "-59.0907406"},
            {"130", "Escobar", "-34.3494239", "-58.7953571"},
            {"132", "Ezeiza", "-34.8540842", "-58.5228154"},
            {"133", "Ezpeleta", "-34.7518509", "-58.2341863"},
            {"137", "Ferrari", "-34.7060780", "-58.7794327"},
            {"138", "Florencio Varela", "-34.8111227", "-58.2742679"},
            {"140", "Floresta", "-34.6323755", "-58.4808913"},
            {"141", "Florida", "-34.5304745", "-58.4944563"},
            {"463", "Retiro LSM", "-34.5884031", "-58.3751245"},
            {"151", "Gerli", "-34.6857287", "-58.3826371"},
            {"152", "Glew", "-34.8886501", "-58.3837029"},
            {"153", "Gonnet", "-34.8798410", "-58.0107856"},
            {"121", "Dr. Sáenz", "-34.6481153", "-58.4199555"},
            {"93", "Plaza Constitución", "-34.6301709", "-58.3805834", "", "", "Plaza Constitución"},
            {"134", "F. Álvarez", "-34.6322048", "-58.8553185"},
            {"86", "Cnel. Brandsen", "-35.1677373", "-58.2320146"},
            {"147", "Garín", "-34.4216230", "-58.7365407"},
            {"103", "Del carril", "-35.5100268", "-59.5112119"},
            {"248", "Maipú", "-34.5130886", "-58.4875790"},
            {"155", "Gowland", "-34.6478196", "-59.3528390"},
            {"165", "Guernica", "-34.9179155", "-58.3805605"},
            {"168", "Gutiérrez", "-34.8332066", "-58.1880260"},
            {"169", "Haedo", "-34.6445334", "-58.5918534"},
            {"172", "Hipólito Yrigoyen", "-34.6536422", "-58.3788878"},
            {"173", "Hornos", "-34.8923029", "-58.9178610"},
            {"174", "Hospital Español", "-34.7862792", "-58.4072878"},
            {"176", "Hudson", "-34.7911192", "-58.1552692"},
            {"177", "Hurlingham", "-34.5911517", "-58.6322349"},
            {"236", "L. M. Drago", "-34.5684173", "-58.4789912"},
            {"179", "Informática", "-34.9033642", "-57.9357323"},
            {"205", "Km. 34", "-34.6801742", "-58.7602409"},
            {"464", "Km. 34,5", "-34.6801742", "-58.7602409"},
            {"190", "J. L. Suárez", "-34.5347067", "-58.5759809"},
            {"182", "Ingeniero S. Brian", "-34.6580457", "-58.5730377"},
            {"194", "José C. Paz", "-34.5193436", "-58.7494301", "", "", "Jose Carlos Paz"},
            {"186", "Ituzaingó", "-34.6596506", "-58.6663871"},
            {"188", "Jáuregui", "-34.6006273", "-59.1734876"},
            {"189", "Jeppener", "-35.2776676", "-58.1982603"},
            {"163", "Gral. Rodríguez", "-34.6088711", "-58.9529250"},
            {"197", "José Mármol", "-34.7919580", "-58.3809410"},
            {"198", "Juan Anchorena", "-34.4891115", "-58.4812172"},
            {"200", "Juan B. Justo", "-34.5425501", "-58.4946570"},
            {"201", "Juan XXIII", "-34.7713636", "-58.4441098"},
            {"247", "Luján", "-34.5776869", "-59.1050924"},
            {"204", "Kilometro 83", "-34.1606277", "-58.9786088"},
            {"240", "López Camelo", "-34.4471794", "-58.6768285"},
            {"210", "La Fraternidad", "-34.5984003", "-58.9978440"},
            {"212", "La Lucila", "-34.4975978", "-58.4884466"},
            {"214", "La Noria", "-35.1651382", "-58.7881853"},
            {"215", "Lanús", "-34.7074543", "-58.3906370"},
            {"216", "La Paternal", "-34.5969831", "-58.4671180"},
            {"217", "La Plata", "-34.9038945", "-57.9501740"},
            {"218", "La Reja", "-34.6397171", "-58.8284581"},
            {"222", "Las Barrancas", "-34.4722137", "-58.4934212"},
            {"225", "Las Heras", "-34.9279395", "-58.9444298"},
            {"226", "Las Malvinas", "-34.6160720", "-58.9220842"},
            {"229", "Lisandro de la Torre", "-34.5625299", "-58.4367116"},
            {"230", "Lezama", "-35.8738929", "-57.8954007"},
            {"231", "Lezica y Torrezuri", "-34.5846051", "-59.0567847"},
            {"233", "Libertador", "-34.5027276", "-58.4821262"},
            {"234", "Liniers", "-34.6388728", "-58.5263409"},
            {"235", "Llavallol", "-34.7970708", "-58.4291553"},
            {"237", "Lobos", "-35.1853363", "-59.0927924"},
            {"238", "Lomas de Zamora", "-34.7610318", "-58.3973127"},
            {"239", "Longchamps", "-34.8595879", "-58.3871987"},
            {"243", "Los Cardales", "-34.3309770", "-58.9872035"},
            {"249", "Malaver", "-34.5573725", "-58.5479328"},
            {"252", "Manzanares", "-34.4522459", "-59.0067549"},
            {"253", "Maq. Savio", "-34.4069132", "-58.7719330"},
            {"254", "Marcos Paz", "-34.7830555", "-58.8365450"},
            {"257", "Mariano Acosta", "-34.7243253", "-58.7929542"},
            {"258", "Marina Nueva", "-34.4445522", "-58.5390515"},
            {"262", "Martínez", "-34.4885346", "-58.4965804"},
            {"263", "Maschwitz", "-34.3830219", "-58.7362697"},
            {"264", "Matheu", "-34.3828607", "-58.8296505"},
            {"265", "Máximo Paz", "-34.9362878", "-58.6205451"},
            {"267", "Medicina", "-34.9090514", "-57.9278447"},
            {"268", "Mercedes", "-34.6574937", "-59.4336661"},
            {"269", "Merlo", "-34.6644693", "-58.7276850"},
            {"287", "Núñez", "-34.5482911", "-58.4628516"},
            {"271", "Miguelete", "-34.5810718", "-58.5170793"},
            {"272", "Ministro Carranza", "-34.5757050", "-58.4354040"},
            {"273", "Mitre", "-34.5154718", "-58.4896092"},
            {"275", "Monasterio", "-35.7637431", "-57.9250604"},
            {"276", "Monte", "-35.4366533", "-58.8176656"},
            {"277", "Monte Grande", "-34.8144339", "-58.4696989"},
            {"278", "Moreno", "-34.6504439", "-58.7895979"},
            {"279", "Morón", "-34.6482227", "-58.6198135"},
            {"283", "Muñiz", "-34.5513662", "-58.7033147"},
            {"290", "Olivera", "-34.6279272", "-59.2553985"},
            {"291", "Olivos", "-34.5077139", "-58.4806636"},
            {"293", "Once", "-34.6086496", "-58.4088675"},
            {"294", "Otamendi", "-34.2222066", "-58.8965515"},
            {"296", "Pacheco", "-34.4558335", "-58.6201168"},
            {"297", "Palermo", "-34.5790601", "-58.4274154"},
            {"300", "Paso del Rey", "-34.6582665", "-58.7619414"},
            {"303", "Pereyra", "-34.8366304", "-58.0945403"},
            {"304", "Periodismo", "-34.9122051", "-57.9242646"},
            {"306", "Pilar", "-34.4687433", "-58.9079062"},
            {"309", "Plátanos", "-34.7823359", "-58.1707596"},
            {"311", "Policlínico", "-34.9253053", "-57.9213044"},
            {"332", "Retiro LM", "-34.5899757", "-58.3761290"},
            {"314", "P. Turner", "-34.7332318", "-58.4748755"},
            {"347", "San Antonio de Padua", "-34.6654259", "-58.6979972"},
            {"318", "Pueyrredón", "-34.5804962", "-58.5018980"},
            {"319", "Punta Chica", "-34.4506585", "-58.5236988"},
            {"348", "Sáenz Peña", "-34.6031533", "-58.5274629"},
            {"322", "Quilmes", "-34.7246461", "-58.2606591"},
            {"324", "Rafael Calzada", "-34.7966735", "-58.3591724"},
            {"310", "P. Marín", "-34.6227343", "-58.8935420"},
            {"327", "Ramos Mejía", "-34.6404544", "-58.5643758"},
            {"328", "Ranelagh", "-34.7893721", "-58.2031929"},
            {"329", "Remedios de Escalada", "-34.7270922", "-58.3936610"},
            {"333", "Ricardo Levene", "-35.0216179", "-58.7237738"},
            {"334", "Ringuelet", "-34.8813876", "-57.9960622"},
            {"335", "Rio Lujan", "-34.2780361", "-58.8903187"},
            {"337", "Rivadavia", "-34.5365204", "-58.4680326"},
            {"346", "Saavedra", "-34.5540735", "-58.4870632"},
            {"349", "Saladillo", "-35.6356563", "-59.7840618"},
            {"352", "Salvador María", "-35.3029879", "-59.1674594"},
            {"353", "San Andrés", "-34.5635642", "-58.5406609"},
            {"355", "San Fernando C", "-34.4443381", "-58.5587407"},
            {"356", "San Fernando R", "-34.4375367", "-58.5539910"},
            {"357", "San Isidro C", "-34.4722074", "-58.5133831"},
            {"358", "San Isidro R", "-34.4654466", "-58.5081309"},
            {"359", "San Justo", "-34.6741934", "-58.5553560"},
            {"360", "San Martín", "-34.5734195", "-58.5319579"},
            {"3", "Abbot", "-35.2814201", "-58.8029392"},
            {"5", "Acassuso", "-34.4800686", "-58.5038385"},
            {"6", "Adela", "-35.6839055", "-57.9539789"},
            {"8", "Adrogué", "-34.7978483", "-58.3942737"},
            {"9", "Agustín de Elía", "-34.7099772", "-58.5059186"},
            {"13", "Alejandro Korn", "-34.9804097", "-58.3738144"},
            {"14", "Alejandro Petión", "-34.9775385", "-58.6743571"},
            {"17", "Altamirano", "-35.3611696", "-58.1512081"},
            {"361", "San Miguel", "-34.5431069", "-58.7150571"},
            {"12", "Aldo Bonzi", "-34.7106549", "-58.5141386"},
            {"339", "Roque Perez", "-35.4034094", "-59.3343851"},
            {"378", "Sol y Verde", "-34.5039897", "-58.7976033"},
            {"380", "Sourigues", "-34.8065811", "-58.2127388"},
            {"383", "Tablada", "-34.6930707", "-58.5280209"},
            {"386", "Temperley", "-34.7759243", "-58.3963571"},
            {"389", "Tigre", "-34.4235670", "-58.5817289"},
            {"392", "Tolosa", "-34.8909547", "-57.9680983"},
            {"396", "Tristán Suárez", "-34.8892028", "-58.5677383"},
            {"399", "Turdera", "-34.7950533", "-58.4078781"},
            {"400", "Unión Ferroviaria", "-34.8701194", "-58.5432637"},
            {"402", "Uribelarrea", "-35.1154841", "-58.8984676"},
            {"407", "Vicente Casares", "-34.9621814", "-58.6478470"},
            {"408", "Vicente López", "-34.5247233", "-58.4728065"},
            {"409", "Victoria", "-34.4561533", "-58.5411284"},
            {"411", "Villa Astolfi", "-34.4786824", "-58.8768343"},
            {"412", "Villa Ballester", "-34.5501584", "-58.5570784"},
            {"414", "Villa Crespo", "-34.5933908", "-58.4483617"},
            {"419", "Villa Elisa", "-34.8495861", "-58.0751851"},
            {"420", "Villa España", "-34.7744501", "-58.1949303"},
            {"423", "Villa Luro", "-34.6362494", "-58.5021311"},
            {"428", "Virreyes", "-34.4506827", "-58.5507001"},
            {"430", "Wilde", "-34.6975894", "-58.3111938"},
            {"431", "William Morris", "-34.5784645", "-58.6565796"},
            {"432", "Zamudio", "-34.8578991", "-58.8921946"},
            {"433", "Zapiola", "-35.0583029", "-59.0418857"},
            {"435", "Zeballos", "-34.8106377", "-58.2594167"},
            {"436", "Zelaya", "-34.3701878", "-58.8691562"},
            {"246", "Luis Guillón", "-34.8032178", "-58.4485504"},
            {"365", "Santa Catalina", "-34.7804203", "-58.4373374"},
            {"367", "Santa Sofía", "-34.8250279", "-58.2132652"},
            {"418", "Villa Domínico", "-34.6915355", "-58.3253499"},
            {"369", "Santos Lugares", "-34.6036745", "-58.5407521"},
            {"370", "Sarandí", "-34.6787475", "-58.3449626"},
            {"381", "Speratti", "-35.0021051", "-58.9998545"},
            {"385", "Tapiales", "-34.7025293", "-58.5115373"},
            {"413", "Villa Caraza", "-34.6980032", "-58.4290641"},
            {"417", "Villa Diamante", "-34.6817442", "-58.4283297"},
            {"421", "Villa Fiorito", "-34.7053789", "-58.4409217"},
            {"422", "Villa Lugano", "-34.6771300", "-58.4769699"},
            {"424", "Villa Madero", "-34.6840978", "-58.4925366"},
            {"427", "Villa Soldati", "-34.6622014", "-58.4408973"},
            {"401", "Universidad Luján", "-34.5774242", "-59.0874075"},
            {"434", "Zárate", "-34.0979051", "-59.0378286"},
            {"259", "Marinos C. G. Belgrano", "-34.7086815", "-58.7307061"},
            {"415", "Villa del Parque", "-34.6013835", "-58.4937488"},
            {"127", "El Palomar", "-34.6049260", "-58.5956555"},
            {"368", "Santillan y Kosteki", "-34.6613896", "-58.3768325", "", "", "Santillan y Kosteki - ex Avellaneda"},
            {"48", "Buenos Aires", "-34.6455629", "-58.3939958"},

            {"-2", "0", "0", "0", "", "", ""}, //dummy

            {"75", "Retiro", "-34.590117", "-58.374304", "BN"},
            {"78", "Saldias", "-34.576258", "-58.398846", "BN"},
            {"80", "C. Universitaria", "-34.54327", "-58.447846", "BN"},
            {"82", "Aristóbulo del Valle", "-34.537585", "-58.477955", "BN"},
            {"84", "Padilla", "-34.543438", "-58.500759", "BN"},
            {"86", "Florida", "-34.537186", "-58.513043", "BN"},
            {"88", "Munro", "-34.531735", "-58.523884", "BN"},
            {"19", "Carapachay", "-34.528818", "-58.537372", "BN"},
            {"90", "Villa Adelina", "-34.523221", "-58.546876", "BN"},
            {"95", "Boulogne Sur Mer", "-34.50888", "-58.565064", "BN"},
            {"97", "Vice Alte.Montes", "-34.504138", "-58.620071", "BN"},
            {"100", "Don Torcuato", "-34.502724", "-58.641906", "BN"},
            {"103", "A.Sourdeaux", "-34.503045", "-58.666424", "BN"},
            {"105", "Villa de Mayo", "-34.503415", "-58.680757", "BN"},
            {"108", "Los Polvorines", "-34.49895", "-58.694561", "BN"},
            {"111", "Ing.Pablo Nogués", "-34.493732", "-58.706479", "BN"},
            {"113", "Grand Bourg", "-34.48548", "-58.725148", "BN"},
            {"116", "Tierras Altas", "-34.479", "-58.739464", "BN"},
            {"118", "Tortuguitas", "-34.470751", "-58.757946", "BN"},
            {"120", "M.Alberti", "-34.462551", "-58.77623", "BN"},
            {"123", "Del Viso", "-34.453626", "-58.7961652", "BN"},
            {"126", "Villa Rosa", "-34.416647", "-58.871525", "BN"},

            {"1059", "San Pedrito", "-34.630922591443", "-58.470433205504", "1", "0"},
            {"1060", "San José de Flores", "-34.629054501979", "-58.463536343831", "1", "0"},
            {"1061", "Carabobo", "-34.626422392738", "-58.456044495010", "1", "0"},
            {"1062", "Puán", "-34.623571847053", "-58.448787778687", "1", "0"},
            {"1063", "Primera Junta", "-34.620460192436", "-58.441400975016", "1", "0"},
            {"1064", "Acoyte", "-34.618036012360", "-58.435862213379", "1", "0"},
            {"1065", "Río de Janeiro", "-34.615111439413", "-58.429285879212", "1", "0"},
            {"1066", "Castro Barros", "-34.611763606902", "-58.421728313005", "1", "0"},
            {"1067", "Loria", "-34.610811060554", "-58.415152877453", "1", "0"},
            {"1068", "Plaza Miserere", "-34.609688", "-58.406813889700", "1", "0"},
            {"1069", "Alberti", "-34.609832012885", "-58.400719910883", "1", "0"},
            {"1070", "Pasco", "-34.609664444429", "-58.398340314029", "1", "0"},
            {"1071", "Congreso", "-34.609241487037", "-58.392670601487", "1", "0"},
            {"1072", "Sáenz Peña", "-34.609416989391", "-58.386668153102", "1", "0"},
            {"1073", "Lima", "-34.609105721538", "-58.382521122784", "1", "0"},
            {"1074", "Piedras", "-34.608837932068", "-58.378502407734", "1", "0"},
            {"1075", "Perú", "-34.608559343180", "-58.374563008418", "1", "0"},
            {"1076", "Plaza de Mayo", "-34.608695109514", "-58.371493220293", "1", "0"},
            {"1077", "Juan Manuel de Rosas", "-34.574011003989", "-58.486718237493", "1", "0"},
            {"1078", "Echeverría", "-34.577998380396", "-58.480763733193", "1", "0"},
            {"1079", "De Los Incas - Parque Chas", "-34.581941400922", "-58.472949117288", "1", "0"},
            {"1080", "Tronador - Villa Ortúzar", "-34.584319159038", "-58.465676307586", "1", "0"},
            {"1081", "Federico Lacroze", "-34.587565207891", "-58.454097211372", "1", "0"},
            {"1082", "Dorrego", "-34.591692697391", "-58.447618335534", "1", "0"},
            {"1083", "Ángel Gallardo", "-34.602156515827", "-58.431022167144", "1", "0"},
            {"1084", "Malabia", "-34.599048472974", "-58.439674973441", "1", "0"},
            {"1085", "Medrano", "-34.603139517524", "-58.421303182836", "1", "0"},
            {"1086", "Carlos Gardel", "-34.604103190729", "-58.411704897892", "1", "0"},
            {"1087", "Pueyrredón", "-34.604613170616", "-58.405234068657", "1", "0"},
            {"1088", "Pasteur", "-34.604623105662", "-58.399357348627", "1", "0"},
            {"1089", "Callao", "-34.604457527748", "-58.392845615810", "1", "0"},
            {"1090", "Uruguay", "-34.604046341872", "-58.387106358997", "1", "0"},
            {"1091", "Carlos Pellegrini", "-34.603701386103", "-58.381378501576", "1", "0"},
            {"1092", "Florida", "-34.603301786393", "-58.374534845324", "1", "0"},
            {"1093", "Leandro N. Alem", "-34.602967313448", "-58.369956314500", "1", "0"},
            {"1094", "Constitución - Subte", "-34.627276542920", "-58.381431475198", "1", "0"},
            {"1095", "San Juan", "-34.622676270600", "-58.379951566484", "1", "0"},
            {"1096", "Independencia -C", "-34.618060292427", "-58.380236216020", "1", "0"},
            {"1097", "Moreno", "-34.612434686061", "-58.380517847867", "1", "0"},
            {"1098", "Avenida de Mayo", "-34.608990925758", "-58.380681462661", "1", "0"},
            {"1099", "Diagonal Norte", "-34.604795306773", "-58.379235416539", "1", "0"},
            {"1100", "Lavalle", "-34.601776224270", "-58.378115594396", "1", "0"},
            {"1101", "General San Martín", "-34.594872221186", "-58.377256616835", "1", "0"},
            {"1102", "Retiro", "-34.591873756182", "-58.374748081035", "1", "0"},
            {"1103", "Congreso de Tucumán", "-34.555987572378", "-58.462078124285", "1", "0"},
            {"1104", "Juramento", "-34.562410402122", "-58.456280529496", "1", "0"},
            {"1105", "José Hernández", "-34.566267592324", "-58.451968878529", "1", "0"},
            {"1106", "Olleros", "-34.570246506058", "-58.444336652709", "1", "0"},
            {"1107", "Ministro Carranza", "-34.575205802166", "-58.434726297831", "1", "0"},
            {"1108", "Palermo", "-34.578413560940", "-58.425869643601", "1", "0"},
            {"1109", "Plaza Italia", "-34.581660946057", "-58.420978635617", "1", "0"},
            {"1110", "Scalabrini Ortiz", "-34.585185336263", "-58.415824770871", "1", "0"},
            {"1111", "Bulnes", "-34.588258565847", "-58.411264344992", "1", "0"},
            {"1112", "Agüero", "-34.591698218136", "-58.407092839478", "1", "0"},
            {"1113", "Pueyrredón", "-34.594988137797", "-58.403226435199", "1", "0"},
            {"1114", "Facultad de Medicina", "-34.599719656814", "-58.397433534301", "1", "0"},
            {"1115", "Callao", "-34.599602641978", "-58.392240107111", "1", "0"},
            {"1116", "Tribunales", "-34.601770705188", "-58.384459018730", "1", "0"},
            {"1117", "9 de Julio", "-34.604348245572", "-58.380351886286", "1", "0"},
            {"1118", "Catedral", "-34.607624420959", "-58.374257236745", "1", "0"},
            {"1164", "Retiro", "-34.59240278", "-58.37627222", "1", "0"},
            {"1165", "Catalinas", "-34.59664167", "-58.37190833", "1", "0"},
            {"1166", "Correo Central", "-34.603125", "-58.37019444", "1", "0"},
            {"1119", "Bolívar", "-34.609575380822", "-58.374049365518", "1", "0"},
            {"1120", "Belgrano", "-34.613410392420", "-58.378220200429", "1", "0"},
            {"1121", "Independencia", "-34.618001797393", "-58.380904421063", "1", "0"},
            {"1122", "San José", "-34.622367261066", "-58.385392427497", "1", "0"},
            {"1123", "Entre Ríos", "-34.622759595691", "-58.391514569428", "1", "0"},
            {"1124", "Pichincha", "-34.623133717895", "-58.397111669159", "1", "0"},
            {"1125", "Jujuy", "-34.623878647026", "-58.402829468279", "1", "0"},
            {"1126", "General Urquiza", "-34.624681784582", "-58.409617468688", "1", "0"},
            {"1127", "Boedo", "-34.625545058485", "-58.416628092456", "1", "0"},
            {"1128", "La Plata", "-34.626836228126", "-58.425610810552", "1", "0"},
            {"1129", "José María Moreno", "-34.628084339372", "-58.434297814982", "1", "0"},
            {"1130", "Emilio Mitre", "-34.631632139071", "-58.442524820568", "1", "0"},
            {"1131", "Medalla Milagrosa", "-34.636250121811", "-58.450398445176", "1", "0"},
            {"1132", "Varela", "-34.639566964307", "-58.457848280500", "1", "0"},
            {"1133", "Plaza de los Virreyes", "-34.642770031936", "-58.461445122984", "1", "0"},
            {"1134", "Hospitales", "-34.641752739715", "-58.412673175271", "1", "0"},
            {"1135", "Parque Patricios", "-34.638460262593", "-58.406328409852", "1", "0"},
            {"1136", "Caseros", "-34.635265854589", "-58.399158865153", "1", "0"},
            {"1137", "Inclán", "-34.629351188776", "-58.400986790654", "1", "0"},
            {"1138", "Humberto 1", "-34.623116366744", "-58.402322201144", "1", "0"},
            {"1139", "Venezuela", "-34.615227118506", "-58.404758647205", "1", "0"},
            {"1140", "Once", "-34.609147664305", "-58.406046778011", "1", "0"},
            {"1141", "Corrientes", "-34.603923811372", "-58.405317217086", "1", "0"},
            {"1142", "Intendente Saguier", "-34.643258552263", "-58.461524902887", "1", "0"},
            {"1143", "Balbastro", "-34.649265520265", "-58.455640019357", "1", "0"},
            {"1144", "Mariano Acosta", "-34.654438435230", "-58.456492782087", "1", "0"},
            {"1145", "Somellera", "-34.656449351476", "-58.453907455721", "1", "0"},
            {"1146", "Ana María Janer", "-34.659486340020", "-58.450007979109", "1", "0"},
            {"1147", "Ntra. Sra. de Fátima", "-34.660447642203", "-58.448783417607", "1", "0"},
            {"1148", "Fernández de la Cruz", "-34.662234999302", "-58.446598243041", "1", "0"},
            {"1149", "Presidente Illia", "-34.665176579075", "-58.448533126284", "1", "0"},
            {"1150", "Parque de la Ciudad", "-34.669865267294", "-58.455109152349", "1", "0"},
            {"1151", "Cecilia Grierson", "-34.672189284049", "-58.457543347854", "1", "0"},
            {"1152", "Escalada", "-34.674558787808", "-58.460167171717", "1", "0"},
            {"1153", "Pola", "-34.678110629633", "-58.464412206378", "", "1", "0"},
            {"1154", "Ana Díaz", "-34.680577977821", "-58.466877924815", "1", "0"},
            {"1155", "Centro Cívico", "-34.683539244591", "-58.465152180426", "1", "0"},
            {"1156", "Larrazábal", "-34.680602280154", "-58.465343409012", "1", "0"},
            {"1157", "Nicolas Descalzi", "-34.682798871351", "-58.462343924707", "1", "0"},
            {"1158", "Gabino Ezeiza", "-34.685968042754", "-58.458103459038", "1", "0"},
            {"1159", "General Savio", "-34.689597318341", "-58.460816625841", "1", "0"},
            {"1160", "Córdoba", "-34.598686142195", "-58.403805105041", "1", "0"},
            {"1161", "Santa Fe", "-34.594856588906", "-58.402459654070", "1", "0"},
            {"1162", "Las Heras", "-34.588062575386", "-58.39804479425", "1", "0"},
            {"1163", "Facultad de Derecho", "-34.583194029760", "-58.391207324196", "1", "0"},

            {"-1", "-1", "-1", "-1"}
    };

    //Datos de las líneas: id del ramal seguido de los ids de sus estaciones, terminado en -1
    public static final int[][] lineStations = {
            {1,293,50,139,140,423,234,84,327,169,279,70,186,347,269,300,278,-1},
            {5,332,229,34,287,337,408,291,212,262,5,357,32,409,428,355,65,389,-1},
            {7,332,1,272,91,35,90,346,200,141,119,273,-1},
            {9,332,1,272,91,35,236,150,318,271,360,353,249,412,79,190,-1},
            {11,93,368,370,418,430,115,39,322,133,38,309,176,303,419,83,153,334,392,217,-1},
            {13,93,368,370,418,430,115,39,322,133,38,420,328,380,43,-1},
            {15,93,172,368,151,215,329,30,238,386,197,324,85,102,138,435,43,-1},
            {17,93,172,368,151,215,329,30,238,386,8,49,239,152,165,13,-1},
            {19,93,172,368,151,215,329,30,238,386,399,235,246,277,125,132,-1},
            {21,121,427,313,422,424,260,385,12,354,195,203,184,325,270,232,259,-1},
            {25,121,427,313,422,424,260,385,181,321,209,256,178,154,-1},
            {27,386,174,365,201,205,314,9,383,359,182,169,-1},
            {29,386,197,324,85,102,138,435,43,367,168,-1},
            {31,463,297,415,112,348,369,67,127,177,431,36,283,361,194,378,106,411,306,-1},
            {33,409,118,128,240,147,253,264,436,243,61,-1},
            {35,412,190,29,296,37,263,130,335,294,55,204,434,-1},
            {37,386,399,235,132,400,396,64,265,407,14,21,333,60,-1},
            {39,217,25,179,267,304,113,311,-1},
            {41,248,42,233,198,222,358,319,258,356,58,104,-1},
            {43,93,368,329,386,399,235,277,132,396,407,14,333,60,-1},
            {45,-1},
            {49,214,3,276,-1},
            {51,278,218,134,310,226,163,210,231,401,247,188,290,155,268,-1},
            {53,269,464,137,257,254,432,173,225,381,433,129,237,-1},
            {55,60,402,129,237,-1},
            {57,13,117,86,189,17,146,78,-1},
            {59,306,252,51,-1},
            {61,75,78,80,82,84,86,88,19,90,95,97,100,103,105,108,111,113,116,118,120,123,126,-1},
            {63,22,12,354,195,203,184,325,270,232,-1},
            {65,463,297,415,112,348,369,67,127,177,431,36,283,361,194,378,106,411,306,252,51,-1},
            {67,154,526,-1},
            {71,-1},
            {521,-1},
            {101,-1},
            {181,-1},
            {141,-1},
            {151,-1},
            {171,-1},
            {515,-1},
            {111,-1},
            {501,-1},
            {505,-1},
            {509,-1},
            {507,-1},
            {503,-1},
            {517,-1},
            {519,-1},
            {131,-1},
            {45,-1},
            {49,-1},
            {27,-1},
            {10000,1059,1060,1061,1062,1063,1064,1065,1066,1067,1068,1069,1070,1071,1072,1073,1074,1075,1076,-1},
            {10001,1077,1078,1079,1080,1081,1082,1084,1083,1085,1086,1087,1088,1089,1090,1091,1092,1093,-1},
            {10002,1094,1095,1096,1097,1098,1099,1100,1101,1102,-1},
            {10003,1103,1104,1105,1106,1107,1108,1109,1110,1111,1112,1113,1114,1115,1116,1117,1118,-1},
            {10004,1164,1165,1166,1119,1120,1121,1122,1123,1124,1125,1126,1127,1128,1129,1130,1131,1132,1133,-1},
            {10007,1134,1135,1136,1137,1138,1139,1140,1141,1160,1161,1162,1163,-1},
            {10008,1155,1154,1153,1152,1151,1150,1149,1148,1147,1146,1145,1144,1143,1142,-1},
            {10009,1159,1158,1157,1156,1153,1152,1151,1150,1149,1148,1147,1146,1145,1144,1143,1142,-1},

            {-1,-1,-1,-1,-1}};

    /**
     * Starts receiving GPS location updates through LocationManager
     */
    private void startLocationUpdates() {
        // Marks that updates were requested, so onPause knows locationManager and locationUpdater
        // exist before calling removeUpdates; onResume clears the flag on every return.
        locationRequested = true;
        // Stored in the field because onPause needs the same manager to remove the listener;
        // fetchLastLocation uses its own local manager.
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        locationManager.getBestProvider(criteria, true);
        // One listener for the screen: registering it again replaces its request, and onPause
        // removes it. The permission callback and the onResume after it both come here.
        if (locationUpdater == null) locationUpdater = new LocationUpdater();
        // Asks the gps provider for readings with a minimum interval of 10000 ms and a minimum
        // distance of 0 m; each reading reaches onLocationUpdate and rebuilds the nearby list.
        locationManager.requestLocationUpdates("gps", 10000, 0, locationUpdater);

    }

    /**
     * Shows a rationale dialog before requesting location permission
     */
    private void showLocationRationale() {
        // Shown by onResume in the nearby modes when hasLocationPermission is false.
        // setCancelable(false) keeps it open until one of the two buttons is pressed.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Acceso a la ubicacion");

        // set dialog message
        alertDialogBuilder
                .setMessage("¿Desea permitir ubicacion el acceso a la ubicacion para saber la distancia hasta la estacion mas proxima?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Request code 20 routes the answer to the location branch of
                        // onRequestPermissionsResult, which calls fetchLastLocation only when the
                        // permission is granted; a refusal leaves the loading row in place.
                        ActivityCompat.requestPermissions(SelEst.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 20);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining leaves the screen: webVisible is false in the nearby modes, so
                        // onBackPressed falls through to the default back action.
                        SelEst.this.onBackPressed();
                    }
                })
                .setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Fetches the current location and shows nearby stations
     */

    private void fetchLastLocation() {
        // Reset coordinates before fetching
        latitude = 0.0;
        // Both coordinates are zeroed first so the LocationHelper callback below can treat a
        // longitude of exactly 0.0 as no reading.
        longitude = 0.0;

        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        try {
            // These checks only warn: a disabled network provider gives 'Ubicacion desactivada',
            // an enabled network provider with GPS off gives a low precision message, and either
            // way the method still goes on to read locations.
            boolean enable = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!enable) {
                Snackbar snck = Snackbar.make(findViewById(R.id.selEstMain), "Ubicacion desactivada", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                snck.show();

            } else if (!locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Snackbar.make(findViewById(R.id.selEstMain), "Baja precisión, posiblemente ahorro de energia", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            }
            // Try to get last known location first
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The last GPS location is preferred and the network provider's is the fallback; with
            // neither, the list keeps its loading row until a location arrives.
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            
            // Show nearby stations with last known location if available
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                // Draws the list right away from the cached location so the user sees stations
                // before a new reading comes in.
                showNearbyStations(latitude, longitude);
            }
            
            // Ask LocationHelper for a single location
            try {
                // LocationHelper delivers one point later; the callback overwrites the fields and
                // redraws the list, skipping a point whose longitude is 0.0. An exception from the
                // request is swallowed here so startLocationUpdates still runs.
                LocationHelper.requestSingleLocation(getApplicationContext(), point -> {
                    longitude = point.longitude;
                    latitude = point.latitude;
                    // Update with new location
                    if (longitude != 0.0) {
                        showNearbyStations(latitude, longitude);
                    }
                });
            } catch (Exception e) {
            }
            
            // Also listen for GPS updates
            startLocationUpdates();
        } catch (SecurityException e) {
            // A SecurityException comes from the location calls when the permission is not held;
            // it is only logged and the list stays as it was.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards each GPS reading to onLocationUpdate; the provider and status callbacks do nothing.
     * One instance is reused across requests and onPause removes it when locationRequested is set.
     */
    class LocationUpdater implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            onLocationUpdate(location);
        }

        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Only set once startLocationUpdates runs, so it is null until locationRequested becomes true.
     */
    LocationManager locationManager;
    /**
     * Created lazily in startLocationUpdates and passed to both requestLocationUpdates and
     * removeUpdates, so the same object must be used for both.
     */
    LocationUpdater locationUpdater;
    /**
     * Last coordinates from fetchLastLocation or the LocationHelper callback; both are reset to
     * 0.0 at the start of each fetch.
     */
    public double latitude, longitude;

    /**
     * Opens the Estacion activity to show train information
     */
    private void openStationActivity() {
        // Estacion gets no extras here and relies on SelRamal.selection, which onClick fills
        // before calling; the slide animations are the reverse of those in onBackPressed.
        Intent intentEst = new Intent(this, Estacion.class);
        startActivity(intentEst);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the Estacion activity for bus stops with specific stop number
     * @param colectivos Whether this is a bus stop
     * @param parada The stop number
     * @param nombre The stop name to display
     */
    private void openFavoriteStation(boolean colectivos,int parada,String nombre){
        // Used only for favorites marked colectivo: the stop number is sent as a long under
        // 'parada' with the display name, on top of the selection values onClick has already set.
        Intent intentEst = new Intent(this, Estacion.class);
        intentEst.putExtra("colectivo", colectivos);
        intentEst.putExtra("parada",(long) parada);
        intentEst.putExtra("nombre",nombre);
        startActivity(intentEst);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reads the first line of a file from internal storage
     * @param nombre The filename to read
     * @param valor Default value if the file can't be read
     * @return The file contents
     */
    private String readFile (String nombre, String valor)
    {
        // Only the first line is returned. Any failure before the read, such as a missing file on
        // first use, returns the default; an empty file makes readLine return null, so a caller
        // can get null instead of the default.
        try{
            BufferedReader fin =
                    new BufferedReader(
                            new InputStreamReader(
                                    openFileInput(nombre)));
            valor = fin. readLine();
            fin. close();
        }
        catch(Exception ex){
        }
        return valor;
    }


    /**
     * Lists the 20 stations closest to the given coordinates
     * @param ltd Latitude coordinate
     * @param lgd Longitude coordinate
     */
    public void showNearbyStations(double ltd, double lgd){
        // Slots 0 to 19 hold the best 20 so far and slot 20 is scratch space for each new
        // candidate; every distance starts at 1e12 m so any real station beats an empty slot.
        float distancia[] = new float[21];

        LinearLayout layout = findViewById(R.id.linearEstaciones);
        // The list is cleared on every call, which also removes the loading row once a location
        // arrives.
        layout.removeAllViews();

        int i = 0;
        while(!stationData[i][0].contains("-1")) i++; //conseguir cantidad de estaciones en list.


        // Column 0 holds the station id and column 1 the name, with 'BN' appended for marked
        // stations so the marker moves with the name during sorting.
        String st_aux[][] = new String[21][2];

        for(i = 0; i < 21; i++)
            distancia[i] = 1000000000000L;


        i = 0;
        while(!stationData[i][0].contains("-1")) {
            try {
                // Filters by mode: with selection[0] == -9 only ids of 1000 or more are measured,
                // with -1 only ids below 1000, and in any other mode nothing passes and the list
                // stays empty. For example id '1072' passes only in mode -9 and id '75' only in
                // mode -1.
                boolean esTren = ((Integer.parseInt(stationData[i][0]) >= 1000) && (SelRamal.selection[0] == -9));
                if ((Integer.parseInt(stationData[i][0]) < 1000) && (SelRamal.selection[0] == -1))
                    esTren = true;
                if (esTren) {
                    float latitud = Float.parseFloat(stationData[i][2]);
                    float longitud = Float.parseFloat(stationData[i][3]);

                    // Two Location objects are built so distanceTo can return the distance in
                    // meters between the station and the given point.
                    Location loc1 = new Location("punto A");

                    loc1.setLatitude(latitud);
                    loc1.setLongitude(longitud);

                    Location loc2 = new Location("punto B");

                    loc2.setLatitude(ltd);
                    loc2.setLongitude(lgd);

                    // The candidate always lands in slot 20, which after the previous sort holds
                    // the farthest of the 21, so that is the one dropped.
                    distancia[20] = loc1.distanceTo(loc2);

                    st_aux[20][0] = stationData[i][0];
                    st_aux[20][1] = stationData[i][1];
                    // st_aux keeps only id and name, so the 'BN' marker from column 4 is added to
                    // the name to survive the sort and is stripped when the row is drawn. Without
                    // it an id such as 84, used both by Ciudadela and by Padilla, could not be
                    // told apart.
                    if (stationData[i].length >= 5 && stationData[i][4].equals("BN")) st_aux[20][1] += "BN";

                    // ordenar por distancia
                    int a, miniDistancia;
                    String temp;
                    // For each slot a, any later slot with a smaller distance is swapped in, so
                    // after the pass the slots run in ascending order and slot 20 holds the
                    // largest. Id, name and distance are swapped together to stay aligned; each
                    // candidate costs 20+19+...+1 = 210 comparisons.
                    for (a = 0; a < 20; a++) {
                        miniDistancia = a + 1;
                        while (miniDistancia < 21) {
                            if (distancia[a] > distancia[miniDistancia]) {
                                for (int q = 0; q < 2; q++) {
                                    temp = st_aux[a][q];
                                    st_aux[a][q] = st_aux[miniDistancia][q];
                                    st_aux[miniDistancia][q] = temp;
                                }
                                float tempDistancia = distancia[a];
                                distancia[a] = distancia[miniDistancia];
                                distancia[miniDistancia] = tempDistancia;
                            }
                            miniDistancia++;
                        }
                    }
                }
                i++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Slots whose name is still null are skipped; that happens when fewer than 20 stations
        // passed the mode filter.
        for(i = 0;i < 20;i++){
            if(st_aux[i][1] == null)continue;
            String tipoEstacion = "";
            // The marker appended during sorting decides the tag prefix, so onClick can send the
            // station to line id 61.
            if(st_aux[i][1].contains("BN")) tipoEstacion = "BN";

            // Distances above 1000 m are shown in km with one decimal: 2345 m gives
            // round(2345/100) = 23, then 23/10f = 2.3 Km, while 850 m is shown as '850 metros'.
            // The tag is 'BN' plus the id for marked rows, else the bare id.
            if (Math.round(distancia[i]) > 1000)
                addStationView(st_aux[i][1].replace("BN","")+ " -- "+(Math.round(distancia[i] / 100) / 10f) +" Km",i >1? true :false ,""+ tipoEstacion+Integer.parseInt(st_aux[i][0]),true ,R.drawable.estacion_tren_128,0);
            else
                addStationView(st_aux[i][1].replace("BN","")+ " -- "+Math.round(distancia[i])+" metros",(i > 1)? true : false ,""+ tipoEstacion+Integer.parseInt(st_aux[i][0]),true,R.drawable.estacion_tren_128,0);
        }

    }

    /**
     * Adds a loading indicator to the station list
     */
    public void showLoadingIndicator() {

        // The row is appended rather than replacing the list, so onResume only calls it when the
        // list is empty; showNearbyStations removes it when it redraws.
        LinearLayout ll = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams paramsLyoN = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
        ll.setLayoutParams(paramsLyoN);

        ProgressBar progressBar = new ProgressBar(getApplicationContext());
        LinearLayout.LayoutParams paramsProgress = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        progressBar.setLayoutParams(paramsProgress);
        ll.addView(progressBar);

        TextView text = new TextView(getApplicationContext());
        LinearLayout.LayoutParams paramsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
        text.setLayoutParams(paramsLP);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextSize(spToPx(10, getApplicationContext()));

        // Leading spaces keep the text from touching the spinner, since the text view has no
        // margin.
        text.setText("   Cargando");
        ll.addView(text);

        ((LinearLayout) findViewById(R.id.linearEstaciones)).addView(ll);

    }


    /**
     * This is where the alert/cancelled trains are retrieved
     * Executed in an AsyncTask to avoid blocking the UI thread
     */
    private class AlertLoader extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the UI thread and is started by every onResume. Nothing is fetched while the
         * screen is paused or in the favorites or nearby modes (-2, -1, -9).
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            if(!active)return null;

            if(SelRamal.selection[0] == -2 || SelRamal.selection[0] == -1 || SelRamal.selection[0] == -9)return null;

            String cs="";
            // loadingAlerts lets one task fetch at a time; a second task leaves cs empty, fails to
            // parse it and ends with alertData[0] empty, so its onPostExecute shows no banner.
            if(!loadingAlerts) {
                loadingAlerts = true;
                if (SelRamal.selection[1] < 10000) {
                    String mensaje = String.format("/tren/no/ale:%03d", Math.abs( SelRamal.selection[1]));

                    int intentos = 0;
                    while (cs.equals("") && intentos < 5) {
                        // The fixed token in each reply is turned into line breaks before the JSON
                        // is parsed, so the banner text keeps its line breaks.
                        cs = TransitFetcher.fetch(mensaje, 9090,getApplicationContext()).replace("s1f6s4d6g","\n");
                        ++intentos;
                    }
                } else {
                    // Subway lines use port 9100 with 10000 subtracted from the id: 10003 becomes
                    // '/subte/no/als:003'.
                    String mensaje = String.format("/subte/no/als:%03d",  Math.abs( SelRamal.selection[1] - 10000));
                    int intentos = 0;

                    while (cs.equals("") && intentos < 5) {
                        cs = TransitFetcher.fetch(mensaje, 9100,getApplicationContext()).replace("s1f6s4d6g","\n");

                        ++intentos;
                    }
                }
                // Cleared only after both retry loops, so a later onResume can fetch again.
                loadingAlerts = false;
            }
            int severidad = 0;
            try {
                    // The text is emptied before parsing so a failed or empty reply shows no alert
                    // from an earlier run.
                    alertData[0]="";
                JSONObject json = new JSONObject(cs);

                    // 'ale' holds the alert text; for trains 'sev' gives a severity index and for
                    // subway lines 'col' a color string. A missing key here is ignored, so a train
                    // reply without 'sev' gets severity 0.
                    alertData[0] = json.getString("ale");

                try {
                    if (SelRamal.selection[1] < 10000)
                        severidad = json.getInt("sev");

                       else alertData[1]= json.getString("col");

                } catch (Exception ignored) {
                }

                // Train severity is stored as text in the same slot subway lines use for a color,
                // and onPostExecute parses it back to an index.
                if (SelRamal.selection[1] < 10000)
                    alertData[1] = "" + severidad;
            }catch (Exception ignored){}


            return null;
        }




        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);

            // Theme backgrounds for train banners, indexed by severity 0, 1 and 2.
            int alertas[] = {ThemeManager.getThemeResourceId(getApplicationContext(),R.attr.alerta_gris), ThemeManager.getThemeResourceId(getApplicationContext(),R.attr.alerta_amarillo), ThemeManager.getThemeResourceId(getApplicationContext(),R.attr.alerta_rojo)};

            // The banner appears only when there is alert text and the screen is not in the
            // favorites or nearby-trains mode.
            if (!alertData[0].equals("") && SelRamal.selection[0] != -2 && SelRamal.selection[0] != -1) {

                LinearLayout ll = findViewById(R.id.alertaEstacionesLL);
                TextView tv = findViewById(R.id.alertaEstcionesTEXT);
                tv.setText(alertData[0]);

                try {
                    // A severity outside 0 to 2 or one that is not a number throws and is ignored,
                    // leaving the layout's background as it was while the banner is still shown.
                    if (SelRamal.selection[1] < 10000)
                        ll.setBackgroundResource(alertas[Integer.parseInt(alertData[1])]);
                    else {
                        // Subway banners use the rounded-corner shape, whose GradientDrawable is
                        // then tinted with the color from the reply.
                        ll.setBackgroundResource(R.drawable.tags_rounded_corners);

                        ThemeManager.setContextTheme(getApplicationContext());
                        GradientDrawable drawable = (GradientDrawable) ll.getBackground();

                        // A reply color of '#EEEEEE' is replaced by the theme's button color;
                        // masking with 0xFFFFFF drops alpha, so 0xFF1E88E5 becomes '#1E88E5'.
                        if(alertData[1].equals("#EEEEEE"))
                            alertData[1]=String.format("#%06X", (0xFFFFFF & ThemeManager.getThemeColor(getApplicationContext(),R.attr.mybutton)));

                        drawable.setColor(Color.parseColor(alertData[1]));


                    }
                } catch (Exception ignored) { }

                // Made visible only after text and color are set, so the banner never appears with
                // old content.
                ll.setVisibility(View.VISIBLE);


            }

        }
    }


    public boolean hasLocationPermission(){
        // Below API 23 permissions are granted at install time, so only newer devices are checked
        // at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;
        else
            return true;
    }

    /**
     * Shows the storage permission rationale for downloading schedules
     * @param dialog Whether declining closes this screen
     */
    public void showStoragePermissionRationale(boolean dialog){
        // Request code 4 sends the answer to onRequestPermissionsResult, which opens the web view
        // when granted. With dialog true declining also leaves the screen; with false it only
        // closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
// set title
        alertDialogBuilder.setTitle("Acceso a la almacenamiento");

// set dialog message
        alertDialogBuilder
                .setMessage("¿Desea permitir acceso a almacenamiento para descargar los archivos de horarios?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(
                                SelEst.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);

                    }
                })
                .setCancelable(false);
        if(dialog)
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SelEst.this.onBackPressed();
                }
            });
        else
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

// show it
        alertDialogBuilder.show();
    }

    /**
     * One row per saved favorite: [0] linea, [1] ramal, [2] estN, [3] 1 for colectivo else 0, [4]
     * parada. The row index equals the tag of its list row, so onClick uses the tag as the index.
     */
    public long[][] favorites;
    /**
     * Display names for bus favorites, same index as favorites; null where the saved object had no
     * 'nombre'.
     */
    public String[] favoriteNames;

    /**
     * Loads and displays favorite stations from storage
     * Uses JSON parsing to read from file
     */
    public void loadFavorites(){
        try {
        // Cleared first so reloading after each onResume does not append duplicate rows.
        clearStationList();
        // fav.tra holds a JSON array on its first line; a missing file yields '[]', which parses
        // to an empty array and shows the empty message.
        String str = readFile("fav.tra", "[]");

        // A file whose text contains 'error' is treated as having no favorites.
        if(!str.contains("error")){
            JSONArray Json = new JSONArray(str);
            favorites  = new long[Json .length()][5];
            favoriteNames  = new String[Json.length()];

            for (int i = 0; i < Json.length(); i++) {
                JSONObject jsObject = Json.getJSONObject(i);
                favorites[i][0] =jsObject.getInt("linea");
                favorites[i][1] =jsObject.getInt("ramal");
                favorites[i][2] =jsObject.getInt("estN");
                // 'colectivo', 'parada' and 'nombre' are optional: a missing 'colectivo' throws
                // here and leaves [3] and [4] at 0 and the name null, which onClick treats as a
                // plain station favorite.
                try {
                    if (jsObject.getBoolean("colectivo")) {
                        favorites[i][3] = 1;
                    } else {
                        favorites[i][3] = 0;
                    }

                    favorites[i][4] = jsObject.getInt("parada");

                    favoriteNames[i] = jsObject.getString("nombre");

                }catch (Exception e){}
                // The tag is the array index i, not a station id; an object without 'estacion'
                // throws out to the outer catch.
                addStationView(jsObject.getString("estacion"),(i > 0)? true : false ,""+ i,true,R.drawable.estacion_tren_128,0);
            }
            if(Json.length() == 0){
                // Tag -1000 is ignored by onClick, so the placeholder row does nothing when
                // pressed.
                addStationView("No hay estaciones favoritas",false,"-1000",false,R.drawable.persona_perdida,5);
            }
        }else{
            addStationView("No hay estaciones favoritas",false,"-1000",false,R.drawable.persona_perdida,5);
        }
            }catch (Exception e){
            // Any parse failure offers to overwrite fav.tra with an empty array or to leave the
            // screen; accepting writes the file but does not reload the list.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            String mensaje = "Se produjo un error para solucionarlo en ocasiones se debe eliminar los favoritos (reintente o elimine). \nErr: "+e.getMessage();
            builder.setMessage(mensaje).setTitle("Borrar todas las alarmas")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            String aux = "[]";
                            writeFile(aux,"fav.tra");
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            SelEst.this.onBackPressed();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Adds a clickable row to the station list
     * @param texto Text of the row
     * @param conSeparador Not used
     * @param tag Tag given to the row button, read back in onClick
     * @param conFlecha Whether the arrow icon is shown
     * @param icono Drawable shown on the left
     * @param reduccionIcono How many dp the icon height is reduced
     */
    public void addStationView(String texto, Boolean conSeparador, String tag, boolean conFlecha, int icono, int reduccionIcono) {
        // Each row is a FrameLayout holding a full-size Button with the tag, an optional arrow at
        // the end, and a RelativeLayout with icon and text added last so it draws on top. Rows are
        // 50 dp high with 10 dp side margins and a 7 dp bottom margin.
        Context context = getApplicationContext();
        LinearLayout linearEstaciones = findViewById(R.id.linearEstaciones);

        FrameLayout frame = new FrameLayout(context);
        LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50), 17f);
        paramsFrame.leftMargin = dpToPx(10);
        paramsFrame.rightMargin = dpToPx(10);
        paramsFrame.bottomMargin = dpToPx(7);
        frame.setLayoutParams(paramsFrame);
        frame.setBackground(ContextCompat.getDrawable(this, ThemeManager.getThemeResourceId(context, R.attr.mybutton)));

        // separador (se crea pero no se agrega a la lista)
        View separador = new View(context);
        LinearLayout.LayoutParams paramsSeparador = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(2));
        paramsSeparador.leftMargin = dpToPx(10);
        paramsSeparador.rightMargin = dpToPx(10);
        paramsSeparador.bottomMargin = dpToPx(3);
        paramsSeparador.topMargin = dpToPx(3);
        separador.setLayoutParams(paramsSeparador);
        separador.setBackgroundColor(Color.parseColor("#E0E0E0"));

        RelativeLayout contenido = new RelativeLayout(context);
        contenido.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Drawable drawable = getResources().getDrawable(icono);
        ImageView iconoView = new ImageView(context);
        // The icon box is 80 dp wide and 50 dp minus reduccionIcono high: the value 5 used for the
        // placeholder and download rows gives 45 dp.
        RelativeLayout.LayoutParams paramsIcono = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(50 - reduccionIcono));
        paramsIcono.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsIcono.addRule(RelativeLayout.CENTER_VERTICAL);
        iconoView.setLayoutParams(paramsIcono);
        // Alpha 178 of 255 draws the icon at about 70% opacity; the arrow uses the same value.
        iconoView.setImageAlpha(178);
        iconoView.setImageDrawable(drawable);
        iconoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A generated id is needed so the text's RIGHT_OF and ALIGN_BASELINE rules can name the
        // icon.
        iconoView.setId(View.generateViewId());

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams paramsTexto = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTexto.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsTexto.addRule(RelativeLayout.RIGHT_OF);
        // Passing 0 removes the left-alignment rule, and the later RIGHT_OF call with the icon's
        // id replaces the one added without an anchor.
        paramsTexto.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        paramsTexto.addRule(RelativeLayout.RIGHT_OF, iconoView.getId());
        paramsTexto.addRule(RelativeLayout.ALIGN_BASELINE, iconoView.getId());
        // The 30 dp right margin keeps long names from running under the arrow.
        paramsTexto.rightMargin = dpToPx(30);
        textView.setLayoutParams(paramsTexto);
        textView.setText(texto);
        textView.setTextColor(ThemeManager.getThemeColor(this, R.attr.primaryText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);

        ImageView flecha = new ImageView(context);
        FrameLayout.LayoutParams paramsFlecha = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dpToPx(30));
        paramsFlecha.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        flecha.setLayoutParams(paramsFlecha);
        flecha.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flecha.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
        flecha.setImageAlpha(178);
        flecha.setBackground(null);

        Button button = new Button(context);
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Every row uses this activity as listener; the tag below is the only thing onClick reads.
        button.setOnClickListener(this);
        button.setBackground(null);
        button.setTag(tag);
        // The row text is also the content description, so screen readers announce the station
        // name for the otherwise empty button.
        button.setContentDescription(texto);
        button.setBackground(getResources().getDrawable(R.drawable.button));

        contenido.addView(iconoView);
        contenido.addView(textView);
        frame.addView(button);
        if (conFlecha) {
            frame.addView(flecha);
        }
        frame.addView(contenido);
        linearEstaciones.addView(frame);
    }

    /**
     * Writes content to a file in internal storage
     * @param dato The content to write
     * @param nombre The filename
     */
    public void writeFile(String dato, String nombre){
        try {
            // MODE_PRIVATE replaces the whole file, so callers always write the complete new
            // content; failures are only logged.
            FileOutputStream fos = openFileOutput(nombre, Context.MODE_PRIVATE);
            fos.write(dato.getBytes());
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Updates the UI based on new location data
     * Called when GPS sensor returns a new location
     * @param location The new location data
     */
    public void onLocationUpdate(Location location) {

        // Each reading rebuilds the whole list, reusing the same filter and sort as the first
        // draw.
        showNearbyStations(location.getLatitude(),location.getLongitude());
    }


    /**
     * Transforms a value from dp (density-independent pixels)
     * to pixels for the current display
     * @param dp The value in dp
     * @return Value in pixels
     */
    public int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at a density of 2.75, 50 dp
        // gives 137.5 + 0.5 = 138 px.
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Hides the station list and shows the official schedules page of the selected line
     */
    public void showWebView(){

        // The second switch and its alert layout appear only when updateAlertSwitches made the
        // first one visible for this line; onBackPressed hides them again.
        if(findViewById(R.id.switch_alerta_sel_est).getVisibility() == View.VISIBLE) {
            findViewById(R.id.switch_alerta_sel_est_1).setVisibility(View.VISIBLE);
        findViewById(R.id.alertas_layout_1).setVisibility(View.VISIBLE);

        }

        // The list, its scroll view and the SelEsttt view are hidden; onBackPressed sets the same
        // three back to visible.
        findViewById(R.id.linearEstacionesScroll).setVisibility(View.GONE);
        findViewById(R.id.linearEstaciones).setVisibility(View.GONE);
        findViewById(R.id.SelEsttt).setVisibility(View.GONE);

        LollipopFixedWebView webViewObject = findViewById(R.id.webViewEst);
        webViewObject.setVisibility(View.VISIBLE);


        WebSettings settings = webViewObject.getSettings();
        // JavaScript and DOM storage are on for the schedule pages, while wide viewport with
        // overview mode fits the page to the screen and zoom works by gesture without on-screen
        // buttons.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Loads the entry onCreate set for selection[1]; the download row that leads here is only
        // added for ids below 10000.
        webViewObject.loadUrl(routeUrls[SelRamal.selection[1]]);

        webViewObject.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Cookies and user agent from the page are copied onto the request so
                // DownloadManager sends the same session data as the WebView; the file goes to the
                // public Downloads folder under the name guessed from the URL and
                // Content-Disposition.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Descargando Archivo...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));//Filename
                request.allowScanningByMediaScanner();
                // The system notification stays after completion so the user can also open the
                // file from there.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));//Folder location and name
                final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


                // A new receiver is made for each download. The earlier one is unregistered first,
                // so only the one in the field, which onPause unregisters, is left.
                try {
                    if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
                } catch (Exception ignored) {}
                // On ACTION_DOWNLOAD_COMPLETE it queries DownloadManager by the downloadId field,
                // reads the local_uri column and opens that file with an ACTION_VIEW intent typed
                // application/pdf.
                downloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                            // abrir el PDF descargado
                            Cursor c = manager.query(new DownloadManager.Query().setFilterById(downloadId));
                            if (c != null) {
                                c.moveToFirst();
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        try{
                                            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    String path = c.getString(c.getColumnIndex("local_uri"));
                                    Uri uri = Uri.parse(path);
                                    File file = new File(uri.getPath());
                                    path = file.getAbsolutePath();
                                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                    intent1.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
                                    startActivity(intent1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("error", "Could not open the downloaded file");
                                }
                                // The cursor is closed even when opening the file fails, because
                                // the catch above handles that case.
                                c.close();
                            }

                    }
                };

                // enqueue runs on its own thread and stores its id in the downloadId field, which
                // the receiver reads when a completion broadcast arrives.
                Thread t = new Thread("Descargar:") {
                    public void run() {
                        downloadId = manager.enqueue(request);//downloads the file
                    }
                };
                t.start();
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webViewObject.setWebViewClient(new WebViewClient());


    }

    @Override
    public void onBackPressed(){
        // While the web view is up, back restores the list and hides the second switch pair
        // instead of leaving; otherwise the screen closes. The reverse slide animation runs in
        // both cases.
        if(webVisible){
            findViewById(R.id.linearEstacionesScroll).setVisibility(View.VISIBLE);
            findViewById(R.id.linearEstaciones).setVisibility(View.VISIBLE);
            findViewById(R.id.SelEsttt).setVisibility(View.VISIBLE);
            
            LollipopFixedWebView webViewObject = findViewById(R.id.webViewEst);
            webViewObject.setVisibility(View.GONE);

            webVisible = false;

            findViewById(R.id.switch_alerta_sel_est_1).setVisibility(View.GONE);
            findViewById(R.id.alertas_layout_1).setVisibility(View.GONE);

        }else super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Handles clicks on station items
     * Navigates to station activity or shows web view of schedules
     * @param view The clicked view
     */

    @Override
    public void onClick(View view) {
        // Tags are strings: a station id, 'BN' plus an id, a favorites index, '-55' for the
        // schedules row or '-1000' for the empty-favorites row.
        String s = (String) view.getTag();
        // 'BN' marks a station from the five-column stationData block: tag 'BN84' sets
        // selection[1] to 61, then selection[2] to 84, so that id is paired with line id 61.
        if(s.contains("BN")){
            SelRamal.selection[1] = 61;
            s = s.replace("BN","");
        }
        int temp = Integer.parseInt( s);
        // The two special tags are kept out of station handling; every tag built in this file is
        // below 10000.
        if(temp != -1000 && temp != -55 &&  temp < 10000) {
            // Outside favorites mode the tag is a station id and only selection[2] changes. In
            // favorites mode it is an index into favorites, and the saved line, ramal and station
            // overwrite selection[0] to [3], with ramal in both [1] and [3].
            if (lineMode != -2) {
                SelRamal.selection[2] = temp;
                openStationActivity();
            } else {
                SelRamal.selection[3] = (int) favorites[temp][1];
                SelRamal.selection[2] = (int) favorites[temp][2];
                SelRamal.selection[0] = (int) favorites[temp][0];
                SelRamal.selection[1] = (int) favorites[temp][1];
                try {
                    // Bus favorites go to openFavoriteStation with their stop number and name; if
                    // reading the row throws, the plain station screen opens instead.
                    if(favorites[temp][3] > 0){
                        openFavoriteStation(true,(int) favorites[temp][4],favoriteNames[temp]);
                    }else openStationActivity();
                }catch (Exception ignored){ openStationActivity(); }
            }
        }
        // -55 opens the schedules page only when storage permission is already held; otherwise the
        // rationale dialog asks and onRequestPermissionsResult opens it.
        if(temp == -55){
            if (checkStoragePermission(false)) {
                webVisible = true;
                showWebView();
            }
        }

    }

    /**
     * Initializes the activity
     * Sets up UI components and initializes data structures
     * @param savedInstanceState Saved state bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before the rest of onCreate so an AlertLoader started by the first onResume will
        // fetch.
        active = true;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        webVisible = false;

        // Saved state restores the selection after the activity is recreated, then the intent's
        // 'datos' extra, when present, overrides it.
        if(savedInstanceState != null){
            SelRamal.selection = savedInstanceState.getIntArray("datos");
        }
        Bundle extras = getIntent().getExtras();
        // An intent without extras makes containsKey throw, and the empty catch leaves the
        // selection as it was.
        try{
        if(extras.containsKey("datos")) {
            SelRamal.selection =extras.getIntArray("datos");

            // Three-element selections are widened to four by copying the line id into [3]:
            // {0,5,12} becomes {0,5,12,5}.
            if(SelRamal.selection.length ==3) {
                int temp[]=SelRamal.selection;
                SelRamal.selection=new int[4];
                for (int i=0;i<3;i++)
                    SelRamal.selection[i]= temp[i];
                SelRamal.selection[3]=temp[1];
            }
        }
        
        }catch (Exception ignored){}

        // routeUrls is indexed by line id, the same value that starts each lineStations row; ids
        // not assigned below keep null in the array.
        routeUrls[1] = horariosBaseUrl+"once-moreno-0";
        routeUrls[5] = horariosBaseUrl+"retiro-tigre";
        routeUrls[7] = horariosBaseUrl+"retiro-j-l-suarez-bme-mitre";
        routeUrls[9] = horariosBaseUrl+"retiro-j-l-suarez-bme-mitre";
        routeUrls[11] = metropolitanBaseUrl+"linearoca/pza-constitucion-la-plata";
        routeUrls[13] = metropolitanBaseUrl+"linearoca/pza-constitucion-bosques-quilmes";
        routeUrls[15] = metropolitanBaseUrl+"linearoca/pza-constitucion-bosques-gutierrez-temperley";
        routeUrls[17] = metropolitanBaseUrl+"linearoca/pza-constitucion-glew-korn";
        routeUrls[19] = metropolitanBaseUrl+"linearoca/pza-constitucion-ezeiza-canuelas";
        routeUrls[21] = horariosBaseUrl+"buenos-aires-gonzalez-catan-buenos-aires-marinos-del-crucero-gral";
        routeUrls[25] = horariosBaseUrl+"buenos-aires-gonzalez-catan-buenos-aires-marinos-del-crucero-gral";
        routeUrls[29] = horariosBaseUrl+"pza-constitucion-bosques-gutierrez-temperley";
        routeUrls[31] = horariosBaseUrl+"retiro-pilar-dr-cabred";
        routeUrls[37] = metropolitanBaseUrl+"linearoca/pza-constitucion-ezeiza-canuelas";
        routeUrls[39] = horariosBaseUrl+"tren-universitario";
        routeUrls[41] = metropolitanBaseUrl+"tren-de-la-costa/av-maipu-delta";
        routeUrls[43] = metropolitanBaseUrl+"linearoca/pza-constitucion-ezeiza-canuelas";
        routeUrls[59] = horariosBaseUrl+"retiro-pilar-dr-cabred";
        routeUrls[63] = horariosBaseUrl+"buenos-aires-gonzalez-catan-buenos-aires-marinos-del-crucero-gral";
        routeUrls[51] = horariosBaseUrl+"moreno-mercedes";
        routeUrls[53] = horariosBaseUrl+"merlo-lobos";
        routeUrls[35] = horariosBaseUrl+"villa-ballester-zarate";
        routeUrls[55] = horariosBaseUrl+"canuelas-monte-lobos";
        routeUrls[57] = horariosBaseUrl+"canuelas-monte-lobos";
        routeUrls[33] = horariosBaseUrl+"victoria-capilla-del-senor";
        routeUrls[45] = horariosBaseUrl+"canuelas-monte-lobos";
        routeUrls[49] = horariosBaseUrl+"canuelas-monte-lobos";
        routeUrls[57] = horariosBaseUrl+"alejandro-korn-chascomus";
        routeUrls[61] = "http://www.ferrovias.com.ar/servicios/horarios.php?sbmn=2";
        routeUrls[71] = "https://www.metrovias.com.ar/index.php/horarios-del-servicio/horarios-linea-urquiza/";
        routeUrls[65] = horariosBaseUrl+"retiro-pilar-dr-cabred";
        routeUrls[67] = horariosBaseUrl+"buenos-aires-gonzalez-catan-buenos-aires-marinos-del-crucero-gral";
        routeUrls[27] = horariosBaseUrl+"temperley-haedo";

        routeUrls[521] = trenesBaseUrl+"posadas-encarnacion";
        routeUrls[101] = trenesBaseUrl+"buenosaires-mardelplata";
        routeUrls[111] = trenesBaseUrl+"buenosaires-lapampa";
        routeUrls[131] = trenesBaseUrl+"buenosaires-junin";
        routeUrls[141] = trenesBaseUrl+"buenosaires-rosario";
        routeUrls[151] = trenesBaseUrl+"buenosaires-cordoba";
        routeUrls[171] = trenesBaseUrl+"buenosaires-tucuman";
        routeUrls[181] = trenesBaseUrl+"buenosaires-bahiablanca";
        routeUrls[505] = trenesBaseUrl+"regionalchaco";
        routeUrls[509] = trenesBaseUrl+"regionalchaco";
        routeUrls[507] = trenesBaseUrl+"regionalchaco";
        routeUrls[503] = trenesBaseUrl+"regionalsalta";
        routeUrls[515] = trenesBaseUrl+"villamaria-cordoba";
        routeUrls[517] = trenesBaseUrl+"regionalneuquen";
        routeUrls[501] = trenesBaseUrl+"regionalcordoba";
        routeUrls[519] = trenesBaseUrl+"regionalentrerios";


        try {

            // super.onCreate sits inside the try, after routeUrls is filled; if layout inflation
            // or the toolbar fails, the catch leaves the screen.
            super.onCreate(savedInstanceState);
            ThemeManager.applyNoActionTheme(this);
            setContentView(R.layout.activity_estaciones);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);



            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });

            // The mode is copied once here; onResume and onClick read lineMode, not selection[0],
            // to decide what the list shows.
            lineMode = SelRamal.selection[0];

        } catch (Exception e) {

            e.printStackTrace();
            onBackPressed();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under 'datos', the key onCreate reads back from the bundle.
        savedInstanceState.putIntArray("datos", SelRamal.selection);

        // Call at the end
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back
        int id = item.getItemId();

       // The Up arrow goes through onBackPressed, so it first closes the web view when one is
       // showing.
       if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Verifies if the storage permission is granted, asking for it otherwise
     * @param dialog Whether declining closes this screen
     * @return true if permission is granted, false otherwise
     */
    public boolean checkStoragePermission(boolean dialog) {
        // Returns true at once below API 23 or when the permission is held. Otherwise it shows the
        // rationale and returns false; a later grant arrives in onRequestPermissionsResult with
        // code 4, which calls showWebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error","You have permission");
                return true;
            } else {

                showStoragePermissionRationale(dialog);
                Log.e("Permission error","You have asked for permission");
                return false;
            }
        } else { //you dont need to worry about these stuff below api level 23
            Log.e("Permission error","You already have the permission");
            return true;
        }
    }

    @Override
    protected void onPause() {

        // Clearing active makes an AlertLoader that has not started its work skip the fetch;
        // TransitFetcher.cancelAll is then called for requests in flight.
        active = false;
        TransitFetcher.cancelAll();

        // Guarded by locationRequested because locationManager and locationUpdater are only set
        // once startLocationUpdates has run.
        if(locationRequested)locationManager.removeUpdates(locationUpdater);
        try{
            // unregisterReceiver throws when the receiver is not registered, for example after the
            // download listener already removed it; the exception is swallowed.
            if(downloadReceiver!= null)unregisterReceiver(downloadReceiver);
            }catch (Exception ignored){}
        super.onPause();

    }

    /**
     * Called with the result of a permission request
     * Handles both location and storage permission responses
     * @param requestCode The request code passed in requestPermissions()
     * @param permissions The requested permissions
     * @param grantResults The grant results for the corresponding permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
       // Code 20 is the location request and leads to fetchLastLocation; code 4 is the storage
       // request and opens the web view. An empty grantResults array, as when the request is
       // interrupted, does nothing.
       if(requestCode == 20){
           if (  grantResults.length > 0
                   && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                fetchLastLocation();
           }}else if(requestCode == 4){
                    if(grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        showWebView();
                    }

       }
    }

    /**
     * Called when the activity becomes visible to the user
     */

    @Override
    protected void onResume() {
        // Runs on first start and on every return: it starts a new AlertLoader, then rebuilds the
        // list for the mode in lineMode. Any exception inside leaves the screen through
        // onBackPressed.
        active = true;
        ThemeManager.applyNoActionTheme(this);

        try {

            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Reset on each resume; it becomes true again only if this resume reaches
            // startLocationUpdates.
            locationRequested = false;
            new AlertLoader().execute();

            // Line mode: any mode other than -1, -2 or -9 lists the stations of selection[1].
            if(lineMode != -1 && lineMode != -2 && lineMode != -9){
                clearStationList();
                int selectedRamal = 0;

                try {
                    // Parsing the first entry up front checks that ramalTable holds numbers before
                    // the search below relies on them.
                    Integer.parseInt(SelRamal.ramalTable[selectedRamal][0]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    onBackPressed();
                }
                // Linear search of ramalTable for the row whose column 0 equals the line id,
                // stopping at the -1000 row at the end.
                while (Integer.parseInt(SelRamal.ramalTable[selectedRamal][0]) != SelRamal.selection[1] && Integer.parseInt(SelRamal.ramalTable[selectedRamal][0]) != -1000) {
                    selectedRamal++;
                }

                // Called before the station rows so the switches match this line even if building
                // the list fails later.
                updateAlertSwitches();

                // The -1000 row has '-1000' as its name, so reaching it means the line id is not
                // in the table and the screen is left.
                if (SelRamal.ramalTable[selectedRamal][2].equals("-1000")) onBackPressed();
                String titulo = "Ramal";
                // el título es lo que sigue al primer '-'
                int i = 0;
                // The title is 'Ramal' followed by everything after the first '-' of column 2: a
                // value such as 'x- Tigre' gives 'Ramal Tigre'. A name without '-' runs past its
                // end and throws, which the outer catch turns into leaving the screen.
                while (SelRamal.ramalTable[selectedRamal][2].charAt(i) != '-') {
                    i++;
                }
                int j = i+1;
                while (j < SelRamal.ramalTable[selectedRamal][2].length()) {
                    titulo = titulo.concat("" + SelRamal.ramalTable[selectedRamal][2].charAt(j));
                    j++;
                }

                setTitle(titulo);
                int a=0;
                // The schedules row, tag -55, is added only for line ids below 10000 whose
                // routeUrls entry is not the empty string.
                if(SelRamal.selection[1] != -1 && SelRamal.selection[1] != -2 && SelRamal.selection[1] < 10000 && !routeUrls[SelRamal.selection[1]].equals(""))addStationView("  Descargar horarios oficiales",false,"-55",false,R.drawable.cronograma,5);

                int k=0;
                // Finds this line's row in lineStations: the first value is the line id, the rest
                // are station ids ending at -1, and the all -1 final row stops the search.
                while(lineStations[k][0] != SelRamal.selection[1] && lineStations[k][0] != -1) {
                    k++;
                }

                // a counts stations already listed, so lineStations[k][a + 1] is the next station
                // id; the loop ends at the -1 closing the row.
                while(lineStations[k][a+1] != -1){

                    int estacionNum = 0;
                    // Most lines take the first stationData row with a matching id, so for shared
                    // ids the earlier block wins. Line id 61 first skips to the first five-column
                    // row, then searches only that block for the id with 'BN' in column 4.
                    if(SelRamal.selection[1] != 61) {
                        while (!(Integer.parseInt(stationData[estacionNum][0]) == lineStations[k][a + 1]) && !stationData[estacionNum][0].equals("-1")) {
                            estacionNum++;
                        }
                    } else {
                        while(stationData[estacionNum].length != 5)estacionNum++;
                        while (stationData[estacionNum].length == 5&&!(Integer.parseInt(stationData[estacionNum][0]) == lineStations[k][a + 1] && stationData[estacionNum][4].equals("BN")) && !stationData[estacionNum][0].equals("-1")) {
                            estacionNum++;
                        }

                    }

                    // Rows of line id 61 get the 'BN' tag prefix so onClick keeps selection[1] at
                    // 61; other lines tag the bare station id.
                    if(SelRamal.selection[1] != 61) {
                        if (SelRamal.selection[1] < 10000)
                            addStationView(stationData[estacionNum][1], (a > 0 || (!routeUrls[SelRamal.selection[1]].equals("") && SelRamal.selection[1] != -1 && SelRamal.selection[1] != -2)) ? true : false, "" + Integer.parseInt(stationData[estacionNum][0]), true, R.drawable.estacion_tren_128,0);
                        else
                            addStationView(stationData[estacionNum][1], (a > 0) ? true : false, "" + Integer.parseInt(stationData[estacionNum][0]), true, R.drawable.estacion_tren_128,0);
                    } else
                        addStationView(stationData[estacionNum][1], (a > 0 || (!routeUrls[SelRamal.selection[1]].equals("") && SelRamal.selection[1] != -1 && SelRamal.selection[1] != -2)) ? true : false, "" + "BN"+Integer.parseInt(stationData[estacionNum][0]), true, R.drawable.estacion_tren_128,0);
                    a++;

                }
                // If the list holds at most the schedules row, the page opens directly; passing
                // true makes refusing the storage dialog close the screen.
                if(((LinearLayout)findViewById(R.id.linearEstaciones)).getChildCount() <= 1 && !routeUrls[SelRamal.selection[1] ].equals("")){
                    if(checkStoragePermission(true)){
                    showWebView();}
                }

            }else if(lineMode != -1 && lineMode != -9){

                //FAVS
                if(lineMode == -2) {
                    // Favorites mode: the alert switch and banner are hidden because no single
                    // line is selected.
                    findViewById(R.id.switch_alerta_sel_est).setVisibility(View.GONE);
                    findViewById(R.id.alertas_layout).setVisibility(View.GONE);
                    setTitle("Mis estaciones");
                    loadFavorites();
                }
            }else{
                // Nearby modes -1 and -9 also hide the alert controls, matching AlertLoader, which
                // fetches nothing in these modes.
                findViewById(R.id.switch_alerta_sel_est).setVisibility(View.GONE);
                findViewById(R.id.alertas_layout).setVisibility(View.GONE);

                // The loading row is added only to an empty list, so on returning the previous
                // nearby list stays until a new location redraws it.
                if(((LinearLayout)findViewById(R.id.linearEstaciones)).getChildCount() == 0)showLoadingIndicator();
                setTitle("Estaciones cercanas");
                // Without permission the rationale dialog asks first; the grant then reaches
                // fetchLastLocation through onRequestPermissionsResult.
                if(hasLocationPermission() == false)
                    showLocationRationale();
                else
                    fetchLastLocation();

            }

        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }
        // super.onResume is called last, after the list and the alert task are set up.
        super.onResume();
    }

    /**
     * Removes all views from the station list
     */
    public void clearStationList(){
        LinearLayout linearEstaciones = findViewById(R.id.linearEstaciones);
        // Removes every row, including the loading row and the schedules row.
        linearEstaciones.removeAllViews();
    }

    /**
     * Converts sp (scale-independent pixels) to pixels
     * @param sp Value in sp
     * @param context Context for resources
     * @return Value in pixels
     */
    public int spToPx(float sp, Context context) {
        // Uses the display's scaled density, which follows the user's font size: at a scaled
        // density of 3, 10 sp gives 30 px, truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


    public void updateAlertSwitches(){

        // Train ids show the switch only when listed in alertLineIds; ids of 10000 or more always
        // show it.
        if(SelRamal.selection[1] < 10000) {
            boolean visible = false;
            for (int i = 0; i < alertLineIds.length; i++) {
                if (alertLineIds[i] == SelRamal.selection[1])visible = true;
            }
            if (visible){
                findViewById(R.id.switch_alerta_sel_est).setVisibility(View.VISIBLE);
                findViewById(R.id.alertas_layout).setVisibility(View.VISIBLE);}
            else{
                findViewById(R.id.switch_alerta_sel_est).setVisibility(View.GONE);
                findViewById(R.id.alertas_layout).setVisibility(View.GONE);}
        }else{
            findViewById(R.id.switch_alerta_sel_est).setVisibility(View.VISIBLE);
            findViewById(R.id.alertas_layout).setVisibility(View.VISIBLE);
        }

        // Same topic naming as onAlertToggled: 10003 gives 'subt3' and 5 gives 'tren5'.
        String tempalertTopic = "";
        if (SelRamal.selection[1] >= 10000) {
            tempalertTopic = "subt" + (SelRamal.selection[1] - 10000);

        } else
            tempalertTopic = "tren" + SelRamal.selection[1];


        // The file named after the topic holds 'true' or 'false'; a missing file reads as 'false',
        // so the switch starts off.
        boolean check = readFile(tempalertTopic,"false").equals("true")? true:false;
         Switch switchToggle =  findViewById(R.id.switch_alerta_sel_est);

         // Both switches are set before this call attaches its new listeners.
         switchToggle.setChecked(check);
        ((Switch) findViewById(R.id.switch_alerta_sel_est_1)).setChecked(check);


         // The two switches mirror each other. A listener calls onAlertToggled only when the other
         // switch disagrees, meaning this one was changed by the user, then copies its state over;
         // the other listener then finds agreement and stops. Turning the first on: the second is
         // off, so the toggle runs; the second is set on, and its listener sees the first already
         // on.
         switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView,
                                          boolean estado) {

                 if(((Switch)findViewById(R.id.switch_alerta_sel_est_1)).isChecked() != estado)
                 onAlertToggled(buttonView, estado);

                 ((Switch)findViewById(R.id.switch_alerta_sel_est_1)).setChecked(((Switch)findViewById(R.id.switch_alerta_sel_est)).isChecked());
             }
         });
        ((Switch) findViewById(R.id.switch_alerta_sel_est_1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean estado) {
                if( ((Switch)findViewById(R.id.switch_alerta_sel_est)).isChecked() != estado)
                onAlertToggled(buttonView, estado);

                ((Switch)findViewById(R.id.switch_alerta_sel_est)).setChecked(((Switch)findViewById(R.id.switch_alerta_sel_est_1)).isChecked());

            }
        });

    }

    /**
     * Enables/disables alerts for the current train line
     * @param buttonView The toggle button view
     * @param estado The new state of the toggle
     */
    public void onAlertToggled(CompoundButton buttonView,boolean estado) {

        // Both files are reread on every toggle so the list and counter reflect what earlier
        // toggles, on any line, wrote.
        savedAlerts = readFile("ttale.tla", "");
        // cala.jvd stores the count as one character whose code is (count + 4) * 3; reading
        // divides by 3 and subtracts 4. Without the file the default form feed, code 12, gives 0;
        // a count of 1 is stored as code 15.
        alertCounter = readFile("cala.jvd","\f").charAt(0)/3-4;

        //Subscribe or unsubscribe to alerts
        if (SelRamal.selection[1] >= 10000) {
            alertTopic  = "subt" + (SelRamal.selection[1] - 10000);

        } else
            alertTopic  = "tren" + SelRamal.selection[1];

        // When the flag is set, this call came from the uncheck done by the decline button and
        // only clears the flag.
        if (!skipSwitchCallback) {
            if (estado) {
                // The dialog is built on the switch's context so it opens over this screen.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(buttonView.getContext());
// set title

                alertDialogBuilder.setMessage("Tenga en cuenta que si por algun error recibe excesivas notificaciones puede desactivarlas aqui y no dude en avisarnos.").setTitle("Atención")
                        .setNegativeButton("No activar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The flag is set before unchecking, so the onAlertToggled call
                                // that setChecked(false) causes does not unsubscribe or lower the
                                // counter.
                                skipSwitchCallback = true;
                                buttonView.setChecked(false);

                            }
                        })
                        .setPositiveButton("Activar alertas", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Accepting writes 'true' to the topic file read by
                                // updateAlertSwitches, raises the counter, appends the topic and a
                                // comma to ttale.tla and subscribes to the topic.
                                writeFile("true", alertTopic);
                                alertCounter++;
                                writeFile("" + (char) ((alertCounter + 4) * 3), "cala.jvd");

                                // readFile can return null for an empty file, so null is treated
                                // as an empty list here.
                                writeFile((savedAlerts == null ? "" : savedAlerts) + alertTopic + ",", "ttale.tla");

                                FirebaseMessaging.getInstance().subscribeToTopic(alertTopic);

                            }


                        });

                // Not cancelable, so one of the two buttons always runs and the switch never stays
                // on without a choice.
                alertDialogBuilder.setCancelable(false);


// create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
// show it
                alertDialog.show();
            } else {

                // Turning off needs no confirmation: the counter drops, the topic file becomes
                // 'false' and the topic with its comma is removed from the list, so 'tren5,subt3,'
                // becomes 'subt3,'.
                alertCounter--;
                writeFile("" + (char) ((alertCounter + 4) * 3), "cala.jvd");

                writeFile("false", alertTopic);
                if (savedAlerts != null) {
                    writeFile(savedAlerts.replace(alertTopic + ",", ""), "ttale.tla");
                }

                // Unsubscribing is done last, after the local files already record the switch as
                // off.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(alertTopic);


            }
        } else skipSwitchCallback = false;

    }
}
