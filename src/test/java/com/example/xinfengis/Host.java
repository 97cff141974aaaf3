package com.example.xinfengis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

/** What the tests need of the host beyond Robolectric: waiting on the main thread, and the device's media scanner. */
public class Host {
	/** Runs the main looper, its clock following real time at half speed, until the condition holds (20 s at most). */
	public static void until(Callable<Boolean> done) throws Exception {
		// Each round sleeps 50 ms of real time so background threads can answer. idleFor then runs
		// what they posted, plus delayed tasks that are due.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		// The condition is checked once more after the loop, so one met on the last round still
		// passes and a timeout fails with a message.
		assertTrue("timed out", done.call());
	}

	/** The file the camera was last told to write. */
	public static String scanned;

	/** The media scanner, which Android asks when a targetSdk 19 app hands the camera a file:// Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The path is kept in a static field, so a test can read which file the camera was
			// given.
			scanned = path;
			Bundle out = new Bundle();
			// The answer carries the file's Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Apart from call(), the provider answers with null, 0 or true and stores nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
