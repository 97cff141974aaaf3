/*
 * Stand-in for the Hikvision net SDK's RealPlayCallBack (live stream data).
 */
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
