/*
 * Displays the cart's books for review, totals their prices and starts payment. init loads the
 * cart list saved as JSON in shared preferences into arrayEbooks, which the list adapter reads on
 * every call. When the launching intent carries a delivery address, its country picks rupee or
 * dollar prices for both the rows and the totals, and a saved promo percentage is applied to the
 * total. Pressing pay posts the address, promo code and joined book IDs to the server in a
 * background task; a "true" status opens the payment screen with the returned checkout URL.
 */
package com.calrovex.bookganga;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovex.bookganga.pojo.Address;
import com.calrovex.bookganga.pojo.AllPaidBooks;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_OrderSummery extends AppCompatActivity
{
	public ArrayList<AllPaidBooks> arrayEbooks = new ArrayList<AllPaidBooks>();
	ListView list_orderitem;
	AdapterBillorder adapter;
	CustomProgress customProgress;
	Address address;
	Button bt_edt_billaddress;
	TextView txt_billaddrs, txt_totalamnt, txt_promo, txt_promoamnt, txt_net,
			txt_finalamnt;
	/**
	 * Running total as text with two decimals, written after each item is added and parsed back
	 * before display.
	 */
	String lastPrice = "0.00";
	/**
	 * Cumulative float sum of item prices; it starts at 0 and no method here resets it.
	 */
	float price = 0;
	SharedPreferences appSharedPref;
	/**
	 * Promo percentage read from preferences; an empty string means no promo applies.
	 */
	String billinfo = "";
	DecimalFormat df;
	LinearLayout netamntlayout, promodetailalayout;
	String str_country_nm = "";
	String ProfileXDeliveryAddressId = "";
	Button btPayNow, bt_edt_order;
	/**
	 * Comma-separated book IDs, rebuilt in onPreExecute before each payment request.
	 */
	String allBookIds = "";
	String promocode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersummery);
		init();
	}

	public void init()
	{
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#FFFFFF'>Order Summery</font>"));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#EE7D00")));
		getSupportActionBar().show();

		customProgress = new CustomProgress(this);
		appSharedPref = getSharedPreferences(
				ActivityAllPaidBooks.MY_PREFS_NAME,
				Activity_OrderSummery.MODE_PRIVATE);
		// Locale.US keeps the decimal separator a dot, so formatted totals can be read back by
		// Float.parseFloat; a locale that writes a comma would make that parse fail.
		df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

		list_orderitem = (ListView) findViewById(R.id.list_orderitem);
		// The adapter is built before the cart is loaded, but it reads the outer arrayEbooks field
		// on each call, so the list assigned in getStoredCartItems is the one it shows.
		adapter = new AdapterBillorder(Activity_OrderSummery.this, arrayEbooks);
		list_orderitem.setAdapter(adapter);

		txt_billaddrs = (TextView) findViewById(R.id.txt_billaddrs);
		txt_totalamnt = (TextView) findViewById(R.id.txt_paymnt);
		txt_promo = (TextView) findViewById(R.id.txt_promocode);
		txt_promoamnt = (TextView) findViewById(R.id.txt_promoamount);
		txt_net = (TextView) findViewById(R.id.txt_netPayable);
		txt_finalamnt = (TextView) findViewById(R.id.txt_paymnt1);
		btPayNow = (Button) findViewById(R.id.bt_proceed);
		btPayNow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The guard matters: onPreExecute strips the last character of the joined IDs,
				// which would fail on an empty string.
				if (arrayEbooks.size() > 0)
				{
					new PaymentPrcessing().execute();
				}
			}
		});

		netamntlayout = (LinearLayout) findViewById(R.id.netamntlayout);
		promodetailalayout = (LinearLayout) findViewById(R.id.paymentlayout);

		getStoredCartItems();
		// Without extras the address stays null, the country name stays empty and no totals are
		// calculated.
		if (getIntent().getExtras() != null)
		{
			address = (Address) getIntent().getSerializableExtra("Add_details");
			str_country_nm = address.getCountryName().toString();
			txt_billaddrs.setText(address.getName() + " "
					+ address.getAddressLine1() + "   "
					+ address.getAddressLine2() + "\r\n" + address.getCityName()
					+ "\r\n" + address.getStateName() + " "
					+ address.getCountryName() + " " + address.getPINZIPCode()
					+ "\r\n" + address.getMobileNumber());
			ProfileXDeliveryAddressId = address
					.getProfileXDeliveryAddressId();

			// Only the exact string "India" selects rupee prices (code 0); any other country,
			// including a different spelling, selects dollar prices (code 1).
			if (str_country_nm.equals("India"))
			{
				country_AmountCalculation(0);
			} else
			{
				country_AmountCalculation(1);
			}
		}

		bt_edt_billaddress = (Button) findViewById(R.id.bt_edt_billadd);
		bt_edt_billaddress.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Activity_OrderSummery.this,
						Activity_BillingAddress.class);
				intent.putExtra("AddressObj", address);
				startActivity(intent);
				// Finishing here replaces this screen with the address editor rather than stacking
				// it.
				finish();
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_right_out);
			}
		});

		bt_edt_order = (Button) findViewById(R.id.bt_edt_order);
		bt_edt_order.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Activity_OrderSummery.this,
						ActivityCartDetails.class);
				intent.putExtra("act_name", "order_summery");
				intent.putExtra("", address);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_right_out);
			}
		});
	}

	/**
	 * Returns true only when the stored JSON yields at least one item. A missing key gives an
	 * empty string, which Gson turns into null, so the field falls back to an empty list; parse
	 * errors are printed and the previous list is kept.
	 */
	boolean getStoredCartItems()
	{
		boolean hasItems = false;
		try
		{
			Gson gson = new Gson();
			String json = appSharedPref.getString("CartItemList", "");

			ArrayList<AllPaidBooks> arrayList = gson.fromJson(json,
					new TypeToken<ArrayList<AllPaidBooks>>()
					{
					}.getType());
			arrayEbooks = arrayList != null ? arrayList : new ArrayList<AllPaidBooks>();

			if (arrayEbooks != null && arrayEbooks.size() > 0)
			{
				hasItems = true;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return hasItems;
	}

	/**
	 * Builds one row per cart book with title, author, cover image and a price whose currency
	 * follows str_country_nm, the same rule the totals use.
	 */
	@SuppressLint("ResourceAsColor")
	class AdapterBillorder extends BaseAdapter
	{

		private View rowview;

		private LayoutInflater inflater;

		private DisplayImageOptions options;

		private Context context;

		private ImageLoader imageLoader;

		public AdapterBillorder(Context context,
				ArrayList<AllPaidBooks> arrayEbooks)
		{
			this.context = context;
			Activity_OrderSummery.this.arrayEbooks = arrayEbooks;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Shows the default book image while loading or when the URL is empty, and an error
			// icon if loading fails; images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_book)
					.showImageForEmptyUri(R.drawable.default_book)
					.showImageOnFail(R.drawable.error_icon).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public class Holder
		{
			TextView txt_BookName, txt_Author, txt_Price;
			ImageView img_book;
		}

		@Override
		public int getCount()
		{
			return arrayEbooks.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// A new row is inflated on every call, so convertView is not reused and a fresh Holder
			// is filled each time.
			rowview = convertView;
			rowview = inflater.inflate(R.layout.order_bill_item, null);
			final Holder holder = new Holder();

			holder.txt_BookName = (TextView) rowview
					.findViewById(R.id.txt_BookName);
			holder.txt_Author = (TextView) rowview
					.findViewById(R.id.txt_Author);

			holder.img_book = (ImageView) rowview
					.findViewById(R.id.imageView1);
			String sURL = arrayEbooks.get(position).getNormalImageURL();
			holder.txt_Price = (TextView) rowview.findViewById(R.id.txt_Price);
			if (str_country_nm.equals("India"))
			{
				holder.txt_Price.setText("\u20B9 "
						+ arrayEbooks.get(position).getINReBookPrice());
			} else
			{
				holder.txt_Price.setText("$ "
						+ arrayEbooks.get(position).getUSDeBookPrice());
			}
			holder.txt_BookName.setText(arrayEbooks.get(position)
					.getNativeBookTitle());

			holder.txt_Author
					.setText(arrayEbooks.get(position).getNativeAuthorName());

			
			Typeface type = Typeface.createFromAsset(context
					.getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");
			
			Typeface type1 = Typeface.createFromAsset(context
					.getApplicationContext().getAssets(),
					"fonts/NewsGothicMTBold.ttf");
			holder.txt_BookName.setTypeface(type1);

			// The shared ImageLoader is given a configuration built from this context before it
			// displays the cover.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).build();

			ImageLoader.getInstance().init(config);
			imageLoader = ImageLoader.getInstance();

			imageLoader.displayImage(sURL, holder.img_book, options);
			return rowview;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up button goes to the cart screen and finishes this one, the same as the back key.
		if (item.getItemId() == android.R.id.home)
		{
			Intent intent = new Intent(Activity_OrderSummery.this,
					ActivityCartDetails.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.anim_right_in,
					R.anim.anim_right_out);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(Activity_OrderSummery.this,
				ActivityCartDetails.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
	}

	/**
	 * Sums the cart prices into the field price and shows the result. countryCode 0 uses rupee prices;
	 * any other value uses dollar prices. A stored promo percentage shows the promo block
	 * and hides the plain total. Without one, the reverse happens.
	 */
	void country_AmountCalculation(int countryCode)
	{
		System.out.println("countrycode==" + countryCode);
		billinfo = appSharedPref.getString("promopercentage", "");
		promocode = appSharedPref.getString("promocode", "");
		// Example with promo: rupee prices "150" and "50" give price 150 then 200, so lastPrice is
		// "200.00" and calculateDiscount receives " ₹ 200.00".
		if (!billinfo.equals(""))
		{
			promodetailalayout.setVisibility(View.VISIBLE);
			netamntlayout.setVisibility(View.GONE);
			if (countryCode == 0)
			{
				// Each pass adds one price to the running float and reformats the sum, so after
				// the loop lastPrice holds the full cart total.
				for (int j = 0; j < arrayEbooks.size(); j++)
				{
					System.out.println("size==" + arrayEbooks.size());
					lastPrice = arrayEbooks.get(j).getINReBookPrice()
							.toString();
					price += Float.parseFloat(lastPrice);
					lastPrice = df.format(price);
					System.out.println("j==" + lastPrice);
				}

				// This local formatter shadows the field but uses the same pattern and locale, so
				// value equals lastPrice.
				DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
				String value = df.format(Float.parseFloat(lastPrice));

				calculateDiscount(" \u20B9 " + value, billinfo, countryCode);
			} else
			{
				for (int j = 0; j < arrayEbooks.size(); j++)
				{
					lastPrice = arrayEbooks.get(j).getUSDeBookPrice()
							.toString();
					price += Float.parseFloat(lastPrice);
					lastPrice = df.format(price);
				}
				calculateDiscount(" $ " + lastPrice, billinfo, countryCode);
			}
		} else
		{
			// Without a promo the plain total block is shown and the sum goes straight to the
			// final amount text.
			promodetailalayout.setVisibility(View.GONE);
			netamntlayout.setVisibility(View.VISIBLE);
			if (countryCode == 0)
			{
				for (int j = 0; j < arrayEbooks.size(); j++)
				{
					System.out.println("size==" + arrayEbooks.size());
					lastPrice = arrayEbooks.get(j).getINReBookPrice()
							.toString();
					price += Float.parseFloat(lastPrice);
					lastPrice = df.format(price);
					System.out.println("j==" + lastPrice);
				}
				DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
				String value = df.format(Float.parseFloat(lastPrice));
				txt_finalamnt.setText(" \u20B9 " + value);
			} else
			{
				for (int j = 0; j < arrayEbooks.size(); j++)
				{
					lastPrice = arrayEbooks.get(j).getUSDeBookPrice()
							.toString();
					price += Float.parseFloat(lastPrice);
					lastPrice = df.format(price);
				}
				txt_finalamnt.setText(" $ " + lastPrice);
			}

		}

	}

	// Applies the promo percentage to the total and shows savings and net amount
	void calculateDiscount(String mAmount, String mDiscount, int countryCode)
	{
		txt_totalamnt.setText(mAmount);
		txt_promoamnt.setVisibility(View.VISIBLE);
		txt_promo.setText("Your savings");
		txt_promo.setEnabled(false);
		Float pcal;
		Float ncal;
		if (countryCode == 0)
		{
			// Removing the symbol leaves surrounding spaces, which Float.parseFloat ignores. With
			// " ₹ 200.00" and discount "10", pcal is 10 * 200 / 100 = 20, shown as savings " ₹
			// 20.00", and ncal is 180, shown as net " ₹ 180.00".
			String amountText = mAmount.replace("\u20B9", "");
			Float amount = Float.parseFloat(amountText);
			pcal = Float.parseFloat(mDiscount) * amount / 100;
			ncal = amount - pcal;
			txt_promoamnt.setText(" \u20B9 " + df.format(pcal));
			txt_net.setText(" \u20B9 " + df.format(ncal));
		} else
		{
			// The dollar branch does the same; " $ 12.50" becomes 12.5 before the percentage is
			// applied.
			String amountText = mAmount.replace("$", "");
			Float amount = Float.parseFloat(amountText);
			pcal = Float.parseFloat(mDiscount) * amount / 100;
			ncal = amount - pcal;
			txt_promoamnt.setText(" $ " + df.format(pcal));
			txt_net.setText(" $ " + df.format(ncal));
		}

	}

	/**
	 * Runs the cart-creation request off the main thread. onPreExecute prepares the IDs and shows
	 * progress, doInBackground fills getStatus and jsonObject, and onPostExecute uses them to
	 * decide whether to open the payment screen.
	 */
	public class PaymentPrcessing extends AsyncTask<Void, Void, Void>
	{
		String FilePath, getStatus, Size;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute()
		{
			allBookIds = "";
			for (int i = 0; i < arrayEbooks.size(); i++)
			{
				// Each ID is followed by a comma, for example 11 and 12 give "11,12,", and the
				// next line cuts the last comma to leave "11,12".
				allBookIds = allBookIds + arrayEbooks.get(i).getBookID() + ",";
			}
			allBookIds = allBookIds.substring(0, allBookIds.length() - 1);
			customProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String url = BookUtility.FreeBooksUrl;

			// The body is form-encoded, and each value goes through encodeParam so spaces,
			// ampersands and non-ASCII text in the address cannot break the field layout.
			String getparamData = "Action=Create_Cart&ActKey="
					+ encodeParam(BookUtility.ActKey) + "&Username="
					+ encodeParam(ActivityCartDetails.username) + "&Password="
					+ encodeParam(ActivityCartDetails.password) + ""
					+ "&ProfileXDeliveryAddressId="
					+ encodeParam(address.getProfileXDeliveryAddressId())
					+ "&Name="
					+ encodeParam(address.getName())
					+ "&AddressLine1="
					+ encodeParam(address.getAddressLine1())
					+ "&AddressLine2="
					+ encodeParam(address.getAddressLine2())
					+ "&PINZIPCode="
					+ encodeParam(address.getPINZIPCode())
					+ "&CityName="
					+ encodeParam(address.getCityName().toString())
					+ "&StateName="
					+ encodeParam(address.getStateName())
					+ "&CountryId="
					+ encodeParam(address.getCountryId().toString())
					+ "&CountryName="
					+ encodeParam(address.getCountryName())
					+ "&PhoneNumber="
					+ encodeParam(address.getPhoneNumber())
					+ "&MobileNumber="
					+ encodeParam(address.getMobileNumber())
					+ "&PromoCode="
					+ encodeParam(promocode)
					+ "&BookIds=" + encodeParam(allBookIds) + "&PaymentOption=3";

			try
			{
				URL objUrl = new URL(url);

				HttpURLConnection conn = (HttpURLConnection) objUrl
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);

				DataOutputStream dStream = new DataOutputStream(
						conn.getOutputStream());
				// writeBytes keeps only the low byte of each char, which works because URLEncoder
				// output is plain ASCII.
				dStream.writeBytes(getparamData);
				dStream.flush();
				dStream.close();

				// getStatus and jsonObject are set only on HTTP 200 with a parseable body;
				// otherwise getStatus stays null and onPostExecute takes the failure branch.
				if (conn.getResponseCode() == 200)
				{

					InputStream in = conn.getInputStream();
					BufferedReader input = new BufferedReader(
							new InputStreamReader(in));
					StringBuilder str = new StringBuilder();
					String line = null;
					// Lines are joined without separators, which suits a JSON reply since line
					// breaks there are only whitespace.
					while ((line = input.readLine()) != null)
					{
						str.append(line);
					}
					String jsonString = str.toString();
					System.out.println("jsonString==" + jsonString);
					jsonObject = new JSONObject(jsonString);
					getStatus = jsonObject.getString("status");
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				customProgress.cancel();
			} catch (JSONException e)
			{
				e.printStackTrace();
				customProgress.cancel();
			}

			return null;
		}

		private String encodeParam(Object value)
		{
			// String.valueOf turns a null value into the text "null", so a missing address field
			// is sent as that word rather than throwing.
			String text = String.valueOf(value);
			try
			{
				// UTF-8 is always supported in Java, so the fallback that returns the raw text
				// should not be reached.
				return URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				return text;
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				// Comparing against the literal avoids a null check, since getStatus is null when
				// the request failed.
				if ("true".equals(getStatus))
				{
					customProgress.cancel();
					// A success reply without CheckoutURL throws here; the progress dialog is
					// already closed, and the exception is printed without leaving this screen.
					String chkoutURL = jsonObject.getString("CheckoutURL");
					System.out.println("CheckoutURL" + chkoutURL);
					Intent iProceedNext = new Intent(Activity_OrderSummery.this,
							ActivityPaymentGateway.class);
					iProceedNext.putExtra("CheckoutURL", chkoutURL);
					startActivity(iProceedNext);
				} else
				{
					customProgress.cancel();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

}
