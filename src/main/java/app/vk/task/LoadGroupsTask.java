/*
 * Loads a community list through groups.get with extended info, applying the optional user, filter
 * and paging settings made through the setters before call. When no user id is given and caching
 * is on, the result also replaces the contents of CommunityCache.
 */
package app.vk.task;

import com.welvevik.vkfree.storage.manager.CommunityCache;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiCommunityArray;

import app.util.MessageText;

public class LoadGroupsTask extends ChainedTask<VKApiCommunityArray> {

	private String userId;
	private String fields;
	private String filter;
	private int offset;
	private int count;

	private boolean cacheResults = true;

	public LoadGroupsTask(String userId) {
		this.userId = userId;
	}

	@Override
	public VKApiCommunityArray call() throws ExceptionWithErrorCode {
        final VKParameters params = VKParameters.from("extended", 1);
        if(userId != null) {
            params.put("user_id", userId);
        }

        if(fields != null) {
            params.put("fields", fields);
        } else {
            // Without an explicit field list, the request asks for start_date only.
            params.put("fields", "start_date");
        }

        if(filter != null) {
            params.put("filter", filter);
        }

        // Paging is sent only when count is positive, so setPaging(20, 0) leaves out the offset as
        // well and neither value is sent.
        if(count > 0) {
            params.put("offset", offset);
            params.put("count", count);
        }

        final Object response = MessageText.executeRequest(VKApi.groups().get(params));
		if(response != null && response instanceof VKApiCommunityArray) {
			final VKApiCommunityArray r = (VKApiCommunityArray) response;
			if(userId == null && cacheResults) {
				// only the current user's own groups are cached
				CommunityCache.replaceCommunities(r);
			}
			return r;
		}
        return null;
	}

	/**
	 * Passing false keeps a load without a user id from overwriting the cached communities.
	 */
	public void setCacheResults(boolean asLongAs) {
		cacheResults = asLongAs;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setPaging(int offset, int count) {
		this.offset = offset;
		this.count = count;
	}
}
