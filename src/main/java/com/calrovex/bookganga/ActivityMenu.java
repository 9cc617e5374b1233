/*
 * Shows one static text page (terms, privacy policy or about us) in a WebView. onCreate reads the
 * "Param" intent extra, sets a matching white action bar title, then starts getDataTask if the
 * device is online. The task posts the page name to BookUtility.FreeBooksUrl in the background and
 * keeps the raw reply in responseString. On the UI thread it parses the JSON and loads the
 * returned HTML into wv. Both up navigation and back return to MainActivity_Nav and finish this
 * screen.
 */
package com.calrovex.bookganga;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.NetworkManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMenu extends AppCompatActivity {
	WebView wv;

	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	String html = "";
	String paramvalue = "";
	CustomProgress customProgress;
	private CustomToast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
		getSupportActionBar().show();
		setContentView(R.layout.activitymenu);

		paramvalue = getIntent().getStringExtra("Param");

		// Only these three values get a title; any other value keeps the default title but is
		// still sent to the server as PageName.
		if (paramvalue.equals("TERMS")) {
			getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Terms and Conditions</font>"));
		}
		if (paramvalue.equals("PRIVACY")) {
			getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Privacy Policy</font>"));
		}
		if (paramvalue.equals("ABOUT_US")) {
			getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>About Us</font>"));
		}


		toast = new CustomToast(this);
		customProgress = new CustomProgress(ActivityMenu.this);

		// wv has to be found before the task starts, because onPostExecute loads the page into it.
		wv = (WebView) findViewById(R.id.WebView01);

		NetworkManager nm = new NetworkManager(ActivityMenu.this);
		// When offline, no request is made, so the progress dialog never appears and the WebView
		// stays blank behind the toast.
		if(nm.isConnectedToInternet()){
			new getDataTask
					().execute();
		}else{
			toast.show("No network connection",Toast.LENGTH_LONG);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent=null;

		if (id == android.R.id.home) {
			intent=new Intent(ActivityMenu.this,MainActivity_Nav.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity_Nav is already in the task, the
			// activities above it are closed instead of a second copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			// This is called after finish() so that the slide-right animations apply to leaving
			// this screen.
			overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the up button instead of simply popping the back stack.
		Intent i=new Intent(ActivityMenu.this,MainActivity_Nav.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
	}

	private class getDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * This stays "" if the request throws; new JSONObject("") then fails in onPostExecute, and
		 * the "Result Not Found !" toast is shown.
		 */
		String responseString = "";

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				String url = BookUtility.FreeBooksUrl;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// add header
				httpPost.setHeader("User-Agent", "Mozilla/5.0");


				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				// The request is a form post: Action picks the server operation and PageName
				// carries the intent extra, for example "PRIVACY".
				urlParameters.add(new BasicNameValuePair("Action", "GET_STATIC_CONTENT"));
				urlParameters.add(new BasicNameValuePair("ActKey", "YOUR_ACT_KEY"));

				urlParameters.add(new BasicNameValuePair("PageName", paramvalue));
				httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));

				HttpResponse response = httpClient.execute(httpPost);
				System.out.println("\nSending 'POST' request to URL : " + url);
				System.out.println("Post parameters : " + httpPost.getEntity());
				System.out.println("Response Code : " +
						response.getStatusLine().getStatusCode());

				BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));

				StringBuffer result = new StringBuffer();
				String line = "";
				// readLine strips line breaks, so a multi-line body is joined into one line; the
				// JSON parsing below does not depend on newlines.
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				responseString = result.toString();

			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is non-cancelable, so the user waits until onPostExecute cancels it at
			// its end on every path.
			customProgress.shownoncancelable();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Void result) {

			if(responseString!=null){
				try {
					//Parsing
					JSONObject jsonObj=null;
					jsonObj = new JSONObject(responseString);
					System.out.println("json response===" + jsonObj.toString());
					Log.d("~~~Response ",responseString);
					String status = jsonObj.getString("status");

					// The status is compared as the string "true", not as a JSON boolean.
					if(status.equals("true")){
						JSONArray jsnHTMData=null;
						try {
							JSONObject dtData = jsonObj.getJSONObject("dtData");
							jsnHTMData=dtData.getJSONArray("dtHTM");
							// Each entry overwrites html, so with several dtHTM entries only the
							// last one is shown; an empty array leaves html at "" and loads a
							// blank page.
							for (int i = 0; i < jsnHTMData.length(); i++) {
								JSONObject jsonObject = jsnHTMData.getJSONObject(i);
								html = jsonObject.getString("HTMData");
							}
						}catch (JSONException ex){
							ex.printStackTrace();
							// Rethrowing lets the outer catch show the error toast instead of
							// loading stale or empty HTML.
							throw ex;
						}
						System.out.println("HTML DATA=="+html);
						// The HTML string is rendered directly as text/html in UTF-8 rather than
						// fetched from a URL.
						wv.loadDataWithBaseURL(null, html, mimeType, encoding, null);
					}else{
						Toast.makeText(ActivityMenu.this,"Result Not Found !",Toast.LENGTH_LONG).show();
					}

				}catch (Exception ex){
					customProgress.cancel();
					Toast.makeText(ActivityMenu.this,"Result Not Found !",Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			}
			customProgress.cancel();

		}
	}

}
