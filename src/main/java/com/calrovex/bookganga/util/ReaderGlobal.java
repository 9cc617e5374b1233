/*
 * An application-wide object holding one view-setting string, available to all components through
 * the Application.
 */
package com.calrovex.bookganga.util;

import android.app.Application;

public class ReaderGlobal extends Application {

	private String def_view_value = "";

	public String getDef_View_Value() {
		return def_view_value;
	}

	public void setDef_View_Value(String def_view_value) {
		this.def_view_value = def_view_value;
	}

}
