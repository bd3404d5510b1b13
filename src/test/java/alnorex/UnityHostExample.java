/*
 * Plays the Unity side end to end in one Robolectric test that prints every callback instead of
 * asserting. It points the VK SDK at a local VkApiServer and makes a plain activity the Unity
 * current activity. It then signs in, calls an API method, uploads two files, posts them to the
 * wall and logs out. Last, it opens WebViewActivity and feeds its client page events up to a close
 * URL, calling idle after each asynchronous step so its callbacks run before the next step reads
 * the result.
 */
package alnorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import alnorex.unitywebview.WebViewActivity;
import alnorex.unitywebview.WebViewCallback;
import alnorex.vk.vkandroid.VkAndroidSdkWrapper;
import alnorex.vk.vkandroid.VkApiMethodCallback;
import alnorex.vk.vkandroid.VkAuthorizationActivity;
import alnorex.vk.vkandroid.VkAuthorizationCallback;
import alnorex.vk.vkandroid.VkLoadImageCallback;

import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vkapiserver.VkApiServer;

/**
 * Does Unity's part under Robolectric: calls the VK plugin and opens the web view.
 * Run with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    static final int APP_ID = 51234;
    static final String TOKEN = "example-token";
    static final long USER_ID = 1001;
    static final String[] SCOPES = {"wall", "photos"};
    static final String MESSAGE = "Level 3 done!";
    static final String LINK = "https://example.org/game";
    static final String PAGE = "https://example.org/login";
    static final String CLOSE_URL = "https://example.org/done";

    /**
     * Filled by the upload callback and read by wallPost, so it stays null if the upload fails or
     * does not finish within idle.
     */
    private String[] attachments;

    /**
     * One printer serves both apiMethod and wallPost, so their outputs are told apart only by
     * order.
     */
    private final VkApiMethodCallback printer = new VkApiMethodCallback() {
        public void onSuccess(String responseJson) { print("api success: " + responseJson); }
        public void onError(String message, int code) { print("api error " + code + ": " + message); }
    };

    @Test
    public void run() throws Exception {
        VkApiServer server = new VkApiServer(TOKEN, USER_ID);
        // Points the VK SDK's requests at the local server through a system property.
        System.setProperty(VKApiManager.BASE_URL_PROPERTY, server.baseUrl());
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // authorize starts its activity from this one, which is why the next started activity is
        // read from it below.
        UnityPlayer.currentActivity = unity;
        VkAndroidSdkWrapper vk = new VkAndroidSdkWrapper();
        vk.init(APP_ID);

        vk.authorize(new VkAuthorizationCallback() {
            public void onSuccess(String token, long userId) { print("authorized: " + token + ", user " + userId); }
            public void onError(int code, boolean canceled, String message) { print("not authorized: " + message); }
        }, SCOPES);
        // The sign-in service answers VK.login's request.
        Intent started = shadowOf(unity).getNextStartedActivity();
        // The VkAuthorizationActivity is built from the exact intent authorize sent, so the scope
        // extra reaches it.
        VkAuthorizationActivity auth = Robolectric.buildActivity(VkAuthorizationActivity.class, started).setup().get();
        // The activity's own request for a result is the one the sign-in service would answer.
        ShadowActivity.IntentForResult signIn = shadowOf(auth).getNextStartedActivityForResult();
        print("sign-in asked for app " + signIn.intent.getIntExtra(VK.EXTRA_APP_ID, 0) + ", scopes " + signIn.intent.getStringArrayListExtra(VK.EXTRA_SCOPES));
        // A RESULT_OK reply with the token and user id answers that request, and the authorization
        // callback prints the outcome.
        shadowOf(auth).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(VK.EXTRA_ACCESS_TOKEN, TOKEN).putExtra(VK.EXTRA_USER_ID, USER_ID));

        // Sets the token and user id on the wrapper directly, matching what the server was built
        // with, before the API calls.
        vk.SetToken(TOKEN, USER_ID);
        print("logged in: " + vk.isLoggedIn());
        vk.apiMethod("photos.getWallUploadServer", null, printer);
        idle();

        // Two files in a fresh temp folder to upload; their bytes are the message and the link
        // text.
        File dir = Files.createTempDirectory("images").toFile();
        File first = new File(dir, "a.png");
        File second = new File(dir, "b.png");
        Files.write(first.toPath(), MESSAGE.getBytes());
        Files.write(second.toPath(), LINK.getBytes());
        vk.uploadWallImage(new String[] {first.getPath(), second.getPath()}, new VkLoadImageCallback() {
            // Keeps the ids for wallPost as well as printing them.
            public void onSuccess(String[] ids) { attachments = ids; print("uploaded: " + Arrays.toString(ids)); }
            public void onError(String message) { print("upload failed: " + message); }
        });
        // The upload has to finish within idle's roughly two seconds, or attachments is still null
        // when wallPost runs.
        idle();
        vk.wallPost(MESSAGE, LINK, null, attachments, null, printer);
        idle();
        vk.logout();
        // Printed after logout, so it shows whether the session was cleared.
        print("logged in: " + vk.isLoggedIn());
        // The server is stopped once the VK part is done; the web view part makes no VK calls.
        server.stop();

        // Registered before the activity starts, so the first page events reach it.
        WebViewActivity.addCallback(new WebViewCallback() {
            public void onPageStarted(String url) { print("page started: " + url); }
            public void onPageFinished(String url) { print("page finished: " + url); }
            public void onErrorReceived(String url, int errorCode, String description) { print("page error: " + url); }
            public void onClosed() { print("web view closed"); }
        });
        // As WebViewActivityTest shows, a started URL that begins with a close URL ends the view,
        // so CLOSE_URL with a query added counts below.
        Intent intent = new Intent(unity, WebViewActivity.class).putExtra("Url", PAGE).putExtra("CloseUrl", new String[] {CLOSE_URL});
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(alnorex.unitywebview.R.id.webView);
        // Shows the URL that setup loaded from the Url extra.
        print("web view loads " + shadowOf(webView).getLastLoadedUrl());
        // Page events, as the WebView would report them.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        client.onPageFinished(webView, PAGE);
        client.onPageStarted(webView, CLOSE_URL + "?code=1", null);
        // Printed right after the close URL started, so it shows whether that ended the view.
        print("shown: " + WebViewActivity.isShown());
    }

    /**
     * Alternates a 20 ms sleep with draining the main looper, 100 times, giving background work
     * about two seconds to post results and run them.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
