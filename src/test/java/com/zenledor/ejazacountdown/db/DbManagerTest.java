/*
 * Robolectric tests for DbManager against the app's database: the fill on first open, the refill
 * after the stored version is lowered, and the queries for the next event, the five after it and a
 * limited list. seed rewrites the ejazat table with rows dated from today onward, so the results
 * depend only on row order. The tests reach the table directly through the manager's dateDB field
 * between open and close.
 */
package com.zenledor.ejazacountdown.db;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenledor.ejazacountdown.Events;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
	/** Replaces the rows with "event0" dated today, then one a day after it, up to count rows. */
	public static void seed(int count) {
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		db.open();
		// Clears the rows of the first fill and of any earlier seed, so ids and dates start from
		// zero and today.
		db.dateDB.execSQL("DELETE FROM ejazat");
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < count; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			// The day is written as yyyyMMdd and parsed to an int, so later days compare as larger
			// numbers.
			int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
			// Values go in column order: id i, the day, a second date that grows by one per row,
			// flag 1, and the name.
			db.dateDB.execSQL("INSERT INTO ejazat VALUES (?,?,?,?,?)", new Object[]{i, date, 14480101 + i, 1, "event" + i});
		}
		db.close();
	}

	private static int count(DbManager db) {
		db.open();
		Cursor c = db.dateDB.rawQuery("SELECT name FROM ejazat ORDER BY _id", null);
		c.moveToFirst();
		// The first row by id must hold the expected name from the initial fill.
		assertEquals("اليوم الوطني", c.getString(0));
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void fillsFromDatesCsvAndAgainOnNewVersion() {
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		assertEquals(12, count(db));
		SQLiteDatabase old = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("ejazaDB").getPath(), null, 0);
		// Removing all rows except the first and lowering the version makes the next open treat
		// the file as older; a count of 12 shows it refilled.
		old.execSQL("DELETE FROM ejazat WHERE _id > 1");
		old.setVersion(6);
		old.close();
		assertEquals(12, count(db));
	}

	@Test
	public void readOneGivesFirstEventAfterToday() {
		seed(3);
		Events next = new DbManager(RuntimeEnvironment.getApplication()).readOne();
		// Row event1 has the second date 14480101 + 1 = 14480102.
		assertEquals("event1", next.name);
		assertEquals(14480102, next.hDate);
	}

	@Test
	public void readFiveGivesTheFiveAfterThatOne() {
		seed(8);
		Events[] five = new DbManager(RuntimeEnvironment.getApplication()).readFive();
		// readFive skips the next event, event1, and returns event2 through event6.
		for (int i = 0; i < 5; i++) assertEquals("event" + (i + 2), five[i].name);
		seed(4);
		five = new DbManager(RuntimeEnvironment.getApplication()).readFive();
		// With four rows, only event2 and event3 come after event1, so slots from index 2 on stay
		// null.
		assertEquals("event3", five[1].name);
		assertNull(five[2]);
	}

	@Test
	public void getDatesGivesTheNextLimitEvents() {
		seed(8);
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.getDates(3);
		assertEquals(3, c.getCount());
		c.moveToFirst();
		// Today's row is excluded, so the limited list starts at event1.
		assertEquals("event1", c.getString(c.getColumnIndex("name")));
		c.close();
		db.close();
	}

	@Test
	public void servesAgainAfterClose() {
		seed(8);
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		db.open();
		db.getDates(1).close();
		db.close();
		// readOne and readFive work on a manager that is already closed.
		assertEquals("event1", db.readOne().name);
		assertEquals("event2", db.readFive()[0].name);
	}
}
