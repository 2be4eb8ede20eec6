/*
 * Callbacks reporting that the user joined or left a given community.
 */
package app.feed;

import com.vk.sdk.api.model.VKApiCommunityFull;

public interface CommunityListener {

    void onCommunityJoin(VKApiCommunityFull community);

    void onCommunityLeave(VKApiCommunityFull community);
}
