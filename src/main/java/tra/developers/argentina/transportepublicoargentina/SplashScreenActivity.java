/*
 * Shows a splash layout while it starts shared data loading, sets up home-screen shortcuts and
 * messaging topic subscriptions, then either handles a notification's click_action or opens the
 * next screen on a timer. Small private files remember state between launches: readFile returns
 * the first line of each, or a default when it is missing, and writeFile replaces a file whole.
 * After setContentView, three Timers run in the background. One starts AlarmReceiver and Firebase,
 * and one seeds Remote Config with the saved values and writes back fetched ones. The last one
 * picks IntroActivity on first run or MainSeleccionTren later, then finishes this activity.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen that prepares data, shortcuts and remote config before opening the next screen.
 */
public class SplashScreenActivity extends Activity {

    /**
     * Set true once the share branch of onCreate has called super.onCreate, so the splash path
     * does not call it a second time; onCreate resets it before reading the intent.
     */
    static boolean shareSent = false;

	/**
	 * Milliseconds before the next screen opens: 0 or 400, chosen from the pantalla file.
	 */
	long delay;
	/**
	 * Text handed to the share chooser by the last share request, or empty when the launch was not
	 * a share.
	 */
	public static String sharedText = "";

	/**
	 * Obtained when the activity is constructed and shared by the remote config timer task and
	 * saveConfigValues.
	 */
	private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
	/**
	 * Filled on the remote config timer thread from the saved files, so values stored after an
	 * earlier successful fetch serve as defaults.
	 */
	private HashMap<String,Object> configDefaults;

	/**
	 * This function creates the bus map shortcut: pinned on Android 8 or superior, by launcher broadcast otherwise
	 */
	private void createShortcuts() {
		Intent shortcutIntent = new Intent(getApplicationContext(), mapa_bondi.class);
		// Placed first in the shortcut's intent array, so MainSeleccionTren sits under the map
		// screen in the back stack the shortcut builds.
		Intent mim = new Intent(Intent.ACTION_MAIN, android.net.Uri.EMPTY, this, MainSeleccionTren.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		// Above N_MR1 means API 26 or later, where pin requests go through ShortcutManager; older
		// versions use the launcher broadcast below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) 
 	    {  
 	    	final String ID = "map_colectivos";
 	    	Context context = getApplicationContext();

 	    	ShortcutManager mShortcutManager =  context.getSystemService(ShortcutManager.class);
	 	    // When the launcher cannot pin, nothing is created and the broadcast path is not tried
	 	    // either.
	 	    if(mShortcutManager.isRequestPinShortcutSupported())
	 	    {	 	    	
		 	    ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, ID)
		 	    .setShortLabel("Mapa Colectivos")
		 	    .setIcon(Icon.createWithResource(context, R.drawable.mapa_1))
		 	    .setLongLabel("Mapa Colectivos")
		 	    .setIntents(new Intent[]{mim, shortcutIntent})
		 	    .build();
		 	    
		 	    // The system sends this result intent through the PendingIntent only after the
		 	    // shortcut has been pinned.
		 	    Intent pinnedShortcutCallbackIntent = mShortcutManager.createShortcutResultIntent(pinShortcutInfo);
		 	   
		 	    PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, 0);
		 	    mShortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
  
		 	} 	 	    
	 	} 
		else
		{	 				
	 		Intent intent = new Intent();
	 		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mim);
	 		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	 		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mapa Colectivos");
	 		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.mapa_1));
	 		// Older launchers listen for this broadcast action and read the name, icon and
	 		// shortcut intent from the extras set above.
	 		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	 		getApplicationContext().sendBroadcast(intent);
		}  		
	}

	/**
	 * Copies the three Remote Config keys into the files that the remote config task reads back as
	 * defaults: pagina to pagv1, version to ver, bloq_version to bloq.
	 */
	private void saveConfigValues()
	{
		//Writes the remote config values to their files
		String pag = remoteConfig.getString("pagina");
		writeFile(pag,"pagv1");
		String ver = remoteConfig.getString("version");
		writeFile(ver,"ver");
		String bloq = remoteConfig.getString("bloq_version");
		writeFile(bloq,"bloq");
	}

	private boolean isIntentResolvable(Context context, Intent intent)
	{
		// True when at least one activity accepts the intent with the default category; used to
		// choose between the Instagram app intent and the plain web URL.
		return (context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
	}

	/**
	 * This function reads the first line of a private file, or returns defValue if it can't be read
	 */

	private String readFile(String fileName,String defValue) {
		String ret = defValue;
		try {
			// A missing file throws, and the catch below returns defValue; only the first line is
			// ever read.
			InputStream inputStream = openFileInput(fileName);

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = bufferedReader.readLine();
			inputStream.close();
			// An existing but empty file makes readLine return null, which keeps defValue.
			if (receiveString != null)
				ret = receiveString;
		}
		catch (Exception e) {
		}

		return ret;
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Loads the secondary dex files before onCreate, so classes outside the main dex can be
		// resolved.
		MultiDex.install(this);
	}

	public void checkIntent(Intent i)
	{
		if (i.hasExtra("click_action")) {
			String text = "checkIntent: " + i.getAction();
			}
		}

	/**
	 * This function writes a string to a file
	 * @param text It is the string to write.
	 * @param filename It is the location of the file to save.
	 */
	
	public void writeFile(String text, String filename)
	{
		try {            
    	    // MODE_PRIVATE replaces the file's whole content, so a later readFile sees the text up
    	    // to its first line break; getBytes uses the platform default charset.
    	    FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
       	    fos.write(text.getBytes()); 
       	    fos.close();

       	 } 
		catch (Exception e) 
		{
       	    // Failures are only logged, so callers cannot tell whether the value was stored.
       	    e.printStackTrace();
       	 }
	}
	
	/**
	 * Call ResourceLoader to prepare stops data and launch the intro or MainSeleccionTren
	 */
	@Override
	protected void onCreate(Bundle icicle) 
	{
		// Bus list loading and the background LoadDataTask start first, even before
		// super.onCreate, so they run while the splash is showing.
		mapa_bondi.loadBusList(getApplicationContext());
		new ResourceLoader.LoadDataTask().execute(getApplicationContext());

		try
		{
			//Deletes the ZoomTables.data file once, recorded in the "google_bug_154855417" preferences

			SharedPreferences sp = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);

			// Only the presence of the key is checked; its boolean value is never read.
			if (!sp.contains("fixed")) {
				new File(getFilesDir(), "ZoomTables.data").delete();

				sp.edit().putBoolean("fixed", true).apply();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

        // Applied before setContentView below so the layout inflates with the chosen theme.
        ThemeManager.applyNoActionTheme(this);
		//Comma-terminated list of topics to subscribe to
		String topicList = readFile("ttale.tla", "");
		if (topicList != null) {
			// Characters build up in topic until a comma, which subscribes the collected name and
			// starts a new one; text after the last comma is never subscribed. Example: "a,b,"
			// subscribes a then b, while "a,b" subscribes only a.
			String topic = "";
			int pos;
			try {
				for (pos = 0; pos < topicList.length(); pos++) {
					if (topicList.charAt(pos) == ',') {
						FirebaseMessaging.getInstance().subscribeToTopic(topic);
						topic = "";
					} else
						topic += "" + topicList.charAt(pos);
				}
			} catch (Exception ex) {
				try {
					Toast.makeText(getApplicationContext(), "Tu dispositivo posee problemas con las alertas en vivo, por favor comunicate con el desarrollador", Toast.LENGTH_LONG).show();

				} catch (Exception exc) {
					exc.printStackTrace();
				}
				ex.printStackTrace();
			}
		}
		
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		
		try
		{
			//The bus map shortcut is created only the first time
			String value = readFile("mapa_bond_3.cre", "false");
			
			if(value.equals("false"))
			{
				createShortcuts();
				
			}
			writeFile("true", "mapa_bond_3.cre");
			
		}
		catch(Exception e)
		{
			
		}
		
		// Above N means API 25 or later, where dynamic shortcuts exist; setDynamicShortcuts
		// replaces any earlier dynamic set with these three on every launch.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
		{

			//Shortcuts API
			/////////////
			//Nearby stations
			/////////////
										
			Intent mim = new Intent(Intent.ACTION_MAIN, android.net.Uri.EMPTY, this, MainSeleccionTren.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	
			Intent me = new Intent(this, SelEst.class);
				// Both station shortcuts pass SelEst the same four-element array except for the
				// first element: -1 here, -2 for the favourites shortcut.
				me.putExtra("datos", new int[]{-1,0,0,0});
			me.setAction(Intent.ACTION_VIEW); 
			final String ID = "estaciones_cercanas";  
			
			ShortcutInfo shortcut_placemark = new ShortcutInfo.Builder(this, ID)
				
			.setShortLabel("Estaciones cercanas")
			.setLongLabel("Estaciones de tren cercanas")
			.setIcon(Icon.createWithResource(this, R.drawable.estacion_tren_128))
			.setIntents(new Intent[]{mim, me})
			.build();		
			
			// Reassigning me creates a new Intent, so the intent already handed to the builder
			// above stays as it was.
			me = new Intent(this, mapa_bondi.class);  
			me.setAction(Intent.ACTION_VIEW); 
			
			String IDMAPA = "mapa_bondi";  
			
			ShortcutInfo shortcut_btraffic = new ShortcutInfo.Builder(this, IDMAPA)
				
			.setShortLabel("Mapa colectivos")
			.setLongLabel("Mapa con todos los colectivos")
			.setIcon(Icon.createWithResource(this, R.drawable.mapa_1))
			.setIntents(new Intent[]{mim, me})
										.build();		
			/////////////
			//Fav stations
			/////////////
			
			me = new Intent(this, SelEst.class);
				me.putExtra("datos", new int[]{-2,0,0,0});
			me.setAction(Intent.ACTION_VIEW); 
			String IDFS = "estaciones_fav";  
			
			ShortcutInfo shortcut_fplacemark = new ShortcutInfo.Builder(this, IDFS)
					
			.setShortLabel("Estaciones favoritas")
			.setLongLabel("Estaciones favoritas")
			.setIcon(Icon.createWithResource(this, R.drawable.star))
			.setIntents(new Intent[]{mim, me})
					.build();					
			
			ShortcutManager mShortcutManager = getSystemService(ShortcutManager.class);							
			mShortcutManager.setDynamicShortcuts(Arrays.asList(shortcut_fplacemark, shortcut_placemark, shortcut_btraffic));
		}
		
		// requestWindowFeature has to come before setContentView, or Android throws once content
		// has been added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		// The static share state is reset on each launch so a previous share does not carry over.
		sharedText = "";
		shareSent = false;
		boolean noSplash = false;			
		
		try
		{
			//Check the intent to see if it is a link to Instagram, Google Play Store, the news or a share request
			Intent i = getIntent();
			// Notification launches carry click_action in the extras; a launch without it goes
			// straight to the splash timers.
			if (i.hasExtra("click_action") && i.getExtras() != null && i.getExtras().getString("click_action") != null) 
			{
			    // The insta, app and noticias branches each open another screen, set noSplash and
			    // finish, so no timer starts; each calls super.onCreate itself because the splash
			    // path below will not.
			    if(i.getExtras().getString("click_action").equals("insta"))
			    {
					Uri uri = Uri.parse("http://instagram.com/_u/sample.profile");
					Intent intentsplash = new Intent(Intent.ACTION_VIEW, uri);
					intentsplash.setPackage("com.instagram.android");
					if (isIntentResolvable(getApplicationContext(), intentsplash))
						startActivity(intentsplash);
					else
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/sample.profile")));
					super.onCreate(icicle);
			    	noSplash = true;
					finish();
			    }
			    else
			    if(i.getExtras().getString("click_action").equals("app"))
			    {
					String playStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
					try 
					{
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName())));
					} 
					catch (ActivityNotFoundException e2) 
					{
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(playStoreUrl)));		
					}
					super.onCreate(icicle);
			    	noSplash = true;
					finish();
			    }
			    else
			    {
			    	if(i.getExtras().getString("click_action").equals("noticias"))
				    {
				    	super.onCreate(icicle);				
						startActivity(new Intent(this, Noticias.class));
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				    	noSplash = true;
						finish();							
				    }
			    	else
			    	{
			    		// share and compartir both open the chooser but leave noSplash false, so
			    		// the splash timers still run afterwards.
			    		if(i.getExtras().getString("click_action").equals("share") || i.getExtras().getString("click_action").equals("compartir"))
			    		{			    			
			    			super.onCreate(icicle);	
                            ThemeManager.loadThemePreference(getApplicationContext());
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							String txtshare = "Mira esta app!\nVas a poder ver el estado en vivo del transporte publico argentino\n\nDescargala desde acá: https://app-share.example/share";
							// An optional texto extra replaces the default message.
							if(i.hasExtra("texto"))
								txtshare = i.getExtras().getString("texto");
							sendIntent.putExtra(Intent.EXTRA_TEXT, txtshare);
    						startActivity(Intent.createChooser(sendIntent, "Compartir Aplicacion"));
							sharedText = txtshare;
							shareSent = true;
			    		}			    	
			    	}
			    }
			}
			
		}
		catch(Exception e)
		{
			// An exception while reading the extras is logged, and the splash path below still
			// runs if noSplash is false.
			e.printStackTrace();
		}	
		
		if(!noSplash)
		{
		
        	/*
		 	* The "pantalla" file sets the splash delay:
		 	* "falso" skips the wait, anything else waits 400 ms
		 	*/
		
	    	String pantalla = readFile("pantalla", "verdadero");

	    	if(pantalla.equals("falso"))
	    	{
	    		delay = 0;
	    	}   		
	    	else
	    	{    		
	    		delay = 400;

	    	}
			// The share branch has already called it.
			if (!shareSent)
				super.onCreate(icicle);
			
			// Each Timer has its own background thread, which ends with its task: the service and
			// Firebase start at 50 ms, remote config at 200 ms, and the next screen after delay.
			// With delay 0 the next screen opens before the other two tasks run.
			Timer timerservice = new Timer();
			// Runs on timerservice's own thread; cancelling the Timer at the end lets that thread
			// exit.
			TimerTask initService = new TimerTask() {
	             @Override
	             public void run() {
	            		try
	            		{
	            			// AlarmReceiver is started as a service, with the third element of
	            			// SelRamal.selection passed as est.
	            			Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

	            			//Start the alarms
	            			intent.putExtra("est",SelRamal.selection[2]);
	            			
	            			getApplicationContext().startService(intent);

	            			FirebaseApp.initializeApp(getApplicationContext());


							//Get the Firebase Instance Id
							FirebaseInstanceId.getInstance().getInstanceId();
	            				            			
	            		}
	                 	catch(Exception e)
	                 	{
	                 		e.printStackTrace();
	                 	}
	                 	timerservice.cancel();
	             }	             
			}; 
			
			//Start the alarm service and Firebase
			timerservice.schedule(initService, 50);
						
			Timer timerrc = new Timer();
			TimerTask remconfig = new TimerTask() {
	             @Override
	             public void run() {
	            		try
	            		{
							// Defaults are rebuilt on every launch from the files saved by the
							// last successful fetch; until such files exist the hard-coded
							// fallbacks apply.
							configDefaults = new HashMap <String, Object> ();

							configDefaults.put("pagina", readFile("pagv1","http://server.example:"));
							configDefaults.put("version", readFile("ver",""));
							configDefaults.put("bloq_version", readFile("bloq",""));

							remoteConfig.setDefaultsAsync(configDefaults);

							FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
							// With 3600 seconds, a fetch within an hour of the last one serves
							// cached values instead of contacting the server.
							configSettings.setMinimumFetchIntervalInSeconds(3600);
							remoteConfig.setConfigSettingsAsync(configSettings.build());

							remoteConfig.fetch()
									.addOnCompleteListener(new OnCompleteListener<Void>() {

										@Override
										public void onComplete(Task<Void> task) {

											// On failure nothing is written, so the files keep the
											// values from the previous fetch.
											if (task.isSuccessful())
											{

												remoteConfig.activate();
												//Store the fetched values

												String pag = remoteConfig.getString("pagina");
												writeFile(pag,"pagv1");

												String ver = remoteConfig.getString("version");
												writeFile(ver,"ver");

												String bloq = remoteConfig.getString("bloq_version");
												writeFile(bloq,"bloq");

												saveConfigValues();
											}
										};
									});
	            		}
	                 	catch(Exception e)
	                 	{
	                 		e.printStackTrace();
	                 	}
	                 	timerrc.cancel();
	             }	             
			}; 
			
			//Launch remote config
			timerrc.schedule(remconfig, 200);
			
		
			Timer timermthread = new Timer();
			TimerTask updatemthread = new TimerTask() {
	             @Override
	             public void run() {
						/**
		                 * Check the first run file (inicio_introd.bool)
		                 * Show intro if "false" and set "true"
		                 * Show the main activity if "true"
		                 */
	            
	            			String value = readFile("inicio_introd.bool", "false");
	            			// A missing file reads as "false"; writing "true" before starting
	            			// IntroActivity means the intro appears on the first launch only.
	            			if(value.equals("false"))
	            			{
	            				writeFile("true","inicio_introd.bool");
	            				// startActivity and finish are called from the Timer thread, not
	            				// the UI thread.
	            				Intent intent = new Intent().setClass(SplashScreenActivity.this, IntroActivity.class);
	            				startActivity(intent);               				
	            				 
	            			}
	            			else 
	            			{
	            				Intent intent = new Intent().setClass(SplashScreenActivity.this, MainSeleccionTren.class);
	            				startActivity(intent);	
	            				
	            			}	        		
	            			finish();
	            			timermthread.cancel();
	        		}        		
			}; 
			
			//Launch the init activity
			
			timermthread.schedule(updatemthread, delay);	
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Intents delivered to an existing instance go only to checkIntent; the click_action
		// routing in onCreate does not run again.
		checkIntent(intent);
	}

}
