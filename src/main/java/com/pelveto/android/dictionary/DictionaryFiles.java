/*
 * Pairs a descriptor with its download URL and a local directory. Both local file names come from
 * the descriptor's digest key, so a different time, count, size or version gives different files.
 */
package com.pelveto.android.dictionary;

import java.io.File;
import java.net.URL;

/**
 * Connects the file system with the dictionary meta data and the server.
 */
public final class DictionaryFiles {

    private final DictionaryDescriptor descriptor;
    private final URL url;
    private final File directory;

    public DictionaryFiles(DictionaryDescriptor descriptor, URL url,
                           File directory) {
        this.descriptor = descriptor;
        this.url = url;
        this.directory = directory;
    }

    /**
     * For example, key K names K.bz2 for the compressed file and K.unzip for the extracted one.
     */
    private String buildFileName(String filetype) {
        return String.format("%s.%s", descriptor.getKey(), filetype);
    }

    public final DictionaryDescriptor getDescriptor() {
        return descriptor;
    }

    public final URL getUrl() {
        return url;
    }

    public final File getCompressedFile() {
        return new File(directory, buildFileName("bz2"));
    }

    public final File getUnzippedFile() {
        return new File(directory, buildFileName("unzip"));
    }
}
