/*
 * Gives a fresh object for each VK API method group, and builds upload requests. Each upload pairs
 * a server request, a file, a form field name, an optional save method with its extra parameters,
 * and the model class for the save answer. VKUploadBase.perform drives these in order: it runs the
 * server request, posts the file to its "upload_url", then runs the request that getSaveRequest
 * builds from the upload's JSON answer. When there is no save method, the server request's answer
 * becomes the result.
 */
package com.vk.sdk.api;

import com.vk.sdk.api.httpClient.VKHttpClient;
import com.vk.sdk.api.httpClient.VKJsonOperation;
import com.vk.sdk.api.methods.*;
import com.vk.sdk.api.model.VKApiModel;
import com.vk.sdk.api.model.VKApiSaveDocumentResponse;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.story.VKUploadStoryRequest;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * The method groups of the VK API and the upload requests.
 */
public class VKApi {
    public static VKApiAccount account() { return new VKApiAccount(); }
    public static VKApiAdsint adsint() { return new VKApiAdsint(); }
    public static VKApiApps apps() { return new VKApiApps(); }
    public static VKApiBoard board() { return new VKApiBoard(); }
    public static VKApiDatabase database() { return new VKApiDatabase(); }
    public static VKApiDocs docs() { return new VKApiDocs(); }
    public static VKApiExecute execute() { return new VKApiExecute(); }
    public static VKApiFave fave() { return new VKApiFave(); }
    public static VKApiFriends friends() { return new VKApiFriends(); }
    public static VKApiGroups groups() { return new VKApiGroups(); }
    public static VKApiLikes likes() { return new VKApiLikes(); }
    public static VKApiMarket market() { return new VKApiMarket(); }
    public static VKApiMessages messages() { return new VKApiMessages(); }
    public static VKApiNewsfeed newsfeed() { return new VKApiNewsfeed(); }
    public static VKApiNotes notes() { return new VKApiNotes(); }
    public static VKApiPhotos photos() { return new VKApiPhotos(); }
    public static VKApiPolls polls() { return new VKApiPolls(); }
    public static VKApiStats stats() { return new VKApiStats(); }
    public static VKApiStories stories() { return new VKApiStories(); }
    public static VKApiUsers users() { return new VKApiUsers(); }
    public static VKApiUtils utils() { return new VKApiUtils(); }
    public static VKApiVideo video() { return new VKApiVideo(); }
    public static VKApiWall wall() { return new VKApiWall(); }

    public static VKRequest uploadWallPhotoRequest(File image, long userId, int groupId) {
        // A community upload sends group_id to both steps. A user's wall photo gets no server
        // parameters and is saved with user_id.
        VKParameters server = groupId != 0 ? VKParameters.from("group_id", groupId) : new VKParameters();
        VKParameters save = groupId != 0 ? VKParameters.from("group_id", groupId) : VKParameters.from("user_id", userId);
        return new FileUpload(new VKRequest("photos.getWallUploadServer", server), image, "photo",
                "photos.saveWallPhoto", save, VKPhotoArray.class);
    }

    /**
     * This upload needs no parameters for either step.
     */
    public static VKRequest uploadMessagesPhotoRequest(File image) {
        return new FileUpload(new VKRequest("photos.getMessagesUploadServer", null), image, "photo",
                "photos.saveMessagesPhoto", null, VKPhotoArray.class);
    }

    /**
     * The same parameters go to both steps. VKRequest copies them, and getSaveRequest copies the
     * save parameters too, so sharing the object does not couple the two requests.
     */
    public static VKRequest uploadAlbumPhotoRequest(File image, int albumId, int groupId) {
        VKParameters params = VKParameters.from("album_id", albumId);
        if (groupId != 0) {
            params.put("group_id", groupId);
        }
        // Album uploads post the file in the "file1" field, unlike the other photo uploads.
        return new FileUpload(new VKRequest("photos.getUploadServer", params), image, "file1", "photos.save", params, VKPhotoArray.class);
    }

    /**
     * With no model class, the save request's answer stays as plain JSON, with no parsed model.
     */
    public static VKRequest uploadAvatarPhotoRequest(File image, int ownerId) {
        return new FileUpload(new VKRequest("photos.getOwnerPhotoUploadServer", VKParameters.from("owner_id", ownerId)), image, "photo",
                "photos.saveOwnerPhoto", null, null);
    }

    /**
     * The chat photo is stored by messages.setChatPhoto, which receives the upload's answer as
     * "file".
     */
    public static VKRequest uploadChatAvatarPhotoRequest(File image, int chatId) {
        return new FileUpload(new VKRequest("photos.getChatUploadServer", VKParameters.from("chat_id", chatId)), image, "file",
                "messages.setChatPhoto", null, null);
    }

    /**
     * Group 0 means no group_id is sent, which makes this a user upload.
     */
    public static VKRequest uploadWallDocumentRequest(File doc) {
        return uploadWallDocumentRequest(doc, 0);
    }

    public static VKRequest uploadWallDocumentRequest(File doc, int groupId) {
        VKParameters server = groupId != 0 ? VKParameters.from("group_id", groupId) : new VKParameters();
        return new FileUpload(new VKRequest("docs.getWallUploadServer", server), doc, "file", "docs.save", null, VKApiSaveDocumentResponse.class);
    }

    /**
     * The "type" parameter selects a document upload server here, and an audio message upload
     * server in the method below; both are saved by docs.save.
     */
    public static VKRequest uploadDocMessageRequest(File doc) {
        return new FileUpload(new VKRequest("docs.getMessagesUploadServer", VKParameters.from("type", "doc")), doc, "file",
                "docs.save", null, VKApiSaveDocumentResponse.class);
    }

    public static VKRequest uploadAudioMessageRequest(File audio) {
        return new FileUpload(new VKRequest("docs.getMessagesUploadServer", VKParameters.from("type", "audio_message")), audio, "file",
                "docs.save", null, VKApiSaveDocumentResponse.class);
    }

    public static VKRequest uploadWallVideoRequest(File video) {
        return uploadWallVideoRequest(video, 0);
    }

    /** video.save gives the upload address and the new video's ids; the upload needs no save request. */
    public static VKRequest uploadWallVideoRequest(File video, int groupId) {
        VKParameters server = groupId != 0 ? VKParameters.from("group_id", groupId) : new VKParameters();
        // A null save method makes getSaveRequest return null. The result is then the answer of
        // video.save, which carries the new video's ids.
        return new FileUpload(new VKRequest("video.save", server), video, "video_file", null, null, null);
    }

    public static VKUploadStoryRequest uploadStoryRequest(File file, boolean isVideo, String link) {
        return new VKUploadStoryRequest(file, isVideo, link);
    }

    /**
     * An upload of the file in the form field; its save request takes the upload's answer as its parameters (a bare "response"
     * value is its "file"), plus the given ones.
     */
    private static class FileUpload extends VKUploadBase {
        private final VKRequest serverRequest;
        private final File file;
        private final String field;
        private final String saveMethod;
        private final VKParameters saveParams;
        /**
         * A null model class leaves the save answer unparsed.
         */
        private final Class<? extends VKApiModel> saveModel;

        FileUpload(VKRequest serverRequest, File file, String field, String saveMethod, VKParameters saveParams,
                   Class<? extends VKApiModel> saveModel) {
            this.serverRequest = serverRequest;
            this.file = file;
            this.field = field;
            this.saveMethod = saveMethod;
            this.saveParams = saveParams;
            this.saveModel = saveModel;
        }

        @Override
        protected VKRequest getServerRequest() {
            return serverRequest;
        }

        @Override
        protected VKJsonOperation getUploadOperation(String uploadUrl) {
            // The file is posted to the address that the server request returned, under the form
            // field chosen by the builder.
            return new VKJsonOperation(VKHttpClient.fileUploadRequest(uploadUrl, field, file));
        }

        @Override
        protected VKRequest getSaveRequest(JSONObject response) {
            // Without a save method there is no third step.
            if (saveMethod == null) {
                return null;
            }
            VKParameters params = new VKParameters();
            // Every key of the upload's answer becomes a save parameter. For example,
            // {"server":1,"photo":"p","hash":"h"} yields server, photo and hash, while
            // {"response":"x"} yields file=x.
            for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put("response".equals(key) ? "file" : key, response.opt(key));
            }
            if (saveParams != null) {
                // The given parameters go in last, so they overwrite any upload key with the same
                // name.
                params.putAll(saveParams);
            }
            return new VKRequest(saveMethod, params, saveModel);
        }
    }
}
