package ru.lorrolix.eyoilandgas.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ru.lorrolix.eyoilandgas.utils.AppConstants;

/**
 * Opens an event's registration page (extra EVENT_REGISTER_URL) in a WebView.
 */
public class EventRegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links of the registration form stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra(AppConstants.ARG_EVENT_REGISTER_URL));
    }
}
