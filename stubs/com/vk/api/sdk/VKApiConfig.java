// Stand-in for the VK Android SDK's VKApiConfig (version-4 API), written from this project's calls:
// getVersion.
package com.vk.api.sdk;

public class VKApiConfig {
    /**
     * The version is fixed here, whereas the SDK's VKApiConfig returns whatever version it was
     * built with.
     */
    public String getVersion() {
        return "5.131";
    }
}
