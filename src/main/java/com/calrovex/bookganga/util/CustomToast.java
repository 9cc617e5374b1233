/*
 * Shows a toast built from the app's custom_toast layout, with the given message placed in its
 * tv_Toast text view.
 */
package com.calrovex.bookganga.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovex.bookganga.R;

public class CustomToast {
	Context con = null;

	public CustomToast(Context context) {
		con = context;
	}

	public void show(String strMessage, int intTimer) {
		Toast toast = new Toast(con);

		LayoutInflater inflater = LayoutInflater.from(con);
		View view = inflater.inflate(R.layout.custom_toast, null);

		TextView txtMessage = (TextView) view.findViewById(R.id.tv_Toast);
		txtMessage.setText(strMessage);

		toast.setView(view);
		// 2 means long and 1 means short; any other value keeps the toast's default duration.
		if (intTimer == 2) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else if (intTimer == 1) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

}
