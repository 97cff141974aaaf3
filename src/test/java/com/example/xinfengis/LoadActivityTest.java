package com.example.xinfengis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;

import com.example.tab.TabActivity;

/** The launcher copies a saved session into the app and opens the main screen on Home. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
	@Before
	public void setUp() {
		TestServer.start();
		TabActivity.loginFlag = false;
	}

	@Test
	public void savedSessionEndsLoggedInOnHome() throws Exception {
		// A saved session is only these config entries, written before launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("schoolID", "36072201").putString("userID", "1001").putString("userPassword", "123456")
				.putString("userRight", "1").putString("schoolIP", "http://127.0.0.1/isschool").commit();
		// launch() returns the screen the start-up ends on.
		Activity screen = Start.launch();
		assertEquals(TabActivity.class, screen.getClass());
		assertTrue(TabActivity.loginFlag);
		ISApplication app = (ISApplication) RuntimeEnvironment.getApplication();
		assertEquals("1001", app.getUserID());
		// homeStyle "0" is written during launch.
		assertEquals("0", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("homeStyle", null));
		// The visible "首页" text shows the Home tab is the one open.
		assertTrue(Start.visibleTexts(screen.getWindow().getDecorView()).contains("首页"));
	}

	@Test
	public void noSessionEndsLoggedOutOnHome() throws Exception {
		Activity screen = Start.launch();
		assertEquals(TabActivity.class, screen.getClass());
		// Without a session the main screen still opens, but loginFlag stays false.
		assertFalse(TabActivity.loginFlag);
	}
}
