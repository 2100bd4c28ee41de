/*
 * Stores and reads certificate rows through a DBHelper, either in the shared cert table or in a
 * per-user table named cert followed by the userId. Each userId overload first asks the helper to
 * create that table if it is missing, so a new user gets empty results instead of a missing-table
 * error. Every method runs one insert, update, query or delete, which opens the database through
 * the helper, and then calls close, so no handle stays open between calls. Rows are mapped to Cert
 * by column position, following the column order of the create statement in DBHelper.
 */
package com.alderel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CertDao {

	/**
	 * One helper per DAO. Each helper call opens the database again and every method here closes
	 * it at the end, so one instance can serve many calls.
	 */
	private DBHelper db;

	public CertDao(Context ctx) {
		db = new DBHelper(ctx);
	}

	/**
	 * Returns the new row id as an int, or -1 when SQLite rejects the insert. The id column is
	 * never written here, so autoincrement assigns it and any id already on the Cert is ignored.
	 */
	public int addCert(Cert c) {
		ContentValues cv = new ContentValues();
		cv.put("containerId", c.getContainerId());
		cv.put("privateKey", c.getPrivateKey());
		cv.put("signCert", c.getSignCert());
		cv.put("encryptKey", c.getEncryptKey());
		cv.put("encryptCert", c.getEncryptCert());
		cv.put("pin", c.getPin());
		cv.put("userInfo", c.getUserInfo());

		int ret = (int) db.insert(DBHelper.TBL_CERT, cv);
		db.close();
		return ret;
	}

	/**
	 * Works like addCert(Cert) but against the table cert+userId. For example, userId 42 writes to
	 * table cert42, which is created here on first use.
	 */
	public int addCert(Cert c, String userId) {
		db.createNewCertTable(userId);
		ContentValues cv = new ContentValues();
		cv.put("containerId", c.getContainerId());
		cv.put("privateKey", c.getPrivateKey());
		cv.put("signCert", c.getSignCert());
		cv.put("encryptKey", c.getEncryptKey());
		cv.put("encryptCert", c.getEncryptCert());
		cv.put("pin", c.getPin());
		cv.put("userInfo", c.getUserInfo());

		int ret = (int) db.insert(DBHelper.TBL_CERT + userId, cv);
		db.close();
		return ret;
	}

	/**
	 * Matches on id only, so the Cert must carry an id read back from a query. Every listed column
	 * is overwritten, including with nulls.
	 */
	public void updateCert(Cert c) {
		ContentValues cv = new ContentValues();
		cv.put("containerId", c.getContainerId());
		cv.put("privateKey", c.getPrivateKey());
		cv.put("signCert", c.getSignCert());
		cv.put("encryptKey", c.getEncryptKey());
		cv.put("encryptCert", c.getEncryptCert());
		cv.put("pin", c.getPin());
		cv.put("userInfo", c.getUserInfo());

		db.update(DBHelper.TBL_CERT, cv, "id=" + c.getId());
		db.close();
	}

	public void updateCert(Cert c, String userId) {
		db.createNewCertTable(userId);
		ContentValues cv = new ContentValues();
		cv.put("containerId", c.getContainerId());
		cv.put("privateKey", c.getPrivateKey());
		cv.put("signCert", c.getSignCert());
		cv.put("encryptKey", c.getEncryptKey());
		cv.put("encryptCert", c.getEncryptCert());
		cv.put("pin", c.getPin());
		cv.put("userInfo", c.getUserInfo());

		db.update(DBHelper.TBL_CERT + userId, cv, "id=" + c.getId());
		db.close();
	}

	public Cert getCertByContainerId(String containerId) {
		// String.valueOf turns a null containerId into the text "null", so such a call matches only
		// rows holding that literal. sqlEscapeString quotes and escapes the value as one SQL
		// string literal.
		Cursor c = db.query(DBHelper.TBL_CERT, "containerId=" + DatabaseUtils.sqlEscapeString(String.valueOf(containerId)));
		Cert ret = null;
		c.moveToFirst();
		// rows come newest first; only the first match is used
		if (!c.isAfterLast()) {
			ret = new Cert();
			// Indexes 0 to 7 follow the columns id, containerId, privateKey, signCert, encryptKey,
			// encryptCert, pin and userInfo, in the order the create statement lists them.
			// Reordering those columns breaks this mapping.
			ret.setId(c.getInt(0));
			ret.setContainerId(c.getString(1));
			ret.setPrivateKey(c.getString(2));
			ret.setSignCert(c.getString(3));
			ret.setEncryptKey(c.getString(4));
			ret.setEncryptCert(c.getString(5));
			ret.setPin(c.getString(6));
			ret.setUserInfo(c.getString(7));
		}
		// The cursor is closed and then the helper, so nothing stays open after return. A null
		// return means no row matched.
		c.close();
		db.close();
		return ret;
	}

	/**
	 * Creates cert+userId if it is missing before querying, so an unknown user yields null rather
	 * than an error.
	 */
	public Cert getCertByContainerId(String containerId, String userId) {
		db.createNewCertTable(userId);
		Cursor c = db.query(DBHelper.TBL_CERT + userId, "containerId=" + DatabaseUtils.sqlEscapeString(String.valueOf(containerId)));
		Cert ret = null;
		c.moveToFirst();
		// rows come newest first; only the first match is used
		if (!c.isAfterLast()) {
			ret = new Cert();
			ret.setId(c.getInt(0));
			ret.setContainerId(c.getString(1));
			ret.setPrivateKey(c.getString(2));
			ret.setSignCert(c.getString(3));
			ret.setEncryptKey(c.getString(4));
			ret.setEncryptCert(c.getString(5));
			ret.setPin(c.getString(6));
			ret.setUserInfo(c.getString(7));
		}
		c.close();
		db.close();
		return ret;
	}

	public List<Cert> getAllCerts() {
		List<Cert> list = new ArrayList<Cert>();
		// An empty where clause adds no WHERE, so every row is read, newest id first. An empty
		// table gives an empty list, never null.
		Cursor c = db.query(DBHelper.TBL_CERT, "");
		Cert ret = null;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ret = new Cert();
			ret.setId(c.getInt(0));
			ret.setContainerId(c.getString(1));
			ret.setPrivateKey(c.getString(2));
			ret.setSignCert(c.getString(3));
			ret.setEncryptKey(c.getString(4));
			ret.setEncryptCert(c.getString(5));
			ret.setPin(c.getString(6));
			ret.setUserInfo(c.getString(7));
			list.add(ret);
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * Same mapping as getAllCerts, over the per-user table, which is created first if needed.
	 */
	public List<Cert> getAllCerts(String userId) {
		db.createNewCertTable(userId);
		List<Cert> list = new ArrayList<Cert>();
		Cursor c = db.query(DBHelper.TBL_CERT + userId, "");
		Cert ret = null;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ret = new Cert();
			ret.setId(c.getInt(0));
			ret.setContainerId(c.getString(1));
			ret.setPrivateKey(c.getString(2));
			ret.setSignCert(c.getString(3));
			ret.setEncryptKey(c.getString(4));
			ret.setEncryptCert(c.getString(5));
			ret.setPin(c.getString(6));
			ret.setUserInfo(c.getString(7));
			list.add(ret);
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * Keeps only rows whose signCert (column 3) and encryptCert (column 5) are both non-null and
	 * non-empty. For example, a row with a signCert but an empty encryptCert is skipped.
	 */
	public List<Cert> getAllCertsInUse() {
		List<Cert> list = new ArrayList<Cert>();
		Cursor c = db.query(DBHelper.TBL_CERT, "");
		Cert ret = null;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			if (TextUtils.isEmpty(c.getString(3)) || TextUtils.isEmpty(c.getString(5))) {
				// The cursor must advance before continue, or the loop would test the same row
				// forever.
				c.moveToNext();
				continue;
			}

			ret = new Cert();
			ret.setId(c.getInt(0));
			ret.setContainerId(c.getString(1));
			ret.setPrivateKey(c.getString(2));
			ret.setSignCert(c.getString(3));
			ret.setEncryptKey(c.getString(4));
			ret.setEncryptCert(c.getString(5));
			ret.setPin(c.getString(6));
			ret.setUserInfo(c.getString(7));
			list.add(ret);
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}

	public List<Cert> getAllCertsInUse(String userId) {
		db.createNewCertTable(userId);
		List<Cert> list = new ArrayList<Cert>();
		Cursor c = db.query(DBHelper.TBL_CERT + userId, "");
		Cert ret = null;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			if (TextUtils.isEmpty(c.getString(3)) || TextUtils.isEmpty(c.getString(5))) {
				c.moveToNext();
				continue;
			}

			ret = new Cert();
			ret.setId(c.getInt(0));
			ret.setContainerId(c.getString(1));
			ret.setPrivateKey(c.getString(2));
			ret.setSignCert(c.getString(3));
			ret.setEncryptKey(c.getString(4));
			ret.setEncryptCert(c.getString(5));
			ret.setPin(c.getString(6));
			ret.setUserInfo(c.getString(7));
			list.add(ret);
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}

	public void deleteCert(String containerId) {
		try {
			// Removes every row with this containerId, not only the newest. Any exception is
			// swallowed; close still runs.
			db.delete(DBHelper.TBL_CERT, "containerId=" + DatabaseUtils.sqlEscapeString(String.valueOf(containerId)));
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * Table creation also sits inside the try, so a failure there is swallowed too, and close
	 * still runs.
	 */
	public void deleteCert(String containerId, String userId) {
		try {
			db.createNewCertTable(userId);
			db.delete(DBHelper.TBL_CERT + userId, "containerId=" + DatabaseUtils.sqlEscapeString(String.valueOf(containerId)));
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}
}
