/*
 * Constants shared by the VK plugin classes: the log tag and the intent extra key for scopes.
 */
package alnorex.vk.vkandroid;

public final class VkConsts {
    public static final String LOG_TAG = "VkAndroid";
    /**
     * Intent extra under which authorize() hands the scope names to VkAuthorizationActivity.
     */
    public static final String SCOPE_NAME = "Scope";

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private VkConsts() {
    }
}
