/*
 * Loads pending community invitations page by page and, through buildInviteList, pairs each
 * invited community with the profile of the user who sent the invite. The list builder is static
 * and works on a reply that has already been fetched, so callers run call() first and then pass
 * its result in.
 */
package app.vk.task;

import android.util.SparseArray;

import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiInvitesWithProfiles;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.MessageText;

public class LoadInvitesTask extends ChainedTask<VKApiInvitesWithProfiles> {

	private int offset = 0;
	private int count = 10;

	/**
	 * Both lists in the reply must be non-null. Profiles are indexed by id first, so a repeated id
	 * keeps the last profile.
	 */
	public static ArrayList<InviteItem> buildInviteList(VKApiInvitesWithProfiles invitesWithProfiles) {
		SparseArray<AuthorHolder> profiles = new SparseArray<AuthorHolder>();
		for(int i = 0, size = invitesWithProfiles.profiles.size(); i<size; i++) {
			VKApiUserFull profile = invitesWithProfiles.profiles.get(i);
			profiles.put(profile.id, new AuthorHolder(profile));
		}

		ArrayList<InviteItem> invites = new ArrayList<>();
		for(int i = 0, size1 = invitesWithProfiles.invites.size(); i<size1; i++) {
			VKApiCommunityFull invite = invitesWithProfiles.invites.get(i);

			HashMap<Integer, AuthorHolder> userMap = new HashMap<>();
			// When the inviter's profile is absent, the item still gets an empty map rather than
			// null.
			AuthorHolder by = profiles.get(invite.invited_by);
			if(by != null) {
				userMap.put(by.userId, by);
			}

			invites.add(new InviteItem(invite, userMap));
		}

		return invites;
	}

	/**
	 * The defaults are offset 0 and count 10; values set here apply to the next call.
	 */
	public void setPaging(int offset, int count) {
		this.offset = offset;
		this.count = count;
	}

	@Override
	public VKApiInvitesWithProfiles call() throws ExceptionWithErrorCode {
		final VKParameters params = VKParameters.from("offset", offset, "count", count, "extended", 1);

		final Object response = MessageText.executeRequest(VKApi.groups().getInvites(params));
		if(response != null && response instanceof VKApiInvitesWithProfiles) {
			return (VKApiInvitesWithProfiles) response;
		}
		return null;
	}

	public static class InviteItem {
		public VKApiCommunityFull community;
		public HashMap<Integer, AuthorHolder> authorsById;

		public InviteItem(VKApiCommunityFull community, HashMap<Integer, AuthorHolder> authorsById) {
			this.community = community;
			this.authorsById = authorsById;
		}
	}
}
