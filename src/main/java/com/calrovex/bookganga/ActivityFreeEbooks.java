/*
 * Shows a paged grid of free eBooks that it fetches from a server by form POST, with title or
 * author search, endless scrolling, and single or multi-select downloading. onCreate calls init to
 * wire up the views, then starts a getDataTask. That task's onPostExecute parses the JSON reply,
 * adds the rows to arrayFreeEbooks and rebuilds AdapterEbooks over that same list.
 * EndlessScrollListner advances the page counters and starts further tasks as the grid nears its
 * end. titlebook picks the mode: empty means browsing, anything else means search, and each mode
 * keeps its own page number, previous total, loading flag and restore position. Downloads add
 * books to the static multidownLoadedBookIdList11 and pass it to MultiBooksDownloadTask, gated by
 * the static downloadingservicestarted flag.
 */
package com.calrovex.bookganga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.util.SparseBooleanArray;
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
import com.calrovex.bookganga.pojo.FreeEbooks;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.BooksUrl;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.MultiBooksDownloadTask;
import com.calrovex.bookganga.util.NetworkManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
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
import org.json.JSONObject;

public class ActivityFreeEbooks extends AppCompatActivity {

    // Declaring required variables
    GridView GridView_FreeEbooks ;
    FreeEbooks freeEbooks,objallpaid;
    AdapterEbooks adapterEbooks;
    /**
     * Holds every row fetched so far, across all pages of the current mode. The adapter keeps a
     * reference to this same list, so clearing it and calling notifyDataSetChanged empties the
     * grid. getStoredData can set it to null, which is why callers check for null before using it.
     */
    ArrayList<FreeEbooks> arrayFreeEbooks = new ArrayList<FreeEbooks>();
    CustomProgress customProgress;
    BooksUrl booksUrl;
    /**
     * Static queue shared with MultiBooksDownloadTask. Single downloads and confirmed
     * multi-selections are appended here, and nothing shown ever clears it.
     */
    public static ArrayList<FreeEbooks> multidownLoadedBookIdList11 = new ArrayList<FreeEbooks>();
    /**
     * Books checked in the current multi-select action mode. Books already downloaded are never
     * added, because they are unchecked at once.
     */
    ArrayList<FreeEbooks> multiselctedBooks = new ArrayList<FreeEbooks>();
    BookUtility bookUtility;
    public ArrayList<FreeEbooks> cartitemlist = new ArrayList<FreeEbooks>();
    /**
     * Book IDs already on the device, as loaded from DataBaseHelper. The adapter constructor and
     * onRestart replace this list. It drives both the "Downloaded" label and the check that
     * refuses to select a book twice.
     */
    List<String> downLoadedBookIdList = new ArrayList<String>();
    Vibrator vibe;

    static String MY_PREFS_NAME = "BookGangaPref";
    /**
     * myCurrentPosition is the first visible browse item, restored with setSelection after the
     * adapter is rebuilt. pageno is the browse page to request next; it is static, so onCreate
     * resets it to 1.
     */
    private int myCurrentPosition = 0;static int pageno = 1;
    /**
     * An empty titlebook means browse mode; otherwise it holds the search text, which is sent as
     * BookTitle. pagenos is the search-mode page number, kept apart from pageno.
     */
    String titlebook="";int pagenos=1;

    SharedPreferences appSharedPref;
    SharedPreferences loginSharedPreferences;
    SharedPreferences.Editor loginspeditor;
    AlertDialog alertDialog;

    EditText searchedittext;
    ImageView search_img, searchcancel_img;
    private CustomToast toast;

    public static String isDownloadedstr="";

    /**
     * Static flag: while it is 1, download confirmations are refused and onDestroyActionMode keeps
     * the selection. It is compared here but never set in this class.
     */
    public static int downloadingservicestarted = 0;

    /**
     * Item count the grid had when the last page landed, one per mode. The scroll listener moves
     * to the next page only when totalItemCount grows past this value.
     */
    int previousTotal = 0;
    int previousTotal_search = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar gets an orange background and a white, HTML-styled title.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Free eBooks</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().show();

        setContentView(R.layout.activity_free_ebooks);

        // Private preferences store. Here it holds the saved grid position "GridRecentPos" and,
        // for getStoredData and saveDataToSp, the JSON book list.
        appSharedPref = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        downLoadedBookIdList.clear();
        pageno = 1;
        // init has to run before the network check, because it creates toast, which the offline
        // branch uses, and finds GridView_FreeEbooks, which the code below configures.
        init();
        // When online, page 1 of browse mode is requested. When offline, a toast is shown and the
        // activity goes back to MainActivity_Nav and finishes, so it never shows an empty grid.
        if(new NetworkManager(ActivityFreeEbooks.this).isConnectedToInternet()){
            new getDataTask().execute();
        }else{
            toast.show("No Network Connection!", 2);
            startActivity(new Intent(ActivityFreeEbooks.this, MainActivity_Nav.class));
            ActivityFreeEbooks.this.finish();
        }


        // CHOICE_MODE_MULTIPLE_MODAL starts the action mode below when an item is long-pressed.
        GridView_FreeEbooks.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // This listener replaces the one set in init, because a GridView holds only one
        // MultiChoiceModeListener.
        GridView_FreeEbooks.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged (ActionMode mode,int position,long id,boolean checked){
                // Checking a book vibrates for 50 ms and adds it to multiselctedBooks, unless its
                // ID is already downloaded. In that case setItemChecked(position,false) re-enters
                // this callback with checked=false. The remove there does nothing, because the
                // book was never added.
                if (checked) {
                    vibe.vibrate(50);
                    FreeEbooks objcartitem = arrayFreeEbooks.get(position);
                    if (downLoadedBookIdList.contains(arrayFreeEbooks.get(position).getBookID()))
                    {
                        toast.show("Already downloaded", 1);
                        GridView_FreeEbooks.setItemChecked(position, false);
                    }
                    else
                    {
                        multiselctedBooks.add(objcartitem);
                    }

                }
                else {

                    FreeEbooks objcartitemremove = arrayFreeEbooks.get(position);
                    multiselctedBooks.remove(objcartitemremove);
                }
                // The title is built after the uncheck above, so a refused book is not counted.
                // Example: two valid picks plus one downloaded book show "2 selected".
                mode.setTitle(Html.fromHtml("<font color='#FFFFFF'> " + GridView_FreeEbooks.getCheckedItemCount() + " selected </font>"));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.multiselectmenu, menu);
                // Each new action mode starts with an empty selection.
                multiselctedBooks.clear();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode arg0) {
                // While a download is running, the selection is kept after the action mode closes.
                // Otherwise it is dropped.
                if (downloadingservicestarted!=1)
                {
                    multiselctedBooks.clear();
                }

            }

            @Override
            public boolean onActionItemClicked(final ActionMode arg0, MenuItem arg1) {
                switch (arg1.getItemId()) {
                    case R.id.download:

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // A second batch is refused while
                                        // downloadingservicestarted is 1. No books are queued in
                                        // that case.
                                        if (downloadingservicestarted==1)
                                        {
                                            toast.show("Downloading is in process. Try after some time",1);
                                        }
                                        else {
                                            //take backup of current grid view
                                            int myCurrentPos = GridView_FreeEbooks.getFirstVisiblePosition();
                                            // The first visible position is saved under
                                            // "GridRecentPos" before any download is queued.
                                            // commit writes it synchronously.
                                            Log.d("OnBackPressed GridPos",""+myCurrentPos);
                                            SharedPreferences.Editor editor = appSharedPref.edit();
                                            editor.putInt("GridRecentPos", myCurrentPos);
                                            editor.commit();
                                            if (new NetworkManager(ActivityFreeEbooks.this).isConnectedToInternet()) {
                                                // Every selected book is appended to the shared
                                                // static queue, and the whole queue is then handed
                                                // to MultiBooksDownloadTask. Without a network
                                                // connection nothing is queued.
                                                for (FreeEbooks selectedBook : multiselctedBooks) {
                                                    multidownLoadedBookIdList11.add(selectedBook);
                                                }
                                                new MultiBooksDownloadTask(multidownLoadedBookIdList11, ActivityFreeEbooks.this);
                                            } else {
                                                toast.show("No Network Connection!", 2);
                                            }

                                        }
                                        break;


                                    case DialogInterface.BUTTON_NEGATIVE:

                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFreeEbooks.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage("Are you sure you want to download this book?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // The buttons exist only after show(), so they are styled here. BUTTON1
                        // and BUTTON2 are the older names for the positive and negative buttons.
                        final Button okBT = alertDialog.getButton(DialogInterface.BUTTON1);
                        okBT.setTextColor(Color.parseColor("#ff941a"));

                        final Button cancelBT = alertDialog.getButton(DialogInterface.BUTTON2);
                        cancelBT.setTextColor(Color.parseColor("#ff941a"));

                        return true;
                    default:
                        break;
                }
                return false;
            }

        });
        // Installs the paging listener that drives every request after the first one.
        GridView_FreeEbooks.setOnScrollListener(endlessScrollListner);

    }
    @Override
    protected void onResume () {
        super.onResume();
    }


    /**
     * Finds the search views and the grid, creates toast and customProgress, and wires the search,
     * cancel and multi-select listeners.
     */
    private void init() {

        searchedittext = (EditText) findViewById(R.id.FreeBookSearchText);
        search_img = (ImageView) findViewById(R.id.btsearch);
        searchcancel_img = (ImageView) findViewById(R.id.btcancel);

        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty query does nothing. The current list and counters stay as they are.
                if(searchedittext.getText().toString().equals("")){

                }else{
                    InputMethodManager inputMethodManager = (InputMethodManager) ActivityFreeEbooks.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(search_img.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new search restarts search paging at page 1 with zero previous totals and
                    // positions. Old rows are then cleared and the grid notified, so the grid
                    // never shows stale rows while the request runs.
                    pagenos=1;                       previousTotal = 0;
                    previousTotal_search = 0;                        myCurrentPosition = 0;

                    myCurrentPosition_search = 0;
                    titlebook = searchedittext.getText().toString();
                    if (arrayFreeEbooks == null) {
                        arrayFreeEbooks = new ArrayList<FreeEbooks>();
                    } else {
                        arrayFreeEbooks.clear();
                        // the grid may lay out again before the new results come
                        if (adapterEbooks != null) {
                            adapterEbooks.notifyDataSetChanged();
                        }
                    }
                    new getDataTask().execute();
                }

            }
        });

        searchcancel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling search resets the fields and then restarts this activity with a fresh
                // intent before finishing. onCreate in the new instance starts browsing again from
                // page 1.
                searchedittext.setText("");
                titlebook = "";
                arrayFreeEbooks.clear();
                pageno=1;
                previousTotal = 0;                        myCurrentPosition = 0;
                myCurrentPosition_search = 0;
                titlebook = searchedittext.getText().toString();
                if (arrayFreeEbooks == null) {
                    arrayFreeEbooks = new ArrayList<FreeEbooks>();
                } else {
                    arrayFreeEbooks.clear();
                }
                Intent i = new Intent(ActivityFreeEbooks.this, ActivityFreeEbooks.class);
                ActivityFreeEbooks.this.startActivity(i);
                ActivityFreeEbooks.this.finish();
            }
        });
        toast = new CustomToast(ActivityFreeEbooks.this);
        customProgress = new CustomProgress(ActivityFreeEbooks.this);
        GridView_FreeEbooks = (GridView) findViewById(R.id.list_PurchasedEbooks);

        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        GridView_FreeEbooks.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged (ActionMode mode,int position,long id,boolean checked){
                if (checked) {
                    vibe.vibrate(50);
                    FreeEbooks objcartitem = arrayFreeEbooks.get(position);
                    if (downLoadedBookIdList.contains(arrayFreeEbooks.get(position).getBookID()))
                    {
                        toast.show("Already downloaded", 1);
                        GridView_FreeEbooks.setItemChecked(position, false);
                    }
                    else
                    {
                        multiselctedBooks.add(objcartitem);
                    }

                }
                else {

                    FreeEbooks objcartitemremove = arrayFreeEbooks.get(position);
                    multiselctedBooks.remove(objcartitemremove);
                }
                mode.setTitle(GridView_FreeEbooks.getCheckedItemCount() + " Selected");
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.multiselectmenu, menu);
                multiselctedBooks.clear();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode arg0) {
                if (downloadingservicestarted!=1)
                {
                    multiselctedBooks.clear();
                }

            }

            @Override
            public boolean onActionItemClicked(final ActionMode arg0, MenuItem arg1) {
                switch (arg1.getItemId()) {
                    case R.id.download:

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        break;


                                    case DialogInterface.BUTTON_NEGATIVE:

                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFreeEbooks.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage("Are you sure you want to download this book?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        final Button okBT = alertDialog.getButton(DialogInterface.BUTTON1);
                        okBT.setTextColor(Color.parseColor("#ff941a"));

                        final Button cancelBT = alertDialog.getButton(DialogInterface.BUTTON2);
                        cancelBT.setTextColor(Color.parseColor("#ff941a"));
                        return true;
                    default:
                        break;
                }
                return false;
            }

        });
    }


    /**
     * Fetches one page in the background and merges it into the grid on the UI thread. The browse
     * and search modes share this single task.
     */
    private class getDataTask extends AsyncTask<Void, Void, Void> {

        String responseString = "";

        public getDataTask() {
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {

                String url_online = BookUtility.FreeBooksUrl;
                HttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url_online);
                // add header
                httpPost.setHeader("User-Agent", "Mozilla/5.0");
                List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

                // Form fields sent with every request. Only PageNo and BookTitle differ between
                // the two modes.
                urlParameters.add(new BasicNameValuePair("Action", "GET_FREE_BOOKS"));
                urlParameters.add(new BasicNameValuePair("ActKey", "BG007-3"));

                // Browse mode sends pageno with an empty BookTitle. Search mode sends pagenos with
                // the search text.
                if(titlebook.equals("")){
                    urlParameters.add(new BasicNameValuePair("PageNo", String.valueOf(pageno)));
                    urlParameters.add(new BasicNameValuePair("caller", ""));
                    urlParameters.add(new BasicNameValuePair("ItemperPage", String.valueOf(BookUtility.itemsperpage)));
                    urlParameters.add(new BasicNameValuePair("BookTitle", titlebook));
                }else{
                    urlParameters.add(new BasicNameValuePair("PageNo", String.valueOf(pagenos)));
                    urlParameters.add(new BasicNameValuePair("ItemperPage", String.valueOf(BookUtility.itemsperpage)));
                    urlParameters.add(new BasicNameValuePair("caller", ""));
                    urlParameters.add(new BasicNameValuePair("BookTitle", titlebook));

                }

                httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));
                HttpResponse response = client.execute(httpPost);
                System.out.println("\nSending 'POST' request to URL : " + url_online);
                System.out.println("Post parameters : " + httpPost.getEntity());
                System.out.println("Response Code : " +response.getStatusLine().getStatusCode());

                // The body is read line by line and joined without newlines, which still leaves
                // valid JSON. If the request throws, responseString stays empty.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer result_online = new StringBuffer();

                String line = "";
                while ((line = reader.readLine()) != null) {
                    result_online.append(line);
                }
                responseString = result_online.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPreExecute () {
            customProgress.shownoncancelable();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void result) {
            if (responseString != null) {
                try {
                    // An empty or non-JSON body, as left by a failed request, throws here. The
                    // catch then leaves the list as it was, closes the progress dialog, says so
                    // and re-arms the scroll listener.
                    JSONObject json = new JSONObject(responseString);
                    // Only a status of "true" adds rows. Any other status adds nothing, so the
                    // loading flag the scroll listener set stays true, the total never grows past
                    // the previous total, and paging stops in that mode.
                    if (json.getString("status").equals("true")) {
                        JSONObject dataobj = json.getJSONObject("dtData");
                        JSONArray jaray = dataobj.getJSONArray("dtBooks");
                        // If the reply holds more rows than a page, exactly one row is dropped
                        // from the end. Example: with 10 items per page, 11 rows add 10, and 12
                        // rows would add 11.
                        int limitarray = jaray.length();
                        if(limitarray>BookUtility.itemsperpage){
                            limitarray = limitarray - 1;
                        }
                        for (int i = 0; i < limitarray; i++) {
                            JSONObject obj = jaray.getJSONObject(i);
                            String RowNum = obj.getString("RowNum");
                            String BookId = obj.getString("BookId");
                            String BookTitle = obj.getString("BookTitle");
                            String NativeBookTitle = obj.getString("NativeBookTitle");
                            String ThumbnailURL = obj.getString("ThumbnailURL");
                            String NormalImageURL = obj.getString("NormalImageURL");
                            String SmallImageURL = obj.getString("SmallImageURL");
                            String NativeAuthorName = obj.getString("NativeAuthorName");
                            String NativePublicationName = obj.getString("NativePublicationName");
                            String PublicationName = obj.getString("PublicationName");
                            String eBookPageCount = obj.getString("eBookPageCount");
                            String INReBookPrice = obj.getString("INReBookPrice");
                            String USDeBookPrice = obj.getString("USDeBookPrice");
                            String IsFreeDownload = obj.getString("IsFreeDownload");
                            String NativeCategoryName = obj.getString("NativeCategoryName");
                            String LanguageName = obj.getString("LanguageName");
                            String NativeLanguageName = obj.getString("NativeLanguageName");
                            String CategoryName = obj.getString("CategoryName");
                            String AuthorName = obj.getString("AuthorName");

                            // Any backslash characters are stripped from each image path, and the
                            // path is then prefixed with BookUtility.imgConcatUrl to form a full
                            // URL.
                            String ThumbnailURL_id =  ThumbnailURL.replace("\\", "");
                            ThumbnailURL = BookUtility.imgConcatUrl + ThumbnailURL_id;
                            System.out.println("Image url=" + ThumbnailURL);

                            String SmallImageURL_id =  SmallImageURL.replace("\\", "");
                            SmallImageURL = BookUtility.imgConcatUrl + SmallImageURL_id;

                            String NormalImageURL_id =  NormalImageURL.replace("\\", "");
                            NormalImageURL = BookUtility.imgConcatUrl + NormalImageURL_id;

                            System.out.println("Image url=" + ThumbnailURL);
                            System.out.println("Image url=" + SmallImageURL);
                            System.out.println("Image url=" + NormalImageURL);

                            freeEbooks = new FreeEbooks(RowNum,BookId,BookTitle,NativeBookTitle,ThumbnailURL,SmallImageURL,NormalImageURL,NativeAuthorName,
                                    NativePublicationName,PublicationName,eBookPageCount,INReBookPrice,USDeBookPrice,IsFreeDownload,NativeCategoryName,
                                    LanguageName,NativeLanguageName,CategoryName,AuthorName);

                            if (arrayFreeEbooks == null) {
                                arrayFreeEbooks = new ArrayList<FreeEbooks>();
                            }
                            arrayFreeEbooks.add(freeEbooks);
                        }
                        // A new adapter is built over the whole accumulated list each time, which
                        // resets the scroll. setSelection then restores the position that was
                        // saved when the request was made.
                        adapterEbooks = new AdapterEbooks(ActivityFreeEbooks.this,arrayFreeEbooks);
                        GridView_FreeEbooks.setAdapter(adapterEbooks);
                        if(titlebook.equals("")){
                            GridView_FreeEbooks.setSelection(myCurrentPosition);
                        }else{
                            GridView_FreeEbooks.setSelection(myCurrentPosition_search);
                            // Re-arms the search loading flag, so the next onScroll counts the
                            // grown total and moves pagenos on.
                            loading_search = true;
                        }

                    }else{
                        // the search cleared the shown list before its request
                        if (adapterEbooks != null) {
                            adapterEbooks.notifyDataSetChanged();
                        }
                        Toast.makeText(ActivityFreeEbooks.this,"Result Not Found !",Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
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
            // Closes the progress dialog on every path, including an empty reply.
            customProgress.cancel();
        }
    }

    /**
     * Replaces arrayFreeEbooks with the list decoded by Gson from "AllPaidBookData". It returns
     * true only for a non-null, non-empty list. A parse exception is caught, and the method then
     * returns false.
     */
    private boolean getStoredData() {
        boolean ret = false;
        try {
            Gson gson = new Gson();
            String json = appSharedPref.getString("AllPaidBookData", "");
            System.out.println("booklist="+json);
            Type listType = new TypeToken<ArrayList<FreeEbooks>>(){}.getType();
            arrayFreeEbooks = gson.fromJson(json, listType);
            if(arrayFreeEbooks!=null && arrayFreeEbooks.size()>0){
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret ;
    }

    /**
     * Serializes the current arrayFreeEbooks with Gson and writes it under "AllPaidBookData", the
     * key getStoredData reads.
     */
    private void saveDataToSp() {
        Gson gson = new Gson();
        String json = gson.toJson(arrayFreeEbooks);
        SharedPreferences.Editor editor = appSharedPref.edit();
        editor.putString("AllPaidBookData", json);
        editor.commit();
    }

    /**
     * Grid adapter over the outer activity's list. It reads the outer downLoadedBookIdList,
     * searchedittext and paging fields directly.
     */
    @SuppressLint("ResourceAsColor")
    class AdapterEbooks extends BaseAdapter
    {
        Context context;
        private LayoutInflater inflater = null;
        List<FreeEbooks> selectedbooklist;
        private List<FreeEbooks> searchList;

        private ArrayList<FreeEbooks> arrayEbooks;
        private SparseBooleanArray mSelectedItemsIds;
        private DisplayImageOptions options;
        private ImageLoader imageLoader;
        View rowview;

        /**
         * Loads the downloaded IDs first, so getView can mark those books. arrayEbooks is the
         * caller's list itself, not a copy. The image options show default_book while loading or
         * when the URL is empty, error_icon on failure, and cache in memory and on disk.
         */
        public AdapterEbooks(Context context, ArrayList<FreeEbooks> arrayList) {
            this.context = context;
            this.arrayEbooks = arrayList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            getMyBooks();

            this.searchList = new ArrayList<FreeEbooks>();
            this.searchList.addAll(arrayList);

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_book)
                    .showImageForEmptyUri(R.drawable.default_book)
                    .showImageOnFail(R.drawable.error_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return arrayEbooks.size();
        }
        /**
         * Replaces the outer downLoadedBookIdList with the IDs stored in DataBaseHelper.
         */
        public void getMyBooks() {
            DataBaseHelper dbHelper= new DataBaseHelper(context);
            downLoadedBookIdList = dbHelper.getBoookIDList();

            Log.d("BookIDList",downLoadedBookIdList.toString());
        }
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public class Holder
        {
            ImageView netimg_book;
            TextView img_DownloadBook;
            TextView txt_BookName,txt_BookAuthorName,txt_BookStatus;
            ProgressBar progressBar;
            LinearLayout childLayout;
            TextView txt_Language,txt_Category,txt_Publication,txt_Pages,txt_Price;
        }
        /**
         * Inflates a new row on every call, ignoring convertView, and fills it from the book at
         * position.
         */
        @SuppressLint("ViewHolder") public View getView(final int position, View convertView, ViewGroup parent){
            final Holder holder = new Holder();
            rowview = convertView;
            rowview = inflater.inflate(R.layout.child_download_bookdemo, null);
            holder.txt_BookStatus = (TextView) rowview.findViewById(R.id.txt_BookStatus);
            holder.txt_BookName = (TextView) rowview.findViewById(R.id.txt_BookName);
            holder.txt_BookAuthorName = (TextView) rowview.findViewById(R.id.txt_Author);
            holder.childLayout = (LinearLayout) rowview.findViewById(R.id.linearchild);
            holder.img_DownloadBook = (TextView) rowview.findViewById(R.id.buttonDownloads);
            holder.netimg_book = (ImageView) rowview.findViewById(R.id.imageView1);
            holder.txt_Language = (TextView) rowview.findViewById(R.id.txt_Language);
            holder.txt_Category = (TextView) rowview.findViewById(R.id.txt_Category);
            holder.txt_Publication = (TextView) rowview.findViewById(R.id.txt_Publication);
            holder.txt_Pages = (TextView) rowview.findViewById(R.id.txt_Pages);
            holder.txt_Price = (TextView) rowview.findViewById(R.id.txt_Price);

            holder.txt_Language.setText("Language : "+arrayEbooks.get(position).getNativeLanguageName());
            holder.txt_Category.setText("Category : "+arrayEbooks.get(position).getNativeCategoryName());
            holder.txt_Publication.setText("Publication : "+arrayEbooks.get(position).getNativePublicationName());
            holder.txt_Pages.setText("Pages : "+arrayEbooks.get(position).geteBookPageCount());
            // The price line shows the rupee price, then the dollar price, e.g. "Price : ₹ 0 / $
            // 0".
            holder.txt_Price.setText("Price : "+"\u20B9"+" "+arrayEbooks.get(position).getINReBookPrice() + " / $ " + arrayEbooks.get(position).getUSDeBookPrice());

            holder.progressBar = (ProgressBar) rowview.findViewById(R.id.ProgressBar);
            final String imagestr = arrayEbooks.get(position).getNormalImageURL();
            holder.txt_BookName.setText(arrayEbooks.get(position).getNativeBookTitle());
            Log.d("BookName",arrayEbooks.get(position).getBookTitle());
            Log.d("BookNameNative",arrayEbooks.get(position).getNativeBookTitle());
            holder.txt_BookStatus.setVisibility(View.GONE);
            // Downloaded books get a green, bold, left-aligned "Downloaded" label, and their
            // download control is disabled.
            if (downLoadedBookIdList.contains(arrayEbooks.get(position).getBookID()))
            {
                Log.d("Found Downloaded--",arrayEbooks.get(position).getNativeBookTitle());
                holder.img_DownloadBook.setBackgroundColor(Color.TRANSPARENT);
                holder.img_DownloadBook.setTextColor(Color.parseColor("#5FB404"));
                holder.img_DownloadBook.setText("Downloaded");
                holder.img_DownloadBook.setTypeface(null, Typeface.BOLD);
                holder.img_DownloadBook.setEnabled(false);
                holder.img_DownloadBook.setGravity(Gravity.LEFT);
            }

            // An empty author shows a dash, and the label is disabled, so it does not start an
            // author search.
            if (arrayEbooks.get(position).getAuthorName().equals("")) {
                holder.txt_BookAuthorName.setEnabled(false);
                holder.txt_BookAuthorName.setText("Authors : "+"      -");
            }else{
                holder.txt_BookAuthorName.setText("Authors : "+arrayEbooks.get(position).getAuthorName());
            }

            // Tapping an author runs a search for that name. The author text goes into the search
            // box and into titlebook, both page counters and previous totals reset, the list is
            // cleared, and page 1 is fetched.
            holder.txt_BookAuthorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchedittext.setText(arrayEbooks.get(position).getAuthorName());
                    myCurrentPosition = GridView_FreeEbooks.getFirstVisiblePosition();
                    titlebook = searchedittext.getText().toString();
                    pagenos = 1;
                    previousTotal = 0;
                    pageno=1;
                    previousTotal_search = 0;
                    if (arrayFreeEbooks == null) {
                        arrayFreeEbooks = new ArrayList<FreeEbooks>();
                    } else {
                        arrayFreeEbooks.clear();
                        // the grid may lay out again before the new results come
                        notifyDataSetChanged();
                    }
                    new getDataTask().execute();
                }
            });

            // The shared ImageLoader singleton is set up here before use, and then loads the
            // normal-size cover into the row.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
            imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imagestr, holder.netimg_book, options);

            // Single download: after confirmation, the same checks run as for multi-select. The
            // position is saved, the book is appended to the static queue, and the queue is passed
            // to MultiBooksDownloadTask.
            holder.img_DownloadBook.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)

                {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (downloadingservicestarted==1)
                                    {
                                        toast.show("Downloading is in process. Try after some time",1);
                                    }
                                    else {
                                        //take backup of current grid view
                                        int myCurrentPos = GridView_FreeEbooks.getFirstVisiblePosition();
                                        Log.d("OnBackPressed GridPos",""+myCurrentPos);
                                        SharedPreferences.Editor editor = appSharedPref.edit();
                                        editor.putInt("GridRecentPos", myCurrentPos);
                                        editor.commit();
                                        if (new NetworkManager(ActivityFreeEbooks.this).isConnectedToInternet()) {


                                            multidownLoadedBookIdList11.add(arrayEbooks.get(position));
                                            new MultiBooksDownloadTask(multidownLoadedBookIdList11, ActivityFreeEbooks.this);
                                        } else {
                                            toast.show("No Network Connection!", 2);
                                        }

                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setMessage("Are you sure you want to download this book?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });


            // Both fonts are loaded from assets on each call. Only the bold one is applied, to the
            // book title.
            Typeface custom_font = Typeface.createFromAsset(context.getApplicationContext().getAssets(),  "fonts/NewsGoth.ttf");

            Typeface custom_hindi_font = Typeface.createFromAsset(context.getApplicationContext().getAssets(),  "fonts/NewsGothicMTBold.ttf");

            holder.txt_BookName.setTypeface(custom_hindi_font);

            return rowview;

        }

    }

    // Applying Pagination
    int myCurrentPosition_search = 0;private boolean loading_search = true;
    /**
     * A single instance is kept, so onPostExecute can reset its loading flag after a failed
     * request.
     */
    private final EndlessScrollListner endlessScrollListner = new EndlessScrollListner();
    private class EndlessScrollListner implements AbsListView.OnScrollListener
    {
        /**
         * Rows beyond the last visible one that still count as "near the end".
         */
        private int visibleThreshold = 1;
        /**
         * When true, the listener is waiting for a page. It starts true so that the first page's
         * arrival is counted.
         */
        private boolean loading = true;

        public EndlessScrollListner() {
        }

        public EndlessScrollListner(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {


            // Two phases per mode. First, once the item total grows past the previous total, the
            // page counter goes up and loading becomes false. Second, near the end of the grid,
            // the next page is requested.
            if (titlebook.equals("")){
                if (loading) {
                    int currentpreviousTotal = previousTotal;
                    System.out.println("total itemcount= "+totalItemCount+" previtemcount="+currentpreviousTotal);
                    // Example: the first page of 10 lands, the total goes from 0 to 10,
                    // previousTotal becomes 10, and pageno becomes 2, ready for the next request.
                    if (totalItemCount > currentpreviousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        pageno = pageno + 1;
                        System.out.println("loading" + pageno);
                    }
                }

                // With 20 items, (20 - 2) <= firstVisibleItem + 1 first holds at firstVisibleItem
                // 17. The search branch below uses 4 instead of 2, so it fires at 15.
                if (!loading && ((totalItemCount - 2) <= (firstVisibleItem + visibleThreshold))) {
                    // A list holding fewer rows than one page means the first page was short. No
                    // further pages are asked for then.
                    if (arrayFreeEbooks.size() < BookUtility.itemsperpage) {

                        return;

                    }
                    // The position is saved before fetching, so onPostExecute can scroll back to
                    // it after rebuilding the adapter.
                    myCurrentPosition = GridView_FreeEbooks.getFirstVisiblePosition();

                    new getDataTask().execute();
                    // Setting loading again blocks further requests until the page lands and the
                    // total grows.
                    loading = true;
                }
            }else{
                if (loading_search) {
                    int currentpreviousTotal = previousTotal_search;
                    if (totalItemCount > currentpreviousTotal) {
                        loading_search = false;
                        previousTotal_search = totalItemCount;
                        pagenos = pagenos + 1;
                    }
                }

                // Same two-phase rule as browse mode, using pagenos, previousTotal_search and
                // loading_search.
                if (!loading_search && ((totalItemCount - 4) <= (firstVisibleItem + visibleThreshold))) {
                    System.out.println("totalItemCount"+totalItemCount);
                    if (arrayFreeEbooks.size() < BookUtility.itemsperpage) {

                        return;

                    }
                    myCurrentPosition_search = GridView_FreeEbooks.getFirstVisiblePosition();
                    new getDataTask().execute();
                    loading_search = true;
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

    }

    // Onbackpressed
    @Override
    public void onBackPressed()
    {
        // Saves the first visible position under "GridRecentPos", then returns to MainActivity_Nav
        // and finishes. The left-slide animation is set after finish so that it applies to this
        // exit.
        myCurrentPosition = GridView_FreeEbooks.getFirstVisiblePosition();
        SharedPreferences.Editor editor = appSharedPref.edit();
        editor.putInt("GridRecentPos", myCurrentPosition);
        editor.commit();
        startActivity(new Intent (ActivityFreeEbooks.this,MainActivity_Nav.class));
        ActivityFreeEbooks.this.finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }


    private boolean validuser = false;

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


            // The home button clears the stack above MainActivity_Nav and saves the grid position
            // the same way as back does.
            case android.R.id.home:
                Intent intent = new Intent(ActivityFreeEbooks.this, MainActivity_Nav.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                int myCurrentPos = GridView_FreeEbooks.getFirstVisiblePosition();
                Log.d("OnBackPressed GridPos",""+myCurrentPos);
                SharedPreferences.Editor editor = appSharedPref.edit();
                editor.putInt("GridRecentPos", myCurrentPos);
                editor.commit();
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                return true;

            // The search item only records the current browse position.
            case R.id.search:
                myCurrentPosition = GridView_FreeEbooks.getFirstVisiblePosition();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the downloaded IDs when the user returns, so books fetched in the meantime are
        // refused in multi-select. The next getView call also marks them as downloaded.
        downLoadedBookIdList = new DataBaseHelper(ActivityFreeEbooks.this).getBoookIDList();
    }

}
