/*
 * Builds and posts a status-bar notification each time a broadcast arrives, taking its tag, text,
 * id, ticker and title from the intent extras. Tapping the notification opens the app's launch
 * activity and dismisses it. On Android 8.0 and later it registers and uses one fixed channel;
 * earlier versions use the default sound, vibration and lights instead.
 */
package jp.co.ralberix.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String Tag = intent.getStringExtra("TAG");
        String Message = intent.getStringExtra("MESSAGE");
        // A missing extra yields id 0, so notifications sent without a key share one id and
        // replace each other.
        Integer PrimaryKey = intent.getIntExtra("PRIMARY_KEY", 0);
        String Ticker = intent.getStringExtra("TICKER");
        String Title = intent.getStringExtra("TITLE");

        String packageName = context.getPackageName();

        PackageManager manager = context.getPackageManager();
        Intent invokeIntent = manager.getLaunchIntentForPackage(packageName);

        Resources r = context.getResources();
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are overwritten.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, invokeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ApplicationInfo appInfo = null;
        try {
            appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info cannot be read, no notification is posted.
            return;
        }
        // The app's icon becomes the large icon.
        Bitmap mIconBitmap = BitmapFactory.decodeResource(r, appInfo.icon);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "worldneverland_elnea");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentIntent(contentIntent);
        builder.setTicker(Ticker);
        // The small icon is looked up at runtime as a drawable named "icon" in this package.
        builder.setSmallIcon(r.getIdentifier("icon", "drawable", packageName));
        builder.setContentTitle(Title);
        builder.setContentText(Message);
        builder.setLargeIcon(mIconBitmap); //大きいアイコンの設定
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel created below, or the notification has no channel to
            // post to.
            builder.setChannelId("worldneverland_elnea");
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel("worldneverland_elnea", "Elnea-Kingdom", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(Message);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.WHITE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(mChannel);

            // The tag and id pair identifies the notification, so a later broadcast with the same
            // pair replaces it.
            notificationManager.notify(Tag, PrimaryKey, builder.build());
        } else {

            // Before Android 8.0 the tag is not used and only the id identifies the notification.
            notificationManager.notify(PrimaryKey, builder.build());
        }
    }
}
