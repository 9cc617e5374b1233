/*
 * Drives the purchased-books screen end to end under Robolectric: the tests reach it from the main
 * screen's drawer dialog, either through a typed login or with a login written straight to
 * storage. They wait for its grid to fill from the server the base class runs, then act on cells,
 * the search box, the long-press action mode and back navigation. The helpers share one pattern:
 * they poll until the grid's adapter holds an expected count, then build each cell afresh from the
 * adapter to read its text. BookUtility.itemsperpage is static and outlives a test, so the @After
 * method puts it back to 20.
 */
package com.calrovex.bookganga;

import static com.calrovex.bookganga.TestSupport.text;
import static com.calrovex.bookganga.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.util.BookUtility;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

/** ActivityPurchasedBooks against the stand-in server, account reader@example.com (keys 501 and 502 free to use, 503 on another device). */
@RunWith(RobolectricTestRunner.class)
public class PurchasedBooksTest extends StoreServerTest
{
	@After
	public void resetItemsPerPage()
	{
		// Without this reset, the page size of 2 set by the paging test would carry into every
		// later test in the same JVM.
		BookUtility.itemsperpage = 20;
	}

	@Test
	public void loginRoutesToListLoadedPageByPageWithOtherDeviceLabel() throws Exception
	{
		// With three keys and two per page, the list needs a second page request, so this test
		// covers paging as well as routing.
		BookUtility.itemsperpage = 2;
		MainActivity_Nav main = TestSupport.startApp();
		choosePurchased(main);
		ActivityLogin login = TestSupport.opened(main, ActivityLogin.class);
		// The login screen learns where to go after logging in from this extra; "paid_books" is
		// the value that leads to the purchased list.
		assertEquals("paid_books", login.getIntent().getStringExtra("activity_name"));
		TestSupport.typeLogin(login, "reader@example.com", "reader123");
		ActivityPurchasedBooks books = TestSupport.opened(login, ActivityPurchasedBooks.class);

		// Three keys at two per page: the second page comes when the grid reaches the end of the first.
		GridView grid = loaded(books, 3);
		assertEquals(Arrays.asList("Jane Eyre", "गोदान", "Heart of Darkness"), titles(grid));
		for (int i = 0; i < 3; i++)
		{
			assertEquals("Download", text(cell(grid, i), R.id.buttonDownloads));
			// Only the third cell, the key used on another device, shows its status label; the
			// first two hide it.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, cell(grid, i).findViewById(R.id.txt_BookStatus).getVisibility());
		}
	}

	@Test
	public void listKeepsItsPlaceWhenTheNextPageArrives() throws Exception
	{
		// The account buys every paid book at the stand-in's checkout: 25 keys, a page of 20 and one of 5.
		Matcher ids = Pattern.compile("\"BookId\":\"(\\d+)\"").matcher(post("Action=GET_PAIDLIST_BOOKS&PageNo=1&ItemperPage=100&BookTitle="));
		StringBuilder bookIds = new StringBuilder();
		while (ids.find())
		{
			// Adds a comma before every id except the first, so ids 1, 2 and 3 become "1,2,3" with
			// no leading comma.
			bookIds.append(bookIds.length() == 0 ? "" : ",").append(ids.group(1));
		}
		String cart = post("Action=Create_Cart&Username=reader%40example.com&Password=reader123&Name=Home&CountryName=India&BookIds=" + bookIds);
		// Any order id gets the outcome "Success", so the checkout fetched below completes as a
		// payment.
		StoreServer.paymentOutcome = orderId -> "Success";
		// Reading the whole checkout response makes the test wait for that request to finish
		// before it opens the list.
		new URL(new JSONObject(cart).getString("CheckoutURL")).openStream().readAllBytes();

		GridView grid = loaded(openPurchased(loggedIn()), 20);
		// Moving to the last cell of the first page (index 19) makes the grid ask for the second
		// page of 5.
		grid.setSelection(19);
		// Polls until all 25 items are in the adapter and the grid has finished laying out, so the
		// position read next is final.
		TestSupport.await(() -> grid.getAdapter().getCount() == 25 && !grid.isLayoutRequested());
		// If appending the new page had reset the grid, the first visible position would be 0
		// instead of 19.
		assertEquals(19, grid.getFirstVisiblePosition());
	}

	@Test
	public void searchAuthorSearchAndCancelRestoreList() throws Exception
	{
		ActivityPurchasedBooks books = openPurchased(loggedIn());
		GridView all = loaded(books, 3);
		((TextView) books.findViewById(R.id.FreeBookSearchText)).setText("zzz");
		books.findViewById(R.id.btsearch).performClick();
		TestSupport.await(() -> "Result Not Found !".equals(ShadowToast.getTextOfLatestToast()));
		// the grid shows the empty result and still scrolls
		TestSupport.await(() -> all.getChildCount() == 0);
		// Scrolling the empty grid is expected to finish without throwing.
		all.scrollListBy(100);

		((TextView) books.findViewById(R.id.FreeBookSearchText)).setText("jane");
		books.findViewById(R.id.btsearch).performClick();
		assertEquals(Arrays.asList("Jane Eyre"), titles(loaded(books, 1)));

		// Cancel finishes this screen and starts a new one, which loads the full list again.
		books.findViewById(R.id.btcancel).performClick();
		assertTrue(books.isFinishing());
		ActivityPurchasedBooks again = TestSupport.opened(books, ActivityPurchasedBooks.class);
		GridView grid = loaded(again, 3);

		// Tapping the author of the second cell searches by that author and also writes the name
		// into the search box.
		cell(grid, 1).findViewById(R.id.txt_Author).performClick();
		assertEquals(Arrays.asList("गोदान"), titles(loaded(again, 1)));
		assertEquals("Munshi Premchand", text(again.findViewById(android.R.id.content), R.id.FreeBookSearchText));
	}

	@Test
	public void downloadSeveralByLongPressLandOnShelfAsPaidAndOpen() throws Exception
	{
		ActivityPurchasedBooks books = openPurchased(loggedIn());
		GridView grid = loaded(books, 3);
		// A long press checks its item in the grid's modal choice mode; later items are checked the same way.
		grid.setItemChecked(0, true);
		grid.setItemChecked(1, true);
		grid.setItemChecked(2, true);
		// No public getter exposes the action mode that checking items starts, so the test reads
		// the field by reflection.
		ActionMode mode = (ActionMode) field(grid, "mChoiceActionMode");
		// performIdentifierAction returns true only when the menu handled the download item.
		assertTrue(mode.getMenu().performIdentifierAction(R.id.download, 0));
		confirm();

		Intent next = TestSupport.nextStarted(books, MainActivity_Nav.class);
		// Two of the three books go through; the third is refused, and the toast names it.
		assertEquals("Invalid credential for the book: [Heart of Darkness]", toastText());
		// Each book's GET_DOWNLOAD_STATUS progress dialog is gone, not only the last one.
		assertNoDialogShowing();
		DataBaseHelper db = new DataBaseHelper(app);
		// Only the two keys free to use are recorded as paid.
		assertEquals(Arrays.asList("501", "502"), db.getAllPaidBookMasterID());

		MainActivity_Nav main = TestSupport.start(next);
		GridView shelf = (GridView) main.findViewById(R.id.books_list);
		shelf.performItemClick(shelf.getAdapter().getView(0, null, shelf), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(reader.AboutActivity.class.getName(), open.getComponent().getClassName());
		// The test accepts either downloaded book id because it does not fix which of the two the
		// shelf puts first.
		assertTrue(Arrays.asList("420101", "420117").contains(open.getStringExtra("book_id")));

		// Back in the list, the two books are on the shelf and keyed to this device.
		GridView list = loaded(openPurchased(TestSupport.start(new Intent(app, MainActivity_Nav.class))), 3);
		for (int i = 0; i < 2; i++)
		{
			assertEquals("Downloaded", text(cell(list, i), R.id.buttonDownloads));
			assertEquals(View.GONE, cell(list, i).findViewById(R.id.txt_BookStatus).getVisibility());
		}
	}

	@Test
	public void keyStatusAllowsNewAndThisDeviceKeysAndRefusesOtherDevice() throws Exception
	{
		MainActivity_Nav main = loggedIn();
		ActivityPurchasedBooks books = openPurchased(main);
		GridView grid = loaded(books, 3);
		// KeyStatus 0 (keyed to another device): refused, nothing downloaded.
		cell(grid, 2).findViewById(R.id.buttonDownloads).performClick();
		confirm();
		TestSupport.await(() -> toastText().startsWith("Invalid credential"));
		assertEquals("Invalid credential for the book: [Heart of Darkness]", toastText());
		assertNoDialogShowing();
		DataBaseHelper db = new DataBaseHelper(app);
		// A refused key stores no book at all.
		assertTrue(db.getAllBooks().isEmpty());

		// KeyStatus 1 (not yet activated): downloaded.
		cell(grid, 0).findViewById(R.id.buttonDownloads).performClick();
		confirm();
		main = TestSupport.opened(books, MainActivity_Nav.class);
		assertEquals(Arrays.asList("501"), db.getAllPaidBookMasterID());

		// KeyStatus 2 (activated on this device), after the book left the shelf: downloaded again.
		db.DeleteBookRecord("420101");
		books = openPurchased(main);
		grid = loaded(books, 3);
		assertEquals("Download", text(cell(grid, 0), R.id.buttonDownloads));
		assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.txt_BookStatus).getVisibility());
		cell(grid, 0).findViewById(R.id.buttonDownloads).performClick();
		confirm();
		TestSupport.nextStarted(books, MainActivity_Nav.class);
		// The second download leaves a single paid id, not a duplicate 501.
		assertEquals(Arrays.asList("501"), db.getAllPaidBookMasterID());
	}

	@Test
	public void backAndUpReturnToMainScreen() throws Exception
	{
		ActivityPurchasedBooks books = openPurchased(loggedIn());
		// Back and the Up item (android.R.id.home) are each expected to finish this screen and
		// start the main screen.
		books.onBackPressed();
		assertTrue(books.isFinishing());
		MainActivity_Nav main = TestSupport.opened(books, MainActivity_Nav.class);

		books = openPurchased(main);
		shadowOf(books).clickMenuItem(android.R.id.home);
		assertTrue(books.isFinishing());
		TestSupport.nextStarted(books, MainActivity_Nav.class);
	}

	/** The main screen after a login, stored as ActivityLogin stores it. */
	private MainActivity_Nav loggedIn() throws Exception
	{
		MainActivity_Nav main = TestSupport.startApp();
		TestSupport.storeLogin("Asha", "reader@example.com", "reader123");
		return main;
	}

	/** Drawer row "Download eBooks", then Purchased in its dialog. */
	private static void choosePurchased(MainActivity_Nav main)
	{
		// Drawer row 2 opens a dialog, and its Purchased button is clicked in the latest dialog
		// shown.
		TestSupport.clickDrawerRow(main, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btPurchased).performClick();
	}

	private static ActivityPurchasedBooks openPurchased(MainActivity_Nav main) throws Exception
	{
		choosePurchased(main);
		return TestSupport.opened(main, ActivityPurchasedBooks.class);
	}

	private static GridView loaded(ActivityPurchasedBooks books, int count)
	{
		GridView grid = (GridView) books.findViewById(R.id.list_PurchasedEbooks);
		// The list loads in the background, so the test polls until an adapter exists and holds
		// exactly the expected count.
		TestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	private static View cell(GridView grid, int position)
	{
		// Passing null as the convertView builds a new cell each time, so the asserts read the
		// adapter's current data and not a recycled view.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static List<String> titles(GridView grid)
	{
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			titles.add(text(cell(grid, i), R.id.txt_BookName));
		}
		return titles;
	}

	private static void confirm()
	{
		// Expects an alert dialog to have been shown; with none, the lookup fails rather than
		// skipping the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void assertNoDialogShowing()
	{
		// Checks every dialog ever shown, so a progress dialog left open by an earlier download is
		// caught as well as the latest one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			assertFalse(dialog.isShowing());
		}
	}

	private static Object field(AbsListView view, String name) throws Exception
	{
		// The field is declared on AbsListView, not on GridView, so the lookup uses that class and
		// then lifts the access check.
		Field field = AbsListView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}
}
