/*
 * Shows the shopping cart saved in shared preferences as a JSON list of books, lets the user
 * remove books and apply a promotion code, and then moves on to checkout. On creation, init reads
 * the stored address to choose rupee or dollar pricing (countrycode 0 or 1), loads the cart, binds
 * it to AdapterCartView and fills the total and net fields through country_AmountCalculation. A
 * promo code typed into a dialog is checked by GetPromotionalStatus on a background thread. When
 * the server accepts it, calculateDiscount works out the saving from the total field's text and
 * stores the code and percent. Proceeding saves the cart, then either asks the server for the
 * profile's addresses to pick the next screen, or goes straight to the order summary when an
 * activity name was passed in.
 */
package com.calrovex.bookganga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovex.bookganga.pojo.Address;
import com.calrovex.bookganga.pojo.AllPaidBooks;
import com.calrovex.bookganga.pojo.BooksInCart;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCartDetails extends AppCompatActivity
{

	public final String LOGINPREFERENCES = "LoginPrefs";
	public final String UserFirstNameKey = "userfirstnameKey";
	public final String LoginIdKey = "loginidKey";
	/**
	 * Static and filled from the login preferences in init; GET_PROFILE_ADDRESS reads it, together
	 * with password, when it builds its request.
	 */
	public static String username = "";
	public final String PasswordKey = "passwordKey";
	public static String password;
	SharedPreferences loginSharedPreferences;
	/**
	 * Replaced as a whole by getStoredCartItems. The adapter constructor then stores the same list
	 * object in arrayEbooks, so a removal through either reference shows in both.
	 */
	public ArrayList<AllPaidBooks> cart_item_list = new ArrayList<AllPaidBooks>();
	ArrayList<Float> pricelist = new ArrayList<Float>();
	SharedPreferences appSharedPref;
	CustomProgress customProgress;
	/**
	 * Running sum that country_AmountCalculation adds to rather than resets, so any recount must
	 * first set it back to 0, as the remove handler does.
	 */
	float price_cnt = 0;
	float price = 0;
	/**
	 * Holds the last formatted running total, which country_AmountCalculation parses or shows
	 * directly.
	 */
	String priceString = "";
	BooksInCart booksincart;
	ArrayList<AllPaidBooks> arrayEbooks;
	Button bt_proceed;
	SharedPreferences.Editor promoCodeInfoEditor;
	LinearLayout parentlayout;
	/**
	 * intentactivity stays empty unless the launching intent carried an "act_name" extra, and the
	 * proceed button takes a different path for each case.
	 */
	String intentactivity = "", descount_percentage = "", totalamount = "";
	/**
	 * 0 selects rupee prices and 1 selects dollar prices; getStoredAddress sets it, and it stays 0
	 * when no address is stored.
	 */
	int countrycode = 0;
	Address add_StoredInSp;
	/**
	 * PromoCode comes from the dialog and DiscountedPercent from the server reply; an empty
	 * DiscountedPercent means no discount has been applied.
	 */
	String str_country_nm = "",PromoCode="",DiscountedPercent="";
	/**
	 * Uses US symbols so the decimal separator is always '.', which lets Float.parseFloat read
	 * formatted values back; for example 12.5 becomes "12.50".
	 */
	DecimalFormat df;
	TextView totalamount_txt, promoamount_txt, promocode_txt, netamount_txt;
	AlertDialog alertDialog;
	ListView cart_ListView;
	AdapterCartView adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_details);
		// The extra is read only when the intent carries extras; otherwise intentactivity keeps
		// its empty default.
		if (getIntent().getExtras() != null)
		{
			intentactivity = getIntent().getStringExtra("act_name");
		}
		init();
	}

	public void init()
	{
		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>My Cart</font>"));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));

		getSupportActionBar().show();
		// Must run before the cart is bound and totalled, because the countrycode it sets decides
		// which price field each row and each total uses.
		getStoredAddress();
		loginSharedPreferences = getSharedPreferences(LOGINPREFERENCES, Context.MODE_PRIVATE);
		username = loginSharedPreferences.getString(LoginIdKey, "");
		password = loginSharedPreferences.getString(PasswordKey, "");

		customProgress = new CustomProgress(this);
		df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

		totalamount_txt = (TextView) findViewById(R.id.txt_paymnt);
		promoamount_txt = (TextView) findViewById(R.id.txt_promoamount);
		promocode_txt = (TextView) findViewById(R.id.txt_promocode);
		netamount_txt = (TextView) findViewById(R.id.txt_netPayable);

		promocode_txt.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override


			public void onClick(View v)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityCartDetails.this, R.style.Theme_Dialog).setInverseBackgroundForced(true);
				View dialoglayout = getLayoutInflater().inflate(R.layout.cartlis_item_priceview, null);
				alertDialogBuilder.setView(dialoglayout);

				Button bt_proceed = (Button) dialoglayout.findViewById(R.id.bt_proceedpromo);
				final EditText edt_gv = (EditText) dialoglayout.findViewById(R.id.edt_promo);

				bt_proceed.setOnClickListener(new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Empty input keeps the dialog open with an error on the field and clears
						// any earlier code.
						if (edt_gv.getText().toString().equals(""))
						{
							edt_gv.setError("Enter promo code");
							PromoCode="";
						} else
						{
							PromoCode = edt_gv.getText().toString();
							// Closes the dialog before the network check starts; the outcome is
							// applied later in GetPromotionalStatus.onPostExecute.
							alertDialog.dismiss();
							new GetPromotionalStatus().execute();
						}
					}
				});
				// Assigned to the field so the inner click listener, which can only run after
				// show, can dismiss this dialog.
				alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		parentlayout = (LinearLayout) findViewById(R.id.parentlayout);
		cart_ListView = (ListView) findViewById(R.id.cartlist);
		bt_proceed = (Button) findViewById(R.id.bt_proceed);
		bt_proceed.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// With no caller name, the discount and cart are saved and the server is asked for
				// addresses. Otherwise the cart is saved and the address stored on the device goes
				// to the order summary.
				if (intentactivity.equals(""))
				{
					saveDiscountInfo();
					savecartDataToSp();
					new GET_PROFILE_ADDRESS().execute();
				} else
				{
					savecartDataToSp();
					Intent intent = new Intent(ActivityCartDetails.this, Activity_OrderSummery.class);
					intent.putExtra("Add_details", add_StoredInSp);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
				}
			}
		});
		// Must be set before getStoredCartItems, which reads it, and before the promo editor used
		// by saveDiscountInfo.
		appSharedPref = getSharedPreferences(ActivityAllPaidBooks.MY_PREFS_NAME, 0);
		promoCodeInfoEditor = appSharedPref.edit();
		// An empty, missing or unreadable cart hides the content and shows a dialog whose only
		// button leads back to the book list.
		if (!getStoredCartItems())
		{
			parentlayout.setVisibility(View.GONE);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityCartDetails.this, R.style.Theme_Dialog).setInverseBackgroundForced(true);
			View dialoglayout = getLayoutInflater().inflate(R.layout.custom_cart_dialog, null);
			alertDialogBuilder.setView(dialoglayout);
			TextView title = (TextView) dialoglayout.findViewById(R.id.title);
			title.setText("       Your cart is empty!       ");
			Button btlogin = (Button) dialoglayout.findViewById(R.id.btlogin);
			btlogin.setText("Shop now");
			btlogin.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(ActivityCartDetails.this, ActivityAllPaidBooks.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
				}
			});
			Button btcancel = (Button) dialoglayout.findViewById(R.id.btcancel);
			btcancel.setVisibility(View.GONE);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else
		{
			parentlayout.setVisibility(View.VISIBLE);
			// Puts the item count in the title; for example, three books give "My Cart (3)".
			String count = "" + cart_item_list.size();
			Spannable text = new SpannableString(getSupportActionBar().getTitle());
			text.setSpan(new ForegroundColorSpan(Color.BLUE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getSupportActionBar().setTitle("My Cart" + " " + "(" + count + ")");
			adapter = new AdapterCartView(ActivityCartDetails.this, cart_item_list);
			cart_ListView.setAdapter(adapter);
			// Runs with price still 0 here, so the total counts each cart book exactly once.
			country_AmountCalculation(countrycode);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// There is no break or return, so after saving and finishing, control still reaches
			// the superclass call.
			case android.R.id.home:
				savecartDataToSp();
				finish();
				overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true only when the stored "CartItemList" JSON parses to a non-null list with at
	 * least one book. Any parse exception is printed and yields false.
	 */
	boolean getStoredCartItems()
	{
		Gson gson;
		String jsonResponse;
		boolean flag = false;
		try
		{
			gson = new Gson();
			jsonResponse = appSharedPref.getString("CartItemList", "");
			Type type = new TypeToken<ArrayList<AllPaidBooks>>()
			{
			}.getType();
			this.cart_item_list = gson.fromJson(jsonResponse, type);
			if (cart_item_list != null)
			{
				if (cart_item_list.size() > 0)
				{
					flag = true;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}

	@SuppressLint("ResourceAsColor")
	class AdapterCartView extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		private View rowview;
		ArrayList<String> nos = new ArrayList<String>();
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		public AdapterCartView(Context context, ArrayList<AllPaidBooks> arrayEbooks)
		{
			this.context = context;
			// Keeps the list in the outer activity's field, which savecartDataToSp later
			// serializes, so what gets saved is whatever this adapter shows.
			ActivityCartDetails.this.arrayEbooks = arrayEbooks;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Shows the default book image while a cover loads or when its URL is empty, and an
			// error icon if loading fails. Covers are cached in memory and on disk and decoded as
			// RGB_565.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_book)
					.showImageForEmptyUri(R.drawable.default_book)
					.showImageOnFail(R.drawable.error_icon).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public class Holder
		{
			EditText edt_gv, edt_promo;
			LinearLayout childLayout;
			ImageView netimg_book;
			TextView txt_BookName, txt_BookAuthorName, txt_Price, txt_Publication;
			Button txt_removecart;
		}

		@Override
		public int getCount()
		{
			return arrayEbooks.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			rowview = convertView;
			// A new row is inflated on every call and convertView is not reused, which is why the
			// ViewHolder lint check is suppressed above.
			rowview = inflater.inflate(R.layout.cartlis_item, null);
			Holder holder = new Holder();

			holder.txt_removecart = (Button) rowview.findViewById(R.id.btRemoveCart);
			holder.txt_removecart.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// remove(Object) drops the first element equal to the book at this position;
					// because both names refer to the same list, the row indexes stay consistent
					// with the data.
					cart_item_list.remove(arrayEbooks.get(position));
					// Removing the last book shows the empty-cart dialog, and its button saves the
					// now-empty list before leaving.
					if (cart_item_list.size() == 0)
					{
						parentlayout.setVisibility(View.GONE);
						getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>My Cart</font>"));
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityCartDetails.this, R.style.Theme_Dialog).setInverseBackgroundForced(true);
						View dialoglayout = getLayoutInflater().inflate(R.layout.custom_cart_dialog, null);
						alertDialogBuilder.setView(dialoglayout);
						TextView title = (TextView) dialoglayout.findViewById(R.id.title);
						title.setText("       Your cart is empty!       ");
						Button btlogin = (Button) dialoglayout.findViewById(R.id.btlogin);
						btlogin.setText("Shop now");
						btlogin.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								savecartDataToSp();
								Intent intent = new Intent(ActivityCartDetails.this, ActivityAllPaidBooks.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
							}
						});
						Button btcancel = (Button) dialoglayout.findViewById(R.id.btcancel);
						btcancel.setVisibility(View.GONE);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else
					{
						// Resets the running sum so the recount does not add onto the old total.
						price = 0;
						country_AmountCalculation(countrycode);
						getSupportActionBar().setTitle("My Cart" + " " + "(" + arrayEbooks.size() + ")");
						notifyDataSetChanged();
						// Reapplies an accepted promo to the new total. For example, a total of
						// 200.00 with 10 percent gives a saving of 20.00 and a net of 180.00.
						if (!DiscountedPercent.equals(""))
						{
							calculateDiscount(totalamount_txt.getText().toString(), DiscountedPercent, countrycode);
						}
					}
				}
			});

			holder.txt_BookName = (TextView) rowview.findViewById(R.id.txt_BookName);
			holder.txt_BookAuthorName = (TextView) rowview.findViewById(R.id.txt_Author);
			holder.childLayout = (LinearLayout) rowview.findViewById(R.id.linearchild);
			holder.netimg_book = (ImageView) rowview
					.findViewById(R.id.imageView1);
			holder.txt_Publication = (TextView) rowview.findViewById(R.id.txt_Publication);
			holder.txt_Price = (TextView) rowview.findViewById(R.id.txt_Price);
			holder.txt_Publication.setText("Publication :" + arrayEbooks.get(position).getNativePublicationName());
			// The price shown is picked from the same field that country_AmountCalculation sums,
			// so the rows and the total agree.
			if (countrycode == 0)
			{
				holder.txt_Price.setText("Price :\u20B9 " + df.format(Double.parseDouble(arrayEbooks.get(position).getINReBookPrice())));
			} else
			{
				holder.txt_Price.setText("Price :$ " + df.format(Double.parseDouble(arrayEbooks.get(position).getUSDeBookPrice())));
			}
			String normalImageURL = arrayEbooks.get(position).getNormalImageURL();
			holder.txt_BookName.setText(arrayEbooks.get(position).getNativeBookTitle());
			holder.txt_BookAuthorName.setText(arrayEbooks.get(position).getAuthorName());
			// Configures the shared ImageLoader singleton from this context before it displays the
			// cover for the row.
			ImageLoaderConfiguration config =
					new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
			imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(normalImageURL, holder.netimg_book, options);
			Typeface fontFamily = Typeface.createFromAsset(
					context.getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");

			Typeface fontFamily1 = Typeface.createFromAsset(
					context.getApplicationContext().getAssets(), "fonts/NewsGothicMTBold.ttf");
			holder.txt_BookName.setTypeface(fontFamily1);
			return rowview;
		}

	}


	/**
	 * Writes arrayEbooks to "CartItemList" as JSON with a synchronous commit, so the next
	 * getStoredCartItems sees any removals.
	 */
	private void savecartDataToSp()
	{
		Gson gson = new Gson();
		String jsonResponse = gson.toJson(arrayEbooks);
		SharedPreferences.Editor editor = appSharedPref.edit();
		editor.putString("CartItemList", jsonResponse);
		editor.commit();
	}

	@Override
	public void onBackPressed()
	{
		// The superclass finishes the activity first, but the method keeps running, so the cart is
		// still saved.
		super.onBackPressed();
		savecartDataToSp();
	}

	/**
	 * Removes the currency symbol from the total text, and Float.parseFloat ignores the
	 * surrounding spaces. For example, " ₹ 250.00" with percent "20" gives a saving of 50.00 and a
	 * net of 200.00. The promo text is then disabled, so only one code can be applied.
	 */
	void calculateDiscount(String totalamount, String promoper, int countrycode)
	{
		System.out.println("totalamount= " + totalamount + "promoPercentage= " + promoper);
		promoamount_txt.setVisibility(View.VISIBLE);
		promocode_txt.setText("Your savings");
		promocode_txt.setEnabled(false);
		if (countrycode == 0)
		{
			Float amount=Float.parseFloat(totalamount.replace("\u20B9", ""));
			Float result=Float.parseFloat(promoper)*amount;
			 Float discount =result/100;
			 Float afterDiscnt=amount-discount;
			promoamount_txt.setText(" " +"\u20B9"+" "+df.format(discount));
			netamount_txt.setText(" " + "\u20B9"+" "+ df.format(afterDiscnt));
		} else
		{
			Float amount=Float.parseFloat(totalamount.replace("$", ""));
			Float result=Float.parseFloat(promoper)*amount;
			Float discount =result/100;
			Float afterDiscnt=amount-discount;
			promoamount_txt.setText(" " + "$"+" "+df.format(discount));
			netamount_txt.setText(" " +"$"+" "+ df.format(afterDiscnt));
		}
		// Saves the code and percent so they are stored together with the discount just shown.
		saveDiscountInfo();
	}

	/**
	 * Stores the current percent and code under "promopercentage" and "promocode"; both are empty
	 * strings when no promo was accepted.
	 */
	void saveDiscountInfo()
	{
		promoCodeInfoEditor.putString("promopercentage", DiscountedPercent);
		promoCodeInfoEditor.putString("promocode", PromoCode);
		promoCodeInfoEditor.commit();
	}

	/**
	 * Adds each book's price string to price and reformats after each step. For example, 120.5 and
	 * 80 give "120.50" and then "200.50", and the final value fills both the total and net fields.
	 */
	void country_AmountCalculation(int countryCode)
	{
		if (countryCode == 0)
		{
			for (int i = 0; i < cart_item_list.size(); i++)
			{
				priceString = cart_item_list.get(i).getINReBookPrice().toString();
				price = price + Float.parseFloat(priceString);
				priceString = df.format(price);
			}
			// The rupee branch parses and formats priceString again, while the dollar branch shows
			// the already formatted string.
			totalamount_txt.setText(" "+"\u20B9" + " " + df.format(Float.parseFloat(priceString)));
			netamount_txt.setText(" " + "\u20B9" +" " +df.format(Float.parseFloat(priceString)));
		} else
		{
			for (int i = 0; i < cart_item_list.size(); i++)
			{
				priceString = cart_item_list.get(i).getUSDeBookPrice().toString();
				price = price + Float.parseFloat(priceString);
				priceString = df.format(price);
			}
			totalamount_txt.setText(" " +"$"+" "+priceString);
			netamount_txt.setText(" " + "$" +" " + priceString);
		}
	}

	/**
	 * Posts the code to the server as a form body and keeps the parsed reply, whose status and
	 * campaign flag decide whether a discount is applied.
	 */
	private class GetPromotionalStatus extends AsyncTask<Void, Void, Void>
	{
		String getStatus;
		JSONObject jObject;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			customProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			URL url;
			try
			{
				// Builds the form body with the promo code URL-encoded as UTF-8, so spaces or
				// symbols in it do not break the parameters.
				final String urlParameters = "Action=VALIDATE_PROMO_CODE&ActKey=" + BookUtility.ActKey + "&PromoCode=" + URLEncoder.encode(PromoCode, "UTF-8");
				url = new URL(BookUtility.FreeBooksUrl);
				System.out.println(BookUtility.FreeBooksUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();
				int responseCode = con.getResponseCode();
				// Any other response code leaves getStatus null, so onPostExecute changes nothing
				// except hiding the progress.
				if (responseCode == 200)
				{
					InputStream in = con.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						sb.append(line);
					}

					String jsonString = sb.toString();
					jObject = new JSONObject(jsonString);
					getStatus = jObject.getString("status");
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				if (getStatus != null)
				{
					if (getStatus.equals("true"))
					{
						// The reply is matched against "true" for status and against capital
						// "True" for the campaign flag; any other value resets the prompt and
						// clears the saving field.
						if (jObject.getString("IsCampignValid").equals("True"))
						{
							// The percent is kept as the server's string; calculateDiscount parses
							// it and later saves it.
							DiscountedPercent = jObject.getString("DiscountedPercent");
							promocode_txt.setText("Promotion code applied successfully");
							calculateDiscount(totalamount_txt.getText().toString(), DiscountedPercent, countrycode);

						} else
						{
							promocode_txt.setText("You have promo code?");
							promoamount_txt.setText("");

						}
					}
				}
				customProgress.cancel();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server for the logged-in user's saved addresses, showing a progress indicator that
	 * cannot be cancelled while it waits.
	 */
	private class GET_PROFILE_ADDRESS extends AsyncTask<Void, Void, Void>
	{
		String getStatus;
		JSONObject jObject;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			customProgress.shownoncancelable();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			URL url;
			try
			{
				// Sends the username and password from the login preferences, each URL-encoded as
				// UTF-8.
				final String urlParameters = "Action=GET_PROFILE_ADDRESS&ActKey=YOUR_ACT_KEY&Username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
				url = new URL(BookUtility.FreeBooksUrl);
				System.out.println(BookUtility.FreeBooksUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();
				int responseCode = con.getResponseCode();
				if (responseCode == 200)
				{
					InputStream in = con.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						sb.append(line);
					}

					String jsonString = sb.toString();
					System.out.println("jsonString==" + jsonString);
					jObject = new JSONObject(jsonString);
					getStatus = jObject.getString("status");

				}
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Progress is hidden before parsing, so it goes away on both success and failure.
			customProgress.cancel();
			try
			{
				// Only a "true" status reads dtData.dtAddress, and the number of addresses in it
				// decides which screen comes next.
				if (getStatus != null && getStatus.equals("true"))
				{
					org.json.JSONObject Mainobject = jObject.getJSONObject("dtData");
					JSONArray jsonarray = Mainobject.getJSONArray("dtAddress");

					for (int i = 0; i < jsonarray.length(); i++)
					{
					}

					System.out.println("" + jsonarray.length());

					// No stored address yet: ask for a billing address, otherwise let the user pick one
					if (jsonarray.length() == 0)
					{
						Intent newIntent = new Intent(ActivityCartDetails.this, Activity_BillingAddress.class);
						startActivity(newIntent);
						finish();
						overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
					} else
					{
						Intent newIntent = new Intent(ActivityCartDetails.this, ActivityMultipleAddress.class);
						startActivity(newIntent);
						finish();
						overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the JSON address under "Address_Information". No stored address gives countrycode 0;
	 * otherwise "India" gives 0 and any other country gives 1. Parse errors are printed, leaving
	 * countrycode at its earlier value.
	 */
	boolean getStoredAddress()
	{
		Gson gson;
		String addressString;
		boolean flag = false;
		SharedPreferences sp = getSharedPreferences("Address_SharedPreferences", 0);
		try
		{
			Type type;
			gson = new Gson();
			addressString = sp.getString("Address_Information", "");
			type = new TypeToken<Address>()
			{
			}.getType();
			if (addressString.equals(""))
			{
				countrycode = 0;
			} else
			{
				// The parsed address is kept in add_StoredInSp, which the proceed button passes to
				// the order summary when a caller name is set.
				add_StoredInSp = gson.fromJson(addressString, type);
				str_country_nm = add_StoredInSp.getCountryName();
				if (str_country_nm.equals("India"))
				{
					countrycode = 0;
				} else
				{
					countrycode = 1;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}
}
