/*
 * Exposes one public static ProgressDialog that other classes can assign and share.
 */
package com.example.applicable;

import android.app.ProgressDialog;

public class WebProgressDialog {
	public static ProgressDialog progressDialog;
}
