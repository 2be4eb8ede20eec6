package com.vk.sdk.api;

import com.vk.sdk.api.httpClient.VKJsonOperation;

import org.json.JSONObject;

/**
 * An upload in three steps: the server request gives "upload_url", the file is posted there, and the
 * save request (made from the upload's answer) stores it. Without a save request the server's answer is the result.
 */
public abstract class VKUploadBase extends VKRequest {

    public VKUploadBase() {
        super(null, null);
    }

    protected abstract VKRequest getServerRequest();

    protected abstract VKJsonOperation getUploadOperation(String uploadUrl);

    protected abstract VKRequest getSaveRequest(JSONObject response);

    protected VKResponse mergeResponseIfNoSaveRequest(VKResponse serverResponse, JSONObject json) {
        return serverResponse;
    }

    @Override
    protected VKResponse perform() throws VKError {
        VKResponse server = getServerRequest().perform();
        JSONObject answer = server.json.optJSONObject("response");
        if (answer == null || !answer.has("upload_url")) {
            throw new VKError(server.json);
        }
        VKJsonOperation upload = getUploadOperation(answer.optString("upload_url"));
        upload.start(null);
        toResponse(upload);
        VKRequest save = getSaveRequest(upload.getResponseJson());
        if (save == null) {
            return mergeResponseIfNoSaveRequest(server, upload.getResponseJson());
        }
        return save.perform();
    }
}
