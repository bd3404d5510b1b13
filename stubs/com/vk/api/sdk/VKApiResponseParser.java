// Stand-in for the VK Android SDK's VKApiResponseParser (version-4 API), written from this project's calls.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

import org.json.JSONException;

public interface VKApiResponseParser<T> {
    T parse(String response) throws VKApiException, JSONException;
}
