/*
 * Reports the result of a wall image upload: the attachment ids of all files, or a single error
 * message.
 */
package alnorex.vk.vkandroid;

/**
 * Implemented by Unity: the outcome of uploadWallImage().
 */
public interface VkLoadImageCallback {
    /**
     * One "ownerId_id" attachment per uploaded file, in input order.
     */
    void onSuccess(String[] attachments);

    void onError(String message);
}
