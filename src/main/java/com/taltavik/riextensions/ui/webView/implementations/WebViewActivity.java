/*
 * Shows one web page in a full-screen WebView with JavaScript turned on; the page address comes
 * from the "url" string extra of the starting intent. onCreate must set the layout before it looks
 * up the WebView. onKeyDown then uses that same WebView, so the back key steps back through the
 * page history before normal back handling takes over.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.buongiorno.wrapper.SuperStartActivity;
import com.taltavik.riextensions.AppResources;

public class WebViewActivity extends SuperStartActivity {

    private WebView webView;
    String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(AppResources.AdLayoutIds.web_view_layout);

        try {
            url = getIntent().getExtras().getString("url");
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

        webView = (WebView)findViewById(AppResources.AdViewIds.webview);

        //set browser features
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that are followed opening inside this WebView instead
        // of passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        //load the requested page
        webView.loadUrl(url);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
