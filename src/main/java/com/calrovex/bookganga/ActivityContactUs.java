/*
 * Collects a contact request on a form and posts it to the server. The submit listener in onCreate
 * validates the fields, copies them into the activity's string fields and the reason index, then
 * starts sendContactDataTask. That task's doInBackground reads those same fields to build the
 * request, so they must be filled before execute() is called. init must run after setContentView,
 * because it looks up the views the listener uses. Back, Up or a successful send returns to
 * MainActivity_Nav and finishes this screen.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.NetworkManager;
import com.calrovex.bookganga.util.Validator;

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

public class ActivityContactUs extends AppCompatActivity
{
    EditText edt_Name, edt_email, edt_Comments, edt_Mobile;
    Spinner spin_TimingToCall, spin_ContactReason;
    Button btn_Submit;
    SharedPreferences loginSharedPreferences;
    Validator validator;
    CustomToast toast;
    CustomProgress customProgress;
    /**
     * Values written on the UI thread by the submit listener and read by sendContactDataTask in
     * the background; each starts empty, and init may preset Name from the login name.
     */
    String Name = "", EmailAddress = "", Comments = "", Phone = "", PreferredTimestr = "", ContactUsFor = "";
    /**
     * Position of the chosen item in spin_ContactReason; the task sends it as text, so position 3
     * goes out as "3".
     */
    int reason = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" +
                "Contact us " + "</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().show();
        // The layout must be inflated before init, since every findViewById there needs it.
        setContentView(R.layout.activity_contact_us_new);
        init();
        btn_Submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // At least one of email or mobile is required; with both empty nothing is copied
                // or sent and only the toast shows.
                if (edt_email.getText().toString().equals("") && edt_Mobile.getText().toString().equals(""))
                {
                    toast.show("Enter contact details", Toast.LENGTH_LONG);
                } else
                {
                    // Values are copied before the email and phone checks below, so a rejected
                    // attempt still overwrites the stored fields; only a click that passes every
                    // check starts the task.
                    Name = edt_Name.getText().toString();
                    EmailAddress = edt_email.getText().toString();
                    Comments = edt_Comments.getText().toString();
                    Phone = edt_Mobile.getText().toString();
                    PreferredTimestr = spin_TimingToCall.getSelectedItem().toString();
                    ContactUsFor = spin_TimingToCall.getSelectedItem().toString();
                    if (!EmailAddress.equals(""))
                    {
                        // Email is checked only when something was typed; a false result from the
                        // validator ends the click without sending.
                        if (!validator.isEmailAddress(edt_email, true))
                            return;
                    }
                    if (!Phone.equals(""))
                    {
                        // Only the length is checked: "98765" (5 characters) is rejected with an
                        // error on the field, while any text of 10 or more characters passes,
                        // since no digits are checked here.
                        if (Phone.length() < 10)
                        {
                            edt_Mobile.setError("Inavlid mobile number");
                            return;
                        }
                    }
                    // The spinner's prompt entries mean no choice was made, so they become empty
                    // strings instead of the prompt text.
                    if (PreferredTimestr.equals("Select time slot of call"))
                    {
                        PreferredTimestr = "";
                    }
                    if (ContactUsFor.equals("Select reason"))
                    {
                        ContactUsFor = "";
                    }
                    reason = spin_ContactReason.getSelectedItemPosition();
                    NetworkManager networkManager = new NetworkManager(ActivityContactUs.this);
                    // Connectivity is checked before the task is created; offline, nothing is sent
                    // and the form keeps what was typed.
                    if (networkManager.isConnectedToInternet())
                    {
                        new sendContactDataTask().execute();
                    } else
                    {
                        toast.show("No Network Connection!", 2);
                    }
                }
            }
        });
    }

    /**
     * A non-empty login name from HomeFragment.loginfirstname is shown and the field disabled, so
     * that name is what gets sent; otherwise the user types it. Also creates the validator, toast
     * and progress helpers that the listener and task use.
     */
    private void init()
    {
        Name = HomeFragment.loginfirstname;
        validator = new Validator();
        edt_Name = (EditText) findViewById(R.id.cu_edt_Name);
        if (!Name.equals(""))
        {
            edt_Name.setText(Name);
            edt_Name.setEnabled(false);
        }
        edt_email = (EditText) findViewById(R.id.cu_edt_emailAddress);
        edt_Mobile = (EditText) findViewById(R.id.cu_edt_MoNo);
        edt_Comments = (EditText) findViewById(R.id.cu_edt_Comments);
        spin_ContactReason = (Spinner) findViewById(R.id.cu_spinner_ContactUsFor);
        spin_TimingToCall = (Spinner) findViewById(R.id.cu_spinner_TimingToCall);

        btn_Submit = (Button) findViewById(R.id.cu_btn_Submitt);
        toast = new CustomToast(ActivityContactUs.this);
        customProgress = new CustomProgress(ActivityContactUs.this);
    }

    @Override
    public void onBackPressed()
    {
        Intent in = new Intent(this, MainActivity_Nav.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity_Nav in the
        // task instead of stacking another copy on top.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up behaves like back: return to MainActivity_Nav with CLEAR_TOP and close this
            // screen.
            case android.R.id.home:
                Intent in = new Intent(this, MainActivity_Nav.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sends the form off the main thread. Exceptions are only printed; sent is set only when the
     * server answered 200, and onPostExecute keeps the form open otherwise.
     */
    private class sendContactDataTask extends AsyncTask<Void, Void, Void>
    {
        String responseString = "";
        /**
         * Read by onPostExecute on the UI thread to choose between keeping the form and leaving
         * it.
         */
        boolean sent = false;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                String url = BookUtility.FreeBooksUrl;
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // add header
                httppost.setHeader("User-Agent", "Mozilla/5.0");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The form is sent URL-encoded.
                nameValuePairs.add(new BasicNameValuePair("Action", "CONTACT_US"));
                nameValuePairs.add(new BasicNameValuePair("ActKey", "YOUR_ACT_KEY"));
                nameValuePairs.add(new BasicNameValuePair("Name", Name));
                nameValuePairs.add(new BasicNameValuePair("EmailAddress", EmailAddress));
                nameValuePairs.add(new BasicNameValuePair("Comments", Comments));
                nameValuePairs.add(new BasicNameValuePair("Phone", Phone));
                nameValuePairs.add(new BasicNameValuePair("PreferredTime", PreferredTimestr));
                nameValuePairs.add(new BasicNameValuePair("ContactUsFor", reason + ""));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // A blocking call, allowed here because doInBackground runs off the main thread;
                // an IOException jumps to the catch with sent still false.
                HttpResponse httpResponse = httpclient.execute(httppost);
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuffer result = new StringBuffer();
                String line = "";
                // Lines are joined with no separator, so the stored response has its line breaks
                // removed.
                while ((line = rd.readLine()) != null)
                {
                    result.append(line);
                }
                responseString = result.toString();
                // Success is decided by the HTTP status alone and the body is not parsed: a 200
                // with any content counts as sent, while a 500 leaves sent false.
                sent = httpResponse.getStatusLine().getStatusCode() == 200;
                System.out.println("response======" + responseString);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            // The progress dialog appears on the UI thread before the request; onPostExecute
            // cancels it on both outcomes.
            customProgress.shownoncancelable();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            customProgress.cancel();
            // A failed request keeps the form and what was typed in it, so it can be sent again.
            if (!sent)
            {
                toast.show("Request not sent", Toast.LENGTH_LONG);
                return;
            }
            // On success the main screen is started without CLEAR_TOP, unlike back and Up, and
            // this activity finishes.
            toast.show("Request sent", Toast.LENGTH_LONG);
            Intent in = new Intent(ActivityContactUs.this, MainActivity_Nav.class);
            startActivity(in);
            finish();
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

        }
    }
}
