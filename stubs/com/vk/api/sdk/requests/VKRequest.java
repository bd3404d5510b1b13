// Stand-in for the VK Android SDK's VKRequest (version-4 API), written from this project's calls:
// the constructor and addParam. It runs as a method call and gives the whole response as a JSONObject.
package com.vk.api.sdk.requests;

import android.text.TextUtils;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest<T> extends ApiCommand<T> {
    private final VKMethodCall.Builder call = new VKMethodCall.Builder();

    /** A null version means the manager's default version. */
    public VKRequest(String method, String version) {
        call.method(method).version(version);
    }

    public void addParam(String name, String value) {
        call.args(name, value);
    }

    public void addParam(String name, int value) {
        call.args(name, String.valueOf(value));
    }

    public void addParam(String name, long value) {
        call.args(name, String.valueOf(value));
    }

    public void addParam(String name, int[] values) {
        call.args(name, TextUtils.join(",", Arrays.stream(values).boxed().toArray()));
    }

    public void addParam(String name, Object[] values) {
        call.args(name, TextUtils.join(",", values));
    }

    @Override
    protected T onExecute(VKApiManager manager) throws VKApiException, IOException, JSONException {
        return manager.execute(call.build(), response -> (T) new JSONObject(response));
    }
}
