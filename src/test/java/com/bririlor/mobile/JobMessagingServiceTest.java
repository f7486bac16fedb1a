/*
 * Drives the push service as Android would, against files in Robolectric's external files dir.
 * setUp writes settings with hours 0 to 23, which pass at any time of day, and a history whose
 * only search is q1 with notify on. So a push for q1 passes every check and any other digest
 * fails. The tests then read the posted notifications and the files the service leaves behind.
 */
package com.bririlor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 1, 2 and 5: a push as Firebase hands it to the service Android created. */
@RunWith(RobolectricTestRunner.class)
public class JobMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File files;
    private JobMessagingService service;

    @Before
    public void setUp() throws Exception {
        files = context.getExternalFilesDir(null);
        new File(files, "app-data-store").mkdirs();
        Files.writeString(new File(files, "app-data-store/user-app-settings.json").toPath(),
                "{\"alertStartHour\":0,\"alertEndHour\":23}");
        Files.writeString(new File(files, "app-data-store/user-search-history.json").toPath(),
                "[{\"queryDigest\":\"q1\",\"isNotify\":true}]");
        // create() runs onCreate, as Android does before handing the service any message.
        service = Robolectric.buildService(JobMessagingService.class).create().get();
    }

    /**
     * jobDigest d1001 becomes the identifierDigest that the history holds and that names the cache
     * file d1001.json; jobLink holds only the tail of the link.
     */
    private void push(String queryDigest) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Java Developer");
        data.put("jobLink", "1001-java");
        data.put("jobDigest", "d1001");
        data.put("queryDigest", queryDigest);
        data.put("companyName", "Acme");
        data.put("location", "Berlin");
        service.onMessageReceived(new RemoteMessage.Builder("test@fcm").setData(data).build());
    }

    /**
     * Every notification posted through the manager, whatever its id.
     */
    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushThatPassesEveryCheckPostsOneNotificationAndIsStored() throws Exception {
        // Taken before the push, so the stored time must fall between this and now.
        long before = System.currentTimeMillis();
        push("q1");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Java Developer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Acme - Berlin", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent inside the PendingIntent, which a tap would send.
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://www.careers.example/job/1001-java", tap.getDataString());

        assertTrue(Files.readString(new File(files, "app-data-store/notification-job-id-list.csv").toPath()).contains("d1001"));
        // trim allows a trailing newline after the number.
        long time = Long.parseLong(Files.readString(new File(files, "app-data-store/last-notification-time.txt").toPath()).trim());
        assertTrue(time >= before && time <= System.currentTimeMillis());
        String alert = Files.readString(new File(files, "job-alerts-cache/d1001.json").toPath());
        // The spaced " : " matches pretty-printed JSON, so the match depends on that layout.
        assertTrue(alert.contains("\"title\" : \"Java Developer\"") && alert.contains("\"queryDigest\" : \"q1\""));
    }

    @Test
    public void pushThatFailsACheckPostsAndWritesNothing() {
        // No saved search has this digest, and with no history or time file yet the earlier checks
        // pass, so it fails at the search-history match.
        push("not-in-history");

        assertTrue(posted().isEmpty());
        assertFalse(new File(files, "app-data-store/notification-job-id-list.csv").exists());
        assertFalse(new File(files, "app-data-store/last-notification-time.txt").exists());
        // Not even the cache folder is created for a refused push.
        assertFalse(new File(files, "job-alerts-cache").exists());
    }

    @Test
    public void newTokenIsTakenAndLogged() {
        service.onNewToken("token-1");

        // Only the log line is checked, by tag and exact message.
        assertTrue(ShadowLog.getLogsForTag("JobMessagingService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token received")));
    }
}
