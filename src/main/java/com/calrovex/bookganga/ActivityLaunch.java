/*
 * Shows a full-screen splash and then opens MainActivity_Nav, first asking the server for the
 * latest app version when online. Online, GetAppVersion posts the request; a status of "true"
 * schedules CheckAppVersion after SPLASH_TIME_OUT, which may offer an update, while any failed
 * check opens the main screen at once. Offline, the main screen opens after the same delay. The
 * task and the delayed Runnable are kept in fields so that onDestroy can stop them if the splash
 * is left early.
 */
package com.calrovex.bookganga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.NetworkManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLaunch extends Activity
{

    /**
     * Delay in milliseconds before leaving the splash, used both offline and after a successful
     * version check.
     */
    private static int SPLASH_TIME_OUT = 3000;
    Typeface logotypeface;
    TextView txt_fontBookGanga, txt_txt_fontBook;
    SharedPreferences loginSharedPreferences;
    SharedPreferences.Editor loginspeditor;
    public String loginname = "";
    public String loginpwd = "";

    //SharedPref Key
    public final String LOGINPREFERENCES = "LoginPrefs";
    /**
     * Keys into the LoginPrefs preferences; of these, only LoginIdKey and PasswordKey are read in
     * this class.
     */
    public final String UserFirstNamseKey = "userfirstnameKey";
    public final String LoginIdKey = "loginidKey";
    public final String PasswordKey = "passwordKey";
    public final String EBookLinkPathKey = "eBookLinkPathKey";
    public final String ProfileIdKey = "profileIdKey";

    public String first_user;
    /**
     * Set by whichever path schedules the delayed navigation; onDestroy uses them to remove the
     * pending post.
     */
    Handler mHandler;
    Runnable runnable;
    AsyncTask<Void, Void, Void> versionTask;
    /**
     * Stays 0 if the package lookup fails, which makes any server version above 0 look newer.
     */
    int CurrentVersion = 0;
    PackageInfo pInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activitylaunch);
        logotypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");
        txt_fontBookGanga = (TextView) findViewById(R.id.txt_fontBookGanga);
        txt_txt_fontBook = (TextView) findViewById(R.id.txt_fontBook);
        // The stored login id and password are read with an empty-string default when missing.
        loginSharedPreferences = getSharedPreferences(LOGINPREFERENCES, Context.MODE_PRIVATE);
        loginspeditor = loginSharedPreferences.edit();
        loginname = loginSharedPreferences.getString(LoginIdKey, "");
        loginpwd = loginSharedPreferences.getString(PasswordKey, "");

        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            CurrentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        NetworkManager networkManager = new NetworkManager(ActivityLaunch.this);
        // The version request is made only when a connection is reported.
        if (networkManager.isConnectedToInternet() == true)
        {
            versionTask = new GetAppVersion().execute();
        } else
        {
            mHandler = new Handler();
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Intent in = new Intent(ActivityLaunch.this, MainActivity_Nav.class);
                    // Every start of MainActivity_Nav in this class adds the extra activityname =
                    // activitylaunch.
                    in.putExtra("activityname", "activitylaunch");
                    startActivity(in);
                    finish();
                    overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                }
            };
            mHandler.postDelayed(runnable, SPLASH_TIME_OUT);
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish() leads to onDestroy, which cancels any pending version task and delayed
        // navigation, so the main screen does not open after back.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Leaving the splash stops the version check and the delayed start of the main screen
        if (versionTask != null)
        {
            // cancel(true) also keeps onPostExecute from running, so a late response cannot
            // schedule navigation for a destroyed activity.
            versionTask.cancel(true);
        }
        if (mHandler != null)
        {
            mHandler.removeCallbacks(runnable);
        }
    }

    private void CheckAppVersion(String Version)
    {
        // The server version is parsed as a float and compared with the integer versionCode. For
        // example, "12" against 11 prompts an update, while "11.0" against 11 does not. A
        // missing or non-numeric value counts as a failed check: the main screen opens.
        Float serverVersion = 0f;
        try
        {
            serverVersion = Float.parseFloat(Version.toString());
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        Float installedVersion = Float.parseFloat(CurrentVersion + "");
        if (serverVersion > installedVersion)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setMessage("New version of app is available to download");
            // Update Now opens this package's store listing and finishes the splash without
            // opening the main screen.
            dialog.setPositiveButton("Update Now", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.calrovex.bookganga");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }
            });
            // Later continues to the main screen as if no update existed.
            dialog.setNegativeButton("Later", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent in = new Intent(ActivityLaunch.this, MainActivity_Nav.class);
                    in.putExtra("activityname", "activitylaunch");
                    startActivity(in);
                    finish();
                    overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                }
            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

        } else
        {
            // An equal or older server version goes straight to the main screen.
            Intent in = new Intent(ActivityLaunch.this, MainActivity_Nav.class);
            in.putExtra("activityname", "activitylaunch");
            startActivity(in);
            finish();
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        }
    }

    private class GetAppVersion extends AsyncTask<Void, Void, Void>
    {
        /**
         * getStatus stays null unless a 200 response was parsed as JSON with a status key;
         * onPostExecute treats null as a failed check.
         */
        String responseString = "", getStatus, Version = "";
        /**
         * The parsed response is kept so the delayed Runnable can read the Version key later, on
         * the UI thread.
         */
        JSONObject jobj;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            String url = BookUtility.FreeBooksUrl;
            // The body is form-encoded by hand: the action name and BookUtility.ActKey joined as
            // key=value pairs with &.
            String urlParameters = "Action=GetAndroidAppVersion&ActKey=" + BookUtility.ActKey;
            try
            {
                URL versionUrl = new URL(url);
                System.out.println(url);
                HttpURLConnection conn = (HttpURLConnection) versionUrl.openConnection();
                DataOutputStream wr;

                conn.setRequestMethod("POST");

                // setDoOutput(true) must come before getOutputStream so the parameters are sent as
                // the POST body.
                conn.setDoOutput(true);

                wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // Any other status skips reading the body and leaves getStatus null, so the splash
                // moves on to the main screen.
                if (conn.getResponseCode() == 200)
                {
                    InputStream inputstream = conn.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    reader.close();

                    responseString = sb.toString();
                    // A body that is not a JSON object, or has no status key, throws
                    // JSONException; the exception is printed and getStatus stays null.
                    jobj = new JSONObject(responseString);
                    getStatus = jobj.getString("status");

                }
                // Reached only when no exception was thrown; the catches below just print the
                // error.
                conn.disconnect();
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
        protected void onPostExecute(Void aVoid)
        {
            // Only a status whose text is exactly "true" counts as success; "false", any other
            // text or null takes the else branch.
            if (getStatus != null && getStatus.equals("true"))
            {
                // The delay also applies after a successful check, so the splash stays for the
                // request time plus SPLASH_TIME_OUT before the version comparison.
                mHandler = new Handler();
                runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // If the Version key is missing, the exception is printed and Version
                            // keeps its previous value (""), which CheckAppVersion takes as a failed check.
                            Version = jobj.getString("Version");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CheckAppVersion(Version);
                    }
                };
                mHandler.postDelayed(runnable, SPLASH_TIME_OUT);
            } else
            {
                // Version check failed: continue to the main screen instead of staying on the splash
                Intent in = new Intent(ActivityLaunch.this, MainActivity_Nav.class);
                in.putExtra("activityname", "activitylaunch");
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        }
    }
}
