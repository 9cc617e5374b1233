/*
 * Robolectric tests that walk the paid store from the app's start against the store server:
 * catalogue grid and search, cart badge, cart totals, promo codes, address choice and entry, order
 * summary, the payment page and its result dialog. A seeded account is signed in before each test.
 * The helpers chain the screens: openStore, then cartWith, addresses, summary and payNow, each
 * pressing a button on one screen and taking the next from TestSupport.opened. Cart and promo
 * values are kept in the shared preferences named ActivityAllPaidBooks.MY_PREFS_NAME, which tests
 * read directly. Two tests run with German device settings so number formatting is checked against
 * them.
 */
package com.calrovex.bookganga;

import static com.calrovex.bookganga.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.pojo.Address;
import com.calrovex.bookganga.pojo.PurchasedEbooks;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

/** The paid store: catalogue, cart, promo code, addresses, order summary and payment, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PaidStoreTest extends StoreServerTest
{
	@Before
	public void storeSeededLogin()
	{
		// Runs before every test, so the paid screens see the seeded account signed in.
		TestSupport.storeLogin("Reader", "reader@example.com", "reader123");
	}

	@Test
	public void storeListsPagesAndFillsTheCart() throws Exception
	{
		ActivityAllPaidBooks store = openStore(TestSupport.startApp());
		GridView grid = grid(store);
		// 20 books on the first page.
		assertEquals(20, grid.getAdapter().getCount());
		View first = cell(grid, 0);
		assertEquals("Jane Eyre", text(first, R.id.txt_BookName));
		// The price line shows rupees and dollars together.
		assertEquals("Price :\u20B9 149 / $ 1.99", text(first, R.id.txt_Price));

		// Adding to the cart relabels the button at once; the badge count changes later, hence the
		// wait.
		first.findViewById(R.id.buttonDownload).performClick();
		assertEquals("added to cart", text(first, R.id.buttonDownload));
		TestSupport.await(() -> "1".equals(store.notifCount.getText().toString()));
		// The cart item's image address is built from the server's base address and the book id.
		assertEquals(server.baseUrl + "/eBooks/images/420101.png", store.cartitemlist.get(0).getNormalImageURL());

		// Reaching row 19 loads the next page of 2 books, 22 in all, and the grid keeps row 19 at
		// the top.
		grid.setSelection(19);
		TestSupport.await(() -> grid.getAdapter().getCount() == 22);
		assertEquals(19, grid.getFirstVisiblePosition());

		((View) store.notifCount.getParent()).performClick();
		// The badge's parent view is the cart item that opens the cart, whose title then carries
		// its item count.
		ActivityCartDetails cart = TestSupport.opened(store, ActivityCartDetails.class);
		assertEquals("My Cart (1)", cart.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void storeSearchesByTitleThenByTappedAuthorAndSaysWhenNothingMatches() throws Exception
	{
		ActivityAllPaidBooks store = openStore(TestSupport.startApp());
		GridView grid = grid(store);
		EditText search = (EditText) store.findViewById(R.id.FreeBookSearchText);
		search.setText("no such book");
		// Gives the screen a focused view, as a real tap on the search box would.
		shadowOf(store).setCurrentFocus(search);
		store.findViewById(R.id.btsearch).performClick();
		// a fling still under way moves the grid before the answer comes
		grid.scrollListBy(300);
		TestSupport.await(() -> "Result Not Found !".equals(ShadowToast.getTextOfLatestToast()));
		// The grid is emptied for the empty result, and scrolling it afterwards must not fail.
		TestSupport.await(() -> grid.getChildCount() == 0);
		grid.scrollListBy(100);
		search.setText("karamazov");
		store.findViewById(R.id.btsearch).performClick();
		// One title matches this search text.
		TestSupport.await(() -> grid.getAdapter().getCount() == 1);
		View found = cell(grid, 0);
		assertEquals("The Brothers Karamazov", text(found, R.id.txt_BookName));

		// Tapping the author label searches by that author: two books, with the search box showing
		// the name.
		found.findViewById(R.id.txt_Author).performClick();
		TestSupport.await(() -> grid.getAdapter().getCount() == 2);
		assertEquals("Fyodor Dostoevsky", search.getText().toString());
		assertEquals("Crime and Punishment", text(cell(grid, 0), R.id.txt_BookName));
	}

	@Test
	public void storeMarksShelfBooksPurchasedAndBuyNowOpensTheCart() throws Exception
	{
		MainActivity_Nav main = TestSupport.startApp();
		// A paid shelf row with the id of the store's first book marks that cell Purchased and
		// hides its add-to-cart button.
		new DataBaseHelper(main).insertBook("420101", "Jane Eyre", "Charlotte Bronte", "book_420101", "book_420101", "1", "0", "0", "x", "501", "501");
		ActivityAllPaidBooks store = openStore(main);
		GridView grid = grid(store);
		View shelved = cell(grid, 0);
		assertEquals("Purchased", text(shelved, R.id.bybuynow));
		assertEquals(View.GONE, shelved.findViewById(R.id.buttonDownload).getVisibility());

		// Buy now on another book opens the cart with that book in it.
		cell(grid, 1).findViewById(R.id.bybuynow).performClick();
		ActivityCartDetails cart = TestSupport.opened(store, ActivityCartDetails.class);
		assertEquals("Middlemarch", text(((ListView) cart.findViewById(R.id.cartlist)).getAdapter().getView(0, null, null), R.id.txt_BookName));
	}

	@Test
	public void cartTotalsRemovesAndOffersShopNowWhenEmpty() throws Exception
	{
		ActivityCartDetails cart = cartWith(0, 1);
		ListView rows = (ListView) cart.findViewById(R.id.cartlist);
		assertEquals(2, rows.getAdapter().getCount());
		// 149 for the first book plus 199 for the second gives 348.00; with no promo the net
		// payable is the same.
		assertEquals(" \u20B9 348.00", text(cart, R.id.txt_paymnt));
		assertEquals(" \u20B9 348.00", text(cart, R.id.txt_netPayable));

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btRemoveCart).performClick();
		// Removing the 149 book leaves 199.00 and a count of one.
		assertEquals(" \u20B9 199.00", text(cart, R.id.txt_paymnt));
		assertEquals("My Cart (1)", cart.getSupportActionBar().getTitle().toString());

		// Removing the last book shows the empty-cart dialog; its button opens the store again.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btRemoveCart).performClick();
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your cart is empty!", text(empty.getWindow().getDecorView(), R.id.title).trim());
		empty.findViewById(R.id.btlogin).performClick();
		TestSupport.opened(cart, ActivityAllPaidBooks.class);
		// The emptied cart is stored as an empty list rather than removed.
		assertEquals("[]", prefs(ActivityAllPaidBooks.MY_PREFS_NAME).getString("CartItemList", ""));
	}

	@Test
	public void cartPromoCodeNeedsTextRefusesUnknownAndDiscountsValid() throws Exception
	{
		ActivityCartDetails cart = cartWith(0);
		EditText code = promo(cart, "");
		// An empty code is refused on the field before any request.
		assertEquals("Enter promo code", code.getError().toString());

		promo(cart, "NOSUCHCODE");
		// An unknown code goes to the server; once its dialog closes, the labels are unchanged and
		// no saving is shown.
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("You have promo code?", text(cart, R.id.txt_promocode));
		assertEquals(View.GONE, cart.findViewById(R.id.txt_promoamount).getVisibility());

		promo(cart, "READ25");
		// READ25 gives 25 percent: 149.00 × 0.25 = 37.25 off, 111.75 to pay.
		TestSupport.await(() -> text(cart, R.id.txt_promocode).equals("Your savings"));
		assertEquals(" \u20B9 149.00", text(cart, R.id.txt_paymnt));
		assertEquals(" \u20B9 37.25", text(cart, R.id.txt_promoamount));
		assertEquals(" \u20B9 111.75", text(cart, R.id.txt_netPayable));

		// Proceeding stores the applied code and its percentage for the screens that follow.
		cart.findViewById(R.id.bt_proceed).performClick();
		TestSupport.opened(cart, ActivityMultipleAddress.class);
		assertEquals("25", prefs(ActivityAllPaidBooks.MY_PREFS_NAME).getString("promopercentage", ""));
		assertEquals("READ25", prefs(ActivityAllPaidBooks.MY_PREFS_NAME).getString("promocode", ""));
	}

	@Test
	public void cartProceedsToBillingAddressWhenTheAccountHasNone() throws Exception
	{
		// Registers a new account with no address and signs in as it, so the cart must send it to
		// enter a billing address.
		post("Action=REGISTER_USER&FirstName=Nia&LastName=New&Email=nia%40example.com&Password=nia12345&CountryId=1");
		TestSupport.storeLogin("Reader", "nia@example.com", "nia12345");
		ActivityCartDetails cart = cartWith(0);
		cart.findViewById(R.id.bt_proceed).performClick();
		TestSupport.opened(cart, Activity_BillingAddress.class);
	}

	@Test
	public void refusedAddressRequestsCloseTheirProgressDialogs() throws Exception
	{
		ActivityCartDetails cart = cartWith(0);
		// A changed password makes the server refuse the address request, and its progress dialog
		// must still close.
		TestSupport.storeLogin("Reader", "reader@example.com", "changed");
		cart.findViewById(R.id.bt_proceed).performClick();
		TestSupport.opened(cart, ActivityMultipleAddress.class);
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		// A cart screen built on its own, without the store before it, goes through the same
		// check.
		Robolectric.buildActivity(ActivityCartDetails.class).setup().get().findViewById(R.id.bt_proceed).performClick();
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void multipleAddressListsChoosesEditsAndGoesOn() throws Exception
	{
		// Adds a second address to the seeded account, listed after the account's own.
		post("Action=Create_Cart&Username=reader%40example.com&Password=reader123&Name=Office&AddressLine1=1+Park+Ave&PINZIPCode=10001"
				+ "&CityName=New+York&StateName=NY&CountryId=2&CountryName=United+States&MobileNumber=2125550100&BookIds=420102");
		ActivityMultipleAddress addresses = addresses(cartWith(0));
		ListView rows = (ListView) addresses.findViewById(R.id.list_MultipleAddress);
		assertEquals("Pune Maharashtra India 411001", text(rows.getChildAt(0), R.id.txt_add3));
		// Mobile and phone numbers are joined with " / ".
		assertEquals("9800000001  / 02012345678", text(rows.getChildAt(0), R.id.txt_mobno));
		// The first address starts out chosen.
		assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.radio_add)).isChecked());

		// Choosing row 1 unchecks row 0 once the list redraws.
		rows.getChildAt(1).findViewById(R.id.radio_add).performClick();
		TestSupport.await(() -> !((RadioButton) rows.getChildAt(0).findViewById(R.id.radio_add)).isChecked());
		assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.radio_add)).isChecked());

		// Edit hands the row's Address to the billing screen in the AddressObj extra.
		rows.getChildAt(1).findViewById(R.id.bt_edt_add).performClick();
		Intent edit = TestSupport.nextStarted(addresses);
		assertEquals(Activity_BillingAddress.class.getName(), edit.getComponent().getClassName());
		assertEquals("Office", ((Address) edit.getSerializableExtra("AddressObj")).getName());

		// Submit uses the chosen address; the summary shows dollars because that address lies in
		// the United States.
		addresses.findViewById(R.id.btnsubmit).performClick();
		Activity_OrderSummery summary = TestSupport.opened(addresses, Activity_OrderSummery.class);
		assertTrue(text(summary, R.id.txt_billaddrs).startsWith("Office 1 Park Ave"));
		assertEquals(" $ 1.99", text(summary, R.id.txt_paymnt1));
	}

	@Test
	@Config(qualifiers = "de")
	public void newBillingAddressOpensTheSummaryInDollarsOutsideIndiaAndTheCartFollows() throws Exception
	{
		ActivityMultipleAddress addresses = addresses(cartWith(0));
		addresses.findViewById(R.id.btnewadd).performClick();
		Activity_BillingAddress billing = TestSupport.opened(addresses, Activity_BillingAddress.class);
		// Continuing with an empty form marks the name field Required.
		billing.findViewById(R.id.abill_btn_Continue).performClick();
		assertEquals("Required", ((EditText) billing.findViewById(R.id.abill_edt_Name)).getError().toString());

		// The second address line is left empty, as it is not required.
		String[] fields = { "Sam Buyer", "5 Main St", "", "Boston", "MA", "02101", "6175550100" };
		int[] ids = { R.id.abill_edt_Name, R.id.abill_edt_AddressLine1, R.id.abill_edt_AddressLine2, R.id.abill_edt_City, R.id.abill_edt_State,
				R.id.abill_edt_PinZip, R.id.abill_edt_MobileNo };
		for (int i = 0; i < ids.length; i++)
		{
			((EditText) billing.findViewById(ids[i])).setText(fields[i]);
		}
		Spinner country = (Spinner) billing.findViewById(R.id.abill_spinner_SelectCountry);
		// The country list arrives from the server, so the spinner gets its adapter later.
		TestSupport.await(() -> country.getAdapter() != null);
		// Picks the country by its label, not by a fixed position.
		for (int i = 0; i < country.getAdapter().getCount(); i++)
		{
			if (country.getAdapter().getItem(i).toString().equals("United States"))
			{
				country.setSelection(i);
			}
		}
		billing.findViewById(R.id.abill_btn_Continue).performClick();
		Activity_OrderSummery summary = TestSupport.opened(billing, Activity_OrderSummery.class);
		assertTrue(text(summary, R.id.txt_billaddrs).startsWith("Sam Buyer 5 Main St"));
		// The summary row and total are in dollars for this address.
		assertEquals("$ 1.99", text(((ListView) summary.findViewById(R.id.list_orderitem)).getAdapter().getView(0, null, null), R.id.txt_Price));
		assertEquals(" $ 1.99", text(summary, R.id.txt_paymnt1));

		// Editing the order returns to the cart, which now also shows dollars.
		summary.findViewById(R.id.bt_edt_order).performClick();
		ActivityCartDetails cart = TestSupport.opened(summary, ActivityCartDetails.class);
		assertEquals(" $ 1.99", text(cart, R.id.txt_paymnt));
		ListView rows = (ListView) cart.findViewById(R.id.cartlist);
		assertEquals("Price :$ 1.99", text(rows.getAdapter().getView(0, null, rows), R.id.txt_Price));
		cart.findViewById(R.id.bt_proceed).performClick();
		// Proceeding from this cart goes straight to the summary, with the same address in the
		// Add_details extra.
		assertEquals("Boston", ((Address) TestSupport.opened(cart, Activity_OrderSummery.class).getIntent().getSerializableExtra("Add_details")).getCityName());
	}

	@Test
	@Config(qualifiers = "de") // a German device writes decimals with a comma
	public void orderSummaryShowsItemsAddressPromoAndPaysAndEditsAddress() throws Exception
	{
		ActivityCartDetails cart = cartWith(0);
		// WELCOME10 gives 10 percent: 149.00 × 0.10 = 14.90 off and 134.10 to pay, written with a
		// point even on this device.
		promo(cart, "WELCOME10");
		TestSupport.await(() -> text(cart, R.id.txt_promocode).equals("Your savings"));
		Activity_OrderSummery summary = summary(cart);
		assertEquals("Jane Eyre", text(((ListView) summary.findViewById(R.id.list_orderitem)).getAdapter().getView(0, null, null), R.id.txt_BookName));
		// The summary joins the address parts with spaces and \r\n line breaks.
		assertEquals("Asha Reader 12 MG Road   Near City Library\r\nPune\r\nMaharashtra India 411001\r\n9800000001", text(summary, R.id.txt_billaddrs));
		assertEquals(" \u20B9 149.00", text(summary, R.id.txt_paymnt));
		assertEquals(" \u20B9 14.90", text(summary, R.id.txt_promoamount));
		assertEquals(" \u20B9 134.10", text(summary, R.id.txt_netPayable));

		ActivityPaymentGateway pay = payNow(summary);
		// The payment page is loaded from the server's checkout address with the order's id.
		assertTrue(shadowOf((WebView) pay.findViewById(R.id.webView_Payment)).getLastLoadedUrl().startsWith(server.baseUrl + "/eBooks/checkout?OrderId="));

		// Editing the billing address opens the form filled from the chosen address, country
		// included.
		summary.findViewById(R.id.bt_edt_billadd).performClick();
		Activity_BillingAddress billing = TestSupport.opened(summary, Activity_BillingAddress.class);
		assertEquals("12 MG Road", text(billing, R.id.abill_edt_AddressLine1));
		Spinner country = (Spinner) billing.findViewById(R.id.abill_spinner_SelectCountry);
		TestSupport.await(() -> country.getAdapter() != null);
		assertEquals("India", country.getSelectedItem().toString());
	}

	@Test
	public void unpaidCheckoutShowsPaymentFailedAndItsButtonReturns() throws Exception
	{
		ActivityPaymentGateway pay = payNow(summary(cartWith(0)));
		// The server's default outcome leaves the order unpaid.
		Dialog failed = runCheckoutPage(pay);
		assertEquals("Payment failed", resultText(failed));
		failed.findViewById(R.id.btn_ContinueShopping).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void paidCheckoutShowsSuccessAndContinueShoppingEmptiesTheCart() throws Exception
	{
		// Makes the server answer Success for any order id.
		StoreServer.paymentOutcome = orderId -> "Success";
		ActivityPaymentGateway pay = payNow(summary(cartWith(0)));
		Dialog paid = runCheckoutPage(pay);
		assertEquals("Payment successful", resultText(paid));
		paid.findViewById(R.id.btn_ContinueShopping).performClick();
		// After a successful payment the cart key is removed altogether, unlike the empty list
		// kept in cartTotalsRemovesAndOffersShopNowWhenEmpty.
		assertFalse(prefs(ActivityAllPaidBooks.MY_PREFS_NAME).contains("CartItemList"));
		ActivityAllPaidBooks store = TestSupport.opened(pay, ActivityAllPaidBooks.class);
		TestSupport.await(() -> store.notifCount != null);
		// The store opened after payment hides the badge of the now empty cart.
		assertEquals(View.INVISIBLE, store.notifCount.getVisibility());
	}

	@Test
	public void paidBookDetailShowsTheBookItIsGiven() throws Exception
	{
		PurchasedEbooks book = new PurchasedEbooks("1", "501", "K501", "", "", "", "420101", "Jane Eyre", "Jane Eyre (native)",
				server.baseUrl + "/eBooks/images/420101_t.png", "", "", "4", "4", "", "", "", "", "149", "1.99", "0", "", "", "", "", "Charlotte Bronte");
		// The paid detail screen reads its book from the same FreeBook extra key as the free one.
		Intent intent = new Intent(app, ActivityPaidBookDetailView.class).putExtra("FreeBook", book);
		ActivityPaidBookDetailView detail = Robolectric.buildActivity(ActivityPaidBookDetailView.class, intent).setup().get();
		// Of the two titles passed in, the screen shows the second.
		assertEquals("Jane Eyre (native)", text(detail, R.id.abdv_tv_Title));
		assertEquals("Charlotte Bronte", text(detail, R.id.abdv_tv_Author));
	}

	// ---- the way through the app ----

	/** Drawer row "Download eBooks", then Paid in its dialog. */
	private static ActivityAllPaidBooks openStore(MainActivity_Nav main) throws Exception
	{
		TestSupport.clickDrawerRow(main, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btPaid).performClick();
		// The Paid button starts the store directly, as the seeded account is signed in.
		return TestSupport.opened(main, ActivityAllPaidBooks.class);
	}

	private static GridView grid(ActivityAllPaidBooks store)
	{
		GridView grid = (GridView) store.findViewById(R.id.list_PurchasedEbooks);
		// Waits for the first page to be loaded and laid out.
		TestSupport.await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return grid;
	}

	private static View cell(GridView grid, int position)
	{
		grid.setSelection(position);
		// Scrolls until the position is the first visible row, so its view is child 0.
		TestSupport.await(() -> grid.getFirstVisiblePosition() == position && grid.getChildCount() > 0);
		return grid.getChildAt(0);
	}

	/** Adds the store's books at these positions to the cart and opens it from the badge. */
	private static ActivityCartDetails cartWith(int... positions) throws Exception
	{
		// Each call starts the app again from the beginning.
		ActivityAllPaidBooks store = openStore(TestSupport.startApp());
		GridView grid = grid(store);
		for (int position : positions)
		{
			cell(grid, position).findViewById(R.id.buttonDownload).performClick();
		}
		// notifCount is set up only when the store's menu is built, so the test waits for it
		// before tapping its parent.
		TestSupport.await(() -> store.notifCount != null);
		((View) store.notifCount.getParent()).performClick();
		return TestSupport.opened(store, ActivityCartDetails.class);
	}

	/** Enters the code in the promo dialog and applies it; returns the dialog's field. */
	private static EditText promo(ActivityCartDetails cart, String code)
	{
		// Tapping the promo label opens the promo dialog.
		cart.findViewById(R.id.txt_promocode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) dialog.findViewById(R.id.edt_promo);
		field.setText(code);
		dialog.findViewById(R.id.bt_proceedpromo).performClick();
		return field;
	}

	private static ActivityMultipleAddress addresses(ActivityCartDetails cart) throws Exception
	{
		cart.findViewById(R.id.bt_proceed).performClick();
		ActivityMultipleAddress addresses = TestSupport.opened(cart, ActivityMultipleAddress.class);
		ListView rows = (ListView) addresses.findViewById(R.id.list_MultipleAddress);
		// Waits for the address rows and for their progress dialog to close.
		TestSupport.await(() -> rows.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return addresses;
	}

	/** Proceeds from the cart with the account's first address. */
	private static Activity_OrderSummery summary(ActivityCartDetails cart) throws Exception
	{
		ActivityMultipleAddress addresses = addresses(cart);
		addresses.findViewById(R.id.btnsubmit).performClick();
		return TestSupport.opened(addresses, Activity_OrderSummery.class);
	}

	private static ActivityPaymentGateway payNow(Activity_OrderSummery summary) throws Exception
	{
		summary.findViewById(R.id.bt_proceed).performClick();
		return TestSupport.opened(summary, ActivityPaymentGateway.class);
	}

	/** Does what the checkout page's script does in a browser: reads the page, makes its call to the "Android" interface. */
	private static Dialog runCheckoutPage(ActivityPaymentGateway pay) throws Exception
	{
		WebView web = (WebView) pay.findViewById(R.id.webView_Payment);
		// Fetches the page the WebView was told to load, straight from the server.
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Picks out the two quoted arguments of the page's Android.appresponse call.
		Matcher call = Pattern.compile("Android\\.appresponse\\(\"([^\"]*)\", \"([^\"]*)\"\\)").matcher(page);
		assertTrue(call.find());
		// The object the activity registered under the name Android, called as the page script
		// would.
		ActivityPaymentGateway.WebAppInterface bridge = (ActivityPaymentGateway.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
		// as in a browser, the script's call comes on a thread of its own
		Thread script = new Thread(() -> bridge.appresponse(call.group(1), call.group(2)));
		script.start();
		// Waits for the call to end before the looper runs.
		script.join();
		// Runs what the call left on the main looper, which shows the result dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static SharedPreferences prefs(String name)
	{
		// MODE_PRIVATE opens the same preferences file the app uses under that name.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The text above the result dialog's button (the first view beside it). */
	private static String resultText(Dialog result)
	{
		return ((TextView) ((ViewGroup) result.findViewById(R.id.btn_ContinueShopping).getParent()).getChildAt(0)).getText().toString();
	}
}
