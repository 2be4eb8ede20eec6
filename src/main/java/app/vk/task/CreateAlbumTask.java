/*
 * Creates a photo album with the photos createAlbum request and parses the returned JSON into a
 * VKApiPhotoAlbum. The constructor used decides which parameters are sent: the list constructor
 * sends privacy lists, and the group constructor sends groupId and the two admin flags. call
 * returns null when the response is absent, is not a JSONObject, or fails to parse.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPhotoAlbum;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.MessageText;

public class CreateAlbumTask extends ChainedTask<VKApiPhotoAlbum> {

    private int groupId;
    private String title;
    private String description;
    private List<String> privacyView;
    private List<String> privacyComment;
    private boolean uploadByAdminsOnly;
    private boolean commentsDisabled;

    public CreateAlbumTask(String title, String description, List<String> privacyView, List<String> privacyComment) {
        super();
        this.title = title;
        this.description = description;
        this.privacyView = privacyView;
        this.privacyComment = privacyComment;
    }

    public CreateAlbumTask(String title, String description, int groupId, boolean uploadByAdminsOnly, boolean commentsDisabled) {
        super();
        this.title = title;
        this.description = description;
        this.groupId = groupId;
        this.uploadByAdminsOnly = uploadByAdminsOnly;
        this.commentsDisabled = commentsDisabled;
    }

    @Override
    public VKApiPhotoAlbum call() throws ExceptionWithErrorCode {
        VKParameters params = VKParameters.from("title", title);
        if (!TextUtils.isEmpty(description)) {
            params.put("description", description);
        }
        
        // The list constructor leaves groupId at 0, so it always takes the privacy branch; the
        // group constructor takes the group branch only when the given id is above 0.
        if(groupId > 0) {
            params.put("group_id", groupId);
            params.put("upload_by_admins_only", uploadByAdminsOnly);
            params.put("comments_disabled", commentsDisabled);
        } else {
            params.put("privacy_view", privacyView);
            params.put("privacy_comment", privacyComment);
        }

        Object response = MessageText.executeRequest(VKApi.photos().createAlbum(params));
        if (response != null && response instanceof JSONObject) {
            VKApiPhotoAlbum album = new VKApiPhotoAlbum();
            try {
                // The album fields sit under the top-level response key; a missing key or bad
                // field throws JSONException and the method returns null.
                album.parse(((JSONObject) response).getJSONObject("response"));
            } catch (JSONException e) {
                e.printStackTrace();
                album = null;
            }

            return album;
        }

        return null;
    }
}
