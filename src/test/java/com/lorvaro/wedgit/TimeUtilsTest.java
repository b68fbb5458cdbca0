/*
 * Checks the relative time labels TimeUtils builds from timestamp strings of each age.
 */
package com.lorvaro.wedgit;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The relative time labels that the comment, feedback and history lists show. */
public class TimeUtilsTest {
    /**
     * Formats the moment that lies the given milliseconds before now.
     */
    private static String ago(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void relativeTimeLabelsByAge() {
        String full = "yyyy-MM-dd HH:mm:ss";
        // A one-minute-old time reads as "刚刚".
        assertEquals("刚刚", TimeUtils.formatRelativeTime(ago(full, 60_000)));
        assertEquals("30分钟前", TimeUtils.formatRelativeTime(ago(full, 30 * 60_000 + 5_000)));
        assertEquals("2小时前", TimeUtils.formatRelativeTimeShort(ago(full, 2 * 3600_000 + 5_000)));
        assertEquals("昨天", TimeUtils.formatRelativeTime(ago(full, 25 * 3600_000L)));
        long threeDays = 3 * 24 * 3600_000L;
        // Three days old falls back to the plain date, which the short form extends with hours and
        // minutes.
        assertEquals(ago("yyyy-MM-dd", threeDays), TimeUtils.formatRelativeTime(ago(full, threeDays)));
        assertEquals(ago("yyyy-MM-dd HH:mm", threeDays), TimeUtils.formatRelativeTimeShort(ago(full, threeDays)));
        // Text that does not parse comes back unchanged.
        assertEquals("not a time", TimeUtils.formatRelativeTime("not a time"));
    }

    @Test
    public void dayPrefixOfHistoryMonths() {
        String minute = "yyyy-MM-dd HH:mm";
        assertEquals("今天 ", TimeUtils.formatDayPrefix(new SimpleDateFormat(minute).format(new Date())));
        String old = ago(minute, 10 * 24 * 3600_000L);
        // An older day keeps its first 11 characters, "yyyy-MM-dd ".
        assertEquals(old.substring(0, 11), TimeUtils.formatDayPrefix(old));
        assertEquals("", TimeUtils.formatDayPrefix(""));
        // Malformed or empty input is returned as given.
        assertEquals("2026-13", TimeUtils.formatDayPrefix("2026-13"));
    }
}
