package com.selnotro.atwork.api.sdk.dropbox;

import static com.selnotro.atwork.api.sdk.net.HttpClient.request;
import static com.selnotro.atwork.api.sdk.net.HttpClient.withToken;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dropbox on the API server: the entries of a space, filing an uploaded file, renaming,
 * moving, deleting, searching, copying into the user's own space, the shared spaces, their
 * read-only setting and the online preview. Callbacks run on the main thread.
 */
public class DropboxNetService {

    /** Told which entries went (a folder with what was in it), or the failure's status. */
    public interface DropboxDeleteCallback {
        /**
         * The list also holds what was inside each deleted folder, not only the ids asked for.
         */
        void onSuccess(List<Dropbox> dropboxes);

        /**
         * Gets only the status; the server's message is dropped.
         */
        void onFail(int errorCode);
    }

    /** Told the addresses of the preview's pages. */
    public interface DropboxPreviewCallback {
        void onSuccess(List<String> urls);

        void onFail(int errorCode, String errorMsg);
    }

    /** The entries of a space and the bytes its files use. */
    public static class DropboxListResult {
        /**
         * Stays an empty list when the answer has no "files" key.
         */
        @SerializedName("files")
        public List<Dropbox> mFiles = new ArrayList<>();

        @SerializedName("used")
        public long mUsed;
    }

    /** A discussion's space in an organisation. */
    public static class DiscussionSpace {
        @SerializedName("discussion_id")
        public String mDiscussionId;

        @SerializedName("name")
        public String mName;

        @SerializedName("org_code")
        public String mOrgCode;

        @SerializedName("owner_id")
        public String mOwnerId;

        @SerializedName("read_only")
        public boolean mReadOnly;
    }

    /** An organisation's public area and the user's discussion spaces in it. */
    public static class OrganizationSpace {
        @SerializedName("org_code")
        public String mOrgCode;

        @SerializedName("name")
        public String mName;

        @SerializedName("domain_id")
        public String mDomainId;

        @SerializedName("admin")
        public boolean mAdmin;

        @SerializedName("read_only")
        public boolean mReadOnly;

        @SerializedName("discussions")
        public List<DiscussionSpace> mDiscussions = new ArrayList<>();
    }

    /**
     * The one shared instance; it holds no state.
     */
    private static final DropboxNetService INSTANCE = new DropboxNetService();

    public static DropboxNetService getInstance() {
        return INSTANCE;
    }

    public void queryFiles(Context context, Dropbox.DropboxScope scope, String sourceId, ApiCallback<DropboxListResult> callback) {
        // The enum name goes in unencoded; enum names need no escaping. The trailing "&" is where
        // withToken adds the token.
        String path = withToken(context, "v1/dropbox/files?source_type=" + scope.name() + "&source_id=" + HttpClient.encode(sourceId) + "&");
        // A success without a result gives the callback null.
        request(() -> HttpClient.get(path, DropboxListResult.class), response -> (DropboxListResult) response.resultModel, callback);
    }

    public void fetchFile(Context context, String fileId, ApiCallback<Dropbox> callback) {
        String path = withToken(context, "v1/dropbox/file?file_id=" + HttpClient.encode(fileId) + "&");
        request(() -> HttpClient.get(path, Dropbox.class), response -> (Dropbox) response.resultModel, callback);
    }

    /** Files the uploaded media under the name in the space's folder (empty: its root). */
    public void addFile(Context context, Dropbox.DropboxScope scope, String sourceId, String parentId, String name,
                        String extension, String mediaId, ApiCallback<Dropbox> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("source_type", scope.name());
        body.addProperty("source_id", sourceId);
        body.addProperty("parent_id", parentId);
        body.addProperty("name", name);
        body.addProperty("extension", extension);
        body.addProperty("media_id", mediaId);
        // The path ends in "?" so that the token becomes the first query parameter.
        post(context, "v1/dropbox/files?", body, Dropbox.class, callback);
    }

    public void rename(Context context, String fileId, String name, ApiCallback<Dropbox> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("file_id", fileId);
        body.addProperty("name", name);
        post(context, "v1/dropbox/rename?", body, Dropbox.class, callback);
    }

    public void move(Context context, List<String> fileIds, String parentId, ApiCallback<List<Dropbox>> callback) {
        // Builds {"file_ids": [...]}, then adds the target folder to the same body.
        JsonObject body = idsBody(fileIds);
        body.addProperty("parent_id", parentId);
        postList(context, "v1/dropbox/move?", body, callback);
    }

    public void delete(Context context, List<String> fileIds, DropboxDeleteCallback callback) {
        postList(context, "v1/dropbox/delete?", idsBody(fileIds), new ApiCallback<List<Dropbox>>() {
            @Override
            public void onSuccess(List<Dropbox> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The message is dropped, because the callback takes only the status.
                callback.onFail(errorCode);
            }
        });
    }

    /** The space's entries whose full name has the keyword, in any case. */
    public void search(Context context, Dropbox.DropboxScope scope, String sourceId, String keyword, ApiCallback<List<Dropbox>> callback) {
        String path = withToken(context, "v1/dropbox/search?source_type=" + scope.name() + "&source_id=" + HttpClient.encode(sourceId)
                + "&keyword=" + HttpClient.encode(keyword) + "&");
        // A null result becomes an empty list, never null.
        request(() -> HttpClient.get(path, Dropbox[].class), response -> toList((Dropbox[]) response.resultModel), callback);
    }

    /** Copies a file into a folder of the login user's own space (empty: its root). */
    public void copyToMine(Context context, String fileId, String parentId, ApiCallback<Dropbox> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("file_id", fileId);
        body.addProperty("parent_id", parentId);
        post(context, "v1/dropbox/copy?", body, Dropbox.class, callback);
    }

    public void querySpaces(Context context, ApiCallback<List<OrganizationSpace>> callback) {
        String path = withToken(context, "v1/dropbox/spaces?");
        request(() -> HttpClient.get(path, OrganizationSpace[].class), response -> toList((OrganizationSpace[]) response.resultModel), callback);
    }

    /** The space's admin makes it read-only, or not; answers the setting as the server keeps it. */
    public void setReadOnly(Context context, Dropbox.DropboxScope scope, String sourceId, boolean readOnly, ApiCallback<Boolean> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("source_type", scope.name());
        body.addProperty("source_id", sourceId);
        body.addProperty("read_only", readOnly);
        String path = withToken(context, "v1/dropbox/settings?");
        // Answers the value the server reports, which can differ from the one asked for.
        request(() -> HttpClient.post(path, body, JsonObject.class),
                response -> ((JsonObject) response.resultModel).get("read_only").getAsBoolean(), callback);
    }

    /** The pages of the file (a media) drawn as images, for its kind's name (FileType.getString()). */
    public void preview(Context context, String mediaId, String type, DropboxPreviewCallback callback) {
        // The type is URL-encoded, unlike the enum names elsewhere in this class.
        String path = withToken(context, "v1/dropbox/preview?media_id=" + HttpClient.encode(mediaId) + "&type=" + HttpClient.encode(type) + "&");
        request(() -> HttpClient.get(path, String[].class), response -> toList((String[]) response.resultModel), new ApiCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> urls) {
                callback.onSuccess(urls);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    /** Where the file's bytes are served to the user (for a download or an image view). */
    public static String getDownloadPath(Dropbox dropbox, String userId) {
        // Carries the user id and no access token, so the address can be built without a Context.
        // Every id is URL-encoded; the source type is an enum name.
        return "v1/dropbox/download?domain_id=" + HttpClient.encode(dropbox.mDomainId)
                + "&source_type=" + dropbox.mSourceType.name()
                + "&source_id=" + HttpClient.encode(dropbox.mSourceId)
                + "&file_id=" + HttpClient.encode(dropbox.mFileId)
                + "&user_id=" + HttpClient.encode(userId);
    }

    /**
     * Keeps the given order and sends duplicates as they are. An empty list sends an empty array.
     */
    private static JsonObject idsBody(List<String> fileIds) {
        JsonArray ids = new JsonArray();
        for (String id : fileIds) {
            ids.add(id);
        }
        JsonObject body = new JsonObject();
        body.add("file_ids", ids);
        return body;
    }

    /**
     * Arrays.asList gives a fixed-size view; copying it into an ArrayList lets callers add or
     * remove. Null becomes an empty list.
     */
    private static <T> List<T> toList(T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    /**
     * The cast is unchecked, so modelClass must match T, for example Dropbox.class with
     * ApiCallback<Dropbox>. A mismatch fails only where the callback uses the value, not here.
     */
    private <T> void post(Context context, String pathAndQuery, JsonObject body, Class<?> modelClass, ApiCallback<T> callback) {
        String path = withToken(context, pathAndQuery);
        request(() -> HttpClient.post(path, body, modelClass), response -> {
            @SuppressWarnings("unchecked")
            T result = (T) response.resultModel;
            return result;
        }, callback);
    }

    /**
     * Every list answer is parsed as Dropbox[]; a null result gives an empty list.
     */
    private void postList(Context context, String pathAndQuery, JsonObject body, ApiCallback<List<Dropbox>> callback) {
        String path = withToken(context, pathAndQuery);
        request(() -> HttpClient.post(path, body, Dropbox[].class), response -> toList((Dropbox[]) response.resultModel), callback);
    }
}
