/*
 * Declares Java entry points into the native zksilkid library for image correction, fingerprint
 * image quality scores, anti-fake checks, histogram statistics and Bayer-pattern processing. Every
 * method is static and native, so no instance is ever created and all work runs in native code.
 * The correct* methods are keyed by a long handle, which correctInit produces, while the
 * silkidAntiFake* methods carry no handle at all. Images travel as byte arrays, and the void
 * methods can hand results back only by writing into the arrays they are given.
 */
package com.quanetia.android.biometric.util;

public class SilkidService {
	static{
		System.loadLibrary("zksilkid");
	}
	
	public static native int sizeTarget(long handle, int type, int silkSize);
	
	public static native int correctCutin(long handle, int width, int height, int depth, int flag);
	public static native int correctCutout(long handle, int width, int height, int depth, int flag);
	public static native int correctFree(long handle);
	public static native int correctGrid(long handle, int depth, int imageWidth, int imageHeight, int unitWidth, int unitHeight, int flipY, int gridWidth, int gridHeight);
	/**
	 * The only method here that returns a long handle, which is the first argument every other
	 * correct* method expects, so it must be called before them.
	 */
	public static native long correctInit();
	public static native int correctLinear(long handle, int extent);
	public static native int correctPerspective(long handle, int vanishPoint, int correctlyShow, int horizontalPositon, int verticalPositon);
	public static native int correctArc(long handle, int vanishPoint, int correctlyShow, int horizontalPositon, int verticalPositon);
	public static native int correctUniform(long handle, byte[] input, byte[] output);
	
	public static native int correctImage(long handle, byte[] input, byte[] output);
	public static native int correctQuality(long handle, int quality);
	public static native int correctOption(long handle, int autoSize, int curve, int uniform, int widthCompress, int heightCompress, int origanizaion);
	public static native int correctSizeorigin(long handle, int width, int height);
	public static native int correctImage2Rgb(long handle, byte[] input, byte[] red, byte[] green, byte[] blue);
	
	/**
	 * The anti-fake group takes no handle, unlike the correct* group, so the Java side has no way
	 * to tell two anti-fake sessions apart.
	 */
	public static native int silkidAntiFakeInit(int width, int height);
	public static native int silkidAntiFakeFree();
	public static native int silkidAntiFakeSetImage(byte[] raw, int nMode, int width, int height);
	public static native int silkidAntiFakeGetStatus(int[] nCurSts, int features);
	
	/**
	 * These histogram methods return void, so each result, including minimum, maximum, average and
	 * most frequent gray values, can only come back through the array arguments.
	 */
	public static native void silkidGetImageInfoFromHistogram(int[] Histogram, int threshold, int[] nMinGray, int[] nMaxGray, int[] nAverGray, int[] nMostGray, int[] nMostGrayNum);
	public static native void silkidComputeHistogram(byte[] Image, int width, int height, int MarginX, int MarginY, int MarginWidth, int MarginHeight, int[] Histogram);
	public static native void silkidComputeAverageFromHistogram(int[] Histogram, float[] nAverGray);
	public static native void silkidGetPeakFromHistogramWithFilter(int[] Histogram, int nFilter, int[] pksm);
	
	public static native void silkidComputeAntiData(byte[] image, int width, int height, int topMargin, int rightMargin, int bottomMargin, int leftMargin, float[] iscale, float[] grad, float[] vhartly, float[] ihartly, float[] orsn, float[] smooth);
	public static native int silkidComputeFingerImageScore(byte[] image, int width, int height, int offsetX, int offsetY, int offsetWidth, boolean autoOffset, int needHintMessage);
	
	public static native int silkidComputeMainFIQ(byte[] image, int width, int height);
	
	public static native int silkidComputeFingerCenterFIQ(byte[] image, int width, int height, int[] nCenterX, int[] nCenterY, int[] nWidth);
	
	public static native void silkidComputeImageContrast(byte[] srcImage, byte[] grayImage, int width, int height, float[] vContrast);
	public static native void silkidComputeImageContrastEx(byte[] srcImage, byte[] grayImage, byte[] bitmapImage, int width, int height, float tscale, float[] vContrast);
	public static native void silkidComputeAntiCurve(byte[] srcImage, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, float[] iscale, float[] pcurve);
	
	/**
	 * Returns nothing, so each of the four corner positions can reach the caller only through its
	 * pair of int arrays.
	 */
	public static native void silkidComputeRotatingCoordinate(int oldwidth, int oldheight, int newwidth, int newheight, float degreepi, int[] leftTopX, int[] leftTopY, int[] rightTopX, int[] rightTopY, int[] leftBottomX, int[] leftBottomY, int[] RightBottomX, int[] RightBottomY);
	
	/**
	 * Its long context parameter has the same type as the correct* handle, but correctInit is
	 * still the only method in the class that produces a long.
	 */
	public static native int silkidComputeMainFIQEx(long context, byte[] pdib, int imageWidth, int imageHeight, int resolution, int flag, int[] nFIQ);
	public static native void silkidBayerSmoothWithGreenOnly(byte[] image, int width, int height);
	public static native void silkidBayerSmoothWithBlueOnly(byte[] image, int width, int height);
	/**
	 * The only method in the class that returns a float, so its score arrives as the return value
	 * rather than through an array.
	 */
	public static native float silkidComputeFingerBrightScore(byte[] image, byte[] bright, int width, int height, int corner1, int corner2, int corner3, int corner4, int nCStart1);
	public static native void silkidSplitBayerData(byte[] image, int width, int height, int x, int y, int w, int h, byte[] R, byte[] G1, byte[] G2, byte[] B);

}
