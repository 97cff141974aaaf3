package com.example.xinfengis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void appStarts() {
		assertEquals("信丰智慧校园", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		assertEquals(ISApplication.class, RuntimeEnvironment.getApplication().getClass());
	}
}
