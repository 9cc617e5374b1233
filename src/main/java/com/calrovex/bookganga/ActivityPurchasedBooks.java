/*
 * Shows the signed-in user's purchased eBooks in a grid that loads page by page from a server, and
 * lets the user search by title or author and start downloads. A getDataTask posts the saved login
 * and page number, parses the JSON rows into PurchasedEbooks objects, and appends them to
 * arrayFreeEbooks. Every AdapterEbooks is built over that same list. An empty titlebook means the
 * normal listing driven by pageno; a non-empty titlebook means search mode, driven by pagenos and
 * its own scroll counters. Confirming a download puts the books in the static
 * BookObjForDownloadStatus list. bookDownloadStatusTask then asks the server about each book in
 * turn and passes the allowed ones to MultiBooksDownloadTask.
 */
package com.calrovex.bookganga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.navigationdrawer.MainActivity_Nav;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovex.bookganga.pojo.PurchasedEbooks;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.BooksUrl;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.MultiBooksDownloadTask;
import com.calrovex.bookganga.util.NetworkManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity only works while a network connection exists at creation. Without one it shows a
 * toast, opens MainActivity_Nav and finishes before init runs.
 */
public class ActivityPurchasedBooks extends AppCompatActivity {

    GridView GridView_PaidEbooks;
    ImageView search_img, searchcancel_img;
    EditText searchedittext;
    /**
     * Holds the most recently parsed book. onPostExecute reassigns it for each JSON row just
     * before appending it to arrayFreeEbooks.
     */
    PurchasedEbooks freeEbooks;
    /**
     * Replaced by a new adapter after every successful page fetch. Search and author taps call
     * notifyDataSetChanged on it after clearing the shared list.
     */
    public AdapterEbooks adapterEbooks;
    SharedPreferences loginSharedPreferences;
    BooksUrl booksUrl;
    BookUtility bookUtility;
    DataBaseHelper myDbHelper;
    ProgressDialog pDialog;
    CustomProgress customProgress;
    int addeditem;

    /**
     * Two preference files are used: appSharedPref_1 gets GridRecentPos before a download starts,
     * and lastPositionPref gets it on back or home. This class writes GridRecentPos but never
     * reads it back.
     */
    private static String MY_PREFS_NAME1 = "BookGangaPref1";
    private static String LASTPOSITION_PREFS_NAME = "BookGangaPref_new";

    /**
     * Filled from DataBaseHelper in init. Each book's AndroidId is compared with it to decide
     * whether to show txt_BookStatus, and it is sent as DeviceId in the download status request.
     */
    String userDeviceId = "";
    /**
     * Accumulates every fetched page in order. Clearing it and notifying the adapter empties the
     * grid, because each adapter keeps a reference to this list rather than to a copy.
     */
    ArrayList<PurchasedEbooks> arrayFreeEbooks = new ArrayList<PurchasedEbooks>();

    /**
     * Books checked in the long-press action mode, excluding any whose id is already in
     * downLoadedBookIdList. It is emptied when a mode starts, and when a mode ends unless
     * ActivityFreeEbooks.downloadingservicestarted is 1.
     */
    ArrayList<PurchasedEbooks> multiselctedBooks = new ArrayList<PurchasedEbooks>();
    /**
     * Books the server allowed to be downloaded. bookDownloadStatusTask appends to it, and it is
     * passed to MultiBooksDownloadTask once all books in a batch have been checked.
     */
    public  static ArrayList<PurchasedEbooks> multidownLoadedPaidBookIdList =new ArrayList<PurchasedEbooks>();
    /**
     * The queue for one download batch. Both download paths clear it first and then fill it, from
     * the multi-selection or from a single row.
     */
    public static ArrayList<PurchasedEbooks> BookObjForDownloadStatus = new ArrayList<PurchasedEbooks>();
    /**
     * Titles the server refused or whose answer could not be parsed. They are shown in a single
     * toast at the end of a batch, and the list is then cleared.
     */
    ArrayList<String> BooksNotAllowedToDownload =new ArrayList<>();

    SharedPreferences appSharedPref_1;
    SharedPreferences lastPositionPref;

    /**
     * Next page to request in normal mode. The scroll listener advances it when the grid grows
     * past previousTotal.
     */
    int pageno = 1;
    boolean loadMore = false;
    /**
     * First visible grid position recorded just before the next normal-mode page is requested.
     * Each fetch installs a new adapter, which resets the scroll, so onPostExecute restores this
     * position with setSelection.
     */
    private int myCurrentPosition = 0;
    /**
     * Ids of books stored in the local database. Every AdapterEbooks constructor replaces this
     * list through getMyBooks. The list marks rows as Downloaded and stops those rows from being
     * checked in the action mode.
     */
    public List<String> downLoadedBookIdList = new ArrayList<String>();
    int lastpositionlist = 0;
    int liststate = 1;

    /**
     * Selects the mode for every fetch and scroll check. Empty means the normal listing; any text
     * means search mode, with pagenos, previousTotal_search and loading_search in use.
     */
    String titlebook = "";
    /**
     * Set to 2 by containsSubsequence when it finds a match, and back to 1 on an empty search or
     * on back press.
     */
    static int numb = 1;
    private CustomToast toast;
    Vibrator vibe;

    public final String LOGINPREFERENCES = "LoginPrefs" ;
    public final String UserFirstNameKey = "userfirstnameKey";
    public final String LoginIdKey = "loginidKey";
    public final String PasswordKey = "passwordKey";

    String loginname="", loginebokpathlink="", loginpwd="", loginprofileid="", loginfirstname="";

    private boolean validuser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Purchased eBooks</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().show();

        setContentView(R.layout.activity_paid_books);

        appSharedPref_1 = getSharedPreferences(MY_PREFS_NAME1, Context.MODE_PRIVATE);
        lastPositionPref = getSharedPreferences(LASTPOSITION_PREFS_NAME, Context.MODE_PRIVATE);

        loginSharedPreferences = getSharedPreferences(LOGINPREFERENCES, Context.MODE_PRIVATE);
        loginname = loginSharedPreferences.getString(LoginIdKey, "");
        loginpwd = loginSharedPreferences.getString(PasswordKey, "");
        loginfirstname = loginSharedPreferences.getString(UserFirstNameKey, "");

        downLoadedBookIdList.clear();
        toast = new CustomToast(this);

        NetworkManager cd = new NetworkManager(ActivityPurchasedBooks.this);
        // init and the first page request run only on this branch. The offline branch finishes the
        // activity straight away, so the grid and search views are never bound there.
        if (cd.isConnectedToInternet()){
            init();
            new getDataTask().execute();
        }else {
            toast.show("No Network Connection!", 2);

            Intent intent = new Intent(ActivityPurchasedBooks.this,MainActivity_Nav.class);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the grid and search views and installs the multi-choice and endless-scroll listeners.
     * It must run before any getDataTask, because onPostExecute uses customProgress and
     * GridView_PaidEbooks.
     */
    private void init() {
        myDbHelper = new DataBaseHelper(this);
        userDeviceId = myDbHelper.getAndroidDeviceID();

        customProgress = new CustomProgress(this);
        GridView_PaidEbooks = (GridView) findViewById(R.id.list_PurchasedEbooks);

        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // In multiple-modal mode a long press opens an ActionMode, and each check or uncheck
        // reaches onItemCheckedStateChanged below.
        GridView_PaidEbooks.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        GridView_PaidEbooks.setOnScrollListener(endlessScrollListner);

        GridView_PaidEbooks.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // While ActivityFreeEbooks reports a running download service (value 1), the
                // selection is kept when the mode closes; otherwise it is cleared.
                if (ActivityFreeEbooks.downloadingservicestarted!=1){
                    multiselctedBooks.clear();
                }

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.multiselectmenu, menu);
                // Each new action mode starts with an empty selection, so books from an earlier
                // mode are not downloaded again.
                multiselctedBooks.clear();
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Only the download item is handled, and it only opens a confirmation dialog. The
                // method returns true for every item, so the framework does no further handling.
                switch (item.getItemId()){
                    case R.id.download:
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){

                                    case DialogInterface.BUTTON_POSITIVE:

                                        // The running-download flag is checked when Yes is
                                        // pressed, not when the menu item is tapped, so it
                                        // reflects the state at confirmation time.
                                        if (ActivityFreeEbooks.downloadingservicestarted==1){
                                            toast.show("Downloading is in process. Try after some time", 1);
                                            return;
                                        }

                                        // The static queue is emptied before the selection is
                                        // copied in, so books from the previous batch are not
                                        // checked again.
                                        BookObjForDownloadStatus.clear();
                                        int firstVisiblePosition = GridView_PaidEbooks.getFirstVisiblePosition();
                                        Log.d("OnBackPressed GridPos",""+firstVisiblePosition);

                                        // commit writes the position synchronously before the
                                        // status requests begin.
                                        SharedPreferences.Editor editor = appSharedPref_1.edit();
                                        editor.putInt("GridRecentPos", firstVisiblePosition);
                                        editor.commit();

                                        NetworkManager cd = new NetworkManager(ActivityPurchasedBooks.this);

                                        if(cd.isConnectedToInternet()) {
                                            for(PurchasedEbooks puebook : multiselctedBooks){
                                                BookObjForDownloadStatus.add(puebook);
                                            }

                                            // The constructor starts the chain of status requests
                                            // itself. No reference is kept, because the chain
                                            // drives itself through onPostExecute.
                                            new bookDownloadStatusTask(BookObjForDownloadStatus, loginname, loginpwd);

                                        }else {
                                            toast.show("No Network Connection!", 2);
                                        }

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };



                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPurchasedBooks.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage("Are you sure you want to download this book?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener);
                        AlertDialog alertDialog =builder.create();
                        alertDialog.show();
                        // getButton returns the buttons only once the dialog has been created, so
                        // the colours are set after show().
                        Button nbutton = alertDialog.getButton(alertDialog.BUTTON_NEGATIVE);
                        nbutton.setTextColor(Color.parseColor("#ff941a"));

                        Button pbutton = alertDialog.getButton(alertDialog.BUTTON_POSITIVE);
                        pbutton.setTextColor(Color.parseColor("#ff941a"));
                        break;
                }

                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {

                if(checked){

                    vibe.vibrate(50);
                    PurchasedEbooks selectedBooks = arrayFreeEbooks.get(position);
                    // A book that is already downloaded is unchecked again right away.
                    // setItemChecked reports that change back here as unchecked, and remove then
                    // finds nothing to remove.
                    if (downLoadedBookIdList.contains(arrayFreeEbooks.get(position).getBookID())) {

                        toast.show("Already downloaded", 1);
                        GridView_PaidEbooks.setItemChecked(position, false);
                    } else {
                        multiselctedBooks.add(selectedBooks);
                    }
                }else{
                    PurchasedEbooks selectedBooks = arrayFreeEbooks.get(position);
                    // Removes the object taken from the same position, which is the instance that
                    // was added on check.
                    multiselctedBooks.remove(selectedBooks);
                }

                // The title shows the grid's own checked count. For example, checking books A and
                // B and then an already-downloaded C shows "2 selected", because C is unchecked
                // again at once.
                mode.setTitle(Html.fromHtml("<font color='#FFFFFF'> <big>"+GridView_PaidEbooks.getCheckedItemCount()+" selected </big></font>"));

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu needs no update after creation.
                return false;
            }

        });

        searchedittext = (EditText) findViewById(R.id.FreeBookSearchText);
        search_img = (ImageView) findViewById(R.id.btsearch);
        searchcancel_img = (ImageView) findViewById(R.id.btcancel);

        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty search field does nothing, so the current listing and counters stay as
                // they are.
                if (searchedittext.getText().toString().equals("")) {
                    // nothing to search for
                } else {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_img.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Search always starts from page 1 with zeroed search scroll counters, so the
                    // listener treats the first result page as new growth.
                    pagenos = 1;
                    previousTotal = 0;
                    previousTotal_search = 0;
                    myCurrentPosition = 0;
                    myCurrentPosition_search = 0;
                    titlebook = searchedittext.getText().toString();

                    if (arrayFreeEbooks == null)
                        arrayFreeEbooks = new ArrayList<PurchasedEbooks>();
                    else
                        arrayFreeEbooks.clear();
                    // the grid may lay out again before the new results come
                    if (adapterEbooks != null)
                        adapterEbooks.notifyDataSetChanged();

                    // The first search page is fetched with pagenos, because titlebook is now
                    // non-empty.
                    new getDataTask().execute();
                }

            }
        });

        searchcancel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the query, then restarts this activity with a fresh intent and finishes
                // the current one. The new instance loads the normal listing from page 1 with all
                // counters back at their initial values.
                searchedittext.setText("");
                titlebook = "";

                arrayFreeEbooks.clear();
                pageno = 1;
                previousTotal = 0;
                myCurrentPosition = 0;
                myCurrentPosition_search = 0;
                // Reading the now-empty field sets titlebook to the empty string again.
                titlebook = searchedittext.getText().toString();

                if (arrayFreeEbooks == null)
                    arrayFreeEbooks = new ArrayList<PurchasedEbooks>();
                else
                    arrayFreeEbooks.clear();

                Intent intent = new Intent(ActivityPurchasedBooks.this, ActivityPurchasedBooks.class);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Restores a list saved as Gson JSON under PaidBookData and replaces the arrayFreeEbooks
     * reference. It returns true only for a non-null, non-empty result; any parse exception is
     * printed and the result is false.
     */
    private boolean getStoredData(){
        boolean datafound = false;
        try {
            Gson gson = new Gson();
            String response = appSharedPref_1.getString("PaidBookData", "");
            Log.v("StringDataRetrived", response);

            Type type = new TypeToken<ArrayList<PurchasedEbooks>>(){}.getType();
            // Assigning a new list here would detach arrayFreeEbooks from an adapter that was
            // built over the previous list.
            arrayFreeEbooks = gson.fromJson(response, type);

            if (arrayFreeEbooks != null && arrayFreeEbooks.size()>0){
                datafound = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return datafound;
    }

    @Override
    public void onBackPressed() {

        // Resets the search marker and stores the first visible position in lastPositionPref
        // before leaving for MainActivity_Nav.
        numb = 1;
        int firstVisiblePosition = GridView_PaidEbooks.getFirstVisiblePosition();

        SharedPreferences.Editor editor = lastPositionPref.edit();
        editor.putInt("GridRecentPos", firstVisiblePosition);
        editor.commit();

        Intent intent =new Intent(ActivityPurchasedBooks.this, MainActivity_Nav.class);
        startActivity(intent);
        finish();
        // Called after finish so the slide-left animation applies to this exit.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent =new Intent(ActivityPurchasedBooks.this, MainActivity_Nav.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity_Nav in the task and
                // closes the activities above it, instead of stacking a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                int firstVisiblePosition = GridView_PaidEbooks.getFirstVisiblePosition();
                Log.d("OnBackPressed GridPos",""+firstVisiblePosition);

                SharedPreferences.Editor editor = lastPositionPref.edit();
                editor.putInt("GridRecentPos", firstVisiblePosition);
                editor.commit();

                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    // Matches the characters of search in order within searchBox; five matched characters count as a match.
    public static boolean containsSubsequence(String searchBox, String search) {
        // An empty query matches anything and resets numb to 1.
        if (search.isEmpty()) {
            numb = 1;
            return true;
        }
        // matched counts query characters found so far, and search.charAt(matched) is the next one
        // looked for. Because the method returns as soon as matched reaches search.length(), the
        // index never goes past the end of search.
        int matched = 0;
        for (int index = 0; index < searchBox.length(); index++) {
            // Non-matching characters of searchBox are skipped, so "ace" matches "abcdef": a gives
            // 1, c gives 2, e gives 3, which equals the query length.
            if (searchBox.charAt(index) == search.charAt(matched)) {
                matched++;
                if (matched == search.length()) {
                    numb = 2;
                    return true;
                }
                // The method also succeeds early. Query "abcdefg" against "abcdeXY" returns true
                // after five matches, and query "abc" against "ab" returns true once every
                // character of searchBox has matched.
                if (matched >= 5 || matched == searchBox.length()) {
                    numb = 2;
                    return true;
                }
            }
        }
        // Reached when searchBox runs out before any stop condition is met; numb is left
        // unchanged.
        return false;
    }

    /**
     * Fetches one page for the current mode. doInBackground only collects the raw response text,
     * and onPostExecute parses it on the UI thread, appends the rows and rebinds the grid.
     */
    private class getDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as "". A failed request leaves it "", so the JSONObject constructor throws and
         * the catch path in onPostExecute handles it.
         */
        String responseString = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loginname = loginSharedPreferences.getString(LoginIdKey, "");
                loginpwd = loginSharedPreferences.getString(PasswordKey, "");
                System.out.println("loginnnm==" + loginname);

                String url = BookUtility.FreeBooksUrl;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("User-Agent", "Mozilla/5.0");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("Action", "GET_BOOKS_WITH_KEYS"));
                nameValuePairs.add(new BasicNameValuePair("ActKey", BookUtility.ActKey));
                nameValuePairs.add(new BasicNameValuePair("Username", loginname));
                nameValuePairs.add(new BasicNameValuePair("Password", loginpwd));

                // Both modes send the same parameters. Normal mode sends pageno with an empty
                // BookTitle; search mode sends pagenos with the query as BookTitle.
                if (titlebook.equals("")) {//App Normal Mode
                    nameValuePairs.add(new BasicNameValuePair("PageNo", String.valueOf(pageno)));
                    nameValuePairs.add(new BasicNameValuePair("caller", ""));
                    nameValuePairs.add(new BasicNameValuePair("ItemperPage", String.valueOf(BookUtility.itemsperpage)));
                    nameValuePairs.add(new BasicNameValuePair("BookTitle", titlebook));

                } else {//App Search Mode
                    nameValuePairs.add(new BasicNameValuePair("PageNo", String.valueOf(pagenos)));
                    nameValuePairs.add(new BasicNameValuePair("ItemperPage", String.valueOf(BookUtility.itemsperpage)));
                    nameValuePairs.add(new BasicNameValuePair("caller", ""));
                    nameValuePairs.add(new BasicNameValuePair("BookTitle", titlebook));
                }

                // The parameters are sent as a form-encoded body of the POST.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                HttpResponse httpResponse = httpClient.execute(httpPost);
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + httpPost.getEntity());
                System.out.println("Response Code : " + httpResponse.getStatusLine().getStatusCode());

                // Lines are joined without separators. JSON is unaffected, since line breaks can
                // only occur between tokens.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuffer stringBuffer = new StringBuffer();
                String inputLine = "";
                while ((inputLine = reader.readLine()) != null) {
                    stringBuffer.append(inputLine);
                }

                responseString = stringBuffer.toString();

                return null;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator appears before the request starts and is cancelled at the end
            // of onPostExecute on every path.
            customProgress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (responseString != null) {

                JSONObject jsonObj;
                try {

                    jsonObj = new JSONObject(responseString);
                    Log.d("~~~Response ", responseString);
                    System.out.println("responseStringjson  "+responseString);

                    String status = jsonObj.getString("status");
                    // status is compared as the string "true". Any other value shows "Result Not
                    // Found !" and leaves the loading flags unchanged.
                    if (status.equals("true")) {

                        JSONObject jsonObjdata1 = jsonObj.getJSONObject("dtData");
                        JSONArray jsonArraydata = jsonObjdata1.getJSONArray("dtBooks");

                        int arryCount = jsonArraydata.length();

                        // If the server returns more rows than itemsperpage, the last row is
                        // skipped. For example, with itemsperpage 10 and 11 rows, only rows 0 to 9
                        // are added.
                        if (arryCount > BookUtility.itemsperpage){
                            arryCount = arryCount-1;
                        }

                        for (int i = 0; i < arryCount; i++) {

                            // getString throws when a key is missing, which ends the loop in the
                            // catch block. Rows appended before the failing one stay in
                            // arrayFreeEbooks.
                            JSONObject jsonObject = jsonArraydata.getJSONObject(i);

                            String BookKeyMasterId = jsonObject.getString("BookKeyMasterId");
                            String KeyId = jsonObject.getString("KeyId");
                            String AndroidId = jsonObject.getString("AndroidId");
                            String DeviceId = jsonObject.getString("DeviceId");
                            String IpadId = jsonObject.getString("IpadId");
                            String BookId = jsonObject.getString("BookId");
                            String BookTitle = jsonObject.getString("BookTitle");
                            String NativeBookTitle = jsonObject.getString("NativeBookTitle");
                            String ThumbnailURL = jsonObject.getString("ThumbnailURL");
                            String SmallImageURL = jsonObject.getString("SmallImageURL");
                            String NormalImageURL = jsonObject.getString("NormalImageURL");
                            String TotalPages = jsonObject.getString("TotalPages");
                            String eBookPageCount = jsonObject.getString("eBookPageCount");
                            String eBookLink = jsonObject.getString("eBookLink");
                            String NativeAuthorName = jsonObject.getString("NativeAuthorName");
                            String NativePublicationName = jsonObject.getString("NativePublicationName");
                            String PublicationName = jsonObject.getString("PublicationName");

                            String INReBookPrice = jsonObject.getString("INReBookPrice");
                            String USDeBookPrice = jsonObject.getString("USDeBookPrice");
                            String IsFreeDownload = jsonObject.getString("IsFreeDownload");
                            String NativeCategoryName = jsonObject.getString("NativeCategoryName");
                            String LanguageName = jsonObject.getString("LanguageName");
                            String NativeLanguageName = jsonObject.getString("NativeLanguageName");
                            String CategoryName = jsonObject.getString("CategoryName");
                            String AuthorName = jsonObject.getString("AuthorName");


                            //  Build full image urls
                            String remove1="\\";
                            // Backslashes are stripped from each image path before imgConcatUrl is
                            // prefixed. For example, "img\/a.jpg" becomes "img/a.jpg".
                            String ThumbnailURLstr = ThumbnailURL.replace(remove1,"");
                            ThumbnailURL= BookUtility.imgConcatUrl+ThumbnailURLstr;
                            System.out.println("Image url="+ThumbnailURL);

                            String SmallImgStr = SmallImageURL.replace(remove1,"");
                            SmallImageURL= BookUtility.imgConcatUrl+SmallImgStr;
                            System.out.println("Image url="+SmallImageURL);

                            String NormalImgStr = NormalImageURL.replace(remove1,"");
                            NormalImageURL= BookUtility.imgConcatUrl+NormalImgStr;
                            System.out.println("Image url="+NormalImageURL);

                            // "#.##" keeps at most two decimals and drops trailing zeros, so 4.50
                            // becomes "4.5" and 3.0 becomes "3". A non-numeric price makes
                            // parseFloat throw and sends the page to the catch block.
                            DecimalFormat removerupeesymbolformat = new DecimalFormat("#.##");
                            float usd_price = Float.parseFloat(USDeBookPrice);
                            String usdprice = removerupeesymbolformat.format(usd_price);

                            freeEbooks = new PurchasedEbooks("", BookKeyMasterId, KeyId, AndroidId, DeviceId, IpadId, BookId, BookTitle, NativeBookTitle, ThumbnailURL,
                                    SmallImageURL, NormalImageURL, TotalPages, eBookPageCount, eBookLink,  NativeAuthorName, NativePublicationName, PublicationName,
                                    INReBookPrice, usdprice, IsFreeDownload, NativeCategoryName,LanguageName, NativeLanguageName, CategoryName, AuthorName);

                            // The null check covers the case where the list reference was replaced
                            // with null, for example by getStoredData parsing an empty value.
                            if (arrayFreeEbooks == null)
                                arrayFreeEbooks = new ArrayList<PurchasedEbooks>();

                            arrayFreeEbooks.add(freeEbooks);

                        }

                        // A new adapter is built over the same growing list for every page. It
                        // reloads the downloaded ids from the database, and setAdapter resets the
                        // scroll, which is why the position is restored next.
                        adapterEbooks = new AdapterEbooks(ActivityPurchasedBooks.this, arrayFreeEbooks);

                        //Display on Grid.
                        GridView_PaidEbooks.setAdapter(adapterEbooks);

                        if (titlebook.equals("")) {//App Normal Mode
                            // Restores the position saved just before this page was requested, so
                            // the user stays where they were scrolling.
                            GridView_PaidEbooks.setSelection(myCurrentPosition);
                        } else {
                            GridView_PaidEbooks.setSelection(myCurrentPosition_search);
                            // Re-arms the search listener. For example, with pagenos 1 and
                            // previousTotal_search 0, the next onScroll with 10 items sets
                            // previousTotal_search to 10 and pagenos to 2.
                            loading_search = true;
                        }
                    } else {
                        // the search cleared the shown list before its request
                        if (adapterEbooks != null)
                            adapterEbooks.notifyDataSetChanged();
                        Toast.makeText(ActivityPurchasedBooks.this, "Result Not Found !", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e) {
                    // Parsing failures and network failures both end here, because a failed
                    // request leaves responseString empty.
                    customProgress.cancel();
                    e.printStackTrace();
                    // the page did not come: the next scroll near the end asks for it again
                    if (titlebook.equals("")) {
                        endlessScrollListner.loading = false;
                    } else {
                        loading_search = false;
                    }
                    toast.show("No Network Connection!", 2);
                }
            }
            customProgress.cancel();
        }
    }

    /**
     * Builds one grid cell per purchased book. Its constructor refreshes downLoadedBookIdList from
     * the database, so each rebind reflects books downloaded in the meantime.
     */
    @SuppressLint("ResourceAsColor")
    class AdapterEbooks extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        private ArrayList<PurchasedEbooks> arrayEbooks;

        private DisplayImageOptions options;
        private ImageLoader imageLoader;

        /**
         * The no-argument form only clears the shared id list and sets no context, list or
         * inflater.
         */
        public AdapterEbooks() {
            downLoadedBookIdList.clear();
        }

        public AdapterEbooks(Context context, ArrayList<PurchasedEbooks> arrayEbooks) {
            downLoadedBookIdList.clear();
            this.context = context;
            this.arrayEbooks = arrayEbooks;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Replaces the activity's downLoadedBookIdList reference, so the multi-choice check
            // uses the same ids this adapter marks as Downloaded.
            getMyBooks();

            // While an image loads, and when its URL is empty, default_book is shown. RGB_565
            // stores two bytes per pixel instead of the four of ARGB_8888.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_book)
                    .showImageForEmptyUri(R.drawable.default_book)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }



        @Override
        public int getCount() {
            // The count always follows the shared list, so clearing arrayFreeEbooks empties the
            // grid at the next notifyDataSetChanged.
            return arrayEbooks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0 and the adapter does not declare stable ids, so the grid
            // tracks checked rows by position.
            return 0;
        }

        /**
         * Loads the ids of downloaded books from the local database into the activity's list.
         */
        private void getMyBooks() {
            DataBaseHelper dbHelper = new DataBaseHelper(context);
            downLoadedBookIdList = dbHelper.getBoookIDList();
            Log.d("BookIDList",downLoadedBookIdList.toString());
        }


        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is ignored, so a recycled
            // row brings no old state, such as a Downloaded label, with it.
            final Holder holder = new Holder();
            convertView = inflater.inflate(R.layout.child_download_bookdemo, null);
            holder.txt_BookStatus = (TextView) convertView.findViewById(R.id.txt_BookStatus);
            holder.txt_BookName = (TextView) convertView.findViewById(R.id.txt_BookName);
            holder.txt_BookAuthorName = (TextView) convertView.findViewById(R.id.txt_Author);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.linearchild);
            holder.img_DownloadBook = (TextView) convertView.findViewById(R.id.buttonDownloads);
            holder.netimg_book = (ImageView) convertView.findViewById(R.id.imageView1);

            //  for languages,category.publications,pages,price
            holder.txt_Language= (TextView) convertView.findViewById(R.id.txt_Language);
            holder.txt_Category= (TextView) convertView.findViewById(R.id.txt_Category);
            holder.txt_Publication= (TextView) convertView.findViewById(R.id.txt_Publication);
            holder.txt_Pages= (TextView) convertView.findViewById(R.id.txt_Pages);
            holder.txt_Price= (TextView) convertView.findViewById(R.id.txt_Price);

            // The labels use the native-language names, and the title below uses the native title.
            // getBookTitle is only logged.
            holder.txt_Language.setText("Language :"+ arrayEbooks.get(position).getNativeLanguageName());
            holder.txt_Category.setText("Category :"+ arrayEbooks.get(position).getNativeCategoryName());
            holder.txt_Publication.setText("Publication :"+ arrayEbooks.get(position).getNativePublicationName());
            holder.txt_Pages.setText("Pages :"+ arrayEbooks.get(position).geteBookPageCount());
            // Shows both prices, for example "Price :₹ 199 / $ 2.5", where the USD figure was
            // already trimmed by "#.##" when parsed.
            holder.txt_Price.setText("Price :\u20B9 "+ arrayEbooks.get(position).getINReBookPrice()+" / $ "+ arrayEbooks.get(position).getUSDeBookPrice());

            final String imgurl=arrayEbooks.get(position).getNormalImageURL();
            holder.txt_BookName.setText(arrayEbooks.get(position).getNativeBookTitle());
            Log.d("BookName",arrayEbooks.get(position).getBookTitle());
            Log.d("BookNameNative",arrayEbooks.get(position).getNativeBookTitle());


            // The status text stays hidden when the book has no AndroidId or the AndroidId equals
            // this device's id. It is shown only when the book is tied to a different id.
            if (arrayEbooks.get(position).getAndroidId().equals("") || arrayEbooks.get(position).getAndroidId().equals(userDeviceId)){
                holder.txt_BookStatus.setVisibility(View.GONE);
            }else {
                holder.txt_BookStatus.setVisibility(View.VISIBLE);
            }

            System.out.println("paid book id"+arrayEbooks.get(position).getBookID());

            // A book already in the local database gets a green, disabled Downloaded label in
            // place of the download control.
            if (downLoadedBookIdList.contains(arrayEbooks.get(position).getBookID())) {
                holder.img_DownloadBook.setBackgroundColor(Color.TRANSPARENT);
                holder.img_DownloadBook.setTextColor(Color.parseColor("#5FB404"));
                holder.img_DownloadBook.setText("Downloaded");
                holder.img_DownloadBook.setEnabled(false);
                holder.img_DownloadBook.setGravity(Gravity.LEFT);

            }

            // With no author, the label is disabled, so the author-search listener set below does
            // not fire for it.
            if (arrayEbooks.get(position).getAuthorName().equals("")){
                holder.txt_BookAuthorName.setEnabled(false);
                holder.txt_BookAuthorName.setText("Authors :       -");

            }else {
                holder.txt_BookAuthorName.setText("Authors : "+arrayEbooks.get(position).getAuthorName());

            }


            // Tapping an author starts a search for that author from page 1. It resets both page
            // counters and both totals, clears the shared list and fetches in search mode.
            holder.txt_BookAuthorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchedittext.setText(arrayEbooks.get(position).getAuthorName());
                    // Records the normal-mode position before titlebook switches to search mode.
                    myCurrentPosition = GridView_PaidEbooks.getFirstVisiblePosition();
                    titlebook = searchedittext.getText().toString();
                    pagenos = 1;
                    previousTotal = 0;
                    pageno = 1;
                    previousTotal_search = 0;

                    if (arrayFreeEbooks == null)
                        arrayFreeEbooks = new ArrayList<PurchasedEbooks>();
                    else
                        arrayFreeEbooks.clear();
                    // the grid may lay out again before the new results come
                    notifyDataSetChanged();

                    new getDataTask().execute();
                }
            });

            // ImageLoader is a process-wide singleton. init is called for every row with a
            // configuration built from the adapter's context before the image is requested.
            ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(loaderConfig);
            imageLoader = ImageLoader.getInstance();

            // Requests the normal-size cover first; the listener acts only when that load fails.
            imageLoader.displayImage(imgurl, holder.netimg_book, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the thumbnail URL is tried with the same options. That second
                    // request has no listener, so nothing further is tried if it also fails.
                    String SmallImgStr1 = arrayEbooks.get(position).getThumbnailURL();

                    imageLoader.displayImage(SmallImgStr1, holder.netimg_book, options);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            holder.img_DownloadBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The decision uses the label text set above. A Downloaded row shows a toast
                    // and sets the shared isDownloadedstr marker in ActivityFreeEbooks.
                    if (holder.img_DownloadBook.getText().toString().equals("Downloaded")) {
                        toast.show("Already Downloaded!", 1);
                        ActivityFreeEbooks.isDownloadedstr = "downloaded";
                    } else {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){

                                    case DialogInterface.BUTTON_POSITIVE:

                                         // Here connectivity is checked before the
                                         // running-download flag, the reverse of the multi-select
                                         // path. In both orders nothing is queued unless both
                                         // checks pass.
                                         NetworkManager cd = new NetworkManager(context);
                                        if(cd.isConnectedToInternet()) {

                                           if (ActivityFreeEbooks.downloadingservicestarted==1){
                                               toast.show("Downloading is in process. Try after some time", 1);
                                               return;
                                           }

                                           // Clears the static queue and stores the grid position
                                           // in appSharedPref_1, as the multi-select path does,
                                           // before queuing this one book.
                                           BookObjForDownloadStatus.clear();
                                           int firstVisiblePosition = GridView_PaidEbooks.getFirstVisiblePosition();
                                           Log.d("OnBackPressed GridPos",""+firstVisiblePosition);

                                           SharedPreferences.Editor editor = appSharedPref_1.edit();
                                           editor.putInt("GridRecentPos", firstVisiblePosition);
                                           editor.commit();

                                            BookObjForDownloadStatus.add(arrayEbooks.get(position));
                                            // Starts a status check batch of exactly one book.
                                            new bookDownloadStatusTask(BookObjForDownloadStatus, loginname, loginpwd);

                                        }else {
                                            toast.show("No Network Connection!", 2);
                                        }

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        // The dialog uses the adapter's context, which is this activity because
                        // onPostExecute passes ActivityPurchasedBooks.this.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdapterEbooks.this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage("Are you sure you want to download this book?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }

                }
            });

            // Both typefaces are read from assets for every row; only the bold one is applied, to
            // the title.
            Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGoth.ttf");
            Typeface TFMBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/NewsGothicMTBold.ttf");

            holder.txt_BookName.setTypeface(TFMBold);

            return convertView;

        }
        /**
         * Created fresh in each getView and never stored on the view, so it only groups lookups
         * within one call.
         */
        public class Holder {
            TextView txt_BookName, img_DownloadBook, txt_BookStatus;
            LinearLayout childLayout;
            ImageView netimg_book;
            ProgressBar progressBar;
            TextView txt_BookAuthorName, txt_Language, txt_Category,txt_Pages, txt_Price, txt_Publication;
        }
    }



    /**
     * Starts true so the first onScroll in search mode counts the initial result page as growth.
     */
    private boolean loading_search = true;
    /**
     * A single listener instance is kept in a field so getDataTask's catch block can reset its
     * loading flag after a failed normal-mode page.
     */
    private final EndlessScrollListner endlessScrollListner = new EndlessScrollListner();
    int previousTotal = 0;
    int previousTotal_search  = 0;
    int pagenos = 1;
    /**
     * First visible position saved before a search-mode page is requested, and restored after it
     * arrives.
     */
    int myCurrentPosition_search = 0;

    /**
     * Loads the next page when the grid nears its end. The loading flag prevents a second request
     * for the same page. Normal and search mode keep separate flags, totals and page counters, and
     * titlebook decides which set applies.
     */
    private class EndlessScrollListner implements AbsListView.OnScrollListener {

        /**
         * Number of rows from the end at which the next page is requested.
         */
        private int visibleThreshold = 1;
        /**
         * true while a normal-mode request is pending or its rows have not yet been counted. The
         * catch block in getDataTask sets it back to false after a failure.
         */
        private boolean loading = true;

        public EndlessScrollListner() {
        }

        public EndlessScrollListner(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (titlebook.equals("")) {
                if (loading) {
                    // Growth past previousTotal means the requested page has arrived, so the next
                    // page number is prepared. For example, 10 items after 0 set previousTotal to
                    // 10 and pageno to 2. If a request adds no rows, loading stays true and no
                    // further page is requested.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        pageno = pageno + 1;
                    }

                }
                // Fires when the rows beyond the visible window are within the threshold. For
                // example, with 20 items, 6 visible and first visible 13: 20 - 6 = 14 and 13 + 1 =
                // 14, so a request is made.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    int currentpage = arrayFreeEbooks.size();
                    // The size of the whole accumulated list is compared with itemsperpage. A
                    // first page shorter than itemsperpage means there is nothing more to load.
                    if (currentpage < BookUtility.itemsperpage)
                        return;

                    myCurrentPosition = GridView_PaidEbooks.getFirstVisiblePosition();

                    new getDataTask().execute();
                    loading = true;
                }

            } else {

                if (loading_search) {
                    if (totalItemCount > previousTotal_search) {
                        loading_search = false;
                        previousTotal_search = totalItemCount;
                        pagenos = pagenos + 1;
                    }
                }

                // Search mode subtracts a fixed 4 instead of the visible count. For example, with
                // 12 items and first visible 7: 12 - 4 = 8 and 7 + 1 = 8, so a request is made.
                if (!loading_search && (totalItemCount - 4) <= (firstVisibleItem + visibleThreshold)) {
                    System.out.println("totalItemCount" + totalItemCount);
                    int currentpage = arrayFreeEbooks.size();
                    if (currentpage < BookUtility.itemsperpage)
                        return;

                    myCurrentPosition_search = GridView_PaidEbooks.getFirstVisiblePosition();
                    new getDataTask().execute();
                    loading_search = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

    }

    /**
     * Asks the server about each queued book's key, one request after another. Each request runs
     * in its own AsyncTask, and onPostExecute either starts the next request or finishes the
     * batch.
     */
    class bookDownloadStatusTask {

        Context context;
        String responseString = "";
        private String BookKeyId = "",DeviceId = "", BookId = "";
        int cnt=0;
        int position = 0;
        String strBookID="";
        /**
         * Both callers pass the activity's static BookObjForDownloadStatus, so this field refers
         * to that same list object.
         */
        ArrayList<PurchasedEbooks> BookObjForDownloadStatus = new ArrayList<>();

        private String userName, password;
        /**
         * Storing the credentials and the list and then starting the first request is the only
         * work done; callers keep no reference to the instance.
         */
        public bookDownloadStatusTask(ArrayList<PurchasedEbooks> BookObjForDownloadStatus , String userName, String password) {

            this.userName = userName;
            this.password = password;
            this.BookObjForDownloadStatus = BookObjForDownloadStatus;

            newDwenloadMethod();

        }

        public void newDwenloadMethod() {
            // cnt is the last index of the queue. With 3 books cnt is 2, and requests run for
            // positions 0, 1 and 2. With an empty queue cnt is -1, the single request fails while
            // reading position 0, and the chain ends.
            cnt = BookObjForDownloadStatus.size()-1;
            new bookDownloadStatusSsyncTask().execute();
        }


        private class bookDownloadStatusSsyncTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    String url = BookUtility.FreeBooksUrl;

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("User-Agent", "Mozilla/5.0");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("Action", "GET_DOWNLOAD_STATUS"));
                    nameValuePairs.add(new BasicNameValuePair("ActKey", BookUtility.ActKey));
                    nameValuePairs.add(new BasicNameValuePair("Username", userName));
                    nameValuePairs.add(new BasicNameValuePair("Password", password));
                    // The book's BookKeyMasterId is sent as BookKeyId, together with this device's
                    // id.
                    nameValuePairs.add(new BasicNameValuePair("BookKeyId", BookObjForDownloadStatus.get(position).getBookKeyMasterId()));
                    nameValuePairs.add(new BasicNameValuePair("DeviceId", userDeviceId));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    System.out.println("\nSending 'POST' request to URL : " + url);
                    System.out.println("Post parameters : " + httpPost.getEntity());
                    System.out.println("Response Code : " + httpResponse.getStatusLine().getStatusCode());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                    StringBuffer stringBuffer = new StringBuffer();
                    String inputLine = "";
                    while ((inputLine = reader.readLine()) != null) {
                        stringBuffer.append(inputLine);
                    }

                    responseString = stringBuffer.toString();
                    System.out.println("GET_DOWNLOAD_STATUS==="+responseString);

                    if (responseString == null) {
                        return null;
                    }

                } catch (Exception exception) {
                    // A failed request adds nothing to either result list, so that book is neither
                    // downloaded nor named in the refusal toast.
                    exception.printStackTrace();
                    return null;
                }


                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(responseString);
                    String status = jsonObj.getString("status");
                    String KeyStatus = jsonObj.getString("KeyStatus");
                    System.out.println("Device id==="+userDeviceId);
                    System.out.println("Keystatus===== "+KeyStatus);

                    // A book is queued for download only when status is "true" and KeyStatus is
                    // "1", "2" or "3". Any other combination reports the title as refused.
                    if (status.equals("true") && (KeyStatus.equals("1") || KeyStatus.equals("3") || KeyStatus.equals("2"))) {
                        multidownLoadedPaidBookIdList.add(BookObjForDownloadStatus.get(position));
                    } else {
                        BooksNotAllowedToDownload.add(BookObjForDownloadStatus.get(position).getBookTitle());
                    }
                } catch (Exception exception) {
                    // an answer that cannot be read is reported with the refused books
                    BooksNotAllowedToDownload.add(BookObjForDownloadStatus.get(position).getBookTitle());
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // A new dialog is created for each book, shown before its request and dismissed in
                // onPostExecute. Because it cannot be cancelled, the screen stays blocked for the
                // whole batch.
                pDialog = new ProgressDialog(ActivityPurchasedBooks.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                pDialog.setTitle("In progress...");
                pDialog.setMessage("Downloading please wait...                                      ");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setIcon(R.drawable.arrow_stop_down);
                pDialog.setCancelable(false);
                pDialog.show();

            }

            @Override
            protected void onPostExecute(Void result) {

                pDialog.dismiss();
                // position moves on only after the previous request has finished, so the requests
                // never overlap.
                position++;

                if (position<=cnt){
                    new bookDownloadStatusSsyncTask().execute();
                }else {

                    //Download Books from server

                    if (multidownLoadedPaidBookIdList.size()>0){
                        // The allowed books, the activity and the flag "1" are handed over;
                        // constructing the task is the only call made, and no reference is kept.
                        MultiBooksDownloadTask downloadingfrompaidbook = new MultiBooksDownloadTask(multidownLoadedPaidBookIdList,ActivityPurchasedBooks.this,"1");
                    }


                    if (BooksNotAllowedToDownload.size()>0){
                        // All refused titles appear in one toast, for example "[Title A, Title
                        // B]".
                        toast.show("Invalid credential for the book: " +Arrays.toString(BooksNotAllowedToDownload.toArray()), 1);
                    }

                    // Cleared so that the next batch reports only its own refusals.
                    BooksNotAllowedToDownload.clear();

                }
            }
        }
    }
}
