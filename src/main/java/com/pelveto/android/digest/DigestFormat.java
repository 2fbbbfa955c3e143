/*
 * A Format that hashes its argument with a named MessageDigest algorithm and appends the digest as
 * uppercase hex, two characters per byte. Byte arrays are hashed as given; any other object is
 * hashed through its toString, encoded in the configured charset. Parsing is not supported.
 */
package com.pelveto.android.digest;

import java.security.MessageDigest;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * This formatter computes the messag digest of a formatted object and returns
 * it's hex string representation.
 */
public final class DigestFormat extends Format {

    private final String algorithm;
    private final String charset;

    public DigestFormat(String algorithm, String charset) {
        this.algorithm = algorithm;
        this.charset = charset;
    }

    @Override
    public final StringBuffer format(Object obj, StringBuffer buffer, FieldPosition field) {
        try {
            byte[] bytes = obj instanceof byte[]
                    ? (byte[]) obj : obj.toString().getBytes(charset);
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            for (byte b : digest.digest(bytes)) {
                // b & 0xFF turns the signed byte into 0–255, so for example -1 prints as FF.
                buffer.append(String.format("%02X", b & 0xFF));
            }
            return buffer;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object parseObject(String string, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
