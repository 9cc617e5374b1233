/*
 * Collects a billing address, checks it, saves it and moves on to the order summary. onCreate
 * builds the form, starts GetCountryList and wires Continue. The task posts to
 * BookUtility.FreeBooksUrl off the main thread. When the status is true, it fills the spinner and
 * selects the country of any address passed in. saveAddress copies the form into the address
 * field, creating one if none was passed, writes it as JSON with commit, then starts the next
 * screen and finishes. onCreate, the task and saveAddress share the address and arrayCountrys
 * fields.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.calrovex.bookganga.pojo.Address;
import com.calrovex.bookganga.pojo.Country;
import com.calrovex.bookganga.util.BookUtility;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing address form. It is prefilled from the "AddressObj" extra when one is given. Continue
 * stores the address as the chosen one (as AdapterAddress does) and opens Activity_OrderSummery
 * with it as "Add_details".
 */
public class Activity_BillingAddress extends AppCompatActivity {
    private Button btn_Continue;
    private EditText ed_Name, ed_AddressLine1, ed_AddressLine2, ed_City, ed_State, ed_PinZip, ed_MobileNo, ed_PhoneNo;
    private CustomToast toast;
    /**
     * Null while a new address is being entered; saveAddress creates it then, so after Continue it
     * always holds the saved address.
     */
    Address address;
    /**
     * Holds the "Select country" entry first, then is overwritten by each country parsed in
     * onPostExecute.
     */
    Country country;
    Spinner spinCountry;
    /**
     * Backs the spinner. Index 0 is "Select country", which Validator.isDefaultValue reads as no
     * choice made, and India, when the server sends it, is at index 1.
     */
    ArrayList<Country> arrayCountrys = new ArrayList<Country>();
    /**
     * Name of the preference file that receives the address JSON under "Address_Information".
     */
    public final String MY_PREFS_NAME = "Address_SharedPreferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_address);
        // The up arrow is handled in onOptionsItemSelected, which opens the cart screen.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Html.fromHtml lets the title carry a white font on the orange (#EE7D00) bar set on the
        // next line.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Billing Address</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().show();

        toast = new CustomToast(this);
        // Added before the task runs, so fetched countries land after it; onPostExecute's add(1,
        // ...) needs index 0 already taken, or it would throw on an empty list.
        country = new Country("", "Select country");
        arrayCountrys.add(0, country);
        btn_Continue = (Button) findViewById(R.id.abill_btn_Continue);
        ed_Name = (EditText) findViewById(R.id.abill_edt_Name);
        ed_AddressLine1 = (EditText) findViewById(R.id.abill_edt_AddressLine1);
        ed_AddressLine2 = (EditText) findViewById(R.id.abill_edt_AddressLine2);
        ed_City = (EditText) findViewById(R.id.abill_edt_City);
        ed_State = (EditText) findViewById(R.id.abill_edt_State);
        ed_PinZip = (EditText) findViewById(R.id.abill_edt_PinZip);
        ed_MobileNo = (EditText) findViewById(R.id.abill_edt_MobileNo);
        ed_PhoneNo = (EditText) findViewById(R.id.abill_edt_PhoneNo);
        spinCountry = (Spinner) findViewById(R.id.abill_spinner_SelectCountry);

        // null when no address is being edited
        address = (Address) getIntent().getSerializableExtra("AddressObj");
        // The country is not set here; onPostExecute selects it once the list arrives.
        if (address != null) {
            ed_Name.setText(address.getName());
            ed_AddressLine1.setText(address.getAddressLine1());
            ed_AddressLine2.setText(address.getAddressLine2());
            ed_City.setText(address.getCityName());
            ed_State.setText(address.getStateName());
            ed_PinZip.setText(address.getPINZIPCode());
            ed_MobileNo.setText(address.getMobileNumber());
            ed_PhoneNo.setText(address.getPhoneNumber());
        }

        // Fetching country list
        new GetCountryList().execute();
        // One problem is shown per click: the first failing check in this order wins. For example,
        // with the name and the country both missing, only the name is marked.
        btn_Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Address line 2 and the phone number are optional
                if (!Validator.hasText(ed_Name)) {
                    Validator.noText(ed_Name);
                } else if (!Validator.hasText(ed_AddressLine1)) {
                    Validator.noText(ed_AddressLine1);
                } else if (!Validator.hasText(ed_City)) {
                    Validator.noText(ed_City);
                } else if (!Validator.hasText(ed_State)) {
                    Validator.noText(ed_State);
                } else if (!Validator.hasText(ed_PinZip)) {
                    Validator.noText(ed_PinZip);
                } else if (Validator.isDefaultValue(spinCountry)) {
                    toast.show("Please select country", 1);
                } else if (!Validator.hasText(ed_MobileNo)) {
                    Validator.noText(ed_MobileNo);
                } else {
                    saveAddress();
                }
            }
        });
    }

    private void saveAddress() {
        // An edited address keeps its ids; a new one has empty ids
        if (address == null) {
            address = new Address("", "", "", "", "", "", "", "", "", "", "", "");
        }
        // This is the Country object taken from arrayCountrys, so the id and name saved come from
        // the server's row.
        Country selected = (Country) spinCountry.getSelectedItem();
        address.setName(ed_Name.getText().toString());
        address.setAddressLine1(ed_AddressLine1.getText().toString());
        address.setAddressLine2(ed_AddressLine2.getText().toString());
        address.setCityName(ed_City.getText().toString());
        address.setStateName(ed_State.getText().toString());
        address.setPINZIPCode(ed_PinZip.getText().toString());
        address.setCountryId(selected.getCountryId());
        address.setCountryName(selected.getCountryName());
        address.setMobileNumber(ed_MobileNo.getText().toString());
        address.setPhoneNumber(ed_PhoneNo.getText().toString());

        // stored as JSON under "Address_Information", like the address chosen in AdapterAddress
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        // commit writes synchronously, so the stored JSON is in place before the next screen
        // starts.
        editor.putString("Address_Information", new Gson().toJson(address));
        editor.commit();

        Intent intent = new Intent(Activity_BillingAddress.this, Activity_OrderSummery.class);
        intent.putExtra("Add_details", address);
        startActivity(intent);
        // finish drops this form from the back stack, so Back from the summary does not return
        // here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up always goes to the cart screen and closes this one, whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(Activity_BillingAddress.this, ActivityCartDetails.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

// fetching the COUNTRY LIST using the API CALL, as ActivityRegister does
    private class GetCountryList extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute. Both stay null when the request throws
         * or the reply is not HTTP 200, and onPostExecute then does nothing.
         */
        JSONObject jsonObject;
        String getStatus;

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // Form-encoded POST; the body names the action the server should perform.
                URL url = new URL(BookUtility.FreeBooksUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes("Action=GET_COUNTRY_LIST&ActKey=ACT_KEY_PLACEHOLDER");
                wr.flush();
                wr.close();
                // Any other status code leaves getStatus null, so the spinner gets no list.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = urlConnection.getInputStream();
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    final StringBuilder builder = new StringBuilder();
                    String line = "";
                    // readLine drops line breaks; JSON does not need them, so the joined text
                    // still parses.
                    while ((line = responseStreamReader.readLine()) != null) {
                        builder.append(line);
                    }
                    jsonObject = new JSONObject(builder.toString());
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
         * Runs on the main thread, which is why it may touch spinCountry.
         */
        protected void onPostExecute(Void unused) {
            try {
                if (getStatus != null && getStatus.equals("true")) {
                    // Expects dtData.dtCountry to be an array of objects with CountryId and
                    // CountryName. A missing key throws JSONException and leaves the spinner
                    // without an adapter.
                    JSONArray distArray = jsonObject.getJSONObject("dtData").getJSONArray("dtCountry");
                    for (int i = 0; i < distArray.length(); i++) {
                        JSONObject txt_json_Obj = distArray.getJSONObject(i);
                        String country_name = txt_json_Obj.getString("CountryName");
                        country = new Country(txt_json_Obj.getString("CountryId"), country_name);
// placing India right after the default entry of the country list
                        if (country_name.equals("India")) {
                            // For server rows A, India, B, the list becomes Select country, India,
                            // A, B.
                            arrayCountrys.add(1, country);
                        } else {
                            arrayCountrys.add(country);
                        }
                    }
                    // ArrayAdapter shows each Country by its toString.
                    ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(Activity_BillingAddress.this, R.layout.spinner_item, arrayCountrys);
                    spinCountry.setAdapter(dataAdapter);
                    // the edited address's country (Country.equals compares names), else the placeholder
                    int position = 0;
                    if (address != null) {
                        // indexOf gives -1 when the country is not listed, and Math.max turns that
                        // into 0.
                        position = Math.max(0, arrayCountrys.indexOf(new Country(address.getCountryId(), address.getCountryName())));
                    }
                    spinCountry.setSelection(position);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
