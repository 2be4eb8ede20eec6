/*
 * Publishes a wall post through wall.post. It builds on WallPostTask for the message and
 * attachments and adds owner, post id, friends-only, scheduled date and location parameters.
 * Optional values are sent only once they differ from their defaults, so the setters must run
 * before the task does.
 */
package app.vk.task;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKWallPostResult;

import java.util.List;

public class WallPostTask2 extends WallPostTask<Integer> {

    private int postId;
    private boolean friendsOnly;
    /**
     * -1 marks an unset coordinate, so a latitude or longitude of exactly -1 is never sent.
     */
    private double latitude = -1;
    private double longitude = -1;
    /**
     * 0 means publish_date is left out.
     */
    private long publishDate;

    public WallPostTask2(int userOrGroupId, int postId, String message, List<String> uri) {
        super(message, uri);
        this.ownerId = userOrGroupId;
        this.postId = postId;
    }

    public WallPostTask2(int userOrGroupId, String message, List<String> uri) {
        super(message, uri);
        this.ownerId = userOrGroupId;
    }

    /**
     * ownerId is not set here, so owner_id is sent only if the base class gives ownerId a non-zero
     * value.
     */
    public WallPostTask2(String message, boolean friendsOnly, List<String> uri) {
        super(message, uri);
        this.friendsOnly = friendsOnly;
    }

    @Override
    protected boolean shouldSetOffline() {
        return true;
    }

    @Override
    protected String ownerParamName() {
        return null;
    }

    @Override
    protected String offsetParamName() {
        return null;
    }

    @Override
    protected VKParameters buildParameters() {
        // friends_only always goes out, as 1 or 0. owner_id and post_id are skipped while they are
        // 0.
        VKParameters parameters = VKParameters.from("friends_only", friendsOnly ? 1 : 0);
        if (ownerId != 0) {
            parameters.put("owner_id", ownerId);
        }
        if (postId != 0) {
            parameters.put("post_id", postId);
        }
        if (publishDate != 0) {
            parameters.put("publish_date", publishDate);
        }
        if (latitude != -1) {
            parameters.put("lat", latitude);
        }
        if (longitude != -1) {
            parameters.put("long", longitude);
        }

        return parameters;
    }

    @Override
    protected VKRequest createRequest(VKParameters parameters) {
        return VKApi.wall().post(parameters);
    }

    @Override
    protected Integer toResult(Object obj) {
        Integer result = null;
        // A positive postId is returned as is, without reading obj. Otherwise the new id comes
        // from a VKWallPostResult, or null.
        if (postId > 0) {
            result = postId;
        }
        else {
            if (obj != null && obj instanceof VKWallPostResult) {
                result = ((VKWallPostResult) obj).post_id;
            }
        }

        return result;
    }

    public void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setPublishDate(long date) {
        this.publishDate = date;
    }

    public void setFriendsOnly(boolean friendsOnly) {
        this.friendsOnly = friendsOnly;
    }
}
