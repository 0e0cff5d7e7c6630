/*
 * Handles two package-specific broadcasts. A ".error" action stores its "pusherror" extra in a
 * static field. A ".message" action carries a push payload. A payload typed "contentupdate"
 * refreshes the cache through CacheStore. Any other payload becomes a notification, and tapping it
 * opens MusicBox with the text, type, id and user as extras.
 */
package com.zalmevex.musicbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.zalmevex.musicbox.cache.CacheStore;

public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * These fields are static, so the latest push text and error stay readable after this receiver
     * instance is gone. Each new push overwrites them.
     */
    static String pushMessage = null, pushError = null;
    static String defaultType = "default";

    /**
     * userId starts empty rather than null. A payload without a user part therefore puts an empty
     * "USERID" extra on the intent, while a missing type or id gives null.
     */
    String prefix = "", extraText = "", plainMode = "plain", message = null, contentType = null, contentId = null, userId = "";
    boolean hasPending = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null != intent) {
            if (intent.getAction().equalsIgnoreCase(context.getPackageName() + ".error")) {
                pushError = intent.getExtras().getString("pusherror");
            } else if (intent.getAction().equalsIgnoreCase(context.getPackageName() + ".message")) {
                pushMessage = intent.getExtras().getString("pushmsg");
                if (pushMessage != null) {
                    // Without "##", the whole payload is the text and the type stays null, so it
                    // is always posted as a notification.
                    message = pushMessage;
                    if (pushMessage.contains("##")) {
                        // The payload is "text##type##id" with an optional "##user", e.g.
                        // "Hi##song##42" gives message "Hi", type "song" and id "42".
                        // A part that is missing, such as the id of "Hi##song", stays null.
                        String[] array = pushMessage.split("##");
                        message = array[0];
                        if (array.length > 1)
                            contentType = array[1];
                        if (array.length > 2)
                            contentId = array[2];
                        if (array.length > 3)
                            userId = array[3];
                    }

                    // The type match ignores case. No notification is posted for a content update.
                    if (contentType != null && contentType.equalsIgnoreCase("contentupdate")) {
                        ( new CacheStore(context) ).update();
                    } else {
                        NotificationManager mNotificationManager;
                        String pCType = contentType;
                        String pCId = contentId;
                        String pUserId = userId;
                        String pmessage = message;

                        // The current time in milliseconds, cast to int, serves as both the
                        // request code and the notification id. The cast keeps only the low 32
                        // bits, so the value can be negative. Two pushes in the same millisecond
                        // share an id, and the second replaces the first.
                        long notifyTime = System.currentTimeMillis();

                        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = null;

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                .setContentText(pmessage)
                                .setContentTitle("Melody Hub").setSmallIcon(R.drawable.icon);
                        Intent resultIntent = new Intent(context, MusicBox.class);
                        resultIntent.putExtra("message", pmessage);
                        resultIntent.putExtra("cType", pCType);
                        resultIntent.putExtra("CID", pCId);
                        resultIntent.putExtra("USERID", pUserId);
                        // CLEAR_TOP with SINGLE_TOP reuses a MusicBox already at the top of its
                        // task. The new extras are then delivered through onNewIntent instead of a
                        // fresh instance.
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        // Adds the back stack for the Intent
                        stackBuilder.addParentStack(MusicBox.class);
                        // Adds the Intent to the top of the stack
                        stackBuilder.addNextIntent(resultIntent);
                        // The notification's id is the request code, so each notification keeps
                        // a PendingIntent of its own, with its own push's extras.
                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(
                                        context,
                                        (int) notifyTime,
                                        resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );

                        // Auto-cancel is set both on the builder and on the built notification's
                        // flags. Either one makes a tap dismiss the notification.
                        mBuilder.setAutoCancel(true);
                        mBuilder.setContentIntent(resultPendingIntent);
                        // Builds the notification and issues it.
                        notification = mBuilder.build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        mNotificationManager.notify((int) notifyTime, notification);
                    }
                }
            }
        }
    }
}
