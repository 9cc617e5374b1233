/*
 * Shows a grid of paid ebooks fetched page by page from a server, with title or author search,
 * add-to-cart, buy-now, a cart badge in the action bar and a multi-select mode. getDataTask posts
 * the request, parses the JSON reply into AllPaidBooks objects, appends them to arrayFreeEbooks,
 * then builds a new AdapterEbooks and restores the saved scroll position. EndlessScrollListner
 * starts the next getDataTask near the end of the grid. Browsing uses pageno and previousTotal,
 * searching uses pagenos and previousTotal_search, and an empty titlebook selects browsing. The
 * cart is kept as JSON under "CartItemList" in the "BookGangaPref" preferences, and its size is
 * mirrored in the static mNotifCount that drives the badge.
 */
package com.calrovex.bookganga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.navigationdrawer.MainActivity_Nav;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovex.bookganga.pojo.AllPaidBooks;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.BooksUrl;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.NetworkManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAllPaidBooks extends AppCompatActivity {

	AlertDialog alertDialog;
	public TextView notifCount;

	GridView GridView_AllPaidEbooks;
	 AdapterEbooks adapterEbooks;
	BookUtility bookUtility;
	private CustomToast toast;
	public static ArrayList<AllPaidBooks> multidownLoadedBookIdList11 = new ArrayList<>();
	AllPaidBooks freeEbooks,objallpaid;

	/**
	 * Backs the grid. Each loaded page is appended here, and a new search clears it. The adapter
	 * holds this same list, so clearing it and notifying the adapter empties the grid.
	 */
	ArrayList<AllPaidBooks> arrayFreeEbooks = new ArrayList<>();
	ArrayList<AllPaidBooks> multiselctedBooks = new ArrayList<>();
	/**
	 * Static, so it keeps its value across instances of the activity. For that reason onCreate
	 * resets it to 1. The scroll listener increments it once a browse page has arrived, so it then
	 * names the next page to request.
	 */
	static int pageno = 1;
    Vibrator vibe;
	CustomProgress customProgress;
	static String MY_PREFS_NAME = "BookGangaPref";
	SharedPreferences appSharedPref;
	public ArrayList<AllPaidBooks> cartitemlist = new ArrayList<>();
	ImageView search_img, searchcancel_img;
	EditText searchedittext;
	/**
	 * IDs of books already held locally. Each new adapter refills it from DataBaseHelper, and so
	 * does onRestart. It is used to mark rows as "Purchased" and to refuse those books in
	 * multi-select.
	 */
	List<String> downLoadedBookIdList = new ArrayList<>();
	/**
	 * First visible grid position in browse mode. It is saved before each fetch and given back to
	 * setSelection after setAdapter resets the scroll.
	 */
	private int myCurrentPosition = 0;
	public  static  String isDownloadedstr="";
	String titlebook = "";
	/**
	 * When this equals 1, onDestroyActionMode keeps multiselctedBooks instead of clearing it.
	 */
	public  static  int downloadingservicestarted=0;
	public final String LOGINPREFERENCES = "LoginPrefs";
	public final String UserFirstNameKey = "userfirstnameKey";
	public final String LoginIdKey = "loginidKey";
	public final String PasswordKey = "passwordKey";
	public final String EBookLinkPathKey = "eBookLinkPathKey";
	public final String ProfileIdKey = "profileIdKey";
	SharedPreferences loginSharedPreferences;
	String loginname = "";
	String loginebokpathlink = "";
	String loginpwd = "";
	String loginprofileid = "";
	String loginfirstname = "";
	/**
	 * Static badge count. onCreateOptionsMenu reads it each time the menu is rebuilt.
	 */
	static int mNotifCount = 0;
	/**
	 * Page number for search mode. A new search resets it to 1, and the scroll listener increments
	 * it after each search page arrives.
	 */
	int pagenos = 1;
	int previousTotal = 0;
	int previousTotal_search = 0;
	int myCurrentPosition_search = 0;
	/**
	 * Set to false when the cart screen is opened, either from the badge or from buy-now. onResume
	 * then reloads the cart so the row labels match any changes made there.
	 */
	boolean firsttime_falg = true;
	BooksUrl booksUrl;
	/**
	 * Search-mode counterpart of EndlessScrollListner.loading. It is true while a search page is
	 * awaited.
	 */
	private boolean loading_search = true;
	/**
	 * Held in a field so that onPostExecute can clear its loading flag when a page fails.
	 */
	private final EndlessScrollListner endlessScrollListner = new EndlessScrollListner();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Paid eBooks</font>"));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
		getSupportActionBar().show();

		// The layout must be set before init looks up its views.
		setContentView(R.layout.activity_free_ebooks);
		appSharedPref = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
		firsttime_falg = true;
		downLoadedBookIdList.clear();
		// Reads the cart before the grid exists, so the first rows already show which books are in
		// the cart.
		getStoredCartItems();
		// Needed because the static page counter may still hold a value from an earlier instance.
		pageno = 1;
		// init must run before the network check, because both branches use objects it creates:
		// the task shows customProgress and the offline branch uses toast.
		init();
		if (new NetworkManager(ActivityAllPaidBooks.this).isConnectedToInternet()) {
			new getDataTask().execute();
		} else {
			toast.show("No Network Connection!", 2);
			finish();
		}

		GridView_AllPaidEbooks.setOnScrollListener(endlessScrollListner);

	}

	/**
	 * firsttime_falg is false only after the cart screen was opened from here. The reload lets
	 * getView redraw the "added to cart" labels against the current stored cart.
	 */
	protected void onResume() {
		super.onResume();
		if (!firsttime_falg) {
			getStoredCartItems();
			// the list may not have loaded yet
			if (adapterEbooks != null) {
				adapterEbooks.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Reads the stored login values, then wires up the search and cancel buttons, the toast, the
	 * progress dialog and the grid's multi-select mode.
	 */
	private void init() {

		loginSharedPreferences = this.getSharedPreferences(LOGINPREFERENCES, Context.MODE_PRIVATE);
		loginname = loginSharedPreferences.getString(LoginIdKey, "");
		loginebokpathlink = loginSharedPreferences.getString(EBookLinkPathKey, "");
		loginpwd = loginSharedPreferences.getString(PasswordKey, "");
		loginprofileid = loginSharedPreferences.getString(ProfileIdKey, "");
		loginfirstname = loginSharedPreferences.getString(UserFirstNameKey, "");
		searchedittext = (EditText) findViewById(R.id.FreeBookSearchText);
		search_img = (ImageView) findViewById(R.id.btsearch);
		searchcancel_img = (ImageView) findViewById(R.id.btcancel);

		search_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty search box makes the search button do nothing.
				if (searchedittext.getText().toString().equals("")) {

				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// Resets both paging sets, so the new search asks for page 1. Because
					// titlebook becomes non-empty, getDataTask sends pagenos.
					pagenos = 1;
					previousTotal = 0;
					previousTotal_search=0;
					myCurrentPosition = 0;
					myCurrentPosition_search  = 0;
					titlebook = searchedittext.getText().toString();

					if (arrayFreeEbooks == null) {
						arrayFreeEbooks = new ArrayList<>();
					} else {
						// Cleared first so that the search results replace the old list instead of
						// being appended to it.
						arrayFreeEbooks.clear();
						// the grid may lay out again before the new results come
						if (adapterEbooks != null) {
							adapterEbooks.notifyDataSetChanged();
						}
					}


					new getDataTask().execute();
				}
			}
		});

		searchcancel_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty search box the cancel button does nothing. Otherwise it clears the
				// search state and then relaunches this activity.
				if (searchedittext.getText().toString().equals("")) {
				} else {
					searchedittext.setText("");
					titlebook ="";
					arrayFreeEbooks.clear();
					pageno = 1;
					previousTotal = 0;
					myCurrentPosition = 0;
					myCurrentPosition_search = 0;
					titlebook = searchedittext.getText().toString();

					if (arrayFreeEbooks == null) {
						arrayFreeEbooks = new ArrayList<>();
					} else {
						arrayFreeEbooks.clear();
					}

					// Rather than reloading in place, a fresh instance is started, and its
					// onCreate resets pageno and fetches browse page 1.
					Intent ad = new Intent(ActivityAllPaidBooks.this, ActivityAllPaidBooks.class);
					startActivity(ad);
					finish();
					overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

				}
			}
		});

		toast = new CustomToast(this);
		customProgress = new CustomProgress(this);
		GridView_AllPaidEbooks = (GridView) findViewById(R.id.list_PurchasedEbooks);
		vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		GridView_AllPaidEbooks.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {

			public void onDestroyActionMode(ActionMode mode) {
				// The selection is kept only when downloadingservicestarted is 1. In every other
				// case it is dropped when the action bar closes.
				if(downloadingservicestarted!=1) {
					multiselctedBooks.clear();
				}
			}

			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Inflate the menu for the CAB
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.multiselectmenu, menu);
				// Each new selection session starts with an empty list.
				multiselctedBooks.clear();
				return true;
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed.
				return false;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Respond to clicks on the actions in the CAB
				switch (item.getItemId()) {
					case R.id.download:
						// The user counts as not logged in only when both the stored login id and
						// the password are empty. In that case the grid position is saved and the
						// login screen opens with "free_books" as the caller. Otherwise a
						// confirmation dialog is shown.
						if (loginname.equals("") && loginpwd.equals("")) {
							myCurrentPosition = GridView_AllPaidEbooks.getFirstVisiblePosition();
							SharedPreferences.Editor editor = appSharedPref.edit();
							editor.putInt("GridRecentPos", myCurrentPosition);
							editor.commit();
							Intent i = new Intent(ActivityAllPaidBooks.this, ActivityLogin.class);
							i.putExtra("activity_name", "free_books");
							startActivity(i);
							finish();
							overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
						} else {
							android.content.DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllPaidBooks.this);
							builder.setMessage("Are you sure you want to download this book?").setPositiveButton("Yes", dialogClickListener)
									.setNegativeButton("No", dialogClickListener);
							AlertDialog dialog = builder.create();
							dialog.show();
							// getButton is called after show(), because the dialog's buttons exist
							// only once it has been shown.
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff941a"));
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ff941a"));
						}
						return true;
					default:
						return false;
				}
			}

			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				if (checked) {
                    //vibrate

					vibe.vibrate(50);
					AllPaidBooks allfree = arrayFreeEbooks.get(position);
					// A book whose ID is already in downLoadedBookIdList is unchecked again
					// instead of being added. Unchecking fires this callback with checked false,
					// and removing a book that is not in the list changes nothing.
					if (!downLoadedBookIdList.contains(arrayFreeEbooks.get(position).getBookID())) {
						multiselctedBooks.add(allfree);
					} else {
						toast.show("Already downloaded", 1);
						GridView_AllPaidEbooks.setItemChecked(position, false);
					}
				} else {
					AllPaidBooks freeEbooksremove = arrayFreeEbooks.get(position);
					multiselctedBooks.remove(freeEbooksremove);
				}
				// The count comes from the grid after any unchecking. For example, if three books
				// are checked and an already downloaded one is tapped, the title still reads "3
				// Selected".
				mode.setTitle(GridView_AllPaidEbooks.getCheckedItemCount() + " Selected");
			}
		});

	}



	/**
	 * Replaces arrayFreeEbooks with the list stored as JSON under "AllPaidBookData". It returns
	 * true only when that list is non-null and non-empty. A missing key yields "", for which Gson
	 * returns null, so the result is false. A parse failure is printed and also gives false.
	 */
	private boolean getStoredData() {

		boolean ifstored = false;
		try {
			Gson gson = new Gson();
			String json = appSharedPref.getString("AllPaidBookData", "");
			System.out.println("booklist=" + json);
			arrayFreeEbooks = gson.fromJson(json, new TypeToken<ArrayList<AllPaidBooks>>() {
			}.getType());

			if (arrayFreeEbooks != null) {
				if (arrayFreeEbooks.size() > 0) {
					ifstored = true;
				} else {
					ifstored = false;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ifstored;
	}

	/**
	 * Writes arrayFreeEbooks as JSON under the same key that getStoredData reads. commit writes
	 * synchronously.
	 */
	private void saveDataToSp() {

		String cartitems = null;
		Gson gson = new Gson();
		cartitems = gson.toJson(arrayFreeEbooks);
		SharedPreferences.Editor edit = appSharedPref.edit();
		edit.putString("AllPaidBookData", cartitems);
		edit.commit();
	}

	@Override
	public void onBackPressed() {

		// The position is saved under "GridRecentPos" before going back to MainActivity_Nav.
		myCurrentPosition = GridView_AllPaidEbooks.getFirstVisiblePosition();
		SharedPreferences.Editor editor = appSharedPref.edit();
		editor.putInt("GridRecentPos", myCurrentPosition);
		editor.commit();

		// Opens MainActivity_Nav without flags and then finishes, so this screen is not left on
		// the back stack.
		startActivity(new Intent(ActivityAllPaidBooks.this, MainActivity_Nav.class));
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activityallpaidmenu, menu);
		// Replaces the badge item's view with the count layout and binds notifCount to its text
		// view.
		final MenuItem menuItem = menu.findItem(R.id.saved_badge);

		MenuItemCompat.setActionView(menuItem, R.layout.feed_update_count);

		View view = MenuItemCompat.getActionView(menuItem);
		notifCount = (TextView) view.findViewById(R.id.tvCount);

		// A count of zero hides the number but keeps its space in the layout.
		if (mNotifCount == 0) {
			notifCount.setVisibility(View.INVISIBLE);
		} else {
			notifCount.setVisibility(View.VISIBLE);
			notifCount.setText(String.valueOf(mNotifCount));
		}

		// Opens the cart without finishing, so this activity resumes afterwards. The flag set here
		// makes onResume reload the cart.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firsttime_falg = false;
				myCurrentPosition = GridView_AllPaidEbooks.getFirstVisiblePosition();

				Intent i = new Intent(ActivityAllPaidBooks.this, ActivityCartDetails.class);
				startActivity(i);
				overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			Intent intent = new Intent(this, MainActivity_Nav.class);
			// CLEAR_TOP reuses an existing MainActivity_Nav in the task instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// The first visible position is stored under "GridRecentPos", the same key used by
			// onBackPressed and the login path.
			int gridfirstvpos = GridView_AllPaidEbooks.getFirstVisiblePosition();
			SharedPreferences.Editor editor = appSharedPref.edit();
			editor.putInt("GridRecentPos", gridfirstvpos);
			editor.commit();
			finish();
			overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}




	/**
	 * Builds each grid cell from arrayEbooks. It reads and changes the activity's cartitemlist,
	 * downLoadedBookIdList and search state directly. A new adapter is created for every page that
	 * is loaded.
	 */
	class AdapterEbooks extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<AllPaidBooks> arrayEbooks;
		private List<AllPaidBooks> selectedbooklist;
		private List<AllPaidBooks> searchList;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private View rowview;
		private SparseBooleanArray mSelectedItemsIds;

		public AdapterEbooks(Context context, ArrayList<AllPaidBooks> arrayEbooks) {
			this.context = context;
			this.arrayEbooks = arrayEbooks;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each new adapter reloads the downloaded IDs from the database into the activity's
			// field. So every page load refreshes the "Purchased" marks.
			getMyBooks();
			searchList = new ArrayList<AllPaidBooks>();
			searchList.addAll(arrayEbooks);
			

			// Shows default_book while an image loads and when the URL is empty, and error_icon
			// when loading fails. Images are cached in memory and on disk. RGB_565 uses 2 bytes
			// per pixel instead of the 4 used by ARGB_8888.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_book).showImageForEmptyUri(R.drawable.default_book)
					.showImageOnFail(R.drawable.error_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return arrayEbooks.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void getMyBooks() {
			DataBaseHelper dbhelper = new DataBaseHelper(context);
			downLoadedBookIdList = dbhelper.getBoookIDList();

		}

		public class Holder {
			TextView txt_BookAuthorName,txt_bt,txt_Publication,txt_Category,txt_Price,txt_Pages,txt_Language;
			ImageView netimg_book;
			TextView txt_buynow,txt_BookStatus;
			ProgressBar progressBar;
			LinearLayout linear_buy;
			TextView txt_BookName,txt_addtocart;
			

		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// A new Holder is made and the row is inflated on every call; the recycled view passed
			// in is not reused.
			final Holder holder = new Holder();
			this.rowview = view;
			rowview = inflater.inflate(R.layout.child_download_bookdemo, null);

			holder.txt_BookStatus = (TextView)rowview.findViewById(R.id.txt_BookStatus);
			holder.txt_BookName = (TextView) rowview.findViewById(R.id.txt_BookName);
			holder.txt_BookAuthorName = (TextView) rowview.findViewById(R.id.txt_Author);
			holder.txt_buynow = (TextView)rowview.findViewById(R.id.bybuynow);
			// The buy-now area is made visible on every row. The "Purchased" branch below restyles
			// it for books already held.
			holder.txt_buynow.setVisibility(View.VISIBLE);
			holder.linear_buy = (LinearLayout)rowview.findViewById(R.id.linear_buy);
			holder.linear_buy.setVisibility(View.VISIBLE);

			holder.txt_bt = (TextView) rowview.findViewById(R.id.buttonDownloads);
			holder.txt_bt.setVisibility(View.GONE);
			holder.netimg_book = (ImageView) rowview.findViewById(R.id.imageView1);
			holder.txt_Language = (TextView) rowview.findViewById(R.id.txt_Language);

			holder.txt_Category = (TextView) rowview.findViewById(R.id.txt_Category);
			holder.txt_Publication = (TextView) rowview.findViewById(R.id.txt_Publication);
			holder.txt_Pages = (TextView) rowview.findViewById(R.id.txt_Pages);
			holder.txt_Price = (TextView) rowview.findViewById(R.id.txt_Price);
			holder.txt_addtocart = (TextView) rowview.findViewById(R.id.buttonDownload);
			holder.txt_addtocart.setText("add to cart");

			holder.txt_Language.setText("Language :" + arrayEbooks.get(position).getNativeLanguageName());
			holder.txt_Category.setText("Category :" + arrayEbooks.get(position).getNativeCategoryName());
			holder.txt_Publication.setText("Publication :" + arrayEbooks.get(position).getNativePublicationName());
			holder.txt_Pages.setText("Pages :" + arrayEbooks.get(position).geteBookPageCount());
			holder.txt_Price.setText("Price :\u20B9 " + arrayEbooks.get(position).getINReBookPrice() + " / $ "+ arrayEbooks.get(position).getUSDeBookPrice());
			holder.progressBar = (ProgressBar)rowview.findViewById(R.id.ProgressBar);
			String imageURL = arrayEbooks.get(position).getNormalImageURL();

			holder.txt_BookName.setText(arrayEbooks.get(position).getNativeBookTitle());

			holder.txt_BookStatus.setVisibility(View.GONE);

			// A book already held has its add-to-cart button hidden, and buy-now is turned into a
			// disabled green "Purchased" label.
			if(downLoadedBookIdList.contains(arrayEbooks.get(position).getBookID())) {
				holder.txt_addtocart.setVisibility(View.GONE);
				holder.txt_buynow.setBackgroundColor(Color.TRANSPARENT);
				holder.txt_buynow.setTextColor(Color.parseColor("#5FB404"));
				holder.txt_buynow.setText("Purchased");
				holder.txt_buynow.setEnabled(false);
				holder.txt_buynow.setGravity(Gravity.LEFT);
			}
			// A book found in the cart shows a disabled "added to cart" button. When the cart list
			// is null, as after an empty stored cart, it is replaced with an empty list so that
			// later adds have a list to use.
			if (cartitemlist != null) {
				if (cartitemlist.contains(arrayEbooks.get(position))) {
					holder.txt_addtocart.setText("added to cart");
					holder.txt_addtocart.setBackgroundResource(R.drawable.button_selector_green);
					holder.txt_addtocart.setEnabled(false);
				}
			} else {
				cartitemlist = new ArrayList<>();
			}

			holder.txt_addtocart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The button text serves as the state: only a click on "add to cart" adds the
					// book. Every click, however, saves the cart and refreshes the badge.
					if (holder.txt_addtocart.getText().equals("add to cart")) {
						cartitemlist.add(arrayEbooks.get(position));
						holder.txt_addtocart.setBackgroundResource(R.drawable.button_selector_green);
						holder.txt_addtocart.setText("added to cart");
						setNotifCount(cartitemlist.size());
					}
					saveCartToSp();
					setNotifCount(cartitemlist.size());
				}
			});

			holder.txt_BookName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});



			// With no author name, a dash is shown and the view is disabled. A disabled view does
			// not deliver clicks, so the author search below runs only for rows that have an
			// author.
			if (arrayEbooks.get(position).getAuthorName().equals("")) {

				holder.txt_BookAuthorName.setEnabled(false);
				holder.txt_BookAuthorName.setText("Authors :"+"       -");
			} else {
				holder.txt_BookAuthorName.setText("Authors : " + arrayEbooks.get(position).getAuthorName());
			}

			holder.txt_BookAuthorName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					// Starts a search by this row's author. The name goes into the search box and
					// becomes titlebook, so getDataTask sends search parameters.
					searchedittext.setText(arrayEbooks.get(position).getAuthorName());
					myCurrentPosition = GridView_AllPaidEbooks.getFirstVisiblePosition();

					titlebook = searchedittext.getText().toString();

					// Both page counters and both totals are reset. The list is cleared so the
					// author's books replace the current ones.
					pagenos = 1;
					previousTotal = 0;
					pageno = 1;
					previousTotal_search =0 ;



					if (arrayFreeEbooks == null) {
						arrayFreeEbooks = new ArrayList<>();
					} else {
						arrayFreeEbooks.clear();
						// the grid may lay out again before the new results come
						notifyDataSetChanged();
					}
					new getDataTask().execute();

				}
			});



			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			// ImageLoader is a shared singleton, and it is initialised here before displayImage is
			// used.
			ImageLoader.getInstance().init(config);
			imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imageURL, holder.netimg_book, options);


			holder.txt_buynow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buy-now adds the book to the cart only if it is not already there, saves the
					// cart, and opens the cart screen. The flag makes onResume reload the cart
					// when the user comes back.
					if (!cartitemlist.contains(arrayFreeEbooks.get(position))) {
						cartitemlist.add(arrayFreeEbooks.get(position));
						saveCartToSp();
					}

					Intent i = new Intent(ActivityAllPaidBooks.this, ActivityCartDetails.class);
					startActivity(i);
					overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
					firsttime_falg = false;

				}
			});


			Typeface font_txtsubtitle = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");
			Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGothicMTBold.ttf");
			// Only the book title gets the bold font.
			holder.txt_BookName.setTypeface(font);

			return rowview;

		}

	}

	/**
	 * Posts the list request off the main thread, then parses the reply on the main thread and
	 * rebuilds the grid. It reads titlebook, pageno and pagenos at run time, so callers set these
	 * first.
	 */
	private class getDataTask extends AsyncTask<Void, Void, Void> {

		String responseString = "";

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so it blocks input until onPostExecute cancels it.
			customProgress.shownoncancelable();
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String url = BookUtility.FreeBooksUrl;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("User-Agent", "Mozilla/5.0");

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Action", "GET_PAIDLIST_BOOKS"));
				params.add(new BasicNameValuePair("ActKey", "YOUR_ACT_KEY"));
				// An empty titlebook means browsing, which sends pageno. Otherwise the request is
				// a search, which sends pagenos with the title. Both send the same page size and
				// the BookTitle field.
				if(titlebook.equals("")) {
					params.add(new BasicNameValuePair("PageNo", String.valueOf(pageno)));
					params.add(new BasicNameValuePair("caller", ""));
					params.add(new BasicNameValuePair("ItemperPage", String.valueOf(BookUtility.itemsperpage)));
					params.add(new BasicNameValuePair("BookTitle", titlebook));
				}
				else{
					params.add(new BasicNameValuePair("PageNo", String.valueOf(pagenos)));
					params.add(new BasicNameValuePair("ItemperPage", String.valueOf(BookUtility.itemsperpage)));
					params.add(new BasicNameValuePair("caller", ""));
					params.add(new BasicNameValuePair("BookTitle", titlebook));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpClient.execute(httpPost);
				System.out.println("\nSending 'POST' request to URL : " + url);
				System.out.println("Post parameters : " + httpPost.getEntity());
				System.out.println("Response Code : " + response.getStatusLine().getStatusCode());

				// The reply is read line by line and joined without newlines, which keeps the JSON
				// valid.
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer result = new StringBuffer();
				String line = "";
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				responseString = result.toString();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On a network failure responseString stays empty. The JSON parse then throws, and the
			// catch dismisses the progress dialog without changing the list, says so and re-arms
			// the scroll listener.
			if (responseString != null) {
				try {
					JSONObject resJSONObject = new JSONObject(responseString);
					// A status other than the string "true" is treated as no result.
					if (resJSONObject.getString("status").equals("true")) {
						JSONArray jsonArray = resJSONObject.getJSONObject("dtData").getJSONArray("dtBooks");
						int jsonArrayLength = jsonArray.length();
						// A reply longer than one page loses its last row, and only one row is
						// dropped. For example, with 20 per page, 21 rows give 20 books, but 22
						// rows give 21.
						if (jsonArrayLength > BookUtility.itemsperpage) {
							jsonArrayLength--;
						}


						for (int i = 0; i < jsonArrayLength; i++) {
							JSONObject c = jsonArray.getJSONObject(i);

							String RowNum = c.getString("RowNum");
							String BookId = c.getString("BookId");
							String BookTitle = c.getString("BookTitle");
							String NativeBookTitle = c.getString("NativeBookTitle");
							String ThumbnailURL = c.getString("ThumbnailURL");
							String NormalImageURL = c.getString("NormalImageURL");
							String SmallImageURL = c.getString("SmallImageURL");
							String NativeAuthorName = c.getString("NativeAuthorName");
							String NativePublicationName = c.getString("NativePublicationName");

							String PublicationName = c.getString("PublicationName");
							String eBookPageCount = c.getString("eBookPageCount");
							String INReBookPrice = c.getString("INReBookPrice");
							String USDeBookPrice = c.getString("USDeBookPrice");
							String IsFreeDownload = c.getString("IsFreeDownload");
							String NativeCategoryName = c.getString("NativeCategoryName");
							String LanguageName = c.getString("LanguageName");
							String NativeLanguageName = c.getString("NativeLanguageName");
							String CategoryName = c.getString("CategoryName");
							String AuthorName = c.getString("AuthorName");

							// Every backslash is stripped from each image path before the image
							// base URL is prepended.
							ThumbnailURL = ThumbnailURL.replace("\\", "");
							ThumbnailURL = BookUtility.imgConcatUrl + ThumbnailURL;
							SmallImageURL = SmallImageURL.replace("\\", "");
							SmallImageURL = BookUtility.imgConcatUrl + SmallImageURL;
							NormalImageURL = NormalImageURL.replace("\\", "");
							NormalImageURL = BookUtility.imgConcatUrl + NormalImageURL;

							// US symbols keep "." as the decimal separator whatever the device
							// locale. The pattern gives two decimals, so "5" becomes "5.00" and
							// "4.5" becomes "4.50". A non-numeric price throws, which ends the
							// parse in the catch below.
							DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
							String formattedUSDPrice = df.format(Float.parseFloat(USDeBookPrice));

							freeEbooks = new AllPaidBooks(RowNum, BookId, BookTitle, NativeBookTitle, ThumbnailURL, SmallImageURL,
									NormalImageURL, NativeAuthorName, NativePublicationName, PublicationName,eBookPageCount,INReBookPrice,formattedUSDPrice,IsFreeDownload,NativeCategoryName,LanguageName,NativeLanguageName,
									CategoryName,AuthorName,"","");
							if (arrayFreeEbooks == null) {
								arrayFreeEbooks = new ArrayList<>();
							}

							arrayFreeEbooks.add(freeEbooks);
						}

						// A new adapter wraps the same list, which now holds all pages so far.
						// setAdapter scrolls back to the top, so the saved position is restored
						// next.
						adapterEbooks = new AdapterEbooks(ActivityAllPaidBooks.this, arrayFreeEbooks);


						GridView_AllPaidEbooks.setAdapter(adapterEbooks);

						if (titlebook.equals("")) {
							GridView_AllPaidEbooks.setSelection(myCurrentPosition);
						} else {
							GridView_AllPaidEbooks.setSelection(myCurrentPosition_search);
							// Re-arms the search paging. On the next scroll callback the listener
							// sees the larger item count and advances pagenos.
							loading_search = true;
						}

					} else {
						// the search cleared the shown list before its request
						if (adapterEbooks != null) {
							adapterEbooks.notifyDataSetChanged();
						}
						Toast.makeText(ActivityAllPaidBooks.this, "Result Not Found !", Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					customProgress.cancel();
					e.printStackTrace();
					// the page did not come: the next scroll near the end asks for it again
					if (titlebook.equals("")) {
						endlessScrollListner.loading = false;
					} else {
						loading_search = false;
					}
					toast.show("No Network Connection!", 2);
				}

			}
			// Runs on every path, including when the catch has already cancelled the dialog.
			customProgress.cancel();
		}

	}

	/**
	 * Works in two phases. While a page is loading, it waits for totalItemCount to exceed the last
	 * recorded total, then records the new total and increments the page number. When no page is
	 * loading and the user nears the end, it saves the position and starts the next fetch.
	 */
	private class EndlessScrollListner implements AbsListView.OnScrollListener {
		/**
		 * Rows of slack before the end at which the next page is requested. The default
		 * constructor keeps it at 1.
		 */
		private int visibleThreshold = 1;
		private boolean loading = true;

		public EndlessScrollListner() {
		}

		public EndlessScrollListner(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (titlebook.equals("")) {

				if (loading) {
					System.out.println("total itemcount= " + totalItemCount + " previtemcount=" + previousTotal);
					// For example, page 1 returns 20 books: 20 > 0, so previousTotal becomes 20,
					// pageno becomes 2 and loading ends.
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
						pageno++;

						System.out.println("loading" + pageno);
					}
				}

				// Browse mode fetches when totalItemCount - 2 <= firstVisibleItem + 1. With 20
				// items that is a first visible row of 17 or more.
				if (!loading && (totalItemCount - 2) <= (firstVisibleItem + visibleThreshold)) {
					// Paging stops only when the whole list holds fewer than one page of books, as
					// when the first page came back short.
					if (arrayFreeEbooks.size() < BookUtility.itemsperpage) {
						return;
					} else {

						myCurrentPosition = GridView_AllPaidEbooks.getFirstVisiblePosition();

						new getDataTask().execute();
						loading = true;
					}

				}
			} else {


				if (loading_search) {
					if (totalItemCount > previousTotal_search) {
						loading_search = false;
						previousTotal_search = totalItemCount;
						pagenos++;


					}


				}


				// Search mode uses a margin of 4 instead of 2. With 20 items it fetches once the
				// first visible row is 15 or more.
				if (!loading_search && (totalItemCount - 4) <= (firstVisibleItem + visibleThreshold)) {
                   System.out.println("totalItemCount"+totalItemCount);
				if (arrayFreeEbooks.size() < BookUtility.itemsperpage) {
						return;
					} else {

						myCurrentPosition_search = GridView_AllPaidEbooks.getFirstVisiblePosition();

						new getDataTask().execute();
						loading_search = true;
					}

				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from a stopped state reloads the downloaded IDs and the cart. onResume
		// follows and redraws the grid when the cart screen was opened.
		DataBaseHelper dbhelper = new DataBaseHelper(ActivityAllPaidBooks.this);
		downLoadedBookIdList = dbhelper.getBoookIDList();
		getStoredCartItems();
	}

	/**
	 * Stores the count in the static field and invalidates the menu, so onCreateOptionsMenu
	 * rebuilds the badge with the new number. It also sets the current badge's visibility at once.
	 */
	public void setNotifCount(int count){
		mNotifCount = count;
		supportInvalidateOptionsMenu();
		if (mNotifCount == 0) {
			notifCount.setVisibility(View.INVISIBLE);
		} else {
			notifCount.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Stores the whole cart as JSON under "CartItemList", the key read by getStoredCartItems.
	 * commit writes synchronously.
	 */
	public void saveCartToSp() {
		String cartitems = null;
		Gson gson = new Gson();
		cartitems = gson.toJson(cartitemlist);
		SharedPreferences.Editor edit = appSharedPref.edit();
		edit.putString("CartItemList", cartitems);
		edit.commit();
	}


	/**
	 * Replaces cartitemlist with the stored cart and sets the badge to its size. A missing key
	 * gives "", for which Gson returns null, so the badge shows 0 and the list stays null until
	 * getView replaces it. A parse failure is printed and leaves the badge unchanged.
	 */
	void getStoredCartItems(){
		if(cartitemlist==null) {

			setNotifCount(0);
		}
		SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
		try {
			Gson gson = new Gson();
			String json = prefs.getString("CartItemList", "");
			cartitemlist = gson.fromJson(json, new TypeToken<ArrayList<AllPaidBooks>>() {
			}.getType());
			if (cartitemlist != null) {
				if (cartitemlist.size() > 0) {

					setNotifCount(cartitemlist.size());
				}else {

					setNotifCount(0);
				}
			}
			else{

				setNotifCount(0);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
