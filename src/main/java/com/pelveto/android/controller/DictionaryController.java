/*
 * Serves dictionary lookups for the current language pair. search builds a SQL query over the
 * prefix table, reads the rows into MatchedEntry objects, and keeps only the rows accepted by the
 * filter chosen while the query was built. The pair decides which read-only database file
 * openDatabase opens and which server URL buildUrl reads from configuration, and it is saved in
 * preferences whenever it changes. Server lookups sign each request with an MD5 digest of the
 * query and the device id, then parse a line-based response into ScoredEntry objects. Two indexes
 * track installed and available dictionaries, and mergeIndex and findDescriptors combine them.
 */
package com.pelveto.android.controller;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.digest.DigestFormat;
import com.pelveto.android.dictionary.DictionaryDescriptor;
import com.pelveto.android.dictionary.LanguagePair;
import com.pelveto.android.dictionary.MatchedEntry;
import com.pelveto.android.dictionary.ScoredEntry;
import com.pelveto.android.dictionary.SearchQuery;
import com.pelveto.android.dictionary.Term;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * This class represents the local storage. This storage consists of
 * a dictionary index and dictionary files.
 */
public final class DictionaryController extends DatabaseController {

    /**
     * Shared digest formatter for request signatures; each call yields 32 uppercase hex
     * characters.
     */
    private static final Format signatureFormat = new DigestFormat("MD5", "UTF-8");
    /**
     * Accepts every row; findEntry uses it because a lookup by id needs no text screening.
     */
    protected static final Filter acceptAll = new AcceptAllFilter();

    /**
     * Index of installed dictionaries, also given the files directory; setLanguagePair,
     * findDescriptors and mergeIndex read or update it.
     */
    private final DictionaryIndex index;
    /**
     * Second index, built from the available source and file; findDescriptors lists its entries
     * after the installed ones.
     */
    private final DictionaryIndex availableIndex;
    private final String appVersion;
    /**
     * Current pair, read by openDatabase, buildUrl and readEntries; change it only through
     * setLanguagePair, which also closes the open database.
     */
    private LanguagePair languagePair;

    /**
     * Creates a dictionary controller.
     *
     * @param application     application providing the context for the directory.
     * @param defaultLangPair the language pair code used when none is stored.
     */
    public DictionaryController(PelvetoApplication application,
                                String defaultLangPair) throws PackageManager.NameNotFoundException {
        super(application);
        File filesDir = application.getFilesDir();
        // A pair saved under the languagePair key wins over the default, and setLanguagePair
        // writes the same key back.
        String langPair = getPreferences().getString("languagePair", defaultLangPair);
        appVersion = application.getVersionName();
        index = new DictionaryIndex(application.getIndexSource(), new File(filesDir, "index.xml"),
                filesDir, appVersion);
        availableIndex = new DictionaryIndex(application.getAvailableSource(),
                new File(filesDir, "available.xml"), appVersion);
        // Must run after index is assigned, because setLanguagePair asks it for the pair. Since
        // languagePair is still null here, the pair is always stored and the database closed.
        setLanguagePair(langPair);
    }

    /**
     * Matches the text as a whole word, ignoring case. Pattern.quote makes characters such as .
     * literal, so a.b does not match axb.
     */
    private static Pattern compileWordPattern(String text) {
        return Pattern.compile(String.format("\\b%s\\b", Pattern.quote(text)), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Adds one placeholder per prefix of each whitespace-separated word and appends the prefix
     * values to args in the same order. With dupe, each prefix gets two placeholders and two args.
     * For example, "ab cd" without dupe gives "?, ?, ?, ?" with args a, ab, c, cd.
     */
    private static String buildPlaceholders(String text, List<String> args, boolean dupe) {
        String[] words = text.split("\\s+");
        StringBuilder builder = new StringBuilder(512);
        for (String word : words) appendPrefixes(word, dupe, builder, args);
        return builder.toString();
    }

    private static void appendPrefixes(String text, boolean dupe, StringBuilder builder,
                                       List<String> args) {
        // Prefixes run from length 1 to min(length, 20), so a 25-letter word yields 20 prefixes
        // and an empty word yields none.
        for (int i = 1, m = Math.min(text.length(), 20); i <= m; i++) {
            final String prefix = text.substring(0, i);
            // The separator test uses the shared builder, so the lists from several words join
            // into one comma-separated list.
            if (builder.length() > 0) builder.append(", ");
            builder.append("?");
            args.add(prefix);
            if (dupe) {
                builder.append(", ?");
                args.add(prefix);
            }
        }
    }

    private static void addUniqueDescriptors(
            Collection<DictionaryDescriptor> source,
            Set<String> lang, List<DictionaryDescriptor> out) {
        for (DictionaryDescriptor descriptor : source) {
            String code = descriptor.getCode();
            if (!lang.contains(code)) {
                out.add(descriptor);
                lang.add(code);
            }
        }
    }

    /**
     * Returns null for a null or empty query, or when the SQL fails. Otherwise it sets the
     * filter's delegate as a side effect, so rows must be read only after this call returns.
     */
    private Cursor queryCursor(SearchQuery query, DelegatingFilter filter) {
        if (query == null || query.isEmpty()) return null;
        // Bind order in the final SQL is two values for is_exact, then those of the id subquery,
        // then any LIKE pair, then LIMIT. Each branch appends args in exactly that order.
        String fmt = "SELECT %s, %s FROM dictionary_entry d " +
                "WHERE d.id IN (%s) %s ORDER BY is_exact DESC, d.frequency DESC LIMIT ?";
        // readEntries reads these columns by position: id, source text, low byte of word_types as
        // source word type, target text, word_types shifted right by 8 as target word type,
        // frequency, then a constant 1.0. For example, word_types 0x0203 gives source type 3 and
        // target type 2.
        String selectList = "d.id, d.from_text, d.word_types & 255, d.to_text, d.word_types >> 8, " +
                "d.frequency, 1.0";
        // Rows whose lowercased source or target equals the bound text sort first through ORDER BY
        // is_exact DESC.
        String exactQuery = "(LOWER(d.from_text) = ? OR LOWER(d.to_text) = ?)";
        try {
            if (query.hasMatchedEntry()) {
                /*
                 * This branch finds further entries that share word prefixes
                 * with a term of the matched entry.
                 */
                MatchedEntry matchedEntry = query.getMatchedEntry();
                // Each term is lowercased with its own locale. These two values bind exactQuery
                // (source against from_text, target against to_text) and also seed the prefix
                // lists.
                String sourceText = matchedEntry.sourceTerm().getLowerText();
                String targetText = matchedEntry.targetTerm().getLowerText();
                List<String> args = new ArrayList<String>(Arrays.asList(sourceText, targetText));
                String innerQuery = "SELECT DISTINCT p.id FROM prefix p " +
                        "WHERE p.prefix IN (%s, %s) AND p.id != ?";
                // Prefix args follow the two exact args, source list before target list, matching
                // the order of the two %s in innerQuery.
                String filterQuery = String.format(innerQuery,
                        buildPlaceholders(sourceText, args, true),
                        buildPlaceholders(targetText, args, true));
                String finalQuery = String.format(fmt, selectList,
                        exactQuery + " AS is_exact", filterQuery, "");
                Pattern sourcePattern = compileWordPattern(sourceText);
                Pattern targetPattern = compileWordPattern(targetText);
                // Entry id and then limit go last, binding p.id != ? and LIMIT ? in SQL order; the
                // != excludes the matched entry itself.
                args.add(String.valueOf(matchedEntry.getEntryId()));
                args.add(String.valueOf(query.getResultLimit()));
                // Candidate rows are screened afterwards by a PatternPairFilter given whole-word
                // patterns of both terms.
                filter.setDelegate(new PatternPairFilter(this, sourcePattern, targetPattern));
                return getDatabase().rawQuery(finalQuery, args.toArray(new String[args.size()]));
            } else {
                /*
                 * Plain text search by word prefixes.
                 */
                String text = query.getText().toLowerCase();
                // The text is lowercased in the default locale, and the same value binds both
                // exact comparisons.
                List<String> args = new ArrayList<String>(20);
                args.add(text); // for exactQuery
                args.add(text); // for exactQuery
                String prefixQuery, patternQuery;
                // A text of at most one character is looked up with a single prefix equality and
                // no LIKE clause.
                if (text.length() <= 1) {
                    prefixQuery = "p.prefix = ?";
                    patternQuery = "";
                    args.add(text);
                } else {
                    prefixQuery = buildPlaceholders(text, args, false);
                    // The LIKE pattern wraps the text in % wildcards and drops the first character
                    // when it is outside ASCII. For example, "haus" gives %haus%, while a text
                    // starting with ü keeps only the characters after it.
                    final String patternStr = String.format("%%%s%%", text.substring(
                            text.charAt(0) < '\u0080' ? 0 : 1));
                    prefixQuery = String.format("p.prefix IN (%s)", prefixQuery);
                    patternQuery = "AND (d.from_text LIKE ? OR d.to_text LIKE ?)";
                    args.add(patternStr);
                    args.add(patternStr);
                }
                // Binds LIMIT ?: 200 for a new query, or 16 after SearchQuery.markFailed.
                args.add(String.valueOf(query.getResultLimit()));
                String finalQuery = String.format(fmt, selectList,
                        exactQuery + " AS is_exact", "SELECT p.id FROM prefix p WHERE " + prefixQuery,
                        patternQuery);
                // Rows must then contain the text in one of their terms, checked through
                // BaseEntry.matches and Term.containsText.
                filter.setDelegate(new SearchTextFilter(this, text));
                return getDatabase().rawQuery(finalQuery, args.toArray(new String[args.size()]));
            }
        } catch (SQLException e) {
            // The error is logged and null is returned, which readEntries turns into an empty
            // list.
            Log.e("sql", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Builds entries from queryCursor's column order and keeps the rows that acceptance passes. A
     * null cursor gives an immutable empty list; a non-null cursor is closed even if reading
     * throws.
     */
    private List<MatchedEntry> readEntries(Cursor cursor, SearchQuery query, Filter acceptance) {
        List<MatchedEntry> result = cursor == null ? Collections.<MatchedEntry>emptyList() :
                new ArrayList<MatchedEntry>();
        if (cursor != null) try {
            if (cursor.moveToFirst()) while (!cursor.isAfterLast()) {
                // The field is read once per row, so each entry carries the pair that is current
                // at that moment.
                LanguagePair l = languagePair;
                final String fromText = cursor.getString(1);
                final String toText = cursor.getString(3);
                // Only a text query can mark a row as matched, when either term equals the query
                // text ignoring case. findEntry passes null, so its rows are never matched.
                final boolean isMatched = query != null &&
                        query.matchesAnyIgnoreCase(fromText, toText);
                Term sourceTerm = new Term(l.getSourceLocale(), fromText, cursor.getInt(2));
                Term targetTerm = new Term(l.getTargetLocale(), toText, cursor.getInt(4));
                // Frequency from column 5 becomes the entry score; column 6 is not read.
                MatchedEntry entry = new MatchedEntry(l, cursor.getLong(0),
                        sourceTerm, targetTerm, cursor.getFloat(5), isMatched);
                if (acceptance.test(entry)) result.add(entry);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Finds an entry in the database by it's id.
     *
     * @param entryId the database entry id.
     * @return the entry or null if not found.
     */
    public final MatchedEntry findEntry(long entryId) {
        // The long id is formatted with %d directly into the SQL, so no bind arguments are passed.
        String fmt = "SELECT %s FROM dictionary_entry d WHERE d.id = %d";
        String selectList = "d.id, d.from_text, d.word_types & 255, d.to_text, d.word_types >> 8, " +
                "d.frequency, 1.0";
        String query = String.format(fmt, selectList, entryId);
        Cursor cursor = getDatabase().rawQuery(query, new String[0]);
        // acceptAll keeps every row, so the result is the entry with that id, or null when no row
        // exists.
        List<MatchedEntry> entries = readEntries(cursor, null, acceptAll);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Reads one record of seven lines: id, source text, target text, source URL, target URL,
     * score, and a last line that is read and dropped. Any parse failure, including a missing
     * line, yields null instead of an exception.
     */
    private ScoredEntry readScoredEntry(BufferedReader reader) {
        LanguagePair l = languagePair;
        Locale sl = l.getSourceLocale();
        Locale tl = l.getTargetLocale();
        try {
            long id = Long.parseLong(reader.readLine());
            String sourceText = reader.readLine();
            String targetText = reader.readLine();
            // A URL that fails to parse or has a short host becomes null, giving a term without a
            // link.
            URL sourceUrl = parseUrl(reader.readLine());
            URL targetUrl = parseUrl(reader.readLine());
            float score = Float.parseFloat(reader.readLine());
            Term sourceTerm = new Term(sl, sourceText, sourceUrl);
            Term targetTerm = new Term(tl, targetText, targetUrl);
            reader.readLine();
            return new ScoredEntry(l, id, sourceTerm, targetTerm, score);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the URL only if its host has more than four characters, so a host such as a.b gives
     * null.
     */
    private static URL parseUrl(String s) {
        try {
            final URL url = new URL(s);
            return url.getHost().length() > 4 ? url : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * For example, pair code deen maps to deen.db in the files directory; openDatabase opens this
     * file for the current pair.
     */
    protected final File getDatabaseFile(LanguagePair pair) {
        return new File(getApplication().getFilesDir(), pair.getCode() + ".db");
    }

    /**
     * Starts a search to find terms inside the database that contains the
     * search text within the current language pair.
     *
     * @param query a wrapper for the search text and language pair.
     * @return a list of dictionary entries that contain the search text in
     *         one or more terms.
     */
    public final List<MatchedEntry> search(SearchQuery query) {
        // Java evaluates arguments left to right, so queryCursor sets the filter's delegate before
        // readEntries tests any row with it.
        DelegatingFilter filter = new DelegatingFilter();
        return readEntries(queryCursor(query, filter), query, filter);
    }

    /**
     * Lists the descriptors of the given language pairs first, followed by
     * all other known descriptors, each language pair only once.
     *
     * @param langPair the lang pairs (standard "lang1lang2" codes) to list first
     * @return a list of descriptors of the installed and available dictionaries
     */
    public final List<DictionaryDescriptor> findDescriptors(String[] langPair) {
        // Requested codes are looked up only in the installed index, in the given order. Only
        // codes found there enter langSet, so an uninstalled requested code can still appear later
        // from the available index.
        DictionaryIndex index = this.index;
        DictionaryIndex available = this.availableIndex;
        List<DictionaryDescriptor> result = new ArrayList<DictionaryDescriptor>();

        Set<String> langSet = new HashSet<String>();
        for (String s : langPair) {
            DictionaryDescriptor descriptor = index.getDictionary(s);
            if (descriptor != null) {
                result.add(descriptor);
                langSet.add(s);
            }
        }
        // Then the remaining installed dictionaries are added, followed by available ones whose
        // code is not yet listed.
        addUniqueDescriptors(index.getDictionaries().values(), langSet, result);
        addUniqueDescriptors(available.getDictionaries().values(), langSet, result);
        return result;
    }

    /**
     * Merges the given index into the local index. Every dictionary that is
     * newer than the local one replaces it, and the outdated file is deleted.
     *
     * @param otherIndex the index to retrieve the language pairs from.
     */
    public final void mergeIndex(DictionaryIndex otherIndex) {
        DictionaryIndex index = this.index;
        // isNewerThan returns true when no local descriptor exists, so new pairs are added as well
        // as upgrades.
        for (DictionaryDescriptor otherDescriptor :
                (Collection<DictionaryDescriptor>) otherIndex.getDictionaries().values()) {
            DictionaryDescriptor descriptor = index.getDictionary(otherDescriptor.getCode());
            if (otherDescriptor.isNewerThan(descriptor)) {
                File dictFile = index.getDictionaryFile(otherDescriptor.getCode());
                // The old file is removed before the descriptor is replaced. A failed delete is
                // only logged, and the merge continues.
                if (dictFile.exists() && !dictFile.delete())
                    Log.e("dictionary", "mergeIndex(): Can't delete " + dictFile);
                index.addDictionary(otherDescriptor);
            }
        }
        // The index is written once, after all replacements.
        index.writeIndex();
    }

    /**
     * Sets the language pair of the controller, which changes the database.
     *
     * @param code the language pair code as defined by standard.
     */
    public final void setLanguagePair(String code) {
        LanguagePair oldLangPair = languagePair;
        // Falls back to the application's default pair when the index yields none.
        LanguagePair newLangPair = index.getLanguagePair(code, oldLangPair);
        if (newLangPair == null) newLangPair = getApplication().getDefaultLanguagePair();
        // Only the first call or a real change closes the database and rewrites the preference, so
        // setting the same code again keeps the open database.
        if (oldLangPair == null || !newLangPair.equals(oldLangPair)) {
            SharedPreferences.Editor editor = getPreferences().edit();
            languagePair = newLangPair;
            // Closing makes the next getDatabase call openDatabase, which reads the new
            // languagePair field.
            closeDatabase(); // switch to new database file
            editor.putString("languagePair", newLangPair.getCode());
            // commit writes the preference synchronously.
            editor.commit();
        }
    }

    /**
     * Fetches the bitext results of a dictionary entry from the server.
     *
     * @param entryId the id (from the database table) of the entry to fetch bitext for.
     */
    public final List<ScoredEntry> fetchBitext(long entryId) throws IOException {
        // The device UUID is hashed into the signature and also sent as the device parameter.
        final UUID deviceId = getApplication().getDeviceUuid();
        String sign = computeSignature(entryId, deviceId);
        // Parameters are name/value pairs in order; the base URL comes from the current pair's
        // configuration.
        InputStream in = buildUrl("bitextid", entryId,
                "page", "outputMobileResults",
                "sign", sign, "device", deviceId, "h", 2, "v",
                appVersion).openStream();
        return parseResponse(in);
    }

    /**
     * Fetches server search results using the same data format as for the bitext.
     *
     * @param query the query string to find responses for.
     */
    public final List<ScoredEntry> fetchSearchResults(String query) throws IOException {
        final UUID deviceId = getApplication().getDeviceUuid();
        final String sign = computeSignature(query, deviceId);
        InputStream in = buildUrl("query", query, "page", "outputMobileResults",
                "sign", sign, "device", deviceId, "h", 2, "v",
                appVersion).openStream();
        return parseResponse(in);
    }

    /**
     * params must alternate names and values, so its length must be even. Each part is URL-encoded
     * in ISO-8859-1 after the base URL configured under server-url.<code>. For example, query, "a
     * b", h, 2 gives ?query=a+b&h=2.
     */
    private URL buildUrl(Object... params)
            throws UnsupportedEncodingException, MalformedURLException {
        String key = "server-url." + languagePair.getCode();
        final StringBuilder url = new StringBuilder(1024);
        url.append(getApplication().getConfigValue(key, null));
        url.append("?");
        for (int i = 0; i < params.length; i += 2) {
            if (i > 0) url.append("&");
            url.append(URLEncoder.encode(params[i].toString(), "ISO-8859-1"));
            url.append("=");
            url.append(URLEncoder.encode(params[i + 1].toString(), "ISO-8859-1"));
        }
        return new URL(url.toString());
    }

    /**
     * Joins the search string, a fixed number and the device UUID as <search>)+<number>+(<uuid>
     * and returns its MD5 digest as 32 uppercase hex characters. An entry id enters through its
     * decimal string.
     */
    private static String computeSignature(Object searchString, UUID deviceId) {
        String signatureParams = String.format("%s)+%d+(%s",
                searchString, 3203386110L, deviceId);
        return signatureFormat.format(signatureParams);
    }

    /**
     * Each loop pass first consumes and discards one character with read(), then hands the reader
     * to readScoredEntry. Null records are skipped, and the reader is closed even on error.
     */
    private List<ScoredEntry> parseResponse(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, "ISO-8859-1"));
        List<ScoredEntry> result = new ArrayList<ScoredEntry>();
        try {
            while (reader.read() >= 0) {
                ScoredEntry entry = readScoredEntry(reader);
                if (entry != null) result.add(entry);
            }
        } finally {
            reader.close();
        }
        return result;
    }

    @Override
    protected final SQLiteDatabase openDatabase() {
        // Opens the current pair's file read-only without localized collators; getDatabase calls
        // this whenever no open instance exists.
        return SQLiteDatabase.openDatabase(getDatabaseFile(languagePair).getPath(),
                null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final DictionaryIndex getIndex() {
        return index;
    }

    public final DictionaryIndex getAvailableIndex() {
        return availableIndex;
    }

    public final boolean hasMultipleIndexEntries() {
        // True when the local index holds more than one dictionary.
        return index.getDictionaries().size() > 1;
    }

    public final LanguagePair getLanguagePair() {
        return languagePair;
    }

    public final void clearIndex() {
        index.restoreFromFile();
    }

}
