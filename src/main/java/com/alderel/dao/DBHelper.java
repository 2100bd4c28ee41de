/*
 * Opens the SQLite database for the DAOs, creates the shared cert and localData tables on first
 * open, and creates per-user copies of either table on demand. Each data method fetches the
 * writable or readable database, stores it in a shared field and runs one statement against a
 * quoted table name. close then closes whatever database that field last held. Per-user tables
 * reuse the shared tables' column footer, so DAO code reads them by the same column positions.
 */
package com.alderel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "umplusdb";
	private static final int DB_VERSION = 1;
	public static final String TBL_CERT = "cert";
	public static final String TBL_LOCAL_DATA = "localData";

	private static final String CREATE_TBL_LOCAL_DATA_INIT_HEADER = " create table if not exists "
			+ TBL_LOCAL_DATA;
	private static final String CREATE_TBL_LOCAL_DATA_INIT_FOOTER = "(id integer primary key autoincrement,raw text) ";
	private static final String CREATE_TBL_LOCAL_DATA = CREATE_TBL_LOCAL_DATA_INIT_HEADER
			+ CREATE_TBL_LOCAL_DATA_INIT_FOOTER;

	private static final String CREATE_TBL_CERT_INIT_HEADER = " create table if not exists " + TBL_CERT;
	private static final String CREATE_TBL_CERT_INIT_FOOTER = "(id integer primary key autoincrement,"
				+ "containerId text,privateKey text,signCert text,encryptKey text,encryptCert text,pin text,userInfo text) ";
	private static final String CREATE_TBL_CERT = CREATE_TBL_CERT_INIT_HEADER + CREATE_TBL_CERT_INIT_FOOTER;

	/**
	 * Last database handed out by getWritableDatabase or getReadableDatabase. close acts only on
	 * this one, and it is null until the first call.
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Does nothing, so raising DB_VERSION alone leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_TBL_CERT);
		db.execSQL(CREATE_TBL_LOCAL_DATA);
	}

	public long insert(String table, ContentValues cv) {
		db = getWritableDatabase();
		return db.insert(quoteIdentifier(table), null, cv);
	}

	public long replace(String table, ContentValues cv) {
		db = getWritableDatabase();
		return db.replace(quoteIdentifier(table), null, cv);
	}

	public void delete(String table, String whereClause) {
		db = getWritableDatabase();
		db.delete(quoteIdentifier(table), whereClause, null);
	}

	public void update(String table, ContentValues cv, String whereClause) {
		db = getWritableDatabase();
		db.update(quoteIdentifier(table), cv, whereClause, null);

	}

	public Cursor query(String table, String whereClause) {
		db = getReadableDatabase();
		// Orders rows by id descending, which gives the DAOs their newest-first results.
		return db.query(quoteIdentifier(table), null, whereClause, null, null, null, "id desc");
	}

	public Cursor rawQuery(String sql, String[] args) {
		db = getReadableDatabase();
		return db.rawQuery(sql, args);
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Because of "if not exists", repeated calls do nothing more, which lets the DAOs call this
	 * before every per-user operation.
	 */
	public void createNewCertTable(String userId){
		db = this.getWritableDatabase();
		db.execSQL(" create table if not exists " + quoteIdentifier(TBL_CERT + userId) + CREATE_TBL_CERT_INIT_FOOTER);
	}

	public void createNewLocalDataTable(String userId){
		db = this.getWritableDatabase();
		db.execSQL(" create table if not exists " + quoteIdentifier(TBL_LOCAL_DATA + userId) + CREATE_TBL_LOCAL_DATA_INIT_FOOTER);
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside, so the whole name stays one
	 * identifier. For example, cert plus a"b gives "certa""b", and a null name becomes the text
	 * null.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
}
