// Stand-in for the VK Android SDK's VKApiException (version-4 API), written from this project's calls:
// the checked base of the API failures.
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
    public VKApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
