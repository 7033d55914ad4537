/*
 * Shows one web page in a WebView under a title bar. onCreate takes the URL and title from the
 * launching intent's "extra_url" and "extra_url_title" extras, builds the views, then loads the
 * URL. Clicked links stay inside the WebView, and onDestroy stops loading, clears the cache and
 * destroys the view.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.R;

/**
 * WebView
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    /**
     * 画面を構築する
     * ActivityのonCreateで呼ぶ必要あり
     */
    @SuppressWarnings("deprecation")
    private void setupViews(String title) {

        this.setContentView(R.layout.activity_web);

        //--- WebView ---///
        webView = findViewById(R.id.WebContent);

        WebSettings settings = webView.getSettings();

        // These zoom and JavaScript settings are applied only below API 14.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);

            settings.setJavaScriptEnabled(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets this WebView load each clicked link itself rather than
                // handing it to another app.
                return false;
            }
        });

        TextView txt = findViewById(R.id.TextTitle);
        txt.setText(title);

        ImageView btn1 = findViewById(R.id.ImageBack);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playClickFeedback();

                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // webView stays null if the intent was null and setupViews never ran.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            // destroy comes last, after loading is stopped and the cache cleared; the view cannot
            // be used afterwards.
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With a null intent nothing is built, and the activity shows no content view.
        if (intent != null) {
            String url = intent.getStringExtra("extra_url");
            String title = intent.getStringExtra("extra_url_title");

            // UI構築
            setupViews(title);

            loadUrl(url);
        }
    }

    private void loadUrl(String url) {
        // Requires setupViews to have run first, since that is where webView is assigned.
        webView.loadUrl(url);
    }
}
