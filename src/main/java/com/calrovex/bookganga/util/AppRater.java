/*
 * Decides when to ask the user to rate the app and shows that prompt. app_launched keeps a launch
 * counter and a first-launch time in the "apprater" preferences. Once both thresholds are met, it
 * passes its still-uncommitted editor to showRateDialog. The rate and decline buttons there set
 * "dontshowagain", which makes every later launch return at once.
 */
package com.calrovex.bookganga.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * BookGanga App Auto Rating
 */
public class AppRater {
	/**
	 * Minimum days since the first recorded launch; this and LAUNCHES_UNTIL_PROMPT must both be
	 * reached before the dialog appears.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	private final static String APP_TITLE = "BookGanga eBook Reader";
	/**
	 * Package id put into the store link that the rate button opens.
	 */
	private final static String APP_PNAME = "com.calrovex.bookganga";

	/**
	 * Counts launches and shows the rating dialog once enough launches and days have passed
	 * @param mContext
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		// Once rate or decline has stored this flag, nothing is counted or shown again.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		// Only staged in the editor; it reaches storage at the commit at the end, after any dialog
		// has been created.
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first-launch time is stored yet, so this launch's time becomes the
		// baseline.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. Example: on
			// the 7th launch with the first launch 2 days ago, nothing shows, and the check
			// repeats on the 8th launch.
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// show() does not block, so the commit below runs right away; the button handlers
				// later commit again through the same editor.
				showRateDialog(mContext, editor);
			}
		}

		editor.commit();
	}   

	/**
	 * Method to Show Alert Dialog
	 * @param mContext
	 * @param editor
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a null editor the choice is not stored, so the prompt can return on later
				// launches.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=" + APP_PNAME)));
				dialog.dismiss();
			}
		});        
		ll.addView(b1);

		Button b2 = new Button(mContext);
		// Stores nothing and the launch counter is never reset, so the dialog appears again on the
		// next launch that passes the checks.
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Activity) mContext).finish();
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				((Activity) mContext).finish();
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);        
		dialog.show();        
	}
}
