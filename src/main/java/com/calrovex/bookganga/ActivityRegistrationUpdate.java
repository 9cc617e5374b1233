/*
 * Shows an editable profile form whose country spinner is filled by a background request, and
 * sends the filled form to the server. onCreate calls init to bind the views and seed the country
 * list with a placeholder, then starts GetCountryList, which posts a fixed form body and adds the
 * returned countries to that same list. Pressing the button validates the fields in a fixed order,
 * reads the stored login name and password from "LoginPrefs", and starts UserRegisterTask. When
 * the reply's status is "true", that task opens ActivityLogin; otherwise it shows a toast. Both
 * tasks use the shared fields arrayCountrys, spinCountry, customProgress and toast.
 */
package com.calrovex.bookganga;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.pojo.Country;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.Validator;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegistrationUpdate extends AppCompatActivity {
	CustomProgress customProgress;
	private Button btn_Register;
	private EditText ed_FirstName, ed_LastName, ed_email, ed_mobileNo;
	private CustomToast toast;
	Spinner spinGender, spinCountry;

	/**
	 * Index 0 holds the placeholder added in init. GetCountryList appends countries or inserts one
	 * at index 1, and both spinner adapters wrap this same list.
	 */
	ArrayList<Country> arrayCountrys = new ArrayList<>();
	Country country;
	/**
	 * Id of the last non-placeholder country picked. Only the country spinner's listener sets it.
	 */
	String countryid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_update);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#FFFFFF'>My Profile</font>"));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#EE7D00")));
		getSupportActionBar().show();
		init();
		new GetCountryList().execute();
		btn_Register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String firstName = ed_FirstName.getText().toString();
				String lastName = ed_LastName.getText().toString();
				String gender = spinGender.getSelectedItem().toString();
				String email = ed_email.getText().toString();
				String mobileNo = ed_mobileNo.getText().toString();
				String contry = spinCountry.getSelectedItem().toString();

				// The checks run in this order: first name, last name, email present, email
				// format, mobile number, country, gender. The first failure stops the chain and
				// either calls Validator.noText on that field or shows a toast. The task starts
				// only when every check passes.
				if (Validator.hasText(ed_FirstName)) {
					if (Validator.hasText(ed_LastName)) {
						if (Validator.hasText(ed_email)) {
							if (Validator.isEmailAddress(ed_email, true)) {
								if (Validator.hasText(ed_mobileNo)) {
									if (!Validator.isDefaultValue(spinCountry)) {
										if (Validator.isDefaultValue(spinGender)) {
											toast.show("Please select gender",
													1);
										} else {
											// The login name and password come from saved
											// preferences, not from the form. With no saved values
											// both are "", and they are still sent. The password
											// fills both the password and confirmPass arguments.
											SharedPreferences login = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
											String userName = login.getString("loginidKey", "");
											String password = login.getString("passwordKey", "");
											new UserRegisterTask(firstName, lastName, gender, userName, password,
													password, email, mobileNo, contry).execute();
										}
									} else {
										toast.show("Please select country", 1);
									}
								} else {
									Validator.noText(ed_mobileNo);
								}
							} else {
								Validator.noText(ed_email);
							}
						} else {
							Validator.noText(ed_email);
						}
					} else {
						Validator.noText(ed_LastName);
					}
				} else {
					Validator.noText(ed_FirstName);
				}

			}
		});

	}

	/**
	 * Must run before GetCountryList is started, because that task's onPostExecute adds to
	 * arrayCountrys and replaces spinCountry's adapter.
	 */
	private void init() {
		country = new Country("", "Select country");
		arrayCountrys.add(0, country);
		customProgress = new CustomProgress(this);
		btn_Register = (Button) findViewById(R.id.btn_Register);
		ed_FirstName = (EditText) findViewById(R.id.edt_FirstName);
		ed_LastName = (EditText) findViewById(R.id.edt_LastName);
		ed_email = (EditText) findViewById(R.id.edt_EmailAddress);
		ed_mobileNo = (EditText) findViewById(R.id.edt_MobileNumber);
		spinCountry = (Spinner) findViewById(R.id.areg_spinner_SelectCountry);
		// Until the country list loads (or when it fails) the spinner holds the placeholder alone.
		spinCountry.setAdapter(new ArrayAdapter<Country>(ActivityRegistrationUpdate.this,
				android.R.layout.simple_spinner_item, arrayCountrys));
		spinGender = (Spinner) findViewById(R.id.areg_spinner_SelectGender);
		toast = new CustomToast(ActivityRegistrationUpdate.this);
		spinGender.setSelection(0, true);
		spinCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Position 0 is the placeholder, whose id is "", so it is skipped. Any
						// other position stores that country's id and shows it in a toast.
						if (position != 0) {
							countryid = arrayCountrys.get(position)
									.getCountryId().toString();
							Toast.makeText(
									ActivityRegistrationUpdate.this,
									countryid, 1000)
									.show();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation reopens MainActivity_Nav and finishes this screen instead of
				// popping the back stack. onBackPressed does the same.
				startActivity(new Intent(ActivityRegistrationUpdate.this,
						MainActivity_Nav.class));
				finish();
				overridePendingTransition(R.anim.anim_right_in,
						R.anim.anim_right_out);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back works like up navigation: it opens MainActivity_Nav, finishes this screen and
		// applies the same transition. super.onBackPressed is not called.
		startActivity(new Intent(ActivityRegistrationUpdate.this,
				MainActivity_Nav.class));
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
		return;
	}

	/**
	 * Shows the progress dialog, posts the form fields in the background, then parses the JSON
	 * reply on the UI thread.
	 */
	private class UserRegisterTask extends AsyncTask<Void, Void, Void> {
		String responseString = "";
		private String firstName;
		private String lastName;
		private String gender;
		private String userName;
		private String password;
		private String confirmPass;
		private String email;
		private String mobileNo;
		private String country;

		/**
		 * Copies the values read from the views, so the background thread never touches the views.
		 */
		public UserRegisterTask(String firstName, String lastName,
								String gender, String userName, String password,
								String confirmPass, String email, String mobileNo,
								String country) {

			// passing all Strings to Class
			this.firstName = firstName;
			this.lastName = lastName;
			this.gender = gender;
			this.userName = userName;
			this.password = password;
			this.confirmPass = confirmPass;
			this.email = email;
			this.mobileNo = mobileNo;
			this.country = country;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any failure, whether network, encoding or reading, is caught here and leaves
			// responseString as "". The JSON parse in onPostExecute then fails.
			try {
				String url = BookUtility.FreeBooksUrl;
				String Action = "";

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				post.setHeader("User-Agent", "Mozilla/5.0");	
				
				List<BasicNameValuePair> urlParameters = new ArrayList<BasicNameValuePair>();
				
				// The Action field is always sent as an empty string.
				urlParameters.add(new BasicNameValuePair("Action", Action));
				urlParameters.add(new BasicNameValuePair("firstName", firstName
						));
				urlParameters
						.add(new BasicNameValuePair("lastName", lastName));
				urlParameters.add(new BasicNameValuePair("gender", gender));
				urlParameters.add(new BasicNameValuePair("userName", userName
						));
				urlParameters
						.add(new BasicNameValuePair("password", password));
				urlParameters.add(new BasicNameValuePair("confirmPass",
						confirmPass));
				urlParameters.add(new BasicNameValuePair("email", email));
				urlParameters.add(new BasicNameValuePair("mobileNo", mobileNo));
				urlParameters.add(new BasicNameValuePair("country", country));

				// Encodes the pairs as a form body of name=value entries joined by &, in the order
				// they were added.
				post.setEntity(new UrlEncodedFormEntity(urlParameters));

				HttpResponse response = client.execute(post);
				System.out.println("\nSending 'POST' request to URL : " + url);
				System.out.println("Post parameters : " + post.getEntity());
				System.out.println("Response Code : "
						+ response.getStatusLine().getStatusCode());
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer result = new StringBuffer();
				String line = "";
				// readLine drops line breaks, so a reply spread over several lines is joined into
				// one string. JSON parsing still works on the result.
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				responseString = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			customProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// responseString starts as "" and is only ever replaced by a StringBuffer's text, so
			// it is not null here. An empty or non-JSON body makes the JSONObject constructor
			// throw. That exception is caught below, and no toast is shown.
			if (responseString != null) {
				try {
					JSONObject mainObjectRegistreationStatus = new JSONObject(
							responseString);
					Log.d("~~~Response ", responseString);

					// The registration succeeds only if "status" is exactly the string "true". A
					// missing "status" key throws JSONException, which the catch below handles.
					if (mainObjectRegistreationStatus.getString("status")
							.equals("true")) {
						toast.show("Rgistration Successfull. \n\nPlease login with entered details. \n\nThanks you.",2);
						Intent loginIntent = new Intent(
								ActivityRegistrationUpdate.this, ActivityLogin.class);
						// If ActivityLogin is already in the task, the activities above it are
						// cleared instead of a second copy being stacked.
						loginIntent
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginIntent);
						finish();
					} else {
						toast.show("Result Not Found !", 1);
					}
				} catch (Exception e) {
					customProgress.cancel();
					e.printStackTrace();
				}
			}

			// Runs on every path, so the dialog closes whether parsing worked or not.
			customProgress.cancel();

		}

	}

	/**
	 * Posts a fixed request body and adds each returned country to arrayCountrys, then rebinds the
	 * spinner. The background step only fetches and parses. The list and the spinner are changed
	 * only in onPostExecute, on the UI thread.
	 */
	private class GetCountryList extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		String getStatus;

		public GetCountryList() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = BookUtility.FreeBooksUrl;
			System.out.println("Action=GET_COUNTRY_LIST&ActKey=YOUR_ACT_KEY");
			try {
				URL countryListUrl = new URL(url);
				System.out.println(url);
				HttpURLConnection con = (HttpURLConnection) countryListUrl
						.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				DataOutputStream out = new DataOutputStream(
						con.getOutputStream());
				// Writes the fixed form body as raw bytes, with no further encoding. It holds two
				// name=value fields.
				out.writeBytes("Action=GET_COUNTRY_LIST&ActKey=YOUR_ACT_KEY");
				out.flush();
				out.close();
				int responseCode = con.getResponseCode();
				// Only a 200 reply is read. Any other code leaves jsonObject and getStatus null.
				if (responseCode == 200) {

					InputStream is = con.getInputStream();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(is));
					String line;
					StringBuilder response = new StringBuilder();
					while ((line = rd.readLine()) != null) {
						response.append(line);

					}
					String countryListJson = response.toString();
					System.out.println("countries==" + countryListJson);
					jsonObject = new JSONObject(countryListJson);
					// If the reply has no "status" key, this throws JSONException and getStatus
					// stays null.
					getStatus = jsonObject.getString("status");

				} 
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				// getStatus stays null when the response code is not 200 or reading or parsing
				// failed. The spinner then keeps the placeholder alone.
				if (getStatus != null) {
					if (getStatus.equals("true")) {
						JSONObject dtData = jsonObject
								.getJSONObject("dtData");
						JSONArray dtCountry = dtData
								.getJSONArray("dtCountry");
						// Example: suppose the reply lists A, India, B. A is appended, giving
						// [placeholder, A]. India is inserted at 1, giving [placeholder, India,
						// A]. B is appended, giving [placeholder, India, A, B].
						for (int i = 0; i < dtCountry.length(); i++) {
							JSONObject object = dtCountry.getJSONObject(i);
							String countryid = object
									.getString("CountryId");
							String countryname = object
									.getString("CountryName");
							
							country = new Country(countryid, countryname);
							// India is listed right after the placeholder entry
							if (countryname.equals("India")) {
								arrayCountrys.add(1, country);
							} else {
								arrayCountrys.add(country);
							}
						}
						// A new adapter over the updated list makes the spinner show the added
						// countries. setSelection(0) puts the selection back on the placeholder,
						// and onItemSelected ignores that position.
						ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(
								ActivityRegistrationUpdate.this,
								android.R.layout.simple_spinner_item, arrayCountrys);
						spinCountry.setAdapter(adapter);
						spinCountry.setSelection(0);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
