/*
 * Stand-in for the Hikvision net SDK's NET_DVR_DEVICEINFO_V30 (filled at login).
 */
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	public byte byChanNum;
	public byte byStartChan;
}
