/*
 * Exposes VK SDK operations to a Unity game: init, setting a token, authorization, logout, generic
 * API calls, wall image upload and wall posting. Results come back asynchronously through a
 * callback supplied by the caller. init must run first: it finds Unity's current Activity by
 * reflection, writes the given application id into a static field of VK by reflection, initializes
 * the SDK, and registers this object to log out when the token expires. apiMethod and wallPost
 * both build a JSONObject and pass it to callApi. callApi copies its values into a VKRequest and
 * maps the SDK result to onSuccess with JSON text, or to onError with a message and code.
 */
package alnorex.vk.vkandroid;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.requests.VKRequest;
import com.vk.dto.common.id.UserId;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkAndroidSdkWrapper implements VKTokenExpiredHandler {
    /**
     * Looked up by name once in getUnityActivity and reused on later calls.
     */
    private static Class<?> unityPlayer;
    private static String APP_ID_FIELD_NAME = "cachedResourceAppId";

    /**
     * Writes the static int field named by APP_ID_FIELD_NAME on the VK class, passing null as the
     * instance because the field is static. If the field does not exist or cannot be written, it
     * logs the error and leaves VK's value as it was.
     */
    private static void ModifyAppId(int appId) {
        Field appIdField;
        try {
            appIdField = VK.class.getDeclaredField(APP_ID_FIELD_NAME);
        }catch (NoSuchFieldException ex){
            Log.e(VkConsts.LOG_TAG, ex.getLocalizedMessage());
            return;
        }
        // Lets setInt write the field even when it is not public; without this, a non-public field
        // throws IllegalAccessException.
        appIdField.setAccessible(true);
        try {
            appIdField.setInt(null, appId);
            Log.d(VkConsts.LOG_TAG, "Field successfully changed to " + appIdField.getInt(null));
        } catch (IllegalAccessException ex) {
            Log.e(VkConsts.LOG_TAG, ex.getLocalizedMessage());
            return;
        }
    }

    /**
     * Forwards only Integer, String, Long and array values. For any other type, such as a Double
     * parsed from 1.5 or a nested JSONObject, it calls onError with code -1 and sends no request.
     * A JSONArray value is not one of the array types tested here, so it also takes the error
     * branch.
     */
    private static void callApi(String method, JSONObject params, final VkApiMethodCallback callback) throws IOException {
        VKRequest request = new VKRequest(method, null);
        if (params != null && params.length() > 0) {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object param = null;
                try {
                    param = params.get(key);
                } catch (JSONException ex) {
                    // Unreachable part of the code
                    Log.e(VkConsts.LOG_TAG, "Unreachable part of the code");
                }
                if (param instanceof Integer) {
                    request.addParam(key, (int) param);
                } else if (param instanceof String) {
                    request.addParam(key, (String) param);
                } else if (param instanceof Long) {
                    request.addParam(key, (long) param);
                } else if (param instanceof int[]) {
                    request.addParam(key, (int[]) param);
                } else if (param instanceof String[]) {
                    request.addParam(key, (String[]) param);
                } else if (param instanceof Object[]) {
                    request.addParam(key, (Object[]) param);
                } else {
                    Log.e(VkConsts.LOG_TAG, "apiMethod() - unsupported type of param with key " + key);
                    callback.onError("Unsupported type of param " + key, -1);
                    return;
                }
            }
        }

        VK.execute(request, new VKApiCallback<JSONObject>() {
            @Override
            public void fail(Exception ex) {
                Log.v(VkConsts.LOG_TAG, "apiMethod() - error. Message: " + ex.toString());
                if (ex instanceof VKApiExecutionException) {
                    VKApiExecutionException vkException = (VKApiExecutionException) ex;
                    Log.d(VkConsts.LOG_TAG, vkException.getDetailMessage());
                    callback.onError(vkException.getErrorMsg(), vkException.getCode());
                }
                else {
                    callback.onError(ex.toString(), 0);
                }
            }

            @Override
            public void success(JSONObject jsonObject) {
                Log.v(VkConsts.LOG_TAG, "apiMethod() - onComplete. JSON: " + jsonObject.toString());
                // The caller receives the whole reply object serialized back into a JSON string.
                callback.onSuccess(jsonObject.toString());
            }
        });
    }

    private static boolean checkEquality(String[] scopes1, String[] scopes2) {
        if (scopes1 == scopes2) {
            return true;
        }
        if (scopes1 == null || scopes2 == null) {
            return false;
        }
        if (scopes1.length != scopes2.length) {
            return false;
        }

        String[] scopes1Sorted = scopes1.clone();
        String[] scopes2Sorted = scopes2.clone();
        Arrays.sort(scopes1Sorted);
        Arrays.sort(scopes2Sorted);
        for (int i = 0; i < scopes1Sorted.length; i++) {
            if (!scopes1Sorted[i].equals(scopes2Sorted[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the public static currentActivity field of UnityPlayer through reflection. Any failure
     * (class missing, field missing, value not an Activity) is logged and returns null, as does a
     * field that is not set.
     */
    private static Activity getUnityActivity() {
        try {
            if (unityPlayer == null) {
                unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            }

            Activity currentActivity = (Activity) unityPlayer.getField("currentActivity").get(null);
            if (currentActivity == null) {
                Log.d(VkConsts.LOG_TAG, "Current unity activity is null");
            }
            return currentActivity;
        } catch (Exception e) {
            Log.d(VkConsts.LOG_TAG, e.toString());
        }
        return null;
    }

    /**
     * Recursively converts a JSONArray into a List: nested arrays become lists and nested objects
     * become maps through toMap. Other values, including JSONObject.NULL, are added as they are.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * The object counterpart of toList: each key maps to its converted value in a HashMap, so the
     * key order of the source object is not kept.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Sets an access token and user id obtained elsewhere as the SDK credentials, so requests made
     * afterwards carry them.
     */
    public void SetToken(final String token, final Long id) {
        VK.setCredentials(null, new UserId(id), token, null, true);
    }

    /**
     * Null or empty params means no arguments. Otherwise params must be JSON object text such as
     * {"count":5,"filter":"owner"}; malformed text throws JSONException before any request is
     * built.
     */
    public void apiMethod(String method, String params, final VkApiMethodCallback callback) throws IOException, JSONException {
        Log.v(VkConsts.LOG_TAG, "apiMethod(" + method + ", " + params  + ", " + callback + ")");
        JSONObject jsonObject = null;
        if (params != null && params.length() > 0) {
            jsonObject = new JSONObject(params);
        }
        callApi(method, jsonObject, callback);
    }

    public void authorize(final VkAuthorizationCallback authorizationCallback, String[] scope) {
        Log.v(VkConsts.LOG_TAG, "authorize(" + authorizationCallback.toString() + ", " + scope + ")");
        // The callback goes to VkAuthorizationActivity through its static field before the launch,
        // so the activity can report the login result; the scope names travel as a string-array
        // extra.
        VkAuthorizationActivity.sAuthorizationCallback = authorizationCallback;
        Intent intent = new Intent(getUnityActivity(), VkAuthorizationActivity.class);
        intent.putExtra(VkConsts.SCOPE_NAME, scope);
        getUnityActivity().startActivity(intent);
    }

    public void init(final int applicationId) {
        Log.v(VkConsts.LOG_TAG, "init(" + applicationId + ")");
        Activity activity = getUnityActivity();

        // Order: the application id is written into VK before initialize, and the expiry handler
        // is added only after initialization.
        ModifyAppId(applicationId);
        VK.initialize(activity);
        VK.addTokenExpiredHandler(this);
    }

    public boolean isLoggedIn() {
        return VK.isLoggedIn();
    }

    public void logout() {
        Log.v(VkConsts.LOG_TAG, "logout()");
        VK.logout();
    }

    /**
     * Called by the SDK when the token expires; it only clears the session and does not notify the
     * Unity side.
     */
    @Override
    public void onTokenExpired() {
        Log.e(VkConsts.LOG_TAG, "VK token expired! logging out!");
        logout();
    }

    /**
     * Uploads each file in order through VkImageLoaderCommand. On success, each saved photo
     * becomes an "owner_id_id" string in input order; for example, owner -5 and id 42 give
     * "-5_42". Any failure reports only the exception's localized message.
     */
    public void uploadWallImage(String [] imageFiles, final VkLoadImageCallback vkLoadImageCallback) {
        Log.v(VkConsts.LOG_TAG, "uploadImage(" + imageFiles.length + " images )");
        VK.execute(new VkImageLoaderCommand(imageFiles), new VKApiCallback<List<VkImageLoaderCommand.Result>>() {
            @Override
            public void fail(Exception ex) {
                vkLoadImageCallback.onError(ex.getLocalizedMessage());
            }

            @Override
            public void success(List<VkImageLoaderCommand.Result> results) {
                String[] attachments = new String[results.size()];
                for (int i = 0; i < attachments.length; i++) {
                    attachments[i] = results.get(i).toAttachment();
                }
                vkLoadImageCallback.onSuccess(attachments);
            }
        });
    }

    public void wallPost(String message, String attachmentsUuid, String imageUuid, String [] uuidForImage, String link, final VkApiMethodCallback callback) throws IOException {
        Log.v(VkConsts.LOG_TAG, "wallPost(" + message + ", " + attachmentsUuid + ", " + imageUuid + ")");
        // Builds one comma-separated attachments value: each image uuid gets a "photo" prefix, and
        // a non-empty attachmentsUuid goes last. For example, {"1_2","1_3"} with "link_x" gives
        // "photo1_2,photo1_3,link_x"; with nothing to attach, only message is sent.
        List<String> uuidList = new ArrayList<>();
        if (uuidForImage != null) {
            for (int i = 0; i < uuidForImage.length; i++) {
                uuidList.add("photo" + uuidForImage[i]);
            }
        }
        if (attachmentsUuid != null && attachmentsUuid.length() > 0) {
            uuidList.add(attachmentsUuid);
        }
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("message", message);
            if (uuidList.size() > 0) {
                String attachmentsStr = uuidList.get(0);
                for (int i = 1; i < uuidList.size(); i++) {
                    attachmentsStr += "," + uuidList.get(i);
                }
                jsonParams.put("attachments", attachmentsStr);
            }
        }
        catch (JSONException ex) {
            callback.onError("Error on building wall.post data object : " + ex.getLocalizedMessage(), -1);
            return;
        }
        callApi("wall.post", jsonParams, callback);
    }
}
