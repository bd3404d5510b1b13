/*
 * Delivers a VK API call's raw response JSON, or an error message with its code.
 */
package alnorex.vk.vkandroid;

/**
 * Implemented by Unity: the answer of apiMethod() and wallPost().
 */
public interface VkApiMethodCallback {
    void onSuccess(String responseJson);

    void onError(String message, int code);
}
