package com.bririlor.mobile.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StringUtils {

    /**
     * A null element counts as blank. A null or empty argument array gives false.
     */
    public static boolean anyBlank(final CharSequence... css) {
        if (isEmptyArray(css)) {
            return false;
        }

        for (final CharSequence cs : css) {
            if (isBlank(cs)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Trims only when a non-whitespace character remains; null, "" and "  " all become null.
     */
    public static String trimToNull(final String text) {
        return isBlank(text) ? null : text.trim();
    }
    /**
     * <p>Checks if a CharSequence is whitespace, empty ("") or null.</p>
     *
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param text the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null, empty or whitespace
     */
    public static boolean isBlank(final CharSequence text) {
        if (text == null) {
            return true;
        }
        final int strLen = text.length();

        if (strLen == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * isEmpty.
     *
     * @param list the list to check.
     * @return True if list null or empty, else false.
     */
    public static boolean isEmptyList(List<?> list) {
        return list==null || list.isEmpty();
    }
    public static boolean isEmptyArray(final Object[] array) {
        return lengthOf(array) == 0;
    }
    /* String related API: START */
    public static boolean isNotBlank(final CharSequence text) {
        return !isBlank(text);
    }
    /**
     * This is a plain substring search: a stored "abc123" matches the search "abc".
     */
    public static boolean containsText(StringBuilder text, String search) {
        if (isNotBlank(search) && text!=null && text.length()>0 && text.indexOf(search)>=0) {
            return true;
        }
        return false;
    }
    /**
     * Digits only, with no sign, point or spaces, and no length bound. "99999999999999999999"
     * passes, and Long.parseLong then throws NumberFormatException.
     */
    public static boolean isNumeric(final CharSequence text) {
        if (isBlank(text)) {
            return false;
        }
        final int sz = text.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /* String related API: END */

    /**
     * Cuts a String up to max characters.
     * If the text is smaller, that one is returned.
     * If blank or max is smaller than 1, empty is returned.
     *
     * @param text as the string to cut.
     * @param max  as the maximum length of the string.
     * @return String cut after max characters.
     */
    public static String truncate(final String text, final int max) {
        if (isBlank(text) || max < 1) {
            return "";
        } else {
            if (text.length() <= max) {
                return text;
            } else {
                return text.substring(0, max);
            }
        }
    }

    /**
     * Gets the size of any input Object.
     * <ul>
     * <li>
     * If the input {@code target} as {@code Map} it will call its {@code .size()} method.
     * </li>
     * <li>
     * If the input {@code target} as {@code CharSequence} it will call its {@code .toString().length()} method.
     * </li>
     * <li>
     * If the input {@code target} as {@code Collection} it will call its {@code .size()} method.
     * </li>
     * <li>
     * If the input {@code target} as Array it will call its {@code .length} method.
     * </li>
     * <li>
     * Otherwise 1.
     * </li>
     * </ul>
     *
     * @param target Map, CharSequence, Collection, Array or any {@code Object}.
     * @return The size of the target, 0 if null, otherwise 1
     */
    public static int sizeOf(Object target) {
        if (target == null) return 0;
        else if (target instanceof java.util.Collection) return ((Collection<?>) target).size();
        else if (target instanceof java.util.Map) return ((Map<?, ?>) target).size();
        else if (target instanceof CharSequence) return target.toString().length();
        else if (target.getClass().isArray()) return Array.getLength(target);
        else return 1;
    }

    /**
     * Accepts arrays only; Array.getLength throws IllegalArgumentException for any other non-null
     * object.
     */
    public static int lengthOf(Object target) {
        return target==null ? 0 : Array.getLength(target);
    }

    /**
     * Always returns a new mutable ArrayList, which is empty for a null array or no arguments.
     */
    @SafeVarargs
    public static <T> List<T> listOf(T... objects) {
        List<T> list = new ArrayList<>();
        if (isEmptyArray(objects)) return list;

        Collections.addAll(list, objects);

        return list;
    }
}
