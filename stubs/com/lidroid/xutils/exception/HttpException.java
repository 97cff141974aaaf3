package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: the HTTP status of a failed request, 0 when no answer came. */
public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
