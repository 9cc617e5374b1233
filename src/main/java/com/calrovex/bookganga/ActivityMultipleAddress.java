/*
 * Lists the signed-in user's delivery addresses so one can be chosen for the order. onCreate reads
 * the stored username and password from "LoginPrefs" and runs GET_PROFILE_ADDRESS, which posts
 * them to the server, turns each dtAddress entry into an Address and binds the list to the
 * ListView through AdapterAddress. The next button takes the chosen address from AdapterAddress's
 * static addres_obj. It saves that address as Gson JSON under "Address_Information" and passes it
 * to Activity_OrderSummery. The add button opens Activity_BillingAddress instead, and both buttons
 * finish this screen.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovex.bookganga.adapter.AdapterAddress;
import com.calrovex.bookganga.pojo.Address;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMultipleAddress extends AppCompatActivity {

    ListView list_MultipleAddress;
    AdapterAddress adapterAddress;
    Button bt_next,bt_add_address;
    Address address,add;
    /**
     * This preferences file holds the last chosen address as a JSON string under the key
     * "Address_Information".
     */
    SharedPreferences address_SharedPref;
    SharedPreferences.Editor address_InfoEditor;
    /**
     * Filled only by GET_PROFILE_ADDRESS, which runs once for each onCreate, so each new instance
     * of the screen starts with an empty list.
     */
    ArrayList<Address> arrayListAddress=new ArrayList<>();
    CustomProgress customProgress;
    SharedPreferences loginSharedPreferences;
    public final String LOGINPREFERENCES = "LoginPrefs" ;
    public final String LoginIdKey = "loginidKey";
    public final String PasswordKey = "passwordKey";
    String username="",password="";
    public final String MY_PREFS_NAME = "Address_SharedPreferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_address);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + "Delivery Address" + "</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().show();
        address_SharedPref = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        address_InfoEditor= address_SharedPref.edit();
        customProgress=  new CustomProgress(this);
        loginSharedPreferences = getSharedPreferences(LOGINPREFERENCES,MODE_PRIVATE);
        // Both values default to "" when nothing is stored, and the request is then sent with
        // empty credentials.
        username = loginSharedPreferences.getString(LoginIdKey,"");
        password = loginSharedPreferences.getString(PasswordKey,"");
        list_MultipleAddress=(ListView)findViewById(R.id.list_MultipleAddress);
        bt_next=(Button)findViewById(R.id.btnsubmit);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The adapter's static addres_obj is read here, not a selection kept by this
                // activity, so it holds whatever the adapter last stored there.
                add=AdapterAddress.addres_obj;
                // The address is saved before the next screen starts, so the stored copy and the
                // "Add_details" extra describe the same address.
                saveAddressToSp();
                Intent intent=new Intent(ActivityMultipleAddress.this,Activity_OrderSummery.class);
                // For this putExtra call to compile, Address must be Serializable or Parcelable.
                intent.putExtra("Add_details",add);
                ActivityMultipleAddress.this.startActivity(intent);
                ActivityMultipleAddress.this.finish();
            }
        });
        bt_add_address=(Button)findViewById(R.id.btnewadd);
        bt_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ActivityMultipleAddress.this,Activity_BillingAddress.class);
                ActivityMultipleAddress.this.startActivity(intent);
                ActivityMultipleAddress.this.finish();
            }
        });
        GET_PROFILE_ADDRESS profile_address=new GET_PROFILE_ADDRESS();
        profile_address.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up leads to the cart screen instead of the previous screen; the method then still
            // falls through and returns super's result.
            startActivity(new Intent(ActivityMultipleAddress.this,ActivityCartDetails.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Reads the saved "Address_Information" JSON back into an Address and toasts its country name.
     * If nothing is saved, Gson returns null for "" and the exception is caught and printed. It
     * returns false on every path.
     */
    boolean getStoredAddress(){
        try {
            Gson gson = new Gson();
            String json = address_SharedPref.getString("Address_Information", "");
            Type type = new TypeToken<Address>() {
            }.getType();
            Address add_obj= gson.fromJson(json, type);
            Toast.makeText(ActivityMultipleAddress.this,add_obj.getCountryName(),1000).show();
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private class GET_PROFILE_ADDRESS extends AsyncTask<Void,Void,Void>{
        /**
         * Both fields stay null when the request fails or the reply is not 200; onPostExecute then
         * skips the list because "true".equals(null) is false.
         */
        JSONObject jsonObject;
        String getStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           customProgress.shownoncancelable();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String url= BookUtility.FreeBooksUrl;
            // The body is built by hand, so only the credentials pass through formValue; for
            // example, "a b&c" becomes "a+b%26c" and cannot split the form into extra fields.
            String urlParameters = "Action=GET_PROFILE_ADDRESS&ActKey="+ "YOUR_ACT_KEY" +"&Username="+formValue(username)+"&password="+formValue(password);
            try
            {
                URL u = new URL(url);
                System.out.println(url);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // After encoding, every character of urlParameters is ASCII, so writeBytes, which
                // writes one byte per char, sends the text unchanged.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                int respCode = conn.getResponseCode();
                // Any other status code leaves jsonObject and getStatus unset, so no addresses are
                // shown.
                if (respCode == 200) {
                    InputStream responseStream = conn.getInputStream();
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = responseStreamReader.readLine()) != null) {
                        sb.append(line);
                    }

                    String jsonString = sb.toString();
                    System.out.println("jsonString=="+jsonString);
                    jsonObject=new JSONObject(jsonString);
                    getStatus=jsonObject.getString("status");


                }
            }
            catch(IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed first, so it closes even when parsing below throws.
            customProgress.cancel();
            try {
                if("true".equals(getStatus)){
                    // Every field must be present: a missing key makes getString throw and jumps
                    // to the catch, which skips creating the adapter, so nothing is shown even for
                    // the rows already added.
                    JSONArray addressArray=jsonObject.getJSONObject("dtData").getJSONArray("dtAddress");
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject addressObject=addressArray.getJSONObject(i);
                        String profileId=addressObject.getString("ProfileId");
                        String profileXDeliveryAddressId=addressObject.getString("ProfileXDeliveryAddressId");
                        String name=addressObject.getString("Name");
                        String addressLine1=addressObject.getString("AddressLine1");
                        String addressLine2=addressObject.getString("AddressLine2");
                        String pinzipCode=addressObject.getString("PINZIPCode");
                        String cityName=addressObject.getString("CityName");
                        String stateName=addressObject.getString("StateName");
                        String countryId=addressObject.getString("CountryID");
                        String countryName=addressObject.getString("CountryName");
                        String phoneNumber=addressObject.getString("PhoneNumber");
                        String  mobileNumber=addressObject.getString("MobileNumber");
                        //all values stored in address object..
                         address=new Address(profileId,profileXDeliveryAddressId ,name,addressLine1,addressLine2,pinzipCode,cityName,stateName,countryId,countryName,phoneNumber,mobileNumber);
                        arrayListAddress.add(address);
                    }
                    adapterAddress=new AdapterAddress(ActivityMultipleAddress.this,arrayListAddress);
                    // onPostExecute already runs on the UI thread; post only queues setAdapter to
                    // run after the current UI message.
                    list_MultipleAddress.post(new Runnable() {

                        @Override
                        public void run() {
                           list_MultipleAddress.setAdapter(adapterAddress);
                        }
                    });
                    System.out.println(""+addressArray.length());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * UTF-8 is a charset that every Java platform must support, so the checked exception is only
     * rethrown unchecked and is not expected to occur.
     */
    private static String formValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Overwrites any earlier saved address. commit writes to disk synchronously, and its success
     * flag is ignored.
     */
    private void saveAddressToSp(){
        Gson gson = new Gson();
        String json = gson.toJson(add);
        SharedPreferences.Editor editor = address_SharedPref.edit();
        editor.putString("Address_Information", json);
        editor.commit();
    }
}
