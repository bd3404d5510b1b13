// Stand-in for the VK Android SDK's ApiCommand (version-4 API), written from this project's calls:
// execute runs onExecute with the API manager.
package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.exceptions.VKApiException;

import java.io.IOException;

import org.json.JSONException;

public abstract class ApiCommand<T> {
    public T execute(VKApiManager manager) throws VKApiException, IOException, InterruptedException, JSONException {
        return onExecute(manager);
    }

    protected abstract T onExecute(VKApiManager manager) throws VKApiException, IOException, InterruptedException, JSONException;
}
