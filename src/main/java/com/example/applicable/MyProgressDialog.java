/*
 * Holds a single private static ProgressDialog reference, initialized to null.
 */
package com.example.applicable;

import android.app.ProgressDialog;

public class MyProgressDialog {
	private static ProgressDialog progressDialog = null;
}
