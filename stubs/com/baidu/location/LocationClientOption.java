/*
 * Stand-in for Baidu location's LocationClientOption: holds the options TabActivity sets.
 */
package com.baidu.location;

public class LocationClientOption {
	String coorType;
	int scanSpan, priority;
	boolean needAddress, openGps, needLocationDescribe;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
		this.needLocationDescribe = needLocationDescribe;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
