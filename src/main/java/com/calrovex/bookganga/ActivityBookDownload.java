/*
 * Downloads a book archive and registers it on the device. onCreate reads the stored login values.
 * It then either starts DownloadFileFromFTP at once by clicking the Start Download button or, when
 * the intent carries "FailedMSG", shows the earlier failure and waits for a tap. The task posts
 * credentials to BookUtility.FreeBooksUrl to get the archive path and name, fetches the archive
 * with GetFileHTTP, unzips it through Decompress into DataBaseHelper.DATA_PATH, checks for the
 * PDF, records the book with DataBaseHelper and sends an audit call through GetHttpResponse. The
 * background thread then finishes this screen and opens either MainActivity_Nav or a fresh copy of
 * this screen carrying the failure message.
 */
package com.calrovex.bookganga;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.integ.GetHttpResponse;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.Decompress;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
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

/**
 * Suppresses the lint warning about wake lock use; the task below acquires a partial wake lock.
 */
@SuppressLint("Wakelock")
public class ActivityBookDownload extends AppCompatActivity {

    TextView DownloadingMsg, DownloadFailedMsg;
    /**
     * strFailedBookID starts empty and is passed back as the "BookIDs" extra when the screen
     * restarts after a failure.
     */
    public String strBookID, strFailedBookID = "", ProfileID;
    public boolean downloadSucess = false;
    public String DownloadBookType = "0", strDownloadbtnText = "";
    Button btnStartDownload;
    SharedPreferences loginSharedPreferences;
    public String loginname = "";
    public String loginpwd = "";
    /**
     * Sent as the IsPaid form field and copied into IsPaid on success, where "1" selects the paid
     * audit call and any other value selects the free one.
     */
    String isPaid = "0";

    /**
     * These fields carry the server reply from the request step to StartDownload, the database
     * insert and the audit calls. Each starts empty, so after a failed request StartDownload
     * receives empty names.
     */
    String SourceFileName = "", DestiFileName = "", BookName = "", FileSize = "", FileName = "", BookId = "",
            AuthorName = "", ThumbName = "", IsPaid = "", HasAudio = "", HasVideo = "", BookKeyID = "",
            responseString = "",BookKeyMasterID = "";

    /**
     * Reset to 0 on each run. It becomes 1 only when the PDF exists after unzipping, and that
     * value alone chooses the success route.
     */
    int SucessCount = 0;

    /**
     * Dialog id passed to showDialog; onCreateDialog builds pDialog for it.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    String BookKeyIddownload, BookIdDownload;

    // SHARED PREFERENCES NAME
    public final String LOGINPREFERENCES = "LoginPrefs";

    // SHARED PREFERENCES KEYS
    public final String UserFirstNameKey = "userfirstnameKey";
    /**
     * Keys read from the "LoginPrefs" preferences file.
     */
    public final String LoginIdKey = "loginidKey";
    public final String PasswordKey = "passwordKey";
    public final String EBookLinkPathKey = "eBookLinkPathKey";
    public final String ProfileIdKey = "profileIdKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html
                .fromHtml("<font color='#FFFFFF'>BookGanga Reader</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ec6607")));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bg_icon1);
        getSupportActionBar().show();
        setContentView(R.layout.activity_book_download);

        // Mode 0 is Context.MODE_PRIVATE.
        loginSharedPreferences = getSharedPreferences(LOGINPREFERENCES, 0);

        // Missing keys give empty strings, and those are sent as the Username and Password fields.
        loginname = loginSharedPreferences.getString(LoginIdKey, "");
        loginpwd = loginSharedPreferences.getString(PasswordKey, "");


        DownloadFailedMsg = (TextView) findViewById(R.id.Msg_Download_Failed);
        DownloadingMsg = (TextView) findViewById(R.id.Msg_Downloading);

        btnStartDownload = (Button) findViewById(R.id.Start_Download);
        btnStartDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // execute runs onPreExecute immediately on this thread, so the progress dialog
                // appears before the message and button changes below.
                new DownloadFileFromFTP().execute(strBookID);

                DownloadFailedMsg.setText("");
                DownloadingMsg.setText("Downloading please wait... ");
                // Hidden so that a second tap cannot start another task while one is running.
                // onPostExecute shows it again when the screen was not finished.
                btnStartDownload.setVisibility(View.INVISIBLE);
            }
        });

        // Restarted after a failed download: show the failure and wait for Start Download.
        Intent intent = getIntent();
        if (intent.hasExtra("FailedMSG")) {
            strFailedBookID = intent.getStringExtra("BookIDs");
            ProfileID = intent.getStringExtra("ProfileID");
            strDownloadbtnText = intent.getStringExtra("DownloadbtnText");
            DownloadFailedMsg.setText(intent.getStringExtra("FailedMSG"));
            btnStartDownload.setText(strDownloadbtnText);
        } else {
            // performClick runs the listener at once, so a normal launch starts the download
            // without a tap.
            btnStartDownload.performClick();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For a given id, Activity calls onCreateDialog only on the first showDialog; later
        // showDialog calls reuse the same dialog.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                pDialog.setTitle("In progress...");
                pDialog.setMessage("Downloading please wait...");
                pDialog.setIndeterminate(false);
                // Matches the 0–100 percentage that GetFileHTTP publishes.
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setIcon(R.drawable.arrow_stop_down);
                // The back key cannot dismiss the dialog while the download runs.
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Does the whole fetch, unzip and registration in doInBackground. onProgressUpdate feeds the
     * dialog, and onPostExecute only acts when doInBackground did not finish the screen.
     */
    class DownloadFileFromFTP extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first showDialog triggers onCreateDialog, which assigns pDialog before any
            // progress update arrives.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {

            WakeLock wl = null;
            try {

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wl = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
                // A partial wake lock keeps the CPU running through the download while the screen
                // is off. Both result branches below release it, and the catch does when an error
                // skips them.
                wl.acquire();

                // Reset on each run because the field belongs to the activity and outlives a
                // single task.
                SucessCount = 0;


                // This catch only logs. A failed request or a status other than "true" still falls
                // through to StartDownload with whatever values the fields hold, and ends in the
                // failure route.
                try {
                    String url= BookUtility.FreeBooksUrl;
                    HttpClient httpClient=new DefaultHttpClient();
                    HttpPost httpPost=new HttpPost(url);

                    httpPost.setHeader("User-Agent", "Mozilla/5.0");

                    List<NameValuePair> urlParametersChkLogin = new ArrayList<NameValuePair>();
                    urlParametersChkLogin.add(new BasicNameValuePair("Action", "GET_BOOK_DOWNLOAD_URL"));
                    urlParametersChkLogin.add(new BasicNameValuePair("ActKey", BookUtility.ActKey));
                    urlParametersChkLogin.add(new BasicNameValuePair("Username", loginname));
                    urlParametersChkLogin.add(new BasicNameValuePair("Password", loginpwd));
                    urlParametersChkLogin.add(new BasicNameValuePair("IsPaid", isPaid));
                    urlParametersChkLogin.add(new BasicNameValuePair("BookKeyId", "380"));
                    urlParametersChkLogin.add(new BasicNameValuePair("BookId", "5484870175061616156"));

                    httpPost.setEntity(new UrlEncodedFormEntity(urlParametersChkLogin));

                    HttpResponse response = httpClient.execute(httpPost);

                    System.out.println("\nSending 'POST' request to URL : " + url);
                    System.out.println("Post parameters : " + httpPost.getEntity());
                    System.out.println("Response Code : " +
                            response.getStatusLine().getStatusCode());

                    // Lines are joined without separators, which the JSON parser does not need.
                    BufferedReader rd = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent()));

                    StringBuffer result = new StringBuffer();
                    String line = null;
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }

                    responseString=result.toString();

                    System.out.println("responsstring==========" + responseString);

                    // responseString comes from toString, so it is non-null here. An empty reply
                    // makes new JSONObject throw into the inner catch.
                    if( responseString!=null) {
                        JSONObject resObj = new JSONObject(responseString);
                        String res=resObj.getString("status");

                        if (res.equals("true")){

                            // The archive is saved under ZipFileName. Removing ".zip" gives
                            // FileName: "book1.zip" becomes "book1", which is later used to find
                            // "book1.pdf" and as the thumb name. replace removes every occurrence,
                            // so "a.zip.zip" becomes "a".
                            DestiFileName = resObj.getString("ZipFileName");
                            FileName = DestiFileName.replace(".zip","");
                            // FilePath is the URL that GetFileHTTP opens.
                            SourceFileName = resObj.getString("FilePath");
                            AuthorName = "";
                            ThumbName = "";
                            HasAudio = "";
                            HasVideo = "";
                            // Shown in the dialog message, where the value "0" hides the size
                            // part.
                            FileSize = resObj.getString("Size");
                            // Fixed values that match the BookId and BookKeyId form fields sent
                            // above.
                            BookId = "5484870175061616156";
                            BookName="Bhagvad Gita";
                            IsPaid =  isPaid;
                            ThumbName= FileName;

                            BookKeyID ="380";

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                // Success needs three things: the file downloaded, the zip present and unzipped
                // without error afterwards, and the extracted PDF found.
                if (StartDownload(SourceFileName, DestiFileName, BookName,
                        FileSize)) {

                    // The archive must unzip to a PDF named after the zip, so "book1.zip" has to
                    // yield "book1.pdf" in DATA_PATH.
                    File fil = new File(DataBaseHelper.DATA_PATH, FileName
                            + ".pdf");
                    Log.d("CheckPDF_filePath--", fil.getAbsolutePath());
                    if (fil.exists()) {
                        SucessCount = SucessCount + 1;

                        DataBaseHelper helper = new DataBaseHelper(
                                ActivityBookDownload.this);

                        // The device id is stored with the book and sent in the audit call.
                        String strAndroidId = helper.getAndroidDeviceID();

                        helper.insertBook(BookId, BookName, AuthorName,
                                FileName, ThumbName, IsPaid, HasAudio,
                                HasVideo, strAndroidId,BookKeyID,BookKeyMasterID);

                        // Read from the database after the insert and replaces any ProfileID taken
                        // from the intent.
                        ProfileID = helper.getProfileID();

                        // Paid books call ActivateBookKeyForAndroid with four parameters including
                        // the key id; any other IsPaid value sends three parameters to
                        // AddAndroidFreeBookDownloadAudit.
                        if(IsPaid.equals("1"))
                        {
                            String[][] SoapParamsValues = new String[4][2];

                            SoapParamsValues[0][0] = "BookId";
                            SoapParamsValues[0][1] = BookId;

                            SoapParamsValues[1][0] = "strAndroidId";
                            SoapParamsValues[1][1] = strAndroidId;

                            SoapParamsValues[2][0] = "ProfileId";
                            SoapParamsValues[2][1] = ProfileID;

                            SoapParamsValues[3][0] = "BookKeyMasterId";
                            SoapParamsValues[3][1] = BookKeyID;

                            GetHttpResponse g = new GetHttpResponse("ActivateBookKeyForAndroid",SoapParamsValues);

                            // Only the HttpResult text of the call is used, and only for the log.
                            Log.v("Audit for Paid Book ",g.HttpResult);

                        }else{
                            String[][] SoapParamsValues = new String[3][2];

                            SoapParamsValues[0][0] = "BookId";
                            SoapParamsValues[0][1] = BookId;

                            SoapParamsValues[1][0] = "AndroidId";
                            SoapParamsValues[1][1] = strAndroidId;

                            SoapParamsValues[2][0] = "ProfileId";
                            SoapParamsValues[2][1] = ProfileID;

                            //methodName AddAndroidFreeBookDownloadAudit
                            GetHttpResponse g = new GetHttpResponse("AddAndroidFreeBookDownloadAudit",SoapParamsValues);

                            Log.v("Audit for Free Book ",g.HttpResult);
                        }

                    }
                }

                // Both branches release the wake lock and finish from the background thread, then
                // start the next screen. Finishing here makes isFinishing true in onPostExecute,
                // which then only dismisses the dialog.
                if (SucessCount == 1) {
                    wl.release();
                    finish();
                    Intent i = new Intent(ActivityBookDownload.this, MainActivity_Nav.class);
                    startActivity(i);

                } else {
                    wl.release();
                    finish();
                    // Opens a new instance of this screen with "FailedMSG" set, so its onCreate
                    // shows the message instead of starting the download.
                    Intent i = new Intent(ActivityBookDownload.this,
                            ActivityBookDownload.class);
                    i.putExtra("BookIDs", strFailedBookID);
                    i.putExtra("ProfileID",ProfileID);
                    i.putExtra("FailedMSG", "Download failed  /  \nPlease click on Start Download to re-download failed Books.");
                    i.putExtra("DownloadbtnText", "Start Download");
                    startActivity(i);
                }

            } catch (Exception e) {
                // isHeld is checked because the exception can come before acquire or after one of
                // the releases above.
                if (wl != null && wl.isHeld()) {
                    wl.release();
                }
                // String.valueOf turns a null message into the text "null" before logging.
                Log.e("Failed", String.valueOf(e.getMessage()));
            }

            return null;
        }

        /**
         * progress[0] is the percentage string and progress[1] the book name. The size text comes
         * from the FileSize field, not progress[2].
         */
        protected void onProgressUpdate(String... progress) {
            final String Size = FileSize;
            // parseInt gets a whole number, because GetFileHTTP sends 0 when the length is
            // unknown.
            pDialog.setProgress(Integer.parseInt(progress[0]));
            if (Size.equals("0")) {
                pDialog.setMessage("Downloading - " + progress[1].toString());
            } else {
                pDialog.setMessage("Downloading - " + progress[1].toString()
                        + " - (" + Size + ")");
            }
        }

        @Override
        protected void onPostExecute(String file_url1) {

            // pDialog was assigned when onPreExecute showed the dialog.
            pDialog.dismiss();
            // Neither result branch finished the screen (an error skipped them): show the failure
            // and the retry button here.
            if (!isFinishing()) {
                DownloadingMsg.setText("");
                DownloadFailedMsg.setText("Download failed  /  \nPlease click on Start Download to re-download failed Books.");
                btnStartDownload.setText("Start Download");
                btnStartDownload.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Returns true only when GetFileHTTP succeeds, the zip exists at DATA_PATH/FileName
         * afterwards, and it unzips without error.
         */
        private boolean StartDownload(String DownloadfileName, String FileName,
                                      String BookName, String Size) {
            boolean retValue = false, retvalDeCom = false;

            // Decompress receives DATA_PATH joined to the file name by plain concatenation, so
            // DATA_PATH must end with a separator; new File(parent, child) below does not need
            // one.
            String DestinationPath = DataBaseHelper.DATA_PATH;
            File DestFile = null;
            retValue = GetFileHTTP(DownloadfileName, DestinationPath, FileName,
                    BookName, Size);
            // The download result stands only if the zip exists and unzips without error;
            // otherwise it turns false.
            if (retValue) {
                boolean DecomCopleted = false;

                DestFile = new File(DataBaseHelper.DATA_PATH, FileName);
                if (DestFile.exists()) {

                    Decompress d = new Decompress(DataBaseHelper.DATA_PATH
                            + FileName, DataBaseHelper.DATA_PATH);
                    retvalDeCom = d.unzip();
                    if (retvalDeCom) {
                        DecomCopleted = true;
                    } else {
                        DecomCopleted = false;
                    }
                } else {
                    DecomCopleted = false;
                }
                DestFile = null;
                if (DecomCopleted) {
                    retValue = true;
                } else {
                    retValue = false;
                }
            }
            return retValue;
        }

        /**
         * Streams the URL to DestPath/DesFileName after checking that the target stays inside
         * DestPath, and publishes a percentage for each block read. It returns false on any
         * exception, such as a rejected name, a bad URL or a write error, after closing whichever
         * streams were opened.
         */
        private boolean GetFileHTTP(String filetoDownload, String DestPath,
                                    String DesFileName, String BookName, String strFileSize) {
            boolean boolFTP = true;
            File fileWithinMyDir = new File(DestPath);
            InputStream input = null;
            OutputStream output = null;
            try {
                Log.d("~~SorceFileSpac", filetoDownload);
                Log.d("~~DestPath", DestPath);
                Log.d("~~DestName", DesFileName);
                Log.d("~~BookName", BookName);

                // A name such as "../x.zip" resolves outside the folder and is refused before any
                // connection is made.
                File outFile = new File(fileWithinMyDir.toString() + "/" + DesFileName);
                if (!isInsideFolder(new File(fileWithinMyDir.toString() + "/"), outFile)) {
                    throw new IOException("Invalid file name: " + DesFileName);
                }

                int count;
                URL url = new URL(filetoDownload);
                // This first connection is used only for the content length; the data is read
                // through url.openStream, which opens a second connection.
                URLConnection conection = url.openConnection();
                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(),
                        8192);

                // Output stream to write file
                output = new FileOutputStream(outFile);
                // The read buffer is 50 KB, while BufferedInputStream holds 8 KB.
                byte data[] = new byte[50 * 1024];

                long total = 0;

                // Progress is total * 100 / length, e.g. 25600 of 102400 bytes gives 25, and 0 while
                // the length is unknown. The product is computed as a long, so large files do not
                // overflow.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called


                    publishProgress("" + (lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0),
                            BookName, strFileSize);

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // Errors while closing are ignored so that the failure result is still returned.
                boolFTP = false;
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException closeError) {
                }
            }
            // Logged on both success and failure.
            Log.v("Download", "Done");
            return boolFTP;
        }

        /**
         * Canonical paths resolve "..", "." and symbolic links before the prefix test. The added
         * trailing separator keeps a sibling with a shared prefix out: base "/data/books/" rejects
         * "/data/booksX/a.zip", which a plain test against "/data/books" would accept.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
    }
}
