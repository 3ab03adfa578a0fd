/*
 * Turns incoming GCM broadcasts into system notifications that open SplashActivity. onReceive
 * reads the intent extras: a non-empty "Alert" value gives a plain notification, and a non-empty
 * "message" value is parsed as JSON into a Bundle carrying the text, title, promotion fields and
 * an acknowledgement flag. That Bundle travels with the notification as intent extras. When the
 * JSON names an image, ImageLoaderTask downloads it off the main thread and then shows a picture
 * or text notification; otherwise a text notification is shown at once. The context saved by
 * onReceive is shared by the show methods and the download task.
 */
package com.evvenor.nukkadshops.services.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.LoginChecker;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.activity.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMUpdates extends BroadcastReceiver {

    private NotificationManager notificationManager = null;
    /**
     * Set at the start of each onReceive and read later by the show methods and by
     * ImageLoaderTask, so it always holds the context of the most recent broadcast.
     */
    private Context context = null;
    private String alertKey = "Alert";

    /**
     * Lollipop and later get a separate notification icon; older versions use the app icon.
     */
    private int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable
                .ic_logo_notification : R.drawable
                .app_icon;
    }

    /**
     * The acknowledgement key is checked first, so a bundle holding both keys gets 200. For
     * example, a payload with "promotion" and "acknowledge" yields 200, one with only "promotion"
     * yields 100, and anything else yields 0.
     */
    private int getNotificationId(Bundle data) {
        if (data.containsKey("ack_type"))
            return 200;
        if (data.containsKey("promo_type"))
            return 100;
        return 0;
    }

    /**
     * The app name is the title and the message is the big-picture summary; a null message becomes
     * an empty string in both places where it is shown.
     */
    private void showImageNotification(Context context, String message, Bitmap image, Bundle data) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtras(data);
        // The request code equals the notification id, so with FLAG_UPDATE_CURRENT a later
        // notification of the same kind replaces the earlier PendingIntent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                getNotificationId(data), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context)
                .setColor(this.context.getResources().getColor(R.color.app_color_blue))
                .setSmallIcon(getNotificationIcon()).setContentTitle(this.context.getResources().getString(R.string.app_name));
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(image).setBigContentTitle(this.context.getResources()
                .getString(R.string.app_name)).setSummaryText(message != null ? message : "");
        notificationBuilder.setStyle(bigPictureStyle);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(message == null ? "" : message);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(sound);
        // Posting under the same id replaces any visible notification of that kind instead of
        // adding another.
        notificationManager.notify(getNotificationId(data), notificationBuilder.build());
    }

    /**
     * Used for "Alert" pushes; the original extras are nested under "pushBundle" rather than
     * copied to the top level of the intent.
     */
    private void showPlainNotification(Context context, String message, Bundle bundle) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_push_notification", true);
        intent.putExtra("messageID", message);
        intent.putExtra("pushBundle", bundle);
        // The fixed request code 0 and the notification id 0 match the id that getNotificationId
        // gives to bundles without ack or promo keys. A text notification of that kind and an
        // alert therefore replace each other.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder;
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message);
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentText(message != null ? message : "")
                .setStyle(bigTextStyle).setContentText(message);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(sound);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(0, notification);
    }

    /**
     * The title comes from "notificationTitle", which is present only when JSON parsing got past
     * the "message" field.
     */
    private void showTextNotification(Context context, String message, Bundle data) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtras(data);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                getNotificationId(data), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context)
                .setColor(this.context.getResources().getColor(R.color.app_color_blue))
                .setSmallIcon(getNotificationIcon()).setContentTitle(data.getString("notificationTitle"));
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(sound);
        notificationManager.notify(getNotificationId(data), notificationBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                ToastHelper.logDebug("bundle data====" + extras);
                // Alerts are handled independently, so a single broadcast carrying both "Alert"
                // and "message" posts two notifications.
                if (extras.containsKey(alertKey)) {
                    String alertMessage = extras.getString(alertKey);
                    if (!TextUtils.isEmpty(alertMessage)) {
                        showPlainNotification(this.context, alertMessage, extras);
                    }
                }

                String message = extras.getString("message");
                String title = extras.containsKey("title") ? extras.getString("title") : "Corner Market";
                if (message != null && !(message.isEmpty())) {
                    String returnMessage = "";
                    String imageUrl = "";
                    // Everything put into this Bundle becomes an extra of the intent that opens
                    // SplashActivity, and "fromNotifications" marks that origin.
                    Bundle data = new Bundle();
                    data.putBoolean("fromNotifications", true);
                    JSONObject jsonObject;
                    try {
                        // A non-JSON message such as "hello" throws here. The finally block then
                        // shows "hello" as plain text, because returnMessage is still empty and no
                        // title was stored.
                        jsonObject = new JSONObject(message);
                        if (jsonObject.has("message")) {
                            returnMessage = jsonObject.getString("message");
                            data.putString("message", returnMessage);
                        }

                        data.putString("notificationTitle", title);
                        if (jsonObject.has("image")) {
                            imageUrl = jsonObject.getString("image");
                        }
                        if (jsonObject.has("promotion")) {
                            // This throws JSONException if "promotion" is not an object. Fields
                            // already put into data stay there, and the finally block still posts
                            // a notification.
                            JSONObject promoJsonObject = jsonObject.getJSONObject("promotion");
                            String promoStore = promoJsonObject.optString("promo_store");
                            String promoCategory = promoJsonObject.optString("promo_category");
                            String promoSubCategory = promoJsonObject
                                    .optString("promo_subcategory");
                            // optInt gives 0 when the field is missing, yet the key is still
                            // stored, so getNotificationId treats the bundle as a promotion.
                            int promoType = promoJsonObject.optInt("promo_type");
                            data.putString("promo_store", promoStore);
                            data.putString("promo_category", promoCategory);
                            data.putString("promo_subcategory", promoSubCategory);
                            data.putInt("promo_type", promoType);
                        }
                        if (jsonObject.has("acknowledge")) {
                            // Tell the app's own receivers and count the pending acknowledgement
                            data.putInt("ack_type", 10);
                            // The action is the package name and setPackage limits delivery to
                            // this app's own receivers.
                            Intent i = new Intent(context.getPackageName());
                            i.setPackage(context.getPackageName());
                            i.putExtras(data);
                            context.sendBroadcast(i);
                            // The pending count only grows while a user is logged in;
                            // acknowledgements that arrive while logged out are not counted.
                            if (LoginChecker.isLoggedIn(context)) {
                                int pendingAcksCount = PrefsHelper.getInt(context,
                                        "pendingAcknowledgementsCount", 0);
                                PrefsHelper.saveInt(context, "pendingAcknowledgementsCount",
                                        pendingAcksCount + 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // This runs whether parsing succeeded or threw JSONException, so every
                        // non-empty message leads to a notification. An image URL defers the
                        // choice between picture and text to the download task.
                        if ((imageUrl != null) && !imageUrl.isEmpty()) {
                            ImageLoaderTask task = new ImageLoaderTask(returnMessage, imageUrl,
                                    data);
                            task.execute();
                        } else {
                            // The parsed "message" text is preferred; the raw payload is shown
                            // only when JSON gave no text.
                            if (!returnMessage.isEmpty()) {
                                showTextNotification(this.context, returnMessage, data);
                            } else {
                                showTextNotification(this.context, message, data);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The message, URL and Bundle come through the constructor because execute() is called with no
     * parameters. The download runs on a background thread and the result returns on the main
     * thread.
     */
    private final class ImageLoaderTask extends AsyncTask<String, Object, Bitmap> {

        private String imageUrl;
        private Bundle extras;
        private String message;

        public ImageLoaderTask(String message, String imageUrl, Bundle extras) {
            this.message = message;
            this.imageUrl = imageUrl;
            this.extras = extras;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // BitmapFactory returns null for data it cannot decode, which also falls back to a
                // text notification.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                return bitmap;
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * The outer context field is read here after the download finishes. Another broadcast
         * arriving in the meantime will have replaced it.
         */
        protected void onImageLoaded(Bitmap result) {
            if (result != null) {
                showImageNotification(context, message, result, extras);
            } else {
                showTextNotification(context, message, extras);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onImageLoaded(result);
        }
    }
}
