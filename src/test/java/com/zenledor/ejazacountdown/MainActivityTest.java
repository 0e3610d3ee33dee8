/*
 * Robolectric check that the activity shows the next event and the five after it, read back from
 * the TextView it sets as its content.
 */
package com.zenledor.ejazacountdown;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zenledor.ejazacountdown.db.DbManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void showsTheNextEventAndTheFiveAfterIt() {
		// With eight rows, event0 is today, so event1 is next, event2 to event6 follow, and event7
		// must not appear.
		DbManagerTest.seed(8);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setContentView fills this frame, so its first child is the TextView.
		ViewGroup content = activity.findViewById(android.R.id.content);
		String screen = ((TextView) content.getChildAt(0)).getText().toString();
		System.out.println(screen);
		assertTrue(screen.startsWith("event1 "));
		assertTrue(screen.contains("\nevent6 "));
		assertFalse(screen.contains("event7"));
		// With only today's row, no later event exists, and the activity must still start without
		// throwing.
		DbManagerTest.seed(1);
		Robolectric.buildActivity(MainActivity.class).setup();
	}
}
