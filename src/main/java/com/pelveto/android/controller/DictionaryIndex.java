package com.pelveto.android.controller;

import android.util.Log;

import com.pelveto.android.dictionary.DictionaryDescriptor;
import com.pelveto.android.dictionary.LanguagePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Describes a collection of dictionaries
 *
 */
public final class DictionaryIndex extends DefaultHandler
{
	private final URL baseUrl;
	private final File indexFile;
	private final File dictionaryDir;
	private final String version;
	/**
	 * Keyed by DictionaryDescriptor.getCode(); a later entry with the same code replaces the
	 * earlier one. A parse replaces the whole map at once, so readers on other threads never see
	 * it half filled.
	 */
	private volatile Map dictionaries = new HashMap();
	/** Filled by startElement while a parse runs. */
	private Map parsedDictionaries;

	/**
	 * Loads the saved index from indexFile at once; when that file is missing, the map stays
	 * empty.
	 */
	public DictionaryIndex(URL baseUrl, File indexFile, File downloadsDir, String version)
	{
		this.version = version;
		this.baseUrl = baseUrl;
		this.indexFile = indexFile;
		this.dictionaryDir = downloadsDir;

		this.restoreFromFile();
	}

	/**
	 * With no downloads directory, getDictionaryFile resolves against a null parent, which yields
	 * a bare file name.
	 */
	public DictionaryIndex(URL baseUrl, File indexFile, String version)
	{
		this.version = version;
		this.baseUrl = baseUrl;
		this.indexFile = indexFile;
		this.dictionaryDir = null;

		this.restoreFromFile();
	}

	/**
	 * Builds the index from an already opened stream instead of indexFile. A parse failure is only
	 * logged and leaves the map empty.
	 */
	public DictionaryIndex(URL baseUrl, File indexFile, File downloadsDir, InputStream downloadedFile, String version)
	{
		this.version = version;
		this.baseUrl = baseUrl;
		this.indexFile = indexFile;
		this.dictionaryDir = downloadsDir;

		try
		{
			this.parseStream(downloadedFile);
		}
		catch (Exception error)
		{
			Log.e("index", "restoreFromFile()", error);
		}
	}

	/**
	 * Replaces the map with the stream's entries once they are all read. On any failure the
	 * previous entries stay and the error is passed on. The stream is closed in every case.
	 */
	private void parseStream(InputStream stream) throws IOException, ParserConfigurationException, SAXException
	{
		Map backupDictionaries = new HashMap(dictionaries);

		try
		{
			// Use an instance of ourselves as the SAX event handler
			SAXParser parser = (SAXParserFactory.newInstance()).newSAXParser();
			XMLReader reader = parser.getXMLReader();

			this.parsedDictionaries = new HashMap();
			// This object receives the parser's startElement callbacks, and those fill the map.
			reader.setContentHandler(this);

			reader.parse(new InputSource(stream));
			this.dictionaries = this.parsedDictionaries;
		}
		catch (Exception error)
		{
			this.dictionaries = backupDictionaries;
			throw error;
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Only a "file" base URL counts as a local index, which accepts added dictionaries and maps
	 * codes to files.
	 */
	private boolean isFileProtocol()
	{
		return "file".equals(this.baseUrl.getProtocol());
	}

	public final LanguagePair getLanguagePair(String code, LanguagePair defaultValue)
	{
		// Builds a new pair for a known code; otherwise returns defaultValue.
		return this.dictionaries.containsKey(code) ? new LanguagePair(code) : defaultValue;
	}

	public final DictionaryDescriptor getDictionary(String code)
	{
		return (DictionaryDescriptor) this.dictionaries.get(code);
	}

	public final String getVersion()
	{
		return this.version;
	}

	/**
	 * Ignored unless the index is local, so a remote index changes only through parsing.
	 */
	public final void addDictionary(DictionaryDescriptor dictionary)
	{
		if (this.isFileProtocol())
		{
			this.dictionaries.put(dictionary.getCode(), dictionary);
		}
	}

	/**
	 * The fetch runs on a daemon thread, so it does not keep the process alive. The callback runs
	 * on that same thread.
	 */
	public final void loadAsync(final IndexCallback callback)
	{
		Thread thread = new Thread(new IndexFetchTask(this, callback));
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * @return the database file of the dictionary with the given code, or
	 *         <code>null</code> if the index is not a local one.
	 */
	public final File getDictionaryFile(String code)
	{
		File file = null;

		if (this.isFileProtocol())
		{
			// For example, code "xy" becomes "xy.db" inside dictionaryDir.
			String fileName = code + ".db";
			file = new File(this.dictionaryDir, fileName);
		}
		return file;
	}

	public final void restoreFromFile()
	{
		File file = this.indexFile;

		if (file.exists())
		{
			try
			{
				this.parseStream(new FileInputStream(file));
			}
			catch (Exception error)
			{
				Log.e("index", "restoreFromFile()", error);
			}

		}
	}

	public final URL getBaseUrl()
	{
		return this.baseUrl;
	}

	public final File getIndexFile()
	{
		return this.indexFile;
	}

	/**
	 * Read-only view of the current map. A later parse replaces the map, so it shows only through
	 * a new call.
	 */
	public final Map getDictionaries()
	{
		return Collections.unmodifiableMap(this.dictionaries);
	}

	/**
	 * Overwrites indexFile with one dictionary element per entry, using the element name
	 * startElement reads back. Write errors are only logged.
	 */
	public final void writeIndex()
	{
		File file = this.indexFile;

		try
		{
			FileOutputStream fo = new FileOutputStream(file);
			try
			{
				StringBuilder xml = new StringBuilder();

				xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				xml.append("<index>\n");
				for (Iterator iterator = this.dictionaries.values().iterator(); iterator.hasNext();)
				{
					DictionaryDescriptor info = (DictionaryDescriptor) iterator.next();

					xml.append("    <dictionary from=\"");
					xml.append(info.getFrom());
					xml.append("\" to=\"");
					xml.append(info.getTo());
					xml.append("\" time=\"");
					xml.append(info.formatTime());
					xml.append("\" count=\"");
					xml.append(info.getCount());
					xml.append("\" size=\"");
					xml.append(info.getSize());
					xml.append("\" compressed-size=\"");
					xml.append(info.getCompressedSize());
					xml.append("\" version=\"");
					xml.append(info.getVersion());
					xml.append("\" />\n");
				}
				xml.append("</index>\n");
				fo.write(xml.toString().getBytes("UTF-8"));
			}
			finally
			{
				fo.close();
			}

		}
		catch (IOException error)
		{
			Log.e("index", "write(): file=" + file, error);
		}
	}
	
	/**
	 * The app version goes URL-encoded into the query. Connect and read timeouts are 5 seconds
	 * each. On failure the prior entries are kept.
	 */
	protected final void fetchIndex() throws IOException, ParserConfigurationException, SAXException
	{
		URL url = new URL(this.baseUrl, "index.xml?v=" + URLEncoder.encode(this.version, "UTF-8"));
		URLConnection urlConnection = url.openConnection();
		urlConnection.setConnectTimeout(5000);
		urlConnection.setReadTimeout(5000);
		urlConnection.connect();
		this.parseStream(urlConnection.getInputStream());
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		// Checking both names works whether or not the parser is namespace-aware.
		if ("dictionary".equals(localName) || "dictionary".equals(qName))
		{
			DictionaryDescriptor dictionary = new DictionaryDescriptor(atts);
			this.parsedDictionaries.put(dictionary.getCode(), dictionary);
		}
		else
		{
			super.startElement(namespaceURI, localName, qName, atts);
		}
	}
}
