/*
 * Keeps a capped list of recent searches in an SQLite history database and lets callers step
 * through it with a position. On first use the database is copied from the history.db asset into
 * the files directory. add skips queries already stored, matched either by entry id or by search
 * term. Plain searches are also saved as recent search suggestions, and the table is trimmed to
 * the newest maxSize rows. next and previous move the position within 0 to count-1 and read the
 * row at that offset, newest first.
 */
package com.pelveto.android.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.SearchRecentSuggestions;
import android.util.Log;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.dictionary.LanguagePair;
import com.pelveto.android.dictionary.MatchedEntry;
import com.pelveto.android.dictionary.SearchQuery;
import com.pelveto.android.dictionary.Suggestion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class HistoryManager extends DatabaseController
{
	private final SearchRecentSuggestions suggestions;
	/**
	 * -1 means not yet set; the first getPosition moves it to count-1, the oldest row.
	 */
	private int position = -1;
	/**
	 * Stays 0 until the first add sets the cap to 20.
	 */
	private int maxSize;

	public HistoryManager(PelvetoApplication app)
	{
		super(app);

		String suggestionAuthority = ".com.pelveto.android.controller.SearchHistoryProvider";

		this.suggestions = new SearchRecentSuggestions(app, suggestionAuthority,
				SearchHistoryProvider.DATABASE_MODE_QUERIES);
	}

	/**
	 * Column indexes follow the SELECT lists below: 0 language_pair, 1 search_term, 2 bitext_id
	 * (may be NULL), 3 from_term, 4 to_term, 5 creation_time in milliseconds.
	 */
	private static Suggestion readItem(Cursor cursor)
	{
		LanguagePair languagePair = new LanguagePair(cursor.getString(0));
		Date date = new Date(cursor.getLong(5));
		Long bitextId = cursor.isNull(2) ? null : cursor.getLong(2);

		return new Suggestion(languagePair, cursor.getString(1), bitextId, cursor.getString(3), cursor.getString(4), date);
	}

	/**
	 * Clamps to the range 0 to count-1. With 5 rows, 9 becomes 4 and -3 becomes 0; with no rows
	 * every value becomes 0.
	 */
	private void setPosition(int pos)
	{
		if (pos <= 0)
		{
			pos = 0;
		}
		else
		{
			int count = this.count();
			if (pos >= count)
			{
				pos = Math.max(0, count - 1);
			}
		}
		this.position = pos;
	}

	private boolean hasEntry(SearchQuery query)
	{
		// Stays false when the database is unavailable.
		boolean has = false;
		
		if (this.isAvailable())
		{
			Cursor cursor;

			if (query.hasMatchedEntry())
			{
				// Search for the translation.
				Long translationId = query.getMatchedEntryId();

				String sql = "SELECT COUNT(*) FROM history WHERE bitext_id = ?";
				cursor = this.getDatabase().rawQuery(sql, new String[] { translationId.toString() });
			}
			else
			{
				// Search for the search term.
				String sql = "SELECT COUNT(*) FROM history WHERE search_term = ?";
				cursor = this.getDatabase().rawQuery(sql, new String[] { query.getText() });
			}
			try
			{
				has = cursor.moveToFirst() && cursor.getInt(0) > 0;
			}
			finally
			{
				cursor.close();
			}
		}
		return has;
	}

	private boolean isAvailable()
	{
		return this.ensureDatabaseCopied() && this.getDatabase().isOpen();
	}

	/**
	 * Copies the internal history database from the APK to the application's files directory.
	 */
	private boolean ensureDatabaseCopied()
	{
		File historyFile = this.getDatabaseFile();
		boolean success = true;

		// The copy runs only when the file is missing. On failure any partial file is deleted and
		// false is returned, so the next call tries again.
		if (!historyFile.exists())
		{
			success = false;
			try
			{
				OutputStream out = new FileOutputStream(historyFile);
				try
				{
					InputStream in = this.getApplication().getAssets().open("history.db");
					int count;
					byte[] buffer = new byte[8192];
					try
					{
						count = in.read(buffer);
						while (count >= 0)
						{
							out.write(buffer, 0, count);
							count = in.read(buffer);
						}
					}
					finally
					{
						in.close();
					}
				}
				finally
				{
					out.close();
				}
				success = true;
			}
			catch (Exception error)
			{
				if (historyFile.exists() && !historyFile.delete())
				{
					Log.e("history", "check(): Can't delete " + historyFile);
				}
			}
		}
		return success;
	}

	private File getDatabaseFile()
	{
		return new File(this.getApplication().getFilesDir(), "history.db");
	}

	private Suggestion readCurrent()
	{
		int n = getPosition();

		// Rows are sorted newest first, so offset 0 is the latest search and the largest offset is
		// the oldest.
		String sql = "SELECT language_pair, search_term, bitext_id, from_term, to_term, creation_time" + " FROM history ORDER BY creation_time DESC LIMIT 1 OFFSET " + n;
		Cursor cursor = this.getDatabase().rawQuery(sql, null);
		try
		{
			cursor.moveToFirst();
			// No row at this offset, such as in an empty table, gives null.
			if (cursor.isAfterLast())
			{
				return null;
			}
			return readItem(cursor);
		}
		finally
		{
			cursor.close();
		}
	}

	public final void add(SearchQuery query)
	{
		if (!hasEntry(query))
		{
			MatchedEntry entry = query.getMatchedEntry();
			String languagePair = query.getLanguagePair().getCode();
			long date = query.getDate().getTime();

			if (entry == null)
			{
				getDatabase().execSQL("INSERT INTO history (language_pair, search_term, creation_time) VALUES (?, ?, ?)",
						new Object[] { languagePair, query.getText(), date });
				this.suggestions.saveRecentQuery(query.getText(), null);
			}
			else
			{
				getDatabase().execSQL("INSERT INTO history (language_pair, bitext_id, from_term, to_term, creation_time) VALUES (?, ?, ?, ?, ?)",
						new Object[] { languagePair, query.getMatchedEntryId(), entry.sourceTerm().getText(), entry.targetTerm().getText(), date });
			}
			if (this.maxSize <= 0)
			{
				this.maxSize = 20;
			}
			if (this.count() > maxSize)
			{
				// Keeps the newest maxSize rows by creation_time. With 21 rows and a cap of 20,
				// the oldest one is deleted.
				this.getDatabase().execSQL("DELETE FROM history WHERE id NOT IN (SELECT h.id FROM history h ORDER BY creation_time DESC LIMIT ?)",
						new Object[] { maxSize });
			}
			// A position beyond the cap is pulled back to maxSize-1, and setPosition then clamps
			// that to the row count.
			if (maxSize < getPosition())
			{
				setPosition(maxSize - 1);
			}
		}
	}

	@Override
	protected final SQLiteDatabase openDatabase()
	{
		// The asset is copied first so the open below finds a file.
		ensureDatabaseCopied();
		String localFilePath = this.getDatabaseFile().getPath();
		return SQLiteDatabase.openDatabase(localFilePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public final void clear()
	{
		getDatabase().execSQL("DELETE FROM history");
		this.setPosition(0);
	}

	public final int count()
	{
		// Stays 0 when the database can't be copied or isn't open.
		int count = 0;
		if (this.isAvailable())
		{
			Cursor cursor = this.getDatabase().rawQuery("SELECT COUNT(*) FROM history", null);
			try
			{
				if (cursor.moveToFirst())
				{
					count = cursor.getInt(0);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return count;
	}

	public final int getPosition()
	{
		if (this.position < 0)
		{
			setPosition(this.count() - 1);
		}
		return position;
	}

	/**
	 * Moves toward older rows. At position 3 of 5 rows it moves to 4 and returns that row; at 4
	 * the position can't grow, so null is returned.
	 */
	public final Suggestion next()
	{
		int n = this.getPosition();

		this.setPosition(n + 1);
		return n < this.getPosition() ? readCurrent() : null;
	}

	/**
	 * Moves toward newer rows and returns null at position 0 without moving.
	 */
	public final Suggestion previous()
	{
		Suggestion item = null;
		int n = this.getPosition();

		if (n > 0)
		{
			this.setPosition(n - 1);
			item = readCurrent();
		}
		return item;
	}

	/**
	 * Returns every row as a Suggestion, newest first, without checking that the database is
	 * available.
	 */
	public final List getAll()
	{
		Cursor cursor = this.getDatabase().rawQuery("SELECT language_pair, search_term, bitext_id, from_term, to_term, creation_time FROM history ORDER BY creation_time DESC", null);
		try
		{
			List history = new ArrayList();
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				history.add(readItem(cursor));
				cursor.moveToNext();
			}
			return history;
		}
		finally
		{
			cursor.close();
		}
	}
}
