/*
 * Base for tasks that post text with attachments. call uploads local files one at a time, collects
 * attachment strings, then builds the parameters and sends the request that a subclass supplies.
 * During each upload the calling thread blocks on lock until the SDK listener's onComplete or
 * onError sets response or error. Subclasses choose the parameter names, the final request and how
 * the raw result becomes T. Setters for sticker, reply, group and signing take effect only if
 * called before call.
 */
package app.vk.task;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiSaveDocumentResponse;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.util.VKStringJoiner;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import api.VkSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.Pair;
import media.UriUtils;
import app.prefs.GeneralPrefs;
import app.ui.fragments.PhotoViewerFragment;
import app.util.AppLog;
import app.util.MediaFiles;
import app.util.MessageText;
import app.util.UploadListener;
import validation.StringValidator;

public abstract class WallPostTask<T> extends ChainedTask<T> {

    /**
     * Monitor shared by call and the upload callbacks; its class is Serializable, which a plain
     * Object is not.
     */
    protected final LockObject lock = new LockObject();

    protected int ownerId;
    protected int count;
    protected List<String> attachmentUris;
    protected String message;
    protected int fromGroupId;
    protected int replyToComment;

    protected String stickerId;

    protected boolean signed;
    /**
     * Written by the upload listener and read by call after the wait; call resets both to null
     * before each upload.
     */
    protected transient VKResponse response;
    protected transient VKError error;
    private boolean groupUpload;

    /**
     * Overwritten with each photo returned by uploads in call, so it ends on the last one;
     * protected so subclasses can read it.
     */
    protected transient VKApiPhoto lastPhoto;

    /**
     * Turns on the byte-percentage broadcasts sent from onProgress.
     */
    protected boolean showProgress;

    public WallPostTask(int ownerId, int count, String text, List<String> fileUri, int fromGroupId) {
        super();
        this.ownerId = ownerId;
        this.count = count;
        this.message = text;
        this.attachmentUris = fileUri;
        this.fromGroupId = fromGroupId;
    }

    /**
     * Leaves ownerId, count and fromGroupId at 0, so buildParameters omits the owner and
     * createUploadRequest uses the active user.
     */
    public WallPostTask(String text, List<String> fileUri) {
        super();
        this.message = text;
        this.attachmentUris = fileUri;
    }

    private Pair<String, String> parseUploadSpec(String spec) {
        if(spec.startsWith("@upload_doc#")) {
            return new Pair<>(spec.substring(12), "doc");
        } else if(spec.startsWith("audio_message")) {
            return new Pair<>(spec.substring(13), "audio_message");
        } else if(spec.startsWith("@upload_photo#")) {
            return new Pair<>(spec.substring(14), "photo");
        } else if(spec.startsWith("@upload_audio#")) {
            return new Pair<>(spec.substring(14), "audio");
        } else if(spec.startsWith("@upload_video#")) {
            return new Pair<>(spec.substring(14), "video");
        } else {
            return new Pair<>(spec, "photo");
        }
    }

    /**
     * True for strings that begin like an already uploaded attachment, for example "photo123_456";
     * such strings are passed to the post unchanged instead of being uploaded.
     */
    private boolean isAttachmentType(String tag) {
        return tag.startsWith("page")
            || tag.startsWith("album")
            || tag.startsWith("app")
            || tag.startsWith("audio")
            || tag.startsWith("doc") //document
            || tag.startsWith("audio_message")
            || tag.startsWith("gift")
            || tag.startsWith("link")
            || tag.startsWith("note")
            || tag.startsWith("photo")
            || tag.startsWith("poll")
            || tag.startsWith("wall")
            || tag.startsWith("posted_photo")
            || tag.startsWith("sticker")
            || tag.startsWith("video")

            || tag.startsWith("market")
            || tag.startsWith("story")
            ;
    }


    @Override
    public T call() throws ExceptionWithErrorCode {
        List<String> attachments;

        // A sticker id with the gif: prefix becomes a document upload. The rest of the id is
        // resolved to a share URI, the sticker id is cleared so no sticker_id is sent, and
        // attachmentUris is replaced with a single @upload_doc# entry. If no usable path results,
        // call returns null without posting.
        if(stickerId != null && stickerId.startsWith("gif:")) {
            Uri gif = PhotoViewerFragment.getShareUri(stickerId.substring(4), "tmp.gif");
            stickerId = null;
            String file = UriUtils.getPath(TheApp.getAppContext(), gif);
            // When no file path can be resolved, the URI text is kept only if it is a content URI.
            if(file == null && gif != null) {
                file = gif.toString();
                if(!file.startsWith("content")) {
                    file = null;
                }
            }
            if(StringValidator.isValid(file)) {
                attachmentUris = new ArrayList<>();
                attachmentUris.add("@upload_doc#"+file);
            } else {
                return null;
            }
        }

        attachments = new ArrayList<>();

        if (attachmentUris != null) {
            List<Pair<String, String>> uploads = new ArrayList<>(attachmentUris.size());
            boolean addedSharedLink = false;
            for (String uri : attachmentUris) {
                if(uri.startsWith("http")) {
                    if(!addedSharedLink) {
                        attachments.add(uri);
                        addedSharedLink = true;
                    }
                } else if (!isAttachmentType(uri)){
                    uploads.add(parseUploadSpec(uri));
                } else {
                    attachments.add(uri);
                }
            }

            int progress = 0;
            for (Pair<String, String> spec : uploads) {
                String uri = spec.first;
                File file = new File(uri);

                // Content URIs are copied into a cache file named after the source; if the copy
                // fails, the raw URI string stays as the File path.
                if (uri.startsWith("content")) {
                    String cacheFilename = MediaFiles.getCachePath(TheApp.getAppContext(),
                            UriUtils.getFileName(TheApp.getAppContext(), Uri.parse(uri), null, null));
                    if (cacheFilename != null) {
                        File cacheFile = new File(cacheFilename);
                        if (MediaFiles.copyUriToFile(Uri.parse(spec.first), cacheFile)) {
                            file = cacheFile;
                        }
                    }
                }

                // Only photo uploads are compressed, and only when image optimisation is on in
                // preferences.
                if(TextUtils.equals(spec.second, "photo") && GeneralPrefs.isOptimizeImage()) {
                    file = MediaFiles.compressImage(file);
                }

                final File uploadFile = file;
                final VKRequest uploadRequest = createUploadRequest(uploadFile, spec.second);
                // A null request, as for the audio kind, skips the file with no error and no
                // progress broadcast.
                if (uploadRequest == null) {
                    continue;
                }
                AppLog.debug(128, "Upload file");
                // Gives the SDK two attempts before it reports onError.
                uploadRequest.attempts = 2;
                // Clears the previous upload's outcome so the wait below does not return at once.
                response = null;
                error = null;
                // The callbacks store their outcome in the task fields and notify lock, which call
                // waits on below.
                uploadRequest.executeWithListener(new UploadListener() {
                    private int lastPercent;

                    @Override
                    public void onError(VKError error) {
                        AppLog.debug(128, "onError()");
                        WallPostTask.this.error = error;
                        synchronized (lock) {
                            lock.notify();
                        }
                    }

                    @Override
                    public void onComplete(VKResponse response) {
                        AppLog.debug(128, "onComplete()");
                        WallPostTask.this.response = response;
                        synchronized (lock) {
                            lock.notify();
                        }
                    }

                    @Override
                    public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                        if (showProgress) {
                            // The division goes through double so it is not integer division; for
                            // example 512 of 2048 bytes gives 25. A broadcast goes out only when
                            // the whole percent changes.
                            int percent = (int) ((double) bytesLoaded / bytesTotal * 100.0);
                            if (lastPercent != percent) {
                                lastPercent = percent;
                                Intent intent = new Intent("com.welvevik.vkfree.UPLOAD_PROGRESS_UPDATE");
                                intent.putExtra("com.welvevik.vkfree.EXTRA_PROGRESS", percent);
                                intent.putExtra("com.welvevik.vkfree.EXTRA_FILE", uploadFile.getPath());
                                LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    }
                });

                // The while loop rechecks the fields, so a callback that fires before the wait
                // starts, or a spurious wakeup, neither hangs the thread nor ends the wait early.
                synchronized (lock) {
                    try {
                        while (response == null && error == null) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AppLog.debug(128, "File uploaded");

                // A failed upload ends the whole call with an exception, and files uploaded
                // earlier are not posted.
                if (response == null) {
                    throw new ExceptionWithErrorCode(error);
                }
                // The parsed model decides which attachment strings the upload gives: one per
                // photo in a photo array; the first non-null of doc, audio or graffiti in a
                // document save; otherwise a video id read from the raw JSON.
                if (response.parsedModel instanceof VKPhotoArray) {
                    AppLog.debug(128, "VKPhotoArray");
                    VKPhotoArray photos = (VKPhotoArray) response.parsedModel;
                    for (VKApiPhoto photo : photos) {
                        lastPhoto = photo;
                        attachments.add(photo.toAttachmentString());
                    }
                } else if (response.parsedModel instanceof VKApiSaveDocumentResponse) {
                    AppLog.debug(128, "VKApiSaveDocumentResponse");
                    VKApiSaveDocumentResponse docs = (VKApiSaveDocumentResponse) response.parsedModel;
                    if(docs != null) {
                        if(docs.getDoc() != null) {
                            attachments.add(docs.getDoc().toAttachmentString());
                        } else if(docs.getAudio() != null) {
                            attachments.add(docs.getAudio().toAttachmentString());
                        } else if(docs.getGraffiti() != null) {
                            attachments.add(docs.getGraffiti().toAttachmentString());
                        }
                    }
                } else {
                    AppLog.debug(128, "else");
                    try {
                        JSONObject video = response.json.getJSONObject("response");
                        String vid = video.getString("video_id");
                        String oid = video.getString("owner_id");
                        String key = video.optString("access_key");
                        // Builds video<owner>_<id> and adds _<access_key> when there is one; for
                        // example owner 5, id 7 and key abc give video5_7_abc. A parse failure is
                        // logged and the file gives no attachment.
                        StringBuilder buf = new StringBuilder("video")
                                .append(oid)
                                .append('_')
                                .append(vid);
                        if (!TextUtils.isEmpty(key)) {
                            buf.append('_').append(key);
                        }
                        attachments.add(buf.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sends one broadcast per handled file with the running count and the number
                // queued, for example progress 2 with total 3.
                progress++;
                Intent intent = new Intent("com.welvevik.vkfree.PROGRESS_UPDATE");
                intent.putExtra("com.welvevik.vkfree.EXTRA_PROGRESS", progress);
                intent.putExtra("com.welvevik.vkfree.EXTRA_TOTAL", uploads.size());
                LocalBroadcastManager.getInstance(TheApp.getAppContext()).sendBroadcast(intent);

                // Cancellation is checked only between uploads, so an upload that has started is
                // waited for first.
                if (isCancelled()) {
                    return null;
                }
            }
        }


        // buildParameters supplies the count and owner entries; the optional entries below are
        // added only when set.
        VKParameters params = buildParameters();
        if(replyToComment > 0) {
            params.put("reply_to_comment", replyToComment);
        }
        if(stickerId != null) {
            params.put("sticker_id", stickerId);
        }
        if (!TextUtils.isEmpty(message)) {
            params.put(messageParamName(), message);
        }
        if (fromGroupId > 0) {
            params.put("from_group", fromGroupId);
        }
        // signed is sent on every request, as 1 or 0.
        params.put("signed", signed ? 1 : 0);

        if (attachments.size() > 0) {
            // Attachment strings are sent comma-joined under the subclass's parameter name, for
            // example "photo1_2,doc3_4".
            String joined = VKStringJoiner.join(attachments, ",");
            params.put(attachmentsParamName(), joined);
        }

        // label and details are inherited; only when both are non-empty are they sent as
        // captcha_sid and captcha_key.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(details)) {
            params.put("captcha_sid", label);
            params.put("captcha_key", details);
        }

        VKRequest wpRequest = createRequest(params);
        // When a subclass returns no request, toResult gets null and nothing is posted, even if
        // files were uploaded.
        if (wpRequest == null) {
            return toResult(null);
        }

        Object result = MessageText.executeRequest(wpRequest);

        // Only subclasses that override shouldSetOffline mark the account offline, and only after
        // a non-null post result while the invisible preference is on.
        if (shouldSetOffline() && result != null && GeneralPrefs.isInvisible()) {
            MessageText.executeRequest(VKApi.account().setOffline());
        }

        return toResult(result);
    }

    protected String attachmentsParamName() {
        return "attachments";
    }

    protected String messageParamName() {
        return "message";
    }

    protected boolean shouldSetOffline() {
        return false;
    }

    protected abstract T toResult(Object result);

    protected VKParameters buildParameters() {
        // count is sent under the name that offsetParamName returns, and an ownerId of 0 leaves
        // out the owner parameter.
        VKParameters params = VKParameters.from(offsetParamName(), count);
        if (ownerId != 0) {
            params.put(ownerParamName(), ownerId);
        }
        return params;
    }

    protected abstract String ownerParamName();

    protected abstract String offsetParamName();

    protected abstract VKRequest createRequest(VKParameters params);

    public void setGroupUpload(boolean groupUpload) {
        this.groupUpload = groupUpload;
    }

    public void setReplyToComment(int replyToComment) {
        this.replyToComment = replyToComment;
    }

    public void setFromGroupId(int fromGroupId) {
        this.fromGroupId = fromGroupId;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    /**
     * Picks the SDK upload request for an upload kind, using ownerId, or the active user id when
     * ownerId is 0. For photos a negative owner passes (file, user id, absolute owner), for
     * example owner -42 gives (file, user, 42), and otherwise (file, owner, 0). Documents and
     * videos use the absolute owner only when it is negative and groupUpload is set. Audio and
     * unknown kinds return null.
     */
    protected VKRequest createUploadRequest(File file, String tag) {
        VKRequest uploadRequest = null;
        int id = Integer.parseInt(VkSession.getInstance().getActiveUserId());
        int localOwner = ownerId != 0 ? ownerId : id;
        switch (tag) {
            case "photo":
                if (localOwner < 0) {
                    uploadRequest = VKApi.uploadWallPhotoRequest(file, id, Math.abs(localOwner));
                } else {
                    uploadRequest = VKApi.uploadWallPhotoRequest(file, localOwner, 0);
                }
                break;

            case "doc":
            case "audio_message":
                if(localOwner < 0 && groupUpload) {
                    uploadRequest = VKApi.uploadWallDocumentRequest(file, Math.abs(localOwner));
                } else {
                    uploadRequest = VKApi.uploadWallDocumentRequest(file);
                }
                break;

            case "video":
                if(localOwner < 0 && groupUpload) {
                    uploadRequest = VKApi.uploadWallVideoRequest(file, Math.abs(localOwner));
                } else {
                    uploadRequest = VKApi.uploadWallVideoRequest(file);
                }
                break;

            case "audio":
                break;
        }

        return uploadRequest;
    }

    /**
     * Empty class whose only use is as the lock monitor.
     */
    private static class LockObject implements Serializable {
    }
}
