// Stand-in for the VK Android SDK's VKMethodCall (version-4 API), written from this project's calls:
// Builder.method, version, args and build.
package com.vk.api.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKMethodCall {
    String method;
    String version;
    final Map<String, String> args = new LinkedHashMap<>();

    public static class Builder {
        private final VKMethodCall call = new VKMethodCall();

        public Builder method(String name) {
            call.method = name;
            return this;
        }

        public Builder version(String version) {
            call.version = version;
            return this;
        }

        public Builder args(String name, String value) {
            call.args.put(name, value);
            return this;
        }

        public VKMethodCall build() {
            return call;
        }
    }
}
