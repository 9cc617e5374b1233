/*
 * Robolectric tests of the free-book list screen and its detail view, run from the app's start
 * against the store server. They cover the first page and shelf marks, paging on scroll, search
 * and author taps, single and multiple downloads, back navigation, and MultiBooksDownloadTask used
 * directly. openMain starts the app and keeps the main screen in the main field; openFreeBooks
 * goes on to the list through the drawer or the shelf menu. Every list request shows a progress
 * dialog, so helpers treat the latest dialog closing as the end of a request and count shown
 * dialogs to count requests. Grid cells are read through scrollTo and cell, which wait for the
 * grid to lay the row out.
 */
package com.calrovex.bookganga;

import static com.calrovex.bookganga.TestSupport.text;
import static com.calrovex.bookganga.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;

import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.pojo.Book;
import com.calrovex.bookganga.pojo.FreeEbooks;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.MultiBooksDownloadTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import store.StoreServer;

/** ActivityFreeEbooks (list, paging, search, download) and ActivityBookDetailView, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FreeBooksTest extends StoreServerTest
{
	/**
	 * Set by openMain and used by the helpers and tests that follow it; JUnit builds a new
	 * instance for each test, so it never carries over.
	 */
	private MainActivity_Nav main;

	@Test
	public void gridListsTheFirstPageMarksShelvedBooksAndLoadsTheNextPageNearTheEnd() throws Exception
	{
		// The starter book is put on the shelf first, so its cell must show as downloaded.
		ActivityFreeEbooks free = openFreeBooks(true);
		GridView grid = grid(free);
		// The first page holds 20 books.
		assertEquals(20, grid.getAdapter().getCount());
		View starter = cell(grid, 0);
		assertEquals("Downloaded", text(starter, R.id.buttonDownloads));
		assertFalse(starter.findViewById(R.id.buttonDownloads).isEnabled());
		View cell = cell(grid, 1);
		assertEquals("Pride and Prejudice", text(cell, R.id.txt_BookName));
		assertEquals("Authors : Jane Austen", text(cell, R.id.txt_Author));
		assertEquals("Language : English", text(cell, R.id.txt_Language));
		assertEquals("Category : Fiction", text(cell, R.id.txt_Category));
		assertEquals("Publication : Public Domain Press", text(cell, R.id.txt_Publication));
		assertEquals("Pages : 3", text(cell, R.id.txt_Pages));
		// One price line shows the rupee and dollar prices together.
		assertEquals("Price : \u20B9 0 / $ 0", text(cell, R.id.txt_Price));
		assertEquals("Download", text(cell, R.id.buttonDownloads));
		assertTrue(cell.findViewById(R.id.buttonDownloads).isEnabled());
		// the cell's cover is the normal-size image
		assertEquals(server.imgConcatUrl + "/images/310101.png", free.arrayFreeEbooks.get(1).getNormalImageURL());

		// Reaching the last of the 20 rows asks for the next page, which adds 4 books for 24; the
		// wait also covers the progress dialog closing, so the request is over.
		scrollTo(grid, 19);
		TestSupport.await(() -> grid.getAdapter().getCount() == 24 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Wuthering Heights", text(cell(grid, 22), R.id.txt_BookName));
	}

	@Test
	public void pagingStopsAtAShortResultAndAfterAnEmptyPage() throws Exception
	{
		ActivityFreeEbooks free = openFreeBooks(false);
		GridView grid = grid(free);
		scrollTo(grid, 19);
		// The second page brings 4 books.
		awaitLoaded();
		// the list stays where it was when the next page arrives
		assertEquals(24, grid.getAdapter().getCount());
		// The grid keeps its place when rows are added instead of jumping back to the top.
		assertTrue(grid.getFirstVisiblePosition() >= 18);
		// Each page request shows a progress dialog, so the number shown so far serves as a
		// request counter.
		int requests = ShadowDialog.getShownDialogs().size();
		scrollTo(grid, 23);
		awaitLoaded();
		// The 4-book page does not end paging: one more request goes out, comes back empty and
		// leaves the count at 24.
		assertEquals(requests + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(24, grid.getAdapter().getCount());
		scrollTo(grid, 0);
		scrollTo(grid, 23);
		// After the empty page no request is made, even when the end is reached again.
		assertEquals(requests + 1, ShadowDialog.getShownDialogs().size());

		search(free, "Austen");
		// Three matches is a short result; scrolling to its end asks for nothing more.
		assertEquals(3, grid.getAdapter().getCount());
		requests = ShadowDialog.getShownDialogs().size();
		scrollTo(grid, 2);
		assertEquals(requests, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aFailedPageRequestSaysSoAndTheNextScrollAsksAgain() throws Exception
	{
		GridView grid = grid(openFreeBooks(false));
		// List requests go to BookUtility.FreeBooksUrl, so a path the server does not answer makes
		// the next page request fail.
		BookUtility.FreeBooksUrl = server.baseUrl + "/nowhere";
		scrollTo(grid, 19);
		awaitLoaded();
		assertEquals("No Network Connection!", toastText());
		// Points the static field back at the server's normal address.
		BookUtility.FreeBooksUrl = server.gatewayUrl;
		// Scrolling away and back brings the end into view again, and the failed page is asked for
		// once more, giving 24 books.
		scrollTo(grid, 0);
		scrollTo(grid, 19);
		TestSupport.await(() -> grid.getAdapter().getCount() == 24);
	}

	@Test
	public void searchListsMatchesWithPagingReportsNoMatchIgnoresEmptyTextAndCancelRestoresTheList() throws Exception
	{
		ActivityFreeEbooks free = openFreeBooks(false);
		GridView grid = grid(free);
		search(free, "e");
		// "e" matches more than a page: 20 come first and the next page adds 1.
		assertEquals(20, grid.getAdapter().getCount());
		scrollTo(grid, 19);
		TestSupport.await(() -> grid.getAdapter().getCount() == 21 && !ShadowDialog.getLatestDialog().isShowing());
		// Every loaded book has "e" in its title or author, ignoring case.
		for (FreeEbooks b : free.arrayFreeEbooks)
		{
			assertTrue(b.getBookTitle(), (b.getBookTitle() + b.getAuthorName()).toLowerCase().contains("e"));
		}

		search(free, "zzz");
		assertEquals("Result Not Found !", ShadowToast.getTextOfLatestToast());
		// the grid shows the empty result and still scrolls
		TestSupport.await(() -> grid.getChildCount() == 0);
		grid.scrollListBy(100);
		int requests = ShadowDialog.getShownDialogs().size();
		((EditText) free.findViewById(R.id.FreeBookSearchText)).setText("");
		// An empty search box sends no request, so the dialog count stays the same.
		free.findViewById(R.id.btsearch).performClick();
		assertEquals(requests, ShadowDialog.getShownDialogs().size());

		// Cancel finishes the screen and starts it again, which brings back the unfiltered first
		// page with an empty search box.
		free.findViewById(R.id.btcancel).performClick();
		assertTrue(free.isFinishing());
		ActivityFreeEbooks again = TestSupport.start(TestSupport.nextStarted(free));
		awaitLoaded();
		assertEquals(20, grid(again).getAdapter().getCount());
		assertEquals("", ((EditText) again.findViewById(R.id.FreeBookSearchText)).getText().toString());
	}

	@Test
	public void tappingAnAuthorSearchesForThatAuthor() throws Exception
	{
		ActivityFreeEbooks free = openFreeBooks(false);
		GridView grid = grid(free);
		// The author label on cell 4 fills the search box with that author and searches; three
		// books match.
		cell(grid, 4).findViewById(R.id.txt_Author).performClick();
		awaitLoaded();
		assertEquals("Charles Dickens", ((EditText) free.findViewById(R.id.FreeBookSearchText)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Oliver Twist", text(cell(grid, 1), R.id.txt_BookName));
	}

	@Test
	public void downloadingOneBookPutsItOnTheShelfAndItOpensInTheReader() throws Exception
	{
		ActivityFreeEbooks free = openFreeBooks(false);
		cell(grid(free), 1).findViewById(R.id.buttonDownloads).performClick();
		// After confirming, the download ends by starting the main screen, whose Intent is
		// returned.
		Intent next = confirmAndAwaitMain(free);
		assertEquals(MainActivity_Nav.class.getName(), next.getComponent().getClassName());

		MainActivity_Nav shelfScreen = TestSupport.start(next);
		GridView shelf = (GridView) shelfScreen.findViewById(R.id.books_list);
		// The shelf's first row is the book just downloaded.
		Book book = (Book) shelf.getAdapter().getItem(0);
		assertEquals("310101", book.getBookID());
		shelf.performItemClick(shelf.getAdapter().getView(0, null, shelf), 0, 0);
		Intent opened = TestSupport.nextStarted(shelfScreen);
		assertEquals(reader.AboutActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("310101", opened.getStringExtra("book_id"));
		// The bytes HomeFragment keeps in its static newbuffer start with the PDF header, so what
		// was handed to the reader is PDF data.
		assertEquals("%PDF", new String(HomeFragment.newbuffer, 0, 4, StandardCharsets.US_ASCII));
	}

	@Test
	public void longPressSelectsBooksRefusesShelvedOnesAndTheActionDownloadsThemAll() throws Exception
	{
		ActivityFreeEbooks free = openFreeBooks(true);
		GridView grid = grid(free);
		// A long press starts multiple choice with cell 1 checked; cell 0 holds the shelved
		// starter book.
		longPress(grid, 1);
		tap(grid, 0);
		// Tapping the shelved book is refused with a toast and leaves it unchecked.
		assertEquals("Already downloaded", toastText());
		tap(grid, 2);
		assertEquals(2, grid.getCheckedItemCount());
		assertFalse(grid.isItemChecked(0));

		// GridView keeps its running action mode in the private field mChoiceActionMode, read here
		// by reflection to run the mode's download item.
		ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(R.id.download, 0);
		confirmAndAwaitMain(free);
		List<String> shelved = new DataBaseHelper(free).getBoookIDList();
		// Cells 1 and 2 are books 310101 and 310102, and both end up on the shelf.
		assertTrue(shelved.toString(), shelved.contains("310101") && shelved.contains("310102"));
		assertTrue(new File(DataBaseHelper.DATA_PATH, "book_310102.pdf").exists());
	}

	@Test
	public void backAndUpReturnToTheMainScreen() throws Exception
	{
		ActivityFreeEbooks free = openFreeBooks(false);
		// Back finishes the screen and opens the main screen explicitly.
		free.onBackPressed();
		assertTrue(free.isFinishing());
		assertEquals(MainActivity_Nav.class.getName(), TestSupport.nextStarted(free).getComponent().getClassName());

		// Up opens the main screen too, with FLAG_ACTIVITY_CLEAR_TOP set.
		shadowOf(free).clickMenuItem(android.R.id.home);
		Intent up = TestSupport.nextStarted(free);
		assertEquals(MainActivity_Nav.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void detailViewShowsTheBookPassedInItsExtra() throws Exception
	{
		ActivityFreeEbooks free = openFreeBooks(false);
		// The detail screen reads its book from the FreeBook extra; index 1 is the book shown in
		// cell 1.
		Intent intent = new Intent(free, ActivityBookDetailView.class).putExtra("FreeBook", free.arrayFreeEbooks.get(1));
		ActivityBookDetailView detail = Robolectric.buildActivity(ActivityBookDetailView.class, intent).setup().get();
		// text is given the decor view here, since its lookup starts from a View.
		assertEquals("Pride and Prejudice", text(detail.getWindow().getDecorView(), R.id.abdv_tv_Title));
		assertEquals("Jane Austen", text(detail.getWindow().getDecorView(), R.id.abdv_tv_Author));
		assertEquals("Download Now", text(detail.getWindow().getDecorView(), R.id.abdv_btnDownloadNow));
	}

	@Test
	public void downloadUnzipsAndRecordsAHandedOutBookAndRecordsNothingForARefusedOneAfterIt() throws Exception
	{
		openMain();
		// The device id the audit record must carry.
		String device = new DataBaseHelper(main).getAndroidDeviceID();
		// a paid book is not handed out on the free path: nothing is stored for it, nor is the book before it fetched again
		new MultiBooksDownloadTask(list(freeBook("310104", "Great Expectations", "Charles Dickens"), freeBook("420101", "Jane Eyre", "Charlotte Bronte")), main);
		// Creating the task is enough to start it; when it ends it opens the main screen.
		assertEquals(MainActivity_Nav.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
		// The downloaded zip is kept beside the pdf and cover taken from it, and none of the three
		// is empty.
		for (String suffix : new String[] { ".zip", ".pdf", ".jpg" })
		{
			assertTrue(suffix, new File(DataBaseHelper.DATA_PATH, "book_310104" + suffix).length() > 0);
		}
		Book row = new DataBaseHelper(main).getAllBooks().get(0);
		// File and thumbnail names are both book_<id>, and the book is stored as not paid.
		assertEquals("310104|Great Expectations|Charles Dickens|book_310104|book_310104|false",
				row.getBookID() + "|" + row.getBookName() + "|" + row.getAuthorName() + "|" + row.getFileName() + "|" + row.getThumbName() + "|" + row.getIsPaid());
		// Only the handed-out book is audited, with an empty profile field since nobody is logged
		// in.
		assertEquals("[310104|" + device + "|]", audits().toString());
		assertFalse(new DataBaseHelper(main).getBoookIDList().contains("420101"));
		assertFalse(new File(DataBaseHelper.DATA_PATH, "book_420101.pdf").exists());
	}

	/** Starts the app (ActivityLaunch -> MainActivity_Nav, which creates the database and asks for the starter book on this first run). */
	private void openMain() throws Exception
	{
		main = TestSupport.startApp();
		assertEquals(ActivityBookDownload.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
	}

	/** Opens the free list from the drawer's "Download eBooks" dialog, or from the shelf's download menu; shelved puts the starter book on the shelf first. */
	private ActivityFreeEbooks openFreeBooks(boolean shelved) throws Exception
	{
		openMain();
		if (shelved)
		{
			// Puts the starter book (the inherited STARTER id) on the shelf directly instead of
			// downloading it, then opens the same dialog from the shelf's download menu item.
			new DataBaseHelper(main).insertBook(STARTER, "Bhagvad Gita", "Vyasa", "book_" + STARTER, "book_" + STARTER, "0", "", "", "device", "", "");
			shadowOf(main).clickMenuItem(R.id.download);
		}
		else
		{
			// Row 2 of the drawer shows the download-choice dialog.
			TestSupport.clickDrawerRow(main, 2);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btFree).performClick();
		// The Free button starts the list screen, which loads its first page before the helper
		// returns.
		ActivityFreeEbooks free = TestSupport.start(TestSupport.nextStarted(main));
		awaitLoaded();
		return free;
	}

	private static GridView grid(Activity activity)
	{
		// The free list reuses the grid id list_PurchasedEbooks.
		return (GridView) activity.findViewById(R.id.list_PurchasedEbooks);
	}

	/** Waits until the list request running now has been answered (its progress dialog closed). */
	private static void awaitLoaded()
	{
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void search(Activity free, String text)
	{
		((EditText) free.findViewById(R.id.FreeBookSearchText)).setText(text);
		free.findViewById(R.id.btsearch).performClick();
		awaitLoaded();
	}

	private static void scrollTo(GridView grid, int position)
	{
		grid.setSelection(position);
		// setSelection takes effect when the grid next lays out, so the test waits until the
		// position is on screen.
		TestSupport.await(() -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
	}

	/** The grid's own view of that cell, scrolled into sight. */
	private static View cell(GridView grid, int position)
	{
		scrollTo(grid, position);
		// The grid keeps child views only for visible rows, so the child index is the position
		// minus the first visible position.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Presses on the cell's cover until the long-press time has passed. */
	private static void longPress(GridView grid, int position)
	{
		View cell = cell(grid, position);
		// Touches 10 pixels inside the cell's top left corner.
		float x = cell.getLeft() + 10;
		float y = cell.getTop() + 10;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper's clock past the tap and long-press timeouts plus 100 ms, so
		// the long press fires before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void tap(GridView grid, int position)
	{
		// Clicks as a tap would, passing the position as the row id too.
		grid.performItemClick(cell(grid, position), position, position);
	}

	/** Answers Yes to "Are you sure...?" and waits for the download to end on the main screen. */
	private static Intent confirmAndAwaitMain(Activity free)
	{
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to download this book?", shadowOf(confirm).getMessage().toString());
		// Yes starts the download; the returned Intent is what the screen starts when it ends.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return TestSupport.nextStarted(free);
	}

	private static FreeEbooks freeBook(String id, String title, String author)
	{
		// Fills the long constructor with the id, the title twice and the author twice; every
		// other field is empty or a fixed number.
		return new FreeEbooks("1", id, title, title, "", "", "", author, "", "", "", "0", "0", "1", "", "", "", "", author);
	}

	private static ArrayList<FreeEbooks> list(FreeEbooks... books)
	{
		// Arrays.asList alone gives a fixed-size List rather than an ArrayList.
		return new ArrayList<FreeEbooks>(Arrays.asList(books));
	}

	/** The stand-in's AddAndroidFreeBookDownloadAudit records (BookId|AndroidId|ProfileId). */
	private List<?> audits() throws Exception
	{
		// StoreServer keeps its audit records in a private field, read here by reflection.
		Field field = StoreServer.class.getDeclaredField("audits");
		field.setAccessible(true);
		return (List<?>) field.get(server);
	}
}
