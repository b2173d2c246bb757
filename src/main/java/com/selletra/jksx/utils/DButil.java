/*
 * Wraps an xUtils DbManager supplied by the caller to save an object, delete every row of a table
 * type, find one row by id, list all rows, or list rows where one column equals a value. Errors
 * reach the caller, except in delete, which prints them.
 */
package com.selletra.jksx.utils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DButil {
	private DbManager mDb;

	public DButil(DbManager db) {
		this.mDb = db;
	}

	public <T> void add(T object) throws DbException {
		// A null object is skipped without saving anything.
		if (object != null) {
			mDb.save(object);
		}
	}

	public <T> void delete(Class<T> type) {
		if (type != null) {
			try {
				mDb.delete(type);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}

	public <T> T QueryById(Class<T> type, Object id) throws DbException {

		return mDb.findById(type, id);

	}

	public <T> List<T> QueryAll(Class<T> type) throws DbException {

		return mDb.findAll(type);
	}

	public <T> List<T> selector(Class<T> type, String column, String id) throws DbException {
		return mDb.selector(type).where(column, "=", id).findAll();
	}

}
