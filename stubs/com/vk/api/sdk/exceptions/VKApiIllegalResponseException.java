// Stand-in for the VK Android SDK's VKApiIllegalResponseException (version-4 API), written from this
// project's calls: a response that could not be parsed.
package com.vk.api.sdk.exceptions;

public class VKApiIllegalResponseException extends VKApiException {
    public VKApiIllegalResponseException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
