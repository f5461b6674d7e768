/*
 * Displays one web page in a WebView under a toolbar, configured entirely from intent extras: an
 * optional title, a JavaScript switch that defaults to off, and an optional URL. Load errors
 * appear as a short toast, with the newer error callback forwarding to the older one. The back key
 * and the toolbar home button both close the activity rather than going back in web history.
 */
package com.garlenix.android.tmt.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garlenix.android.tmt.R;

public class WebViewActivity extends AppCompatActivity {
    private WebView mWebView;


    @Override
    public void onBackPressed() {
        // Simulate the toolbar back navigation button
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar mToolbar = findViewById(R.id.toolbar_web_view);


        // Without a title extra the toolbar keeps its existing title.
        String title = getIntent().getStringExtra("com.garlenix.android.tmtWEBVIEW.title");
        if (title != null)
            mToolbar.setTitle(title);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // JavaScript stays disabled unless the caller passes true.
        boolean enableJS = getIntent().getBooleanExtra("com.garlenix.android.tmtWEBVIEW.enableJS", false);

        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(enableJS);
        final WebViewActivity activity = this;
        mWebView.setWebViewClient(new WebViewClient() {
           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // Handle the error
               Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
               // TODO: Add reloading?
           }

           // On API 23 and later the framework calls this overload. It unpacks the request and
           // error and reuses the toast handler above.
           @TargetApi(android.os.Build.VERSION_CODES.M)
           @Override
           public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
               // Redirect to default error handling
               onReceivedError(view,
                               error.getErrorCode(),
                               error.getDescription().toString(),
                               request.getUrl().toString());
           }
        });

        String url = getIntent().getStringExtra("com.garlenix.android.tmtWEBVIEW.url");
        // Without a url extra the WebView stays empty.
        if (url != null)
            mWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        switch (item.getItemId()) {
            // Returning true marks the home tap as handled after closing the activity.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
