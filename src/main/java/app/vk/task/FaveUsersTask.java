/*
 * Loads bookmarked users through fave.getPages restricted to type users and returns only the user
 * objects. A result of any other type yields null rather than an empty list.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPage;
import com.vk.sdk.api.model.VKPagesArray;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.MessageText;

public class FaveUsersTask extends ChainedTask<VKUsersArray> {
    private int count;
    private int offset;

    public FaveUsersTask(int offset, int count) {
        super();
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        VKParameters vkParameters = VKParameters.from(
                "fields", MessageText.getOnlineFields(),
                "offset", offset,
                "count", count,
                "type", "users"
        );

        Object r = MessageText.executeRequest(VKApi.fave().getPages(vkParameters));
        if (r == null || !(r instanceof VKPagesArray)) {
            return null;
        }

        VKPagesArray pages = (VKPagesArray) r;
        VKUsersArray items = new VKUsersArray();
        // Page entries without a user are skipped, so the returned list can be shorter than count;
        // the order of the remaining entries is kept.
        for (VKApiPage item : pages) {
            if (item.getUser() != null) {
                items.add(item.getUser());
            }
        }

        return items;
    }
}
