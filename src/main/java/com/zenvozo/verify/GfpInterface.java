/*
 * Turns app-level fingerprint requests into command frames for a fingerprint device, and passes
 * template generation and matching to a local algorithm object. The constructor creates the
 * GfpAlgorithmApp that holds the Bluetooth adapter, the Bluetooth service and the UART interface,
 * and every method reads its state. Each fpi command goes over Bluetooth when the adapter is
 * non-null and only if the service state equals STATE_CONNECTED; when the adapter is null it goes
 * through gfpFtdiSend instead. The fpi commands return nothing, while the sys matching and
 * template methods return their results directly.
 */
package com.zenvozo.verify;

import android.content.Context;
import android.os.Handler;

public class GfpInterface  {

    /**
     * Sensor type codes; sysGetBmpHeader takes a sensor type as an int and hands it unchanged to
     * FPGetBmpHeader.
     */
    public static final int SENSOR_FPC1011        = 0x00;
    public static final int SENSOR_TCS1           = 0x01;
    public static final int SENSOR_TCS2           = 0x02;
    public static final int SENSOR_FPC1020        = 0x03;

    /**
     * Compared with mBtService.mState in every Bluetooth path, so it must equal the service's own
     * connected state value.
     */
    public static final int STATE_CONNECTED = 3;  //now connected to a remote device

    public Context m_Context;     //依赖关系

    /**
     * The APP codes are never the command byte: they go in the fourth send argument while the
     * command byte is GFPGetFeature, so fpiGetFeature, fpiGetTemplate and fpiGetDevFTR send the
     * same command and differ only in this value.
     */
    public final byte APPGetFeature    = (byte)0xA4;
    public final byte APPGetTemplate    = (byte)0xA5;
    /**
     * Command bytes, passed as the first argument of gfpBtSend and gfpFtdiSend and, except in the
     * three feature requests, repeated as the fourth.
     */
    public final byte GFPGetDevVer    = (byte)0xB0;
    public final byte GFPGetDevSN    = (byte)0xB1;
    public final byte GFPSetDevSN    = (byte)0xB2;
    public final byte GFPGetImage    = (byte)0xB3;
    public final byte GFPGetFeature    = (byte)0xB4;
    public final byte GFPGetTemplate    = (byte)0xB5;
    public final byte GFPDevVerify    = (byte)0xB6;
    public final byte GFPSearchMatch    = (byte)0xB7;
    public final byte GFPCheckFinger    = (byte)0xB8;
    public final byte GFPDataEncrypt    = (byte)0xB9;
    public final byte GFPDataDecrypt    = (byte)0xBA;
    public final byte GFPGetTPTCnt    = (byte)0xBB;
    public final byte GFPDeleteTPT    = (byte)0xBC;

    public final byte GFPSetBtName   = (byte)0xBD;  //00 0B len name
    public final byte GFPSetSleepTime    = (byte)0xBE;
    /**
     * Owns all transport and algorithm state; a null mBluetoothAdapter is what selects the FTDI
     * path in the fpi commands.
     */
    public GfpAlgorithmApp CGfpArithApp;

    public GfpInterface(Context context,Handler fpHandler) {
        m_Context = context;
        // The Handler is given only to GfpAlgorithmApp, not kept here.
        CGfpArithApp = new GfpAlgorithmApp(context,fpHandler);
    }

    /**
     * Returns false when an adapter is already held, so true means gfpOpenBT succeeded on this
     * call.
     */
    public boolean fpiOpenBT() {
        if(CGfpArithApp.mBluetoothAdapter == null)
            return CGfpArithApp.gfpOpenBT();
        return false;
    }

    public boolean sysCheckBTOpened(){
        return CGfpArithApp.mBluetoothAdapter != null;
    }

    public boolean sysCheckBTConnected(){
        // Short-circuit order matters: mBtService is read only after the adapter is known to be
        // non-null.
        return (CGfpArithApp.mBluetoothAdapter != null) && (CGfpArithApp.mBtService.mState == STATE_CONNECTED) ;
    }

    public boolean sysCheckUSBConnected(){
        // Reports false when no UART interface was created rather than reading a field of null.
        return CGfpArithApp.uartInterface != null ?CGfpArithApp.uartInterface.accessory_attached:false;
    }
    public void sysCloseBT() {
        // A connected link is left open, so fpiDisconnectBT must run before this call for it to
        // close anything.
        if((CGfpArithApp.mBluetoothAdapter != null)&&(CGfpArithApp.mBtService.mState != STATE_CONNECTED)) {
            CGfpArithApp.gfpCloseBT();
        }
    }

    /**
     * Returns -1 when Bluetooth is not open and 1 when already connected, and otherwise passes on
     * gfpConnectBT's result for the given mac.
     */
    public int fpiConnectBT(String mac) {
        if(CGfpArithApp.mBluetoothAdapter == null)
            return -1;

        if(CGfpArithApp.mBtService.mState == STATE_CONNECTED)
           return 1;

        return CGfpArithApp.gfpConnectBT(mac);
    }

    public void fpiDisconnectBT() {
        if(CGfpArithApp.mBluetoothAdapter != null)
            CGfpArithApp.gfpDisconnectBT();
    }

    public void sysExit(){
        CGfpArithApp.gfpExit();
    }

    public void sysOnResume(){
        CGfpArithApp.gfpOnResume();
    }

    public byte[] sysGenTemplate(byte[] btArryFTR1, byte[] btArryFTR2, byte[] btArryFTR3){
        // All three feature arrays are required; a null in any of them returns null without
        // calling the algorithm.
        if(btArryFTR1 == null ||btArryFTR2 == null ||btArryFTR3 == null)
            return null;
        return CGfpArithApp.gfpGetTemplate(btArryFTR1,btArryFTR2,btArryFTR3);
    }

    public void fpiGetVersion() {
        // When an adapter exists but the link is not connected, nothing is sent and no error is
        // reported; the same holds for every fpi command below.
        if(CGfpArithApp.mBluetoothAdapter != null  ){
            if(CGfpArithApp.mBtService.mState == STATE_CONNECTED){
                CGfpArithApp.mBtService.gfpBtSend(GFPGetDevVer, (byte)0, (byte)0, GFPGetDevVer, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetDevVer, (byte)0, (byte)0, GFPGetDevVer, null);
        }

    }

    public void fpiCheckFinger() {
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPCheckFinger, (byte) 0, (byte) 0, GFPCheckFinger, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPCheckFinger, (byte)0, (byte)0, GFPCheckFinger, null);
        }
    }

    public void fpiGetImage(int TimeOut) {
        // A timeout of 0 becomes 15. It is then cast to a byte, so values over 255 wrap, for
        // example 300 sends 44.
        if(TimeOut == 0) TimeOut = 15;
        if(CGfpArithApp.mBluetoothAdapter != null  ){
            if(CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPGetImage, (byte) TimeOut, (byte) 0, GFPGetImage, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetImage, (byte)TimeOut, (byte)0, GFPGetImage, null);
        }
    }

    public void fpiGetFeature(int TimeOut) {
        if(TimeOut == 0) TimeOut = 15;
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPGetFeature, (byte) TimeOut, (byte) 0, APPGetFeature, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetFeature, (byte)TimeOut, (byte)0, APPGetFeature, null);
        }
    }

    /**
     * Sends the GFPGetFeature command byte with APPGetTemplate as the fourth argument.
     */
    public void fpiGetTemplate(int TimeOut) {
        if(TimeOut == 0) TimeOut = 15;
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPGetFeature, (byte) TimeOut, (byte) 0, APPGetTemplate, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetFeature, (byte)TimeOut, (byte)0, APPGetTemplate, null);
        }
    }

    /**
     * Same command byte as fpiGetFeature, but tagged GFPGetFeature instead of APPGetFeature.
     */
    public void fpiGetDevFTR(int TimeOut) {
        if(TimeOut == 0) TimeOut = 15;
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPGetFeature, (byte) TimeOut, (byte) 0, GFPGetFeature, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetFeature, (byte)TimeOut, (byte)0, GFPGetFeature, null);
        }
    }

    /**
     * The slot number goes in the third byte and is truncated to 8 bits, so 256 is sent as 0.
     */
    public void fpiGetDevTPT(int TimeOut, int iFpSaveNum) {
        if(TimeOut == 0) TimeOut = 15;
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPGetTemplate, (byte) TimeOut, (byte) iFpSaveNum, GFPGetTemplate, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetTemplate, (byte)TimeOut, (byte)iFpSaveNum, GFPGetTemplate, null);
        }
    }



    public int sysOneMatch(byte[] btArryTPT, byte[] btArryFTR){

        // A null template or feature array returns -1 without calling gfpOneMatch.
        if(btArryTPT == null ||btArryFTR == null )
            return -1;
        return CGfpArithApp.gfpOneMatch(btArryTPT, btArryFTR );
    }

    /**
     * iTPTCnt must be non-zero and at most 15000, and all three arrays must be non-null, or -1 is
     * returned; iTPTID is passed through to gfpSearchMatch.
     */
    public int sysSearchMatch(int iTPTCnt, byte[] btArryTPT, byte[] btArryFTR, int[] iTPTID){
        if(btArryTPT == null ||btArryFTR == null ||iTPTID == null  )
            return -1;

        if(iTPTCnt > 15000)
            return -1;

        if(iTPTCnt == 0)
            return -1;

        return CGfpArithApp.gfpSearchMatch(iTPTCnt, btArryTPT, btArryFTR, iTPTID );
    }

    public byte[] sysGetBmpHeader(int btSensorType){
        // FPGetBmpHeader yields a hex string, which hexStringToBytes turns into the header bytes.
        return CGfpArithApp.CDataTrans.hexStringToBytes(CGfpArithApp.mGfpVerifyIntf.FPGetBmpHeader(btSensorType));
    }

    public void fpiGetTPTCnt() {
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPGetTPTCnt, (byte) 0, (byte)0, GFPGetTPTCnt, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetTPTCnt, (byte)0, (byte)0, GFPGetTPTCnt, null);
        }

    }

    /**
     * The slot to delete goes in the third byte with the same 8-bit truncation as fpiGetDevTPT.
     */
    public void fpiDeleteTPT(int iFpDelNum) {
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPDeleteTPT, (byte) 0, (byte)iFpDelNum, GFPDeleteTPT, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPDeleteTPT, (byte)0, (byte)iFpDelNum, GFPDeleteTPT, null);
        }

    }



    public void fpiDevVerify() {

        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPDevVerify, (byte) 0, (byte)0, GFPDevVerify, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPDevVerify, (byte)0, (byte)0, GFPDevVerify, null);
        }
    }

    public void fpiSearchMatch(int TimeOut) {
        if(TimeOut == 0) TimeOut = 15;
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPSearchMatch, (byte) TimeOut, (byte) 0, GFPSearchMatch, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPSearchMatch, (byte)TimeOut, (byte)0, GFPSearchMatch, null);
        }
    }

    public void fpiSetDevSN(String szSN) {
        if(szSN != null) {
            // getBytes uses the platform default charset, so non-ASCII serials can encode
            // differently across devices; a null serial sends nothing.
            byte[] btDevSN = szSN.getBytes();

            if(CGfpArithApp.mBluetoothAdapter != null  ) {
                if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                    CGfpArithApp.mBtService.gfpBtSend(GFPSetDevSN, (byte) 0, (byte) 0, GFPSetDevSN, btDevSN);
                }
            }else {
                CGfpArithApp.gfpFtdiSend(GFPSetDevSN, (byte)0, (byte)0, GFPSetDevSN, btDevSN);
            }
        }

    }

    public void fpiGetDevSN() {
        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPGetDevSN, (byte) 0, (byte)0, GFPGetDevSN, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPGetDevSN, (byte)0, (byte)0, GFPGetDevSN, null);
        }
    }

    public void fpiSetBtName(String szbtName) {
        if(szbtName != null) {
            byte[] btDevName = szbtName.getBytes();
            // Payload is 00, 0B, name length, then name bytes; for "AB" it is 00 0B 02 41 42. The
            // length byte wraps for names longer than 255 bytes.
            byte[] btNamePara = new byte[btDevName.length + 3];
            btNamePara[0] = 0x00;
            btNamePara[1] = 0x0B;
            btNamePara[2] = (byte) btDevName.length;
            System.arraycopy(btDevName, 0, btNamePara, 3, btDevName.length);

            if(CGfpArithApp.mBluetoothAdapter != null  ) {
                if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                    CGfpArithApp.mBtService.gfpBtSend(GFPSetBtName, (byte) 0, (byte) 0, GFPSetBtName, btNamePara);
                }
            }else {
                CGfpArithApp.gfpFtdiSend(GFPSetBtName, (byte)0, (byte)0, GFPSetBtName, btNamePara);
            }
        }

    }
    /**
     * The sleep time goes in the second byte, cast to a byte like the timeouts, and nothing is
     * sent unless Bluetooth is connected or the FTDI path is in use.
     */
    public void fpiSetSleepTime(int iSleepTime){

        if(CGfpArithApp.mBluetoothAdapter != null  ) {
            if (CGfpArithApp.mBtService.mState == STATE_CONNECTED) {
                CGfpArithApp.mBtService.gfpBtSend(GFPSetSleepTime, (byte) iSleepTime, (byte)0, GFPSetSleepTime, null);
            }
        }else {
            CGfpArithApp.gfpFtdiSend(GFPSetSleepTime, (byte)iSleepTime, (byte)0, GFPSetSleepTime, null);
        }
    }
}
