package tra.developers.argentina.transportepublicoargentina;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
    /**
     * With FLAG_UPDATE_CURRENT each boot reuses the pending intent for request code
     * 12345 and replaces its alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Fires the app's receiver one second after boot
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 12345, new Intent(context, receiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, broadcast);
    }
}
