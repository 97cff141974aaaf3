/*
 * Plain data holder for two strings, right and times, each read and written through a getter and
 * setter.
 */
package com.example.xinfengis;

public class MemInfo {

	private String right;

	private String times;

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
