package tra.developers.argentina.transportepublicoargentina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Fired by the alarm that AlarmReceiver (and BootCompletedIntentReceiver after a boot) schedules:
 * starts AlarmReceiver again to check the saved alarms.
 */
public class receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The app may be in the background here, so from Android 8 the service is started as a
        // foreground service (AlarmReceiver calls startForeground).
        ContextCompat.startForegroundService(context, new Intent(context, AlarmReceiver.class));
    }
}
