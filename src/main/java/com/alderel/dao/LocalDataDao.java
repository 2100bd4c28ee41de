/*
 * Stores raw text records through a DBHelper, in the shared localData table or in a per-user table
 * named localData followed by the userId. The userId overloads create that table first, and each
 * method runs one statement and then closes the helper. Reads return a single record, chosen by
 * walking every row.
 */
package com.alderel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class LocalDataDao {

	private DBHelper db;

	public LocalDataDao(Context ctx) {
		db = new DBHelper(ctx);
	}

	/**
	 * Returns the autoincrement row id as an int, or -1 if the insert fails.
	 */
	public int addData(LocalData ld) {
		ContentValues cv = new ContentValues();
		cv.put("raw", ld.getRaw());

		int ret = (int) db.insert(DBHelper.TBL_LOCAL_DATA, cv);
		db.close();
		return ret;
	}

	public int addData(LocalData ld, String userId) {
		db.createNewLocalDataTable(userId);
		ContentValues cv = new ContentValues();
		cv.put("raw", ld.getRaw());

		int ret = (int) db.insert(DBHelper.TBL_LOCAL_DATA + userId, cv);
		db.close();
		return ret;
	}

	public void updateData(LocalData ld) {
		ContentValues cv = new ContentValues();
		cv.put("raw", ld.getRaw());

		// Only the row with this id changes. An id with no matching row updates nothing.
		db.update(DBHelper.TBL_LOCAL_DATA, cv, "id=" + ld.getId());
		db.close();
		
	}

	public void updateData(LocalData ld, String userId) {
		db.createNewLocalDataTable(userId);
		ContentValues cv = new ContentValues();
		cv.put("raw", ld.getRaw());

		db.update(DBHelper.TBL_LOCAL_DATA + userId, cv, "id=" + ld.getId());
		db.close();
	}

	/**
	 * Every row is mapped, but ret is overwritten on each pass. Since the query orders by id
	 * descending, the record returned has the lowest id: ids 7, 4, 2 yield id 2. An empty table
	 * returns null.
	 */
	public LocalData getLocalData() {
		Cursor c = db.query(DBHelper.TBL_LOCAL_DATA, "");
		LocalData ret = null;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ret = new LocalData();
			ret.setId(c.getInt(0));
			ret.setRaw(c.getString(1));
			c.moveToNext();
		}
		c.close();
		db.close();
		return ret;
	}

	public LocalData getLocalData(String userId) {
		db.createNewLocalDataTable(userId);
		Cursor c = db.query(DBHelper.TBL_LOCAL_DATA + userId, "");
		LocalData ret = null;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ret = new LocalData();
			ret.setId(c.getInt(0));
			ret.setRaw(c.getString(1));
			c.moveToNext();
		}
		c.close();
		db.close();
		return ret;
	}

	/**
	 * Deletes by id alone, so the LocalData must hold an id read back from getLocalData.
	 */
	public void deleteData(LocalData ld) {
		db.delete(DBHelper.TBL_LOCAL_DATA, "id=" + ld.getId());
		db.close();
	}

	public void deleteData(LocalData ld, String userId) {
		db.createNewLocalDataTable(userId);
		db.delete(DBHelper.TBL_LOCAL_DATA + userId, "id=" + ld.getId());
		db.close();
	}
}
