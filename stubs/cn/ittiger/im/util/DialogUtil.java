package cn.ittiger.im.util;

/**
 * Stand-in for the ittiger IM library's DialogUtil. The app only hides its progress dialog after the chat login;
 * nothing in the app shows one, so there is nothing to hide.
 */
public class DialogUtil {

	public static void hideProgressDialog() {
	}
}
