/*
 * Loads the news-feed ban list and returns it as one user array: either the banned people or the
 * banned communities recast as users, chosen by wantProfiles.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiProfiles;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.DimensionUtils;
import app.util.MessageText;

public class LoadBannedUsersTask extends ChainedTask<VKUsersArray> {

	private boolean wantProfiles;

	public LoadBannedUsersTask(boolean wantProfiles) {
		this.wantProfiles = wantProfiles;
	}

	@Override
	public VKUsersArray call() throws ExceptionWithErrorCode {

		String photoSize = "photo_50";
		// Screens at display scale 2 or above ask for photo_100 instead of photo_50.
		if (DimensionUtils.getDisplayScale(1) >= 2) {
			photoSize = "photo_100";
		}

		final VKParameters params = VKParameters.from("extended", 1,  "fields", "online,online_mobile," + photoSize + ",last_seen");
		final Object response = MessageText.executeRequest(VKApi.newsfeed().getBanned(params));
		if (response != null && response instanceof VKApiProfiles) {
			VKApiProfiles r = (VKApiProfiles) response;
			final VKUsersArray users = new VKUsersArray();
			// The result is empty when the chosen list is null; null is returned only for a reply
			// that is not VKApiProfiles.
			if(wantProfiles) {
				if(r.profiles != null) {
					users.count = r.profiles.size();
					users.addAll(r.profiles);
				}
			} else if(r.groups != null) {
				users.count = r.groups.size();
				// banned communities are shown as users with negative ids
				for(VKApiCommunityFull groups : r.groups) {
					VKApiUserFull us = new VKApiUserFull();
					// For example, community 15 becomes entry -15; its name goes in last_name,
					// first_name is empty, and only the two photo sizes are copied.
					us.id = -groups.id;
					us.photo_100 = groups.photo_100;
					us.photo_50 = groups.photo_50;
					us.first_name = "";
					us.last_name = groups.name;
					users.add(us);
				}
			}
			return users;
		}

		return null;
	}
}
