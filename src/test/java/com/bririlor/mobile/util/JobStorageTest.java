/*
 * Calls JobStorage's static helpers directly against files under getExternalFilesDir(null). The
 * validation test walks the checks in order: each step sees the failing check's code, then writes
 * the file that lets it pass, so the next check is reached. The other tests cover trimming of the
 * sent-job list, the cache limit and path escape, parsing a push map, and reading the last
 * notification time.
 */
package com.bririlor.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bririlor.mobile.model.JobPosting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Job 3 and the rules that jobs 1 and 2 rest on, on the files in getExternalFilesDir(null). */
@RunWith(RobolectricTestRunner.class)
public class JobStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File files = context.getExternalFilesDir(null);

    private File write(String path, String text) throws Exception {
        File file = new File(files, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    private static JobPosting job(String digest) {
        JobPosting job = new JobPosting();
        job.title = "Java Developer";
        job.linkUri = "1001-java";
        job.identifierDigest = digest;
        job.queryDigest = "q1";
        return job;
    }

    @Test
    public void validationErrorGivesTheCodeOfTheFirstFailedCheck() throws Exception {
        JobPosting job = job("d1");
        // Both a null posting and one with every field empty fail at the first check.
        assertEquals("01:Blank_Input", JobStorage.getValidationError(null, context));
        assertEquals("01:Blank_Input", JobStorage.getValidationError(new JobPosting(), context));

        // 3590000 ms (59 min 50 s) ago is too recent and gives 02; 3610000 ms (60 min 10 s) ago
        // passes, so the minimum gap lies between the two.
        write("app-data-store/last-notification-time.txt", String.valueOf(System.currentTimeMillis() - 3590000L));
        assertEquals("02:Interval", JobStorage.getValidationError(job, context));
        write("app-data-store/last-notification-time.txt", String.valueOf(System.currentTimeMillis() - 3610000L));

        // d1 on its own line gives 03; the rewrite with only d0 passes.
        write("app-data-store/notification-job-id-list.csv", "\nd0\nd1");
        assertEquals("03:Duplicate", JobStorage.getValidationError(job, context));
        write("app-data-store/notification-job-id-list.csv", "\nd0");

        // A missing settings file gives 04, and so does a 9-to-8 range that isValidHourRange
        // rejects.
        assertEquals("04:NO_AppSettings", JobStorage.getValidationError(job, context));
        write("app-data-store/user-app-settings.json", "{\"alertStartHour\":9,\"alertEndHour\":8}");
        assertEquals("04:NO_AppSettings", JobStorage.getValidationError(job, context));

        // Twelve hours from now, kept within 0 to 23: at 15 it is 3, and a 3-to-3 window leaves
        // the current hour out, giving 05.
        int awayHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        write("app-data-store/user-app-settings.json",
                String.format("{\"alertStartHour\":%d,\"alertEndHour\":%d}", awayHour, awayHour));
        assertEquals("05:Out_Settings_Interval", JobStorage.getValidationError(job, context));
        write("app-data-store/user-app-settings.json", "{\"alertStartHour\":0,\"alertEndHour\":23}");

        // A missing history and an empty array both give 06.
        assertEquals("06:No_Search_History", JobStorage.getValidationError(job, context));
        write("app-data-store/user-search-history.json", "[]");
        assertEquals("06:No_Search_History", JobStorage.getValidationError(job, context));

        write("app-data-store/user-search-history.json", "[{\"queryDigest\":\"q2\",\"isNotify\":true}]");
        assertEquals("07:No_Search_Query", JobStorage.getValidationError(job, context));

        // q1 is found past the non-matching q2 but has notify off, giving 08.
        write("app-data-store/user-search-history.json",
                "[{\"queryDigest\":\"q2\",\"isNotify\":true},{\"queryDigest\":\"q1\",\"isNotify\":false}]");
        assertEquals("08:Query_Notify_Off", JobStorage.getValidationError(job, context));

        write("app-data-store/user-search-history.json", "[{\"queryDigest\":\"q1\",\"isNotify\":true}]");
        assertNull(JobStorage.getValidationError(job, context));
    }

    @Test
    public void historyKeepsItsNewerHalfPast9000Bytes() throws Exception {
        // Grows "oldest" by lines of "old-" plus the current length until it reaches 8990
        // characters, so adding the new digest takes the list past 9000.
        StringBuilder old = new StringBuilder("oldest");
        while (old.length() < 8990) old.append("\nold-").append(old.length());
        File history = write("app-data-store/notification-job-id-list.csv", old.toString());

        JobStorage.appendNotificationHistory("newest-digest", context);

        String kept = Files.readString(history.toPath()).trim();
        String whole = old + "\nnewest-digest";
        // The kept text is the second half of the whole by length, cut at the middle character
        // even inside a line; trim drops the file's surrounding newlines.
        assertEquals(whole.substring(whole.length() / 2), kept);
    }

    @Test
    public void cacheDropsItsOldestFileAt30AndRefusesAnEscapingDigest() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Modified times of 1000000 ms times i+1 make old0 the oldest and old29 the newest.
            write("job-alerts-cache/old" + i + ".json", "{}").setLastModified(1000000L * (i + 1));
        }

        // A 31st file would exceed 30, so old0 is removed and the count stays 30.
        JobStorage.storeJobAlert(job("new"), context);

        File cache = new File(files, "job-alerts-cache");
        assertEquals(30, cache.listFiles().length);
        assertFalse(new File(cache, "old0.json").exists());
        assertTrue(new File(cache, "old1.json").exists());
        assertTrue(Files.readString(new File(cache, "new.json").toPath()).contains("\"identifierDigest\" : \"new\""));

        // ../escaped would resolve to files/escaped.json outside the cache; nothing is written and
        // no file is evicted.
        JobStorage.storeJobAlert(job("../escaped"), context);

        assertFalse(new File(files, "escaped.json").exists());
        assertEquals(30, cache.listFiles().length);
    }

    @Test
    public void parseJobPostingTurnsBlankMissingAndNonNumericValuesIntoNull() {
        assertNull(JobStorage.parseJobPosting(new HashMap<>()));

        Map<String, String> data = new HashMap<>();
        // The title is trimmed; a whitespace-only link and the missing jobDigest become null; a
        // non-numeric date and time stamp become null.
        data.put("title", "  Java Developer ");
        data.put("jobLink", "   ");
        data.put("postDate", "yesterday");
        data.put("sentTimeStamp", "12a");
        JobPosting job = JobStorage.parseJobPosting(data);
        assertEquals("Java Developer", job.title);
        assertNull(job.linkUri);
        assertNull(job.identifierDigest);
        assertNull(job.postDate);
        assertNull(job.sentTimeStamp);

        data.put("postDate", "1765790000000");
        data.put("sentTimeStamp", "1765793600000");
        job = JobStorage.parseJobPosting(data);
        assertEquals(1765790000000L, job.postDate.getTime());
        assertEquals(Long.valueOf(1765793600000L), job.sentTimeStamp);
    }

    @Test
    public void lastNotificationTimeIsZeroForAMissingEmptyOrNonNumericFile() throws Exception {
        // Missing, empty and non-numeric contents all give 0; a trailing newline after the number
        // is accepted.
        assertEquals(0L, JobStorage.readLastNotificationTime(context));
        write("app-data-store/last-notification-time.txt", "");
        assertEquals(0L, JobStorage.readLastNotificationTime(context));
        write("app-data-store/last-notification-time.txt", "12:00");
        assertEquals(0L, JobStorage.readLastNotificationTime(context));
        write("app-data-store/last-notification-time.txt", "1765793600000\n");
        assertEquals(1765793600000L, JobStorage.readLastNotificationTime(context));
    }
}
