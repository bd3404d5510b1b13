/*
 * Checks WebViewActivity under Robolectric by calling its WebViewClient directly and recording
 * what reaches the registered callback. start registers a fresh recording callback and launches
 * the activity with the Url and CloseUrl extras, and each test then compares the recorded strings
 * in order.
 */
package alnorex.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Shared by the callback and the assertions; JUnit makes a new test instance per method, so
     * the list starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    private WebViewActivity start(String url, String[] closeUrls) {
        WebViewActivity.addCallback(new WebViewCallback() {
            public void onPageStarted(String u) { events.add("started " + u); }
            public void onPageFinished(String u) { events.add("finished " + u); }
            public void onErrorReceived(String u, int code, String d) { events.add("error " + u + " " + code + " " + d); }
            public void onClosed() { events.add("closed"); }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("Url", url).putExtra("CloseUrl", closeUrls);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsUrlReportsEventsAndClosesOnceAtCloseUrl() {
        // A null entry sits before the real close URL, and the test still expects the close at the
        // later one.
        WebViewActivity activity = start("https://example.org/start", new String[] {null, "https://done/"});
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://example.org/start", shadowOf(webView).getLastLoadedUrl());
        // Setup must leave JavaScript enabled.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, "https://example.org/a", null);
        client.onPageFinished(webView, "https://example.org/a");
        // The four-argument onReceivedError, with an error code and a description, is the form
        // whose values the callback receives.
        client.onReceivedError(webView, -2, "lookup failed", "https://example.org/b");
        // Page events and errors alone leave the view shown.
        assertTrue(WebViewActivity.isShown());
        // The started URL only begins with the close URL; the added path and query still match.
        client.onPageStarted(webView, "https://done/ok?code=1", null);
        // Finishing here as well still yields a single closed entry, as the expected list shows.
        activity.finish();

        // Callbacks arrive in the order the client was called, with closed last.
        assertEquals(List.of("started https://example.org/a", "finished https://example.org/a",
                "error https://example.org/b -2 lookup failed", "started https://done/ok?code=1", "closed"), events);
        assertTrue(activity.isFinishing());
        assertFalse(WebViewActivity.isShown());
    }

    @Test
    public void nullCloseUrlNeverCloses() {
        // A null CloseUrl array, unlike the null entry in the test above, leaves nothing to match,
        // so a started page must not finish the activity.
        WebViewActivity activity = start("https://example.org/", null);
        WebView webView = activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://example.org/", null);
        assertFalse(activity.isFinishing());
        assertTrue(WebViewActivity.isShown());
    }
}
