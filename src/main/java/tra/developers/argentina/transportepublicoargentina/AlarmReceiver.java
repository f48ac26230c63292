/*
 * Runs as a foreground IntentService that reads a JSON list of train alarms from private storage
 * each time it handles an intent. It finds which alarms fall in today's notification window and
 * fetches live stop data for those to post or update an arrival notification. onHandleIntent puts
 * the service in the foreground and then calls checkArrivals, which drives the other helpers.
 * readFile and writeFile keep the list in "confAlarm.v1", showArrivalNotification and
 * cancelNotification manage one notification per alarm, and scheduleAlarm sets the next wake-up
 * broadcast to receiver. The day and month stamped into an entry when it is shown decide whether
 * its next notification vibrates.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmReceiver extends IntentService {
	
	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public AlarmReceiver() {
		super("AlarmReceiver");
	}

	/**
	 * Takes an epoch time in seconds and converts it to milliseconds for AlarmManager. The
	 * PendingIntent uses the fixed request code 12345 and the same target, so each call replaces
	 * the wake-up set by the previous one.
	 */
	private void scheduleAlarm(long unixTime) {

		long unixTimeMs = unixTime*1000;

		Intent alarmIntent = new Intent(getApplicationContext(), receiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(this, 12345, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mgrAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		mgrAlarm.cancel(pending);
		// From Marshmallow, setExactAndAllowWhileIdle lets the wake-up fire in Doze. From KitKat,
		// plain set became inexact, so setExact is used there. Older releases fall back to set,
		// which was exact before KitKat.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mgrAlarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, unixTimeMs, pending);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mgrAlarm.setExact(AlarmManager.RTC_WAKEUP, unixTimeMs, pending);
		}
		else {
			mgrAlarm.set(AlarmManager.RTC_WAKEUP, unixTimeMs, pending);
		}
	}

	/**
	 * Only on Oreo and later, registers a silent IMPORTANCE_NONE channel under the given id and
	 * keeps the service in the foreground with an ongoing notification. It uses notification id 2,
	 * the same id startDefaultForeground posts under, so this call replaces that notification
	 * rather than adding a second one.
	 */
	private void startChannelForeground(String CHANNEL_ID, String channelName) {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
					channelName, NotificationManager.IMPORTANCE_NONE);
			chan.setLightColor(Color.BLUE);
			chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
			notificationBuilder.setOngoing(true);
			notificationBuilder.setSmallIcon(R.drawable.ic_notification);
			notificationBuilder.setContentTitle(getString(R.string.verificando_trenes));
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
			notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);

			startForeground(2, notificationBuilder.build());
		}
	}


	/**
	 * Posts or replaces the arrival notification with the given id. vibrar picks between two
	 * high-importance channels that differ in vibration. checkArrivals passes true when the entry
	 * has not yet been shown today, so the first notice of the day vibrates and later updates that
	 * day go to the silent channel.
	 */
	private void showArrivalNotification(String titulo,String text,String servicio,String anden,int id,int idEst, boolean vibrar) {

		String TRENES_SIL = "canal_arribos0"+"_sil";
		String CHANNEL = "canal_arribos0";
		if(!vibrar) {
			CHANNEL = TRENES_SIL;
		}

		//Este parámetro es necesario solo para canales con API level=26
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Both channels are created on every call. The vibrating one uses a pattern of 100 ms
			// wait, 400 ms on, 200 ms off and 400 ms on.
			NotificationChannel chan = new NotificationChannel("canal_arribos0",
					"Arribos", NotificationManager.IMPORTANCE_HIGH);
			chan.setLightColor(Color.BLUE);
			chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

			chan.enableVibration(true);
			chan.setVibrationPattern(new long []{100, 400, 200, 400});

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);
		}

		//Este parámetro es necesario solo para canales con API level=26
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel chan = new NotificationChannel(TRENES_SIL,
					"Arribos", NotificationManager.IMPORTANCE_HIGH);
			chan.setLightColor(Color.BLUE);
			chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

			chan.enableVibration(false);
			chan.setVibrationPattern(new long []{0});

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);
		}

		//Seteamos la notificación en si

		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Service.NOTIFICATION_SERVICE);

		// The dark layout is chosen only when the system reports night mode; an undefined mode
		// falls back to the light layout.
		int currentNightMode = getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		int layout;
		switch (currentNightMode) {
			case Configuration.UI_MODE_NIGHT_NO:
				layout = R.layout.notificacion;
				break;

			case Configuration.UI_MODE_NIGHT_YES:
				layout = R.layout.notificacion_dark;
				break;

			default: // Configuration.UI_MODE_NIGHT_UNDEFINED:
				layout = R.layout.notificacion;
				break;
		}
		RemoteViews notificationView = new RemoteViews(this.getPackageName(), layout);

		notificationView.setTextViewText(R.id.est, titulo);
		notificationView.setTextViewText(R.id.text, text);
		notificationView.setTextViewText(R.id.servicio, servicio);
		notificationView.setTextViewText(R.id.anden, anden);

		// Tapping opens Estacion with the station id in datos2 and zeros in the other two extras.
		Intent mainNotificationIntent = new Intent(this,Estacion.class);

		mainNotificationIntent.putExtra("datos0",0);
		mainNotificationIntent.putExtra("datos1",0);
		mainNotificationIntent.putExtra("datos2",idEst);

		// Using the notification id as the request code gives each notification its own
		// PendingIntent, so each opens its own station.
		PendingIntent pending = PendingIntent.getActivity(this, id, mainNotificationIntent, 0);

		NotificationCompat.Builder b = new NotificationCompat.Builder(this);

		b.setSmallIcon(R.drawable.ic_notification)
				.setContent(notificationView)
				.setContentIntent(pending)
				.setChannelId(CHANNEL)
				.setContentInfo(titulo)
				.setContentTitle(servicio)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_notification)
				.setOnlyAlertOnce(true);

		Notification not = b.build();

		b.setOnlyAlertOnce(true);

		b.setVibrate(new long []{100, 400, 200, 400});

		// The pattern, sound and auto-cancel settings below are written onto the built
		// Notification object. On Oreo and later, the channel's settings govern sound and
		// vibration instead.
		not.vibrate = new long []{100, 400, 200, 400};

		not.defaults |= Notification.DEFAULT_SOUND;

		not.defaults |= Notification.DEFAULT_VIBRATE;

		b.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

		not.flags |= Notification.FLAG_AUTO_CANCEL;


		notificationManager.notify(id, not);

	}


	/**
	 * Removes a notification by id, but only on Oreo and later; on older releases the call does
	 * nothing.
	 */
	private void cancelNotification(int id) {
		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Service.NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.cancel(id);
		}
	}

	/**
	 * Each stored entry holds est, dest, id, min_ant, arr (seconds after midnight), dias (a
	 * weekday bit mask) and optionally diaN and mesN, the day and month it was last shown. The
	 * loop lowers nextAlarmTime to the earliest moment any entry needs a check, then schedules
	 * that time and saves the list.
	 */
	private void checkArrivals() {
		String actual = readFile("confAlarm.v1","[]");
		long unitActual = System.currentTimeMillis()/1000;

		Calendar c = Calendar.getInstance();

		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);
		int dia = c.get(Calendar.DATE);
		int mes = c.get(Calendar.MONTH);
		int diaSemana = c.get(Calendar.DAY_OF_WEEK);

		// Start of today in epoch seconds, taken from local clock fields. At 08:30:15,
		// h*3600+m*60+s is 30615, so timeDia is now minus 30615.
		long timeDia = unitActual - ((h*3600 + m*60 + s));

		// The default wake-up is 4 seconds past the next local midnight, used when no entry needs
		// an earlier check.
		long nextAlarmTime = timeDia + 86400 + 4;

		try {

			JSONArray arrJson = new JSONArray(actual);

			for(int i = 0;i<arrJson.length();i++) {

				JSONObject actObj = arrJson.getJSONObject(i);

				boolean reiniciar = false;

				int diN = 0;
				int mesN = 0;

				// A missing diaN or mesN, or a pair from another day, marks the entry as not yet
				// shown today, which later selects the vibrating channel.
				try {
					diN = actObj.getInt("diaN");
					mesN = actObj.getInt("mesN");

					if(diN!=dia || mesN != mes) {
						reiniciar = true;
					}
				}
				catch(Exception e) {
					reiniciar = true;
				}

				try {

					int est = actObj.getInt("est");
					int dest = actObj.getInt("dest");
					long id = actObj.getLong("id");
					int minAnt = actObj.getInt("min_ant");
					long arr = actObj.getLong("arr");
					int dias = actObj.getInt("dias");

					long arrD = timeDia + arr;

					// Example: arr 30600 (08:30) with min_ant 10 gives a tAlarma of 08:15, which
					// is ten minutes plus a fixed five before arrival.
					long tAlarma = arrD - 60*minAnt - 5*60;

					boolean hoy = false;
					// Bit (DAY_OF_WEEK - 1) of dias marks each active weekday, with Sunday as bit
					// 0. For example, dias 62 sets bits 1 to 5, Monday to Friday.
					if((dias & (1 << (diaSemana - 1)))>0) {
						hoy = true;
					}

					// On an inactive day the entry is skipped. If the pending wake-up lies more
					// than a day ahead, it is pulled to one day and one second from now.
					if(!hoy) {
						if(nextAlarmTime>(System.currentTimeMillis()/1000 + 86400)) {
							if((System.currentTimeMillis()/1000 + 86400)>unitActual) {
								nextAlarmTime = System.currentTimeMillis() / 1000 + 86401;
							}
						}
						continue;
					}
					else {

						//25 minutos para borrar la notificación
						if(unitActual>(arrD + 300*5)) {
							//Cancelamos la notificación
							cancelNotification((int)id/10);
						}

						//Si corresponde notifcar
						if(unitActual > tAlarma && unitActual < arrD + 300*5) {

							// Reached inside the window from tAlarma until 1500 seconds (25
							// minutes) after the scheduled arrival. llegadaDest stays -1 when no
							// destination time is found, which suppresses both the arrival line
							// and the later cancel.
							long llegadaDest = -1;

							try {

								String data = "select * from paradas_tren where ID_TREN = " + id;

								String anden = "";

								String json = "";

								int intentos = 0;

								// Tries the fetch up to five times; an empty string counts as no
								// response.
								while (json.equals("") && intentos < 5) {
									json = TransitFetcher.fetch("/tren/no/alarm:"+id, 9040, getApplicationContext());
									intentos++;
								}

								// After five empty replies the retry is set 20 seconds out. The
								// else below then leaves the scan of the list and goes straight to
								// scheduling and saving.
								if(json.equals("")) {
									nextAlarmTime = System.currentTimeMillis()/1000 + 20;
								}

								if(!json.equals("")) {

									JSONArray infPa = new JSONArray(json);

									// The first element carries pg, which picks the scheduled or
									// in-service wording. The remaining elements are the stops,
									// copied into infPaIn shifted down by one so that index 0 is
									// the first stop.
									int pa = infPa.getJSONObject(0).getInt("pg");

									JSONArray infPaIn = new JSONArray();

									for(int o = 1;o<infPa.length();o++) {
										infPaIn = infPaIn.put(o -1,infPa.getJSONObject(o));
									}

									//Sin límite: si la estación no aparece, getJSONObject lanza la excepción
									for(int count = 0; ; count++) {
										// This loop has no bound. When the station is absent,
										// getJSONObject throws, and the catch below sets a retry
										// 40 seconds later.
										if(infPaIn.getJSONObject(count).getString("est").equals("" + est)) {

											if(!infPaIn.getJSONObject(count).getString("est").equals("" + est)) {
												continue;
											}

											JSONObject estEnc = infPaIn.getJSONObject(count);

											long time = estEnc.getLong("arr");

											// Stop times under 86400 are seconds after midnight
											// and are moved onto today; larger values are used as
											// epoch seconds.
											if(time<86400) {
												time += timeDia;
											}

											int and = estEnc.getInt("and");

											// A dest of -1 means no destination, so llegadaDest
											// stays -1.
											if(dest!=-1) {
												for (int count2 = 0; ; count2++) {
													if (infPaIn.getJSONObject(count2).getString("est").equals("" + dest)) {

														if(!infPaIn.getJSONObject(count2).getString("est").equals("" + dest)) {
															continue;
														}

														JSONObject destEnc = infPaIn.getJSONObject(count2);

														llegadaDest = destEnc.getLong("arr");

														//Si el tiempo es menor a 24 horas, le sumamos el tiempo del dia
														if(llegadaDest<86400) {
															llegadaDest += timeDia;
														}
														break;
													}
												}
											}

											double minutos;
											String partidaText = "";
											String llegadaText = "";
											// Text is built only from min_ant minutes before the
											// live time until 700 seconds after it. Outside this
											// range nothing is posted on this run.
											if(unitActual>(time-60*minAnt) && unitActual<time + (60*10 + 100)) {
												// The last stop in the response names the train's
												// terminus.
												JSONObject ultimaParada = infPaIn.getJSONObject(infPaIn.length() - 1);

												int estFinal = ultimaParada.getInt("est");

												String nombreTB = "";
												String nombreTC = "";

												//Las búsquedas terminan en la estación o en la marca "-1"
												for(int j = 0; ; j++) {
													// stationData rows hold an id string and a name, and
													// a row with id -1 ends each search. An unknown id
													// therefore takes the name found in that row.
													if(SelEst.stationData[j][0].equals(estFinal + "") || SelEst.stationData[j][0].equals("-1")) {
														for(int k = 0; ; k++) {
															if(SelEst.stationData[k][0].equals(est + "") || SelEst.stationData[k][0].equals("-1")) {

																nombreTC = SelEst.stationData[k][1];
																nombreTB = SelEst.stationData[j][1];

																String partidaStr = "Parte de " + nombreTC + " hacia " + nombreTB;

																for(int l = 0; ; l++) {
																	if(SelEst.stationData[l][0].equals(dest + "") || SelEst.stationData[l][0].equals("-1")) {

																		String nombreTD = SelEst.stationData[l][1];

																		if(llegadaDest!=-1) {
																			// Formats the destination arrival as HH:mm in GMT-3,
																			// whatever the device time zone.
																			Date mydate = new Date(llegadaDest * 1000);
																			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
																			sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
																			String sd = sdf.format(mydate);

																			llegadaText = getString(R.string.llegaras_a) + " " + nombreTD + " " + getString(R.string.a_las) + " " + sd + " " + getString(R.string.hs);

																		}

																		// The difference in minutes, shown rounded to the
																		// nearest: 430 s gives 7, 45 s gives 1.
																		minutos = (time - unitActual) / 60.0;

																		partidaText = getString(R.string.arribara_en) + " " + (int)(minutos + 0.5) + " " + getString(R.string.minutos);

																		partidaText += " ";

																		// A pg above zero adds the scheduled tag; otherwise
																		// the in-service tag is added.
																		if(pa>0) {
																			partidaText += getString(R.string.programado_brackets);
																		}
																		else {
																			partidaText += getString(R.string.en_servicio_brackets);
																		}

																		String text;

																		// A pg of exactly zero selects the in-service body;
																		// any other value selects the out-of-service one.
																		if(pa == 0) {
																			text = llegadaText + getString(R.string.el_trenen_en_servicio);
																		}
																		else {
																			text = llegadaText + getString(R.string.el_tren_fuera_sv);
																		}

																		// The platform line is filled only when and is
																		// positive; otherwise anden stays empty.
																		if(and>0) {
																			anden = getString(R.string.parte_and) + and + "\n";
																		}

																		// Stamping today's day and month makes later runs
																		// today pass false for vibrar, so updates stay
																		// silent. writeFile saves the change at the end.
																		actObj.put("diaN", dia);
																		actObj.put("mesN", mes);
																		arrJson.put(i ,actObj);

																		// There are three cases. If the rounded minutes are
																		// nonzero and the train is still ahead, the
																		// countdown is shown. Within 40 seconds either side,
																		// the train is shown at the platform. Otherwise it
																		// is shown as departed. Example: 20 s ahead rounds
																		// to 0 and falls in the platform case, while 100 s
																		// past gives departed.
																		if((int)((time - unitActual)/60.0 + 0.5)!=0 && time - unitActual>0) {
																			// The notification id is the alarm id cast to int
																			// and divided by 10, so 123450 gives 12345. The same
																			// value is used when cancelling.
																			showArrivalNotification(partidaStr, text, partidaText, anden, (int) id / 10, est,reiniciar);
																		} else {
																			if(Math.abs(time - unitActual)<40) {
																				if(pa>0) {
																					showArrivalNotification(partidaStr, text, getString(R.string.en_anden) + " " + getString(R.string.programado_brackets), anden, (int) id / 10, est,reiniciar);
																				}
																				else {
																					showArrivalNotification(partidaStr, text, getString(R.string.en_anden) + " " + getString(R.string.en_servicio_brackets), anden, (int) id / 10, est,reiniciar);
																				}
																			} else {
																				if(pa>0) {
																					showArrivalNotification(partidaStr, text, getString(R.string.partio) + " " + getString(R.string.programado_brackets), anden, (int) id / 10, est,reiniciar);
																				}																					else {
																					showArrivalNotification(partidaStr, text, getString(R.string.partio) + " " + getString(R.string.en_servicio_brackets), anden, (int) id / 10, est,reiniciar);
																				}

																			}
																		}

																		break;
																	}
																}

																break;
															}
														}

														break;
													}
												}

											}

											break;
										}
									}
								}
								else {
									//Sin respuesta tras los intentos: se reprograma sin revisar las demás alarmas
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure while fetching or parsing, including a station not
								// found, sets a retry 40 seconds later.
								nextAlarmTime = System.currentTimeMillis()/1000 + 40;
							}

							//Si ya pasó borramos la noti
							if(llegadaDest <= System.currentTimeMillis()/1000   && llegadaDest > 0 && arr<=System.currentTimeMillis()/1000) {
								// Removes the notification once the destination arrival time has
								// passed.
								cancelNotification((int)id/10);
							}
							else {
								//Reintentamos
								if(nextAlarmTime>System.currentTimeMillis()/1000+ 40) {
									// Otherwise the next check is pulled to at most 40 seconds
									// out, so the countdown keeps updating.
									nextAlarmTime = System.currentTimeMillis() / 1000 + 40;
									continue;
								}
							}
							//Si no corresponde notificar
						}
						else {
							//Calculamos cuanto faltan para notificar

							long tNotificar = tAlarma + 40;

							// The wake-up moves to 40 seconds after tAlarma when that time is
							// still ahead and earlier than the current choice. For example, a
							// tAlarma of 08:15 gives a check at 08:15:40.
							if(nextAlarmTime>tNotificar && tNotificar>unitActual) {
								nextAlarmTime = tNotificar;
								continue;
							}

						}
					}

				}
				catch (Exception e) {
					e.printStackTrace();
					// A missing required field ends the run here, so neither the wake-up nor the
					// file update happens.
					return;
				}

			}

			boolean hasNextAlarm = nextAlarmTime!=Long.MAX_VALUE-100;

			if(hasNextAlarm) {
				scheduleAlarm(Math.abs(nextAlarmTime));
			}
			else {
				scheduleAlarm(System.currentTimeMillis()/1000 + 40);
			}

			// Saves the list after scheduling so the diaN and mesN stamps persist for the next
			// run.
			writeFile(arrJson.toString() ,"confAlarm.v1");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole file one character at a time. Any failure, such as the file not yet
	 * existing, returns the given default, which checkArrivals sets to an empty JSON array.
	 */
	private String readFile(String file,String DefaultValue) {
		String s = DefaultValue;
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(openFileInput(file)));
			int intChar;
			StringBuffer buffer = new StringBuffer("");
			while ((intChar=input.read())!=-1) {
				buffer.append((char)intChar);
			}
			s = buffer.toString();
			input.close();
		}
		catch (Exception ignored) {
		}
		return s;
	}

	/**
	 * On Oreo and later, creates the silent "transporte_ya" channel and posts the ongoing
	 * notification under id 2, keeping the service in the foreground from onCreate onward.
	 */
	private void startDefaultForeground() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String txt = getString(R.string.channel_id);
			NotificationChannel NotChannel = new NotificationChannel("transporte_ya", txt, NotificationManager.IMPORTANCE_NONE);
			NotChannel.setLightColor(Color.BLUE);
			NotChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(NotChannel);

			NotificationCompat.Builder b = new NotificationCompat.Builder(this, "transporte_ya");
			b.setOngoing(true);
			b.setSmallIcon(R.drawable.ic_notification);
			b.setContentTitle(getString(R.string.verificando_trenes));
			b.setPriority(NotificationCompat.PRIORITY_HIGH);
			b.setCategory(Notification.CATEGORY_SERVICE);

			startForeground(2, b.build());
		}
	}

	/**
	 * MODE_PRIVATE replaces the file's contents, and errors are only logged.
	 */
	public void writeFile(String data,String arch) {
		try {
			FileOutputStream fOut = openFileOutput(arch,MODE_PRIVATE);
			fOut.write(data.getBytes());
			fOut.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters the foreground as soon as the service starts, before onHandleIntent runs. Before
	 * Oreo, an empty Notification with id 1 is used. Any exception here is swallowed.
	 */
	@Override
	public void onCreate() {
		try {
			super.onCreate();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startDefaultForeground();
			}
			else {
				startForeground(1,new Notification());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * stopForeground(false) drops the foreground state but leaves the ongoing notification posted.
	 */
	@Override
	public void onDestroy() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			stopForeground(false);
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. The foreground call comes
	 * first, so the service is in the foreground before the network fetches in checkArrivals.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		startChannelForeground("Transporte Ya","Verificacion de arribos");
		checkArrivals();
	}

}
