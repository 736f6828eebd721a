/*
 * Reads the URL, the login flag and the zoom flag that openWebView puts in the intent, and loads
 * the page once in onCreate.
 */
package br.com.welronor.agendatellme.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.welronor.agendatellme.R;

import java.util.HashMap;

/**
 * The app's own web view screen, opened by openWebView; with WITH_LOGIN the page gets the login's
 * header.
 */
public class WebViewActivity extends ApiActivity {
    public static final String URL = "url";
    public static final String WITH_LOGIN = "withLogin";
    public static final String ZOOM = "zoom";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected boolean getSupportHomeAsUp() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Zoom controls stay off when the intent lacks the extra.
        webView.getSettings().setBuiltInZoomControls(getIntent().getBooleanExtra(ZOOM, false));
        boolean withLogin = getIntent().getBooleanExtra(WITH_LOGIN, false);
        // The extra headers go with this load call only. Without the flag an empty map is passed,
        // so no Authorization header is sent; with no stored login, getLoginHeaders is empty too.
        webView.loadUrl(getStringExtras(URL), withLogin ? mApi.getLoginHeaders() : new HashMap<String, String>());
    }
}
