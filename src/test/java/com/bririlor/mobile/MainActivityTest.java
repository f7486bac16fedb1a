/*
 * Sets up MainActivity under Robolectric and asks for the link as the Dart side would, over the
 * stub messenger. The tests show that only a VIEW intent's link is recorded, that the newest
 * intent wins, and that a link is given out once.
 */
package com.bririlor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job 4: the job link of a VIEW intent, asked for by the Dart side over the method channel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The Dart side's call getIntentJobUrl; returns the answer. */
    private static Object getIntentJobUrl(ActivityController<MainActivity> activity) {
        // The stub runs the handler within send, so the reply is already here when send returns;
        // exactly one reply per call is required.
        List<Object> answers = new ArrayList<>();
        activity.get().getFlutterEngine().getDartExecutor().getBinaryMessenger().send(
                "bririlor.method.channel.intent.url", new MethodCall("getIntentJobUrl"), answers::add);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void viewUrlIsAnsweredOnceWithOnNewIntentFirst() {
        ActivityController<MainActivity> activity =
                Robolectric.buildActivity(MainActivity.class, view("https://www.careers.example/job/a")).setup();
        // Arrives after setup has recorded link a, and replaces it.
        activity.newIntent(view("https://www.careers.example/job/b"));

        assertEquals("https://www.careers.example/job/b", getIntentJobUrl(activity));
        // Null, because the link was cleared once handed out.
        assertNull(getIntentJobUrl(activity));

        // A link handed out is not recorded again when the activity pauses and resumes.
        activity.pause().resume();
        assertNull(getIntentJobUrl(activity));
    }

    @Test
    public void urlOfAnIntentThatIsNotViewIsNotRecorded() {
        // A MAIN intent carrying a job URL: only the action decides.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN, Uri.parse("https://www.careers.example/job/a"))).setup();

        assertNull(getIntentJobUrl(activity));
    }
}
