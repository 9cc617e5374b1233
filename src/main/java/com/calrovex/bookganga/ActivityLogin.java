/*
 * Shows a login screen that posts the entered user name and password to a remote endpoint on a
 * background task. On a "true" status it stores the returned profile fields in private shared
 * preferences, updates the navigation drawer header and opens the screen named by the incoming
 * "activity_name" extra. A forgot-password dialog posts an email address to the same endpoint
 * through a second task. onCreate reads the extra and calls init before attaching click listeners,
 * because those listeners use the views and helpers that init creates. The loginRunning flag is
 * set before a login task starts and cleared when that task posts its result, so a second tap
 * cannot start another request while one is pending.
 */
package com.calrovex.bookganga;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.navigationdrawer.MainActivity_Nav;
import com.android.navigationdrawer.NavigationDrawerFragment;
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
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    private EditText editTextUsername;
    private EditText editTextPassword;
    private Button btn_NewUser;
    private Button btn_submit;
    private Button btn_forgotpwd;
    /**
     * Spinner shown by the forgot-password task before its request and cancelled when its result
     * is handled; the login task does not use it.
     */
    CustomProgress customProgress;
    Typeface logotypeface;
    TextView txt_fontBookGanga;
    TextView txt_txt_fontBook;
    TextView txt_fontcom;
    /**
     * Filled from the JSON reply of a successful login and then written to preferences.
     */
    private String eBookLinkPath;
    private String ProfileID;
    private String ProfileFirstName;
    /**
     * Hold the trimmed field contents from the latest submit tap, which are also passed into the
     * login task's constructor.
     */
    private String username;
    private String password;
    /**
     * 0 means idle and 1 means a login request is in flight. It is set in the click handler and
     * cleared in onPostExecute, and both run on the main thread.
     */
    int loginRunning = 0;

    /**
     * The preferences file and its editor are created once in init, and the same editor is reused
     * for every successful login.
     */
    SharedPreferences loginSharedPreferences;
    SharedPreferences.Editor loginspeditor;
    /**
     * Name of the private preferences file, followed by the keys under which a successful login's
     * values are stored in it.
     */
    public final String LOGINPREFERENCES = "LoginPrefs";
    public final String UserFirstNameKey = "userfirstnameKey";
    public final String LoginIdKey = "loginidKey";
    public final String PasswordKey = "passwordKey";
    public final String EBookLinkPathKey = "eBookLinkPathKey";
    public final String UserLastNameKey = "userlastnameKey";
    public final String ProfileIdKey = "profileIdKey";
    private CustomToast toast;
   DataBaseHelper myDbHelper;
    private String android_id ="";
    /**
     * Stays empty when the starting intent carries no extras; it later selects where to go after a
     * successful login.
     */
    String intent_activity ="";
    /**
     * Written by the dialog's submit handler just before ForgotPasswordTask starts; the task reads
     * this field from its background thread.
     */
    String forgotpass_email ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is passed through Html.fromHtml so the font tag renders it in white over the
        // orange bar set below.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>BookGanga Reader</font>"));
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#EE7D00"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        getSupportActionBar().show();

        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_login_two);
        if(getIntent().getExtras() != null) {
           intent_activity = getIntent().getStringExtra("activity_name");
        }
        init();


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, so input made only of spaces counts as empty and shows
                // the prompt instead of sending a request.
                username = editTextUsername.getText().toString().trim();
                password = editTextPassword.getText().toString().trim();
                if (!username.equals("") && !password.equals("")) {
                    // While a login is pending, further taps are ignored without any message.
                    if (loginRunning == 0) {
                        NetworkManager obj = new NetworkManager(ActivityLogin.this);
                        if (obj.isConnectedToInternet()) {
                            // The flag is raised before execute so a quick second tap already sees
                            // 1.
                            loginRunning = 1;
                            new loginTask(username, password).execute();
                        } else {
                            toast.show("No network connection", 1);
                        }
                    }
                }else{
                    toast.show("Please Enter Username and Password", 1);
                }
            }
        });
        // The registration screen gets the originating screen name under the "act_name" key.
        btn_NewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkManager obj = new NetworkManager(ActivityLogin.this);
                if (obj.isConnectedToInternet()) {
                    Intent intent = new Intent(ActivityLogin.this, ActivityRegister.class);
                    intent.putExtra("act_name",intent_activity);
                    startActivity(intent);
                } else {
                    toast.show("No network connection", 1);
                }
            }
        });
        btn_forgotpwd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog reuses the layout R.layout.cartlis_item_priceview and overwrites its
                // title, hint and button text below.
                final Dialog dialogView = new Dialog(ActivityLogin.this);
                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogView.setCanceledOnTouchOutside(true);
                dialogView.getWindow().getAttributes().dimAmount = 0.7f;
                dialogView.setContentView(R.layout.cartlis_item_priceview);
                TextView txt_title = (TextView) dialogView.findViewById(R.id.txt_title);
                txt_title.setText("              Forgot password               ");
                final EditText et_promo = (EditText) dialogView.findViewById(R.id.edt_promo);  et_promo.setHint("Enter email address");
                Button bt_getpriview = (Button) dialogView.findViewById(R.id.bt_proceedpromo); bt_getpriview.setText("Submit");
                bt_getpriview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field and an address that fails validation both give the same
                        // field error and keep the dialog open.
                        if(!et_promo.getText().toString().equals("")){
                            if(Validator.isEmailAddress(et_promo, true)){
                                forgotpass_email = et_promo.getText().toString();
                                // The dialog closes before the connection check, so with no
                                // network the address has to be entered again.
                                dialogView.dismiss();
                                NetworkManager obj = new NetworkManager(ActivityLogin.this);
                                if(obj.isConnectedToInternet()){
                                    new ForgotPasswordTask().execute();
                                }else {
                                    toast.show("No network connection", 1);
                                }
                            }
                            else{
                                et_promo.setError("Enter valid email address");
                                et_promo.setFocusable(true);
                            }
                        }else {
                            et_promo.setError("Enter valid email address");
                            et_promo.setFocusable(true);
                        }
                    }
                });
                dialogView.show();
            }
        });
    }

    /**
     * Looks up the views, creates the progress, toast and database helpers, reads preferences, and
     * sets up the password field's copy blocking and show/hide toggle. It must run after
     * setContentView.
     */
    private void init() {
        customProgress = new CustomProgress(ActivityLogin.this);
        toast = new CustomToast(this);
        editTextUsername = (EditText) findViewById(R.id.al_edt_UserName);
        editTextPassword = (EditText) findViewById(R.id.al_edt_pwd);
        btn_NewUser = (Button) findViewById(R.id.al_btn_NewUser);
        btn_submit = (Button) findViewById(R.id.al_btn_Register);
        // The font is loaded from the app's assets and applied to the three logo text views.
        logotypeface= Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");
        txt_fontBookGanga = (TextView) findViewById(R.id.txt_fontBookGanga);
        txt_fontBookGanga.setTypeface(logotypeface);
        txt_txt_fontBook = (TextView) findViewById(R.id.txt_fontBook);
        txt_txt_fontBook.setTypeface(logotypeface);
        txt_fontcom = (TextView) findViewById(R.id.txt_font_com);
        txt_fontcom.setTypeface(logotypeface);
        btn_forgotpwd = (Button) findViewById(R.id.al_btn_ForgotPwd);
        myDbHelper = new DataBaseHelper(this);
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        loginSharedPreferences = getSharedPreferences(LOGINPREFERENCES, Context.MODE_PRIVATE);
        loginspeditor = loginSharedPreferences.edit();

        // Returning false leaves the long press unconsumed. Together with the action mode callback
        // below, whose onCreateActionMode returns false, this stops the cut, copy and paste menu
        // from opening on the password field.
        editTextPassword.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // The tag records the toggle state: "show_pass" means the text is masked and the icon
        // offers to reveal it, while "hide_pass" means the opposite.
        editTextPassword.setTag("show_pass");
        editTextPassword.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // On ACTION_UP, a touch whose raw x lies within the width of the right-hand compound
        // drawable from the field's right edge toggles masking. For example, with a right edge of
        // 600 and a 48 px icon, a release at x 552 or more toggles. The field needs a right
        // drawable set, because index 2 of getCompoundDrawables is the right one.
        editTextPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (editTextPassword.getRight() - editTextPassword.getCompoundDrawables()[2].getBounds().width())) {
                        // With an empty field, a tap on the icon changes nothing, but it is still
                        // consumed by returning true.
                        if(!editTextPassword.getText().toString().equals("")){
                            if(editTextPassword.getTag().equals("show_pass")){
                                // A null transformation shows the password as plain text, and the
                                // icon switches to the hide image.
                                editTextPassword.setTransformationMethod(null);
                                editTextPassword.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.hidepassword, 0);
                                editTextPassword.setTag("hide_pass");
                            }
                            else if(editTextPassword.getTag().equals("hide_pass")){
                                editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
                                editTextPassword.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.showpassword, 0);
                                editTextPassword.setTag("show_pass");
                            }
                        }
                        return true;
                    }
                }
                // Touches outside the icon return false, so normal cursor placement and focus
                // still happen.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes back to the main screen with CLEAR_TOP, finishes this screen
                // and slides it out to the left.
                Intent homeIntent = new Intent(ActivityLogin.this, MainActivity_Nav.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a FORGOT_PASSWORD request for forgotpass_email and shows a toast when the reply's
     * status is "true".
     */
    private class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {
        String responseString ="";
        public ForgotPasswordTask(){

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The same endpoint serves login and password reset; the Action form field selects
                // which one runs.
                String url = BookUtility.FreeBooksUrl;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                post.setHeader("User-Agent", "Mozilla/5.0");
                List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                urlParameters.add(new BasicNameValuePair("Action","FORGOT_PASSWORD"));
                urlParameters.add(new BasicNameValuePair("ActKey", BookUtility.ActKey));
                urlParameters.add(new BasicNameValuePair("Email", forgotpass_email));
                // The parameters are sent as an application/x-www-form-urlencoded body.
                post.setEntity(new UrlEncodedFormEntity(urlParameters));

                HttpResponse response = client.execute(post);
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post.getEntity());
                System.out.println("Response Code : " + response.getStatusLine().getStatusCode());

                // The body is read line by line and joined without separators, so a multi-line
                // reply becomes one string.
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                // If any step throws, responseString stays empty, and the JSON parse in
                // onPostExecute then throws and is caught.
                responseString = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner is visible for the
            // whole request.
            customProgress.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void result) {
            if (responseString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.d("~~~Response ", responseString);
                    String status = jsonObject.getString("status");
                    // Only a "true" status gives feedback. Any other status, or a reply that
                    // cannot be parsed, just closes the spinner.
                    if (status.equals("true")) {
                        toast.show("Password  successfully sent on given email id.", 2);
                    }
                } catch (Exception e) {
                    customProgress.cancel();
                    e.printStackTrace();
                }
            }
            customProgress.cancel();
        }
    }
    /**
     * Posts a LOGIN request with the captured credentials, then stores the profile or shows an
     * error, and finally clears loginRunning.
     */
    private class loginTask extends AsyncTask<Void, Void, Void> {
        String responseString = "";
        private String userName;
        private String password;
        String ProfileLastName ="";
        String loginfirstname ="";
        String loginlastname ="";

        /**
         * The credentials are copied in at construction, so later edits to the fields do not
         * change a request already started.
         */
        public loginTask(String userName, String pwd) {
            this.userName = userName;
            this.password = pwd;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = BookUtility.FreeBooksUrl;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                post.setHeader("User-Agent", "Mozilla/5.0");
                List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                // The form fields are the action name, the shared ActKey, and the user name and
                // password as typed and trimmed.
                urlParameters.add(new BasicNameValuePair("Action", "LOGIN"));
                urlParameters.add(new BasicNameValuePair("ActKey", BookUtility.ActKey));
                urlParameters.add(new BasicNameValuePair("UserName", userName));
                urlParameters.add(new BasicNameValuePair("Password", password));
                post.setEntity(new UrlEncodedFormEntity(urlParameters));
                HttpResponse response = client.execute(post);
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + post.getEntity());
                System.out.println("Response Code : " + response.getStatusLine().getStatusCode());

                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer result = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                // On a failed request this stays the empty string it started as, which then fails
                // JSON parsing in onPostExecute.
                responseString = result.toString();
                System.out.println("Response String==" + responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * No spinner is shown for login; the loginRunning flag is the only sign that a request is
         * pending.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (responseString!= null) {
                // A plain-text body equal to this message is handled before JSON parsing, which
                // would otherwise throw on it.
                if (responseString.equals("Invalid email address or password")) {
                    toast.show("Invalid email address or password", 1);
                } else {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        String status = object.getString("status");
                        // All four profile fields are read before anything is saved. If any is
                        // missing, getString throws, the exception is swallowed, and nothing is
                        // stored or opened.
                        if (status.equals("true")) {

                            eBookLinkPath = object.getString("eBookLinkPath");
                            ProfileID = object.getString("ProfileID");
                            ProfileFirstName = object.getString("ProfileFirstName");
                            ProfileLastName = object.getString("ProfileLastName");

                            loginspeditor.putString(UserFirstNameKey,ProfileFirstName);
                            loginspeditor.putString(UserLastNameKey,ProfileLastName);
                            loginspeditor.putString(LoginIdKey,userName);
                            loginspeditor.putString(PasswordKey,password);
                            loginspeditor.putString(EBookLinkPathKey,eBookLinkPath);
                            loginspeditor.putString(ProfileIdKey,ProfileID);
                            // commit writes synchronously, so the reads just below see the new
                            // values.
                            loginspeditor.commit();

                            loginfirstname = loginSharedPreferences.getString(UserFirstNameKey, "");
                            loginlastname = loginSharedPreferences.getString(UserLastNameKey, "");

                            // The drawer header is updated through static views on
                            // NavigationDrawerFragment. The full name is shown only when both
                            // first and last name are non-empty; otherwise the header shows
                            // "Login" and the default image.
                            if(!loginfirstname.equals("") && !loginlastname.equals("")){
                                NavigationDrawerFragment.txt_uname.setVisibility(View.VISIBLE);
                                NavigationDrawerFragment.txt_uname.setText(loginfirstname+" "+loginlastname);
                                NavigationDrawerFragment.img_Profile.setImageResource(R.drawable.profile);
                            }
                            else{
                                NavigationDrawerFragment.txt_uname.setText("Login");
                                NavigationDrawerFragment.img_Profile.setImageResource(R.drawable.bookganganame);
                            }

                            // Each target name is checked on its own. For example, "free_books"
                            // opens ActivityFreeEbooks with a right slide, and "paid_books" opens
                            // ActivityPurchasedBooks without a custom animation. When no name
                            // matches, as with an empty intent_activity, the login screen stays
                            // open with no message after a successful login.
                            if(intent_activity.equals("paid_books")){
                                Intent intent = new Intent(ActivityLogin.this, ActivityPurchasedBooks.class);
                                // Tells the purchased-books screen that it was opened from login.
                                intent.putExtra("activityname", "activitylogin");
                                startActivity(intent);
                                finish();
                            }
                            if(intent_activity.equals("free_books")){
                                Intent intent = new Intent(ActivityLogin.this, ActivityFreeEbooks.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                            }

                            if(intent_activity.equals("all_paid_books")){
                                Intent intent = new Intent(ActivityLogin.this, ActivityAllPaidBooks.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                            }

                            if(intent_activity.equals("activity_home")){
                                Intent intent = new Intent(ActivityLogin.this, MainActivity_Nav.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                            }

                        }
                        else{
                            // Any status other than "true" is reported as invalid credentials.
                            toast.show("Invalid email address or password", 1);
                        }
                    } catch (Exception e) {
                    }

                }
            }
            // Reached on every outcome, including parse errors, so the submit button works again
            // after each attempt.
            loginRunning = 0;
        }
    }
}
