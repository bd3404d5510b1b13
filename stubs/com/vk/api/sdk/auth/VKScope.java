// Stand-in for the VK Android SDK's VKScope (version-4 API), written from this project's calls:
// the scope names VkAuthorizationActivity looks up.
package com.vk.api.sdk.auth;

public enum VKScope {
    NOTIFY, FRIENDS, PHOTOS, AUDIO, VIDEO, STORIES, PAGES, STATUS, NOTES, MESSAGES, WALL, ADS, OFFLINE, DOCS,
    GROUPS, NOTIFICATIONS, STATS, EMAIL, MARKET
}
