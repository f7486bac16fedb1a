/*
 * Receives push messages through Firebase Cloud Messaging and turns a non-empty data payload into
 * a JobPosting. It shows a notification only when JobStorage.getValidationError returns a blank
 * result. After showing it, the job's digest is added to the notification history, the current
 * time is saved as the last notification time, and the job is cached as JSON. Those three writes
 * feed the interval and duplicate checks for the next message. Tapping the notification opens
 * MainActivity with a view intent whose data is the job URL, which MainActivity records and hands
 * to Flutter.
 */
package com.bririlor.mobile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bririlor.mobile.android.R;
import com.bririlor.mobile.model.JobPosting;
import com.bririlor.mobile.util.JobStorage;
import com.bririlor.mobile.util.StringUtils;

import java.util.Map;

public class JobMessagingService extends FirebaseMessagingService {
    private static final String LOG_TAG = JobMessagingService.class.getSimpleName();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(LOG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        Map<String, String> messageData = remoteMessage.getData();

        Log.d(LOG_TAG, String.format("Message data payload: %s", messageData));

        // Messages with only a notification payload, or with no data at all, stop here and never
        // reach validation or storage.
        if (messageData==null || messageData.isEmpty()) {
            return;
        }

        // Any failure in parsing, validation or the file writes is printed and swallowed, so it
        // never leaves onMessageReceived.
        try {
            JobPosting msgJob = JobStorage.parseJobPosting(messageData);

            Log.d(LOG_TAG, String.format("Message Job |%s|", msgJob));

            String error = JobStorage.getValidationError(msgJob, super.getApplicationContext());
            Log.d(LOG_TAG, String.format("Message Validation Error: |%s|", error));

            // A null result means every check passed. The writes below run only after the
            // notification is posted, so the validation above still saw the state left by the
            // previous notification.
            if (StringUtils.isBlank(error)) {
                showJobNotification(msgJob);

                JobStorage.appendNotificationHistory(msgJob.identifierDigest, super.getApplicationContext());
                JobStorage.updateLastNotificationTime(super.getApplicationContext());

                // store message json
                JobStorage.storeJobAlert(msgJob, super.getApplicationContext());
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Called when the registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // Only logs; the token is not stored or forwarded here.
        Log.d(LOG_TAG, "Refreshed token received");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param jobPosting PushMessage received in data.
     */
    void showJobNotification(JobPosting jobPosting) {
        // The job's link is appended to a fixed base URL. The result becomes the intent data that
        // MainActivity.recordIntent captures for ACTION_VIEW intents.
        String clickUrl = "https://www.careers.example/job/" + jobPosting.linkUri;
        Uri clickUri     = Uri.parse(clickUrl);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(clickUri);

        // FLAG_ONE_SHOT lets this pending intent fire once, and request code 0 is shared by every
        // job notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(jobPosting.title);
        notificationBuilder.setContentText(jobPosting.getSubtitle());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this for every message keeps a single channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id is fixed at 0, each new job notification replaces the previous one rather
        // than stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
