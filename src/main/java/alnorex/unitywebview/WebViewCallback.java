/*
 * Callbacks through which WebViewActivity reports page starts, finished pages, load errors and its
 * closing to Unity.
 */
package alnorex.unitywebview;

/**
 * Implemented by Unity: the page events of WebViewActivity.
 */
public interface WebViewCallback {
    void onPageStarted(String url);

    void onPageFinished(String url);

    void onErrorReceived(String url, int errorCode, String description);

    void onClosed();
}
