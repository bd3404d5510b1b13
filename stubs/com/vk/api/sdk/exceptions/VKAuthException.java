// Stand-in for the VK Android SDK's VKAuthException (version-4 API), written from this project's
// calls: a failed sign-in, isCanceled when the user backed out.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    private final boolean canceled;

    public VKAuthException(boolean canceled, String message) {
        super(message);
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
