/*
 * Stand-in for the Hikvision net SDK's NET_DVR_IPPARACFG_V40 (analog channel count, first IP channel).
 */
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 {
	public int dwAChanNum;
	public int dwStartDChan;
}
