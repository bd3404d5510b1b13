/*
 * Uploads local images to VK wall photo storage as one API command that the SDK runs. It fetches a
 * wall upload server once, then for each URI posts the file to that server and saves the uploaded
 * photo. It returns one Result per input, in the same order. A dedicated parser turns each step's
 * reply into a small holder object, and these holders carry values from one step into the next.
 * Any failing step throws, so the whole command fails and returns no partial list.
 */
package alnorex.vk.vkandroid;

import android.net.Uri;
import android.util.Log;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKHttpPostCall;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VkImageLoaderCommand extends ApiCommand<List<VkImageLoaderCommand.Result>> {

    /**
     * The API method replies are wrapped in "response" (an array for the saved photos); the upload
     * server's reply is not. Bad JSON or a missing key becomes VKApiIllegalResponseException.
     */
    private class ResultParser implements VKApiResponseParser<Result> {
        /**
         * Reads only the first saved photo in the response array, because each save call sends one
         * uploaded file.
         */
        @Override
        public Result parse(String response) throws VKApiIllegalResponseException {
            Log.v(VkConsts.LOG_TAG, "VkImageLoaderCommand - savePhoto result - " + response);
            try {
                final JSONObject responseJson = new JSONObject(response);
                final JSONObject resultObject = responseJson.getJSONArray("response").getJSONObject(0);
                final Result result = new Result();
                result.Id = resultObject.getInt("id");
                result.AlbumId = resultObject.getInt("album_id");
                result.OwnerId = resultObject.getInt("owner_id");
                return result;
            } catch (Exception e) {
                throw new VKApiIllegalResponseException(e);
            }
        }
    }

    /**
     * Reads upload_url, album_id and user_id from inside the response wrapper; any parse or
     * missing-key error becomes VKApiIllegalResponseException.
     */
    private class ServerUploadParser implements VKApiResponseParser<ServerUploadInfo> {
        @Override
        public ServerUploadInfo parse(String response) throws VKApiIllegalResponseException {
            Log.v(VkConsts.LOG_TAG, "VkImageLoaderCommand - upload server result - " + response);
            try {
                final JSONObject responseJson = new JSONObject(response);
                final JSONObject jResponse = responseJson.getJSONObject("response");
                final ServerUploadInfo serverUploadInfo = new ServerUploadInfo();
                serverUploadInfo.AlbumId = jResponse.getInt("album_id");
                serverUploadInfo.UserId = jResponse.getInt("user_id");
                serverUploadInfo.UploadUrl = jResponse.getString("upload_url");
                return serverUploadInfo;
            } catch (Exception e) {
                throw new VKApiIllegalResponseException(e);
            }
        }
    }

    /**
     * Captures the server, photo and hash values that photos.saveWallPhoto needs, read from the
     * top level of the upload reply.
     */
    private class FileUploadParser implements VKApiResponseParser<FileUploadInfo> {
        @Override
        public FileUploadInfo parse(String response) throws VKApiIllegalResponseException {
            Log.v(VkConsts.LOG_TAG, "VkImageLoaderCommand - uploadPhoto result - " + response);
            try {
                final JSONObject resultJson = new JSONObject(response);
                final FileUploadInfo fileUploadInfo = new FileUploadInfo();
                fileUploadInfo.Server = resultJson.getString("server");
                fileUploadInfo.Photo = resultJson.getString("photo");
                fileUploadInfo.Hash = resultJson.getString("hash");
                return fileUploadInfo;
            } catch (Exception e) {
                throw new VKApiIllegalResponseException(e);
            }
        }
    }

    private class FileUploadInfo {
        public String Server;
        public String Photo;
        public String Hash;
    }

    private class ServerUploadInfo {
        public String  UploadUrl;
        public int     AlbumId;
        public int     UserId;
    }

    /**
     * Ids of one saved photo. toAttachment joins owner id and photo id with an underscore, so
     * OwnerId 10 and Id 7 give "10_7".
     */
    public class Result {
        public int Id;
        public int AlbumId;
        public int OwnerId;

        public String toAttachment() {
            return String.valueOf(OwnerId) + "_" + String.valueOf(Id);
        }
    }

    /**
     * Image URIs to upload, one Result each; the constructor stores the caller's array reference.
     */
    private String[] url;

    public VkImageLoaderCommand(String[] loadedUrl) {
        url = loadedUrl;
    }

    @Override
    protected List<Result> onExecute(VKApiManager manager) throws VKApiException, IOException, InterruptedException, JSONException {

        Log.v(VkConsts.LOG_TAG, "VkImageLoaderCommand - getting upload server");
        // Get upload url for photos and user/group id
        final VKMethodCall.Builder builder = new VKMethodCall.Builder();
        builder.method("photos.getWallUploadServer");
        // Uses the API version from the manager's config; the save call in uploadPhoto does the
        // same.
        builder.version(manager.getConfig().getVersion());
        // One upload server serves every image in this command.
        ServerUploadInfo uploadInfo = manager.execute(builder.build(), new ServerUploadParser());
        List<Result> result = new ArrayList<>(url.length);
        // Images are processed one at a time; an exception on any image stops the rest and
        // discards the Results already collected.
        for (int i = 0; i < url.length; i++) {
            result.add(uploadPhoto(manager, url[i], uploadInfo));
        }
        return result;
    }

    private Result uploadPhoto(VKApiManager manager, String photoUrl, ServerUploadInfo uploadInfo) throws VKApiException, IOException, InterruptedException, JSONException {
        Log.v(VkConsts.LOG_TAG, "VkImageLoaderCommand - uploadPhoto " + photoUrl);
        final VKHttpPostCall.Builder callBuilder = new VKHttpPostCall.Builder();
        callBuilder.url(uploadInfo.UploadUrl);
        // The file is posted as the photo field, with the given string parsed as a Uri.
        callBuilder.args("photo", Uri.parse(photoUrl));
        // The upload call gets a one-minute (60000 ms) timeout and a retry count of five.
        callBuilder.timeout(TimeUnit.MINUTES.toMillis(1));
        callBuilder.retryCount(5);
        final FileUploadInfo uploadFileInfo = manager.execute(callBuilder.build(), null, new FileUploadParser());

        Log.v(VkConsts.LOG_TAG, "VkImageLoaderCommand - save photo " + photoUrl);

        // The second call saves the uploaded file as a wall photo, using the server, photo and
        // hash values from the upload reply; its reply yields the Result.
        final VKMethodCall.Builder saveBuilder = new VKMethodCall.Builder();
        saveBuilder.method("photos.saveWallPhoto");
        saveBuilder.args("server", uploadFileInfo.Server);
        saveBuilder.args("photo", uploadFileInfo.Photo);
        saveBuilder.args("hash", uploadFileInfo.Hash);
        saveBuilder.version(manager.getConfig().getVersion());
        return manager.execute(saveBuilder.build(), new ResultParser());
    }
}
