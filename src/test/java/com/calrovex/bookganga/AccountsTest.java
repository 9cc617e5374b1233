package com.calrovex.bookganga;

import static com.calrovex.bookganga.TestSupport.text;
import static com.calrovex.bookganga.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.Validator;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Accounts: login, forgot password, register, logout and the profile form, against the stand-in store server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends StoreServerTest
{
	@Test
	public void loginStoresAccountAndDrawerShowsNameAndLogout() throws Exception
	{
		// Starting the intent that logIn captured gives the drawer screen as it looks after login.
		MainActivity_Nav main = TestSupport.start(logIn());
		assertEquals("reader@example.com", prefs().getString("loginidKey", ""));
		assertEquals("reader123", prefs().getString("passwordKey", ""));
		assertEquals("1001", prefs().getString("profileIdKey", ""));
		// The default "1001" would make this fail if the key were missing, so the key must be set
		// and hold something other than the profile id.
		assertNotEquals("1001", prefs().getString("eBookLinkPathKey", "1001"));
		assertEquals("Asha Reader", text(main, R.id.txt_ProfileName));
		assertEquals(View.VISIBLE, main.findViewById(R.id.txt_logout).getVisibility());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception
	{
		ActivityLogin login = openLogin();
		TestSupport.typeLogin(login, "reader@example.com", "");
		// No wait is needed: empty fields are refused before any request, so the toast is already
		// shown.
		assertEquals("Please Enter Username and Password", toastText());
		TestSupport.typeLogin(login, "reader@example.com", "wrong");
		// The wrong password needs the server's answer, hence the wait; afterwards nothing is
		// stored and the screen stays open.
		TestSupport.await(() -> "Invalid email address or password".equals(toastText()));
		assertEquals("", prefs().getString("loginidKey", ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginRoutesByActivityName() throws Exception
	{
		TestSupport.startApp();
		// Each row maps an activity_name extra to the screen a successful login must start.
		String[][] routes = { { "paid_books", ActivityPurchasedBooks.class.getName() },
				{ "free_books", ActivityFreeEbooks.class.getName() }, { "all_paid_books", ActivityAllPaidBooks.class.getName() } };
		for (String[] route : routes)
		{
			ActivityLogin login = loginWith(new Intent(app, ActivityLogin.class).putExtra("activity_name", route[0]));
			Intent started = TestSupport.nextStarted(login, Class.forName(route[1]));
			assertTrue(login.isFinishing());
			if (route[0].equals("paid_books"))
			{
				// Only the paid_books route passes an activityname extra that is checked here.
				assertEquals("activitylogin", started.getStringExtra("activityname"));
			}
		}
		// no activity_name: the login is stored and the screen stays
		prefs().edit().clear().commit();
		ActivityLogin login = loginWith(new Intent(app, ActivityLogin.class));
		// passwordKey appearing shows this login has completed; only then does the absence of a
		// started activity mean anything.
		TestSupport.await(() -> prefs().contains("passwordKey"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void passwordEyeShowsAndHidesPassword() throws Exception
	{
		EditText password = (EditText) openLogin().findViewById(R.id.al_edt_pwd);
		password.setText("reader123");
		touchEye(password);
		// The first touch on the eye removes the mask (no transformation), and the second puts
		// PasswordTransformationMethod back.
		assertNull(password.getTransformationMethod());
		touchEye(password);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void forgotPasswordRefusesBadEmailAndSendsForKnownOne() throws Exception
	{
		openLogin().findViewById(R.id.al_btn_ForgotPwd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.edt_promo);
		for (String bad : new String[] { "", "reader.example.com" })
		{
			// Cleared each round so the assertion sees this click's error. Both the empty text and
			// text without @ get the email message, not Required.
			email.setError(null);
			email.setText(bad);
			dialog.findViewById(R.id.bt_proceedpromo).performClick();
			assertEquals("Enter valid email address", email.getError().toString());
			assertTrue(dialog.isShowing());
		}
		email.setText("reader@example.com");
		dialog.findViewById(R.id.bt_proceedpromo).performClick();
		// The toast text has two spaces, as the app writes it. Success also closes the dialog and
		// leaves one mail on the server whose text starts with the address.
		TestSupport.await(() -> "Password  successfully sent on given email id.".equals(toastText()));
		assertFalse(dialog.isShowing());
		assertTrue(server.sentMails.get(0).startsWith("reader@example.com: "));
	}

	@Test
	public void registerFillsCountriesRegistersAndRefusesSameEmailAgain() throws Exception
	{
		ActivityRegister register = openRegister(openLogin());
		Spinner country = (Spinner) register.findViewById(R.id.areg_spinner_SelectCountry);
		// Seven rows, with India at index 1, right after the first row.
		assertEquals(7, country.getAdapter().getCount());
		assertEquals("India", country.getAdapter().getItem(1).toString());
		fillRegister(register, "new@example.com", 6);
		register.findViewById(R.id.areg_btn_Register).performClick();
		TestSupport.await(() -> "Registration Successful. \n\nPlease login with entered details. \n\nThank you.".equals(toastText()));
		Intent back = TestSupport.nextStarted(register, ActivityLogin.class);
		// Success returns to login with activity_name activity_home.
		assertEquals("activity_home", back.getStringExtra("activity_name"));

		ActivityRegister again = openRegister(TestSupport.start(back));
		// The same address in other letter case is refused, so the duplicate check ignores case.
		fillRegister(again, "NEW@example.com", 6);
		again.findViewById(R.id.areg_btn_Register).performClick();
		TestSupport.await(() -> "User already registered.".equals(toastText()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void registerChecksFieldsInScreenOrderAndClearsMismatchedPasswords() throws Exception
	{
		ActivityRegister register = openRegister(openLogin());
		int[] ids = { R.id.areg_edt_FirstName, R.id.areg_edt_LastName, R.id.areg_edt_Password, R.id.areg_edt_PasswordConfirm,
				R.id.areg_edt_Email, R.id.areg_edt_MobileNo };
		String[] values = { "Ravi", "Kumar", "secret1", "secret1", "ravi@example.com", "9800000003" };
		// Each click marks the first empty field in screen order as Required, and filling it moves
		// the error on. For example, once Ravi is typed, the next click marks the last name.
		for (int i = 0; i < ids.length; i++)
		{
			EditText field = (EditText) register.findViewById(ids[i]);
			register.findViewById(R.id.areg_btn_Register).performClick();
			assertEquals("Required", field.getError().toString());
			field.setText(values[i]);
		}
		EditText email = (EditText) register.findViewById(R.id.areg_edt_Email);
		// A filled but malformed email gets the format message rather than Required.
		email.setText("ravi@example");
		register.findViewById(R.id.areg_btn_Register).performClick();
		assertEquals("Enter valid email address", email.getError().toString());
		email.setText("ravi@example.com");
		register.findViewById(R.id.areg_btn_Register).performClick();
		// With all text valid and position 0 still selected, only the country is missing.
		assertEquals("Please select country", toastText());

		select(register, R.id.areg_spinner_SelectCountry, 1);
		((EditText) register.findViewById(R.id.areg_edt_PasswordConfirm)).setText("secret2");
		register.findViewById(R.id.areg_btn_Register).performClick();
		assertEquals("Password not matching with confirm password", toastText());
		// On a mismatch both password fields are emptied, and no dialog was shown at any point in
		// this test.
		assertEquals("", text(register, R.id.areg_edt_Password));
		assertEquals("", text(register, R.id.areg_edt_PasswordConfirm));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registerAndProfileAskForCountryWhenTheListFailedToLoad() throws Exception
	{
		ActivityLogin login = openLogin();
		// Pointing the static URL at a path the server does not serve makes the country fetch
		// fail, so no countries load; fillRegister then selects position 0.
		BookUtility.FreeBooksUrl = server.baseUrl + "/eBooks/home/Gone";
		login.findViewById(R.id.al_btn_NewUser).performClick();
		ActivityRegister register = TestSupport.opened(login, ActivityRegister.class);
		fillRegister(register, "new@example.com", 0);
		register.findViewById(R.id.areg_btn_Register).performClick();
		assertEquals("Please select country", toastText());

		// Built directly while the URL still fails, so its country list does not load either.
		ActivityRegistrationUpdate profile = Robolectric.buildActivity(ActivityRegistrationUpdate.class).setup().get();
		int[] ids = { R.id.edt_FirstName, R.id.edt_LastName, R.id.edt_EmailAddress, R.id.edt_MobileNumber };
		String[] values = { "Maya", "Rao", "maya@example.com", "9800000009" };
		for (int i = 0; i < ids.length; i++)
		{
			((EditText) profile.findViewById(ids[i])).setText(values[i]);
		}
		profile.findViewById(R.id.btn_Register).performClick();
		assertEquals("Please select country", toastText());
	}

	@Test
	public void validatorRules()
	{
		EditText field = new EditText(app);
		field.setText("  ");
		// A field of only spaces counts as empty because hasText trims.
		assertFalse(Validator.hasText(field));
		field.setText("");
		// An empty, optional email passes and sets no error.
		assertTrue(Validator.isEmailAddress(field, false));
		assertNull(field.getError());
		assertFalse(Validator.isEmailAddress(field, true));
		assertEquals("Required", field.getError().toString());
		field.setText("reader@example");
		assertFalse(Validator.isEmailAddress(field, true));
		assertEquals("Enter valid email address", field.getError().toString());
		// noText keeps the error a check has set and marks an unmarked field as required
		Validator.noText(field);
		assertEquals("Enter valid email address", field.getError().toString());
		field.setText("reader@example.com");
		assertTrue(Validator.isEmailAddress(field, true));
		field.setError(null);
		Validator.noText(field);
		assertEquals("Required", field.getError().toString());

		// Row 0 counts as the default whatever its text.
		Spinner spinner = new Spinner(app);
		spinner.setAdapter(new ArrayAdapter<String>(app, R.layout.spinner_item, new String[] { "Select", "India" }));
		assertTrue(Validator.isDefaultValue(spinner));
		spinner.setSelection(1);
		assertFalse(Validator.isDefaultValue(spinner));
	}

	@Test
	public void logoutClearsLoginAndPaidBooks() throws Exception
	{
		Intent home = logIn();
		// a downloaded paid book and a free one, as the download task records them
		DataBaseHelper db = new DataBaseHelper(app);
		db.insertBook("420114", "Gitanjali", "Tagore", "book_420114", "book_420114.jpg", "1", "0", "0", "d", "K503", "503");
		db.insertBook("310101", "Emma", "Austen", "book_310101", "book_310101.jpg", "0", "0", "0", "d", "", "");
		File paid = new File(DataBaseHelper.DATA_PATH, "book_420114.pdf");
		File free = new File(DataBaseHelper.DATA_PATH, "book_310101.pdf");
		// Both files must exist beforehand, so the checks below show that logout deleted the paid
		// one rather than that it was never made.
		assertTrue(paid.createNewFile() && free.createNewFile());

		MainActivity_Nav main = TestSupport.start(home);
		main.findViewById(R.id.txt_logout).performClick();
		for (String key : new String[] { "userfirstnameKey", "userlastnameKey", "loginidKey", "passwordKey", "eBookLinkPathKey", "profileIdKey" })
		{
			// getString with a null default returns "" only while the key is present, so logout
			// empties these six values rather than removing them.
			assertEquals("", prefs().getString(key, null));
		}
		assertFalse(paid.exists());
		assertTrue(free.exists());
		// Only the free book's row remains in the database.
		assertTrue(db.getAllPaidBookMasterID().isEmpty());
		assertEquals("[310101]", db.getBoookIDList().toString());
		// Logout opens a fresh drawer screen, which shows Login and hides the logout entry.
		MainActivity_Nav after = TestSupport.opened(main, MainActivity_Nav.class);
		assertEquals("Login", text(after, R.id.txt_ProfileName));
		assertEquals(View.GONE, after.findViewById(R.id.txt_logout).getVisibility());
	}

	@Test
	public void profileFormChecksFieldsAndUpdatesAccount() throws Exception
	{
		logIn();
		ActivityRegistrationUpdate profile = Robolectric.buildActivity(ActivityRegistrationUpdate.class).setup().get();
		Spinner country = (Spinner) profile.findViewById(R.id.areg_spinner_SelectCountry);
		// The profile screen loads its countries itself; the wait holds until more than the first
		// row is there.
		TestSupport.await(() -> country.getAdapter().getCount() > 1);
		assertEquals(7, country.getAdapter().getCount());
		assertEquals("India", country.getAdapter().getItem(1).toString());

		profile.findViewById(R.id.btn_Register).performClick();
		// An empty form stops at the first name.
		assertEquals("Required", ((EditText) profile.findViewById(R.id.edt_FirstName)).getError().toString());
		((EditText) profile.findViewById(R.id.edt_FirstName)).setText("Maya");
		((EditText) profile.findViewById(R.id.edt_LastName)).setText("Rao");
		((EditText) profile.findViewById(R.id.edt_EmailAddress)).setText("reader@example.com");
		((EditText) profile.findViewById(R.id.edt_MobileNumber)).setText("9800000009");
		profile.findViewById(R.id.btn_Register).performClick();
		assertEquals("Please select country", toastText());
		// Row 6 is the last of the seven, so any row other than the first passes the country
		// check.
		select(profile, R.id.areg_spinner_SelectCountry, 6);
		profile.findViewById(R.id.btn_Register).performClick();
		assertEquals("Please select gender", toastText());
		select(profile, R.id.areg_spinner_SelectGender, 1);
		profile.findViewById(R.id.btn_Register).performClick();
		// The progress dialog shows the update request was sent; the toast below is matched with
		// the app's own spelling.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		TestSupport.await(() -> "Rgistration Successfull. \n\nPlease login with entered details. \n\nThanks you.".equals(toastText()));

		// the account now carries the new name: logging in again stores it
		ActivityLogin again = TestSupport.opened(profile, ActivityLogin.class);
		TestSupport.typeLogin(again, "reader@example.com", "reader123");
		// Waits until the stored first name is Maya; the last name is written in the same step.
		TestSupport.await(() -> "Maya".equals(prefs().getString("userfirstnameKey", "")));
		assertEquals("Rao", prefs().getString("userlastnameKey", ""));
	}

	/** From the app's start: the drawer header's "Login". */
	private ActivityLogin openLogin() throws Exception
	{
		// The drawer header reads Login while no one is logged in, and clicking it opens the login
		// screen.
		MainActivity_Nav main = TestSupport.startApp();
		assertEquals("Login", text(main, R.id.txt_ProfileName));
		main.findViewById(R.id.txt_ProfileName).performClick();
		return TestSupport.opened(main, ActivityLogin.class);
	}

	/** From the app's start, logs the seeded account in; gives the main screen the login screen opens (activity_home). */
	private Intent logIn() throws Exception
	{
		ActivityLogin login = openLogin();
		TestSupport.typeLogin(login, "reader@example.com", "reader123");
		return TestSupport.nextStarted(login, MainActivity_Nav.class);
	}

	private ActivityLogin loginWith(Intent intent)
	{
		// Builds the login screen straight from the given intent, so extras such as activity_name
		// reach it without going through the drawer.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
		TestSupport.typeLogin(login, "reader@example.com", "reader123");
		return login;
	}

	private ActivityRegister openRegister(ActivityLogin login) throws Exception
	{
		login.findViewById(R.id.al_btn_NewUser).performClick();
		ActivityRegister register = TestSupport.opened(login, ActivityRegister.class);
		// A count above 1 means the server's countries have arrived on top of the first row.
		TestSupport.await(() -> ((Spinner) register.findViewById(R.id.areg_spinner_SelectCountry)).getAdapter().getCount() > 1);
		return register;
	}

	private void fillRegister(ActivityRegister register, String email, int country)
	{
		int[] ids = { R.id.areg_edt_FirstName, R.id.areg_edt_LastName, R.id.areg_edt_Password, R.id.areg_edt_PasswordConfirm,
				R.id.areg_edt_Email, R.id.areg_edt_MobileNo };
		String[] values = { "Ravi", "Kumar", "secret1", "secret1", email, "9800000003" };
		for (int i = 0; i < ids.length; i++)
		{
			((EditText) register.findViewById(ids[i])).setText(values[i]);
		}
		// Position 0 leaves the country unchosen, which the failed-list test relies on.
		select(register, R.id.areg_spinner_SelectCountry, country);
	}

	/** Selects a spinner row and lets its selection listener run. */
	private static void select(Activity activity, int id, int position)
	{
		((Spinner) activity.findViewById(id)).setSelection(position);
		TestSupport.await(() -> true);
	}

	/** An ACTION_UP at the right edge of the field, where its eye icon is. */
	private static void touchEye(EditText field)
	{
		// x is one pixel inside the right edge and y is mid-height; only ACTION_UP is sent, with
		// no ACTION_DOWN before it.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, field.getHeight() / 2, 0));
	}

	private SharedPreferences prefs()
	{
		// The preference file the login screens write; mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences("LoginPrefs", 0);
	}
}
