package com.example.entity;

public class ChatInfo {
	private String sender;
	private String sendernick;
	private String message;
	private String sendtime;
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getSendernick() {
		return sendernick;
	}
	public void setSendernick(String sendernick) {
		this.sendernick = sendernick;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
