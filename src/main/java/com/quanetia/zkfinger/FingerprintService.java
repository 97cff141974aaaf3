/*
 * Declares static native bindings into the IDFpr and zkfinger10 libraries for fingerprint template
 * extraction, merging, matching and an id-keyed template store, plus a callback hook. init reports
 * back through its array marked as output, and CBInterface lets Java code be passed to native code
 * through SetCallBack and ResetCallBack.
 */
package com.quanetia.zkfinger;

public class FingerprintService {
	static {
		// Loaded in this order during class initialization; if IDFpr fails, loadLibrary throws
		// before zkfinger10 is tried and the class cannot be used.
		System.loadLibrary("IDFpr");
		System.loadLibrary("zkfinger10");
	}
	public static native int init(int[] ret /* out */);
	public static native int close();
	public static native int setParameter(int nParamCode, int paramValue);
	public static native int extract(byte[] image, int width, int height, byte[] template, int[] size);
	public static native int merge(byte[] template1, byte[] template2, byte[] template3, byte[] regTemp);
	public static native int identify(byte[] template, byte[] VTemplate, int templateSize, int fid);
	public static native int verify(byte[] template1, byte[] template2);
	public static native int save(byte[] data, String id);
	public static native int get(byte[] data, String id);
	public static native int del(String id);
	public static native int clear();
	public static native int count();
	public static native int verifyId(byte[] template, String id);
	public static native int version(byte[] version);
	public static native int FP_ImageMatch(byte[] img1, byte[] img2, float[] retvalue);
	public static native int FP_GetVersion(byte[] version);
	
	public static native void SetCallBack(CBInterface cbInterface);
	public static native void ResetCallBack(CBInterface cbInterface);
	
	/**
	 * Implemented in Java and handed to native code through SetCallBack; CheckSensor receives an
	 * int status and returns an int to its native caller.
	 */
	public interface CBInterface {
		public int CheckSensor(int status);
	}
}
