package com.example.ultities;

public class MyStringUtils {
	/** Whether the text is a non-empty run of digits. */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
