package com.selletra.jksx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jksx.db";// 数据库名称
	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		// Schema version 1; raising it calls onUpgrade, which creates and alters no tables.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the handle from first creation; del() and execute() reuse it, opening a writable
		// one only when it is still null.
		this.db = db; // 用来在别处调用
		// _id is the primary key, so replace() with an existing _id overwrites that row.
		db.execSQL("CREATE TABLE IF NOT EXISTS pedometer ( " + "_id varchar(36) NOT NULL, "
				+ "_date varchar(255) DEFAULT NULL, " + "_step int DEFAULT 0, " + "PRIMARY KEY (_id))");
	}

	public void insert(String Table, ContentValues values) {
		// 父类中实现的insert方法 :insert(String table, String nullColumnHack, ContentValues values)
		// table表名,nullColumnHack填充数据库的默认列，values要填充的实体
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(Table, null, values);
	}

	public void replace(String Table, ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		// REPLACE：当插入的数据所存在的唯一索引（包括主键）已经存在时，用新插入的数据替换冲突的数据
		db.replace(Table, null, values);
	}

	/**
	 * Returned cursors stay open; the caller must close them.
	 */
	public Cursor query(String table) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(table, null, null, null, null, null, null);
	}
	/**
	 * 查询整张表，第二个参数用于排序
	 * 
	 * @param Table
	 * @param desc
	 * @return
	 */
	public Cursor query(String Table, String desc) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(Table, null, null, null, null, null, desc);
	}

	/**
	 * 查询指定的列，第三个参数用于排序
	 * 
	 * @param Table
	 *            表名
	 * @param arr
	 *            要查询的列，null表示所有列
	 * @param desc
	 *            排序
	 * @return
	 */
	public Cursor query(String Table, String[] arr, String desc) {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(Table, arr, null, null, null, null, desc);
	}

	/**
	 * 按条件查询，第二个参数为where条件，第三个参数用于排序
	 * 
	 * @param Table
	 * @param selection
	 * @param desc
	 * @return
	 */
	public Cursor query(String Table, String selection, String desc) {
		SQLiteDatabase db = this.getReadableDatabase();
		// selection is a raw WHERE clause with no bind arguments, so any values must already be written
		// into it.
		return db.query(Table, null, selection, null, null, null, desc);
	}

	/**
	 * whereClause is the WHERE clause; its ? placeholders are filled from whereArgs in order. Returns the number
	 * of rows changed.
	 */
	public int update(String Table, ContentValues val, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.update(Table, val, whereClause, whereArgs);
	}

	/**
	 * 查询专用 返回结果集
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor rawQuery(String sql) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery(sql, null);
	}

	/**
	 * 删除
	 * 
	 * @param Table
	 * @param Id
	 */
	public void del(String Table, int Id) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		// The int is bound as its string form against the varchar _id column.
		db.delete(Table, "_id = ?", new String[] { String.valueOf(Id) });
	}

	/**
	 * 执行SQL语句
	 */
	public void execute(String sql) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.execSQL(sql);
	}

	/**
	 * Closes only the handle held in db, which is set by onCreate, del() or execute().
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 数据库升级
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
	}

}
