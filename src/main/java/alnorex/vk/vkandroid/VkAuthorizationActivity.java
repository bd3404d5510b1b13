/*
 * Runs VK's login flow as a short-lived activity. onCreate turns the scope names from the Intent
 * into VKScope values and launches VK.login with this activity as the result handler.
 * onActivityResult finishes the activity and forwards the token and user id, or the failure, to
 * the static sAuthorizationCallback, which the wrapper sets before launch.
 */
package alnorex.vk.vkandroid;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.List;

public class VkAuthorizationActivity extends ComponentActivity implements androidx.activity.result.ActivityResultCallback<VKAuthenticationResult> {
    /**
     * Set by VkAndroidSdkWrapper.authorize before the activity starts; if it is still null when a
     * result arrives, the result is only logged and the activity stays open.
     */
    public static VkAuthorizationCallback sAuthorizationCallback;

    @Override
    public void onActivityResult(VKAuthenticationResult res) {
        Log.d(VkConsts.LOG_TAG, "VK onActivityResult");
        if (res == null) {
            return;
        }

        // finish is called before the callback in both branches, so the activity is already
        // closing when the caller hears the result.
        if (res instanceof VKAuthenticationResult.Success) {
            VKAuthenticationResult.Success succ = (VKAuthenticationResult.Success)res;
            if (sAuthorizationCallback == null){
                Log.e(VkConsts.LOG_TAG, "Callback is not set!");
            }
            else {
                Log.d(VkConsts.LOG_TAG, "VK authorization callback with success");
                finish();
                sAuthorizationCallback.onSuccess(succ.getToken().getAccessToken(), succ.getToken().getUserId().getValue());
            }
        }
        if (res instanceof VKAuthenticationResult.Failed) {
            VKAuthenticationResult.Failed failed = (VKAuthenticationResult.Failed)res;
            if (sAuthorizationCallback == null){
                Log.e(VkConsts.LOG_TAG, "Callback is not set!");
            }
            else {
                Log.d(VkConsts.LOG_TAG, "VK authorization callback with error: " + failed.getException().getLocalizedMessage());
                finish();
                // The error code is always 0 here; isCanceled lets the caller tell a user
                // cancellation from a real failure.
                sAuthorizationCallback.onError(0, failed.getException().isCanceled(), failed.getException().getLocalizedMessage());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates the auth layout again on every configuration change; nothing else in this
        // activity sets a content view.
        setContentView(R.layout.vk_webview_auth_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        String[] scopes = startIntent.getStringArrayExtra(VkConsts.SCOPE_NAME);
        List<VKScope> scopesList = new ArrayList<>();
        String scopesMsg = "";
        if (scopes != null && scopes.length > 0) {
            for (int i = 0; i < scopes.length; i++) {
                try {
                    // Names are upper-cased to match the enum constants, so "wall" becomes WALL;
                    // valueOf throws for names that have no constant.
                    VKScope vkScope = VKScope.valueOf(scopes[i].toUpperCase());
                    scopesList.add(vkScope);
                    scopesMsg += vkScope.toString() + "; ";
                } catch (Exception ex) {
                    // Unknown scope names are skipped
                }
            }
        }
        Log.d(VkConsts.LOG_TAG, "Calling VK.login with scopes : " + scopesMsg);
        // A list is passed even when the extra was missing or no name matched, in which case it is
        // empty.
        VK.login(this, this).launch(scopesList);
    }
}
