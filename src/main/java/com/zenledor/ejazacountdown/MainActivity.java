/*
 * Builds a plain text screen from the database: the next event on the first line, then the five
 * after it, each shown as its name and two dates.
 */
package com.zenledor.ejazacountdown;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenledor.ejazacountdown.db.DbManager;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbManager db = new DbManager(this);
		StringBuilder text = new StringBuilder(line(db.readOne()));
		for (Events e : db.readFive()) text.append(line(e));
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}

	private static String line(Events e) {
		// Null slots, which readFive leaves when fewer events remain, add nothing to the text.
		return e == null ? "" : e.name + " " + e.gDate + " " + e.hDate + "\n";
	}
}
