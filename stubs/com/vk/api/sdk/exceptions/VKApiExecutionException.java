// Stand-in for the VK Android SDK's VKApiExecutionException (version-4 API), written from this
// project's calls: getCode, getErrorMsg and getDetailMessage of an API "error" answer.
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends VKApiException {
    private final int code;
    private final String errorMsg;
    private final String detail;

    public VKApiExecutionException(int code, String errorMsg, String detail) {
        super("VK API error " + code + ": " + errorMsg, null);
        this.code = code;
        this.errorMsg = errorMsg;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The error object as the server sent it. */
    public String getDetailMessage() {
        return detail;
    }
}
