/*
 * Robolectric tests that drive VkAndroidSdkWrapper against a local VkApiServer. setUp starts the
 * server with TOKEN and USER and routes VK requests to it through the VKApiManager base-URL
 * property. It then installs a fresh Activity as UnityPlayer.currentActivity and calls init;
 * tearDown stops the server and clears the property. Callbacks can wait on the main looper, which
 * Robolectric runs only when told, so call and await keep idling it until a result holder is
 * filled. authorize plays the sign-in service by hand.
 */
package alnorex.vk.vkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vkapiserver.VkApiServer;

@RunWith(RobolectricTestRunner.class)
public class VkAndroidSdkWrapperTest {
    /**
     * The tests expect the server to take only this token: "stale" gets code 5, and upload names
     * start with USER.
     */
    private static final String TOKEN = "token-1";
    private static final long USER = 77;
    private static final int APP_ID = 5100;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final VkAndroidSdkWrapper vk = new VkAndroidSdkWrapper();
    private VkApiServer server;
    private Activity unity;

    /**
     * onError keeps only the code, so json stays null after an error and postId fits only
     * successes.
     */
    private static class Answer implements VkApiMethodCallback {
        String json;
        int code;
        boolean done;

        public void onSuccess(String responseJson) {
            json = responseJson;
            done = true;
        }

        public void onError(String message, int errorCode) {
            code = errorCode;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new VkApiServer(TOKEN, USER);
        // VKApiManager reads this on every request, so it must be set before any call for the call
        // to reach the local server.
        System.setProperty(VKApiManager.BASE_URL_PROPERTY, server.baseUrl());
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        vk.init(APP_ID);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(VKApiManager.BASE_URL_PROPERTY);
    }

    /**
     * Polls every 5 ms and fails with "no callback" after 5000 ms; each pass runs whatever the
     * main looper has queued, which is where posted callbacks wait.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("no callback", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private Answer call(String method, String params) throws Exception {
        Answer answer = new Answer();
        vk.apiMethod(method, params, answer);
        await(() -> answer.done);
        return answer;
    }

    /**
     * For example, {"response":{"post_id":12}} gives 12.
     */
    private static int postId(Answer answer) throws JSONException {
        return new JSONObject(answer.json).getJSONObject("response").getInt("post_id");
    }

    /** Plays the sign-in service: checks its request, answers resultCode and data. */
    private String authorize(int resultCode, Intent data) {
        // A one-element holder, because the anonymous callback can only hand its result out this
        // way: success gives "token/userId", failure gives "code/canceled" and drops the message.
        String[] out = new String[1];
        vk.authorize(new VkAuthorizationCallback() {
            public void onSuccess(String token, long userId) {
                out[0] = token + "/" + userId;
            }

            public void onError(int code, boolean canceled, String message) {
                out[0] = code + "/" + canceled;
            }
        }, new String[] {"wall", "Photos", "unknown"});
        // Building the activity that the wrapper started, with that intent, and running setup
        // makes it send the sign-in request that is read next.
        Intent started = shadowOf(unity).getNextStartedActivity();
        VkAuthorizationActivity auth = Robolectric.buildActivity(VkAuthorizationActivity.class, started).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(VK.ACTION_AUTH, signIn.intent.getAction());
        assertEquals(APP_ID, signIn.intent.getIntExtra(VK.EXTRA_APP_ID, 0));
        // "Photos" arrives lower-cased and "unknown" is dropped.
        assertEquals(Arrays.asList("wall", "photos"), signIn.intent.getStringArrayListExtra(VK.EXTRA_SCOPES));
        // The callback must fire within this call, since out[0] is returned right after, and the
        // activity must finish on success and on cancel alike.
        shadowOf(auth).receiveResult(signIn.intent, resultCode, data);
        assertTrue(auth.isFinishing());
        return out[0];
    }

    @Test
    public void initThenAuthorizeSignsIn() {
        Intent data = new Intent().putExtra(VK.EXTRA_ACCESS_TOKEN, TOKEN).putExtra(VK.EXTRA_USER_ID, USER);
        assertEquals(TOKEN + "/" + USER, authorize(Activity.RESULT_OK, data));
        assertTrue(vk.isLoggedIn());
    }

    @Test
    public void authorizeCanceled() {
        // A cancel reports code 0 with canceled true.
        assertEquals("0/true", authorize(Activity.RESULT_CANCELED, null));
        assertFalse(vk.isLoggedIn());
    }

    @Test
    public void session() {
        vk.SetToken(TOKEN, USER);
        assertTrue(vk.isLoggedIn());
        vk.logout();
        assertFalse(vk.isLoggedIn());
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        vk.SetToken("stale", USER);
        // Error 5 must both reach the callback and end the wrapper's session.
        assertEquals(5, call("wall.post", "{\"message\":\"hi\"}").code);
        assertFalse(vk.isLoggedIn());
    }

    @Test
    public void apiMethod() throws Exception {
        vk.SetToken(TOKEN, USER);
        // The number 7 reaches the server as "7". Below, an unknown method gives the server's code
        // 3, a boolean value ends in code -1, and non-JSON text throws at once instead of calling
        // back.
        Answer ok = call("wall.post", "{\"message\":\"hi\",\"owner_id\":7}");
        assertEquals("7", server.post(postId(ok)).getString("owner_id"));
        assertEquals(3, call("no.such", null).code);
        assertEquals(-1, call("wall.post", "{\"message\":true}").code);
        assertThrows(JSONException.class, () -> vk.apiMethod("wall.post", "{", new Answer()));
    }

    @Test
    public void wallPostSendsAttachments() throws Exception {
        vk.SetToken(TOKEN, USER);
        Answer answer = new Answer();
        vk.wallPost("hi", "https://example.org/a", null, new String[] {"77_1", "77_2"}, null, answer);
        await(() -> answer.done);
        // Photo ids get the "photo" prefix, the link follows them, and all are joined by commas.
        assertEquals("photo77_1,photo77_2,https://example.org/a", server.post(postId(answer)).getString("attachments"));
    }

    @Test
    public void uploadWallImageAnswersInOrder() throws Exception {
        vk.SetToken(TOKEN, USER);
        File first = tmp.newFile();
        File second = tmp.newFile();
        Files.write(first.toPath(), new byte[] {1, 2, 3});
        Files.write(second.toPath(), new byte[] {(byte) 0xff, 0, 13, 10});
        String[][] out = new String[1][];
        vk.uploadWallImage(new String[] {first.getPath(), Uri.fromFile(second).toString()}, new VkLoadImageCallback() {
            public void onSuccess(String[] attachments) {
                out[0] = attachments;
            }

            public void onError(String message) {
                fail(message);
            }
        });
        await(() -> out[0] != null);
        assertEquals(2, out[0].length);
        assertTrue(out[0][0].startsWith(USER + "_") && out[0][1].startsWith(USER + "_"));
        // Attachments look like "77_<id>" and the first id is lower, so the results follow input
        // order as long as the server's ids rise.
        assertTrue(Integer.parseInt(out[0][0].split("_")[1]) < Integer.parseInt(out[0][1].split("_")[1]));
    }
}
