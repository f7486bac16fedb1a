/*
 * Holds one parsed job alert and derives from it the validity test and the notification's second
 * line.
 */
package com.bririlor.mobile.model;

import com.bririlor.mobile.util.StringUtils;

import java.util.Date;

/**
 * One job alert from a push's data payload. JsonUtils maps the fields by name, so each field name
 * is the key in the stored JSON.
 */
public class JobPosting {
    public String title;
    public String linkUri;
    public String identifierDigest;
    public Date postDate;
    public String companyName;
    public String location;
    public Long sentTimeStamp;
    public String queryDigest;

    /**
     * False when a field that the checks or the notification rely on is blank.
     */
    public boolean getIsValidMessage() {
        // Company and location may be blank; whitespace-only counts as blank.
        return !StringUtils.anyBlank(title, linkUri, identifierDigest, queryDigest);
    }

    /**
     * The notification text: company and location, whichever are given, joined by " - ".
     */
    public String getSubtitle() {
        // Acme and Berlin give "Acme - Berlin"; a blank company gives "Berlin"; both blank give an
        // empty string.
        if (StringUtils.isBlank(companyName)) return StringUtils.isBlank(location) ? "" : location;
        if (StringUtils.isBlank(location)) return companyName;

        return companyName + " - " + location;
    }
}
