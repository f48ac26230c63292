/*
 * Turns incoming Firebase messages that carry a notification into a system notification whose tap
 * opens SplashScreenActivity. The data keys click_action, text and texto are copied into the
 * intent as extras, and the notification title also serves as the channel id. The message id
 * supplies the pending intent's request code and, once stripped of letters, the notification id.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class fcm_service extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A data-only message has no title or text to show.
        if (remoteMessage.getNotification() == null) return;
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only these three keys are forwarded; all other data entries are dropped.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().containsKey("click_action")) {
                intent.putExtra("click_action", remoteMessage.getData().get("click_action"));
            }
            if (remoteMessage.getData().containsKey("text")) {
                intent.putExtra("text", remoteMessage.getData().get("text"));
            }
            if (remoteMessage.getData().containsKey("texto")) {
                intent.putExtra("texto", remoteMessage.getData().get("texto"));
            }
        }
        // Each message id gets its own request code, so every notification keeps its own extras;
        // FLAG_ONE_SHOT lets the intent fire once only.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, String.valueOf(remoteMessage.getMessageId()).hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        // Each distinct title becomes its own channel, all named "Alertas". On Android 8 and later
        // the builder's channel must exist, which the block below ensures.
        String channelId = remoteMessage.getNotification().getTitle();
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(channelId)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(remoteMessage.getNotification().getBody()))
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Alertas";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Calling this with an id that already exists leaves that channel in place, so it is
            // harmless to run on every message.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        try {

            // strips letters so the rest can be used as a numeric notification id
            String numericId = remoteMessage.getMessageId().replaceAll("([a-z])","").replaceAll("([A-Z])", "");

            // For example, "1234ab" becomes "1234". An id with other characters, or one beyond the
            // int range, throws; the catch then posts with id 0, replacing any earlier id-0
            // notification.
            notificationManager.notify(Integer.parseInt(numericId), notificationBuilder.build());
        } catch (Exception e) {
            notificationManager.notify(0, notificationBuilder.build());
        }

    }
}
