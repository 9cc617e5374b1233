package com.calrovex.bookganga.util;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.Spinner;

public class Validator {

	private static final String REQUIRED_MSG = "Required";
	private static final String EMAIL_MSG = "Enter valid email address";

	// true when the field holds text other than spaces
	public static boolean hasText(EditText editText) {
		return editText.getText().toString().trim().length() > 0;
	}

	// checks the email format; an empty field fails only when required. Sets the field's error on failure
	public static boolean isEmailAddress(EditText editText, boolean required) {
		String text = editText.getText().toString();
		if (text.length() == 0) {
			if (required) {
				editText.setError(REQUIRED_MSG);
				return false;
			}
			return true;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
			editText.setError(EMAIL_MSG);
			return false;
		}
		return true;
	}

	// true while the spinner is on its placeholder (position 0)
	public static boolean isDefaultValue(Spinner spinner) {
		return spinner.getSelectedItemPosition() == 0;
	}

	// shows the field as required (an error the checks above set is kept) and moves the focus to it
	public static void noText(EditText editText) {
		if (editText.getError() == null) {
			editText.setError(REQUIRED_MSG);
		}
		editText.requestFocus();
	}
}
