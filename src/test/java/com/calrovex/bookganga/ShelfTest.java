/*
 * Tests the shelf on the main screen and the reader that opens from it, under Robolectric. Each
 * test builds its state in one of two ways. It either runs the first-run path, where the main
 * screen starts the download activity, which fetches the starter book and returns to the shelf, or
 * it writes the database directly through DataBaseHelper and then starts the app. Results are read
 * from the grid adapter's Book items and from the reader's action-bar title, which has the form
 * "(page/count) name". Reader tests open the starter book through openStarter, then drive the
 * toolbar menu and its dialogs; goTo moves pages through the go-to-page dialog.
 */
package com.calrovex.bookganga;

import static com.calrovex.bookganga.TestSupport.text;
import static com.calrovex.bookganga.TestSupport.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;
import com.android.navigationdrawer.NavigationDrawerFragment;
import com.calrovex.bookganga.pojo.Book;
import com.calrovex.bookganga.util.BookDownloadTask;
import com.calrovex.bookganga.util.BookUtility;
import com.radaee.pdf.Global;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import reader.AboutActivity;
import store.StoreServer;

/** The shelf (first run, later runs, search), opening a book and the reader's menu. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest extends StoreServerTest
{
	@Test
	public void firstRunDownloadsStarterBookOntoShelf() throws Exception
	{
		MainActivity_Nav main = TestSupport.startApp();
		// With no database yet, starting the app is expected to open the download activity first.
		Intent download = TestSupport.nextStarted(main);
		assertEquals(ActivityBookDownload.class.getName(), download.getComponent().getClassName());
		DataBaseHelper db = new DataBaseHelper(app);
		// The device id is already stored by the time the download activity is requested.
		assertFalse(db.getAndroidDeviceID().isEmpty());
		ActivityBookDownload downloading = TestSupport.start(download);
		MainActivity_Nav shelf = TestSupport.start(TestSupport.nextStarted(downloading));

		// A shelf holding one real book still shows 15 cells; the cells after the book are blanks.
		assertEquals(15, grid(shelf).getCount());
		assertEquals("Bhagvad Gita", book(shelf, 0).getBookName());
		// The downloaded file is named "book_" plus the book id plus ".pdf".
		assertTrue(new File(DataBaseHelper.DATA_PATH, "book_" + STARTER + ".pdf").exists());
		ImageView thumb = (ImageView) grid(shelf).getAdapter().getView(0, null, grid(shelf)).findViewById(R.id.thumbnail);
		assertEquals(60, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		ImageView blank = (ImageView) grid(shelf).getAdapter().getView(1, null, grid(shelf)).findViewById(R.id.thumbnail);
		// Blank cells hide their thumbnail rather than showing an empty image.
		assertEquals(View.GONE, blank.getVisibility());
	}

	@Test
	public void failedFirstRunDownloadShowsTheFailureAndStartDownloadRetries() throws Exception
	{
		Intent first = TestSupport.nextStarted(TestSupport.startApp());
		// Pointing the free-books URL at an offline path before the download runs makes it fail.
		BookUtility.FreeBooksUrl = server.baseUrl + "/offline";
		ActivityBookDownload failed = TestSupport.start(TestSupport.nextStarted(TestSupport.start(first)));
		// The message text includes the double space and the " / " exactly as asserted.
		assertEquals("Download failed  /  \nPlease click on Start Download to re-download failed Books.", text(failed, R.id.Msg_Download_Failed));
		Button retry = (Button) failed.findViewById(R.id.Start_Download);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("Start Download", retry.getText().toString());

		// Pointing the URL back at the working gateway lets the retry succeed and return to the
		// shelf.
		BookUtility.FreeBooksUrl = server.gatewayUrl;
		retry.performClick();
		assertEquals(MainActivity_Nav.class.getName(), TestSupport.nextStarted(failed).getComponent().getClassName());
		assertEquals("Bhagvad Gita", new DataBaseHelper(app).getAllBooks().get(0).getBookName());
	}

	@Test
	public void downloadErrorAfterTheWakeLockReleasesItAndOffersStartDownload() throws Exception
	{
		// no database yet: recording the downloaded book throws
		ActivityBookDownload download = Robolectric.buildActivity(ActivityBookDownload.class).setup().get();
		Button retry = (Button) download.findViewById(R.id.Start_Download);
		TestSupport.await(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("Download failed  /  \nPlease click on Start Download to re-download failed Books.", text(download, R.id.Msg_Download_Failed));
		// The wake lock must be released on the error path too, not only after a successful
		// download.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void bookDownloadTaskGoesOnPastABookThatFailsAndListsEachFailedBook() throws Exception
	{
		// no database yet: recording each downloaded book throws
		BookDownloadTask task = new BookDownloadTask(Robolectric.buildActivity(Activity.class).setup().get(), STARTER + ",310101");
		// The download is over once the task's progress dialog is no longer showing.
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Both ids are listed as failed, yet the second file exists, so the task kept going after
		// the first failure.
		assertEquals(STARTER + ",310101", task.strFailedBookID);
		assertTrue(new File(DataBaseHelper.DATA_PATH, "book_310101.pdf").exists());
	}

	@Test
	public void laterRunLogsInAgainAndRemovesPaidBooksNoLongerValid() throws Exception
	{
		// Key 503 (book 420114) is activated on this device; key 501 (book 420101) is not.
		DataBaseHelper db = database("other-device-0001");
		db.insertLoginInfo("1001", StoreServer.encrypt("reader@example.com"), StoreServer.encrypt("reader123"));
		db.insertBook(STARTER, "Bhagvad Gita", "", "starter", "starter", "0", "", "", "", "380", "");
		db.insertBook("420114", "Gitanjali", "", "paid1", "paid1", "1", "", "", "", "", "");
		db.insertBook("420101", "Paid two", "", "paid2", "paid2", "1", "", "", "", "", "501");
		// The shelf is expected to list Gitanjali first, so its last-read date is set later than
		// the others'.
		db.getWritableDatabase().execSQL("UPDATE bookmaster_new SET LastReadDate='2099-01-01' WHERE BookId='420114'");
		File gone = new File(DataBaseHelper.DATA_PATH, "paid2.pdf");
		// This 4-byte file is the stored copy of book 420101; the shelf run should delete it along
		// with the record.
		Files.write(gone.toPath(), new byte[4]);

		MainActivity_Nav main = TestSupport.startApp();
		TestSupport.await(() -> grid(main).getAdapter() != null);
		assertEquals("Gitanjali", book(main, 0).getBookName());
		assertEquals("Bhagvad Gita", book(main, 1).getBookName());
		assertEquals("dummy", book(main, 2).getBookID());
		// The paid book whose key is not active here loses its file and its record, leaving only
		// key 503.
		assertFalse(gone.exists());
		assertEquals(List.of("503"), new DataBaseHelper(app).getAllPaidBookMasterID());
		// The run logs in again with the stored credentials and refreshes the name in the drawer
		// and the login preference.
		assertEquals("Asha Reader", NavigationDrawerFragment.txt_uname.getText().toString());
		assertEquals("reader@example.com", app.getSharedPreferences("LoginPrefs", 0).getString("loginidKey", ""));

		// The next run checks the paid books with the stored login; none is valid on another device.
		new DataBaseHelper(app).getWritableDatabase().execSQL("UPDATE settings SET UID='new-device'");
		MainActivity_Nav next = TestSupport.startApp();
		TestSupport.await(() -> grid(next).getAdapter() != null);
		assertEquals("Bhagvad Gita", book(next, 0).getBookName());
		assertEquals("dummy", book(next, 1).getBookID());
	}

	@Test
	public void laterRunWithServerDownStillShowsShelf() throws Exception
	{
		// The database holds one free book and a stored login, and the server is unreachable, so
		// the shelf must come from the database alone.
		database("d1", "Emma").insertLoginInfo("1001", StoreServer.encrypt("reader@example.com"), StoreServer.encrypt("reader123"));
		BookUtility.FreeBooksUrl = server.baseUrl + "/offline";
		MainActivity_Nav main = TestSupport.startApp();
		TestSupport.await(() -> grid(main).getAdapter() != null);
		assertEquals("Emma", book(main, 0).getBookName());
	}

	@Test
	public void deletePaidBookDeletesOnlyThatBooksRecord() throws Exception
	{
		DataBaseHelper db = database("d1");
		db.insertBook("420114", "Gitanjali", "", "paid1", "paid1", "1", "", "", "", "", "503");
		db.insertBook("420101", "Paid two", "", "paid2", "paid2", "1", "", "", "", "", "501");
		// The first argument is the key whose record is removed; key 503, in the list, must be
		// left alone.
		db.deletePaidBook("501", new ArrayList<String>(List.of("503")));
		assertEquals(List.of("503"), db.getAllPaidBookMasterID());
	}

	@Test
	public void shelfSearchFiltersAndCollapsingRestores() throws Exception
	{
		database("d1", "Emma", "Persuasion", "Emperor");
		MainActivity_Nav main = TestSupport.startApp();
		MenuItem search = menu(main, R.id.toolbar).findItem(R.id.search);
		search.expandActionView();
		((EditText) search.getActionView().findViewById(R.id.searchEditTExt)).setText("emm");
		// The filtered shelf is still padded to 15 cells.
		assertEquals(15, grid(main).getCount());
		assertEquals("Emma", book(main, 0).getBookName());
		assertEquals("dummy", book(main, 1).getBookID());
		((EditText) search.getActionView().findViewById(R.id.searchEditTExt)).setText("suas");
		assertEquals("Persuasion", book(main, 0).getBookName());
		// Collapsing the search view clears the filter and shows every book again.
		search.collapseActionView();
		assertEquals(15, grid(main).getCount());
		assertEquals("Emperor", book(main, 1).getBookName());
	}

	@Test
	public void tappingBookOpensReaderTitledWithPageAndName() throws Exception
	{
		AboutActivity reader = openStarter();
		// A freshly opened book shows page 1 of the starter book's 5 pages.
		assertEquals("(1/5) Bhagvad Gita", title(reader));
	}

	@Test
	public void goToPageDialogRefusesPastLastPage() throws Exception
	{
		AboutActivity reader = openStarter();
		// Menu item1 opens the go-to-page dialog.
		menu(reader, R.id.action_bar).performIdentifierAction(R.id.item1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText page = (EditText) dialog.findViewById(R.id.pageNumberTextEdit);
		page.setText("6");
		dialog.findViewById(R.id.goToButton).performClick();
		// Page 6 is past the last of 5 pages, so the dialog refuses it and stays open.
		assertEquals("No page to display.Check the page number", toastText());
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(4);
		dialog.findViewById(R.id.seekbar_plus).performClick();
		assertEquals("5", page.getText().toString());
		// The page is already at 5, so this plus step stays at 5; the two minus steps then leave
		// page 3.
		dialog.findViewById(R.id.seekbar_plus).performClick();
		dialog.findViewById(R.id.seekbar_minus).performClick();
		dialog.findViewById(R.id.seekbar_minus).performClick();
		dialog.findViewById(R.id.goToButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("(3/5) Bhagvad Gita", title(reader));
	}

	@Test
	public void nightModeTogglesOnAndOff() throws Exception
	{
		AboutActivity reader = openStarter();
		Menu menu = menu(reader, R.id.action_bar);
		// Menu item2 flips Global.dark_mode and changes its own title to offer the opposite
		// action.
		menu.performIdentifierAction(R.id.item2, 0);
		assertTrue(Global.dark_mode);
		assertEquals("Turn Off Night Mode", menu.findItem(R.id.item2).getTitle().toString());
		menu.performIdentifierAction(R.id.item2, 0);
		assertFalse(Global.dark_mode);
		assertEquals("Turn On Night Mode", menu.findItem(R.id.item2).getTitle().toString());
	}

	@Test
	public void bookmarksAreAddedListedVisitedAndDeleted() throws Exception
	{
		AboutActivity reader = openStarter();
		Menu menu = menu(reader, R.id.action_bar);
		// With no bookmarks yet, item5 shows a dialog whose button1 saves one for the current
		// page, page 1.
		menu.performIdentifierAction(R.id.item5, 0);
		Dialog none = ShadowDialog.getLatestDialog();
		none.findViewById(R.id.button1).performClick();
		assertFalse(none.isShowing());
		assertEquals("Bookmark saved", toastText());
		goTo(reader, "3");
		// item4 adds a bookmark for page 3, the page just reached.
		menu.performIdentifierAction(R.id.item4, 0);
		goTo(reader, "5");

		menu.performIdentifierAction(R.id.item5, 0);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Entry 0 is the page-1 bookmark and entry 1 is the page-3 one; tapping entry 1 jumps back
		// to page 3 from page 5.
		assertEquals("Page no 3", text(list.getAdapter().getView(1, null, list), R.id.title));
		shadowOf(list).performItemClick(1);
		assertEquals("(3/5) Bhagvad Gita", title(reader));

		menu.performIdentifierAction(R.id.item5, 0);
		Dialog marks = ShadowDialog.getLatestDialog();
		list = (ListView) marks.findViewById(R.id.listView1);
		// The delete icon on entry 0 removes the page-1 bookmark.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView2).performClick();
		assertEquals("Bookmark deleted", toastText());
		assertEquals(1, list.getAdapter().getCount());
		// GetBookmarks reloads the static AboutActivity.bookmarkdataArraylist, so it can be
		// checked against the database.
		new DataBaseHelper(app).GetBookmarks(STARTER);
		assertEquals("3", AboutActivity.bookmarkdataArraylist.get(0).get_BookmarkPageNo());
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView2).performClick();
		// Deleting the last bookmark closes the dialog.
		assertFalse(marks.isShowing());
	}

	@Test
	public void pagingChangeRelaunchesReaderOnSamePage() throws Exception
	{
		AboutActivity reader = openStarter();
		goTo(reader, "2");
		Menu menu = menu(reader, R.id.action_bar);
		assertEquals("Horizontal paging", menu.findItem(R.id.item6).getTitle().toString());
		// item6 switches the paging direction and relaunches the reader on the same page.
		menu.performIdentifierAction(R.id.item6, 0);
		AboutActivity again = TestSupport.start(TestSupport.nextStarted(reader));
		assertEquals("(2/5) Bhagvad Gita", title(again));
		assertEquals("Vertical paging", menu(again, R.id.action_bar).findItem(R.id.item6).getTitle().toString());
		// a swipe to the left turns the page in horizontal paging
		View page = ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
		// A press at x=300 released at x=100 is a 200-pixel swipe to the left.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals("(3/5) Bhagvad Gita", title(again));
	}

	@Test
	public void findMovesToNextAndPreviousPageWithText() throws Exception
	{
		AboutActivity reader = openStarter();
		MenuItem search = menu(reader, R.id.action_bar).findItem(R.id.search);
		search.expandActionView();
		View bar = search.getActionView();
		((EditText) bar.findViewById(R.id.searchEditTExt)).setText("chapter");
		// Each click on next moves to the next page containing "chapter": 1 to 2, then 2 to 3 to
		// 4; previous goes from 4 back to 3.
		bar.findViewById(R.id.imgNext).performClick();
		assertEquals("(2/5) Bhagvad Gita", title(reader));
		bar.findViewById(R.id.imgNext).performClick();
		bar.findViewById(R.id.imgNext).performClick();
		assertEquals("(4/5) Bhagvad Gita", title(reader));
		bar.findViewById(R.id.imgPre).performClick();
		assertEquals("(3/5) Bhagvad Gita", title(reader));
		((EditText) bar.findViewById(R.id.searchEditTExt)).setText("chapter4");
		// No earlier page contains "chapter4", so previous stays on page 3, and next is expected
		// to land on page 5.
		bar.findViewById(R.id.imgPre).performClick();
		assertEquals("(3/5) Bhagvad Gita", title(reader));
		bar.findViewById(R.id.imgNext).performClick();
		assertEquals("(5/5) Bhagvad Gita", title(reader));
	}

	@Test
	public void backAndHomeSaveLastPageAndBookReopensThere() throws Exception
	{
		AboutActivity reader = openStarter();
		goTo(reader, "4");
		reader.onBackPressed();
		MainActivity_Nav shelf = TestSupport.start(TestSupport.nextStarted(reader));
		reader = open(shelf);
		assertEquals("(4/5) Bhagvad Gita", title(reader));
		goTo(reader, "2");
		shadowOf(reader).clickMenuItem(android.R.id.home);
		// The stored value is zero-based, so page 2 is saved as 1.
		assertEquals(1, new DataBaseHelper(app).getLastPageRead(STARTER));
		assertEquals("(2/5) Bhagvad Gita", title(open(TestSupport.start(TestSupport.nextStarted(reader)))));
	}

	@Test
	public void otherReaderVersionIsDeclaredAndEndsWhenPagingChanges() throws Exception
	{
		// A second reader activity from another package is declared in the manifest.
		ComponentName other = new ComponentName(app, com.calrovex.bookganga.reader.AboutActivity.class);
		assertNotNull(app.getPackageManager().getActivityInfo(other, 0));
		// it reads the same book; a paging change starts a new one and ends this one
		AppCompatActivity version = TestSupport.start(new Intent().setComponent(other).putExtras(openStarter().getIntent()));
		menu(version, R.id.action_bar).performIdentifierAction(R.id.item6, 0);
		assertTrue(version.isFinishing());
	}

	@Test
	public void bookFileIsDecodedWithBookIdDigitSum() throws Exception
	{
		// Digit sum 45 is added to the little-endian words at offsets 0..20000; the rest is copied.
		byte[] plain = new byte[30002];
		new Random(7).nextBytes(plain);
		ByteBuffer coded = ByteBuffer.wrap(plain.clone()).order(ByteOrder.LITTLE_ENDIAN);
		// Book id 987654321 has digit sum 9+8+…+1 = 45; the words at offsets 0, 4, …, 20000 (5001
		// of them) are encoded by subtracting it, so decoding adds it back.
		for (int off = 0; off <= 20000; off += 4)
		{
			// Integer overflow wraps in both directions, so subtracting here and adding back
			// restores every byte.
			coded.putInt(off, coded.getInt(off) - 45);
		}
		Files.write(new File(DataBaseHelper.DATA_PATH, "coded.pdf").toPath(), coded.array());
		database("d1").insertBook("987654321", "Coded", "", "coded", "coded", "0", "", "", "", "", "");
		MainActivity_Nav shelf = TestSupport.startApp();
		shadowOf(grid(shelf)).performItemClick(0);
		Intent read = TestSupport.nextStarted(shelf);
		// HomeFragment.newbuffer holds the decoded bytes handed to the reader.
		assertArrayEquals(plain, HomeFragment.newbuffer);
		// not a PDF: the reader closes at once
		assertTrue(TestSupport.<AboutActivity>start(read).isFinishing());
	}

	@Test
	public void containsSubsequenceFindsTypedLettersInOrderInTitle()
	{
		assertTrue(HomeFragment.containsSubsequence("bhagvad gita", "bhag"));
		assertTrue(HomeFragment.containsSubsequence("bhagvad gita", "gita"));
		// "bgt" matches because b, g and t appear in that order, with gaps allowed; an empty
		// pattern matches any title.
		assertTrue(HomeFragment.containsSubsequence("bhagvad gita", "bgt"));
		assertFalse(HomeFragment.containsSubsequence("bhagvad gita", "bhagvx"));
		assertFalse(HomeFragment.containsSubsequence("emma", "emmas"));
		assertTrue(HomeFragment.containsSubsequence("any", ""));
	}

	@Test
	public void shelfOverFifteenBooksIsPaddedToFullRowPlusBlanks() throws Exception
	{
		String[] books = new String[16];
		for (int i = 0; i < books.length; i++)
		{
			books[i] = "Book " + (10 + i);
		}
		database("d1", books);
		MainActivity_Nav main = TestSupport.startApp();
		// 16 books give 18 cells: index 15 is the last real book, and 16 and 17 are blanks.
		assertEquals(18, grid(main).getCount());
		assertEquals("Book 25", book(main, 15).getBookName());
		assertEquals("dummy", book(main, 16).getBookID());
	}

	@Test
	public void lastPageAndBookmarksAreStoredPerBook() throws Exception
	{
		DataBaseHelper db = database("d1", "1");
		// A book with no stored page reads as 0.
		assertEquals(0, db.getLastPageRead("1"));
		db.setLastPageRead("1", 7);
		assertEquals(7, db.getLastPageRead("1"));
		// GetBookmarks returns "0" when the book has none and "1" when it has some, and fills the
		// static list with only that book's bookmarks.
		assertEquals("0", db.GetBookmarks("1"));
		db.setBookmark("1", 4, "");
		db.setBookmark("1", 9, "");
		db.setBookmark("2", 2, "");
		assertEquals("1", db.GetBookmarks("1"));
		List<String> pages = new ArrayList<String>();
		for (Book b : AboutActivity.bookmarkdataArraylist)
		{
			pages.add(b.get_BookmarkPageNo());
		}
		assertEquals(List.of("4", "9"), pages);
		// Bookmarks are deleted by their own id, not by page number.
		db.deleteBookmark(AboutActivity.bookmarkdataArraylist.get(0).get_BookmarkID());
		db.GetBookmarks("1");
		assertEquals("9", AboutActivity.bookmarkdataArraylist.get(0).get_BookmarkPageNo());
		assertEquals(1, AboutActivity.bookmarkdataArraylist.size());
	}

	/** The app's database as HomeFragment's first run leaves it, with this device id and these books, all read at one time. */
	private DataBaseHelper database(String deviceId, String... books) throws Exception
	{
		DataBaseHelper db = new DataBaseHelper(app);
		// The database is created before the device id and books are inserted into it.
		db.createDataBase();
		db.insertAndroidDeviceID(deviceId);
		for (String name : books)
		{
			db.insertBook(name, name, "", name, name, "0", "", "", "", "", "");
		}
		// Every row gets the same last-read date, so the order on the shelf does not depend on
		// read time.
		db.getWritableDatabase().execSQL("UPDATE bookmaster_new SET LastReadDate='2020-01-01'");
		return db;
	}

	/** First run (starter book download), then the book tapped on the shelf. */
	private AboutActivity openStarter() throws Exception
	{
		// Runs the first-run download, then follows it to the shelf.
		ActivityBookDownload download = TestSupport.start(TestSupport.nextStarted(TestSupport.startApp()));
		return open(TestSupport.start(TestSupport.nextStarted(download)));
	}

	private AboutActivity open(MainActivity_Nav shelf) throws Exception
	{
		// Cell 0 is the starter book, the only real book after a first run.
		shadowOf(grid(shelf)).performItemClick(0);
		return TestSupport.start(TestSupport.nextStarted(shelf));
	}

	private void goTo(AboutActivity reader, String page)
	{
		menu(reader, R.id.action_bar).performIdentifierAction(R.id.item1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pageNumberTextEdit)).setText(page);
		dialog.findViewById(R.id.goToButton).performClick();
	}

	/** The options menu shown in the activity's action bar (a Toolbar). */
	private static Menu menu(AppCompatActivity activity, int bar)
	{
		Toolbar toolbar = (Toolbar) activity.findViewById(bar);
		// Waits until the toolbar menu has been inflated, using the search item as a sign that it
		// is there.
		TestSupport.await(() -> toolbar.getMenu().findItem(R.id.search) != null);
		return toolbar.getMenu();
	}

	private static GridView grid(MainActivity_Nav main)
	{
		return (GridView) main.findViewById(R.id.books_list);
	}

	private static Book book(MainActivity_Nav main, int cell)
	{
		// Adapter items are Book objects; blank cells carry the id "dummy".
		return (Book) grid(main).getAdapter().getItem(cell);
	}

	private static String title(AboutActivity reader)
	{
		return reader.getSupportActionBar().getTitle().toString();
	}
}
