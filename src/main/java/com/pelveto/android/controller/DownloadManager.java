/*
 * Tracks dictionary downloads by language-pair code and starts at most one DownloadTask per code.
 * The set of pending downloads is kept in downloads.xml in the app's files directory, so
 * loadDownloads can start them again later. downloadDictionary builds the archive URL from the
 * descriptor in the available index and the app version, then starts a task and saves the list.
 * Each task reports back through the notify methods, which pass events on to the registered
 * listeners. Finished and failed downloads are removed from the map and the file is rewritten. The
 * class is also the SAX handler that reads downloads.xml back in.
 */
package com.pelveto.android.controller;

import android.util.Log;

import com.pelveto.android.dictionary.ContentRange;
import com.pelveto.android.dictionary.DictionaryDescriptor;
import com.pelveto.android.dictionary.DictionaryFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class DownloadManager extends DefaultHandler
{
	private final DictionaryController controller;
	/**
	 * A HashSet, so adding the same listener twice registers it once; listeners are called in no
	 * fixed order.
	 */
	private final Set listeners = new HashSet();
	/**
	 * Maps language-pair code to its running DownloadTask. An entry exists from startDownload
	 * until removeDownload, and saveDownloads writes one download element per entry.
	 */
	private final Map tasks = new HashMap();

	public DownloadManager(DictionaryController controller)
	{
		this.controller = controller;
	}

	private DictionaryFiles createDownload(URL url, DictionaryDescriptor descriptor)
	{
		return new DictionaryFiles(descriptor, url, this.getFilesDirectory());
	}

	/**
	 * @return {@link ContentRange} describing the HTTP
	 *        response body of <var>connection</var>.
	 */
	protected static ContentRange getDownloadRange(HttpURLConnection connection, DictionaryDescriptor descriptor)
	{
		// A null result from ContentRange.parse, as when no Content-Range header came back, falls
		// back to a range over the whole body. Its size is Content-Length, or the descriptor's
		// compressed size when that header is missing or not a number.
		ContentRange range = ContentRange.parse(connection.getHeaderField("Content-Range"));

		if (range == null)
		{
			int count = connection.getHeaderFieldInt("Content-Length", descriptor.getCompressedSize());
			range = new ContentRange(count);
		}
		return range;
	}

	/**
	 * Opens a connection to the URL specified by
	 * <var>download</var>
	 * . Supports resumption of the download using HTTP byte
	 * ranges.
	 * 
	 * @return <code>null</code>, if
	 *         <var>download</var>
	 *         is already fully downloaded.
	 */
	protected static HttpURLConnection openConnection(DictionaryFiles download) throws IOException
	{
		// Example with a compressed size of 1000: no file gives offset 0 and a plain request, a
		// 400-byte file gives "bytes=400-", and a file of 1000 bytes or more gives -1, so no
		// connection is made and null comes back.
		long startOffset = 0;

		// If parts of the target file have been already downloaded, try to
		// resume
		// the download at the position where we left off.
		File targetFile = download.getCompressedFile();

		if (targetFile.exists())
		{
			startOffset = targetFile.length();

			// If the file is complete already, return null.
			DictionaryDescriptor dictionary = download.getDescriptor();

			if (startOffset >= dictionary.getCompressedSize())
			{
				startOffset = -1;
			}
		}
		HttpURLConnection connection = null;
		if (startOffset >= 0)
		{
			connection = (HttpURLConnection) download.getUrl().openConnection();
			// The Range header is added only for a non-zero offset, so a fresh download asks for
			// the whole archive.
			if (startOffset > 0)
			{
				connection.addRequestProperty("Range", String.format("bytes=%d-", startOffset));
			}
			connection.connect();
		}
		return connection;
	}

	private static void deleteFile(File file)
	{
		// A missing file is not an error, and a failed delete is only logged, so cleanup never
		// throws.
		if (file.exists() && !file.delete())
		{
			Log.w("download", "deleteFile(" + file + ")");
		}
	}

	/**
	 * Deletes all temporary files used for
	 * <var>d</var>
	 * .
	 */
	protected static void cleanUp(DictionaryFiles d)
	{
		// DownloadTask calls this in its finally block, so both temporary files are removed after
		// every run, whatever its outcome.
		deleteFile(d.getCompressedFile());
		deleteFile(d.getUnzippedFile());
	}

	private File getFilesDirectory()
	{
		return this.controller.getApplication().getFilesDir();
	}

	private File getDownloadsFile()
	{
		return new File(this.getFilesDirectory(), "downloads.xml");
	}

	/**
	 * Overwrites the whole file with one element per current task. An IOException is logged and
	 * not passed on, so callers go on as if the save worked.
	 */
	private void saveDownloads()
	{
		try
		{
			File destination = this.getDownloadsFile();

			Writer out = new OutputStreamWriter(new FileOutputStream(destination), "UTF-8");
			try
			{
				out.append("<?xml version=\"1.0\" encoding=\"").append("UTF-8").append("\"?>\n");
				out.append("<downloads>\n");
				for (Iterator iterator = this.tasks.values().iterator(); iterator.hasNext();)
				{
					DictionaryFiles download = ((DownloadTask) iterator.next()).getDownload();

					out.append("  <download");
					out.append(" language-pair=\"").append(download.getDescriptor().getCode()).append("\"");
					out.append(" url=\"").append(download.getUrl().toExternalForm()).append("\"");
					out.append(" />\n");
				}
				out.append("</downloads>");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException error)
		{
			Log.e("download", "write()", error);
		}
	}

	/**
	 * A second request for a code that already has a task is ignored. The task is started before
	 * it is stored under that code, all while holding this object's lock.
	 */
	private synchronized void startDownload(DictionaryFiles download)
	{
		String code = download.getDescriptor().getCode();

		if (!this.tasks.containsKey(code))
		{
			DownloadTask task = new DownloadTask(this, download);
			task.execute(new DictionaryFiles[0]);
			this.tasks.put(code, task);
		}
	}

	/**
	 * The file is saved right after removal, so a restart will not resume this download.
	 */
	private synchronized void removeDownload(DictionaryFiles download)
	{
		String code = download.getDescriptor().getCode();

		this.tasks.remove(code);
		this.saveDownloads();
	}

	protected final DictionaryController getController()
	{
		return this.controller;
	}

	protected final void notifyProgress(DictionaryFiles download, double fractionComplete, int phase)
	{
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();)
		{
			DownloadListener listener = (DownloadListener) iterator.next();

			listener.onProgress(download, fractionComplete, phase);
		}
	}

	/**
	 * On success the descriptor goes into the local index and the index file is rewritten before
	 * any listener hears of it. On error the index is left alone. In both cases the task is
	 * dropped from the map first.
	 */
	protected final void notifyFinished(DictionaryFiles download, Exception error)
	{
		if (error == null)
		{
			DictionaryIndex index = this.controller.getIndex();

			index.addDictionary(download.getDescriptor());
			index.writeIndex();
		}
		removeDownload(download);

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();)
		{
			DownloadListener listener = (DownloadListener) iterator.next();

			listener.onFinished(download, error);
		}
	}

	public final void addListener(DownloadListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * The code must exist in the available index; otherwise the descriptor is null and getKey
	 * throws a NullPointerException. The archive URL is "<key>.gz?v=<version>" resolved against
	 * the download base URL, with the version URL-encoded as UTF-8.
	 */
	public final void downloadDictionary(String languagePairCode) throws UnsupportedEncodingException, MalformedURLException
	{
		DictionaryDescriptor descriptor = this.controller.getAvailableIndex().getDictionary(languagePairCode);

		synchronized (this.tasks)
		{
			String archiveFilename = String.format("%s.gz", descriptor.getKey());

			URL baseUrl = this.controller.getApplication().getDownloadBaseUrl();
			URL archiveUrl = new URL(baseUrl, archiveFilename + "?v=" + URLEncoder.encode(this.controller.getAppVersion(), "UTF-8"));
			DictionaryFiles download = this.createDownload(archiveUrl, descriptor);

			this.startDownload(download);
			this.saveDownloads();
		}
	}

	/**
	 * Returns null when no download is running for the code.
	 */
	public final DictionaryFiles getTask(String languagePairCode)
	{
		DownloadTask task = (DownloadTask) tasks.get(languagePairCode);
		return task == null ? null : task.getDownload();
	}

	/**
	 * Clears the map, then lets startElement start one task per download element. A parse error is
	 * logged, and any elements read before it keep their tasks.
	 */
	public final void loadDownloads()
	{
		File downloadFile = this.getDownloadsFile();

		if (downloadFile.exists())
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();

			try
			{
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				URL url = downloadFile.toURI().toURL();

				this.tasks.clear();
				xr.setContentHandler(this);
				xr.parse(new InputSource(url.toExternalForm()));
			}
			catch (Exception error)
			{
				Log.e("download", "read()", error);
			}
		}
	}

	public final void removeListener(DownloadListener listener)
	{
		this.listeners.remove(listener);
	}

	protected final void notifyStarted(DictionaryFiles download)
	{
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();)
		{
			DownloadListener listener = (DownloadListener) iterator.next();

			listener.onStarted(download);
		}
	}

	/**
	 * The task is removed and the file saved before listeners are told.
	 */
	protected final void notifyFailed(DictionaryFiles download)
	{
		removeDownload(download);

		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();)
		{
			DownloadListener listener = (DownloadListener) iterator.next();

			listener.onFailed(download);
		}
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{
		// Either name is checked because the reader may report the element only as localName or
		// only as qName, depending on its namespace handling. A bad URL or other failure in one
		// element is logged and does not stop the rest of the file.
		if ("download".equals(localName) || "download".equals(qName))
		{
			try
			{
				String languagePairCode = atts.getValue("language-pair");
				URL archiveUrl = new URL(atts.getValue("url"));
				DictionaryDescriptor descriptor = this.controller.getAvailableIndex().getDictionary(languagePairCode);

				this.startDownload(this.createDownload(archiveUrl, descriptor));
			}
			catch (Exception error)
			{
				Log.e("download", "startElement()", error);
			}
		}
	}
}
