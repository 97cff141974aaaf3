/*
 * Drives a USB fingerprint sensor through vendor control transfers and bulk reads, then turns raw
 * 1600×1200 frames into corrected fingerprint images. open() must come first: it initialises the
 * transport, reads calibration blocks from the device EEPROM into the meta parameter objects,
 * builds a native correction handle through SilkidService, programs LEDs and exposure, and starts
 * FingerprintService with a callback. capture() runs DetectFinger, a small state machine that
 * waits for a finger, checks quality, optionally runs a two-frame anti-fake check, and corrects
 * the image into the output size. Device I/O, open, close and destroy synchronise on deviceLock,
 * and DeviceParams holds the shared per-sensor state between these calls.
 */
package com.quanetia.android.biometric.module.fingerprintex;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprintex.exception.FingerprintException;
import com.quanetia.android.biometric.module.fingerprintex.meta.DistortionParams;
import com.quanetia.android.biometric.module.fingerprintex.meta.ExposureParams;
import com.quanetia.android.biometric.module.fingerprintex.meta.FakeDectRectParams;
import com.quanetia.android.biometric.module.fingerprintex.meta.LedParams;
import com.quanetia.android.biometric.module.fingerprintex.meta.PerspAdjustParams;
import com.quanetia.android.biometric.util.SilkidService;
import com.quanetia.zkfinger.FingerprintService;

import java.util.HashMap;
import java.util.Map;

/**
 * Combines the generic BiometricDevice transport with the fingerprint API; every subclass-visible
 * USB helper goes through the inherited transportDevice.
 */
public class FingerprintSensor extends
		BiometricDevice implements FingerprintInterface {
	
	/**
	 * Listener map keys are this prefix plus the sensor index, for example
	 * "key.working.listener.0" for index 0.
	 */
	public static final String KEY_CAPTURE_LISTENER_PREFIX = "key.working.listener.";

	/*
	 * Const define
	 */
	// usb control
	static final int CMD_INIT = 0xE0;
	/**
	 * Vendor request codes sent as the bRequest of control transfers; the image commands are
	 * followed by bulk reads of pixel data.
	 */
	static final int CMD_SET_GPIO = 0xE1;
	static final int CMD_GET_GPIO = 0xE2;
	static final int CMD_SET_CMOS = 0xE3;
	static final int CMD_GET_CMOS = 0xE4;
	static final int CMD_GET_IMAGE = 0xE5;
	static final int CMD_SET_NVM = 0xE6;
	static final int CMD_GET_NVM = 0xE7;
	static final int CMD_DET_IMAGE = 0xEA;
	static final int CMD_CLR_IMAGE = 0xEB;
	static final int CMD_GET_IIC = 0xE9;
	static final int CMD_SET_IIC = 0xE8;
	static final int CMD_CHECK_LIC = 0xF3;

	// gpio
	static final int REG_STATE = 1;
	/**
	 * GPIO register that takes the LED masks CLOSE_ALL_LED, OPEN_MAIN_LED and OPEN_FAKE_LED;
	 * REG_STATE reads zero while no finger is present.
	 */
	static final int REG_LED = 21;
	static final int FAKE_FINGER = 0;
	static final int REAL_FINGER = 1;

	// Cmos
	static final int CMOS_WIDTH = 1600;
	/**
	 * Raw frame size read by each image command, 1600 × 1200 = 1,920,000 bytes at one byte per
	 * pixel.
	 */
	static final int CMOS_HEIGHT = 1200;

	// data buf define
	static final int MAX_DATA_LENGTH = 1024 * 16;

	/**
	 * BLOCK_SCORE_MIN is the lowest score each of the four std values may have before a frame is
	 * rejected in anti-fake mode.
	 */
	static final int SENSOR_PARAM_CODE_IMAGE_ARE = 6;
	static final int BLOCK_SCORE_MIN = 10;

	/**
	 * Only ANTI_FAKE_LEVEL_HIGH and QUALITY_LEVEL_LOW are read in the shown capture path; quality
	 * values below 100 are rejected.
	 */
	static final int ANTI_FAKE_LEVEL_LOW = 0;
	static final int ANTI_FAKE_LEVEL_MID = 1;
	static final int ANTI_FAKE_LEVEL_HIGH = 2;
	static final int QUALITY_LEVEL_LOW = 100;
	static final int QUALITY_LEVEL_MIDDLE = 200;
	static final int QUALITY_LEVEL_HIGH = 300;

	/**
	 * captureMode picks the DetectFinger path: AUTO waits for a finger and checks quality, STREAM
	 * grabs one frame unconditionally.
	 */
	static final int SENSOR_CAPTURE_MODE_AUTO = 0;
	static final int SENSOR_CAPTURE_MODE_STREAM = 1;
	static final int SENSOR_IMAGE_AREA_VALID = 0;
	static final int SENSOR_IMAGE_AREA_FULL = 1;
	static final float SENSOR_BASE_DPI = 500;

	// FLASH ADDR

	static final int SILKID_DISTORTION_PARAM_ADDR = (0 * 30);
	/**
	 * EEPROM layout as read here: distortion bytes 0–29, perspective 38–47, exposure 48–59,
	 * fake-detect rectangle 106–109, LED 112–121.
	 */
	static final int SILKID_DISTORTION_PARAM_LEN = 30;
	static final int SILKID_PERSPECTIVE_PARAM_ADDR = (1 * 38);
	static final int SILKID_PERSPECTIVE_PARAM_LEN = 10;

	static final int SILKID_FAKE_DETECT_RECT_ADDR = 106;
	static final int SILKID_FAKE_DETECT_RECT_LEN = 4;

	static final int SILKID_EXPOSURE_ADDR = 48;
	static final int SILKID_EXPOSURE_LEN = 12;

	static final int SILKID_LED_ADDR = 112;
	static final int SILKID_LED_LEN = 10;

	static final int CLOSE_ALL_LED = 0;
	static final int OPEN_MAIN_LED = 15;
	static final int OPEN_FAKE_LED = 48;

	/**
	 * Control-transfer timeout in milliseconds; bulk image reads use their own 1000 ms timeout.
	 */
	static final int TIME_OUT = 500;
	static final int USB_ENDPOINT_IN = 0x80;
	static final int USB_ENDPOINT_OUT = 0x00;
	static final int USB_RECIP_DEVICE     =    0x00;
    static final int USB_RECIP_INTERFACE  =    0x01;
    static final int USB_RECIP_ENDPOINT   =    0x02;
    static final int USB_RECIP_OTHER      =    0x03;
    static final int USB_TYPE_STANDARD    =    (0x00 << 5);
    static final int USB_TYPE_CLASS       =    (0x01 << 5);
    static final int USB_TYPE_VENDOR      =    (0x02 << 5);
    static final int USB_TYPE_RESERVED    =    (0x03 << 5);
	/**
	 * Vendor type OR direction bit: IN is 0x40 | 0x80 = 0xC0, OUT is 0x40 | 0x00 = 0x40.
	 */
	private static final int REQUEST_TYPE_IN = USB_TYPE_VENDOR
			| USB_ENDPOINT_IN;
	private static final int REQUEST_TYPE_OUT = USB_TYPE_VENDOR
			| USB_ENDPOINT_OUT;

	/**
	 * Mutable per-open state shared by open, capture and the correction helpers; hCorrect is 0
	 * whenever no native correction handle exists, and FingerFakeStatus stays -1 until a capture
	 * sets it.
	 */
	class DeviceParams {
		public long hCorrect = 0;
		public int checkFakeFunOn = 0;
		public int FingerFakeStatus = -1;
		public int captureMode = 0;
		public int imageArea = 0;
		public float dpi = SENSOR_BASE_DPI;
		public int AntiFakeLevel;
		public int bUniform;
		public int correct_quality = 0;
		public int invert = 0;
		public int denoise = 0;
		public int flip = 0;
		public int mirror = 0;
		public byte[] oriBuffer = null;
		public byte[] CorrectUniformBlack = null;
		public int lastNFIQ = 0;

	}

	/**
	 * Registered with FingerprintService in open and removed again in close and destroy.
	 */
	private ZKFPCallBack zkfpCallBack = new ZKFPCallBack(this);

	DistortionParams distortionParams = new DistortionParams();
	PerspAdjustParams perspAdjustParams = new PerspAdjustParams();
	FakeDectRectParams fakeDectRect = new FakeDectRectParams();
	LedParams ledCfg = new LedParams();
	/**
	 * The meta objects are filled from EEPROM by InitCorrectParam and must be valid before
	 * SetLEDParameters, SetExposureParameters or any capture runs.
	 */
	DeviceParams deviceParams = new DeviceParams();
	ExposureParams exposureParams = new ExposureParams();
	/**
	 * Java monitors are reentrant, so open can hold this lock while the ZKFPI_ helpers lock it
	 * again.
	 */
	protected Object deviceLock = new Object();

	private int imageWidth = 0;
	private int imageHeight = 0;
	private int lastTempLen = 0;
	/**
	 * Plain HashMap; setFingerprintCaptureListener writes it without taking deviceLock.
	 */
	private Map<String, FingerprintCaptureListener> fingerprintCaptureListenerList = new HashMap<String, FingerprintCaptureListener>();

	public FingerprintSensor(Context context, TransportType transportType,
			Map<String, Object> params) {
		super(context, transportType, params);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getFakeStatus() {
		return deviceParams.FingerFakeStatus;
	}

	public int getLastTempLen() {
		return lastTempLen;
	}

	public void setFakeFunOn(int fakeFunOn) {
		deviceParams.checkFakeFunOn = fakeFunOn;
	}

	public int getFakeFunOn() {
		return deviceParams.checkFakeFunOn;
	}

	protected void setLastTempLen(int lastTempLen) {
		this.lastTempLen = lastTempLen;
	}

	public Map<String, FingerprintCaptureListener> getFingerprintCaptureListenerList() {
		return fingerprintCaptureListenerList;
	}

	/**
	 * Open order matters: the device is told CMD_INIT and given 100 ms before its EEPROM is read,
	 * and the image size is taken from distortionParams only after InitCorrectParam has stripped
	 * the flag bits from the width. Each failure after the transport opens closes it again, and
	 * failures after the correction handle exists also free that handle.
	 */
	@Override
	public void open(int index) throws FingerprintException {
		synchronized (deviceLock) {

			try {
				transportDevice.init();
				transportDevice.open(index);

				try {
					// A failed init command closes the device and is reported as an open failure
					// with the transport's internal code.
					transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_INIT, 0, 0, null, 0, TIME_OUT);
				} catch (BiometricTransportException e) {
					transportDevice.close(index);
					throw FingerprintException.openFingerprintSensorFailed(e.getInternalErrorCode());
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// InitCorrectParam returns 1 only when all four EEPROM blocks were read and passed
				// their checksums and the native target size was accepted.
				if (1 != InitCorrectParam(index)) {
					transportDevice.close(index);
					throw FingerprintException.SetCorrectParamsFail(0);
				}

				// Writes 0x8001 to GPIO 6 and 7; on failure the correction handle is freed before
				// the device is closed.
				try {
					ZKFPI_SetGPIO(index, 6, 0x8001);
					ZKFPI_SetGPIO(index, 7, 0x8001);
				} catch (FingerprintException e) {
					FreeCorrectParam();
					transportDevice.close(index);
					throw e;
				}

				// Resets to auto capture on the valid area at base DPI each time the sensor opens.
				deviceParams.captureMode = SENSOR_CAPTURE_MODE_AUTO;
				deviceParams.imageArea = SENSOR_IMAGE_AREA_VALID;
				deviceParams.dpi = SENSOR_BASE_DPI;

				SetLEDParameters(index);
				SetExposureParameters(index);

				// These become the output size used by capture and by the getters, so they are
				// zero until open succeeds.
				imageWidth = distortionParams.getDstWidth();
				imageHeight = distortionParams.getDstHeight();

				FingerprintService.SetCallBack(zkfpCallBack);
				int nRet[] = new int[1];
				nRet[0] = 0;
				// init reports failure by a nonzero return; any nonzero value tears down the
				// correction handle and transport.
				nRet[0] = FingerprintService.init(nRet);
				if (0 != nRet[0]) {
					{
						LogHelper.e("Init zkfinger10 fail");
						FreeCorrectParam();
						transportDevice.close(index);
						throw FingerprintException.initFpServiceFailed(nRet[0]);
					}
				}

				// Both buffers are sized from the EEPROM original width and height; capture passes
				// oriBuffer to DetectFinger as its working frame.
				deviceParams.oriBuffer = new byte[distortionParams.getOrgWidth()
						* distortionParams.getOrgHeight()];
				deviceParams.CorrectUniformBlack = new byte[distortionParams
						.getOrgWidth() * distortionParams.getOrgHeight()];

			} catch (BiometricTransportException e) {
				LogHelper.e("Open fingerprint sensor " + index
						+ " failed!" + "Reason: " + e.getMessage()
						+ "Internal error code: " + e.getErrorCode());

				throw FingerprintException.openFingerprintSensorFailed(e
						.getInternalErrorCode());
			}
		}

	}

	/**
	 * Releases the transport before the correction handle and service; a transport error is
	 * rethrown before FreeCorrectParam or the service close runs.
	 */
	@Override
	public void close(int index) throws FingerprintException {
		synchronized (deviceLock) {
			try {
				transportDevice.close(index);
				transportDevice.free(index);

				// FreeCorrectParam returns at once when hCorrect is already 0, so calling close
				// and then destroy frees the native handle once.
				FreeCorrectParam();
				FingerprintService.ResetCallBack(zkfpCallBack);
				FingerprintService.close();
			} catch (BiometricTransportException e) {
				LogHelper.e("Close fingerprint sensor " + index
								+ " failed!" + "Reason: " + e.getMessage()
								+ "Internal error code: " + e.getErrorCode());
				throw FingerprintException.closeFingerprintSensorFailed(e
						.getInternalErrorCode());
			}
		}
	}

	/**
	 * A second listener for the same index replaces the first because the key is only prefix plus
	 * index.
	 */
	@Override
	public void setFingerprintCaptureListener(int index,
			FingerprintCaptureListener listener) {
		fingerprintCaptureListenerList.put(KEY_CAPTURE_LISTENER_PREFIX
				+ index, listener);

	}

	/**
	 * Rejects the start unless 0 ≤ index < number of registered listeners; with listeners for 0
	 * and 1 the size is 2, so index 2 throws startCaptureThreadFailed.
	 */
	@Override
	public void startCapture(int index) throws FingerprintException {
		synchronized (deviceLock) {
			if (index >= 0 && fingerprintCaptureListenerList.size() > 0
					&& index < fingerprintCaptureListenerList.size()) {

				FingerprintCaptureThreadPool.start(this, index);
				LogHelper.d("Start fingerprint capture thread " + index + " OK");
			} else {
				LogHelper.e("Start fingerprint capture thread failed!");
				throw FingerprintException.startCaptureThreadFailed();
			}
		}
	}

	/**
	 * Tears down without throwing: native correction, service callback and service, the capture
	 * thread pool, then the transport.
	 */
	@Override
	public void destroy() {
		synchronized (deviceLock) {
			FreeCorrectParam();
			FingerprintService.ResetCallBack(zkfpCallBack);
			FingerprintService.close();
			FingerprintCaptureThreadPool.destroy();
			transportDevice.destroy();
		}

	}

	/**
	 * Applies the same index-versus-listener-count rule as startCapture before cancelling that
	 * index's thread.
	 */
	@Override
	public void stopCapture(int index) throws FingerprintException {
		synchronized (deviceLock) {
			if (index >= 0 && fingerprintCaptureListenerList.size() > 0
					&& index < fingerprintCaptureListenerList.size()) {

				FingerprintCaptureThreadPool.cancel(this, index);
			} else {
				LogHelper.e("Stop fingerprint capture thread failed!");
				throw FingerprintException.stopCaptureThreadFailed();
			}
		}
	}

	/**
	 * fpImg must hold at least imageWidth × imageHeight bytes; any failure inside DetectFinger
	 * arrives here already wrapped as a DetIMAGE failure.
	 */
	public void capture(int index, byte[] fpImg) throws FingerprintException {

		try {
			DetectFinger(index, deviceParams.oriBuffer, imageWidth, imageHeight, deviceParams.captureMode);
			// DetectFinger leaves the corrected image at the start of oriBuffer, so only the first
			// width × height bytes are copied.
			System.arraycopy(deviceParams.oriBuffer, 0, fpImg, 0, imageWidth
					* imageHeight);
		} catch (FingerprintException e) {
			throw e;
		}
	}

	/**
	 * Reads one byte from GPIO register addr into value[0] by an IN vendor request.
	 */
	private void ZKFPI_GetGPIO(int index, byte addr, byte[] value)
			throws FingerprintException {
		synchronized (deviceLock) {

			try {
				transportDevice.controlEx(index, REQUEST_TYPE_IN, CMD_GET_GPIO, 0, addr, value, 1, TIME_OUT);
			} catch (BiometricTransportException e) {
				LogHelper.e("Get GPIO " + index + " failed!" + "Reason: "
						+ e.getMessage() + "Internal error code: "
						+ e.getErrorCode());
				throw FingerprintException.GetGPIOFail(e.getInternalErrorCode());
			}
		}

	}

	/**
	 * Answers the service callback's sensor check: the four key bytes are packed big-endian into
	 * an int, then XORed with the bitwise complement of checkCode × 100.
	 */
	protected int ZKFPI_CheckSensor(int index, int checkCode) {
		int key_32;
		// sensor check key
		byte[] key = { 0x00, 0x00, 0x00, 0x00 };
		// The bytes are sign-extended before shifting, so a key byte at or above 0x80 would fill
		// the higher bits with ones.
		key_32 = ((key[0] << 24) | (key[1] << 16) | (key[2] << 8) | key[3]);
		key_32 = key_32 ^ (~(checkCode * 100));

		return key_32;
	}

	/**
	 * Writes one camera register (offset) with value; unlike the GPIO helpers it logs transport
	 * errors and returns without throwing.
	 */
	private void ZKFPI_WriteCamera(int index, int offset, int value) {
		synchronized (deviceLock) {

			try {
				transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_SET_CMOS,
						value, offset, null, 0, TIME_OUT);
			} catch (BiometricTransportException e) {
				LogHelper.e("Set GPIO " + index + " failed!" + "Reason: "
						+ e.getMessage() + "Internal error code: "
						+ e.getErrorCode());
			}
		}

	}

	/**
	 * GPIO writes carry the value in wValue and the register address in wIndex, with no data
	 * stage.
	 */
	private void ZKFPI_SetGPIO(int index, int addr, int value) throws FingerprintException {
		synchronized (deviceLock) {

			try {
				transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_SET_GPIO, value, addr, null, 0, TIME_OUT);
			} catch (BiometricTransportException e) {
				LogHelper.e("Set GPIO " + index + " failed!" + "Reason: "
								+ e.getMessage() + "Internal error code: "
								+ e.getErrorCode());
				throw FingerprintException.SetGPIOFail(e.getInternalErrorCode());
			}
		}

	}

	/**
	 * Reads one EEPROM byte; addr is a byte, so addresses above 127 would arrive negative.
	 */
	private void ZKFPI_ReadEeprom(int index, byte addr, byte[] value) throws FingerprintException {
		synchronized (deviceLock) {

			try {
				transportDevice.controlEx(index, REQUEST_TYPE_IN, CMD_GET_NVM, 0, addr, value, 1, TIME_OUT);

			} catch (BiometricTransportException e) {
				LogHelper.e("read eepron " + index + " failed!" + "Reason: "
						+ e.getMessage() + "Internal error code: "
						+ e.getErrorCode());
				throw FingerprintException.ReadEepromFail(e.getInternalErrorCode());
			}
		}
	}

	/**
	 * Sends CMD_GET_IMAGE and then bulk-reads size bytes into buffer in chunks of at most
	 * MAX_DATA_LENGTH; a full frame of 1,920,000 bytes takes 117 chunks of 16384 plus one of 3072.
	 */
	private void ZKFPI_GetImage(int index, byte[] buffer, int size) throws FingerprintException {
		synchronized (deviceLock) {
			try {
				transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_GET_IMAGE, 0, 0, null, 0, TIME_OUT);

				// The staging packet is reused for every chunk, and each read result is appended
				// at readSize so partial reads still fill buffer in order.
				byte[] bufPacket = new byte[MAX_DATA_LENGTH];
				int readSize = 0;
				while (readSize < size) {
					int len;
					if ((size - readSize) > MAX_DATA_LENGTH) {
						len = MAX_DATA_LENGTH;
					} else {
						len = size - readSize;
					}
					int nRet = transportDevice.read(index, bufPacket, len, 1000);
					// A zero or negative read ends the loop early rather than retrying; the
					// shortfall check below then turns it into an error.
					if (nRet <= 0) {
						break;
					}
					System.arraycopy(bufPacket, 0, buffer, readSize, nRet);
					readSize += nRet;
				}

				// A short frame is reported as DetIMAGEFail(-20009), the same code ZKFPI_DetImage
				// uses for a short read.
				if (readSize < size) {
					LogHelper.e("Get Image eepron " + index + " failed!"
							+ "Reason: Read Failed");
					throw FingerprintException.DetIMAGEFail(-20009);
				}
				LogHelper.i("ZKFPI_GetImage readsize =" + readSize);

			} catch (BiometricTransportException e) {
				LogHelper.e("Get Image eepron " + index + " failed!"
						+ "Reason: " + e.getMessage() + "Internal error code: "
						+ e.getErrorCode());
				throw FingerprintException.GetIMAGEFail(e.getInternalErrorCode());
			}
		}

	}

	/**
	 * Like ZKFPI_GetImage, but first asks the device for a one-byte detection status and reads the
	 * frame only when that status equals REAL_FINGER.
	 */
	private void ZKFPI_DetImage(int index, byte[] buffer, int size) throws FingerprintException {
		synchronized (deviceLock) {
			try {
				byte[] status = new byte[1];
				transportDevice.controlEx(index, REQUEST_TYPE_IN, CMD_DET_IMAGE, 0,
						0, status, 1, TIME_OUT);

				// Any other status, including FAKE_FINGER, throws DetIMAGEFail(-20007) before any
				// pixel data is read.
				if (REAL_FINGER != status[0]) {
					LogHelper.e("Det Image eepron " + index + " failed!"
							+ "Reason: Status =" + status[0]);
					throw FingerprintException.DetIMAGEFail(-20007);
				}

				byte[] bufPacket = new byte[MAX_DATA_LENGTH];
				int readSize = 0;
				while (readSize < size) {
					int len;
					if ((size - readSize) > MAX_DATA_LENGTH) {
						len = MAX_DATA_LENGTH;
					} else {
						len = size - readSize;
					}
					int nRet = transportDevice.read(index, bufPacket, len, 1000);
					if (nRet <= 0) {
						break;
					}
					System.arraycopy(bufPacket, 0, buffer, readSize, nRet);
					readSize += nRet;
				}

				if (readSize < size) {
					LogHelper.e("Det Image eepron " + index + " failed!"
							+ "Reason: Read Failed");
					throw FingerprintException.DetIMAGEFail(-20009);
				}
				LogHelper.i("ZKFPI_DetImage readsize =" + readSize);

			} catch (BiometricTransportException e) {
				LogHelper.e("Det Image eepron " + index + " failed!"
						+ "Reason: " + e.getMessage() + "Internal error code: "
						+ e.getErrorCode());
				throw FingerprintException.DetIMAGEFail(e.getInternalErrorCode());
			}
		}

	}

	/**
	 * Reads size bytes one control transfer at a time starting at addr; the 10-byte LED block, for
	 * example, reads addresses 112 to 121.
	 */
	private void ReadEEPROM(int index, int addr, int size, byte[] buf) throws FingerprintException {
		try {
			byte[] value = new byte[1];
			for (int i = 0; i < size; i++) {
				// addr + i is cast to byte, which is exact for every block here since the highest
				// address read is 121.
				ZKFPI_ReadEeprom(index, (byte) (addr + i), value);
				buf[i] = value[0];
			}
		} catch (FingerprintException e) {
			LogHelper.e("ReadEEPROM FAIL");
			throw e;
		}
	}

	/**
	 * Returns 1 only when both the distortion and perspective blocks read fully and pass their
	 * checksums; flag bits are moved out of the distortion width only after its checksum passes.
	 */
	private int GetDistortionParam(int index) {
		byte bufDistor[] = new byte[SILKID_DISTORTION_PARAM_LEN];

		try {
			ReadEEPROM(index, SILKID_DISTORTION_PARAM_ADDR,
					SILKID_DISTORTION_PARAM_LEN, bufDistor);
		} catch (FingerprintException e) {
			return 0;
		}

		distortionParams.unPacket(bufDistor);

		// The checksum is tested on the unpacked values, before the width is masked, so it covers
		// the flag bits too.
		if (!distortionParams.checkDataSum())
			return 0;

		// The top four bits of the stored width carry flags; for a stored width of 0x9190 this
		// yields invert 1, denoise 0, flip 0, mirror 1.
		deviceParams.invert = (distortionParams.getDstWidth() & 0x1000) >> 12;
		deviceParams.denoise = (distortionParams.getDstWidth() & 0x2000) >> 13;
		deviceParams.flip = (distortionParams.getDstWidth() & 0x4000) >> 14;
		deviceParams.mirror = (distortionParams.getDstWidth() & 0x8000) >> 15;

		// Keeps only the low 12 bits as the real width, so 0x9190 becomes 0x190 = 400 pixels.
		distortionParams.setDstWidth(distortionParams.getDstWidth() & 0xFFF);

		byte bufAdjust[] = new byte[SILKID_PERSPECTIVE_PARAM_LEN];
		try {
			ReadEEPROM(index, SILKID_PERSPECTIVE_PARAM_ADDR,
					SILKID_PERSPECTIVE_PARAM_LEN, bufAdjust);
		} catch (FingerprintException e) {
			return 0;
		}
		perspAdjustParams.unPacket(bufAdjust);

		// A perspective checksum failure still leaves distortionParams unpacked and its flags
		// already copied into deviceParams.
		if (!perspAdjustParams.checkDataSum())
			return 0;

		return 1;
	}

	/**
	 * The rectangle block has no checksum test here; a full read is enough to return 1.
	 */
	private int GetFakeDetectRectInfo(int index) {
		byte buf[] = new byte[SILKID_FAKE_DETECT_RECT_LEN];
		try {
			ReadEEPROM(index, SILKID_FAKE_DETECT_RECT_ADDR,
					SILKID_FAKE_DETECT_RECT_LEN, buf);
		} catch (FingerprintException e) {
			return 0;
		}
		fakeDectRect.unPacket(buf);
		return 1;
	}

	/**
	 * Returns 0 on a read failure or a checksum mismatch, which makes InitCorrectParam and so open
	 * fail.
	 */
	private int GetLEDParameters(int index) {
		byte buf[] = new byte[SILKID_LED_LEN];
		try {
			ReadEEPROM(index, SILKID_LED_ADDR, SILKID_LED_LEN, buf);
		} catch (FingerprintException e) {
			return 0;
		}
		ledCfg.unPacket(buf);

		if (!ledCfg.checkDataSum()) {
			return 0;
		}
		return 1;
	}

	/**
	 * Each LED channel is programmed only when its configured level is positive; GPIO addresses 0
	 * to 5 map to main1, main2, side1, side2, anti1 and anti2. Transport errors are swallowed and
	 * the method always returns 1.
	 */
	private int SetLEDParameters(int index) throws FingerprintException {
		try {
			if (ledCfg.getMain1LED() > 0) {
				// The level goes in the high byte and 1 in the low byte, so a level of 3 writes (3
				// << 8) + 1 = 0x301.
				ZKFPI_SetGPIO(index, 0, (ledCfg.getMain1LED() << 8) + 1);
			}
			if (ledCfg.getMain2LED() > 0) {
				ZKFPI_SetGPIO(index, 1, (ledCfg.getMain2LED() << 8) + 1);
			}
			if (ledCfg.getSide1LED() > 0) {
				ZKFPI_SetGPIO(index, 2, (ledCfg.getSide1LED() << 8) + 1);
			}
			if (ledCfg.getSide2LED() > 0) {
				ZKFPI_SetGPIO(index, 3, (ledCfg.getSide2LED() << 8) + 1);
			}

			if (ledCfg.getAnti1LED() > 0) {
				ZKFPI_SetGPIO(index, 4, (ledCfg.getAnti1LED() << 8) + 1);
			}

			if (ledCfg.getAnti2LED() > 0) {
				ZKFPI_SetGPIO(index, 5, (ledCfg.getAnti2LED() << 8) + 1);
			}
		} catch (FingerprintException e) {
			// LED setup failures are ignored
		}

		return 1;
	}

	/**
	 * Exposure values feed SetExposureParameters; a read or checksum failure returns 0 and aborts
	 * open through InitCorrectParam.
	 */
	private int GetExposureParameters(int index) {
		byte buf[] = new byte[SILKID_EXPOSURE_LEN];
		try {
			ReadEEPROM(index, SILKID_EXPOSURE_ADDR, SILKID_EXPOSURE_LEN, buf);
		} catch (FingerprintException e) {
			return 0;
		}

		exposureParams.unPacket(buf);

		if (!exposureParams.checkDataSum()) {
			return 0;
		}
		return 1;
	}

	/**
	 * Each colour gain is written to a pair of camera registers only when it is positive, then the
	 * exposure is split across two registers.
	 */
	private int SetExposureParameters(int index) {

		// Only the low 16 bits of the stored exposure are used.
		int exposure = exposureParams.getSensorExposure() & 0xFFFF;
		if (exposureParams.getSensorRedGain() > 0) {
			ZKFPI_WriteCamera(index, (byte) 0xA5,
					(byte) (exposureParams.getSensorRedGain() & 0xFF));
			ZKFPI_WriteCamera(index, (byte) 0xA6,
					(byte) (exposureParams.getSensorRedGain() & 0xFF));
		}

		if (exposureParams.getSensorGreenGain1() > 0) {
			ZKFPI_WriteCamera(index, (byte) 0xA3,
					(byte) (exposureParams.getSensorGreenGain1() & 0xFF));
			ZKFPI_WriteCamera(index, (byte) 0xA4,
					(byte) (exposureParams.getSensorGreenGain1() & 0xFF));
		}

		if (exposureParams.getSensorGreenGain2() > 0) {
			ZKFPI_WriteCamera(index, (byte) 0xA9,
					(byte) (exposureParams.getSensorGreenGain2() & 0xFF));
			ZKFPI_WriteCamera(index, (byte) 0xAA,
					(byte) (exposureParams.getSensorGreenGain2() & 0xFF));
		}

		if (exposureParams.getSensorBlueGain() > 0) {
			ZKFPI_WriteCamera(index, (byte) 0xA7,
					(byte) (exposureParams.getSensorBlueGain() & 0xFF));
			ZKFPI_WriteCamera(index, (byte) 0xA8,
					(byte) (exposureParams.getSensorBlueGain() & 0xFF));
		}

		// High byte goes to register 0x03 and low byte to 0x04; an exposure of 0x1234 writes 0x12
		// then 0x34.
		if (exposure > 0) {
			ZKFPI_WriteCamera(index, 0x03,
					(byte) ((exposure >> 8) & 0xFF));
			ZKFPI_WriteCamera(index, 0x04, (byte) (exposure & 0xFF));
		}
		return 1;
	}

	/**
	 * Reads every EEPROM block in a fixed order and stops at the first failure, then creates and
	 * configures the native correction handle from those values. Returns 1 only when sizeTarget
	 * returns 0.
	 */
	private int InitCorrectParam(int index) {
		if (GetDistortionParam(index) < 1) {
			LogHelper.e("GetDistortionParam fail");
			return 0;
		}

		if (GetFakeDetectRectInfo(index) < 1) {
			LogHelper.e("GetFakeDetectRectInfo fail");
			return 0;
		}

		if (GetExposureParameters(index) < 1) {
			LogHelper.e("GetExposureParameters fail");
			return 0;
		}

		if (GetLEDParameters(index) < 1) {
			LogHelper.e("GetLEDParameters fail");
			return 0;
		}

		// Anti-fake state is set up before the correction handle so FreeCorrectParam can release
		// both together.
		SilkidService.silkidAntiFakeInit(
				fakeDectRect.getStripe_Reference_Point_X(),
				fakeDectRect.getStripe_Reference_Point_Y());

		// A zero handle from correctInit would make FreeCorrectParam and UpdateTargetSize treat
		// the handle as absent.
		deviceParams.hCorrect = SilkidService.correctInit();

		SilkidService.correctQuality(deviceParams.hCorrect,
				deviceParams.correct_quality);
		SilkidService.correctPerspective(deviceParams.hCorrect,
				perspAdjustParams.getLeft(), perspAdjustParams.getTop(),
				perspAdjustParams.getRight(), perspAdjustParams.getBottom());

		SilkidService.correctOption(deviceParams.hCorrect, 1,
				deviceParams.denoise, 1, 0, 0, 0);
		SilkidService.correctSizeorigin(deviceParams.hCorrect,
				distortionParams.getOrgWidth(), distortionParams.getOrgHeight());
		SilkidService.correctGrid(deviceParams.hCorrect,
				distortionParams.getLeftTopX(), distortionParams.getLeftTopY(),
				distortionParams.getRightTopX(),
				distortionParams.getRightTopY(),
				distortionParams.getLeftBottomX(),
				distortionParams.getLeftBottomY(),
				distortionParams.getRightBottomX(),
				distortionParams.getRightBottomY());

		// Sets the corrected output size to the masked EEPROM width and height, the same values
		// open later copies into imageWidth and imageHeight.
		int ret = SilkidService.sizeTarget(deviceParams.hCorrect,
				distortionParams.getDstWidth(), distortionParams.getDstHeight());
		return (ret == 0 ? 1 : 0);
	}

	/**
	 * Returns 0 without calling native code when no handle exists, otherwise the correctFree
	 * result, and clears hCorrect so a second call is a no-op.
	 */
	private int FreeCorrectParam() {
		if (deviceParams.hCorrect == 0)
			return 0;
		int ret = SilkidService.correctFree(deviceParams.hCorrect);
		SilkidService.silkidAntiFakeFree();
		deviceParams.hCorrect = 0;
		return ret;
	}

	/**
	 * Reapplies the distortion target size to the existing handle; returns 1 on success and 0 when
	 * sizeTarget fails or there is no handle.
	 */
	private int UpdateTargetSize() {
		int ret = -1;
		if (deviceParams.hCorrect != 0) {
			ret = SilkidService.sizeTarget(deviceParams.hCorrect,
					distortionParams.getDstWidth(),
					distortionParams.getDstHeight());
		}
		return (ret == 0 ? 1 : 0);
	}

	/**
	 * Returns outWidth × outHeight when correction succeeds and 0 otherwise, including when
	 * outImgLen is smaller than the requested size; DetectFinger treats 0 as no image.
	 */
	private int CorrectFingerImage(byte[] imageBuf, byte[] outImage,
			int outImgLen, int outWidth, int outHeight) {
		int len = 0;

		if (outImgLen >= outWidth * outHeight) {
			// Uniform correction against CorrectUniformBlack runs before the main correction only
			// when bUniform is 1.
			if (deviceParams.bUniform == 1) {
				SilkidService.correctUniform(deviceParams.hCorrect,
						deviceParams.CorrectUniformBlack, null);
			}

			int ret = SilkidService.correctImage(deviceParams.hCorrect,
					imageBuf, outImage);
			if (ret >= 0) {
				len = outWidth * outHeight;
			}
		}
		return len;
	}

	/**
	 * Returns 1 for any value of at least QUALITY_LEVEL_LOW (100) and 0 below it; tick does not
	 * affect the result.
	 */
	private int check_quality(int value, int tick) {
		int ret = 0;
		if (value >= QUALITY_LEVEL_HIGH) {
			ret = 1;
		} else if (value >= QUALITY_LEVEL_MIDDLE) {
			ret = 1;
		} else if (value >= QUALITY_LEVEL_LOW) {
			ret = 1;
		}

		return ret;
	}

	/**
	 * Captures into imageBuf and leaves the corrected outWidth × outHeight image at its start,
	 * throwing a DetIMAGE failure when no image results. In auto mode the loop walks states 0 to 3
	 * and ends when the state returns to 0; in stream mode it runs one pass.
	 */
	private void DetectFinger(int index, byte[] imageBuf, int outWidth,
			int outHeight, int captureMode) throws FingerprintException {
		int imgLen = 0;
		int quality = 0;
		int ret = 0;
		int fpsta = 0;
		try {
			byte[] status = new byte[1];
			status[0] = 0x00;
			int antiFakeLevel = ANTI_FAKE_LEVEL_HIGH;
			int std[] = new int[4];

			long tStart = 0;
			// Corrected output is built in this separate buffer because imageBuf is reused for
			// later raw frames during the anti-fake step.
			byte[] dstBuf = new byte[outWidth * outHeight];

			// An out-of-range AntiFakeLevel falls back to high; the default field value 0 selects
			// low.
			if (deviceParams.AntiFakeLevel >= 0
					&& deviceParams.AntiFakeLevel <= ANTI_FAKE_LEVEL_HIGH)
				antiFakeLevel = deviceParams.AntiFakeLevel;

			// The loop continues while fpsta > 0, so any path that sets the state back to 0 ends
			// the call.
			do {
				if (captureMode == SENSOR_CAPTURE_MODE_AUTO) {
					switch (fpsta) {
					// State 0 waits for a finger: a zero REG_STATE byte leaves imgLen 0 and the
					// state 0, so the loop exits and the call throws -20006 rather than polling.
					case 0:
						ZKFPI_GetGPIO(index, (byte) REG_STATE, status);
						if (status[0] == 0) {
							imgLen = 0;
							fpsta = 0;
							break;
						}

						// The main LED is lit and given 10 ms before the first frame; the fake
						// status is reset and the 2000 ms quality window starts.
						ZKFPI_SetGPIO(index, REG_LED, OPEN_MAIN_LED);
						try {
							Thread.currentThread().sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						fpsta = 1;
						deviceParams.FingerFakeStatus = FAKE_FINGER;
						tStart = System.currentTimeMillis();

						break;
					// State 1 grabs a raw frame and accepts it only if quality is at least 100
					// and, with anti-fake on, all four std scores are at least 10.
					case 1:
						ZKFPI_GetImage(index, imageBuf, CMOS_HEIGHT
								* CMOS_WIDTH);
						if (deviceParams.checkFakeFunOn > 0) {
							SilkidService.silkidComputeMainFIQEx(
									deviceParams.hCorrect, imageBuf,
									distortionParams.getOrgWidth(),
									distortionParams.getOrgHeight(),
									distortionParams.getDstWidth(),
									distortionParams.getDstHeight(), std);
						}

						quality = SilkidService.silkidComputeMainFIQ(imageBuf,
								CMOS_WIDTH, CMOS_HEIGHT);
						ret = check_quality(quality,
								(int) (System.currentTimeMillis() - tStart));
						LogHelper.i("check_quality " + "quality=" + quality + ",ret=" + ret);
						LogHelper.i("std[0]:" + std[0] + ",std[1]:" + std[1] + ",std[2]:" + std[2] + ",std[3]:" + std[3]);

						// A rejected frame stays in state 1 and is retried; after more than 2000
						// ms the LEDs are turned off and state 0 ends the loop with no image.
						if ((deviceParams.checkFakeFunOn > 0 && !(std[0] >= BLOCK_SCORE_MIN
								&& std[1] >= BLOCK_SCORE_MIN
								&& std[2] >= BLOCK_SCORE_MIN && std[3] >= BLOCK_SCORE_MIN))
								|| ret != 1) {
							if ((int) (System.currentTimeMillis() - tStart) > 2000) {
								fpsta = 0;
								imgLen = 0;

								ZKFPI_SetGPIO(index, REG_LED,
										CLOSE_ALL_LED);
							}
							break;
						}

						// lastNFIQ records the quality of the frame that was accepted and
						// corrected.
						deviceParams.lastNFIQ = quality;
						// With anti-fake on, the fake LED is lit for the next frame and the
						// current frame is handed over with flag 1 before smoothing alters it.
						if (deviceParams.checkFakeFunOn > 0) {
							ZKFPI_SetGPIO(index, REG_LED,
									OPEN_FAKE_LED);
							SilkidService.silkidAntiFakeSetImage(imageBuf,
									CMOS_WIDTH, CMOS_HEIGHT, 1);
						}

						// Smoothing runs in place on the raw frame before correction writes the
						// result into dstBuf.
						SilkidService
								.silkidBayerSmoothWithGreenOnly(imageBuf, CMOS_WIDTH, CMOS_HEIGHT);
						imgLen = CorrectFingerImage(imageBuf, dstBuf,
								outWidth * outHeight, outWidth, outHeight);
						fpsta = 2;
						break;
					// State 2 is the anti-fake pass: a frame taken under the fake LED is fed with
					// flag 0, and only a positive return queries the status at antiFakeLevel.
					case 2:
						if (deviceParams.checkFakeFunOn > 0) {
							ZKFPI_GetImage(index, imageBuf, CMOS_HEIGHT
									* CMOS_WIDTH);
							ZKFPI_SetGPIO(index, REG_LED, OPEN_MAIN_LED);
							ret = SilkidService.silkidAntiFakeSetImage(
									imageBuf, CMOS_WIDTH, CMOS_HEIGHT, 0);
							if (ret > 0) {
								int[] temp = new int[1];
								ret = SilkidService.silkidAntiFakeGetStatus(
										temp, antiFakeLevel);
								deviceParams.FingerFakeStatus = temp[0];

								// A further frame is taken under the main LED and its quality
								// checked; quality below 100 forces FingerFakeStatus back to
								// FAKE_FINGER.
								ZKFPI_GetImage(index, imageBuf,
										(CMOS_HEIGHT * CMOS_WIDTH));

								quality = SilkidService.silkidComputeMainFIQ(
										imageBuf, CMOS_WIDTH, CMOS_HEIGHT);
								ret = check_quality(
										quality,
										(int) (System.currentTimeMillis() - tStart));
								LogHelper.i("check_quality " + "quality 2="
										+ quality + ",ret=" + ret);
								if (ret == 0) {
									deviceParams.FingerFakeStatus = FAKE_FINGER;
								}
							}
						}
						fpsta = 3;
						break;
					// State 3 publishes the corrected image into imageBuf, turns the LEDs off and
					// returns to state 0, which ends the loop.
					case 3:
						fpsta = 0;
						System.arraycopy(dstBuf, 0, imageBuf, 0, imgLen);
						ZKFPI_SetGPIO(index, REG_LED, CLOSE_ALL_LED);
						break;
					}
				} else {
					// Stream mode skips finger detection and quality gating: one frame is read,
					// scored, smoothed and corrected, and the main LED is left on.
					fpsta = 0;
					ZKFPI_SetGPIO(index, REG_LED, OPEN_MAIN_LED);
					ZKFPI_GetImage(index, imageBuf, CMOS_HEIGHT * CMOS_WIDTH);
					quality = SilkidService.silkidComputeMainFIQ(imageBuf,
							CMOS_WIDTH, CMOS_HEIGHT);
					deviceParams.lastNFIQ = quality;

					SilkidService
							.silkidBayerSmoothWithGreenOnly(imageBuf, CMOS_WIDTH, CMOS_HEIGHT);

					imgLen = CorrectFingerImage(imageBuf, dstBuf, outWidth
							* outHeight, outWidth, outHeight);

					System.arraycopy(dstBuf, 0, imageBuf, 0, imgLen);
				}
			} while (fpsta > 0);

			// imgLen is 0 when no finger was found, the quality window ran out, or correction
			// failed.
			if (imgLen <= 0) {
				throw FingerprintException.GetIMAGEFail(-20006);
			}
		} catch (FingerprintException e) {
			LogHelper.e("DetectFinger " + index + " failed!" + "Reason: "
					+ e.getMessage() + "Internal error code: "
					+ e.getErrorCode());
			// Every failure here, including GPIO and image errors, is rethrown as DetIMAGEFail
			// with the original internal code.
			throw FingerprintException.DetIMAGEFail(e.getInternalErrorCode());
		}
	}

	/**
	 * Bridges FingerprintService callbacks to this sensor; it is registered in open and reset in
	 * close and destroy.
	 */
	class ZKFPCallBack implements FingerprintService.CBInterface {
		FingerprintSensor fingerVeinSensor = null;

		ZKFPCallBack(FingerprintSensor fingerVeinSensor) {
			this.fingerVeinSensor = fingerVeinSensor;
		}

		@Override
		public int CheckSensor(int flag) {
			LogHelper.d("ZKFPCallBack checksensor, code=" + flag);

			// Always checks against sensor index 0, whatever sensor index was opened.
			return fingerVeinSensor.ZKFPI_CheckSensor(0, flag);
		}
	};
}
