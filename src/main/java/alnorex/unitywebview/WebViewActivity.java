/*
 * Shows a full-screen WebView that opens a start URL and an optional list of close-URL prefixes
 * taken from the launching Intent. It reports page starts, page finishes, load errors and closing
 * to one static WebViewCallback. That callback is shared by all instances through a static field:
 * addCallback sets it, isShown reports whether it is set, and finish calls onClosed and clears it.
 * During onCreate the layout is inflated, JavaScript is enabled, cookies are synced, a
 * WebViewClient is attached and the start URL is loaded. A page whose URL begins with any close
 * prefix finishes the activity.
 */
package alnorex.unitywebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
    /**
     * A single callback shared across all instances; a second addCallback replaces the first, and
     * the field stays null after finish until addCallback runs again.
     */
    private static WebViewCallback sCallbacks;
    private WebViewClient mWebViewClient;

    public static void addCallback(WebViewCallback callback) {
        sCallbacks = callback;
    }

    /**
     * Tracks only the static callback: it turns true at addCallback and false after finish,
     * whether or not the activity itself is running.
     */
    public static boolean isShown() {
        return sCallbacks != null;
    }

    /**
     * Gets the process-wide CookieSyncManager for the view's context, then asks it to start
     * syncing and to sync now; runs once at creation and again after every finished page.
     */
    private void syncCookies(WebView webView) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        Log.d("UnityWebView", "constructor: create cookie sync manager = " + cookieSyncManager);
        cookieSyncManager.startSync();
        cookieSyncManager.sync();
    }

    @Override
    public void finish() {
        // The null check makes onClosed fire once, because the field is cleared before the
        // activity finishes; a later finish, from a close URL or a back press, reports nothing.
        if (sCallbacks != null) {
            sCallbacks.onClosed();
            sCallbacks = null;
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        // Either extra may be absent; a null closeUrls turns off the close-URL check in
        // onPageStarted.
        final String startUrl = startIntent.getStringExtra("Url");
        final String[] closeUrls = startIntent.getStringArrayExtra("CloseUrl");

        Log.d("UnityWebView", "WebViewActivity.onCreate. Url: " + startUrl + ", Close URL: " + closeUrls);

        setContentView(R.layout.layout);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Software rendering for the web view on KitKat and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        syncCookies(webView);

        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            // Do nothing
        }

        // The client is built once per activity instance and captures closeUrls from this
        // onCreate.
        if (mWebViewClient == null) {
            mWebViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Syncs again after each finished page, so cookies the page has set are
                    // written out.
                    syncCookies(webView);
                    Log.d("UnityWebView", "onPageFinished. Url: " + url);
                    if (sCallbacks != null) {
                        sCallbacks.onPageFinished(url);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.d("UnityWebView", "onPageStarted. Url: " + url);
                    if (sCallbacks != null) {
                        sCallbacks.onPageStarted(url);
                    }
                    if (closeUrls != null) {
                        for (int i = 0; i < closeUrls.length; i++) {
                            if (closeUrls[i] != null && url.startsWith(closeUrls[i])) {
                                Log.d("UnityWebView", "onPageStarted: close url detected. Closing");
                                finish();
                                break;
                            }
                        }
                    }
                }

                // Error overload that takes the code and description directly; the
                // resource-request overload below forwards the same three values to the callback.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.d("UnityWebView", "onReceivedError. Url: " + failingUrl + ". Error : " + description);
                    if (sCallbacks != null) {
                        sCallbacks.onErrorReceived(failingUrl, errorCode, description);
                    }
                }

                // This overload reads the URL, code and description from the request and error
                // objects, so the callback gets the same shape of data whichever overload the
                // WebView calls.
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Log.d("UnityWebView", "onReceivedError. Url: " + request.getUrl().toString() + ". Error : " + error.getDescription().toString());
                    if (sCallbacks != null) {
                        sCallbacks.onErrorReceived(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
                    }
                }
            };
        }

        webView.setWebViewClient(mWebViewClient);
        // Loading starts only after the client is attached, so the first page's start and finish
        // also reach the callback.
        webView.loadUrl(startUrl);
    }

    @Override
    public void onDestroy() {
        Log.d("UnityWebView", "WebViewActivity.onDestroy");
        super.onDestroy();
    }
}
