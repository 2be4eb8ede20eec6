/*
 * Sends photos.editAlbum with title and description plus one of two option sets, chosen by the
 * constructor that built the task. It returns the album id when the request gives an answer, or
 * null.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.List;

import app.util.MessageText;

/**
 * Edits a photo album: privacy lists for a user album, admin-only upload and comments for a community album.
 */
public class EditAlbumTask extends ChainedTask<Integer> {

    private final int albumId;
    private final int ownerId;
    private final String title;
    private final String description;
    /**
     * Comma-joined list, so [a, b] becomes a,b; null leaves the parameter out.
     */
    private String privacyView;
    private String privacyComment;
    /**
     * Boxed, so null marks the privacy constructor and the community flags are then not sent.
     */
    private Boolean uploadByAdminsOnly;
    private boolean commentsDisabled;

    public EditAlbumTask(int albumId, int ownerId, String title, String description,
                         List<String> privacyView, List<String> privacyComment) {
        this.albumId = albumId;
        this.ownerId = ownerId;
        this.title = title;
        this.description = description;
        this.privacyView = privacyView != null ? TextUtils.join(",", privacyView) : null;
        this.privacyComment = privacyComment != null ? TextUtils.join(",", privacyComment) : null;
    }

    /**
     * Community form: the privacy fields stay null, so only upload_by_admins_only and
     * comments_disabled are added.
     */
    public EditAlbumTask(int albumId, int ownerId, String title, String description,
                         boolean uploadByAdminsOnly, boolean commentsDisabled) {
        this.albumId = albumId;
        this.ownerId = ownerId;
        this.title = title;
        this.description = description;
        this.uploadByAdminsOnly = uploadByAdminsOnly;
        this.commentsDisabled = commentsDisabled;
    }

    @Override
    public Integer call() throws ExceptionWithErrorCode {
        VKParameters parameters = VKParameters.from("album_id", albumId, "owner_id", ownerId,
                "title", title, "description", description);
        if (privacyView != null) {
            parameters.put("privacy_view", privacyView);
        }
        if (privacyComment != null) {
            parameters.put("privacy_comment", privacyComment);
        }
        // Both flags go together as 1 or 0, since commentsDisabled has no null of its own.
        if (uploadByAdminsOnly != null) {
            parameters.put("upload_by_admins_only", uploadByAdminsOnly ? 1 : 0);
            parameters.put("comments_disabled", commentsDisabled ? 1 : 0);
        }

        // Any non-null answer counts as done; the answer itself isn't read.
        return MessageText.executeRequest(new VKRequest("photos.editAlbum", parameters)) != null ? albumId : null;
    }
}
