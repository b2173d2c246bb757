/*
 * Opens the MySteps.db SQLite database at version 1 and, on first creation, builds the mysteps
 * table with an auto-increment id, a step count and a time string.
 */
package com.selletra.jksx.DBSteps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class	DBHelper	extends	SQLiteOpenHelper{
	//	数据库名
	private	static final	String	DATABASE_NAME	=	"MySteps.db";
	private	static final	int	DATABASE_VERSION	=	1;

	public DBHelper(Context context)
	{
		super(context,	DATABASE_NAME,	null,	DATABASE_VERSION);
	}

	@Override
	public	void	onCreate(SQLiteDatabase	db)
	{
		//	创建数据库表
		db.execSQL("CREATE TABLE IF NOT EXISTS "	+	"mysteps"	+	"("
				+	" id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+	"step INTEGER,"
				+	"time VARCHAR"
				+	")");
	}

	/**
	 * The body is empty, so raising the version leaves the existing table unchanged.
	 */
	@Override
	public	void	onUpgrade(SQLiteDatabase	db,	int	oldVersion,	int	newVersion)
	{
	}
}
