// Stand-in for the VK Android SDK's VK class (version-4 API), written from this project's calls:
// initialize, setCredentials, isLoggedIn, logout, addTokenExpiredHandler, execute and login.
// Sign-in is not rebuilt: login asks whoever answers ACTION_AUTH (a test, the example).
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;
import com.vk.dto.common.id.UserId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VK {
    /** The sign-in request: app id (int) and scope names (string list); answered with token and user id (long). */
    public static final String ACTION_AUTH = "com.vk.api.sdk.action.AUTH";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private static int cachedResourceAppId;
    private static int appId;
    private static Context context;
    static volatile String token;
    private static final List<VKTokenExpiredHandler> handlers = new CopyOnWriteArrayList<>();
    private static final VKApiManager manager = new VKApiManager();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Keeps the context, takes the app id written into cachedResourceAppId and restores the saved session. */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        // The real SDK takes the app id from an integer resource of the app, but this stub copies
        // cachedResourceAppId, which nothing in this class assigns, so appId stays 0 unless that
        // field is set from outside.
        appId = cachedResourceAppId;
        token = prefs(context).getString("token", null);
    }

    /** save also stores the session; a null context means the one given to initialize. */
    public static void setCredentials(Context ctx, UserId id, String accessToken, String tokenSecret, boolean save) {
        token = accessToken;
        if (save) {
            prefs(ctx != null ? ctx : context).edit().putString("token", accessToken)
                    .putString("secret", tokenSecret).putLong("user_id", id.getValue()).commit();
        }
    }

    public static boolean isLoggedIn() {
        return token != null;
    }

    public static void logout() {
        token = null;
        if (context != null) {
            prefs(context).edit().clear().commit();
        }
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        handlers.add(handler);
    }

    static void tokenExpired() {
        for (VKTokenExpiredHandler handler : handlers) {
            handler.onTokenExpired();
        }
    }

    /** Runs the command off the main thread and posts its outcome to the main thread. */
    public static <T> void execute(ApiCommand<T> command, VKApiCallback<? super T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                T result = command.execute(manager);
                main.post(() -> callback.success(result));
            } catch (Exception e) {
                main.post(() -> callback.fail(e));
            }
        });
    }

    public static ActivityResultLauncher<Collection<VKScope>> login(ComponentActivity activity, ActivityResultCallback<VKAuthenticationResult> callback) {
        return activity.registerForActivityResult(new ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
            @Override
            public Intent createIntent(Context ctx, Collection<VKScope> scopes) {
                ArrayList<String> names = new ArrayList<>();
                for (VKScope scope : scopes) {
                    names.add(scope.name().toLowerCase());
                }
                return new Intent(ACTION_AUTH).putExtra(EXTRA_APP_ID, appId).putStringArrayListExtra(EXTRA_SCOPES, names);
            }

            @Override
            public VKAuthenticationResult parseResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN) && data.hasExtra(EXTRA_USER_ID)) {
                    UserId id = new UserId(data.getLongExtra(EXTRA_USER_ID, 0));
                    String accessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
                    setCredentials(null, id, accessToken, null, true);
                    return new VKAuthenticationResult.Success(new VKAccessToken(id, accessToken));
                }
                boolean canceled = resultCode == Activity.RESULT_CANCELED;
                return new VKAuthenticationResult.Failed(new VKAuthException(canceled, canceled ? "Canceled" : "Failed"));
            }
        }, callback);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("vk_session", Context.MODE_PRIVATE);
    }
}
