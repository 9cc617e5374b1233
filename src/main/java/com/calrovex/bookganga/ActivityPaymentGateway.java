/*
 * Hosts a hosted checkout page in a WebView and turns the page's result callback into a native
 * outcome. The checkout URL comes from the "CheckoutURL" intent extra. JavaScript and the
 * WebAppInterface bridge, named "Android", are set up before the page loads, so the page can call
 * appresponse. A "Success" message shows a dialog whose button clears the saved cart and returns
 * to ActivityAllPaidBooks. Any other non-null message shows a failure dialog whose button closes
 * this screen.
 */
package com.calrovex.bookganga;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class ActivityPaymentGateway extends AppCompatActivity {

    WebView webView_Payment;
    String CheckoutURL;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Payment Gateway");
        webView_Payment= (WebView) findViewById(R.id.webView_Payment);
        CheckoutURL=getIntent().getStringExtra("CheckoutURL");
        // The bridge and JavaScript must both be in place before loadUrl, or the first page could
        // not reach appresponse.
        webView_Payment.getSettings().setJavaScriptEnabled(true);
        webView_Payment.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView_Payment.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(ActivityPaymentGateway.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView_Payment.loadUrl(CheckoutURL);
    }

    /**
     * Kept as an inner class so the callback can reach runOnUiThread, finish and the activity's
     * preferences.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void appresponse(final String message, String Orderid) {
            // the page calls this on a background thread; dialogs are made on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null message shows no dialog at all.
                    if (message == null)
                        return;
                    if (message.equals("Success")) {
                        Dialog dialog = new Dialog(ActivityPaymentGateway.this);
                        //setting custom layout to dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.payment_success);
                        Button btnContinueShopping= (Button) dialog.findViewById(R.id.btn_ContinueShopping);

                        // Non-cancelable, so back presses and outside taps cannot dismiss it; the
                        // button is the only way out.
                        dialog.setCancelable(false);
                        dialog.show(); //for show dialog box
                        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences prefs = getSharedPreferences(ActivityAllPaidBooks.MY_PREFS_NAME, MODE_PRIVATE);
                                // commit() writes synchronously, so the cart is already cleared
                                // when ActivityAllPaidBooks reads the same preferences file.
                                prefs.edit().remove("CartItemList").commit();
                                Intent intent=new Intent(ActivityPaymentGateway.this,ActivityAllPaidBooks.class);
                                // If ActivityAllPaidBooks is already in the back stack, every
                                // activity above it, including this one, is finished.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                    } else {
                        Dialog dialog = new Dialog(ActivityPaymentGateway.this);
                        //setting custom layout to dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.payment_failed);
                        Button btnContinueShopping= (Button) dialog.findViewById(R.id.btn_ContinueShopping);
                        dialog.setCancelable(false);
                        dialog.show(); //for show dialog box
                        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });

                    }
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; it closes the page without
        // reporting any payment result.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
