package com.example.ultities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UltitiesTest {
	@Test
	public void tokenIsMd5OfPassword() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MDCodingUlti.md5Coding("123456"));
	}

	@Test
	public void secondClickWithinASecondIsDouble() {
		// Starting from -1 makes the first call a single click whatever the clock reads.
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", -1L); // no click yet
		assertFalse(FastDoubleClick.fastDoubleClick());
		SystemClock.sleep(500);
		assertTrue(FastDoubleClick.fastDoubleClick());
		// The double click at 500 ms does not move the timer. The third call is 1100 ms after the
		// first click, so it counts as single though only 600 ms after the last.
		SystemClock.sleep(600);
		assertFalse(FastDoubleClick.fastDoubleClick());
	}
}
