/*
 * Holds a byte range as start, length and total, parsed from and printed as a "bytes
 * start-end/total" string.
 */
package com.pelveto.android.dictionary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A range of content without extra conventions regarding the binary data.
 * Generally follows the HTTP definition of a range header and therefore uses
 * "bytes" as the range unit.
 */
public final class ContentRange {

    private static final Pattern rangePattern = Pattern.compile(
            "^bytes (\\d+)-(\\d+)/(\\d+)$", Pattern.CASE_INSENSITIVE);

    private final int start;
    private final int length;
    private final int total;

    /**
     * Covers the whole content; for example, length 500 prints as bytes 0-499/500.
     */
    public ContentRange(int length) {
        this(0, length, length);
    }

    private ContentRange(int start, int length, int total) {
        this.start = start;
        this.length = length;
        this.total = total;
    }

    public static ContentRange parse(String rangeHeader) {
        ContentRange range = null;
        if (rangeHeader != null) {
            Matcher matcher = rangePattern.matcher(rangeHeader);
            // Returns null for a null or non-matching header. The match is anchored and
            // case-insensitive, and numbers beyond int range throw NumberFormatException.
            if (matcher.find()) {
                int start = Integer.parseInt(matcher.group(1));
                int end = Integer.parseInt(matcher.group(2));
                int total = Integer.parseInt(matcher.group(3));
                // The end is inclusive, so bytes 100-199/1000 gives start 100, length 100, total
                // 1000.
                range = new ContentRange(start, end + 1 - start, total);
            }
        }
        return range;
    }

    public final int getStart() {
        return start;
    }

    public final int getTotal() {
        return total;
    }

    @Override
    public final String toString() {
        // start + length - 1 restores the inclusive end, so parse and toString round-trip.
        return String.format("bytes %d-%d/%d", start, start + length - 1, total);
    }
}
