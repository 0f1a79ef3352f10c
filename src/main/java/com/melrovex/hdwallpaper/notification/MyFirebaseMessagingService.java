/*
 * Turns incoming FCM data messages into big-picture notifications. The "title", "image_thumb" and
 * "image_url" entries are read from the data map. The thumbnail is downloaded right away, and a
 * notification is posted that opens OpenImageActivity with the full image URL when tapped. On
 * Android O and later a channel named after the package is created before posting.
 */
package com.melrovex.hdwallpaper.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melrovex.hdwallpaper.R;
import com.melrovex.hdwallpaper.activity.OpenImageActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Log tag
     */
    private static final String TAG = "FCM Service";

    /**
     * Notification state
     */
    private Context context = this;
    /**
     * Holds the most recently downloaded thumbnail, or null if that download failed.
     */
    private Bitmap bitmap;
    private Intent intent;

    /**
     * Shows an image notification for an incoming data message.
     * @param remoteMessage - {@link RemoteMessage}
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every received message also subscribes this device to the "all" topic.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        // Messages with an empty data map post nothing here.
        if(remoteMessage.getData().size() > 0){

            String title = remoteMessage.getData().get("title");
            String image_thumb = remoteMessage.getData().get("image_thumb");
            String image_url = remoteMessage.getData().get("image_url");

            // The download blocks the thread running onMessageReceived. A null bitmap is still
            // passed on to the notification.
            bitmap = getBitmapfromUrl(image_thumb);
            sendUserNotificationImage(title, bitmap, image_url);
        }
    }

    /**
     * Posts a big picture notification that opens the image.
     *
     * @param title - notification title
     * @param bitmap - picture shown in the notification
     * @param image_url - image opened on tap
     */
    private void sendUserNotificationImage(String title, Bitmap bitmap, String image_url) {

        Random random = new Random();
        // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. The id is also the
        // PendingIntent request code, so FLAG_UPDATE_CURRENT does not overwrite the image extra of
        // another notification that is still showing.
        int notificationId = random.nextInt(8999) + 1000;


        Intent intent = new Intent(context,OpenImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("image", image_url);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder and the channel share this id. On Android O and later, a notification posted
        // to a channel id that does not exist is not shown.
        String channelId = context.getPackageName();

        // Stays IMPORTANCE_NONE below API 24; channels only exist from API 26, where
        // the value is always HIGH.
        int importance = NotificationManager.IMPORTANCE_NONE;
        if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(pendingIntent);
        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setSmallIcon(getNotificationIcon(builder));
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so calling
            // this for every message is allowed.
            final NotificationChannel notificationChannel = new NotificationChannel(channelId, "Sample one",importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (notificationManager!= null){

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Sets the accent color where supported and returns the small icon.
     *
     * @param builder - notification builder
     *
     * @return - int
     */
    private int getNotificationIcon(NotificationCompat.Builder builder){

        // The accent color is set only on Lollipop and later. Both branches return the same
        // launcher icon.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            builder.setColor(0x89000000);
            return R.mipmap.ic_launcher;
        }
        else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * Downloads a bitmap.
     *
     * @param strUrl - image url
     * @return - the bitmap, or null on failure
     */
    private Bitmap getBitmapfromUrl(String strUrl) {

        try {

            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed by try-with-resources, and the connection is released in
            // finally whether or not decoding succeeds.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }
}
