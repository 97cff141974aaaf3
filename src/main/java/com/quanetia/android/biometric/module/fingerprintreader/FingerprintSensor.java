/*
 * Drives a USB fingerprint sensor through vendor control requests and bulk reads, turning raw 1600
 * by 1200 frames into corrected fingerprint images. open initializes the device and loads
 * calibration blocks from its EEPROM into the parameter objects. It then builds a SilkidService
 * correction handle from them, programs LEDs and exposure, and starts FingerprintService. capture
 * runs DetectFinger, which polls for a finger, grabs frames, scores quality, optionally runs an
 * anti-fake pass and corrects the image into oriBuffer. Transport access is serialized on
 * deviceLock, close and destroy release the correction handle in deviceParams.hCorrect, and open
 * must succeed before capture because it allocates oriBuffer and sets the image size.
 */
package com.quanetia.android.biometric.module.fingerprintreader;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;
import com.quanetia.android.biometric.module.fingerprintreader.meta.DistortionParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.ExposureParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.FakeDectRectParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.LedParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.PerspAdjustParams;
import com.quanetia.android.biometric.util.SilkidService;
import com.quanetia.zkfinger.FingerprintService;

import java.util.HashMap;
import java.util.Map;

/**
 * Fingerprint sensor.
 * 
 */
public class FingerprintSensor extends BiometricDevice implements
		FingerprintInterface {

	/**
	 * This and the following parameter objects, other than deviceParams, hold calibration decoded
	 * from the sensor EEPROM by the Get* methods; until InitCorrectParam has run they contain only
	 * their defaults.
	 */
	DistortionParams distortionParams = new DistortionParams();
	PerspAdjustParams perspAdjustParams = new PerspAdjustParams();
	FakeDectRectParams fakeDectRect = new FakeDectRectParams();
	LedParams ledCfg = new LedParams();
	/**
	 * Runtime state of the open sensor, shared by open, the calibration helpers and DetectFinger.
	 */
	DeviceParams deviceParams = new DeviceParams();
	ExposureParams exposureParams = new ExposureParams();

	/**
	 * Monitor for the transport calls. Java monitors are reentrant, so open and DetectFinger can
	 * call the locked ZKFPI_ helpers while already holding it.
	 */
	protected Object deviceLock = new Object();

	/**
	 * Registered with FingerprintService in open and removed again in close and destroy.
	 */
	private ZKFPCallBack zkfpCallBack = new ZKFPCallBack(this);

	/** Vendor request, device to host. */
	private static final int REQUEST_TYPE_IN = 0xC0;

	/** Vendor request, host to device. */
	private static final int REQUEST_TYPE_OUT = 0x40;

	/** The Constant FAKE_FINGER. */
	static final int FAKE_FINGER = 0x0;

	/** The Constant REAL_FINGER. */
	static final int REAL_FINGER = 0x1;

	/** The Constant BLOCK_SCORE_MIN. */
	static final int BLOCK_SCORE_MIN = 10;

	/** The Constant TIME_OUT. */

	static final int TIME_OUT = 500;

	/** The Constant MAX_DATA_LENGTH. */
	static final int MAX_DATA_LENGTH = 16 * 1024;

	/** The Constant CMD_INIT. */
	static final int CMD_INIT = 0xE0;

	/** The Constant CMD_SET_GPIO. */
	static final int CMD_SET_GPIO = 0xE1;

	/** The Constant CMD_GET_GPIO. */
	static final int CMD_GET_GPIO = 0xE2;

	/** The Constant CMD_SET_CMOS. */
	static final int CMD_SET_CMOS = 0xE3;

	/** The Constant CMD_GET_CMOS. */
	static final int CMD_GET_CMOS = 0xE4;

	/** The Constant CMD_GET_IMAGE. */
	static final int CMD_GET_IMAGE = 0xE5;

	/** The Constant CMD_SET_NVM. */
	static final int CMD_SET_NVM = 0xE6;

	/** The Constant CMD_GET_NVM. */
	static final int CMD_GET_NVM = 0xE7;

	/** The Constant CMD_SET_IIC. */
	static final int CMD_SET_IIC = 0xE8;

	/** The Constant CMD_GET_IIC. */
	static final int CMD_GET_IIC = 0xE9;

	/** The Constant CMD_DET_IMAGE. */
	static final int CMD_DET_IMAGE = 0xEA;

	/** The Constant CMD_CLR_IMAGE. */
	static final int CMD_CLR_IMAGE = 0xEB;

	/**
	 * Vendor command sent by ZKFPI_CheckSensor when FingerprintService calls back through
	 * ZKFPCallBack.
	 */
	static final int CMD_CHECK_LIC = 0xF3;

	/**
	 * Auto mode makes DetectFinger wait for a finger and gate on quality; any other value takes a
	 * single frame directly.
	 */
	static final int SENSOR_CAPTURE_MODE_AUTO = 0;

	static final int SENSOR_CAPTURE_MODE_STREAM = 1;

	static final int SENSOR_IMAGE_AREA_VALID = 0;

	static final int SENSOR_IMAGE_AREA_FULL = 1;

	static final int SENSOR_PARAM_CODE_IMAGE_ARE = 6;

	/**
	 * Default dpi, written back into deviceParams.dpi on every open.
	 */
	static final float SENSOR_BASE_DPI = 500;

	/** The Constant REG_STATE. */
	static final int REG_STATE = 1;

	/** The Constant REG_LED. */
	static final int REG_LED = 21;

	/** The Constant CLOSE_ALL_LED. */
	static final int CLOSE_ALL_LED = 0x00;

	/** The Constant OPEN_FAKE_LED. */
	static final int OPEN_FAKE_LED = 0x30;

	/** The Constant OPEN_MAIN_LED. */
	static final int OPEN_MAIN_LED = 0x0F;

	/** The Constant CMOS_HEIGHT. */
	static final int CMOS_HEIGHT = 1200;

	/** The Constant CMOS_WIDTH. */
	static final int CMOS_WIDTH = 1600;

	/** The Constant SILKID_DISTORTION_PARAM_ADDR. */
	static final int SILKID_DISTORTION_PARAM_ADDR = 0;

	/** The Constant SILKID_DISTORTION_PARAM_LEN. */
	static final int SILKID_DISTORTION_PARAM_LEN = 30;

	/** The Constant SILKID_PERSPECTIVE_PARAM_ADDR. */
	static final int SILKID_PERSPECTIVE_PARAM_ADDR = 38;

	/** The Constant SILKID_PERSPECTIVE_PARAM_LEN. */
	static final int SILKID_PERSPECTIVE_PARAM_LEN = 10;

	/** The Constant SILKID_FAKE_DETECT_RECT_ADDR. */
	static final int SILKID_FAKE_DETECT_RECT_ADDR = 106;

	/** The Constant SILKID_FAKE_DETECT_RECT_LEN. */
	static final int SILKID_FAKE_DETECT_RECT_LEN = 4;

	/** The Constant SILKID_LED_ADDR. */
	static final int SILKID_LED_ADDR = 112;

	/** The Constant SILKID_LED_LEN. */
	static final int SILKID_LED_LEN = 10;

	/** Sensor exposure params address. */
	static final int SILKID_EXPOSURE_ADDR = 48;

	/** The Constant SILKID_EXPOSURE_LEN. */
	static final int SILKID_EXPOSURE_LEN = 12;

	/** The Constant USB_ENDPOINT_IN. */
	final static int USB_ENDPOINT_IN = 0x80;
	/** The Constant USB_ENDPOINT_OUT. */
	final static int USB_ENDPOINT_OUT = 0x00;

	/**
	 * Request-type field in bits 5 and 6. Combined with direction and recipient it gives the
	 * vendor request types: 0x80 | (0x02 << 5) | 0x00 = 0xC0 for REQUEST_TYPE_IN, and 0x00 | 0x40
	 * | 0x00 = 0x40 for REQUEST_TYPE_OUT.
	 */
	final static int USB_TYPE_STANDARD = (0x00 << 5);
	final static int USB_TYPE_CLASS = (0x01 << 5);
	final static int USB_TYPE_VENDOR = (0x02 << 5);
	final static int USB_TYPE_RESERVED = (0x03 << 5);

	/**
	 * Recipient occupies the low bits of the request type; both request types used here address
	 * the device, value 0.
	 */
	final static int USB_RECIP_DEVICE = 0x00;
	final static int USB_RECIP_INTERFACE = 0x01;
	final static int USB_RECIP_ENDPOINT = 0x02;
	final static int USB_RECIP_OTHER = 0x03;

	/** The Constant ANTI_FAKE_LEVEL_LOW. */
	static final int ANTI_FAKE_LEVEL_LOW = 0x00;

	/** The Constant ANTI_FAKE_LEVEL_MID. */
	static final int ANTI_FAKE_LEVEL_MID = 0x01;

	/** The Constant ANTI_FAKE_LEVEL_HIGH. */
	static final int ANTI_FAKE_LEVEL_HIGH = 0x02;

	/** The Constant QUALITY_LEVEL_LOW. */
	static final int QUALITY_LEVEL_LOW = 100;

	/** The Constant QUALITY_LEVEL_MIDDLE. */
	static final int QUALITY_LEVEL_MIDDLE = (2 * QUALITY_LEVEL_LOW);

	/** The Constant QUALITY_LEVEL_HIGH. */
	static final int QUALITY_LEVEL_HIGH = (3 * QUALITY_LEVEL_LOW);

	class DeviceParams {
		/**
		 * Handle returned by SilkidService.correctInit; 0 means no correction context, which
		 * FreeCorrectParam and UpdateTargetSize test before using it.
		 */
		public long hCorrect = 0;
		public int checkFakeFunOn = 0;
		/**
		 * Stays -1 until a capture runs; DetectFinger sets FAKE_FINGER when a finger is first
		 * seen, and the anti-fake pass may then replace it.
		 */
		public int FingerFakeStatus = -1;
		public int captureMode = 0;
		public int imageArea = 0;
		public float dpi = SENSOR_BASE_DPI;
		public int correct_quality = 0;
		/**
		 * When 1, CorrectFingerImage applies uniform correction with CorrectUniformBlack before
		 * each image correction.
		 */
		public int bUniform;
		/**
		 * invert, denoise, flip and mirror come from bits 12 to 15 of the stored destination width
		 * in GetDistortionParam; denoise is later passed to correctOption.
		 */
		public int invert = 0;
		public int denoise = 0;
		public int flip = 0;
		public int mirror = 0;
		/**
		 * Allocated in open at origin width times origin height; DetectFinger fills it with raw
		 * frames and leaves the corrected image at its start.
		 */
		public byte[] oriBuffer = null;
		public byte[] CorrectUniformBlack = null;
		/**
		 * DetectFinger uses this only when it lies in 0 to 2. At its default of 0 it selects
		 * ANTI_FAKE_LEVEL_LOW, and out-of-range values fall back to ANTI_FAKE_LEVEL_HIGH.
		 */
		public int AntiFakeLevel;
		/**
		 * Quality of the last frame kept: set on acceptance in auto mode and on every frame in
		 * stream mode.
		 */
		public int lastNFIQ = 0;

	}

	/**
	 * Callback used by the fingerprint service to check the sensor licence.
	 */
	class ZKFPCallBack implements FingerprintService.CBInterface {
		FingerprintSensor fingerprintSensor = null;

		ZKFPCallBack(FingerprintSensor fingerprintSensor) {
			this.fingerprintSensor = fingerprintSensor;
		}

		@Override
		public int CheckSensor(int code) {
			LogHelper.d("ZKFPCallBack checksensor, code=" + code);
			// Queries device index 0 whatever index was opened, and returns the 32-bit reply from
			// ZKFPI_CheckSensor, or -1 if the transfer failed.
			return fingerprintSensor.ZKFPI_CheckSensor(0, code);
		}
	}

	/**
	 * Prefix for listener map keys, so the listener for index 0 is stored under
	 * "key.working.listener.0".
	 */
	public static final String KEY_CAPTURE_LISTENER_PREFIX = "key.working.listener.";

	/**
	 * Instantiates a new fingerprint sensor.
	 * 
	 * @param context
	 *            the context
	 * @param transportType
	 *            the transport type
	 * @param initParams
	 *            the init params
	 */
	public FingerprintSensor(Context context, TransportType transportType,
			Map<String, Object> initParams) {
		super(context, transportType, initParams);
	}

	/** The image width. */
	private int imageWidth = 0;

	/** The image height. */
	private int imageHeight = 0;

	/** The last temp len. */
	private int lastTempLen = 0;

	/** The last temp base64. */
	private String lastTempBase64 = "";

	/**
	 * Gets the width.
	 * 
	 * @return the width
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Gets the fake status.
	 * 
	 * @return the fake status
	 */
	public int getFakeStatus() {
		return deviceParams.FingerFakeStatus;
	}

	/**
	 * Gets the last temp len.
	 * 
	 * @return the last temp len
	 */
	public int getLastTempLen() {
		return lastTempLen;
	}

	/**
	 * Sets the check fake fun on.
	 * 
	 * @param on
	 *            the new check fake fun on
	 */
	public void setFakeFunOn(int on) {
		// Any value above 0 enables the block-score check and the anti-fake pass in auto-mode
		// captures.
		deviceParams.checkFakeFunOn = on;
	}

	/**
	 * Gets the check fake fun on.
	 * 
	 * @return the check fake fun on
	 */
	public int getFakeFunOn() {
		return deviceParams.checkFakeFunOn;
	}

	/**
	 * Sets the last temp len.
	 * 
	 * @param lastTempLen
	 *            the new last temp len
	 */
	protected void setLastTempLen(int lastTempLen) {
		this.lastTempLen = lastTempLen;
	}

	/**
	 * Sets the last temp base64.
	 * 
	 * @param strTemplate
	 *            the new last temp base64
	 */
	protected void setLastTempBase64(String strTemplate) {
		this.lastTempBase64 = strTemplate;
	}

	/**
	 * Gets the last temp base64.
	 * 
	 * @return the last temp base64
	 */
	public String getLastTempBase64() {
		return this.lastTempBase64;
	}

	/**
	 * Listeners keyed by prefix plus device index; the map's size bounds the indices that
	 * startCapture and stopCapture accept. The getter returns this map itself, so changes made by
	 * callers change the sensor's state.
	 */
	private Map<String, FingerprintCaptureListener> fingerprintCaptureListenerList = new HashMap<String, FingerprintCaptureListener>();

	/**
	 * Gets the fingerprint capture listener list.
	 * 
	 * @return the fingerprint capture listener list
	 */
	public Map<String, FingerprintCaptureListener> getFingerprintCaptureListenerList() {
		return fingerprintCaptureListenerList;
	}

	/**
	 * Opens and initializes the sensor at devIndex under deviceLock. Each failure after the
	 * transport is opened closes it again. Failures after InitCorrectParam also free the
	 * correction handle.
	 */
	public void open(int devIndex) throws FingerprintException {
		synchronized (deviceLock) {
			try {

				transportDevice.init();

				transportDevice.open(devIndex);

				try {
					// The init command must succeed before calibration is read; a transport error
					// here closes the device and becomes openFingerprintSensorFailed.
					transportDevice.controlEx(devIndex, REQUEST_TYPE_OUT,
							CMD_INIT, 0, 0, null, 0, TIME_OUT);
				} catch (BiometricTransportException e) {
					transportDevice.close(devIndex);
					throw FingerprintException.openFingerprintSensorFailed(e
							.getInternalErrorCode());
				}
				try {
					// Gives the device 100 ms after the init command before the EEPROM reads
					// start; an interrupt only cuts the wait short and is not rethrown.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Loads every EEPROM calibration block and builds the correction handle; any
				// result other than 1 aborts the open with SetCorrectParamsFail(0).
				if (1 != InitCorrectParam(devIndex)) {
					transportDevice.close(devIndex);
					throw FingerprintException.SetCorrectParamsFail(0);
				}

				// A GPIO failure here frees the correction handle and closes the transport, then
				// rethrows the original exception.
				try {
					ZKFPI_SetGPIO(devIndex, 6, (0x8001));
					ZKFPI_SetGPIO(devIndex, 7, (0x8001));
				} catch (FingerprintException e) {
					FreeCorrectParam();
					transportDevice.close(devIndex);
					throw e;
				}

				deviceParams.captureMode = SENSOR_CAPTURE_MODE_AUTO;
				deviceParams.imageArea = SENSOR_IMAGE_AREA_VALID;
				deviceParams.dpi = SENSOR_BASE_DPI;

				// Both calls use ledCfg and exposureParams loaded by InitCorrectParam, so they
				// must follow it; neither throws for device write errors.
				SetLEDParameters(devIndex);
				SetExposureParameters(devIndex);

				// The output image size is the destination size from the distortion block, with
				// its flag bits already masked off in GetDistortionParam.
				imageWidth = distortionParams.getDstWidth();
				imageHeight = distortionParams.getDstHeight();

				// init fingerprint context id
				FingerprintService.SetCallBack(zkfpCallBack);

				// Out parameter for FingerprintService.init; its value is not read afterward.
				int[] limit = { 0 };

				int ret = FingerprintService.init(limit);
				if (ret != 0) {
					LogHelper.e("Init zkfinger10 fail");
					FreeCorrectParam();
					transportDevice.close(devIndex);
					throw FingerprintException.initFpServiceFailed(ret);
				}

				// Both buffers are sized from the EEPROM origin dimensions, not from the
				// destination size.
				deviceParams.oriBuffer = new byte[distortionParams
						.getOrgWidth()
						* distortionParams.getOrgHeight()];
				deviceParams.CorrectUniformBlack = new byte[distortionParams
						.getOrgWidth()
						* distortionParams.getOrgHeight()];

			} catch (BiometricTransportException e) {
				// Transport errors not handled above, from init and open, are logged and converted
				// to openFingerprintSensorFailed.
				LogHelper.e("Open fingerprint sensor " + devIndex
						+ " failed!Reason: " + e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.openFingerprintSensorFailed(e
						.getInternalErrorCode());
			}

		}
	}

	/**
	 * Close.
	 * 
	 * @throws FingerprintException
	 *             if the sensor could not be closed
	 */
	public void close(int devIndex) throws FingerprintException {
		// Releases the transport, the correction handle and FingerprintService in that order; a
		// transport exception stops the sequence, so the later steps do not run.
		synchronized (deviceLock) {
			try {
				transportDevice.close(devIndex);

				transportDevice.free(devIndex);

				// FreeCorrectParam returns early when hCorrect is 0, so a later destroy does not
				// free the handle a second time.
				FreeCorrectParam();

				FingerprintService.ResetCallBack(zkfpCallBack);

				FingerprintService.close();

			} catch (BiometricTransportException e) {
				LogHelper.e("Close fingerprint sensor " + devIndex
						+ " failed!Reason: " + e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.closeFingerprintSensorFailed(e
						.getInternalErrorCode());
			}
		}
	}

	public void setFingerprintCaptureListener(int devIndex,
			FingerprintCaptureListener fingerprinCaptureListener) {
		// One listener per device index; registering again for the same index replaces the
		// previous listener.
		fingerprintCaptureListenerList.put(KEY_CAPTURE_LISTENER_PREFIX
				+ devIndex, fingerprinCaptureListener);
	}

	public void startCapture(int devIndex) throws FingerprintException {
		synchronized (deviceLock) {

			// Valid indices run from 0 to the listener count minus 1. With one listener registered
			// under index 1, startCapture(1) is rejected because 1 >= 1.
			if (devIndex < 0 || fingerprintCaptureListenerList.size() <= 0
					|| devIndex >= fingerprintCaptureListenerList.size()) {
				LogHelper.e("Start fingerprint capture thread failed!");
				throw FingerprintException.startCaptureThreadFailed();
			}

			FingerprintCaptureThreadPool.start(this, devIndex);

			LogHelper.d("Start fingerprint capture thread " + devIndex + " OK");
		}
	}

	/**
	 * Capture.
	 * 
	 * @param fpImg
	 *            the fp img
	 * @throws FingerprintException
	 *             if no image could be captured
	 */
	public void capture(int devIndex, byte[] fpImg)
			throws FingerprintException {
		// Not itself under deviceLock: only each transport call inside DetectFinger takes the
		// lock. The copy then moves imageWidth * imageHeight bytes from oriBuffer, so fpImg must
		// hold at least that many, for example 160000 for a 400 by 400 image, or arraycopy throws.
		try {
			DetectFinger(devIndex, deviceParams.oriBuffer, imageWidth,
					imageHeight, deviceParams.captureMode);
			System.arraycopy(deviceParams.oriBuffer, 0, fpImg, 0, imageWidth
					* imageHeight);
		} catch (FingerprintException e) {
			throw e;
		}
	}

	public void stopCapture(int devIndex) throws FingerprintException {
		synchronized (deviceLock) {
			// Same index bounds as startCapture, checked against the same listener map.
			if (devIndex < 0 || fingerprintCaptureListenerList.size() <= 0
					|| devIndex >= fingerprintCaptureListenerList.size()) {
				LogHelper.e("Stop fingerprint capture thread failed!");
				throw FingerprintException.stopCaptureThreadFailed();
			}
			FingerprintCaptureThreadPool.cancel(this, devIndex);
		}
	}

	/**
	 * Destroy.
	 * 
	 * @see com.quanetia.android.biometric.core.device.BiometricDevice#destroy()
	 */
	public void destroy() {
		synchronized (deviceLock) {
			// Same service teardown as close, followed by shutting down the capture thread pool
			// and the transport as a whole.
			FreeCorrectParam();
			FingerprintService.ResetCallBack(zkfpCallBack);
			FingerprintService.close();

			FingerprintCaptureThreadPool.destroy();
			transportDevice.destroy();
		}

	}

	private void ZKFPI_GetGPIO(int devIndex, byte addr, byte[] rdata)
			throws FingerprintException {
		synchronized (deviceLock) {
			try {
				// Reads one GPIO byte at addr into rdata[0] with an IN vendor request; rdata needs
				// at least one element.
				transportDevice.controlEx(devIndex, REQUEST_TYPE_IN, CMD_GET_GPIO, 0, addr,
						rdata, 1, TIME_OUT);
			} catch (BiometricTransportException e) {
				LogHelper.e("Get GPIO " + devIndex + " failed!Reason: "
						+ e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.GetGPIOFail(e
						.getInternalErrorCode());
			}
		}
	}

	/**
	 * Returns the sensor's 32-bit reply to CMD_CHECK_LIC, or -1 when the transfer fails, because
	 * the exception is caught and result keeps its initial value.
	 */
	protected int ZKFPI_CheckSensor(int devIndex, int code) {
		int result = -1;
		try {
			byte[] outdata = new byte[4];
			LogHelper.d("ZKFPI_CheckSensor code=" + code);
			// code is split across the setup fields, high 16 bits as value and low 16 bits as
			// index, so code 0x00030005 sends value 3 and index 5.
			transportDevice.controlEx(devIndex, REQUEST_TYPE_IN, CMD_CHECK_LIC,
					(char) ((code >> 16) & 0xffff), (char) (code & 0xffff),
					outdata, outdata.length, TIME_OUT);
			// The reply is assembled little-endian: bytes 0x01, 0x02, 0x00, 0x00 give 0x0201 =
			// 513. The masks undo sign extension of each byte.
			result = (outdata[0] & 0xFF);
			result += ((outdata[1] << 8) & 0x0000FF00);
			result += ((outdata[2] << 16) & 0x00FF0000);
			result += ((outdata[3] << 24) & 0xFF000000);
		} catch (BiometricTransportException e) {
		}
		return result;
	}

	private void ZKFPI_WriteCamera(int devIndex, int addr, int data) {
		synchronized (deviceLock) {
			try {
				// Writes one camera register, with data in the value field, addr in the index
				// field and no data stage. Errors are only logged, so callers cannot tell that a
				// write failed.
				transportDevice.controlEx(devIndex, REQUEST_TYPE_OUT,
						CMD_SET_CMOS, data, addr, null, 0, TIME_OUT);
			} catch (BiometricTransportException e) {
				LogHelper.e("Set GPIO " + devIndex + " failed!Reason: "
						+ e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
			}
		}
	}

	private void ZKFPI_SetGPIO(int devIndex, int addr, int data)
			throws FingerprintException {
		synchronized (deviceLock) {
			try {
				// Uses the same value and index layout as ZKFPI_WriteCamera, but a failure throws
				// SetGPIOFail.
				transportDevice.controlEx(devIndex, REQUEST_TYPE_OUT,
						CMD_SET_GPIO, data, addr, null, 0, TIME_OUT);
			} catch (BiometricTransportException e) {
				LogHelper.e("Set GPIO " + devIndex + " failed!Reason: "
						+ e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.SetGPIOFail(e
						.getInternalErrorCode());
			}
		}
	}

	private void ZKFPI_ReadEeprom(int devIndex, byte addr, byte[] rdata)
			throws FingerprintException {
		synchronized (deviceLock) {
			try {
				// Reads one EEPROM byte at addr. Because addr is a byte, ReadEEPROM can only reach
				// addresses up to 127, and every block end defined above stays below that.
				transportDevice.controlEx(devIndex, REQUEST_TYPE_IN, CMD_GET_NVM, 0,
						addr, rdata, 1, TIME_OUT);
			} catch (BiometricTransportException e) {
				LogHelper.e("read eepron " + devIndex + " failed!Reason: "
						+ e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.ReadEepromFail(e
						.getInternalErrorCode());
			}
		}
	}

	private void ZKFPI_GetImage(int devIndex, byte[] ImgBuf, int nImgLen)
			throws FingerprintException {
		synchronized (deviceLock) {
			try {

				// The OUT command starts the frame transfer, and the pixel data then arrives over
				// bulk reads.
				transportDevice.controlEx(devIndex, REQUEST_TYPE_OUT,
						CMD_GET_IMAGE, 0, 0, null, 0, TIME_OUT);

				int nTotal = 0;
				int nLeft = nImgLen;
				int nPacket = 0;
				// Data is read in chunks of at most MAX_DATA_LENGTH. A full 1600 by 1200 frame of
				// 1,920,000 bytes takes 117 reads of 16384 bytes and one of 3072.
				byte[] bufPacket = new byte[MAX_DATA_LENGTH];
				while (nTotal < nImgLen) {
					if (nLeft > MAX_DATA_LENGTH) {
						nPacket = MAX_DATA_LENGTH;
					} else {
						nPacket = nLeft;
					}

					int nRet = transportDevice.read(devIndex,
							bufPacket, nPacket, 1000);
					// A zero or negative read ends the loop early, and the short total is then
					// reported as error -20009.
					if (nRet <= 0)
						break;
					System.arraycopy(bufPacket, 0, ImgBuf, nTotal, nRet);
					nTotal += nRet;
					nLeft -= nRet;
				}
				if (nTotal < nImgLen) {
					LogHelper.e("Get Image eepron " + devIndex
							+ " failed!Reason: Read Failed");
					// This exception is outside the catch, which handles only transport errors, so
					// it reaches the caller unchanged.
					throw FingerprintException
							.DetIMAGEFail(-20009);
				}

				LogHelper.i("ZKFPI_GetImage readsize =" + nTotal);
			} catch (BiometricTransportException e) {
				LogHelper.e("Get Image eepron " + devIndex + " failed!Reason: "
						+ e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.GetIMAGEFail(e
						.getInternalErrorCode());
			}
		}
	}

	/**
	 * Like ZKFPI_GetImage, but it first requests a status byte with CMD_DET_IMAGE and reads the
	 * frame only when that byte equals REAL_FINGER; otherwise it throws -20007.
	 */
	private void ZKFPI_DetImage(int devIndex, byte[] ImgBuf, int nImgLen)
			throws FingerprintException {
		synchronized (deviceLock) {
			try {
				byte[] sta = new byte[1];

				byte[] bufPacket = new byte[MAX_DATA_LENGTH];

				transportDevice.controlEx(devIndex, REQUEST_TYPE_IN, CMD_DET_IMAGE, 0,
						0, sta, 1, TIME_OUT);
				if (REAL_FINGER != sta[0]) {

					LogHelper.e("Det Image eepron " + devIndex
							+ " failed!Reason: Status =" + sta[0]);
					throw FingerprintException
							.DetIMAGEFail(-20007);
				}

				int nTotal = 0;
				int nLeft = nImgLen;
				int nPacket = 0;
				while (nTotal < nImgLen) {
					if (nLeft > MAX_DATA_LENGTH) {
						nPacket = MAX_DATA_LENGTH;
					} else {
						nPacket = nLeft;
					}

					int nRet = transportDevice.read(devIndex,
							bufPacket, nPacket, 1000);
					if (nRet <= 0)
						break;
					System.arraycopy(bufPacket, 0, ImgBuf, nTotal, nRet);

					nTotal += nRet;
					nLeft -= nRet;
				}
				if (nTotal < nImgLen) {
					LogHelper.e("Det Image eepron " + devIndex
							+ " failed!Reason: Read Failed");
					throw FingerprintException
							.DetIMAGEFail(-20009);
				}

				LogHelper.i("ZKFPI_DetImage readsize =" + nTotal);

			} catch (BiometricTransportException e) {
				LogHelper.e("Det Image eepron " + devIndex + " failed!Reason: "
						+ e.getMessage()
						+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.DetIMAGEFail(e
						.getInternalErrorCode());
			}

		}
	}

	/**
	 * Reads count bytes one at a time from addr into buf[0] to buf[count-1]. The first failing
	 * byte aborts the read, leaving buf partly filled.
	 */
	private void ReadEEPROM(int devIndex, int addr, int count, byte[] buf)
			throws FingerprintException {
		try {
			byte[] data = new byte[1];
			for (int i = 0; i < count; i++) {
				ZKFPI_ReadEeprom(devIndex, (byte) (addr + i), data);
				buf[i] = data[0];
			}
		} catch (FingerprintException e) {
			LogHelper.e("ReadEEPROM FAIL");
			throw e;
		}
	}

	/**
	 * Returns 1 only when the distortion and perspective blocks both pass their checksums, and 0
	 * on any read or checksum failure. The perspective block is read only after the distortion
	 * block passes.
	 */
	private int GetDistortionParam(int devIndex) {
		int result = 0;
		byte[] bufDistor = new byte[SILKID_DISTORTION_PARAM_LEN];

		try {
			ReadEEPROM(devIndex, SILKID_DISTORTION_PARAM_ADDR,
					bufDistor.length, bufDistor);
		} catch (FingerprintException e) {
			return result;
		}

		distortionParams.unPacket(bufDistor);
		if (distortionParams.checkDataSum()) {
			// The high four bits of the stored width are flags: bit 12 invert, 13 denoise, 14
			// flip, 15 mirror. A stored width of 0x2190 gives denoise 1 and, after masking, a
			// width of 0x190 = 400.
			deviceParams.invert = (distortionParams.getDstWidth() & 0x1000) >> 12;
			deviceParams.denoise = (distortionParams.getDstWidth() & 0x2000) >> 13;
			deviceParams.flip = (distortionParams.getDstWidth() & 0x4000) >> 14;
			deviceParams.mirror = (distortionParams.getDstWidth() & 0x8000) >> 15;

			// Writing back the masked width keeps the flag bits out of the image size that open
			// and sizeTarget use.
			distortionParams
					.setDstWidth(distortionParams.getDstWidth() & 0x0FFF);

			byte[] bufAdjust = new byte[SILKID_PERSPECTIVE_PARAM_LEN];

			try {
				ReadEEPROM(devIndex, SILKID_PERSPECTIVE_PARAM_ADDR,
						bufAdjust.length, bufAdjust);
			} catch (FingerprintException e) {
				return result;
			}

			perspAdjustParams.unPacket(bufAdjust);
			if (perspAdjustParams.checkDataSum())
				result = 1;
		}

		return result;
	}

	/**
	 * Unlike the other blocks, the fake-detect rectangle gets no checksum test, so any successful
	 * read returns 1.
	 */
	private int GetFakeDetectRectInfo(int devIndex) {
		int result = 0;
		byte[] buf = new byte[SILKID_FAKE_DETECT_RECT_LEN];

		try {
			ReadEEPROM(devIndex, SILKID_FAKE_DETECT_RECT_ADDR, buf.length, buf);
		} catch (FingerprintException e) {
			return result;
		}
		fakeDectRect.unPacket(buf);
		return 1;
	}

	/**
	 * Returns 1 only when the LED block is read and passes its checksum.
	 */
	private int GetLEDParameters(int devIndex) {
		int result = 0;
		byte[] buf = new byte[SILKID_LED_LEN];

		try {
			ReadEEPROM(devIndex, SILKID_LED_ADDR, buf.length, buf);
		} catch (FingerprintException e) {
			return result;
		}
		ledCfg.unPacket(buf);
		if (ledCfg.checkDataSum())
			result = 1;
		return result;
	}

	/**
	 * Sets the led parameters.
	 */
	private int SetLEDParameters(int devIndex) throws FingerprintException {
		// Each LED with a positive level is set on its own GPIO address, 0 to 5, with the level in
		// the high byte and 1 in the low byte, so a level of 0x20 sends 0x2001. A failed write
		// skips the remaining LEDs, yet the method still returns 1.
		try {
			if (ledCfg.getMain1LED() > 0)
				ZKFPI_SetGPIO(devIndex, 0, (ledCfg.getMain1LED() << 8) + 1);
			if (ledCfg.getMain2LED() > 0)
				ZKFPI_SetGPIO(devIndex, 1, (ledCfg.getMain2LED() << 8) + 1);
			if (ledCfg.getSide1LED() > 0)
				ZKFPI_SetGPIO(devIndex, 2, (ledCfg.getSide1LED() << 8) + 1);
			if (ledCfg.getSide2LED() > 0)
				ZKFPI_SetGPIO(devIndex, 3, (ledCfg.getSide2LED() << 8) + 1);
			if (ledCfg.getAnti1LED() > 0)
				ZKFPI_SetGPIO(devIndex, 4, (ledCfg.getAnti1LED() << 8) + 1);
			if (ledCfg.getAnti2LED() > 0)
				ZKFPI_SetGPIO(devIndex, 5, (ledCfg.getAnti2LED() << 8) + 1);

		} catch (FingerprintException e) {
		}
		return 1;
	}

	private int GetExposureParameters(int devIndex) {
		int result = 0;
		byte[] buf = new byte[SILKID_EXPOSURE_LEN];

		try {
			ReadEEPROM(devIndex, SILKID_EXPOSURE_ADDR, buf.length, buf);
		} catch (FingerprintException e) {
			return result;
		}
		exposureParams.unPacket(buf);
		if (exposureParams.checkDataSum())
			result = 1;
		return result;
	}

	/**
	 * Each positive gain is written, low byte only, to a pair of camera registers. Exposure is
	 * split over registers 3 and 4 as high and low byte, so 0x0123 writes 0x01 and then 0x23.
	 * ZKFPI_WriteCamera only logs errors, so this always returns 1.
	 */
	private int SetExposureParameters(int devIndex) {
		int nexpo = exposureParams.getSensorExposure() & 0xFFFF;
		if (exposureParams.getSensorRedGain() > 0) {
			ZKFPI_WriteCamera(devIndex, (byte) 0xA5,
					(byte) (exposureParams.getSensorRedGain() & 0xFF));
			ZKFPI_WriteCamera(devIndex, (byte) 0xA6,
					(byte) (exposureParams.getSensorRedGain() & 0xFF));
		}
		if (exposureParams.getSensorGreenGain1() > 0) {
			ZKFPI_WriteCamera(devIndex, (byte) 0xA3,
					(byte) (exposureParams.getSensorGreenGain1() & 0xFF));
			ZKFPI_WriteCamera(devIndex, (byte) 0xA4,
					(byte) (exposureParams.getSensorGreenGain1() & 0xFF));
		}
		if (exposureParams.getSensorGreenGain2() > 0) {
			ZKFPI_WriteCamera(devIndex, (byte) 0xA9,
					(byte) (exposureParams.getSensorGreenGain2() & 0xFF));
			ZKFPI_WriteCamera(devIndex, (byte) 0xAA,
					(byte) (exposureParams.getSensorGreenGain2() & 0xFF));
		}
		if (exposureParams.getSensorBlueGain() > 0) {
			ZKFPI_WriteCamera(devIndex, (byte) 0xA7,
					(byte) (exposureParams.getSensorBlueGain() & 0xFF));
			ZKFPI_WriteCamera(devIndex, (byte) 0xA8,
					(byte) (exposureParams.getSensorBlueGain() & 0xFF));
		}
		if (nexpo > 0) {
			ZKFPI_WriteCamera(devIndex, 3, (byte) ((nexpo >> 8) & 0xFF));
			ZKFPI_WriteCamera(devIndex, 4, (byte) (nexpo & 0xFF));
		}
		return 1;
	}

	/**
	 * Reads the four EEPROM blocks in a fixed order, stops at the first that fails and logs which
	 * one. Only when all four load does it build the correction pipeline, and it returns 1 only if
	 * the final sizeTarget call returns 0.
	 */
	private int InitCorrectParam(int devIndex) {
		int result = 0;

		if (GetDistortionParam(devIndex) < 1) {
			LogHelper.e("GetDistortionParam fail");
		} else if (GetFakeDetectRectInfo(devIndex) < 1) {
			LogHelper.e("GetFakeDetectRectInfo fail");
		} else if (GetExposureParameters(devIndex) < 1) {
			LogHelper.e("GetExposureParameters fail");
		} else if (GetLEDParameters(devIndex) < 1) {
			LogHelper.e("GetLEDParameters fail");
		} else {
			// Anti-fake is set up from the fake-detect reference point before the correction
			// handle is created.
			SilkidService.silkidAntiFakeInit(
					fakeDectRect.getStripe_Reference_Point_X(),
					fakeDectRect.getStripe_Reference_Point_Y());
			// Each following call configures the handle stored here. CorrectFingerImage,
			// silkidComputeMainFIQEx and FreeCorrectParam use it later.
			deviceParams.hCorrect = SilkidService.correctInit();
			SilkidService.correctQuality(deviceParams.hCorrect,
					deviceParams.correct_quality);
			SilkidService.correctPerspective(deviceParams.hCorrect,
					perspAdjustParams.getLeft(), perspAdjustParams.getTop(),
					perspAdjustParams.getRight(),
					perspAdjustParams.getBottom());
			// denoise comes from the flag bits extracted in GetDistortionParam, which is why that
			// read must come first.
			SilkidService.correctOption(deviceParams.hCorrect, 1,
					deviceParams.denoise, 1, 0, 0, 0);
			SilkidService.correctSizeorigin(deviceParams.hCorrect,
					distortionParams.getOrgWidth(),
					distortionParams.getOrgHeight());
			SilkidService.correctGrid(deviceParams.hCorrect,
					distortionParams.getLeftTopX(),
					distortionParams.getLeftTopY(),
					distortionParams.getRightTopX(),
					distortionParams.getRightTopY(),
					distortionParams.getLeftBottomX(),
					distortionParams.getLeftBottomY(),
					distortionParams.getRightBottomX(),
					distortionParams.getRightBottomY());
			result = (0 == SilkidService.sizeTarget(deviceParams.hCorrect,
					distortionParams.getDstWidth(),
					distortionParams.getDstHeight())) ? 1 : 0;
		}

		return result;
	}

	/**
	 * Returns 0 without freeing anything when no handle exists. Otherwise it frees the handle and
	 * the anti-fake context and clears hCorrect, so a second call just returns 0.
	 */
	private int FreeCorrectParam() {
		if (0 == deviceParams.hCorrect)
			return 0;
		int ret = SilkidService.correctFree(deviceParams.hCorrect);
		SilkidService.silkidAntiFakeFree();
		deviceParams.hCorrect = 0;
		return ret;
	}

	/**
	 * Reapplies the current destination size to the handle; returns 1 on success and 0 when there
	 * is no handle or sizeTarget fails.
	 */
	private int UpdateTargetSize() {
		int ret = -1;
		if (0 != deviceParams.hCorrect) {
			ret = SilkidService.sizeTarget(deviceParams.hCorrect,
					distortionParams.getDstWidth(),
					distortionParams.getDstHeight());
		}
		return (0 == ret) ? 1 : 0;
	}

	/**
	 * Returns the corrected byte count, DstImgWidth * DstImgHeight (200000 for 400 by 500). It
	 * returns 0 when DstBufLenth is smaller than that or correctImage returns a negative value.
	 */
	private int CorrectFingerImage(byte[] SrcBuf, byte[] DstBuf,
			int DstBufLenth, int DstImgWidth, int DstImgHeight) {
		int result = 0;
		if (DstBufLenth >= DstImgWidth * DstImgHeight) {
			if (deviceParams.bUniform == 1) {
				SilkidService.correctUniform(deviceParams.hCorrect,
						deviceParams.CorrectUniformBlack, null);
			}
			if (SilkidService.correctImage(deviceParams.hCorrect, SrcBuf,
					DstBuf) >= 0) {
				result = DstImgWidth * DstImgHeight;
			}
		}
		return result;
	}

	/**
	 * Returns 1 for any quality of at least QUALITY_LEVEL_LOW (100) and 0 below it, so 99 fails
	 * while 100, 250 and 300 all pass.
	 */
	private int check_quality(int quality, int keepTime) {
		int ret = 0;
		if (quality >= QUALITY_LEVEL_HIGH) {
			ret = 1;
		} else if (quality >= QUALITY_LEVEL_MIDDLE) {
			ret = 1;
		} else if (quality >= QUALITY_LEVEL_LOW) {
			ret = 1;
		}
		return ret;
	}

	/**
	 * Fills img_buf with a corrected image of dst_img_width * dst_img_height bytes, or throws.
	 * Auto mode runs a state machine: 0 polls for a finger, 1 grabs and scores frames, 2 runs the
	 * optional anti-fake pass and 3 copies the result out. The loop ends whenever the state
	 * returns to 0.
	 */
	private void DetectFinger(int devIndex, byte[] img_buf, int dst_img_width,
			int dst_img_height, int nCapMode) throws FingerprintException {

		try {

			int nfpsta = 0;

			byte[] ledsta = new byte[1];

			ledsta[0] = 0;

			int nImgLen = 0;
			int nAntiFakeLevel = ANTI_FAKE_LEVEL_HIGH;

			int statusvalue = 0;

			int[] std = new int[4];

			long tstart = 0;

			// The corrected image is held here because img_buf keeps being overwritten by raw
			// frames until state 3.
			byte[] DstBuf = new byte[dst_img_width * dst_img_height];

			if (0 <= deviceParams.AntiFakeLevel
					&& deviceParams.AntiFakeLevel <= ANTI_FAKE_LEVEL_HIGH) {
				nAntiFakeLevel = deviceParams.AntiFakeLevel;
			}

			if (nCapMode == SENSOR_CAPTURE_MODE_AUTO) {// auto mode: wait for a finger, then capture
				do {
					switch (nfpsta) {
					case 0:
						// A zero state byte means no finger: the state stays 0, the loop exits and
						// the check below throws -20006, so one call does not wait for a finger.
						ZKFPI_GetGPIO(devIndex, (byte) REG_STATE, ledsta);

						if (ledsta[0] == 0) {
							nfpsta = 0;
							nImgLen = 0;
							break;
						}

						// Turns the main LEDs on and pauses 10 ms before the first frame, then
						// resets the fake status and starts the 2000 ms quality window.
						ZKFPI_SetGPIO(devIndex, REG_LED, OPEN_MAIN_LED);
						try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						nfpsta = 1;
						deviceParams.FingerFakeStatus = FAKE_FINGER;
						tstart = System.currentTimeMillis();
						break;
					case 1:
						// img_buf must hold a full raw frame of CMOS_HEIGHT * CMOS_WIDTH bytes
						// here.
						ZKFPI_GetImage(devIndex, img_buf, CMOS_HEIGHT
								* CMOS_WIDTH);

						// With fake checking on, the four block scores in std come from the
						// extended call; otherwise std stays all zero and is only logged.
						if (deviceParams.checkFakeFunOn > 0) {
							SilkidService
									.silkidComputeMainFIQEx(
											deviceParams.hCorrect,
											img_buf,
											distortionParams.getOrgWidth(),
											distortionParams.getOrgHeight(),
											distortionParams.getDstWidth(),
											distortionParams.getDstHeight(), std);
						}
						statusvalue = SilkidService.silkidComputeMainFIQ(
								img_buf, CMOS_WIDTH, CMOS_HEIGHT);// get
						// quality

						int ret = check_quality(
								statusvalue,
								(int) (System.currentTimeMillis() - tstart));
						LogHelper.i("check_quality quality=" + statusvalue
								+ ",ret=" + ret);
						LogHelper.i("std[0]:" + std[0] + ",std[1]:" + std[1]
								+ ",std[2]:" + std[2] + ",std[3]:" + std[3]);
						// Any of the four block scores below BLOCK_SCORE_MIN (10) rejects the
						// frame even when its quality passed.
						if ((deviceParams.checkFakeFunOn > 0)
								&& (std[0] < BLOCK_SCORE_MIN
										|| std[1] < BLOCK_SCORE_MIN
										|| std[2] < BLOCK_SCORE_MIN || std[3] < BLOCK_SCORE_MIN)) {
							ret = 0;
						}

						// check_quality's 1 equals REAL_FINGER. When fake checking is on, an
						// accepted frame goes to the anti-fake step with flag 1, and the fake LEDs
						// are switched on for the frame taken in state 2.
						if (ret == REAL_FINGER) {
							deviceParams.lastNFIQ = statusvalue;
							if (deviceParams.checkFakeFunOn > 0) {
								ZKFPI_SetGPIO(devIndex, REG_LED,
										OPEN_FAKE_LED);
								SilkidService.silkidAntiFakeSetImage(img_buf,
										CMOS_WIDTH, CMOS_HEIGHT, 1);
							}

							// Smoothing and correction run on the accepted frame before state 2
							// overwrites img_buf.
							SilkidService
									.silkidBayerSmoothWithGreenOnly(
											img_buf,
											CMOS_WIDTH,
											CMOS_HEIGHT);

							nImgLen = CorrectFingerImage(img_buf, DstBuf,
									dst_img_width * dst_img_height,
									dst_img_width, dst_img_height);
							nfpsta = 2;
						} else {
							// A failing frame retries in state 1 until 2000 ms have passed since
							// the finger was seen. Then the LEDs go off, the state returns to 0
							// and the call ends with -20006.
							if (System.currentTimeMillis() - tstart > 2000) {
								nfpsta = 0;
								nImgLen = 0;
								ZKFPI_SetGPIO(devIndex, REG_LED,
										CLOSE_ALL_LED);
							}
						}
						break;
					case 2:
						// Takes a frame under the fake LEDs, restores the main LEDs and passes
						// that frame with flag 0. When this returns a positive value, the status
						// at nAntiFakeLevel becomes FingerFakeStatus, and a further frame that
						// fails check_quality forces FAKE_FINGER.
						if (deviceParams.checkFakeFunOn > 0) {
							ZKFPI_GetImage(devIndex, img_buf, CMOS_HEIGHT
									* CMOS_WIDTH);

							ZKFPI_SetGPIO(devIndex, REG_LED, OPEN_MAIN_LED);

							int retval = SilkidService.silkidAntiFakeSetImage(
									img_buf, CMOS_WIDTH, CMOS_HEIGHT, 0);
							if (retval > 0) {
								int[] tem = new int[1];
								SilkidService.silkidAntiFakeGetStatus(tem,
										nAntiFakeLevel);
								deviceParams.FingerFakeStatus = tem[0];

								// This frame only feeds the quality check; the returned image is
								// still the one already corrected into DstBuf.
								ZKFPI_GetImage(devIndex, img_buf, CMOS_HEIGHT
										* CMOS_WIDTH);

								int quality = SilkidService
										.silkidComputeMainFIQ(img_buf,
												CMOS_WIDTH, CMOS_HEIGHT);// get
								// quality
								int ret2 = check_quality(
										quality,
										(int) (System.currentTimeMillis() - tstart));

								LogHelper.i("check_quality quality 2="
										+ quality + ",ret=" + ret2);

								if (ret2 == FAKE_FINGER) {
									deviceParams.FingerFakeStatus = FAKE_FINGER;
								}
							}
						}

						nfpsta = 3;
						break;
					case 3:
						nfpsta = 0;
						// Copies the corrected image back over the start of img_buf and ends the
						// loop. nImgLen is 0 if correction failed, and the check below turns that
						// into an error.
						System.arraycopy(DstBuf, 0, img_buf, 0, nImgLen);
						ZKFPI_SetGPIO(devIndex, REG_LED, CLOSE_ALL_LED);
						break;
					}
				} while (nfpsta > 0);
			} else // stream mode: capture a frame directly
			{
				// Stream mode takes one frame with no finger detection or quality gating; the
				// quality is only recorded in lastNFIQ.
				ZKFPI_SetGPIO(devIndex, REG_LED, OPEN_MAIN_LED);
				ZKFPI_GetImage(devIndex, img_buf, CMOS_HEIGHT * CMOS_WIDTH);

				int quality = SilkidService.silkidComputeMainFIQ(img_buf,
						CMOS_WIDTH, CMOS_HEIGHT);
				deviceParams.lastNFIQ = quality;

				SilkidService
						.silkidBayerSmoothWithGreenOnly(
								img_buf,
								CMOS_WIDTH,
								CMOS_HEIGHT);

				nImgLen = CorrectFingerImage(img_buf, DstBuf, dst_img_width
						* dst_img_height, dst_img_width, dst_img_height);

				System.arraycopy(DstBuf, 0, img_buf, 0, nImgLen);

			}

			// Both modes end here, and zero corrected bytes fails with -20006.
			if (nImgLen <= 0) {
				throw FingerprintException
						.GetIMAGEFail(-20006);
			}
		} catch (FingerprintException e) {
			// Every FingerprintException raised in this method, including the -20006 above and
			// transport failures, is rethrown as DetIMAGEFail carrying the caught exception's
			// internal error code.
			LogHelper.e("DetectFinger " + devIndex + " failed!Reason: "
					+ e.getMessage()
					+ "Internal error code: " + e.getErrorCode());
			throw FingerprintException.DetIMAGEFail(e.getInternalErrorCode());
		}
	}

}
