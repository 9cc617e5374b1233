/*
 * Sets up a screen with a toolbar and a NavigationDrawerFragment, then shows a HomeFragment in the
 * container. The fragment reports taps on drawer rows through onNavigationDrawerItemSelected,
 * whose position selects a case here. Case 0 swaps the home fragment back in. The other cases
 * start other activities, open a dialog of download choices, or launch share, store or web
 * intents. The row order built in the fragment and these case numbers must stay in step. The login
 * preferences read by the dialog's buttons are loaded in onCreate, before any row can be tapped.
 */
package com.android.navigationdrawer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calrovex.bookganga.ActivityAllPaidBooks;
import com.calrovex.bookganga.ActivityContactUs;
import com.calrovex.bookganga.ActivityDeleteBooks;
import com.calrovex.bookganga.ActivityFreeEbooks;
import com.calrovex.bookganga.ActivityLogin;
import com.calrovex.bookganga.ActivityMenu;
import com.calrovex.bookganga.ActivityPurchasedBooks;
import com.calrovex.bookganga.R;

public class MainActivity_Nav extends AppCompatActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * The preference file name and key values match those the drawer fragment reads and blanks on
	 * logout; the click handlers below use literal strings equal to LoginIdKey and PasswordKey.
	 */
	public final String LOGINPREFERENCES = "LoginPrefs";
	public final String  UserFirstNameKey="userfirstnameKey";

	public final String LoginIdKey = "loginidKey";
	public final String PasswordKey = "passwordKey";
	public final String EBookLinkPathKey = "eBookLinkPathKey";
	public final String ProfileIdKey = "profileIdKey";

	public final String FirstTimeUser = "ebookFirstTimeuser";
	public final String UserLastNameKey="userlastnameKey";

	
	String loginfirstname="", loginlastname="";
	SharedPreferences loginSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_my_books);
		// The drawer fragment comes from the layout, so it can only be found by id after
		// setContentView; setUp receives the same toolbar that becomes the action bar, so the
		// drawer toggle icon appears on it.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Set up the drawer.
		mNavigationDrawerFragment
				.setUp(R.id.navigation_drawer,
						(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
		// Shows the home screen on start; case 0 below repeats this same replace transaction.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(com.radaee.viewlib.R.id.container,
						new HomeFragment()).commit();
		
		loginSharedPreferences = getSharedPreferences(LOGINPREFERENCES, Context.MODE_PRIVATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the activity state is restored makes the toggle icon match whether the
		// drawer is open or closed.
		mNavigationDrawerFragment.getDrawerToggle().syncState();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Positions follow the order of labels added in NavigationDrawerFragment.onCreateView, for
		// example 2 is the download row; a position with no case reaches default and does nothing.
		switch (position) {
		case 0:
		 fragmentManager
		 		.beginTransaction()
		 		.replace(com.radaee.viewlib.R.id.container,
		 				new HomeFragment()).commit();
			break;
		case 1:
			Intent deletebooks = new Intent(MainActivity_Nav.this, ActivityDeleteBooks.class);
			// CLEAR_TOP removes any activities above an existing instance of the target in the
			// task, and finish then takes this screen off the stack so back does not return here.
			deletebooks.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(deletebooks);
			finish();
			overridePendingTransition(R.anim.anim_right_in,
					R.anim.anim_right_out);
			break;
		case 2:
			// Builds a dialog with no title and a transparent window background holding three
			// buttons; a tap outside it dismisses it.
			final Dialog downloadDialog = new Dialog(MainActivity_Nav.this,
					R.style.Theme_Dialog);

			downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			downloadDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			downloadDialog.setCanceledOnTouchOutside(true);
			downloadDialog.setContentView(R.layout.downloadoptions);
			Button btnPurchased = (Button) downloadDialog
					.findViewById(R.id.btPurchased);
			Button btnFree = (Button) downloadDialog.findViewById(R.id.btFree);
			Button btnPaid = (Button) downloadDialog.findViewById(R.id.btPaid);

			btnPaid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String loginId = loginSharedPreferences
							.getString("loginidKey", "");
					String password = loginSharedPreferences.getString("passwordKey",
							"");
					// The user counts as logged out only when both stored values are empty; for
					// example an empty id with password "x" goes straight to the paid list.
					// Logged-out users get the login screen with an activity_name extra of
					// "all_paid_books".
					if (loginId.equals("") && password.equals("")) {
						Intent getData = new Intent(MainActivity_Nav.this,
								ActivityLogin.class);
						getData.putExtra("activity_name", "all_paid_books");
						MainActivity_Nav.this.startActivity(getData);
						MainActivity_Nav.this.finish();
						MainActivity_Nav.this.overridePendingTransition(
								R.anim.anim_right_in, R.anim.anim_right_out);
						downloadDialog.dismiss();
					} else {
						Intent getData = new Intent(MainActivity_Nav.this,
								ActivityAllPaidBooks.class);
						MainActivity_Nav.this.startActivity(getData);
						MainActivity_Nav.this.finish();
						MainActivity_Nav.this.overridePendingTransition(
								R.anim.anim_right_in, R.anim.anim_right_out);
						downloadDialog.dismiss();
					}
				}
			});

			btnPurchased.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String loginId = loginSharedPreferences
							.getString("loginidKey", "");
					String password = loginSharedPreferences.getString("passwordKey",
							"");
					// Same check as the paid button, but the login screen receives "paid_books"
					// and a logged-in user goes to the purchased list instead.
					if (loginId.equals("") && password.equals("")) {

						Intent getData = new Intent(MainActivity_Nav.this,
								ActivityLogin.class);
						getData.putExtra("activity_name", "paid_books");
						MainActivity_Nav.this.startActivity(getData);
						MainActivity_Nav.this.finish();
						MainActivity_Nav.this.overridePendingTransition(
								R.anim.anim_right_in, R.anim.anim_right_out);
						downloadDialog.dismiss();
					} else {
						Intent getData = new Intent(MainActivity_Nav.this,
								ActivityPurchasedBooks.class);
						MainActivity_Nav.this.startActivity(getData);
						MainActivity_Nav.this.finish();
						MainActivity_Nav.this.overridePendingTransition(
								R.anim.anim_right_in, R.anim.anim_right_out);
						downloadDialog.dismiss();
					}
				}
			});

			btnFree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Free books need no login check, so this button always opens the free list.
					Intent intent_all_free_books = new Intent(
							MainActivity_Nav.this, ActivityFreeEbooks.class);
					MainActivity_Nav.this.startActivity(intent_all_free_books);
					MainActivity_Nav.this.finish();
					MainActivity_Nav.this.overridePendingTransition(
							R.anim.anim_right_in, R.anim.anim_right_out);
					downloadDialog.dismiss();
				}
			});

			downloadDialog.show();
			break;
		case 3:
			// The chooser wraps the plain-text share so the user picks the target app for each
			// share.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT,
					"Download Librana eBook Reader. \nhttp://librana.example/ebooks/app");
			share.putExtra(Intent.EXTRA_SUBJECT, "Share LibranaReader");
			startActivity(Intent.createChooser(share, "Share using"));
			
			break;
		case 4:
			// A market-scheme URI with ACTION_VIEW opens the store details page for the given
			// package id.
			Intent rateapp = new Intent(Intent.ACTION_VIEW);
			rateapp.setData(Uri
					.parse("market://details?id=com.calrovex.bookganga"));
			startActivity(rateapp);
			break;
		case 5:
			// Cases 5, 6 and 9 open the same ActivityMenu and differ only in the Param extra,
			// TERMS, PRIVACY or ABOUT_US; this activity is not finished, so back returns to it.
			Intent terms = new Intent(MainActivity_Nav.this, ActivityMenu.class);
			terms.putExtra("Param", "TERMS");
			startActivity(terms);
			overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			break;
		case 6:
			Intent privacy = new Intent(MainActivity_Nav.this, ActivityMenu.class);
			privacy.putExtra("Param", "PRIVACY");
			startActivity(privacy);
			overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			break;
		case 7:
			// Open the page in the Facebook app if installed, otherwise in the browser
			try {
				Intent fb = new Intent();
				// getPackageInfo throws when the named package is not installed, so the app-scheme
				// intent is only started when it exists; any exception from the lookup or from
				// starting that intent lands in the catch, which opens the https page instead.
				getPackageManager().getPackageInfo("com.facebook.katana", 0);
				fb.setAction(Intent.ACTION_VIEW);
				fb.setData(Uri
						.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
				startActivity(fb);
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_right_out);
			} catch (Exception e) {
				Intent fbweb = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/LibranaPage/?fref=ts"));
				startActivity(fbweb);
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_right_out);
			}
			break;
		case 8:
			Intent contactusscreen = new Intent(MainActivity_Nav.this,ActivityContactUs.class);
			// Unlike case 1, this activity is not finished, so it stays below the contact screen.
			contactusscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(contactusscreen);
			overridePendingTransition(R.anim.anim_right_in,
					R.anim.anim_right_out);			
			break;
		case 9:
			Intent aboutus = new Intent(MainActivity_Nav.this, ActivityMenu.class);
			aboutus.putExtra("Param", "ABOUT_US");
			startActivity(aboutus);
			overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes this screen directly, without calling the superclass handler.
		MainActivity_Nav.this.finish();
	}

}
