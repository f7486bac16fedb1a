/*
 * Checks the two model rules in plain JUnit, with no Android, by building objects with only the
 * fields under test set.
 */
package com.bririlor.mobile.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of JobPosting and AppSettings that the checks of job 2 rest on. */
public class ModelRulesTest {

    /**
     * companyName and location stay null, which the validity test ignores.
     */
    private static JobPosting job(String title, String link, String digest, String query) {
        JobPosting job = new JobPosting();
        job.title = title;
        job.linkUri = link;
        job.identifierDigest = digest;
        job.queryDigest = query;
        return job;
    }

    private static AppSettings hours(int start, int end) {
        AppSettings settings = new AppSettings();
        settings.alertStartHour = start;
        settings.alertEndHour = end;
        return settings;
    }

    @Test
    public void messageIsValidOnlyWithTitleLinkJobDigestAndQueryDigest() {
        assertTrue(job("t", "l", "d", "q").getIsValidMessage());
        // A single space fails as blank, not only empty or null input.
        assertFalse(job(" ", "l", "d", "q").getIsValidMessage());
        assertFalse(job("t", null, "d", "q").getIsValidMessage());
        assertFalse(job("t", "l", "", "q").getIsValidMessage());
        assertFalse(job("t", "l", "d", null).getIsValidMessage());
    }

    @Test
    public void hourRangeIsValidWithin0To23AndStartNotAfterEnd() {
        assertTrue(hours(0, 23).isValidHourRange());
        // Equal start and end pass.
        assertTrue(hours(7, 7).isValidHourRange());
        // Each failing case breaks one bound: start below 0, end above 23, or start after end.
        assertFalse(hours(-1, 23).isValidHourRange());
        assertFalse(hours(0, 24).isValidHourRange());
        assertFalse(hours(8, 7).isValidHourRange());
    }
}
