/*
 * Stand-in for the Hikvision net SDK's NET_DVR_CLIENTINFO (what to play).
 */
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode;
	public String sMultiCastIP;
}
