// Stand-in for the VK Android SDK's VKApiCallback (version-4 API), written from this project's calls.
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
