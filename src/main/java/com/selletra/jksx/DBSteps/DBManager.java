/*
 * Reads and writes the step record in the mysteps table through a DBHelper, running raw SQL after
 * each method re-fetches the writable database. The update methods touch only the row with id 1,
 * so addFirstSteps must insert that row before dbAddSteps or cleanSteps change anything.
 * dbgetSteps and dbGetTime look only at the first row returned.
 */
package com.selletra.jksx.DBSteps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selletra.jksx.bean.Steps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class	DBManager{
	private	static final String TAG = DBManager.class.getSimpleName();
	private DBHelper helper;
	private SQLiteDatabase db;
	public	DBManager(Context	context)
	{
		helper	=	new	DBHelper(context);
		//	因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName,	0,	mFactory);
		//	所以要确保context已初始化	
		db	=	helper.getWritableDatabase();
	}
	
	public	void	dbInsert(){
		
	}
	//查询数据多少条
	public	int dbGetStepsSize(){
		// Stays 0 if the cursor yields no row; count(*) yields exactly one row, so the loop reads
		// it once.
		int	size	=	0;
		db	=	helper.getWritableDatabase();
		String sql	=	"select count(*) from mysteps";
		Cursor	cursor	=	db.rawQuery(sql,	null);
		while	(cursor.moveToNext())
		{
			size	=	cursor.getInt(0);
		}
		return	size;
	}
	//判断数据库中记录的日期与当前日期是否是同一天
	public	Boolean dbGetTime(String NowDate)
	{
		
		db	=	helper.getWritableDatabase();
		String sql	=	"select * from mysteps ";
		Cursor	cursor	=	db.rawQuery(sql,	null);
		while	(cursor.moveToNext())
		{
			Steps	step	=	new Steps();
			step.setTime(cursor.getString(cursor.getColumnIndex("time")));
			String	savedTime	=	step.getTime();
			// Only a leading yyyy-MM-dd is parsed and any trailing text is ignored, so a stored
			// time that has a clock part still compares by day.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date1;
			Date date2;
			try {
				date1 = format.parse(NowDate);
				date2 = format.parse(savedTime);
				// Every branch returns on the first row, so only that row's date is compared, and
				// an empty table gives false.
				if (date1.equals(date2)) // 是否是同一天
					return true;
				else if (date1.before(date2))
				{	
//					当前时间早于数据库时间
					Log.i(TAG,
							NowDate	+	"在"	+	savedTime
									+	"之前");
					return false;
				}	
				else if (date1.after(date2))
				{
					//	当前时间晚于数据库时间
					Log.i(TAG,
							NowDate	+	"在"	+	savedTime
									+	"之后");
					return false;
				}
			} catch (ParseException	e) {
				e.printStackTrace();
				Log.i(TAG,
							"方法——compareDate（{}，{}）异常"
									+	NowDate	+","	+	savedTime	);
				return false;
			}
		}
		return false;
	}
	public	Steps dbgetSteps(){
		db	=	helper.getWritableDatabase();
		String sql	=	"select * from mysteps ";
		Cursor	cursor	=	db.rawQuery(sql,	null);
		while	(cursor.moveToNext())
		{
			Steps	step	=	new	Steps();
			step.setId(cursor.getInt(cursor.getColumnIndex("id")));
			step.setStep(cursor.getInt(cursor.getColumnIndex("step")));
			step.setTime( cursor.getString(cursor.getColumnIndex("time")));
			return step;
		}
		return null;
	}
	public	void	dbAddSteps(int	steps){
		db	=	helper.getWritableDatabase();
		// Only the row with id 1 is updated, so nothing changes until addFirstSteps has inserted
		// it.
		String sql	=	"update mysteps set step=? where id=1 ";
		Object[]	bindArgs	=	{	steps	};
		db.execSQL(sql,	bindArgs);
	}
	public	void	addFirstSteps(int	step,	String	time){
		db	=	helper.getWritableDatabase();
		String sql	=	"insert into mysteps(step,time) values (?,?)";
		Object[]	bindArgs	=	{	step,	time	};
		db.execSQL(sql,	bindArgs);
	}
	public	void	cleanSteps(int	step,	String	time){
		db	=	helper.getWritableDatabase();
		// Overwrites both the count and the date on the id 1 row, so a later dbGetTime compares
		// against the new date.
		String sql	=	"update mysteps set step=?,time=? where id=1 ";
		Object[]	bindArgs	=	{	step,	time};
		db.execSQL(sql,	bindArgs);
	}			
	public	void	closeDB()
	{
		db.close();
	}
}
