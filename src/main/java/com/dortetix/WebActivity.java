/*
 * Shows the page given by the intent extra "url" in a WebView while keeping the screen on, and
 * closes itself when the back image button is tapped.
 */
package com.dortetix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dortetix.parking.R;

public class WebActivity extends Activity {
    private WebView webView;
    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("parking_app", "WebActivity onCreate...");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.webshow);

        backButton = findViewById(R.id.web_imageview_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when the starting intent has no "url" extra.
        String url = getIntent().getStringExtra("url");
        Log.v("parking_app", "WebActivity url..." + url);

        webView = findViewById(R.id.web_show);

        // Returning false lets the WebView load links tapped in the page itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(url);
    }
}
