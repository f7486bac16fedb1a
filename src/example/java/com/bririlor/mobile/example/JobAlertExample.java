/*
 * Copies the folder's app-data-store tree into the app's external files dir, where the checks read
 * settings and search history, so the copy must come before any push. It then sets up
 * MainActivity, creates the push service, feeds it each push in file order, and prints the
 * notification after each push and then the cached alerts. The tap reaches the running activity
 * through newIntent before the two link calls.
 */
package com.bririlor.mobile.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bririlor.mobile.JobMessagingService;
import com.bririlor.mobile.MainActivity;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The README's example: does the host's part for a folder that holds app-data-store/ and
 * pushes.json. Android starts MainActivity and the push service, Firebase hands each push to
 * onMessageReceived, the user taps the newest notification, and the Dart side asks for the link.
 * Run: mvn -B -q test -Dtest=JobAlertExample -Dexample.dir=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class JobAlertExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Defaults to the sample folder, relative to the working directory.
        File folder = new File(System.getProperty("example.dir", "src/example/sample"));
        Context context = RuntimeEnvironment.getApplication();
        File files = context.getExternalFilesDir(null);

        // The Flutter side keeps its settings and search history here.
        Path store = folder.toPath().resolve("app-data-store");
        // Files.walk yields store first and each directory before its contents, so directories
        // exist before files are copied into them; store itself maps to files/app-data-store.
        try (Stream<Path> paths = Files.walk(store)) {
            for (Path from : (Iterable<Path>) paths::iterator) {
                Path to = files.toPath().resolve("app-data-store").resolve(store.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch intent is MAIN, so no link is recorded from it.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();

        JobMessagingService service = Robolectric.buildService(JobMessagingService.class).create().get();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Map<String, String>> pushes = new ObjectMapper().readValue(
                new File(folder, "pushes.json"), new TypeReference<List<Map<String, String>>>() {});

        Notification newest = null;
        for (Map<String, String> push : pushes) {
            System.out.println("== push: " + push);
            service.onMessageReceived(new RemoteMessage.Builder("example@fcm").setData(push).build());

            // Only the notification with id 0 and no tag is read. A failing push leaves the
            // earlier object in place, so the reference test prints no notification for that push.
            Notification posted = Shadows.shadowOf(notificationManager).getNotification(0);
            if (posted != null && posted != newest) {
                newest = posted;
                System.out.printf("== notification: title=%s text=%s link=%s%n",
                        posted.extras.getCharSequence(Notification.EXTRA_TITLE),
                        posted.extras.getCharSequence(Notification.EXTRA_TEXT),
                        Shadows.shadowOf(posted.contentIntent).getSavedIntent().getDataString());
            } else {
                System.out.println("== no notification");
            }
        }

        // listFiles gives null when job-alerts-cache does not exist, as when no push passed.
        File[] alerts = new File(files, "job-alerts-cache").listFiles();
        for (File alert : alerts == null ? new File[0] : alerts) {
            System.out.println("== job-alerts-cache/" + alert.getName() + ":\n" + Files.readString(alert.toPath()));
        }

        if (newest != null) {
            System.out.println("== tap on the newest notification");
            // Delivered through onNewIntent, as when the app is already open.
            activity.newIntent(Shadows.shadowOf(newest.contentIntent).getSavedIntent());
        }

        // The stub messenger runs the handler within send, so each answer prints in order.
        BinaryMessenger messenger = activity.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The first call gets the tapped link and the second gets null; with no tap both get null.
        for (int call = 1; call <= 2; call++) {
            int number = call;
            messenger.send("bririlor.method.channel.intent.url", new MethodCall("getIntentJobUrl"),
                    url -> System.out.println("== getIntentJobUrl call " + number + ": " + url));
        }
    }
}
