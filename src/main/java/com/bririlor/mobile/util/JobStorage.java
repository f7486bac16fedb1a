/*
 * Keeps the app's persisted state as files under the app-specific external files folder and
 * decides whether an incoming job message may be notified. parseJobPosting maps a message's data
 * keys onto a JobPosting. getValidationError then reads the last notification time, the
 * notification history, the app settings and the search history, and returns the first failed
 * check as a coded string. This class only reads the settings and search history. After a
 * notification is shown, the caller records it with appendNotificationHistory,
 * updateLastNotificationTime and storeJobAlert, which changes the interval and duplicate checks
 * for later messages.
 */
package com.bririlor.mobile.util;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;

import com.bririlor.mobile.model.AppSettings;
import com.bririlor.mobile.model.JobPosting;
import com.bririlor.mobile.model.SearchQuery;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JobStorage
{
    /* SECTION: Log tag START */
    private static final String LOG_TAG = JobStorage.class.getSimpleName();
    /* SECTION: Log tag END */


    /* SECTION: Notification store START */
    private static final String PATH_LAST_NOTIFICATION = "/app-data-store/last-notification-time.txt";
    public static void updateLastNotificationTime(Context context) throws IOException {
        Log.d(LOG_TAG, " ---> updateLastNotificationTime");
        File file = getFile(context, PATH_LAST_NOTIFICATION);

        // isWritableFile creates the app-data-store folder when it is missing, so the write below
        // can create the file.
        if (!FileUtils.isWritableFile(file)) {
            Log.e(LOG_TAG, " --- Error: updateLastNotificationTime: Invalid/Not-Writable File: "+file);
            return;
        }

        // The value is in epoch milliseconds. Overwrite mode replaces any earlier time, so the
        // file holds one number followed by a line separator.
        FileUtils.writeFile(file, String.valueOf(System.currentTimeMillis()), false);
    }

    public static long readLastNotificationTime(Context context)  {
        File file = getFile(context, PATH_LAST_NOTIFICATION);

        // no history
        if (!file.exists()) return 0L;

        StringBuilder lastTime = FileUtils.readFile(file);
        Log.d(LOG_TAG, " readNotificationHistory: " + lastTime);

        if (StringUtils.isBlank(lastTime)) return 0L;

        String lastTimeRaw = lastTime.toString().trim();
        // The trim removes the separator added by println. Non-digit content gives 0, and a 0
        // makes the hourly interval check in getValidationError pass.
        return StringUtils.isNumeric(lastTimeRaw) ? Long.parseLong(lastTimeRaw) : 0L;
    }

    private static final String PATH_NOTIFICATION_HISTORY = "/app-data-store/notification-job-id-list.csv";
    public static void appendNotificationHistory(String identifierDigest, Context context) throws IOException {
        File file = getFile(context, PATH_NOTIFICATION_HISTORY);

        Log.d(LOG_TAG, String.format(" ---> appendNotificationHistory file:%s %s", file.length(), file));

        // Each digest goes on its own line. The leading newline means a new file starts with an
        // empty line.
        FileUtils.append(file, "\n"+identifierDigest);

        // keep only the newer half once the history grows too large
        if (file.length() > 9000) {
            // Example: if the file reads back as 9010 characters, the builder is cut at index 4505
            // and only the second half is rewritten. The older digests then drop out of the
            // duplicate check.
            StringBuilder notifications = FileUtils.readFile(file);

            FileUtils.writeFile(file, notifications.substring(notifications.length()/2, notifications.length()), false);
        }
    }

    public static StringBuilder readNotificationHistory(Context context)  {
        File file = getFile(context, PATH_NOTIFICATION_HISTORY);

        // no history
        if (!file.exists()) return null;

        // An existing but empty file also yields null, which containsText treats as no match.
        StringBuilder notificationHistory = FileUtils.readFile(file);

        Log.d(LOG_TAG, " readNotificationHistory notificationHistory: " + StringUtils.sizeOf(notificationHistory));

        return notificationHistory;
    }
    /* SECTION: Notification store END */

    private static final String PATH_USER_SEARCH_HISTORY = "/app-data-store/user-search-history.json";
    /**
     * Returns the first query whose digest equals queryDigest exactly. Returns null for an empty
     * list, a blank digest or no match.
     */
    public static SearchQuery findQuery(List<SearchQuery> searchHistory, String queryDigest) {
        if (StringUtils.isEmptyList(searchHistory) || StringUtils.isBlank(queryDigest)) {
            return null;
        }

        for (SearchQuery qry : searchHistory) {
            Log.d(LOG_TAG, String.format("qry: %s", qry));

            if (queryDigest.equals(qry.queryDigest)) {
                return qry;
            }
        }

        return null;
    }

    public static List<SearchQuery> readSearchHistory(Context context) throws JsonProcessingException {
        File file = getFile(context, PATH_USER_SEARCH_HISTORY);

        // A missing file gives an immutable empty list, while a parsed file gives a new ArrayList.
        if (!file.exists()) return Collections.emptyList();

        StringBuilder jsonRaw = FileUtils.readFile(file);
        Log.d(LOG_TAG, " readSearchHistory jsonRaw: "+jsonRaw);

        // Malformed JSON throws JsonProcessingException, which getValidationError turns into
        // 09:Validation_Error.
        List<SearchQuery> history = JsonUtils.readList(SearchQuery[].class, jsonRaw.toString());
        Log.d(LOG_TAG, " readSearchHistory: "+history);

        return history;
    }
    public static AppSettings readAppSettings(Context context) throws JsonProcessingException {
        File file = getFile(context, "/app-data-store/user-app-settings.json");

        // A null result here makes getValidationError return 04:NO_AppSettings.
        if (!file.exists()) return null;

        StringBuilder jsonRaw = FileUtils.readFile(file);
        Log.d(LOG_TAG, String.format(" --- readAppSettings jsonRaw: %s", jsonRaw));

        AppSettings setting = JsonUtils.readValue(AppSettings.class, jsonRaw);
        Log.d(LOG_TAG, String.format(" <--- readAppSettings setting: %s", setting));

        return setting;
    }

    /**
     * Returns null when the job may be shown, otherwise the code of the first failed check, in the
     * order below. An exception is printed and yields "09:Validation_Error".
     */
    public static String getValidationError(JobPosting msgJob, Context ctx) {
        try {
            if (msgJob == null || !msgJob.getIsValidMessage()) return "01:Blank_Input";

            long lastNotificationTime = readLastNotificationTime(ctx);
            // Example: a notification 30 minutes ago gives timeDiff 1800000, which is below
            // 3600000, so the result is 02:Interval. With no stored time, the difference is the
            // whole current epoch time and this check passes.
            long timeDiff = System.currentTimeMillis()-lastNotificationTime;
            Log.d(LOG_TAG, String.format("lastNotificationTime: %s / %s sec",lastNotificationTime,timeDiff/1000));

            // at most one notification per hour
            if (timeDiff < 3600000L) return "02:Interval";

            StringBuilder notificationHistory = readNotificationHistory(ctx);
            Log.d(LOG_TAG, String.format("notificationHistory: %s", notificationHistory));

            // The digest is found by substring search over the whole history text, so it matches
            // anywhere in the file, not only as a full line.
            if (StringUtils.containsText(notificationHistory, msgJob.identifierDigest)) return "03:Duplicate";

            AppSettings setting = readAppSettings(ctx);
            Log.d(LOG_TAG, String.format("setting: %s", setting));

            if (setting==null || !setting.isValidHourRange()) return "04:NO_AppSettings";

            int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            Log.d(LOG_TAG, String.format("hourOfDay: %s", hourOfDay));

            // Both bounds are inclusive hours. With start 8 and end 20, 20:59 passes and 21:00
            // fails.
            if (hourOfDay < setting.alertStartHour || hourOfDay > setting.alertEndHour) return "05:Out_Settings_Interval";


            List<SearchQuery> searchHistory = readSearchHistory(ctx);
            Log.d(LOG_TAG, String.format("searchHistory: %s", StringUtils.sizeOf(searchHistory)));
            if (searchHistory==null || searchHistory.isEmpty()) return "06:No_Search_History";

            // The message must name a query that is in the stored search history, and that query
            // must have notifications turned on.
            SearchQuery msgQry = JobStorage.findQuery(searchHistory, msgJob.queryDigest);
            Log.d(LOG_TAG, String.format("msgQry: %s", msgQry));

            if (msgQry==null) return "07:No_Search_Query";

            if (!msgQry.isNotify) return "08:Query_Notify_Off";

        } catch (Throwable t) {
            // Any exception, including an unreadable settings or history file, is printed and
            // reported as a failed check, so no notification is shown.
            t.printStackTrace();
            return "09:Validation_Error";
        }

        return null;
    }

    public static String PATH_JOB_ALERTS = "/job-alerts-cache";
    public static void storeJobAlert(JobPosting msgJob, Context ctx) throws IOException {
        Log.d(LOG_TAG, String.format(" ---> storeJobAlert: %s", msgJob));

        if (msgJob==null || StringUtils.isBlank(msgJob.identifierDigest)) {
            Log.w(LOG_TAG, String.format(" --- storeJobAlert invalid job: %s", msgJob));
            return;
        }

        File file = getFile(ctx, PATH_JOB_ALERTS);
        // mkdirs creates the cache folder and any missing parents, and leaves an existing folder
        // unchanged.
        file.mkdirs();

        String filePath = String.format("%s/%s.json", PATH_JOB_ALERTS, msgJob.identifierDigest);
        File alertFile = getFile(ctx, filePath);

        // Comparing canonical paths keeps a digest containing separators or ".." from resolving
        // outside the cache folder. The trailing separator stops a sibling folder whose name
        // merely starts with the same text from passing.
        String folderPath = file.getCanonicalPath() + File.separator;
        if (!alertFile.getCanonicalPath().startsWith(folderPath)) {
            Log.w(LOG_TAG, String.format(" --- storeJobAlert invalid job: %s", msgJob));
            return;
        }

        // Pruning runs before the write, so a folder already holding 30 entries loses its oldest
        // file first. While the folder holds only files, the cache stays at 30 files or fewer.
        FileUtils.deleteOldestFile(file, 30);

        // A job with the same digest overwrites its earlier file.
        JsonUtils.writeValue(alertFile, msgJob);
    }

    static Date parseDate(String value) {
        // Only an all-digit string counts, and it is read as epoch milliseconds. A sign, spaces or
        // an empty value give null. A digit string too long for a long throws
        // NumberFormatException.
        return StringUtils.isNumeric(value) ? new Date(Long.parseLong(value)) : null;
    }
    public static JobPosting parseJobPosting(Map<String, String> msgData) {
        if (msgData == null || msgData.isEmpty()) {
            return null;
        }

        JobPosting posting = new JobPosting();

        // sentTimeStamp is trimmed before the digit test, while postDate goes to parseDate
        // untrimmed, so surrounding spaces make postDate null.
        String sentTimeStamp = StringUtils.trimToNull(msgData.get("sentTimeStamp"));

        posting.title           = StringUtils.trimToNull(msgData.get("title"));
        posting.linkUri         = StringUtils.trimToNull(msgData.get("jobLink"));
        // Blank or missing values become null. jobDigest and queryDigest later drive the duplicate
        // check, the cache file name and the search-history lookup.
        posting.identifierDigest= StringUtils.trimToNull(msgData.get("jobDigest"));
        posting.postDate        = parseDate(msgData.get("postDate"));
        posting.companyName     = StringUtils.trimToNull(msgData.get("companyName"));
        posting.location        = StringUtils.trimToNull(msgData.get("location"));
        posting.sentTimeStamp   = StringUtils.isNumeric(sentTimeStamp) ? Long.valueOf(sentTimeStamp) : null;

        posting.queryDigest     = StringUtils.trimToNull(msgData.get("queryDigest"));

        return posting;
    }


    /* HELPER METHODS START */
    public static File getFile(Context context, String path) {
        // Every path in this class is resolved under the app-specific external files folder. The
        // leading slash in the path constants is joined as a child path, not read as the
        // filesystem root.
        File folder = context.getExternalFilesDir(null);

        File file = new File(folder, path);
        Log.d(LOG_TAG, " getFile file: " + file.getAbsolutePath() + " exists? "+file.exists());
        return file;
    }
}
