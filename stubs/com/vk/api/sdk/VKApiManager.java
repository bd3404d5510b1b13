// Stand-in for the VK Android SDK's VKApiManager (version-4 API), written from this project's calls:
// getConfig and execute for method calls and file uploads. Real HTTP to the base URL named by the
// system property vk.api.base.url (default https://api.vk.com).
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongConsumer;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONException;
import org.json.JSONObject;

public class VKApiManager {
    public static final String BASE_URL_PROPERTY = "vk.api.base.url";
    private final VKApiConfig config = new VKApiConfig();

    public VKApiConfig getConfig() {
        return config;
    }

    /** POSTs the args, access_token and v form-urlencoded to <base URL>/method/<method>. */
    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws VKApiException, IOException, JSONException {
        Map<String, String> args = new LinkedHashMap<>(call.args);
        if (VK.token != null) {
            args.put("access_token", VK.token);
        }
        args.put("v", call.version != null ? call.version : config.getVersion());
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> arg : args.entrySet()) {
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(arg.getKey(), UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(arg.getValue()), UTF_8));
        }
        String url = System.getProperty(BASE_URL_PROPERTY, "https://api.vk.com") + "/method/" + call.method;
        return parse(post(url, "application/x-www-form-urlencoded", form.toString().getBytes(UTF_8), 0), parser);
    }

    /** Uploads the file behind the call's Uri as multipart/form-data, retrying on IOException. */
    public <T> T execute(VKHttpPostCall call, LongConsumer progress, VKApiResponseParser<T> parser) throws VKApiException, IOException, JSONException {
        File file = new File(call.file.getPath());
        String boundary = "----upload" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + call.name + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
        body.write(Files.readAllBytes(file.toPath()));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
        for (int attempt = 0; ; attempt++) {
            try {
                String response = post(call.url, "multipart/form-data; boundary=" + boundary, body.toByteArray(), call.timeout);
                if (progress != null) {
                    // The stub reports progress only once, after the whole upload has been
                    // answered, with the full multipart body size (headers and file together),
                    // whereas the real SDK reports progress as the bytes are sent.
                    progress.accept(body.size());
                }
                return parse(response, parser);
            } catch (IOException e) {
                if (attempt >= call.retryCount) {
                    throw e;
                }
            }
        }
    }

    /** A top-level "error" object becomes VKApiExecutionException; code 5 tells the token-expired handlers. */
    private static <T> T parse(String response, VKApiResponseParser<T> parser) throws VKApiException, JSONException {
        JSONObject error = new JSONObject(response).optJSONObject("error");
        if (error != null) {
            int code = error.optInt("error_code");
            if (code == 5) {
                VK.tokenExpired();
            }
            throw new VKApiExecutionException(code, error.optString("error_msg"), error.toString());
        }
        return parser.parse(response);
    }

    private static String post(String url, String type, byte[] body, long timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) timeout);
        connection.setReadTimeout((int) timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }
}
