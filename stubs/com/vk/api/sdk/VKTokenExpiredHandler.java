// Stand-in for the VK Android SDK's VKTokenExpiredHandler (version-4 API), written from this project's calls.
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
