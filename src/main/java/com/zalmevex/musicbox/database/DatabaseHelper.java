/*
 * Creates and upgrades the local SQLite schema, which has three tables: a download queue, a track
 * list and an album list. The database is opened at schema version 1. onCreate runs the three
 * CREATE statements in order. onUpgrade runs the same statements guarded with IF NOT EXISTS.
 */
package com.zalmevex.musicbox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Every column is TEXT and there is no primary key, so several rows may share an id, and a
     * delete by id removes all of them.
     */
    final String createTracksSql = "CREATE TABLE TRACKS(id TEXT, title TEXT, cattype TEXT, imagetype TEXT, desc TEXT, displayduration TEXT, duration TEXT, packshot TEXT, prelisten TEXT, downloadurl TEXT, artistname TEXT, genreid TEXT, price TEXT, filesize TEXT, isdownloaded TEXT, size_high TEXT, size_low TEXT, size_128 TEXT, size_64 TEXT, albumid TEXT, userid TEXT, position TEXT);";
    final String createDownloadQueueSql = "CREATE TABLE DOWNLOADQUEUE(CID INTEGER, TITLE TEXT, ALBUMNAME TEXT, DOWNLOADURL TEXT, DWNTYPE TEXT, CTYPE TEXT, QUERY TEXT, ALBUMQUERY TEXT);";
    /**
     * id is the primary key here, so a second insert with an existing id fails.
     */
    final String createAlbumsSql = "CREATE TABLE ALBUMS(id TEXT PRIMARY KEY, title TEXT, packshot TEXT, trackcount TEXT, displayduration TEXT, artistname TEXT, filesize TEXT, position TEXT);";
    public DatabaseHelper(Context context) {
        // onUpgrade runs only when this version number is raised above the one stored in the
        // database.
        super(context, "airtelmusic.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(createDownloadQueueSql);
        db.execSQL(createTracksSql);
        db.execSQL(createAlbumsSql);
    }

    /**
     * Tables that exist keep their rows; only a missing one is made.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String sql : new String[] { createDownloadQueueSql, createTracksSql, createAlbumsSql }) {
            // For example, "CREATE TABLE ALBUMS(" becomes "CREATE TABLE IF NOT EXISTS ALBUMS(".
            // Column changes to a table that already exists are not applied.
            db.execSQL(sql.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
        }
    }
}
