/*
 * Reports a sign-in: the token and user id, or an error code, a cancel flag and a message.
 */
package alnorex.vk.vkandroid;

/**
 * Implemented by Unity: the outcome of authorize().
 */
public interface VkAuthorizationCallback {
    void onSuccess(String token, long userId);

    void onError(int code, boolean canceled, String message);
}
