/*
 * Wraps a "Loading..." progress dialog for one context. show and shownoncancelable each create a
 * new dialog, and cancel and dialogIsShowing act on the most recent one, so a show method must run
 * first.
 */
package com.calrovex.bookganga.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgress {

	Dialog dialog;
	ProgressDialog progressDialog ;

	private Context mContext = null;

	public CustomProgress(Context context) {
		mContext = context;
	}

	public void show()
	{
		progressDialog = new ProgressDialog(mContext , ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Loading...");
		// Cancelable, so back can close it; the non-cancelable variant stays until cancel is
		// called.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void shownoncancelable()
	{
		progressDialog = new ProgressDialog(mContext , ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancel()
	{
		System.out.println("cancel dialog");
		progressDialog.dismiss();
	}

	public boolean dialogIsShowing()
	{
		return progressDialog.isShowing();
	}

}
