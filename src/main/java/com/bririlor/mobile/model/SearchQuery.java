/*
 * One saved search, matched on queryDigest against a push, with its notify flag.
 */
package com.bririlor.mobile.model;

/**
 * One saved search as the Flutter side writes it; isNotify says whether its alerts are wanted.
 */
public class SearchQuery {
    public String queryDigest;
    public boolean isNotify;
}
