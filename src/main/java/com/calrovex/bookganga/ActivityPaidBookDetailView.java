/*
 * Shows the details of one purchased ebook and its reader ratings. The book arrives as a
 * serializable intent extra; init() binds the views and must run before the book's thumbnail,
 * title and author are written into them. testRatings() creates bookRatingArray and binds the
 * list, and the inner task later appends to that same list. It then rebuilds the adapter. The
 * download button is driven only by two static fields of ActivityFreeEbooks. The task posts form
 * fields to BookUtility.FreeBooksUrl on a background thread, then parses the JSON reply on the UI
 * thread, wrapped in customProgress.
 */
package com.calrovex.bookganga;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calrovex.bookganga.adapter.AdapterBookRatings;
import com.calrovex.bookganga.pojo.BookRating;
import com.calrovex.bookganga.pojo.PurchasedEbooks;
import com.calrovex.bookganga.util.BookUtility;
import com.calrovex.bookganga.util.CustomProgress;
import com.calrovex.bookganga.util.CustomToast;
import com.calrovex.bookganga.util.NetworkManager;
import com.norvivia.calrovex.bookganga.VolleySingelton;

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
import org.json.JSONObject;

public class ActivityPaidBookDetailView extends AppCompatActivity {

    /**
     * View references, assigned only in init(); they are null until it has run.
     */
    TextView tv_Title,tv_Author,tv_orgPrice,tv_newPrice;
    NetworkImageView imageView;
    Button btn_Download;
    ListView listRating;
    AdapterBookRatings ratingAdapter;
    ArrayList<BookRating> bookRatingArray;
    /**
     * Stays null when the "FreeBook" extra is absent, and then the image, title and author are
     * left as laid out.
     */
    PurchasedEbooks bookObj=null;
    CustomProgress customProgress;
    private CustomToast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail_view);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Book Details</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bg_icon1);
        getSupportActionBar().show();
        bookObj= (PurchasedEbooks) getIntent().getSerializableExtra("FreeBook");
        init();
        if(bookObj!=null) {
            setBookImage(bookObj.getThumbnailURL(), imageView);
            tv_Title.setText("" + bookObj.getNativeBookTitle());
            tv_Author.setText("" + bookObj.getAuthorName());
        }
        // OR-ing the flag adds a strike-through while keeping whatever paint flags the view
        // already has.
        tv_orgPrice.setPaintFlags(tv_orgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // This must precede any run of getBookDataTask, which appends to the list created here
        // rather than creating its own.
        testRatings();
        // Calling equals on the static string needs it to be non-null by the time this screen
        // opens.
        if (ActivityFreeEbooks.isDownloadedstr.equals("downloaded")) {
            btn_Download.setText("Downloaded");
            btn_Download.setBackgroundResource(R.drawable.button_selector_green);
        }
        btn_Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: already downloaded, a download already under way (flag
                // equal to 1), then network availability.
                if (ActivityFreeEbooks.isDownloadedstr.equals("downloaded")) {
                    toast.show("Already Downloaded!", 1000);
                } else {
                    if (ActivityFreeEbooks.downloadingservicestarted == 1) {
                        toast.show("Downloading is in process. Try after some time", 1);
                    } else {
                        // A fresh NetworkManager on each click means connectivity is checked at
                        // click time, not when the screen opened.
                        NetworkManager networkManager = new NetworkManager(ActivityPaidBookDetailView.this);
                        if (networkManager.isConnectedToInternet()) {


                        } else {
                            toast.show("No Network Connection!", 2);
                        }
                    }
                }
            }
        });

    }

    private void init(){
        toast=new CustomToast(this);
        btn_Download= (Button) findViewById(R.id.abdv_btnDownloadNow);
        tv_orgPrice= (TextView) findViewById(R.id.abdv_tv_OrignalPrice);
        tv_newPrice= (TextView) findViewById(R.id.abdv_tv_NewPrice);
        listRating= (ListView) findViewById(R.id.abdv_ListRating);
        tv_Author= (TextView) findViewById(R.id.abdv_tv_Author);
        tv_Title= (TextView) findViewById(R.id.abdv_tv_Title);
        imageView= (NetworkImageView) findViewById(R.id.abdv_Image);
    }

    private void setBookImage(String imgURL,NetworkImageView imageView){
        // imgURL must not be null, because equals is called on it; an empty URL leaves the image
        // view untouched.
        if(!imgURL.equals("")) {
            // NetworkImageView fetches the image itself through the shared ImageLoader held by
            // VolleySingelton.
            imageView.setImageUrl(imgURL, VolleySingelton.getInstance(this).getImageLoader());

        }
    }

    // Fills the rating list with placeholder entries
    private void testRatings(){
        // A new list replaces any earlier one, so repeated calls never pile up entries.
        bookRatingArray = new ArrayList<BookRating>();
        for (int i=0;i<10;i++){
            BookRating bookRating = new BookRating();
            // This is string concatenation, not addition: i = 3 gives "Test Reader 31", and the
            // IDs run "BG0" to "BG9".
            bookRating.setName("Test Reader "+i+"1");
            bookRating.setDate("11 Apr, 2016");
            bookRating.setRatingCount(3);
            bookRating.setRatingID("BG"+i);
            bookRatingArray.add(bookRating);
        }

        ratingAdapter=new AdapterBookRatings(ActivityPaidBookDetailView.this,bookRatingArray);
        listRating.setAdapter(ratingAdapter);
    }

    /**
     * The network read and response building happen in doInBackground; JSON parsing and view
     * updates happen in onPostExecute, which runs on the UI thread.
     */
    private class getBookDataTask extends AsyncTask<Void,Void,Void> {
        /**
         * Starts as "" and stays "" if the request throws, so onPostExecute's parse fails, lands
         * in its catch block and still closes the progress.
         */
        String responseString = "";
        @Override
        protected Void doInBackground(Void... params) {
            try{
                String url = BookUtility.FreeBooksUrl;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("User-Agent", "Mozilla/5.0");
                List<NameValuePair> urlParameters = new ArrayList<>();
                urlParameters.add(new BasicNameValuePair("Action", "GET_FREE_BOOKS"));
                urlParameters.add(new BasicNameValuePair("ActKey", "BGProdW"));
                urlParameters.add(new BasicNameValuePair("PageNo",""));//PageNo
                urlParameters.add(new BasicNameValuePair("caller", ""));
                urlParameters.add(new BasicNameValuePair("ItemperPage",String.valueOf(BookUtility.itemsperpage)));//ItemperPage
                // UrlEncodedFormEntity sends the five pairs as an
                // application/x-www-form-urlencoded body.
                httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));
                HttpResponse response = httpClient.execute(httpPost);
                //print result
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + httpPost.getEntity());
                System.out.println("Response Code : " + response.getStatusLine().getStatusCode());
                // readLine strips line breaks, so the lines are joined into a single string; that
                // does not matter for JSON.
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                StringBuffer result = new StringBuffer();
                String line = "";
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
            // Runs on the UI thread before doInBackground starts, so the progress is visible for
            // the whole request.
            customProgress.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

             if (responseString!=null) {
                 try {
                     JSONObject jsonObject = new JSONObject(responseString);
                     Log.d("~~~Response ", responseString);
                     // The expected shape is
                     // {"status":"true","data":{"bookdata":{...},"bookRatings":[...]}}; any status
                     // other than the text "true" shows the not-found toast.
                     String status = jsonObject.getString("status");
                     if (status.equals("true")) {
                         JSONObject objData=jsonObject.getJSONObject("data");
                         JSONObject objBookData=objData.getJSONObject("bookdata");
                         // getJSONArray throws when the key is missing, which skips to the catch
                         // block instead of yielding null.
                         JSONArray array_bookRatinfData=objData.getJSONArray("bookRatings");

                         String BookID = objBookData.getString("BookID");
                         String BookTitle = objBookData.getString("BookTitle");
                         String NativeBookTitle = objBookData.getString("NativeBookTitle");
                         String ThumbnailURL = objBookData.getString("ThumbnailURL");
                         String KeyId = objBookData.getString("KeyId");
                         String RowNum = objBookData.getString("RowNum");
                         // The server key really contains a space.
                         String AuthorName = objBookData.getString("Author Name");

                         // This strips JSON-escaped slashes, e.g. "books\/a.jpg" becomes
                         // "books/a.jpg", before the image base URL is prepended.
                         ThumbnailURL = ThumbnailURL.replace("\\","");
                         String imageUrl = BookUtility.imgConcatUrl + ThumbnailURL;
                         System.out.println("Image url="+imageUrl);

                         if(array_bookRatinfData!=null){
                             // Appends one blank rating per array element to the existing list, so
                             // ten test entries plus three server ratings gives 13 rows.
                             for(int i=0;i<array_bookRatinfData.length();i++){
                                 BookRating bookRating = new BookRating();
                                 bookRating.setRatingID("");
                                 bookRating.setDate("");
                                 bookRating.setMsg("");
                                 bookRating.setName("");
                                 bookRating.setRatingCount(0);
                                 bookRatingArray.add(bookRating);
                             }
                         }
                         // The adapter is only rebuilt when there is something to show.
                         if (bookRatingArray!=null&&bookRatingArray.size()>0) {
                             ratingAdapter = new AdapterBookRatings(ActivityPaidBookDetailView.this, bookRatingArray);
                             listRating.setAdapter(ratingAdapter);
                         }

                     } else {
                         toast.show("Result Not Found !", 1);
                     }
                 }catch (Exception e){
                     customProgress.cancel();

                     e.printStackTrace();
                 }
             }
             // Reached on every path through onPostExecute, so the progress is always closed.
             customProgress.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish() so the slide-left animation replaces the default exit transition.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

}
