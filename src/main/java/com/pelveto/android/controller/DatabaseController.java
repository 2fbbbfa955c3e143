package com.pelveto.android.controller;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.pelveto.android.PelvetoApplication;

/**
 * Base class for all database-related controller classes.
 */
public abstract class DatabaseController {

    private final PelvetoApplication application;
    /**
     * Opened lazily by getDatabase(), and closed by closeDatabase() when the language pair
     * changes.
     */
    private SQLiteDatabase database;

    protected DatabaseController(PelvetoApplication application) {
        this.application = application;
    }

    /**
     * Called on every reopen, so it must pick the file for the current state.
     */
    protected abstract SQLiteDatabase openDatabase();

    public final PelvetoApplication getApplication() {
        return application;
    }

    public final SharedPreferences getPreferences() {
        return application.getPreferences();
    }

    /**
     * Closes the database. After calling this method, accessing the
     * {@link #getDatabase} would open another instance.
     */
    public final void closeDatabase() {
        if (database != null && database.isOpen()) database.close();
        database = null;
    }

    /**
     * Closes the database when a screen lets go of it; getDatabase reopens it on the next use.
     */
    public final void release() {
        closeDatabase();
    }

    /**
     * The controllers hold no async task in this code, so there is nothing to cancel.
     */
    public final void cancelTasks() {
    }

    /**
     * @return the open database instance, opening it if needed.
     */
    public final SQLiteDatabase getDatabase() {
        // A handle closed elsewhere is also reopened. Callers should fetch the database through
        // this getter each time rather than keep the handle.
        if (database == null || !database.isOpen()) database = openDatabase();
        return database;
    }
}
