/*
 * Stand-in for the Hikvision net SDK's ExceptionCallBack.
 */
package com.hikvision.netsdk;

public interface ExceptionCallBack {
	void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
