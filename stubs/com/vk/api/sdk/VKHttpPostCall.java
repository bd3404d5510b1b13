// Stand-in for the VK Android SDK's VKHttpPostCall (version-4 API), written from this project's calls:
// Builder.url, args(String, Uri), timeout, retryCount and build.
package com.vk.api.sdk;

import android.net.Uri;

public class VKHttpPostCall {
    String url;
    String name;
    Uri file;
    long timeout;
    int retryCount;

    public static class Builder {
        private final VKHttpPostCall call = new VKHttpPostCall();

        public Builder url(String url) {
            call.url = url;
            return this;
        }

        public Builder args(String name, Uri file) {
            call.name = name;
            call.file = file;
            return this;
        }

        public Builder timeout(long millis) {
            call.timeout = millis;
            return this;
        }

        public Builder retryCount(int count) {
            call.retryCount = count;
            return this;
        }

        public VKHttpPostCall build() {
            return call;
        }
    }
}
