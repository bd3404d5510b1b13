// Stand-in for the VK Android SDK's UserId (version-4 API), written from this project's calls:
// UserId(long) and getValue.
package com.vk.dto.common.id;

public class UserId {
    private final long value;

    public UserId(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
