/*
 * Runs the registration screen: on the button click it checks the form fields in a fixed order,
 * then posts them to BookUtility.FreeBooksUrl in UserRegisterTask and opens ActivityLogin when the
 * server answers "2". From onCreate, GetCountryList makes a second POST to the same URL and fills
 * the country spinner, whose list starts with a placeholder entry at index 0. The spinner listener
 * stores the chosen id in countryid, and UserRegisterTask reads that field, along with
 * userDeviceId, when it builds the request. The "act_name" extra is passed on to ActivityLogin as
 * "activity_name" on success, on back press and on Up.
 */
package com.calrovex.bookganga;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrovex.bookganga.pojo.Country;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.NetworkManager;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends AppCompatActivity {
    private Button btn_Register;
    private EditText ed_FirstName, ed_LastName, ed_password, ed_confirmPass, ed_email, ed_mobileNo;
    private CustomToast toast;
    /**
     * Reused holder: it first holds the placeholder entry, then each parsed country in turn, so
     * after loading it points at the last country in the response.
     */
    Country country;
    CustomProgress customProgress;
    Spinner spinCountry;
    DataBaseHelper myDbHelper;
    /**
     * Filled once in init from DataBaseHelper and sent as the DeviceId form field.
     */
    String userDeviceId = "";
    /**
     * Backs the spinner adapter directly, so a spinner position is also an index into this list;
     * index 0 stays the placeholder because later inserts go only to index 1 or to the end.
     */
    ArrayList<Country> arrayCountrys = new ArrayList<Country>();
    /**
     * countryid stays empty until the user picks an item other than the placeholder, and a later
     * pick of the placeholder does not reset it.
     */
    String countryname = "", countryid = "";
    /**
     * Forwarded to ActivityLogin; if extras exist without "act_name", getStringExtra gives null
     * and null is forwarded.
     */
    String intent_activity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // init ui action bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Registration</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().show();

        // activity intent data
        if (getIntent().getExtras() != null) {
            intent_activity = getIntent().getStringExtra("act_name");
        }
        // init
        init();

        // Fetching country list
        new GetCountryList().execute();
        // attach ui button click
        btn_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkManager nm = new NetworkManager(ActivityRegister.this);
                // The network check runs before any validation, so with no connection only the
                // network toast appears and no field is marked.
                if (nm.isConnectedToInternet()) {
                    // get firstname
                    String firstName = ed_FirstName.getText().toString();
                    // get lastname
                    String lastName = ed_LastName.getText().toString();
                    // get password
                    String password = ed_password.getText().toString();
                    // get confirm password
                    String confirmPass = ed_confirmPass.getText().toString();
                    // get email
                    String email = ed_email.getText().toString();
                    // get mobilenumber
                    String mobileNo = ed_mobileNo.getText().toString();
                    // validate all editext and spinner control
                    if (Validator.hasText(ed_FirstName)) {
                        // The checks are nested, so the first failing one reports its field and
                        // stops; the order is first name, last name, password, confirm, email
                        // presence, email format, mobile, country, then password match, giving one
                        // error per click.
                        if (Validator.hasText(ed_LastName)) {
                            if (Validator.hasText(ed_password)) {
                                if (Validator.hasText(ed_confirmPass)) {
                                    if (Validator.hasText(ed_email)) {
                                        // An email that is present but fails the format check gets
                                        // the same Validator.noText(ed_email) handling as an empty
                                        // one.
                                        if (Validator.isEmailAddress(ed_email, true)) {
                                            if (Validator.hasText(ed_mobileNo)) {
                                                if (!Validator.isDefaultValue(spinCountry)) {
                                                    // Compared exactly, case-sensitive and untrimmed,
                                                    // and the values read above go to the task as typed,
                                                    // without trimming.
                                                    if (password.equals(confirmPass)) {
                                                        //call the fuction to call the register api
                                                        new UserRegisterTask(firstName, lastName, password, email, mobileNo).execute();
                                                    } else {
                                                        // Both password fields are cleared and focus returns
                                                        // to the password, so the user must retype both
                                                        // before the match is checked again.
                                                        toast.show("Password not matching with confirm password", 1);
                                                        ed_password.setText("");
                                                        ed_confirmPass.setText("");
                                                        ed_password.setCursorVisible(true);
                                                        ed_password.requestFocus();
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
                                    Validator.noText(ed_confirmPass);
                                }
                            } else {
                                Validator.noText(ed_password);
                            }
                        } else {
                            Validator.noText(ed_LastName);
                        }
                    } else {
                        Validator.noText(ed_FirstName);
                    }
                } else {
                    toast.show("No network connection", 1);
                }
            }
        });
    }

    /**
     * Must run before the click listener can fire, because the handler uses the views, toast and
     * spinner set up here. The placeholder is added to the list before the adapter wraps it.
     */
    private void init() {
        myDbHelper = new DataBaseHelper(ActivityRegister.this);
        // Read once per activity; UserRegisterTask sends this stored value rather than querying
        // again.
        userDeviceId = myDbHelper.getAndroidDeviceID();
        // object of custom progress dialog
        customProgress = new CustomProgress(this);
        //attach text to a spinner
        country = new Country("", "Select country");
        arrayCountrys.add(0, country);
        //get the attached ui buttons
        btn_Register = (Button) findViewById(R.id.areg_btn_Register);
        // get the attached ui editext
        ed_FirstName = (EditText) findViewById(R.id.areg_edt_FirstName);
        ed_LastName = (EditText) findViewById(R.id.areg_edt_LastName);
        ed_password = (EditText) findViewById(R.id.areg_edt_Password);
        ed_confirmPass = (EditText) findViewById(R.id.areg_edt_PasswordConfirm);
        ed_email = (EditText) findViewById(R.id.areg_edt_Email);
        ed_mobileNo = (EditText) findViewById(R.id.areg_edt_MobileNo);
        // get the attached ui spinner
        spinCountry = (Spinner) findViewById(R.id.areg_spinner_SelectCountry);
        // Until the country list loads (or when it fails) the spinner holds the placeholder alone.
        spinCountry.setAdapter(new ArrayAdapter<Country>(ActivityRegister.this, R.layout.spinner_item, arrayCountrys));
        // object of custom toast message
        toast = new CustomToast(this);
        // set item listeners on spinner's item
        spinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    // The lookup is valid only because the adapter wraps this same list, so
                    // position and index agree, including after GetCountryList inserts India at
                    // index 1.
                    countryid = arrayCountrys.get(position).getCountryId().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

// fetching the COUNTRY LIST using the API CALL
    private class GetCountryList extends
            AsyncTask<Void, Void, Void> {
        /**
         * Both fields are written in doInBackground and read in onPostExecute; they stay null when
         * the request fails, the code is not 200 or parsing throws, and then the spinner keeps
         * only the placeholder.
         */
        JSONObject jsonObject;
        String getStatus;
        public GetCountryList() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends a form-encoded POST through HttpURLConnection and reads the body only when the
         * response code is 200.
         */
        @Override
        protected Void doInBackground(Void... param) {
// assigning the url
            String urlString = BookUtility.FreeBooksUrl;
            HttpURLConnection urlConnection = null;
            URL url = null;

            try {
                url = new URL(urlString);
                System.out.println(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                final StringBuilder builder = new StringBuilder();
// passing the parameter to the server
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low byte of each char, which is enough for this
                // ASCII-only body.
                wr.writeBytes("Action=GET_COUNTRY_LIST&ActKey=ACT_KEY_PLACEHOLDER");
                wr.flush();
                wr.close();
// get the response code
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = urlConnection.getInputStream();
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                    String line = "";
                    while ((line = responseStreamReader.readLine()) != null) {
                        // readLine drops line terminators, so a multi-line response is joined into
                        // one string before JSON parsing.
                        builder.append(line);
                    }
                    String reposnce = builder.toString();
// get the main json object
                    System.out.println("countries==" + reposnce);
                    jsonObject = new JSONObject(reposnce);
                    // A missing "status" key throws JSONException, which is caught below, so
                    // getStatus stays null and onPostExecute skips the update.
                    getStatus = jsonObject.getString("status");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread and changes the list only when status is exactly the string
         * "true", reading the countries from dtData.dtCountry.
         */
        protected void onPostExecute(Void unused) {
            try {
// checking the status of the json response
                if (getStatus != null) {
                    if (getStatus.equals("true")) {
// get the JSON Array from the given key
                        JSONObject jsonObj = jsonObject.getJSONObject("dtData");
                        JSONArray distArray = jsonObj.getJSONArray("dtCountry");
// fetching the no of country list from the json arrray
                        for (int i = 0; i < distArray.length(); i++) {
                            JSONObject txt_json_Obj = distArray.getJSONObject(i);
                            String country_id = txt_json_Obj.getString("CountryId");
                            String country_name = txt_json_Obj.getString("CountryName");
                            country = new Country(country_id, country_name);
// placing India right after the default entry of the country list
                            if (country_name.equals("India")) {
                                arrayCountrys.add(1, country);
                            } else {
                                arrayCountrys.add(country);
                            }
                        }
//add list of the country to the spinner
                        ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(ActivityRegister.this, R.layout.spinner_item, arrayCountrys);
                        spinCountry.setAdapter(dataAdapter);
                        spinCountry.setSelection(0);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

// EXECUTE USER REGISTER TASK USING THE API CALL
    private class UserRegisterTask extends AsyncTask<Void, Void, Void> {
        /**
         * The name, password, email and mobile are captured when the button is clicked; countryid
         * and userDeviceId are read from the activity only when doInBackground runs.
         */
        private String firstName_, lastName_, password_, email_, mobileNo_, deviceid_;
/**
 * Starts as "" and stays "" if the request throws; parsing "" then fails in onPostExecute, which
 * shows no message and only dismisses the progress dialog.
 */
String responseString = "";
        public UserRegisterTask(String firstName, String lastName, String password, String email, String mobileNo) {
            this.firstName_ = firstName;
            this.lastName_ = lastName;
            this.password_ = password;
            this.email_ = email;
            this.mobileNo_ = mobileNo;
        }

        /**
         * Posts with Apache HttpClient and reads the whole body whatever the status code is,
         * leaving the interpretation to onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... param) {
            try {
                //assing the url
                String urlString = BookUtility.FreeBooksUrl;
// create the http client
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);

// add header
                post.setHeader("User-Agent", "Mozilla/5.0");

                // The pairs are URL-encoded by UrlEncodedFormEntity; Gender is always sent as "0",
                // and CountryId comes from the spinner selection.
                List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                urlParameters.add(new BasicNameValuePair("Action", "REGISTER_USER"));
                urlParameters.add(new BasicNameValuePair("ActKey", BookUtility.ActKey));
                urlParameters.add(new BasicNameValuePair("FirstName", firstName_));
                urlParameters.add(new BasicNameValuePair("LastName", lastName_));
                urlParameters.add(new BasicNameValuePair("Gender", "0"));
                urlParameters.add(new BasicNameValuePair("Email", email_));
                urlParameters.add(new BasicNameValuePair("Password", password_));
                urlParameters.add(new BasicNameValuePair("CountryId", countryid));
                urlParameters.add(new BasicNameValuePair("DeviceId", userDeviceId));
                urlParameters.add(new BasicNameValuePair("MobileNo", mobileNo_));
//assing the parameter to the server
                post.setEntity(new UrlEncodedFormEntity(urlParameters));
                HttpResponse response = client.execute(post);
                System.out.println("Parameters==ActionREGISTER_USER");


                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + post.getEntity());
//getting the response code
                System.out.println("Response Code : " + response.getStatusLine().getStatusCode());
//reading the response text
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

        /**
         * The progress dialog is shown on the UI thread before the background work starts, and
         * onPostExecute cancels it.
         */
        protected void onPreExecute() {
            // Showing progress dialog
            customProgress.show();
            super.onPreExecute();
        }

        /**
         * Response is read only when status is "true"; otherwise response stays "" and none of the
         * branches below matches, so the user sees no message.
         */
        protected void onPostExecute(Void unused) {

            // Dismiss the progress dialog
            if (responseString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String Status = "", response = "";
                    Status = jsonObject.getString("status");
                    if (Status.equals("true")) {
                        response = jsonObject.getString("Response").toString();
                    }
                    // "0" and "1" leave the user on this screen with the form intact.
                    if (response.equals("0")) {
                        toast.show("Invalid user.", 2);
                    }
                    if (response.equals("1")) {
                        toast.show("User already registered.", 2);
                    }
                    // "2" means success: ActivityLogin opens with FLAG_ACTIVITY_CLEAR_TOP, gets
                    // the forwarded activity name, and this screen finishes.
                    if (response.equals("2")) {
                        toast.show("Registration Successful. \n\nPlease login with entered details. \n\nThank you.", 2);
                        Intent loginIntent = new Intent(ActivityRegister.this, ActivityLogin.class);
                        loginIntent.putExtra("activity_name", intent_activity);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                        finish();
                    }
                } catch (Exception e) {
                    customProgress.cancel();
                    e.printStackTrace();
                }
            }

            // Runs after the try block, so the dialog is dismissed whether parsing succeeded,
            // failed or was skipped.
            customProgress.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to ActivityLogin rather than to the previous screen, clearing activities above
        // it and passing on the activity name, then plays the right-in/right-out animation after
        // finish.
        Intent loginIntent = new Intent(ActivityRegister.this, ActivityLogin.class);
        loginIntent.putExtra("activity_name", intent_activity);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    /**
     * The Up arrow (android.R.id.home) does the same as back; any other menu item falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        if (item.getItemId() == android.R.id.home) {
            Intent loginIntent = new Intent(ActivityRegister.this, ActivityLogin.class);
            loginIntent.putExtra("activity_name", intent_activity);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
