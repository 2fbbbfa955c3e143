/*
 * Describes one dictionary read from XML attributes: the pair codes come from LanguagePair,
 * followed by time, count, size, version and compressed size. A digest key over the pair, time,
 * count, size and version drives equals and hashCode, and DictionaryFiles uses it for file names.
 * isNewerThan decides whether this descriptor should replace a local one.
 */
package com.pelveto.android.dictionary;

import com.pelveto.android.digest.DigestFormat;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * A metadata descriptor for a dictionary.
 */
public final class DictionaryDescriptor extends LanguagePair {

    public static final Locale posixLocale = new Locale("en", "US", "POSIX");
    /**
     * The fixed POSIX locale keeps parsing and formatting independent of the device locale; ZZZ
     * expects a numeric offset such as +0100.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZZZ", posixLocale);
    private static final Format keyFormat = new DigestFormat("MD5", "UTF-8");

    private final Date time;
    private final int count;
    private final int size;
    private final int version;
    private final int compressedSize;
    /**
     * Transient, so the key is recomputed lazily after deserialization.
     */
    private transient String cachedKey;

    public DictionaryDescriptor(Attributes atts) {
        super(atts);
        String ver = atts.getValue("version");
        this.time = parseTime(atts.getValue("time"));
        // count, size and compressed-size must be present, because toInt calls toString on the
        // value and a null throws. A missing time fails the same way in parseTime.
        this.count = toInt(atts.getValue("count"));
        this.size = toInt(atts.getValue("size"));
        // Only version may be absent; it becomes -1, which any version of 0 or more beats in
        // isNewerThan.
        this.version = ver == null ? -1 : toInt(ver);
        this.compressedSize = toInt(atts.getValue("compressed-size"));
    }

    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue()
                : Integer.parseInt(value.toString());
    }

    private static Date parseTime(Object value) {
        try {
            return (Date) (value instanceof Date ? value :
                    timeFormat.parse(value.toString()));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return true if the other descriptor is null, or belongs to the same
     *         language pair and has a lower version, or the same version and
     *         fewer entries.
     */
    public final boolean isNewerThan(DictionaryDescriptor other) {
        boolean newer = true;
        if (other != null) {
            final int otherVersion = other.version;
            final String otherCode = other.getCode();
            // For example, the same code with versions 3 against 2 gives true, and equal versions
            // with counts 500 against 400 also give true. A different code gives false whatever
            // the numbers.
            newer = getCode().equals(otherCode)
                    && (version > otherVersion ||
                    (version == otherVersion && count > other.count));
        }
        return newer;
    }

    @Override
    public final boolean equals(Object o) {
        try {
            // A null or non-descriptor argument throws inside the try and yields false.
            return getKey().equals(((DictionaryDescriptor) o).getKey());
        } catch (Exception e) {
            return false;
        }
    }

    public final String getKey() {
        if (cachedKey == null) {
            // compressedSize is not part of the key, so it affects neither equality nor file
            // names.
            String keyParams = String.format("%s:%s:%s:%d:%d:%d",
                    getFrom(), getTo(), timeFormat.format(time),
                    count, size, version);
            cachedKey = keyFormat.format(keyParams);
        }
        return cachedKey;
    }

    public final Date getTime() {
        return time;
    }

    public final int getCount() {
        return count;
    }

    @Override
    public final int hashCode() {
        return getKey() == null ? 0 : getKey().hashCode();
    }

    public final int getSize() {
        return size;
    }

    public final int getVersion() {
        return version;
    }

    public final int getCompressedSize() {
        return compressedSize;
    }

    public final String formatTime() {
        return timeFormat.format(time);
    }
}
