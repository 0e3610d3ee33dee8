/*
 * Keeps a table of dated events in a local SQLite database, filled from a bundled CSV asset when
 * the table is created, and reads the events that fall after today. Today is turned into an
 * integer of the form year times 10000 plus month times 100 plus day, so stored dates must use the
 * same form for the filter to pick later rows. readOne and readFive each open the database, take
 * the read lock, query, then close. getDates instead uses the handle left by an earlier open() and
 * returns a live cursor for the caller to close.
 */
package com.zenledor.ejazacountdown.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.bytecode.opencsv.CSVReader;

import com.zenledor.ejazacountdown.Events;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("SimpleDateFormat")

public class DbManager {
	/**
	 * Static, so every DbManager shares the context passed to the most recent constructor.
	 */
	static Context context;
	SQLiteDatabase dateDB = null;
	private static final String DB_NAME = "ejazaDB";
	private static final String CREATE_TABLE = 
			" CREATE TABLE ejazat" +
					"(_id INTEGER(2) PRIMARY KEY," +
					"date INTEGER(8) NOT NULL, " +
					"hdate INTEGER(8) NOT NULL, " +
					"ejaza INTEGER(1) NOT NULL," +
					"name TEXT NOT NULL)";
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ejazat";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which rebuilds the table from the
	 * asset.
	 */
	private static final int VERSION = 7;
	DbHelper ourDbHelper;
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	/**
	 * Only the read half of the lock is taken in this class, so concurrent reads go ahead
	 * together.
	 */
	private final Lock r = rwl.readLock();

	public DbManager(Context con) {
		context = con;
	}

	public void open(){
		ourDbHelper = new DbHelper(context);
		// open() creates a new helper on every call but keeps the database handle it got until close().
		if(dateDB == null)dateDB = ourDbHelper.getReadableDatabase();
	}
	public void close(){
		ourDbHelper.close();
		dateDB = null;
	}
	//read next one
	public Events readOne(){
		int cDate = getCurrent();
		open();
		Events nextOne;
		r.lock();
		try{
			// Rows are ordered by _id, not by date, so the asset's ids must rise with date for
			// this row to be the nearest upcoming event.
			Cursor c = dateDB.rawQuery("SELECT * FROM ejazat where DATE > " + cDate+" order by _id LIMIT 1", null);
			int iName = c.getColumnIndex("name");
			int iDate = c.getColumnIndex("date");
			int iHdate = c.getColumnIndex("hdate");
			int iEjaza = c.getColumnIndex("ejaza");
			//move to the first row; with no event after today there is none to read
			if(!c.moveToFirst()){
				c.close();
				close();
				return null;
			}
			int GDate = c.getInt(iDate);
			int HDate = c.getInt(iHdate);
			int isEjaza = c.getInt(iEjaza);
			String name = c.getString(iName);
			nextOne = new Events(GDate,HDate,isEjaza,name);
			c.close();
			close();
		}finally{
			r.unlock();
		}
		return nextOne;
	}
	//read next five
	public Events[] readFive(){
		Events[] nextFive = new Events[5];
		int cDate = getCurrent();
		open();
		r.lock();
		try{
			// Fetches up to six rows and drops the first, the one readOne returns, so slots 0 to 4
			// hold the second to sixth rows and stay null when fewer remain.
			Cursor c = dateDB.rawQuery("SELECT * FROM ejazat where DATE > " + cDate+" order by _id LIMIT 6", null);
			int iName = c.getColumnIndex("name");
			int iDate = c.getColumnIndex("date");
			int iHdate = c.getColumnIndex("hdate");
			int iEjaza = c.getColumnIndex("ejaza");
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()){
				// The cursor skips ahead only while i is 0; with a single row the break leaves the
				// array empty, and with no rows the loop never runs.
				if(i == 0){
					c.moveToNext();
					if(c.isAfterLast())break;
				}
				int GDate = c.getInt(iDate);
				int HDate = c.getInt(iHdate);
				int isEjaza = c.getInt(iEjaza);
				String name = c.getString(iName);
				nextFive[i] = new Events(GDate,HDate,isEjaza,name);
				i++;
				c.moveToNext();
			}
			c.close();
			close();
		}finally{
			r.unlock();
		}
		return nextFive;
	}
	/**
	 * dateDB must already be set by open(); the lock covers only the query call, not the caller's
	 * later use of the cursor.
	 */
	public Cursor getDates(int limit){
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date today = Calendar.getInstance().getTime();        
		String tcDate = df.format(today);
		int cDate = Integer.parseInt(tcDate);
		Cursor c;
		r.lock();
		try{
			c = dateDB.rawQuery("SELECT * FROM ejazat where DATE > " + cDate+" order by _id LIMIT " + limit, null);
		}finally{
			r.unlock();
		}
		return c;
	}
	private int getCurrent(){
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date today = Calendar.getInstance().getTime();        
		String tcDate = df.format(today);
		return Integer.parseInt(tcDate);
	}
	private final class DbHelper extends SQLiteOpenHelper{
		Context mContext;
		public DbHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
			try (CSVReader reader = new CSVReader(new InputStreamReader(mContext.getAssets().open("Dates.csv"),"UTF-8"))) {
				String[] next;
				while((next = reader.readNext()) != null){
					// The first four fields are parsed as integers and the fifth kept as text, in
					// the column order of CREATE_TABLE.
					int id = Integer.parseInt(next[0]);
					int date = Integer.parseInt(next[1]);
					int hDate = Integer.parseInt(next[2]);
					int ejaza = Integer.parseInt(next[3]);
					String name = next[4];
					db.execSQL("INSERT INTO ejazat values (?,?,?,?,?);",
							new Object[]{id, date, hDate, ejaza, name});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Existing rows are discarded, and the table is refilled from the asset rather than
			// migrated.
			db.execSQL(DROP_TABLE);
			onCreate(db);
		}
	}
}
