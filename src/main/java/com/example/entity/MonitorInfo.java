package com.example.entity;

public class MonitorInfo {
	private String monitorID;
	private String monitorName;
	private String monitorDirID;
	private String monitorUrl;
	private String streamUrl;
	private String show;
	public String getMonitorID() {
		return monitorID;
	}
	public void setMonitorID(String monitorID) {
		this.monitorID = monitorID;
	}
	public String getMonitorName() {
		return monitorName;
	}
	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}
	public String getMonitorDirID() {
		return monitorDirID;
	}
	public void setMonitorDirID(String monitorDirID) {
		this.monitorDirID = monitorDirID;
	}
	public String getMonitorUrl() {
		return monitorUrl;
	}
	public void setMonitorUrl(String monitorUrl) {
		this.monitorUrl = monitorUrl;
	}
	public String getStreamUrl() {
		return streamUrl;
	}
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
	public String getShow() {
		return show;
	}
	public void setShow(String show) {
		this.show = show;
	}
}
