/*
 * Robolectric tests that start the app through TestSupport and drive the main screen's drawer, its
 * download-choice dialog, the info page screen, the contact form, book deletion and the launch
 * screen's version check. Most checks read the Intent an activity asked to start from its
 * Robolectric shadow instead of following it. clickRow clears that queue first, so each returned
 * Intent comes from one tap only. The server and app fields are inherited, and some tests rewrite
 * the server's private version field by reflection before the launch screen asks for it. Results
 * that arrive later, such as fragment swaps, page loads and toasts, are waited for with
 * TestSupport.await.
 */
package com.calrovex.bookganga;

import static com.calrovex.bookganga.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.util.BookUtility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends StoreServerTest
{
	@Test
	public void drawerRowsOpenTheirScreens() throws Exception
	{
		// Keeps the fragment shown at start so the swap done by row 0 can be told apart from it.
		MainActivity_Nav main = TestSupport.startApp();
		Fragment shelf = main.getSupportFragmentManager().findFragmentById(R.id.container);
		clickRow(main, 0);
		// The fragment change is committed later on the main thread, so the test waits until the
		// container holds a different instance before checking its type.
		TestSupport.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != shelf);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

		// Row 3 wraps the plain-text share Intent in a chooser; the inner Intent travels in
		// EXTRA_INTENT, which is why its type is read from there.
		Intent share = clickRow(main, 3);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// Row 4 asks for the app-store page of the app's own package.
		assertEquals("market://details?id=com.calrovex.bookganga", clickRow(main, 4).getDataString());
		// Rows 5, 6 and 9 all open ActivityMenu and differ only in the Param extra, which menuPage
		// returns after checking the target class.
		assertEquals("TERMS", menuPage(clickRow(main, 5)));
		assertEquals("PRIVACY", menuPage(clickRow(main, 6)));
		assertEquals("ABOUT_US", menuPage(clickRow(main, 9)));
		assertEquals("www.facebook.com", clickRow(main, 7).getData().getHost());
		assertEquals(ActivityContactUs.class.getName(), clickRow(main, 8).getComponent().getClassName());
		// Row 1 is tapped last: besides opening the delete screen it finishes the main screen, as
		// the next line checks.
		assertEquals(ActivityDeleteBooks.class.getName(), clickRow(main, 1).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void facebookRowOpensTheAppWhenInstalled() throws Exception
	{
		MainActivity_Nav main = TestSupport.startApp();
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Registering a package under that name in the shadow package manager makes row 7 choose
		// an fb: URI instead of the web page checked in drawerRowsOpenTheirScreens.
		shadowOf(main.getPackageManager()).installPackage(facebook);
		assertEquals("fb", clickRow(main, 7).getData().getScheme());
	}

	@Test
	public void downloadDialogSendsLoggedOutUserToLogin() throws Exception
	{
		MainActivity_Nav main = TestSupport.startApp();
		// With no login stored, Paid and Purchased both go to ActivityLogin, and activity_name
		// tells it which list to open afterwards; Free needs no login.
		Intent paid = clickDownloadOption(main, R.id.btPaid);
		assertEquals(ActivityLogin.class.getName(), paid.getComponent().getClassName());
		assertEquals("all_paid_books", paid.getStringExtra("activity_name"));
		Intent purchased = clickDownloadOption(main, R.id.btPurchased);
		assertEquals(ActivityLogin.class.getName(), purchased.getComponent().getClassName());
		assertEquals("paid_books", purchased.getStringExtra("activity_name"));
		assertEquals(ActivityFreeEbooks.class.getName(), clickDownloadOption(main, R.id.btFree).getComponent().getClassName());
	}

	@Test
	public void downloadDialogOpensBookListsWhenLoggedIn() throws Exception
	{
		MainActivity_Nav main = TestSupport.startApp();
		// The loginidKey value in LoginPrefs is the only difference from the logged-out test, so
		// its presence is what sends Paid and Purchased straight to their lists.
		main.getSharedPreferences("LoginPrefs", 0).edit().putString("loginidKey", "reader@example.com").commit();
		assertEquals(ActivityAllPaidBooks.class.getName(), clickDownloadOption(main, R.id.btPaid).getComponent().getClassName());
		assertEquals(ActivityPurchasedBooks.class.getName(),
				clickDownloadOption(main, R.id.btPurchased).getComponent().getClassName());
	}

	@Test
	public void infoScreenShowsTheServersPage() throws Exception
	{
		// Starts the Intent row 5 produced, so the screen gets Param "TERMS" exactly as it would
		// from the drawer.
		ActivityMenu menu = TestSupport.start(clickRow(TestSupport.startApp(), 5));
		WebView page = (WebView) menu.findViewById(R.id.WebView01);
		// The page is fetched from the server in the background, so the test waits until the
		// WebView has been given data.
		TestSupport.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// the whole page, '%' and '#' included (loadData would read them as URL escapes and a fragment)
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Terms of use</h2>"));
		// Checking the very end of the page shows that nothing after a '%' or '#' was dropped.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.endsWith("18% tax; orders are numbered #1, #2 and so on.</p></body></html>"));
		// The action bar title follows from the Param value.
		assertEquals("Terms and Conditions", menu.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void infoScreenReportsAnUnknownPage() throws Exception
	{
		// "FAQ" is a Param value no drawer row sends; the screen must answer with a toast and load
		// nothing.
		Intent intent = new Intent(app, ActivityMenu.class).putExtra("Param", "FAQ");
		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, intent).setup().get();
		TestSupport.await(() -> "Result Not Found !".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf((WebView) menu.findViewById(R.id.WebView01)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void contactFormPostsMessageAndReturnsToMainScreen() throws Exception
	{
		ActivityContactUs contact = TestSupport.start(clickRow(TestSupport.startApp(), 8));
		((EditText) contact.findViewById(R.id.cu_edt_Name)).setText("Asha");
		((EditText) contact.findViewById(R.id.cu_edt_emailAddress)).setText("asha@example.com");
		((EditText) contact.findViewById(R.id.cu_edt_MoNo)).setText("9876543210");
		((EditText) contact.findViewById(R.id.cu_edt_Comments)).setText("Hello");
		((Spinner) contact.findViewById(R.id.cu_spinner_ContactUsFor)).setSelection(2);
		((Spinner) contact.findViewById(R.id.cu_spinner_TimingToCall)).setSelection(1);
		// Spinner position 2 reaches the server as the index "2" in ContactUsFor, while the timing
		// spinner's position 1 is sent as its label text, as the asserts below show.
		contact.findViewById(R.id.cu_btn_Submitt).performClick();
		assertEquals(MainActivity_Nav.class.getName(), TestSupport.nextStarted(contact).getComponent().getClassName());
		assertEquals("Request sent", toastText());
		// Each form the server received is kept as a map of field name to value; index 0 is this
		// test's only message.
		Map<String, String> message = server.contactMessages.get(0);
		assertEquals("Asha", message.get("Name"));
		assertEquals("asha@example.com", message.get("EmailAddress"));
		assertEquals("9876543210", message.get("Phone"));
		assertEquals("Hello", message.get("Comments"));
		assertEquals("9 AM to 12 PM", message.get("PreferredTime"));
		assertEquals("2", message.get("ContactUsFor"));
	}

	@Test
	public void contactFormStaysWithTheMessageWhenSendingFails() throws Exception
	{
		ActivityContactUs contact = TestSupport.start(clickRow(TestSupport.startApp(), 8));
		((EditText) contact.findViewById(R.id.cu_edt_emailAddress)).setText("asha@example.com");
		((EditText) contact.findViewById(R.id.cu_edt_Comments)).setText("Hello");
		// Only email and comments are filled, which is enough for the form to try sending; it
		// sends to BookUtility.FreeBooksUrl, so pointing that static field at another path on the
		// server makes the request fail.
		BookUtility.FreeBooksUrl = server.baseUrl + "/eBooks/home/Gone";
		contact.findViewById(R.id.cu_btn_Submitt).performClick();
		TestSupport.await(() -> "Request not sent".equals(toastText()));
		// On failure the screen neither finishes nor starts anything and keeps the typed text, so
		// the user can send again.
		assertFalse(contact.isFinishing());
		assertNull(shadowOf(contact).getNextStartedActivity());
		assertEquals("Hello", TestSupport.text(contact, R.id.cu_edt_Comments));
	}

	@Test
	public void contactFormChecksItsFields() throws Exception
	{
		ActivityContactUs contact = TestSupport.start(clickRow(TestSupport.startApp(), 8));
		// An empty form is stopped with a toast before any single field gets an error.
		contact.findViewById(R.id.cu_btn_Submitt).performClick();
		assertEquals("Enter contact details", toastText());
		EditText mobile = (EditText) contact.findViewById(R.id.cu_edt_MoNo);
		// Nine digits, one short of the ten-digit number accepted in the success test, so the
		// mobile field gets an error.
		mobile.setText("987654321");
		contact.findViewById(R.id.cu_btn_Submitt).performClick();
		assertEquals("Inavlid mobile number", mobile.getError().toString());
		EditText email = (EditText) contact.findViewById(R.id.cu_edt_emailAddress);
		// A malformed address now puts the error on the email field.
		email.setText("asha@");
		contact.findViewById(R.id.cu_btn_Submitt).performClick();
		assertEquals("Enter valid email address", email.getError().toString());
		TestSupport.await(() -> true);
		// None of the three submits reached the server.
		assertTrue(server.contactMessages.isEmpty());
		assertFalse(contact.isFinishing());
	}

	@Test
	public void deleteBooksRemovesTheTappedBook() throws Exception
	{
		// First run: the shelf downloads the starter book, then opens the main screen again.
		MainActivity_Nav first = TestSupport.startApp();
		ActivityBookDownload download = TestSupport.start(TestSupport.nextStarted(first));
		MainActivity_Nav main = TestSupport.start(TestSupport.nextStarted(download));
		DataBaseHelper db = new DataBaseHelper(main);
		// Id of the starter book fetched above; its files in DATA_PATH are named book_<id> with
		// .pdf and .jpg.
		String bookId = "5484870175061616156";
		// A bookmark for the book lets the test show that deleting also clears the Bookmarks
		// table.
		db.setBookmark(bookId, 3, "Chapter 2");
		File pdf = new File(DataBaseHelper.DATA_PATH, "book_" + bookId + ".pdf");
		assertTrue(pdf.exists());

		ActivityDeleteBooks delete = TestSupport.start(clickRow(main, 1));
		ListView list = (ListView) delete.findViewById(R.id.books_list);
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the only row opens a confirmation; its positive button carries out the delete.
		list.performItemClick(null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete finishes in the background, so the test waits for the list to empty before
		// checking files, book rows and bookmarks.
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		assertFalse(pdf.exists());
		assertFalse(new File(DataBaseHelper.DATA_PATH, "book_" + bookId + ".jpg").exists());
		assertTrue(db.getAllBooks().isEmpty());
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "Bookmarks"));
	}

	@Test
	public void newerServerVersionAsksToUpdate() throws Exception
	{
		Field version = StoreServer.class.getDeclaredField("version");
		version.setAccessible(true);
		// Makes the server report version "2", which the launch screen answers with the update
		// dialog instead of moving on.
		version.set(server, "2");
		ActivityLaunch later = launchToUpdateDialog();
		// The negative button continues to the main screen with the same activityname extra a
		// normal launch sends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent main = TestSupport.nextStarted(later);
		assertEquals(MainActivity_Nav.class.getName(), main.getComponent().getClassName());
		assertEquals("activitylaunch", main.getStringExtra("activityname"));

		// A second launch is needed for the positive button, since the first has already moved on.
		ActivityLaunch update = launchToUpdateDialog();
		// The positive button opens a VIEW Intent to the store's web page and finishes the splash.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent store = TestSupport.nextStarted(update);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
		assertTrue(update.isFinishing());
	}

	@Test
	public void drawerHidesLogoutFromLoggedOutUserAtOnce()
	{
		// Only create() runs, with no start, no resume and no server answer, so the logout row
		// must already be hidden by onCreate.
		MainActivity_Nav main = Robolectric.buildActivity(MainActivity_Nav.class).create().get();
		assertEquals(View.GONE, main.findViewById(R.id.txt_logout).getVisibility());
	}

	@Test
	public void nonNumericServerVersionGoesStraightOn() throws Exception
	{
		Field version = StoreServer.class.getDeclaredField("version");
		version.setAccessible(true);
		// An empty version string cannot be read as a number; the launch goes to the main screen
		// without a dialog.
		version.set(server, "");
		ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
		assertEquals(MainActivity_Nav.class.getName(), TestSupport.nextStarted(launch).getComponent().getClassName());
	}

	@Test
	public void sameServerVersionGoesStraightOn() throws Exception
	{
		// The server keeps its default version here, and the launch passes straight through.
		ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
		assertEquals(MainActivity_Nav.class.getName(), TestSupport.nextStarted(launch).getComponent().getClassName());
		// No update dialog was built during this launch.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private ActivityLaunch launchToUpdateDialog()
	{
		// Without the reset, the second call in newerServerVersionAsksToUpdate would find the
		// first launch's dialog at once and return before the new one exists.
		ShadowAlertDialog.reset();
		ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version of app is available to download", shadowOf(dialog).getMessage().toString());
		// peek leaves the queue untouched, showing nothing has started while the dialog is up and
		// leaving the caller's button tap to start the next screen.
		assertNull(shadowOf(launch).peekNextStartedActivity());
		return launch;
	}

	/** Taps a drawer row and returns the activity it starts, if any. */
	private Intent clickRow(MainActivity_Nav main, int row)
	{
		// Drops Intents left from earlier taps, so a null result means this row started nothing.
		shadowOf(main).clearNextStartedActivities();
		TestSupport.clickDrawerRow(main, row);
		return shadowOf(main).getNextStartedActivity();
	}

	private Intent clickDownloadOption(MainActivity_Nav main, int button)
	{
		// Row 2 shows the download-choice dialog; the chosen button must close it and start the
		// returned screen.
		clickRow(main, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		// The queue was cleared inside clickRow before the row tap, so this is the Intent from the
		// dialog button.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String menuPage(Intent menu)
	{
		// Fails unless the Intent targets ActivityMenu, then returns which page it asks for.
		assertEquals(ActivityMenu.class.getName(), menu.getComponent().getClassName());
		return menu.getStringExtra("Param");
	}
}
