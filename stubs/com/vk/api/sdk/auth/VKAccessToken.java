// Stand-in for the VK Android SDK's VKAccessToken (version-4 API), written from this project's
// calls: getAccessToken and getUserId.
package com.vk.api.sdk.auth;

import com.vk.dto.common.id.UserId;

public class VKAccessToken {
    private final UserId userId;
    private final String accessToken;

    public VKAccessToken(UserId userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public UserId getUserId() {
        return userId;
    }
}
