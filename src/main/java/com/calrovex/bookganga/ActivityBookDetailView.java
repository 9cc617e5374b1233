/*
 * Shows one book's details on a screen. onCreate reads a serialized FreeEbooks object from the
 * launching intent, binds the views in init, then fills the title, author and cover image from
 * that object. testRatings fills a ratings list with ten generated entries through
 * AdapterBookRatings. The download button reads and writes two static fields on
 * ActivityFreeEbooks, isDownloadedstr and downloadingservicestarted, so its behaviour depends on
 * state shared with that screen. An inner AsyncTask posts a form request to
 * BookUtility.FreeBooksUrl and, when the reply has a "true" status, appends rating rows and
 * rebuilds the adapter.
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calrovex.bookganga.adapter.AdapterBookRatings;
import com.calrovex.bookganga.pojo.BookRating;
import com.calrovex.bookganga.pojo.FreeEbooks;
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

public class ActivityBookDetailView extends AppCompatActivity {
    Button btn_Download;
    TextView tv_Title;
    TextView tv_orgPrice;
    TextView tv_newPrice;
    TextView tv_Author;
    NetworkImageView imageView;
    ListView listRating;
    CustomProgress customProgress;
    private CustomToast toast;
    /**
     * Stays null when the intent has no "FreeBook" extra, and onCreate then leaves the title,
     * author and image unset.
     */
    FreeEbooks bookObj=null;
    AdapterBookRatings ratingAdapter;
    /**
     * Backs the ratings list. testRatings creates it, and the background task appends to this same
     * list, so any rows it adds come after the ten generated ones.
     */
    ArrayList<BookRating> bookRatingArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, because findViewById returns null for views of a layout that has
        // not been set yet.
        setContentView(R.layout.activity_book_detail_view);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is styled through an HTML font tag so that it shows in white on the coloured
        // bar.
        getSupportActionBar().setTitle(Html
                .fromHtml("<font color='#FFFFFF'>Book Details</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE7D00")));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bg_icon1);
        getSupportActionBar().show();



        // A missing extra gives null, which passes the cast and is handled by the null check
        // below.
        bookObj=(FreeEbooks) getIntent().getSerializableExtra("FreeBook");
        // Binds every view field; each use of a view below depends on this having run.
        init();

       if(bookObj != null) {
              // setBookImage calls equals on the URL, so it expects a non-null value; an empty
              // string leaves the view without an image.
              setBookImage(bookObj.getThumbnailURL(), imageView);
              // Concatenating with "" makes setText receive the text "null" for a null title,
              // rather than null itself.
              tv_Title.setText("" + bookObj.getNativeBookTitle());
              tv_Author.setText("" + bookObj.getAuthorName());
       }
        // strike through the original price
        tv_orgPrice.setPaintFlags(tv_orgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        testRatings();

        // isDownloadedstr is a static string shared with ActivityFreeEbooks, and equals is called
        // on it, so it must be non-null when this screen opens.
        if(ActivityFreeEbooks.isDownloadedstr.equals("downloaded")){
            btn_Download.setText("Downloaded");
            btn_Download.setBackgroundResource(R.drawable.button_selector_green);

        }

        btn_Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on each tap rather than relying on the label set in onCreate.
                if(ActivityFreeEbooks.isDownloadedstr.equals("downloaded")){
                    toast.show("Already Downloaded!",1000);
                }else {

                    // Acts as a shared busy flag: while it is 1, further taps are refused with a
                    // message.
                    if(ActivityFreeEbooks.downloadingservicestarted == 1){
                        toast.show("Downloading is in process. Try after some time",1);
                    }else{
                        // The flag is set to 1 before the connectivity check. With no connection it
                        // is cleared again, so a tap after the connection returns is not refused.
                        ActivityFreeEbooks.downloadingservicestarted =1;
                        NetworkManager nwManager = new NetworkManager(ActivityBookDetailView.this);
                        if(!nwManager.isConnectedToInternet()){
                            ActivityFreeEbooks.downloadingservicestarted =0;
                            toast.show("No Network Connection!",2);
                        }
                    }
                }


            }
        });

    }

    /**
     * Creates the toast helper used by the download button and binds each view field to its id in
     * the layout.
     */
    private void init(){
        toast = new CustomToast(this);
        btn_Download=(Button)findViewById(R.id.abdv_btnDownloadNow);

        tv_orgPrice=(TextView)findViewById(R.id.abdv_tv_OrignalPrice);
        tv_newPrice=(TextView)findViewById(R.id.abdv_tv_NewPrice);

        listRating=(ListView)findViewById(R.id.abdv_ListRating);
        tv_Author=(TextView)findViewById(R.id.abdv_tv_Author);
        tv_Title=(TextView)findViewById(R.id.abdv_tv_Title);
        imageView=(NetworkImageView)findViewById(R.id.abdv_Image);
    }

    /**
     * Loads the cover through the shared Volley image loader, and NetworkImageView issues the
     * request itself. An empty URL is skipped, so no request is made for it.
     */
    private void setBookImage(String imgUrl,NetworkImageView bookImage){

        if(!imgUrl.equals("")){

            //use Volley Image Loading
            ImageLoader imageLoader = VolleySingelton.getInstance(this).getImageLoader();
            bookImage.setImageUrl(imgUrl, imageLoader);

        }
    }


    /**
     * Builds ten rows for i from 0 to 9. Each name appends i and then "1", so i = 2 gives "Sample
     * Reader 21" with id "BG2" and a rating of 3. Each call replaces both the list and the
     * adapter.
     */
    private void testRatings(){
        bookRatingArray=new ArrayList<BookRating>();
        for(int i=0;i<10;i++){
            BookRating obj=new BookRating();
            obj.setName("Sample Reader "+i+"1");
            obj.setDate("11 Apr, 2016");
            obj.setRatingCount(3);
            obj.setRatingID("BG"+i);


            bookRatingArray.add(obj);
        }

        ratingAdapter=new  AdapterBookRatings(this,bookRatingArray);
        listRating.setAdapter(ratingAdapter);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition comes right after finish so that the closing screen uses the
        // left slide animations instead of the default ones.
        finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }


    /**
     * Posts the form fields to BookUtility.FreeBooksUrl on a background thread and parses the JSON
     * reply on the UI thread in onPostExecute. responseString starts empty and keeps that value
     * when the request throws, because the catch only prints the stack trace.
     */
    private class getBookDataTask extends AsyncTask<Void,Void,Void>
    {

        String responseString="";

        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                String url= BookUtility.FreeBooksUrl;
                HttpClient httpClient=new DefaultHttpClient();
                HttpPost httpPost=new HttpPost(url);
                // add header

                httpPost.setHeader("User-Agent", "Mozilla/5.0");

                List<NameValuePair> urlParametersChkLogin = new ArrayList<NameValuePair>();
                urlParametersChkLogin.add(new BasicNameValuePair("Action", "GET_FREE_BOOKS"));
                urlParametersChkLogin.add(new BasicNameValuePair("ActKey", "YOUR_ACT_KEY"));
                urlParametersChkLogin.add(new BasicNameValuePair("PageNo",""));
                urlParametersChkLogin.add(new BasicNameValuePair("caller", ""));
                urlParametersChkLogin.add(new BasicNameValuePair("ItemperPage", String.valueOf(BookUtility.itemsperpage)));

                httpPost.setEntity(new UrlEncodedFormEntity(urlParametersChkLogin));

                HttpResponse response = httpClient.execute(httpPost);

                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + httpPost.getEntity());
                System.out.println("Response Code : " +
                        response.getStatusLine().getStatusCode());

                // Lines are joined without separators, which leaves the JSON meaning unchanged
                // because line breaks are only whitespace there.
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));

                StringBuffer result = new StringBuffer();
                String line = null;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }

                responseString=result.toString();


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            // The progress indicator is shown before the background request starts and is
            // cancelled at the end of onPostExecute.
            customProgress.show();
            super.onPreExecute();
        }

        protected void onPostExecute(Void result)
        {
            // responseString starts as "" and is only replaced by a toString result, so this check
            // passes. An empty or failed reply then makes new JSONObject throw, and the catch
            // below handles it.
            if(responseString!=null) {
                try {
                    JSONObject resObj = new JSONObject(responseString);
                    Log.d("~~~Response ", responseString);


                    // getString throws when "status" is missing. The catch then cancels the
                    // progress and the list keeps its current rows.
                    String res = resObj.getString("status");

                    if (res.equals("true")) {

                        JSONObject objData = resObj.getJSONObject("data");

                        JSONObject bookdataObj = objData.getJSONObject("bookdata");
                        JSONArray bookRatingsArray = objData.getJSONArray("bookRatings");

                        // getString throws if any of these keys is absent, so the whole reply is
                        // dropped by the catch. The author key contains a space and must match the
                        // reply exactly.
                        String BookId = bookdataObj.getString("BookID");
                        String BookTitle = bookdataObj.getString("BookTitle");
                        String NativeBookTitle = bookdataObj.getString("NativeBookTitle");
                        String ThumbName = bookdataObj.getString("ThumbnailURL");
                        String BookKeyID = bookdataObj.getString("KeyId");
                        String RowNumber = bookdataObj.getString("RowNum");
                        String AuthorName = bookdataObj.getString("Author Name");
                        // Removes every backslash before the name is appended to
                        // BookUtility.imgConcatUrl; for example "img\a.jpg" becomes "imga.jpg".
                        ThumbName = ThumbName.replace("\\", "");

                        String url = BookUtility.imgConcatUrl + ThumbName;
                        System.out.println("Image url=" + url);


                        if (bookRatingsArray != null) {


                            // Appends one empty BookRating per array element after the rows
                            // already in the list; the contents of the elements are not read.
                            for (int i = 0; i < bookRatingsArray.length(); i++) {

                                BookRating objBookRating = new BookRating();
                                objBookRating.setRatingID("");
                                objBookRating.setDate("");
                                objBookRating.setMsg("");
                                objBookRating.setName("");
                                objBookRating.setRatingCount(0);

                                bookRatingArray.add(objBookRating);

                            }

                        }

                        // The adapter is rebuilt over the same list so that the appended rows
                        // show.
                        if (bookRatingArray != null && bookRatingArray.size() > 0) {

                            ratingAdapter = new AdapterBookRatings(ActivityBookDetailView.this, bookRatingArray);
                            listRating.setAdapter(ratingAdapter);

                        }
                    }else {
                        toast.show("Result Not Found !",1);
                    }
                }
                catch (Exception e)
                {
                    customProgress.cancel();
                    e.printStackTrace();
                }
            }
            // Runs on every path, including after the catch has already cancelled the progress.
            customProgress.cancel();
        }
}


}
