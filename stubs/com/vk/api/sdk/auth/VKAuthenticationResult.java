// Stand-in for the VK Android SDK's VKAuthenticationResult (version-4 API), written from this
// project's calls: Success.getToken and Failed.getException.
package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

public abstract class VKAuthenticationResult {
    public static class Success extends VKAuthenticationResult {
        private final VKAccessToken token;

        public Success(VKAccessToken token) {
            this.token = token;
        }

        public VKAccessToken getToken() {
            return token;
        }
    }

    public static class Failed extends VKAuthenticationResult {
        private final VKAuthException exception;

        public Failed(VKAuthException exception) {
            this.exception = exception;
        }

        public VKAuthException getException() {
            return exception;
        }
    }
}
